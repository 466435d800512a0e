/*
 * Turns a press on a jump-dialog button into one of seven response codes, stores it in the shared
 * SimpleResponse for ThJump.jumpCtl, then hides and disposes the dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Maps the button of the jump dialog to the code ThJump.jumpCtl reads, then closes the dialog.
 */
class MJResponse implements ActionListener {
	SimpleResponse response;
	JDialog dialog;

	/**
	 * Codes start at 1, so a response still at SimpleResponse's default 0 means no button was
	 * recognised.
	 */
	public static final int CANCEL = 1;
	public static final int LINK = 2;
	public static final int SUCC = 3;
	public static final int ORIGIN = 4;
	public static final int UP = 5;
	public static final int PRED = 6;
	public static final int RETURN = 7;

	public MJResponse(SimpleResponse r, JDialog d) {
		response = r;
		dialog = d;
	}

	public void actionPerformed(ActionEvent e) {
		// A command matching none of the seven names leaves the response unchanged.
		String c = e.getActionCommand();
		if (c == "Cancel") response.setResponse(CANCEL);
		if (c == "Link") response.setResponse(LINK);
		if (c == "Succ") response.setResponse(SUCC);
		if (c == "Origin") response.setResponse(ORIGIN);
		if (c == "Up") response.setResponse(UP);
		if (c == "Pred") response.setResponse(PRED);
		if (c == "Return") response.setResponse(RETURN);
		dialog.setVisible(false);
		dialog.dispose();
	}
}
