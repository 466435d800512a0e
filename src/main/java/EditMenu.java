/*
 * Builds the Edit menu and runs each of its items from one listener that branches on which item
 * fired. Copy, Cut and Paste move text between the focused text statement and the system
 * clipboard, and Undo reverts the focused statement. Find, Find Again and Replace share one
 * ThSearch, kept in thsearch between calls. Cut, Copy, Paste, Undo, Find Again and Replace all
 * start disabled. The frame turns the first four back on through the update methods, while the
 * search items are switched here by the search results.
 */
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 Handle menu selections from Edit menu
 */
public class EditMenu extends JMenu implements ActionListener {
	ThWindow frame;
	JMenuItem mcut;
	JMenuItem mcopy;
	JMenuItem mpaste;
	JMenuItem mundo;
	JMenuItem mfind;
	JMenuItem mfindagain;
	JMenuItem mreplace;
	
	/**
	 * The search in progress, or null when no search is running; while it is null, Find Again and
	 * Replace return at once.
	 */
	ThSearch thsearch = null;
	
	/**
	 Constructor - build menu
	 */
	public EditMenu(ThWindow f) {
		super("Edit");
		frame = f;
		mcut = new JMenuItem("Cut");
		// Accelerators use the Meta modifier, so for example Meta+X triggers Cut.
		mcut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.META_MASK));
		mcopy = new JMenuItem("Copy");
		mcopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.META_MASK));
		mpaste = new JMenuItem("Paste");
		mpaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.META_MASK));
		mundo = new JMenuItem("Undo typing");
		mundo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.META_MASK));
		mfind = new JMenuItem("Find");
		mfindagain = new JMenuItem("Find Again");
		mreplace = new JMenuItem("Replace");
		mcut.setEnabled(false);
		mcopy.setEnabled(false);
		mpaste.setEnabled(false);
		add(mundo);
		mundo.addActionListener(this);
		mundo.setEnabled(false);
		addSeparator();
		add(mcut);
		mcut.addActionListener(this);
		add(mcopy);
		mcopy.addActionListener(this);
		add(mpaste);
		mpaste.addActionListener(this);
		addSeparator();
		add(mfind);
		mfind.addActionListener(this);
		mfind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.META_MASK));
		add(mfindagain);
		mfindagain.addActionListener(this);
		mfindagain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.META_MASK));
		mfindagain.setEnabled(false);
		add(mreplace);
		mreplace.addActionListener(this);
		mreplace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, ActionEvent.META_MASK));
		mreplace.setEnabled(false);
	}

	/**
	 Handle menu actions
	 */
	public void actionPerformed(ActionEvent e) {
		JMenuItem mi = (JMenuItem) e.getSource();
		// Copy and Cut share this path. Only a text statement with a non-null selection reaches
		// the clipboard, and Cut then deletes that selection.
		if (mi == mcopy || mi == mcut) {
			DocView docview = frame.getDocView();
			Statement st = docview.findfocus();				// get statement
			if (st != null) {
                if (!st.isText()) {
                    return;                                 // not copy/cut
                }
				String str = st.returnSelected();
				if (str != null) {
				    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
				    if (cb != null) {
					    StringSelection ss = new StringSelection(str);
					    cb.setContents(ss, null);
					    if (mi == mcut) {
					        ((TextStatement) st).removeSelected();
					        // After the text is removed, the caret is set to the statement's new
					        // caret offset and every window showing the document is repainted, so
					        // all views match.
					        frame.getMyCaret().setCaretStatement(st.getVDoc(),
					            st.getVBlockNumber(), ((TextStatement) st).getCaretOffset());
						    frame.getWindowManager().repaintAllWindows(frame.getDoc());
					    }
				    }
			    }
			}
			return;
		}
		if (mi == mpaste) {
			// Any exception during paste abandons it with a message.
			try {
				String str = clipContents.getClipContents(this);
				if (str == null) {
				    return;
				}
				// Any selection is replaced: it is removed first, and then the clipboard text is
				// inserted at the caret in the view's current character format.
				Statement st = frame.getDocView().findfocus();	// get statement
				if (st.isText()) {
                    TextStatement tst = (TextStatement) st;
                    CharFormat cf = frame.getDocView().getDisplayCharFormat();
			        tst.removeSelected();
				    tst.insertString(str, cf);
				    frame.getMyCaret().setCaretStatement(tst.getVDoc(),
				        tst.getVBlockNumber(), tst.getCaretOffset());
				    frame.getWindowManager().repaintAllWindows(frame.getDoc());
				}
			} catch (Exception er) {
			    frame.errormsg("Paste Failed");
			    return;
			}
			return;
		}
		if (mi == mundo) {
		    DocView docview = frame.getDocView();
		    Statement st = docview.findfocus();
		    if (st != null) {
		        st.unDo();
		        if (st.isText()) {
		            frame.getMyCaret().setCaretStatement(st.getVDoc(),
		                st.getVBlockNumber(), ((TextStatement) st).getCaretOffset());
		        }
		    }
		    // Undo is single-step: the item is disabled after one use until updateUndo turns it
		    // back on.
		    mundo.setEnabled(false);
	        docview.repaint();
            return;
		}
		if (mi == mfind) {
			mfindagain.setEnabled(false);
			mreplace.setEnabled(false);
			// An empty message clears any earlier status text.
			frame.errormsg("");
			// Each Find starts a fresh ThSearch. When startSearch returns false the search is
			// dropped, and Find Again and Replace stay disabled.
			thsearch = new ThSearch(frame);
			if (thsearch.startSearch()) {
			    mfindagain.setEnabled(true);
			    mreplace.setEnabled(true);
			} else {
			    thsearch = null;
			    frame.errormsg("Search Ended");
			}
			return;
		}
		if (mi == mfindagain) {
			if (thsearch == null) {
			    return;
			}
			frame.errormsg("");
			// When continueSearch returns false, the search is discarded and both follow-up items
			// are disabled.
			if (thsearch.continueSearch()) {
			    mfindagain.setEnabled(true);
			    mreplace.setEnabled(true);
			} else {
			    mfindagain.setEnabled(false);
			    mreplace.setEnabled(false);
				thsearch = null;
				frame.errormsg("Search Ended");
			}
			return;
		}
		if (mi == mreplace) {
			if (thsearch == null) {
			    return;
			}
			// Replace acts on the current search and leaves the enabled state of the items
			// unchanged.
			thsearch.doreplace();
			return;
		}
	}
	
	/**
	 Turn Undo Menu Item On or Off.
	 @param undo true to enable menu item
	 */
	public void updateUndo(boolean undo) {
		mundo.setEnabled(undo);
	}
	
	/**
	 Turn Edit Menu Cut and Copy Items On or Off
	 @param selected true to enable menu items
	 */
	public void updateCutCopy(boolean selected) {
		mcopy.setEnabled(selected);
		mcut.setEnabled(selected);
	}
	
	/**
	 Turn Edit Menu Paste Item On.
	 */
	public void updatePaste() {
		mpaste.setEnabled(true);
	}
}
