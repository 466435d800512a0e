/*
 * Turns action commands from the Jump Link dialog into an integer code in a shared SimpleResponse.
 * For Ok and Link it also stores the text field's contents, and then it hides and disposes the
 * dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JTextField;

class JLResponse implements ActionListener {
  SimpleResponse response;
  JDialog dialog;
  JTextField textfield;

  public static final int
  CANCEL=1,MARK=2,FILE=3,OK=4,LINK=5;

  public JLResponse(SimpleResponse r, JDialog d, JTextField jt) {
    response = r;
    dialog = d;
    textfield = jt;
  }

  public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand() == "Cancel") {
      response.setResponse(CANCEL);
    }

    if(e.getActionCommand() == "Mark") {
      response.setResponse(MARK);
    }

    if(e.getActionCommand() == "File") {
      response.setResponse(FILE);
    }

    if(e.getActionCommand() == "Ok") {
      response.setResponse(OK);
      response.setStringRes(textfield.getText());
    }

    if(e.getActionCommand() == "Link") {
      response.setResponse(LINK);
      response.setStringRes(textfield.getText());
    }
    // Runs for every event, even one matching none of the five commands, so any action closes the
    // dialog.
    dialog.setVisible(false);
    dialog.dispose();
  }
}
