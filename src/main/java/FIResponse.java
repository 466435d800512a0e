/*
 * Turns the find/replace dialog's events into a SimpleResponse. The search button, or Enter in
 * either text field, stores both strings with FINDSEARCH; Cancel stores FINDCANCEL.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 Action responder for response from find/replace.
 */
class FIResponse implements ActionListener {
	SimpleResponse response;
	JFindReplace dialog;
	ThWindow frame;
	
	public static final int FINDCANCEL = 0x01;
	public static final int FINDSEARCH = 0x02;
	
	public FIResponse(SimpleResponse r, JFindReplace d, ThWindow fr) {
		response = r;
		dialog = d;
		frame = fr;
	}
	
	/**
	 Handle finished response.
	 */
	public void actionPerformed(ActionEvent e) {
	    Object o = e.getSource();
	    
	    if (o == dialog.bsearch || o == dialog.findstr || o == dialog.replacestr) {
		    response.setStringRes(dialog.findstr.getText());
		    response.setStringRes2(dialog.replacestr.getText());
		    response.setResponse(FINDSEARCH);
	    }
	    if (e.getActionCommand() == "Cancel") {
		    response.setResponse(FINDCANCEL);
	    }
	    
	    // Clean up
	    dialog.setVisible(false);
	    dialog.dispose();
	}
}
