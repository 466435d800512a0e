/*
 * Turns the OK or Cancel press into one code in a shared SimpleResponse, which the caller reads
 * after the dialog closes. OK sets 1 or 2 for the placement button and adds 0x20 and 0x40 for the
 * two line-ending options; Cancel sets 3.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Handles the buttons of the ImportChoice dialog
class IMResponse implements ActionListener
{
    SimpleResponse response;
    ImportChoice dialog;
    ThWindow frame;

    public IMResponse(SimpleResponse r, ImportChoice d, ThWindow fr)
    {
	response = r;
	dialog = d;
	frame = fr;
	response.setResponse(0); // not yet set
    }

    static final int IMAFTER = 1;
    static final int IMDOWN = 2;
    static final int IMCANCEL = 3;
    static final int IMEOL1 = 0x20;
    static final int IMEOL2 = 0x40;

    /**
     * With After and both line-ending options selected, OK gives 1 + 0x20 + 0x40 = 97; with no
     * placement selected, only the flags are added to 0.
     */
    public void actionPerformed(ActionEvent e)
    {
	if(e.getActionCommand()=="OK")
	{
	    if(dialog.bafter.isSelected())
		{
		    response.setResponse(IMAFTER);
		}
	    if(dialog.bdown.isSelected())
		{
		    response.setResponse(IMDOWN);
		}
	    if(dialog.b1crlf.isSelected())
		{
		    response.setResponse(response.getResponse()+IMEOL1);
		}
	    if(dialog.b2crlf.isSelected())
		{
		    response.setResponse(response.getResponse()+IMEOL2);
		}
	    dialog.setVisible(false);
	    dialog.dispose();
	}
	if(e.getActionCommand()=="Cancel")
	{
	    response.setResponse(IMCANCEL);
	    dialog.setVisible(false);
	    dialog.dispose();
	}
    }
}
