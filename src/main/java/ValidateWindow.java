import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Other > Validate Document: checks the links of every statement and shows the result.
 */
class ValidateWindow extends JFrame {
	JTextArea text;

	public ValidateWindow() {
		super("Validate Document");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		text = new JTextArea(20, 50);
		text.setEditable(false);
		getContentPane().add(new JScrollPane(text));
		pack();
	}

	/**
	 * Walks every statement from the first block (down, then next, then back up), checking each
	 * with Doc.validateStatementBlock; no more blocks are visited than the file holds.
	 */
	public void doValidate(Doc doc) {
		if (doc == null) {
			return;
		}
		StringBuffer failed = new StringBuffer();
		int count = 0;
		int blk = doc.getFirstBlock();
		while (blk != 0 && count < doc.getFirstAvail()) {
			count++;
			if (!doc.validateStatementBlock(blk)) {
				failed.append("Block " + blk + " failed\n");
			}
			StatementBlock sb = doc.getStatementBlock(blk);
			if (sb.getDown() != 0) {
				blk = sb.getDown();
				continue;
			}
			while (blk != 0 && sb.getNext() == 0) {
				blk = sb.getUp();
				if (blk != 0) {
					sb = doc.getStatementBlock(blk);
				}
			}
			if (blk != 0) {
				blk = sb.getNext();
			}
		}
		if (failed.length() == 0) {
			failed.append("No block failed\n");
		}
		text.setText(count + " statements checked\n" + failed);
		setVisible(true);
	}
}
