import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * Modal Delete/Cancel confirmation opened near x, y, which are treated as relative to the area
 * under the menu bar and actions bar.
 */
class JDeleteConfirm extends JDialog {

    protected JButton delete;
    protected JButton cancel;
    SimpleResponse response;

    public
    JDeleteConfirm(ThWindow parent, SimpleResponse r, int x, int y) {
        super(parent, "Del", true);
        response = r;
        Dimension d = new Dimension(116, 18);

        // Position the dialog near the given point

        Rectangle fbounds = parent.getBounds();                 // rectangle for frame
        Rectangle mbbounds = parent.menubar.getBounds(); // rectangle for menu bar
        Rectangle abounds = parent.actions.getBounds();   // rectangle for actions

        int myx = x + fbounds.x;                       // add the window offset to the mouse offset
        int myy = y + fbounds.y + mbbounds.height + abounds.height;

        // For x 100, y 40, frame at (0, 0) and bars 20 and 30 high, the dialog opens at (65, 78).
        myx -= 35;                             // Set position of this dialog
        myy -= 12;

        DResponse br = new DResponse(response, this);

        JPanel jp = (JPanel) getContentPane();
        JPanel cp = new JPanel();
        // One column: Delete above Cancel.
        cp.setLayout(new GridLayout(0, 1));
        cp.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, Color.lightGray));
        jp.add(cp);

        delete = new JButton("Delete");        // create button
        delete.addActionListener(br);

        cancel = new JButton("Cancel");
        cancel.addActionListener(br);

        cp.add(delete);
        cp.add(cancel);
        JRootPane rp = getRootPane();                    // root pane
        // Cancel is the default button, so Enter does not delete.
        rp.setDefaultButton(cancel);

        delete.setPreferredSize(d);                 // size of button
        cancel.setPreferredSize(d);
        setResizable(false);
        pack();
        setLocation(myx, myy);                          // new postion

    } // end constructor

} // End Class
