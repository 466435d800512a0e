/*
 * Builds a modal, borderless confirmation dialog placed near a point in the ThWindow. Under a
 * Confirm title it stacks Cancel, This Window and New Window in one column. These buttons report
 * to one JCResponse that shares the caller's SimpleResponse. This Window is the default button,
 * and it takes focus whenever the dialog is activated.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;

class JJumpConfirm extends JDialog {
  protected JButton thiswindow,otherwindow,newwindow,cancel;
  protected JLabel mytitle;
  SimpleResponse response;

  public JJumpConfirm(ThWindow parent,SimpleResponse r, int x, int y) {
    super(parent,"Confirm",true);

    response = r;
    Dimension d = new Dimension(120,18);

    // Top left of THI utilities pane plus menubar and actions plus
    Rectangle fbounds = parent.getBounds();
    Rectangle mbbounds = parent.menubar.getBounds();
    Rectangle abounds = parent.actions.getBounds();
    // Screen position is the caller's x, y plus the frame origin and the menubar and actions
    // heights, then 63 left and 27 up. For example, x=100, y=50, frame (200,150) and bars 20 and
    // 30 high give (237, 223).
    int myx = x + fbounds.x;
    int myy = y + fbounds.y + mbbounds.height + abounds.height;

    myx -= 63;
    myy -= 27;

    JCResponse br = new JCResponse(response,this);

    JPanel jp = (JPanel)getContentPane();
    JPanel cp = new JPanel();
    jp.add(cp);

    cp.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));

    cp.setLayout(new GridLayout(0,1));
    cp.setBackground(Color.lightGray);

    mytitle = new JLabel("Confirm");
    mytitle.setHorizontalAlignment(SwingConstants.CENTER);

    cancel = new JButton("Cancel"); cancel.addActionListener(br);
    thiswindow = new JButton("This Window"); thiswindow.addActionListener(br);
    otherwindow = new JButton("Other Window"); otherwindow.addActionListener(br);
    newwindow = new JButton("New Window"); newwindow.addActionListener(br);

    cp.add(mytitle);
    cp.add(cancel);
    cp.add(thiswindow);
    cp.add(newwindow);

    otherwindow.setPreferredSize(d); cancel.setPreferredSize(d);
    thiswindow.setPreferredSize(d);
    newwindow.setPreferredSize(d);

    // Set default button
    JRootPane rp = getRootPane(); rp.setDefaultButton(thiswindow);

    setUndecorated(true);
    setResizable(false);
    pack();
    setLocation(myx,myy);
    // On activation, focus moves to This Window and its focus painting turns on, so the default
    // choice is visibly highlighted.
    addWindowListener(new WindowAdapter() {
        public void windowActivated(WindowEvent e) {
            thiswindow.requestFocusInWindow();
            thiswindow.setFocusPainted(true);
        }
    });

  }
}
