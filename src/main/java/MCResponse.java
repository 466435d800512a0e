import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Maps the button of the move and copy confirmation to the code ThMove and ThCopy read, then
 * closes the dialog.
 */
class MCResponse implements ActionListener {
	SimpleResponse response;
	JDialog dialog;

	public static final int CANCEL = 1;
	public static final int UP = 2;
	public static final int AFTER = 3;
	public static final int DOWN = 4;

	public MCResponse(SimpleResponse r, JDialog d) {
		response = r;
		dialog = d;
	}

	public void actionPerformed(ActionEvent e) {
		String c = e.getActionCommand();
		if (c == "Cancel") response.setResponse(CANCEL);
		if (c == "Up") response.setResponse(UP);
		if (c == "After") response.setResponse(AFTER);
		if (c == "Down") response.setResponse(DOWN);
		dialog.setVisible(false);
		dialog.dispose();
	}
}
