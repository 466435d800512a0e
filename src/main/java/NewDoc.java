/*
 * Asks for a new file name through a chooser dialog, creates the file as an empty .tkr document
 * and returns its full path. Cancelling and an existing file both surface as IOException.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JFileChooser;

class NewDoc
{
	ThWindow		frame;

	public NewDoc(ThWindow fr)
	{
		frame = fr;
	}
	
	public String makeDocument(String buttontext) throws IOException
	{
		JFileChooser	file_dialog = new JFileChooser(frame.getHome());
		file_dialog.setDialogType(JFileChooser.OPEN_DIALOG);
		file_dialog.setDialogTitle("Create a Thinker Document");
		int	retval = file_dialog.showDialog(frame, buttontext);
		if (retval == JFileChooser.APPROVE_OPTION)
		{
			File	file = file_dialog.getSelectedFile();
			String	fullname = file.getAbsolutePath();
			// Looks for .tkr anywhere in the path, not just at the end, so a name like
			// notes.tkr.old gets no suffix.
			if (fullname.indexOf(".tkr") < 0)
			{
				fullname = fullname+".tkr";
			}
			file = new File(fullname);
			if(file.exists())
			{
				throw new IOException("File Exists");
			}
			createfile(fullname);
			return fullname;
		}
		throw new IOException("Create Cancelled");
	}

	/**
	 * Create a new tkr file
	 */
	private void createfile(String fullname) throws IOException	
	{
		RandomAccessFile raf = new RandomAccessFile(fullname, "rw");
		// First block	
		Block0	b0 = new Block0();
		// Block0 is written first, and its getFirstHash and getFirstBlock positions then place the
		// label hash table and the root statement block.
		b0.putBlock(raf);

		// First hash table
		new Labels(b0.getFirstHash(), raf);
		// Create Root Statement	

		StatementBlock	sb = new StatementBlock(b0.getFirstBlock());
		sb.putBlock(raf);
		raf.close();
	}
}
