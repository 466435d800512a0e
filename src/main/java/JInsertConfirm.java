/*
 * Builds a modal, borderless Insert chooser that pops up near a point in the ThWindow. It shows a
 * title and five buttons (Above, Up, After, Down, Cancel) in one column. All five report to one
 * INResponse that shares the caller's SimpleResponse, and After is the default button, so Enter
 * picks it.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;

class JInsertConfirm extends JDialog {
  protected JButton above,up,after,down,cancel;
  SimpleResponse response;

  public JInsertConfirm(ThWindow parent,SimpleResponse r, int x, int y) {
    super(parent,"Ins",true);

    response = r;
    Dimension d = new Dimension(116,18);

    // Top left of THI utilities pane plus menubar and actions plus
    Rectangle fbounds = parent.getBounds();
    Rectangle mbbounds = parent.menubar.getBounds();
    Rectangle abounds = parent.actions.getBounds();
    // Adds the frame origin and the menubar and actions heights to the caller's x, y, then shifts
    // up and left. For example, x=100, y=50, frame at (200,150) and bars 20 and 30 high give
    // (100+200-60, 50+150+20+30-48) = (240, 202).
    int myx = x + fbounds.x;
    int myy = y + fbounds.y + mbbounds.height + abounds.height;

    myx -= 60;
    myy -= 48;

    INResponse br = new INResponse(response,this);

    JPanel jp = (JPanel)getContentPane();
    JPanel cp = new JPanel();

    cp.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));

    jp.add(cp);
    cp.setLayout(new GridLayout(0,1));
    cp.setBackground(Color.lightGray);

    JLabel mytitle = new JLabel("Insert");
    mytitle.setHorizontalAlignment(SwingConstants.CENTER);

    above = new JButton("Above"); above.addActionListener(br);
    up = new JButton("Up"); up.addActionListener(br);
    after = new JButton("After"); after.addActionListener(br);
    down = new JButton("Down"); down.addActionListener(br);
    cancel = new JButton("Cancel"); cancel.addActionListener(br);


    cp.add(mytitle); cp.add(above); cp.add(up); cp.add(after); cp.add(down); cp.add(cancel);

    above.setPreferredSize(d); up.setPreferredSize(d); after.setPreferredSize(d);
    down.setPreferredSize(d); cancel.setPreferredSize(d);

    // Set default button
    JRootPane rp = getRootPane(); rp.setDefaultButton(after);

    setUndecorated(true);
    pack();
    setResizable(false);
    setLocation(myx,myy);
  }
}
