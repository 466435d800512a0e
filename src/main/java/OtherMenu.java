/*
 * Builds the Other menu of six commands for one ThWindow and runs them all from a single listener.
 * The three view items each open a new window and return at once; Add Label acts on the focused
 * statement, Clear Forced calls clearAllForced on the document, and Validate runs a ValidateWindow
 * with cache purges around it. Add Label starts disabled and is switched only through
 * updateAddLabel.
 */
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

class OtherMenu extends JMenu implements ActionListener {

	ThWindow frame;
	JMenuItem mtreewindow, mfontwindow, maddlabel, mclipwindow, mclearforced,
			mvalidate;

	public OtherMenu(ThWindow f) {
		super("Other");
		frame = f;
		
		mtreewindow = new JMenuItem("View Tree");
		maddlabel = new JMenuItem("Add Label");
		mfontwindow = new JMenuItem("View FontList");
		mclipwindow = new JMenuItem("View ClipList");
		mclearforced = new JMenuItem("Clear Forced");
		mvalidate = new JMenuItem("Validate Document");
		
		add(mtreewindow);
		mtreewindow.addActionListener(this);

		add(mfontwindow);
		mfontwindow.addActionListener(this);

		add(mclipwindow);
		mclipwindow.addActionListener(this);

		add(maddlabel);
		maddlabel.addActionListener(this);
		maddlabel.setEnabled(false);
		// Meta plus the left bracket key triggers Add Label, but only while the item is enabled.
		maddlabel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET,
				Event.META_MASK));
		
		add(mclearforced);
		mclearforced.addActionListener(this);

		add(mvalidate);
		mvalidate.addActionListener(this);

	}

	public JMenuItem getMtree() {
		return mtreewindow;
	}

	public void actionPerformed(ActionEvent e) {
		JMenuItem mi = (JMenuItem) e.getSource();
		DocView docview = frame.getDocView();
		Doc doc = docview.getDoc();

		if (mi == mtreewindow) {
			// Built from the window's document and the view's anchor block; the menu keeps no
			// reference to it.
			new TreeWindow(frame.getDoc(), docview.getAnchorBlock());
			return;
		}

		if (mi == mfontwindow) {
			new FontWindow();
			return;
		}

		if (mi == mclipwindow) {
			new ClipWindow();
			return;
		}

		if (mi == maddlabel) {
			Statement st = docview.findfocus();
			// Only a text statement takes a label; for any other focused statement the command
			// does nothing.
			if (st.isText()) {
				CharFormat dcf = docview.getDisplayCharFormat();
				((TextStatement) st).addSelectedLabel(dcf);
				docview.repaint();
			}
		}
		if (mi == mclearforced) {
			docview.clearAllForced(doc);
			docview.repaint();
		}
		if (mi == mvalidate) {
			ValidateWindow vw = new ValidateWindow();
			// The view is released first, caches are purged both before and after doValidate, and
			// the repaint comes last.
			docview.flushrelease();
			doc.purgeCaches();
			vw.doValidate(doc);
			doc.purgeCaches();
			docview.repaint();
			return;
		}
	}

	public void updateAddLabel(boolean al) {
		maddlabel.setEnabled(al);
	}
}
