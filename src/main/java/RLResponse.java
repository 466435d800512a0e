import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Answers for a choice list: a chosen row gives the Integer at that index of the vector, Cancel
 * gives -1. Either closes the dialog.
 */
class RLResponse implements ActionListener, ListSelectionListener {
	SimpleResponse response;
	JDialog dialog;
	Vector values;

	public RLResponse(SimpleResponse r, JDialog d, Vector v) {
		response = r;
		dialog = d;
		values = v;
	}

	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		int i = ((JList) e.getSource()).getSelectedIndex();
		if (i < 0) {
			return;
		}
		response.setResponse(((Integer) values.elementAt(i)).intValue());
		dialog.setVisible(false);
		dialog.dispose();
	}

	public void actionPerformed(ActionEvent e) {
		response.setResponse(-1);
		dialog.setVisible(false);
		dialog.dispose();
	}
}
