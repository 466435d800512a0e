import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Maps the label of a choice dialog's button to a response code, then closes the dialog.
 */
class JCResponse implements ActionListener{
    
  SimpleResponse response;            // this is what is returned
  JDialog dialog;                     // dialog
    
  // Response codes are shown below.  More can be added if needed.
  
  public static final int CANCEL  = 1;  // no response
  public static final int THISWINDOW     = 2;
  public static final int NEWWINDOW = 3;
  public static final int OTHERWINDOW = 4;

  //////////////////////////////////////////////////
  // Constructor

public
JCResponse(SimpleResponse r, JDialog d){


  response = r;
  dialog = d;

}

//////////////////////////////////////
// Get Action command of source to setResponse

public void
actionPerformed(ActionEvent e){

  // An unmatched command sets no response; the dialog is closed in every case.
  if(e.getActionCommand() == "Cancel")
    response.setResponse(CANCEL);

  if(e.getActionCommand() == "This Window")
    response.setResponse(THISWINDOW);

  if(e.getActionCommand() == "New Window")
    response.setResponse(NEWWINDOW);

  if(e.getActionCommand() == "Other Window")
    response.setResponse(OTHERWINDOW);
  
  // Make invisible and dispose
  dialog.setVisible(false);
  dialog.dispose();                       // kill it

}

} // end class
