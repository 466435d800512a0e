/*
 * Builds a modal, borderless import dialog with two choices, where the imported text goes ("After"
 * or "Down") and how many end-of-line marks separate statements ("1 EOL" or "2 EOL"), plus OK and
 * Cancel buttons. Only OK and Cancel get a listener here: an IMResponse that carries the shared
 * SimpleResponse, this dialog and the parent window. The radio buttons are protected fields, so
 * their selection can still be read after the dialog closes.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;

public class ImportChoice extends JDialog implements ActionListener {
    
  SimpleResponse response;                    // response from button
  ThWindow frame;                             // parent

  JLabel hold = new JLabel("");               // spacer label
  JLabel mytitle = new JLabel("Import ASCII");
  JLabel stl = new JLabel("Statement");   // label for statement separator
  JLabel loc = new JLabel("Location");
  protected JRadioButton bafter;              // radio button this level
  protected JRadioButton bdown;                // radio button child level
  protected JRadioButton b1crlf;              // 1 crlf
  protected JRadioButton b2crlf;
  protected JButton bcancel;
  protected JButton bok;
  ButtonGroup b1;                             // button group
  ButtonGroup b2;                             // button group
  
  //////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////
  public
ImportChoice(ThWindow parent, SimpleResponse r){

  // The true flag makes the dialog modal, so showing it blocks input to the parent until it
  // closes.
  super(parent, "Import",true);
  frame = parent;
  response = r;

  // The parent's bounds are read now and used at the end to place the dialog 20 pixels right of
  // and 100 below the parent's top-left corner.
  Rectangle bounds = frame.getBounds();       // parent bounds

  Container contentPane = getContentPane();
  JPanel contentPanel = new JPanel();
  contentPanel.setLayout(new BorderLayout());
  contentPanel.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));
  contentPane.add(contentPanel);
  
  JPanel buttonPanel = new JPanel();
  // With zero rows and two columns, the grid fills row by row in add order. The adds below give
  // the rows Location|Statement, After|1 EOL, Down|2 EOL and OK|Cancel.
  buttonPanel.setLayout(new GridLayout(0,2));
  buttonPanel.setBackground(Color.lightGray);
  Dimension d = new Dimension(74,18);

  // This one responder serves both OK and Cancel.
  IMResponse imr = new IMResponse(response,this, frame);
  
  contentPanel.setBackground(Color.lightGray);

  mytitle.setHorizontalAlignment(JLabel.CENTER);

  contentPanel.add(mytitle, BorderLayout.NORTH);
  contentPanel.add(buttonPanel, BorderLayout.CENTER);

  bcancel = new JButton("Cancel");        // create button
  bcancel.addActionListener(imr);
  bcancel.setPreferredSize(d);              // size of button

  bok = new JButton("OK");        // create button
  bok.addActionListener(imr);
  bok.setPreferredSize(d);              // size of button
  
  bafter = new JRadioButton("After");     // add after button
  bafter.setBackground(Color.lightGray);
  bafter.setSelected(true);                   // set this as the default
  bdown = new JRadioButton("Down");       // add down button
  bdown.setBackground(Color.lightGray);
  // Each pair has its own group, so one choice can be made per column. The defaults are After and
  // 2 EOL.
  b1 = new ButtonGroup();
  b1.add(bafter);
  b1.add(bdown);

  b1crlf = new JRadioButton("1 EOL");   // add radio for 1 crlf
  b1crlf.setBackground(Color.lightGray);
  b2crlf = new JRadioButton("2 EOL");   // 2 crlf
  b2crlf.setBackground(Color.lightGray);
  b2crlf.setSelected(true);                  // default
  b2 = new ButtonGroup();
  b2.add(b1crlf);
  b2.add(b2crlf);
  
  buttonPanel.add(loc);
  buttonPanel.add(stl);
  
  buttonPanel.add(bafter);
  buttonPanel.add(b1crlf);

  buttonPanel.add(bdown);
  buttonPanel.add(b2crlf);
  
  buttonPanel.add(bok);
  buttonPanel.add(bcancel);

  JRootPane rp = getRootPane();                    // root pane
  // Pressing Enter in the dialog activates OK.
  rp.setDefaultButton(bok);

  // Set the position of the dialog
  setResizable(false);
  // This must come before pack, because setUndecorated throws once the window is displayable.
  setUndecorated(true);
  pack();
  setLocation(bounds.x + 20, bounds.y + 100);
  
} // end constructor.

/////////////////////////////////////////////////
// Action Performed
  public
void actionPerformed(ActionEvent e){

  e.getActionCommand();

}

} // end class
