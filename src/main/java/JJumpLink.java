/*
 * Builds a modal, borderless Jump Link dialog near a point in the ThWindow. It has a title on top,
 * a two-column grid of Cancel, Mark, File and Ok buttons in the middle, and a text field at the
 * bottom. The buttons and the field share one JLResponse. That listener records a code in the
 * SimpleResponse, adds the field's text for Ok or Enter in the field, and then closes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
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
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

class JJumpLink extends JDialog {
  protected JButton bmark,bfile,bok,cancel;
  SimpleResponse response;
  JTextField fileName;
  JLabel mytitle;

  ThWindow Thparent;

  public JJumpLink(ThWindow parent, SimpleResponse r, int x, int y) {
    super(parent,"Jump Link",true);

	response = r;
	Thparent = parent;

	Container contentPane = getContentPane();

	// ContentPanel on top of ContentPane
	JPanel contentPanel = new JPanel();

      // Top left of THI utilities pane plus menubar and actions plus
      Rectangle fbounds = parent.getBounds();
      Rectangle mbbounds = parent.menubar.getBounds();
      Rectangle abounds = parent.actions.getBounds();
      // For example, x=100, y=50, frame at (200,150) and menubar 20 and actions 30 high give
      // (100+200-37, 50+150+20+30-27) = (263, 223).
      int myx = x + fbounds.x;
      int myy = y + fbounds.y + mbbounds.height + abounds.height;
      myx -= 37;
      myy -= 27;


      contentPane.add(contentPanel);

	contentPanel.setLayout(new BorderLayout());

    setForeground(Color.cyan);
    contentPanel.setBackground(Color.lightGray);
    contentPanel.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));

	// Panel for holding buttons below ContentPanel
    JPanel buttonPanel= new JPanel();

    buttonPanel.setBackground(Color.lightGray);
    // Two columns, so the four buttons fill a 2x2 grid in add order: Cancel and Mark on the first
    // row, File and Ok on the second.
    buttonPanel.setLayout(new GridLayout(0,2));

    Dimension d = new Dimension(74,18);

    fileName = new JTextField();
	mytitle = new JLabel("Jump Link", JLabel.CENTER);
    JLResponse jlr = new JLResponse(response,this,fileName);
    fileName.addActionListener(jlr);
    fileName.setBorder(new BevelBorder(BevelBorder.LOWERED));
    fileName.setBackground(Color.lightGray);
    // Enter in the field sends "Link", which JLResponse maps to LINK with the typed text. The Ok
    // button sends its label "Ok" instead.
    fileName.setActionCommand("Link");

    contentPanel.add(mytitle,BorderLayout.NORTH);
    contentPanel.add(buttonPanel,BorderLayout.CENTER);
	contentPanel.add(fileName,BorderLayout.SOUTH);

    cancel = new JButton("Cancel"); cancel.addActionListener(jlr); cancel.setPreferredSize(d);
    bmark = new JButton("Mark"); bmark.addActionListener(jlr); bmark.setPreferredSize(d);
    bfile = new JButton("File"); bfile.addActionListener(jlr); bfile.setPreferredSize(d);
    bok = new JButton("Ok"); bok.addActionListener(jlr); bok.setPreferredSize(d);

    buttonPanel.add(cancel);
	buttonPanel.add(bmark);
	buttonPanel.add(bfile);
	buttonPanel.add(bok);

    // Set up default button
    JRootPane rp = getRootPane(); rp.setDefaultButton(bok);

    setUndecorated(true);
    setResizable(false);
    pack();
    setLocation(myx,myy);

    // Focus goes to the text field on each activation so a name can be typed at once.
    addWindowListener(new WindowAdapter() {
        public void windowActivated(WindowEvent e) {
            fileName.requestFocusInWindow();
        }
    });
  }
}
