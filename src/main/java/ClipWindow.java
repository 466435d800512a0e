/*
 * Builds and shows a read-only scrollable window of the clipboard text, which is read once when
 * the window is constructed.
 */
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Other > View ClipList: a window showing the clipboard's text.
 */
class ClipWindow extends JFrame {

	public ClipWindow() {
		super("Clip List");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		String s = clipContents.getClipContents(this);
		// A null clipboard result shows as empty text.
		JTextArea text = new JTextArea(s == null ? "" : s, 20, 60);
		text.setEditable(false);
		getContentPane().add(new JScrollPane(text));
		pack();
		setVisible(true);
	}
}
