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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
 * Modal export dialog choosing source (File, Branch, Image), format (HTML, ASCII) and options. It
 * listens to its own format and Format controls only to enable or disable options; OK and Cancel
 * go to EXResponse.
 */
class JExportChoice extends JDialog implements ActionListener {
    

  protected JRadioButton bfile;              // export a file
  protected JRadioButton bbranch;            // export branch
  protected JRadioButton bhtml;              // as HTML
  protected JRadioButton bascii;             // as ASCII
  protected JRadioButton bimage;              // export image
    
  JTextField maxline;                            // max line length
  JLabel hold = new JLabel("");               // label for filling up a grid position
  JLabel mytitle = new JLabel("Export");
  JCheckBox bclip = new JCheckBox("To Clipboard");
  JCheckBox bindent;                         // true if export with indent
  JCheckBox bformat;                         // true to format lines
  protected JButton bcancel;
  protected JButton bok;
  ButtonGroup b1;                             // button group
  ButtonGroup b2;                             // button group
  ButtonGroup b3;                             // button group
  SimpleResponse response;                    // response from button
  ThWindow frame;                             // parent

  //////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////
public
JExportChoice(ThWindow parent, SimpleResponse r){

  super(parent, "Export",true);
  response = r;
  frame = parent;

  Rectangle bounds = frame.getBounds();       // parent bounds

  Container contentPane = getContentPane();
  JPanel contentPanel = new JPanel();
  contentPanel.setLayout(new BorderLayout());
  contentPanel.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));
  contentPane.add(contentPanel);
  
  JPanel buttonPanel = new JPanel();
  // Two columns filled row by row: File|HTML, Branch|ASCII, Image|To Clipboard, Indent|spacer,
  // Format|line length, OK|Cancel; the spacer keeps Format beside the length field.
  buttonPanel.setLayout(new GridLayout(0,2));
  buttonPanel.setBackground(Color.lightGray);
  Dimension d = new Dimension(74,18);

  EXResponse exr = new EXResponse(response,this, frame);

  contentPanel.setBackground(Color.lightGray);

  mytitle.setHorizontalAlignment(JLabel.CENTER);

  contentPanel.add(mytitle, BorderLayout.NORTH);
  contentPanel.add(buttonPanel, BorderLayout.CENTER);

  bcancel = new JButton("Cancel");        // cancel button
  bcancel.addActionListener(exr);
  bcancel.setPreferredSize(d);              // size of button

  // This group sets the source
  bimage = new JRadioButton("Image");          // to source
  bimage.setBackground(Color.lightGray);
  bfile = new JRadioButton("File");          // to source
  bfile.setSelected(true);                    // set as default
  bfile.setBackground(Color.lightGray);
  bbranch = new JRadioButton("Branch");      // to source
  bbranch.setBackground(Color.lightGray);
  // This group controls the output format
  bascii = new JRadioButton("ASCII");      // output format
  bascii.setBackground(Color.lightGray);
  bhtml = new JRadioButton("HTML");          // output format
  bhtml.setBackground(Color.lightGray);
  bhtml.setSelected(true);                    // default asHTML
  // This group controls the option
  bindent = new JCheckBox("Indent");
  bindent.setBackground(Color.lightGray);
  bformat = new JCheckBox("Format");
  bformat.setBackground(Color.lightGray);
  // Format starts disabled because HTML is the default format; it is offered only for ASCII.
  bformat.setEnabled(false);

  bascii.addActionListener(this);            // add buttons for control
  bhtml.addActionListener(this);
  bformat.addActionListener(this);
  // The field starts with placeholder text, which is selected when the field is enabled so typing
  // replaces it.
  maxline = new JTextField("MaxLineLength");
  maxline.setEnabled(false);                   // only if line length is custom
  maxline.setBorder(new BevelBorder(BevelBorder.LOWERED));
  maxline.setBackground(Color.lightGray);

  bclip.setBackground(Color.lightGray);
  bok = new JButton("OK");        // ok button
  bok.addActionListener(exr);
  bok.setPreferredSize(d);              // size of button
  
  b1 = new ButtonGroup();
  b2 = new ButtonGroup();
  b1.add(bfile);
  b1.add(bbranch);
  b1.add(bimage);
  b2.add(bhtml);
  b2.add(bascii);
  
  buttonPanel.add(bfile);
  buttonPanel.add(bhtml);

  buttonPanel.add(bbranch);
  buttonPanel.add(bascii);

  buttonPanel.add(bimage);
  buttonPanel.add(bclip);

  buttonPanel.add(bindent);
  buttonPanel.add(hold);     // hold in place
  
  buttonPanel.add(bformat);  // will limit lines
  buttonPanel.add(maxline);  // max line length
  
  buttonPanel.add(bok);
  buttonPanel.add(bcancel);

  JRootPane rp = getRootPane();                    // root pane
  rp.setDefaultButton(bok);

  // Set the position of the dialog
  setResizable(false);
  setUndecorated(true);
  pack();
  setLocation(bounds.x + 20, bounds.y + 100);
  
} // end constructor.

/////////////////////////////////////////////////
// Action Performed
public
void actionPerformed(ActionEvent e){

  String actioncommand = e.getActionCommand();
  
  // Radio buttons send their label as command. maxline is enabled only while ASCII and Format are
  // both selected, and these branches keep that true.
  if(actioncommand.equalsIgnoreCase("HTML") || actioncommand.equalsIgnoreCase("ASCII")){
    
    if(bascii.isSelected()){
      bformat.setEnabled(true);
      bindent.setEnabled(false);
      // Indent applies only to HTML, so it is cleared when ASCII is picked.
      bindent.setSelected(false);
    } // end if

    else {
      bformat.setEnabled(false);
      // setSelected fires no action event, so clearing Format does not reach the Format branch;
      // maxline is disabled directly.
      maxline.setEnabled(false);
      bformat.setSelected(false);
      bindent.setEnabled(true);
    }// end if
  } // end if html/ascii

  else if(actioncommand.equalsIgnoreCase("Format")){

    if(bformat.isSelected()) {
      maxline.setEnabled(true);
      maxline.selectAll();
      maxline.requestFocusInWindow();
    }
    else
      maxline.setEnabled(false);
    
  } // end if format

  // put on screen
  repaint();
}



} // end class
