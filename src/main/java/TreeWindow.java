import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Other > View Tree: a window showing a statement and its chain of parents.
 */
class TreeWindow extends JFrame {

	public TreeWindow(Doc doc, int block) {
		super("View Tree");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (doc != null) {
			getContentPane().add(new JScrollPane(new MyTreeTextArea(doc, block, 20, 60)));
		}
		pack();
		setVisible(true);
	}
}
