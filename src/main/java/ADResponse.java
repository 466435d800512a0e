/*
 * Handles a dialog's Cancel, Mark and Link buttons by storing a result code in a shared
 * SimpleResponse, then hides and disposes of the dialog. Link also stores the text field contents
 * and looks that text up as a label through DocLink at the frame's mouse point. It then keeps the
 * found statement block and marks it in all windows, or falls back to cancel.
 */
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JTextField;

class ADResponse implements ActionListener {

    SimpleResponse response;
    JDialog dialog;
    JTextField textfield;
    ThWindow frame;

    /**
     * Result codes written into the SimpleResponse; a Link reply can end up as ADRCANCEL when the
     * lookup fails.
     */
    static final int ADRCANCEL = 1;
    static final int ADRMARK = 2;
    static final int ADRLINK = 3;

    public ADResponse( SimpleResponse r, JDialog d, JTextField jt, ThWindow fr) {
        response = r;
        dialog = d;
        textfield = jt;
        frame = fr;
    }

    public void actionPerformed( ActionEvent e) {
        if( e.getActionCommand() ==  "Cancel") response.setResponse( ADRCANCEL);
        if( e.getActionCommand() ==  "Mark") response.setResponse( ADRMARK);
        if( e.getActionCommand() ==  "Link") { // Link to another database.
            response.setResponse( ADRLINK);
            response.setStringRes( textfield.getText());
            Point p = frame.getMouse();
            LabelString ls =
                new LabelString( textfield.getText(), frame.getOptions(), frame.getDoc());
            DocLink dl = new DocLink( frame, ls, p.x, p.y);
            if( dl.getDocument() != null ) {
                // A block of -1 means DocLink found no statement, so the reply becomes cancel with
                // no block.
                if( dl.getBlock() == -1) {
                    response.setStatementBlock( null);
                    response.setResponse( ADRCANCEL);
                } else {
                    Doc d = dl.getDocument();
                    StatementBlock sb = d.getStatementBlock( dl.getBlock());
                    response.setStatementBlock( sb);
                    frame.getWindowManager().addMarkStatementAllWindows( sb.getBlockNumber(),
                        sb.getDoc());
                }
            }
            else {
                frame.errormsg( dl.getMsg());
                response.setStatementBlock( null);
                response.setResponse( ADRCANCEL);
            }
        }
        dialog.setVisible(false);
        dialog.dispose();
    }
}
