/*
 * Builds a modal, borderless chooser titled by the caller, placed near a point in the ThWindow. It
 * stacks Branch, Group, Plex and Cancel buttons under the title. All four report to one
 * TYPResponse that shares the caller's SimpleResponse, and Branch is the default for Enter.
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

class JTypeChoice extends JDialog {
  protected JButton branch,group,plex,cancel;
  SimpleResponse response;

  public JTypeChoice(ThWindow parent,SimpleResponse r, int x, int y, String title) {
    // The same title string names the window and also fills the visible label below, because an
    // undecorated dialog shows no title bar.
    super(parent,title,true);

    response = r;
    Dimension d = new Dimension(116,18);

    // Top left of THI utilities pane plus menubar and actions plus
    Rectangle fbounds = parent.getBounds();
    Rectangle mbbounds = parent.menubar.getBounds();
    Rectangle abounds = parent.actions.getBounds();
    // For example, x=100, y=50, frame at (200,150) and bars 20 and 30 high give (100+200-60,
    // 50+150+20+30-12) = (240, 238).
    int myx = x + fbounds.x;
    int myy = y + fbounds.y + mbbounds.height + abounds.height;

    myx -= 60;
    myy -= 12;

    TYPResponse br = new TYPResponse(response,this);

    JPanel jp = (JPanel)getContentPane();
    JPanel cp = new JPanel();

    jp.add(cp);
    cp.setLayout(new GridLayout(0,1));

    cp.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));
    cp.setBackground(Color.lightGray);

    JLabel mytitle = new JLabel(title);
    mytitle.setHorizontalAlignment(SwingConstants.CENTER);

    branch = new JButton("Branch"); branch.addActionListener(br);
    group = new JButton("Group"); group.addActionListener(br);
    plex = new JButton("Plex"); plex.addActionListener(br);
    cancel = new JButton("Cancel"); cancel.addActionListener(br);

    cp.add(mytitle); cp.add(branch); cp.add(group); cp.add(plex); cp.add(cancel);

    branch.setPreferredSize(d); group.setPreferredSize(d); plex.setPreferredSize(d);
    cancel.setPreferredSize(d);

    // Set default button
    JRootPane rp = getRootPane(); rp.setDefaultButton(branch);

    setUndecorated(true);
    setResizable(false);
    pack();
    setLocation(myx,myy);
  }
}
