import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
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

/*
   Prompts the user for an address; does not verify the correctness of
   the new address.
*/
class JAddress extends JDialog {

  /**
   * The text field and both buttons report to one ADResponse.
   */
  protected JButton bmark;                   // mark button
  protected JButton cancel;                   // cancel button
  SimpleResponse response;                    // response from buttons
  JTextField fileName;                        // text field for filename
  JLabel mytitle;                             // title
  
  ThWindow frame;                             // parent window

/////////////////////////////////////////////////////////////////////////////////
//    Constructor.
public
JAddress(String title, ThWindow parent,
        SimpleResponse r){
super(parent, title, true);                 // this = dialog box
response = r;                               // save response
frame = parent;                             // internalize parent

// The mouse position is treated as relative to the area under the menu bar and actions bar, so the
// frame origin and both bar heights are added to reach screen coordinates.
Point p = frame.getMouse();                 // get the mouse position
int x = p.x;                                // get X
int y = p.y;                                // get Y

Container contentPane = getContentPane();
JPanel contentPanel = new JPanel();

Rectangle fbounds = parent.getBounds();                   // rectangle for frame
Rectangle mbbounds = parent.menubar.getBounds();          // rectangle for menu bar
Rectangle abounds = parent.actions.getBounds();  // rectangle for actions
int myx = x + fbounds.x;                        // add the window offset to the mouse offset
int myy = y + fbounds.y + mbbounds.height + abounds.height;

// The dialog's corner sits 37 left and 27 up from the mouse. For mouse (100, 50), frame at (200,
// 150), menu bar 20 and actions 30 high, it opens at (263, 223).
myx -= 37;                                  // Set position of this dialog
myy -= 27;

contentPane.add(contentPanel);
contentPanel.setLayout(new BorderLayout());
contentPanel.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));
contentPanel.setBackground(Color.lightGray);

JPanel buttonPanel = new JPanel();
buttonPanel.setLayout(new GridLayout(0,2));
Dimension d = new Dimension(74, 18);

fileName =  new JTextField();          // Create new File Path
mytitle = new JLabel(title);           // put in our title

mytitle.setHorizontalAlignment(JLabel.CENTER);

ADResponse adr = new ADResponse(response,this,fileName, frame);   // create a response
fileName.addActionListener(adr);                      

fileName.setBorder(new BevelBorder(BevelBorder.LOWERED));
fileName.setBackground(Color.lightGray);              // set color of the text field
// Enter in the text field sends the command Link, while the buttons send their labels.
fileName.setActionCommand("Link");                    // signal to other button

contentPanel.add(mytitle, BorderLayout.NORTH);
contentPanel.add(buttonPanel, BorderLayout.CENTER);
contentPanel.add(fileName, BorderLayout.SOUTH);

cancel = new JButton("Cancel");        // create button
cancel.addActionListener(adr);
cancel.setPreferredSize(d);                 // size of button

bmark = new JButton("Mark");        // mark button
bmark.addActionListener(adr);
bmark.setPreferredSize(d);                  // set size of mark button

buttonPanel.add(bmark);
buttonPanel.add(cancel);

JRootPane rp = getRootPane();                    // root pane
// Enter outside the text field presses Mark.
rp.setDefaultButton(bmark);

// Set the position of the dialog
setUndecorated(true);                           // no border
setResizable(false);                            // no resize
pack();                                         // do init
setLocation(myx,myy);                          // new postion

// set focus
addWindowListener(new WindowAdapter(){
  @Override
  public void windowActivated(WindowEvent e){
    // Each activation puts focus in the text field so typing goes straight into it.
    fileName.requestFocusInWindow();
  }
});

    
} // end constructor

         
} // End Class
