import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * This class is called by any JDialog that must set its response.
 */
class DResponse implements ActionListener {
	SimpleResponse response;
	JDialog dialog;

	/**
	 * Creates a DResponse object.
	 * @param r		The Response object.
	 * @param d		The Dialog object.
	 */
	public DResponse(SimpleResponse r, JDialog d) {
		response = r;
		dialog = d;
	}

	/**
	 * Makes proper choice and expunges the dialog.
	 * Response 1 means delete, 2 means cancel.
	 * @param e		The Event that causes the listener to be triggered.
	 */
	public void actionPerformed(ActionEvent e) {
		// Any command other than Delete or Cancel leaves the response untouched, but the dialog is
		// still hidden and disposed.
		if("Delete".equals(e.getActionCommand())) {
			response.setResponse(1);
		}
		if("Cancel".equals(e.getActionCommand())) {
			response.setResponse(2);
		}
		dialog.setVisible(false);
		dialog.dispose();
	}  
}
