/*
 * Builds a modal, borderless find-and-replace dialog over a ThWindow: a title, two labelled text
 * fields and Search/Cancel buttons stacked in one column. Both buttons and both fields send their
 * action events to one FIResponse built from the shared SimpleResponse, this dialog and the frame,
 * so that listener decides what each press or Enter means. The constructor only builds, sizes and
 * places the dialog; nothing here makes it visible.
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

class JFindReplace extends JDialog {
  SimpleResponse response;
  ThWindow frame;
  JLabel lfind, lreplace;
  JLabel mytitle;

  protected JButton bsearch, bcancel;

  protected JTextField findstr, replacestr;

  Color vlg = new Color(224, 224, 224);

  public JFindReplace(ThWindow parent,SimpleResponse r) {
    super(parent,"Find Replace",true);

    response = r;
    frame = parent;

    // pack() below resizes the dialog to its preferred size, so this size is replaced and the
    // centring maths uses the packed bounds.
    setSize(300,100);

    FIResponse fir = new FIResponse(response, this,frame);

    Container contentPane = getContentPane();

    // ContentPanel on top of ContentPane
    JPanel contentPanel = new JPanel();
    contentPane.add(contentPanel);
    // GridLayout(0,1) means any number of rows in one column, so the six components added below
    // stack top to bottom in equal-height rows.
    contentPanel.setLayout(new GridLayout(0,1));
    contentPanel.setBackground(Color.lightGray);

    contentPanel.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));

    // Panel for holding button below ContentPanel
    JPanel buttonPanel= new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.setBackground(Color.lightGray);
    buttonPanel.setBorder(BorderFactory.createMatteBorder(4,0,0,0,Color.lightGray));

    JPanel fpanel = new JPanel();
    fpanel.setBackground(Color.lightGray);
    fpanel.setLayout(new BorderLayout());

    JPanel rpanel = new JPanel();
    rpanel.setBackground(Color.lightGray);
    rpanel.setLayout(new BorderLayout());

    Dimension d = new Dimension(74,18);

    bsearch = new JButton("Search");
    bsearch.addActionListener(fir);
    bsearch.setPreferredSize(d);
    buttonPanel.add(bsearch,BorderLayout.WEST);

    bcancel = new JButton("Cancel");
    bcancel.addActionListener(fir);
    bcancel.setPreferredSize(d);
    buttonPanel.add(bcancel,BorderLayout.EAST);

    lfind = new JLabel("Find String:");
    lfind.setForeground(Color.black);
    lfind.setBackground(Color.lightGray);

    lreplace = new JLabel("Replace With:");
    lreplace.setForeground(Color.black);
    lreplace.setBackground(Color.lightGray);

    findstr = new JTextField();
    findstr.setBorder(new BevelBorder(BevelBorder.LOWERED));
    findstr.setBackground(vlg);
    findstr.addActionListener(fir);
    // Enter in this field fires the command "Find". The Search button's command is its label,
    // "Search", so fir can tell the two apart.
    findstr.setActionCommand("Find");

    replacestr = new JTextField();
    replacestr.setBorder(new BevelBorder(BevelBorder.LOWERED));
    replacestr.setBackground(vlg);
    replacestr.addActionListener(fir);
    replacestr.setActionCommand("Replace");

    fpanel.add(lfind,BorderLayout.WEST);
    rpanel.add(lreplace,BorderLayout.WEST);

    mytitle = new JLabel("Find/Replace", JLabel.CENTER);

    contentPanel.add(mytitle);
    contentPanel.add(fpanel);
    contentPanel.add(findstr);
    contentPanel.add(rpanel);
    contentPanel.add(replacestr);
    contentPanel.add(buttonPanel);

    // Set up default button
    JRootPane jp = getRootPane();
    jp.setDefaultButton(bsearch);

    // Must come before pack(), because pack makes the dialog displayable and Swing rejects
    // setUndecorated on a displayable dialog.
    setUndecorated(true);
    setResizable(false);
    pack();

    // Put dialog in centre of frame or top-left
    Rectangle frameBounds = frame.getBounds();
    Rectangle myBounds = getBounds();
    int newx;
    // Centre when the frame is wider. For example, frame x=100 width 600 and dialog width 300 give
    // 100+(600-300)/2=250. Otherwise the dialog sits 20 pixels in from the frame's left edge.
    if(frameBounds.width > myBounds.width) newx = frameBounds.x + ((frameBounds.width - myBounds.width)/2);
    else newx = frameBounds.x + 20;
    int newy;
    if(frameBounds.height > myBounds.height) newy = frameBounds.y + ((frameBounds.height - myBounds.height)/2);
    else newy = frameBounds.y + 20;
    setLocation(newx,newy);

    // Each time the dialog becomes active, focus moves to the find field so typing starts there.
    addWindowListener(new WindowAdapter() {
        public void windowActivated(WindowEvent e) {
            findstr.requestFocusInWindow();
        }
    });

  }
}
