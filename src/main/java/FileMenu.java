/*
 * Builds the File menu and handles every item from one listener that branches on the item that
 * fired. Document commands go through the frame: its DocManager opens and creates documents, its
 * WindowManager reverts, repaints or quits windows, and its options are saved or reread. Export,
 * Import, Build Index and Print do not act at once. Each instead hands a new handler object to the
 * view's startMarking. doNew is shared by New and by SaveAs when the window has no document.
 */
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Handle menu selections from File menu
 */
class FileMenu extends JMenu implements ActionListener {
	ThWindow frame;
	  
	/**
	 * The print handler from the latest Print command, kept after startMarking receives it.
	 */
	ThPrint thp;
	  
	JMenuItem mnew;
	JMenuItem mopen;
	JMenuItem msave;
	JMenuItem msaveas;
	JMenuItem msaveopts;
	JMenuItem mrevert;
	JMenuItem mprint;
	JMenuItem mpagesetup;
	JMenuItem mquit;
	JMenuItem mexport;
	JMenuItem mGetOptions;
	JMenuItem mBuildIndex;
	JMenuItem mimport;
	JMenuItem mRegister;
	
	public FileMenu(ThWindow f) {
		super("File");	// the name
		
		frame = f;		// objects
		
        mnew = new JMenuItem("New");
    	mopen = new JMenuItem("Open", KeyEvent.VK_O);
    	mopen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.META_MASK));
    	msave = new JMenuItem("Save", KeyEvent.VK_S);
    	msave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.META_MASK));
    	msaveas = new JMenuItem("SaveAs");
    	msaveopts = new JMenuItem("Save Options");
    	mrevert = new JMenuItem("Revert");
    	mquit = new JMenuItem("Quit", KeyEvent.VK_Q);
    	mquit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.META_MASK));
    	mprint = new JMenuItem("Print");
    	mpagesetup = new JMenuItem("Page Setup");
    	mexport = new JMenuItem("Export...");
    	mimport = new JMenuItem("Import...");
    	mGetOptions = new JMenuItem("Get Options");
    	mBuildIndex = new JMenuItem("Build Index");
    	mRegister = new JMenuItem("Register");
    	
        add(mnew);
        mnew.addActionListener(this);
        add(mopen);
        mopen.addActionListener(this);
        add(msave);
        msave.addActionListener(this);
        add(msaveas);
        msaveas.addActionListener(this);
        add(msaveopts);
        msaveopts.addActionListener(this);
        add(mGetOptions);
        mGetOptions.addActionListener(this);
        add(mrevert);
        mrevert.addActionListener(this);
        addSeparator();
        add(mexport);
        mexport.addActionListener(this);
        add(mimport);
        mimport.addActionListener(this);
        add(mpagesetup);
        mpagesetup.addActionListener(this);
        add(mprint);
        mprint.addActionListener(this);
        addSeparator();
        add(mBuildIndex);
        mBuildIndex.addActionListener(this);
        add(mRegister);
        mRegister.addActionListener(this);
        addSeparator();
        add(mquit);
        mquit.addActionListener(this);
        }
        
        /**
         Enable Save menu; SaveAs is always enabled
         @param en true for Save enabled
         */
        public void updateSaveMenu(boolean en) {
   	    msave.setEnabled(en);
   	    msaveas.setEnabled(true);           // always enabled
        }
    
        /**
         Enable Revert Menu ?
         @param en true for Revert enabled
         */
        public void updateRevertMenu(boolean en) {
	        mrevert.setEnabled(en);
	    }
        
        /**
         * Enables or disables the Register item.
         */
        public void updateRegistration(boolean en) {
            mRegister.setEnabled(en);
        }
	
	/**
	 * Handle menu actions
	 * 
	 * @param e
	 *            Action event
	 */
	public void actionPerformed(ActionEvent e) {
		JMenuItem mi = (JMenuItem) e.getSource();
		
		LabelString ls = null;
		if (mi == mnew) {
		    doNew();
			return;
		}
		if (mi == mopen) {
			try {
				DocManager docmanager = frame.getDocManager();
				// An IOException while choosing a document is treated like a cancelled choice, and
				// nothing is opened.
				ls = docmanager.findDoc(frame);
			} catch (IOException ie) {
				ls = null;
			}
			if (ls == null) {
				return; // can't open
			}
			Rectangle bounds = frame.getBounds();
			// The jump starts from the window's centre, for example (300, 200) for a 600 by 400
			// frame.
			int x = bounds.width / 2;
			int y = bounds.height / 2;
			new ThJump(frame).jumpLabelString(ls, x, y);
			return;
		}
		if (mi == msave) {
			DocView docview = frame.getDocView();
			Doc doc = frame.getDoc();
			docview.flushrelease();
			// A failed save is reported, but the view's see-through save step and repaint still
			// run.
			if (!doc.doSave()) {
				frame.errormsg("Save Failed");
			}
			docview.doSaveSeeThrough();
			docview.repaint();
			return;
		}
		if (mi == msaveas) {
			DocView docview = frame.getDocView();
			Doc doc = frame.getDoc();
			// With no document open, SaveAs falls back to creating a new document in its own
			// window.
			if (doc == null) {
				doNew();
				return;
			}
			docview.flushrelease();
			NewDoc newdoc = new NewDoc(frame);
			String fullname;
			try {
				// makeDocument returns the full path for the new file. On an IOException its
				// message is shown and nothing is saved.
				fullname = newdoc.makeDocument("SaveAs");
			} catch (IOException ioe) {
				frame.errormsg(ioe.getMessage());
				return;
			}
			// The document is read from the frame again after the dialog, and then saved under the
			// new name.
			doc = frame.getDoc();
			// A failed SaveAs is reported, and the window keeps the document it shows.
			if (!doc.doSaveAs(fullname)) {
				frame.errormsg("SaveAs failed");
				return;
			}
			// On success, every window on the document is reverted. This frame is then pointed at
			// the new file through a label string made of the path followed by a comma, and the
			// options are saved.
			frame.getWindowManager().revertAllWindows(doc);
			ls = new LabelString(fullname + ",", frame.getOptions(), frame.getDoc());
			frame.setDoc(ls, true);
			frame.getOptions().saveOptions();	// now saved locally
			return;
		}
		if (mi == msaveopts) {
			Rectangle bounds = frame.getBounds();
			// The current window bounds are stored in the options, so the saved options carry this
			// window's size and place.
			frame.getOptions().setWindowRect(bounds);
			frame.getOptions().saveOptions();
			frame.getWindowManager().repaintAllWindows(frame.getDoc());
			return;
		}
		if (mi == mGetOptions) {
	        // Allow this to be re-read
	        frame.setOptions();
	        // After the options are reread, the view is flushed and repainted.
	        frame.getDocView().flushrelease();
	        frame.getDocView().repaint();
		    return;
		}
		if (mi == mrevert) {
			DocView docview = frame.getDocView();
			Doc doc = frame.getDoc();
			WindowManager windowmanager = frame.getWindowManager();
			docview.flushrelease();
			int n = JOptionPane.showConfirmDialog(frame,
								"Confirm Discard of Changes",
								"Discard Changes?",
								JOptionPane.YES_NO_OPTION);
			// Only a Yes answer reverts every window on the document and clears its revert blocks.
			// The view is repainted either way.
			if (n == JOptionPane.YES_OPTION) {
				windowmanager.revertAllWindows(doc);
				doc.clearRevertBlk();
			}
			docview.repaint();
			return;
		}
		if (mi == mexport) {
			DocView docview = frame.getDocView();
			Doc doc = docview.getDoc();
			// Export starts the view's marking mode with a new ThExport and a second argument of
			// 0. The menu itself does nothing more.
			docview.startMarking(new ThExport(frame, doc), 0);
			return;
		}
		if (mi == mimport) {
			DocView docview = frame.getDocView();
			Doc doc = docview.getDoc();
			docview.startMarking(new ThImport(frame, doc), 0);
			return;
		}
		if (mi == mquit) {
			WindowManager wm = frame.getWindowManager();
			wm.quit(frame);
			return;
		}
		if (mi == mBuildIndex) {
			DocView docview = frame.getDocView();
			docview.startMarking(new ThBuildIndex(frame), 0);
			return;
		}
		if (mi == mprint) {
			DocView docview = frame.getDocView();
			Doc doc = docview.getDoc();
			// The ThPrint is kept in thp as well as handed to the marking mode.
			thp = new ThPrint(frame, doc, frame.getDocView());
			docview.startMarking(thp, 0);
			return;
		}
		if (mi == mpagesetup) {
			// The page setup dialog is given the frame's options, and the view is repainted after
			// setVisible returns.
			PageSetup ps = new PageSetup(frame, frame.getOptions());
			ps.setVisible(true);
	        frame.getDocView().repaint();
			return;
		}
		if (mi == mRegister) {
		    Registration r = new Registration(frame);
		    // A false result from do_register is shown as a failure message.
		    if (!r.do_register()) {
		        frame.errormsg("Registration Failed");
		    }
		    return;
		}
	}
	
	/**
	 Do a new
	 */
	private void doNew() {
		// Creates a file through the Create dialog and opens it through the DocManager. It then
		// shows the file in a new 600 by 400 window placed 40 pixels right of and below this
		// frame. A failure at any step shows a message and stops.
		NewDoc newdoc = new NewDoc(frame);
		String fullname;
		try {
			fullname = newdoc.makeDocument("Create");
		} catch (IOException ioe) {
			frame.errormsg(ioe.getMessage());
			return;
		}
		Doc doc = frame.getDocManager().openDoc(fullname);
		if (doc == null) {
			frame.errormsg("Document Create Failed");
			return;
		}
		String winname = doc.getFilename();
		Rectangle fbounds = frame.getBounds();	// posn offset from parent
		ThWindow tframe;
		try {
			tframe = frame.getWindowManager().makeWindow(winname,
				fbounds.x + 40, fbounds.y + 40, 600, 400);
		} catch (IOException ioe) {
			frame.errormsg("Window Create Failed");
			return;
		}
		// try to set appropriate DocView details
		LabelString ls = new LabelString(fullname + ",", frame.getOptions(), frame.getDoc());
		// The label string is built from the new path plus a comma and this frame's document. The
		// new window is made visible only after its document is set.
		tframe.setDoc(ls, true);		// set top display
		tframe.setVisible(true);
	}
}
