/*
 * Handles the buttons of a choice dialog: it maps the action commands Branch, Group, Plex and
 * Cancel to the TYPE constants stored in a SimpleResponse. After any command it hides and disposes
 * the dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class TYPResponse implements ActionListener {
    SimpleResponse response;
    JDialog dialog;

    public final static int TYPEBRANCH = 1;
    public final static int TYPEGROUP = 2;
    public final static int TYPEPLEX = 3;
    public final static int TYPECANCEL = 4;

    public TYPResponse(SimpleResponse r, JDialog d) {
	response = r;
	dialog = d;
    }
    /**
     * An unmatched command leaves the response as it was, but the dialog still closes.
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand() == "Branch") {
	    response.setResponse(TYPEBRANCH);
	}
	if (e.getActionCommand() == "Group") {
	    response.setResponse(TYPEGROUP);
	}
	if (e.getActionCommand() == "Plex") {
	    response.setResponse(TYPEPLEX);
	}
	if (e.getActionCommand() == "Cancel") {
	    response.setResponse(TYPECANCEL);
	}
	dialog.setVisible(false);
	dialog.dispose();
    }

}
