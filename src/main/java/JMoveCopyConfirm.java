/*
 * Builds a modal chooser with Up, After, Down and Cancel buttons in one column. It is placed near
 * a point in the ThWindow and reports to one MCResponse that shares the caller's SimpleResponse.
 * It keeps its window decorations and has no title label.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

class JMoveCopyConfirm extends JDialog {
  protected JButton up,after,down,cancel;
  SimpleResponse response;

  public JMoveCopyConfirm(ThWindow parent,SimpleResponse r, int x, int y) {
    super(parent,"Ins",true);

    response = r;
    Dimension d = new Dimension(116,18);

    // Top left of THI utilities pane plus menubar and actions plus
    Rectangle fbounds = parent.getBounds();
    Rectangle mbbounds = parent.menubar.getBounds();
    Rectangle abounds = parent.actions.getBounds();
    // For example, x=100, y=50, frame at (200,150) and bars 20 and 30 high give (100+200-20,
    // 50+150+20+30-8) = (280, 242).
    int myx = x + fbounds.x;
    int myy = y + fbounds.y + mbbounds.height + abounds.height;

    myx -= 20;
    myy -= 8;

    MCResponse br = new MCResponse(response,this);

    JPanel jp = (JPanel)getContentPane();
    JPanel cp = new JPanel();

    jp.add(cp);
    cp.setLayout(new GridLayout(0,1));

    cp.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));

    up = new JButton("Up"); up.setPreferredSize(d); up.addActionListener(br);
    after = new JButton("After"); after.setPreferredSize(d); after.addActionListener(br);
    down = new JButton("Down"); down.setPreferredSize(d); down.addActionListener(br);
    cancel = new JButton("Cancel");  cancel.setPreferredSize(d); cancel.addActionListener(br);

    cp.add(up); cp.add(after); cp.add(down); cp.add(cancel);
    // GridLayout ignores maximum sizes, so each cell's size still comes from the preferred size d.
    up.setMaximumSize(d); after.setMaximumSize(d); down.setMaximumSize(d);
    cancel.setMaximumSize(d);

    // Set default button
    JRootPane rp = getRootPane(); rp.setDefaultButton(after);

    setResizable(false);
    pack();
    setLocation(myx,myy);
  }
}
