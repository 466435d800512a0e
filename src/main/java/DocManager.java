import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;

/**
 * This class does document management.
 */
class DocManager {
	Hashtable<String, Doc> directory;

	/**
	 * Document manager constructor - it creates the hash table used.
	 */
	public DocManager() {
		directory = new Hashtable<String, Doc>();
	}

	/**
	 * Given a filename, open an existing document if it's a Thinker document.
	 * @param filename The filename for the document
	 * @return The opened document
	 */
	public Doc openDoc(String filename) {                

		/* First get the full path for the file */
		File tfile = new File(filename);
		// Documents are keyed by the upper-cased absolute path, so names differing only in case
		// share one Doc.
		String fullname = tfile.getAbsolutePath();

		/* Then see if we've got the doc already */
		if (directory.containsKey(fullname.toUpperCase())) {
			Doc d = directory.get(fullname.toUpperCase());
			// A repeat open returns the same Doc and counts one more user.
			d.incrementOpencount();
			return d;
		}

		/* We need it, so open it up and throw it in the hashtable */
		try {
			// Any open failure, including a missing file or a bad block0, gives null.
			Doc d = new Doc(fullname, "rw");
			directory.put(fullname.toUpperCase(), d);
			return d;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Close all documents belonging to this document manager.
	 * @param frame The frame being hard closed
	 */
	public void closeAllDoc(ThWindow frame) {

		/* Get first request to enumerate into hashtable data */
		Enumeration<Doc> e = directory.elements();
		while (e.hasMoreElements()) {             
			Doc doc = e.nextElement();
			// Each document is closed regardless of its user count; the entries stay in the table.
			doc.doHardClose(frame);
	    }
	}

	/**
	 * Close a document.
	 * @param d The Document being closed
	 * @param frame The Frame being Closed
	 */
	public void closeDoc(Doc d, ThWindow frame) {

		if (d == null) {
			return;
		}

		/* Decrement opencount, if zero, remove from document manager */
		int count = d.decrementOpencount();
		// Only the last user removes the entry; doClose then sees a count of 0 and closes the
		// file.
		if (count == 0) {
			directory.remove(d.getFullname().toUpperCase());
			d.doClose(frame);
		}
	}

	/**
	 * Call the file dialog to search for a Thinker document.
	 * @param frame The frame this is within
	 * @return A label string from the chosen document
	 */
	public LabelString findDoc(ThWindow frame) throws IOException {

		/* Create an input file selector and read the file name */
		JFileChooser file_dialog = new JFileChooser(frame.getHome());
		file_dialog.setDialogType(JFileChooser.OPEN_DIALOG);
		file_dialog.setDialogTitle("Choose a Thinker Document");

		/* Now actually do it - get the filename */
		int retval = file_dialog.showOpenDialog(frame);
		if(retval == JFileChooser.APPROVE_OPTION) {
			File file = file_dialog.getSelectedFile();
			String fname = file.getPath();

			/* Build a LabelString from the selection */
			fname = fname + ","; /* Add a dummy label */
			LabelString ls = new LabelString(fname, frame.getOptions(), frame.getDoc());

			return ls;
		}
		// A cancelled dialog gives null.
		return null;
	}
}
