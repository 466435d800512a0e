/*
 * Maps the five button commands to codes in the shared SimpleResponse: Above 1, Up 2, After 3,
 * Down 4, Cancel 5. Any other command leaves the value unchanged but still hides and disposes of
 * the dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

// Records which button of the dialog was pressed and closes the dialog
class INResponse implements ActionListener
{
    SimpleResponse response;
    JDialog dialog;

    public INResponse(SimpleResponse r, JDialog d)
    {
	response = r;
	dialog = d;
    }

    public void actionPerformed(ActionEvent e)
    {
	if (e.getActionCommand() == "Above")
	    {
		response.setResponse(1);
	    }
	if (e.getActionCommand() == "Up")
	    {
		response.setResponse(2);
	    }
	if (e.getActionCommand() == "After")
	    {
		response.setResponse(3);
	    }
	if (e.getActionCommand() == "Down")
	    {
		response.setResponse(4);
	    }
	if (e.getActionCommand() == "Cancel")
	    {
		response.setResponse(5);
	    }
	dialog.setVisible(false);
	dialog.dispose();
    }

}
