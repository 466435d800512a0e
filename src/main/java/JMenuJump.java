/*
 * Builds a modal, borderless Jump dialog near a point in the ThWindow. Its three-column grid holds
 * a Jump label, an empty label, then Cancel, Link, Succ, Origin, Up, Pred and Return buttons.
 * Every button reports to one MJResponse that shares the caller's SimpleResponse, and Link is the
 * default button for Enter.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;

class JMenuJump extends JDialog {
  protected JButton blink,bsucc,borigin,bup,bpred,breturn,cancel;
  SimpleResponse response;
  protected JLabel jl,bl;

  public JMenuJump(ThWindow parent, SimpleResponse r, int x, int y) {
    super(parent,"Jump",true);

	response = r;
    Container contentPane = getContentPane();

	// ContentPanel on top of ContentPane
	JPanel contentPanel = new JPanel();
	contentPane.add(contentPanel);

    // Top left of THI utilities pane plus menubar and actions plus
    Rectangle fbounds = parent.getBounds();
    Rectangle mbbounds = parent.menubar.getBounds();
    Rectangle abounds = parent.actions.getBounds();
    // For example, x=100, y=50, frame at (200,150) and bars 20 and 30 high give (100+200-40,
    // 50+150+20+30-10) = (260, 240).
    int myx = x + fbounds.x;
    int myy = y + fbounds.y + mbbounds.height + abounds.height;
    myx -= 40;
    myy -= 10;

	contentPanel.setLayout(new GridLayout(0,3));
    contentPanel.setBackground(Color.white);
    contentPanel.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));
    contentPanel.setBackground(Color.lightGray);

    Dimension d = new Dimension(74,18);

	MJResponse br = new MJResponse(response,this);

    jl = new JLabel("  Jump");
    jl.setPreferredSize(d);
    // Empty filler, so Cancel lands in the top-right cell and the six jump buttons form two full
    // rows of three.
    bl = new JLabel("");
    bl.setPreferredSize(d);
    cancel = new JButton("Cancel");
    cancel.addActionListener(br);
    cancel.setPreferredSize(d);
	blink = new JButton("Link"); blink.addActionListener(br); blink.setPreferredSize(d);
	bsucc = new JButton("Succ"); bsucc.addActionListener(br); bsucc.setPreferredSize(d);
	borigin = new JButton("Origin"); borigin.addActionListener(br); borigin.setPreferredSize(d);
	bup = new JButton("Up"); bup.addActionListener(br); bup.setPreferredSize(d);
	bpred = new JButton("Pred"); bpred.addActionListener(br); bpred.setPreferredSize(d);
	breturn = new JButton("Return"); breturn.addActionListener(br);breturn.setPreferredSize(d);

    contentPanel.add(jl);
    contentPanel.add(bl);
	contentPanel.add(cancel);
	contentPanel.add(blink);
	contentPanel.add(bsucc);
	contentPanel.add(borigin);
	contentPanel.add(bup);
	contentPanel.add(bpred);
	contentPanel.add(breturn);

	// Set up default button
	JRootPane rp = getRootPane(); rp.setDefaultButton(blink);
    // setUndecorated comes before pack(), the order Swing requires. pack() only changes size, so
    // the location set just before is kept.
    setUndecorated(true);
    setLocation(myx,myy);
    setResizable(false);
    pack();
  }
}
