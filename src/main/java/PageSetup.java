/*
 * Shows a modal, undecorated page setup dialog that edits the print settings held in an Options
 * object. The constructor lays out a two-column grid, loads each control from the Options getters
 * and centres the dialog over its owner. On Ok every number field is checked first; only if all
 * parse are the fields and check boxes written back through the setters and the dialog disposed.
 * On Cancel nothing is written, cancelPrint(true) is called and the dialog is disposed. Numbers
 * are integers stored as shorts, with sizes labelled in hundredths of an inch and leading in
 * points.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class PageSetup extends JDialog implements ActionListener {

    /**
     * Settings read in the constructor and written only when Ok passes validation.
     */
    Options options;
    ThWindow frame;

    /**
     * bfile and bbranch share one group and start with exactly one checked; Ok stores only bfile's
     * state.
     */
    JRadioButton bfile, bbranch;
    JCheckBox blevels, bheaders, bfooters, bjust, blines;
    JButton bOk, bCancel;
    JTextField leading, height, width, tm, bm, lm, rm, lefthead, righthead, leftfoot, rightfoot;

    public PageSetup(ThWindow frame, Options options) {

	// Modal: once shown with setVisible(true), that call blocks until Ok or Cancel disposes the
	// dialog.
	super(frame, "Page Setup", true);
	this.options = options;
	this.frame = frame;

	JLabel mytitle = new JLabel("Page Setup");
	Container contentPane = this.getContentPane();
	// Given to both buttons as preferred size so Ok and Cancel match.
	Dimension d = new Dimension(74, 16);
	JPanel contentPanel = new JPanel();
	contentPanel.setLayout(new BorderLayout());
	contentPanel.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, Color.lightGray));
	JPanel bigPanel = new JPanel();
	// Zero rows means two columns with as many rows as needed; cells fill left to right, so the
	// add order below decides each position.
	bigPanel.setLayout(new GridLayout(0, 2, 2, 0));
	bigPanel.setBackground(Color.lightGray);
	bigPanel.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, Color.lightGray));
	contentPanel.setBackground(Color.lightGray);

	mytitle.setHorizontalAlignment(JLabel.CENTER);
	contentPanel.add(mytitle, BorderLayout.NORTH);
	contentPanel.add(bigPanel, BorderLayout.CENTER);
	contentPane.add(contentPanel);

	bfile = new JRadioButton("File");
	bfile.setBackground(Color.lightGray);
	bbranch = new JRadioButton("Branch");
	bbranch.setBackground(Color.lightGray);
	// group the radio buttons so only one can be selected
	ButtonGroup b1 = new ButtonGroup();
	b1.add(bfile);
	b1.add(bbranch);

	blevels = new JCheckBox("Show Levels");
	blevels.setBackground(Color.lightGray);

	bheaders = new JCheckBox("Show Headers");
	bheaders.setBackground(Color.lightGray);

	bfooters = new JCheckBox("Show Footers");
	bfooters.setBackground(Color.lightGray);

	bjust = new JCheckBox("Justify Text");
	bjust.setBackground(Color.lightGray);

	blines = new JCheckBox("Head/Foot Lines");
	blines.setBackground(Color.lightGray);

	bOk = new JButton("Ok");
	bOk.addActionListener(this);
	bOk.setPreferredSize(d);

	bCancel = new JButton("Cancel");
	bCancel.setPreferredSize(d);
	bCancel.addActionListener(this);

	leading = new JTextField(5);
	leading.setBorder(new BevelBorder(BevelBorder.LOWERED));
	leading.setBackground(Color.lightGray);

	height = new JTextField(5);
	height.setBorder(new BevelBorder(BevelBorder.LOWERED));
	height.setBackground(Color.lightGray);

	width = new JTextField(5);
	width.setBorder(new BevelBorder(BevelBorder.LOWERED));
	width.setBackground(Color.lightGray);

	tm = new JTextField(5);
	tm.setBorder(new BevelBorder(BevelBorder.LOWERED));
	tm.setBackground(Color.lightGray);

	bm = new JTextField(5);
	bm.setBorder(new BevelBorder(BevelBorder.LOWERED));
	bm.setBackground(Color.lightGray);

	lm = new JTextField(5);
	lm.setBorder(new BevelBorder(BevelBorder.LOWERED));
	lm.setBackground(Color.lightGray);

	rm = new JTextField(5);
	rm.setBorder(new BevelBorder(BevelBorder.LOWERED));
	rm.setBackground(Color.lightGray);

	JLabel lleading = new JLabel("Leading (pts)", JLabel.RIGHT);
	JLabel lwidth = new JLabel("Width (.01\")", JLabel.RIGHT);
	JLabel lheight = new JLabel("Height (.01\")", JLabel.RIGHT);
	JLabel llm = new JLabel("Left Margin (.01\")", JLabel.RIGHT);
	JLabel lrm = new JLabel("Right Margin (.01\")", JLabel.RIGHT);
	JLabel ltm = new JLabel("Top Margin (.01\")", JLabel.RIGHT);
	JLabel lbm = new JLabel("Bottom Margin (.01\")", JLabel.RIGHT);

	lefthead = new JTextField(10);
	lefthead.setBorder(new BevelBorder(BevelBorder.LOWERED));
	lefthead.setBackground(Color.lightGray);

	righthead = new JTextField(10);
	righthead.setBorder(new BevelBorder(BevelBorder.LOWERED));
	righthead.setBackground(Color.lightGray);

	leftfoot = new JTextField(10);
	leftfoot.setBorder(new BevelBorder(BevelBorder.LOWERED));
	leftfoot.setBackground(Color.lightGray);

	rightfoot = new JTextField(10);
	rightfoot.setBorder(new BevelBorder(BevelBorder.LOWERED));
	rightfoot.setBackground(Color.lightGray);

	JLabel llefthead = new JLabel("Left Header");
	JLabel lrighthead = new JLabel("Right Header");
	JLabel lleftfoot = new JLabel("Left Footer");
	JLabel lrightfoot = new JLabel("Right Footer");
	// Blank label that fills one grid cell so the following pairs stay aligned.
	JLabel ldummy1 = new JLabel(" ");
	JLabel ldummy2 = new JLabel(" ");

	// Rows read: File|Show Levels, Branch|Show Headers, blank|Show Footers, Head/Foot
	// Lines|Justify Text, each number label beside its field, header labels above header fields,
	// footer labels above footer fields, then Ok|Cancel.
	bigPanel.add(bfile);
	bigPanel.add(blevels);
	bigPanel.add(bbranch);
	bigPanel.add(bheaders);
	bigPanel.add(ldummy1);
	bigPanel.add(bfooters);
	bigPanel.add(blines);
	bigPanel.add(bjust);
	bigPanel.add(lheight);
	bigPanel.add(height);
	bigPanel.add(lwidth);
	bigPanel.add(width);
	bigPanel.add(ltm);
	bigPanel.add(tm);
	bigPanel.add(lbm);
	bigPanel.add(bm);
	bigPanel.add(llm);
	bigPanel.add(lm);
	bigPanel.add(lrm);
	bigPanel.add(rm);
	bigPanel.add(lleading);
	bigPanel.add(leading);
	bigPanel.add(llefthead);
	bigPanel.add(lrighthead);
	bigPanel.add(lefthead);
	bigPanel.add(righthead);
	bigPanel.add(lleftfoot);
	bigPanel.add(lrightfoot);
	bigPanel.add(leftfoot);
	bigPanel.add(rightfoot);

	bigPanel.add(bOk);
	bigPanel.add(bCancel);

	bfile.setSelected(options.getPDoFile());
	bbranch.setSelected(!options.getPDoFile());

	bheaders.setSelected(options.getPDoHeaders());
	bfooters.setSelected(options.getPDoFooters());
	bjust.setSelected(options.getPDoJust());
	blines.setSelected(options.getPDoLines());
	blevels.setSelected(options.getPDoLevels());

	// Show Levels displays its stored state but cannot be changed, so Ok writes that same state
	// back.
	blevels.setEnabled(false);

	Integer ti = Integer.valueOf(options.getPLeading());
	leading.setText(ti.toString());
	ti = Integer.valueOf(options.getPHeight());
	height.setText(ti.toString());
	ti = Integer.valueOf(options.getPWidth());
	width.setText(ti.toString());
	ti = Integer.valueOf(options.getPTM());
	tm.setText(ti.toString());
	ti = Integer.valueOf(options.getPBM());
	bm.setText(ti.toString());
	ti = Integer.valueOf(options.getPLM());
	lm.setText(ti.toString());
	ti = Integer.valueOf(options.getPRM());
	rm.setText(ti.toString());

	// A null header or footer leaves its field empty.
	if (options.getPLefthead() != null)
	    lefthead.setText(options.getPLefthead());
	if (options.getPLeftfoot() != null)
	    leftfoot.setText(options.getPLeftfoot());
	if (options.getPRighthead() != null)
	    righthead.setText(options.getPRighthead());
	if (options.getPRightfoot() != null)
	    rightfoot.setText(options.getPRightfoot());

	JRootPane rp = this.getRootPane();
	// Pressing Enter in any field activates Ok.
	rp.setDefaultButton(bOk);

	this.setResizable(false);
	// Must come before pack, because decoration cannot be changed once pack has made the dialog
	// displayable.
	this.setUndecorated(true);
	this.pack();
	// center the dialog over the owning window
	Rectangle frameBounds = frame.getBounds();
	Rectangle myBounds = this.getBounds();
	int newx;
	// E.g. an owner 800 wide at x 100 and a dialog 300 wide give newx = 100 + 250 = 350; a dialog
	// as wide as the owner or wider goes 20 pixels right of its left edge. Height follows the same
	// rule.
	if (frameBounds.width > myBounds.width) {
	    newx = frameBounds.x + (frameBounds.width - myBounds.width) / 2;
	} else {
	    newx = frameBounds.x + 20;
	}
	int newy;
	if (frameBounds.height > myBounds.height) {
	    newy = frameBounds.y + (frameBounds.height - myBounds.height) / 2;
	} else {
	    newy = frameBounds.y + 20;
	}
	this.setLocation(newx, newy);
    }

    /**
     * Only the two buttons are handled; any other source falls through both checks.
     */
    public void actionPerformed(ActionEvent e) {
	Object o = e.getSource();
	if (o == bOk) {

	    // A number field that is empty or not a number is pointed out before any field is stored,
	    // and the dialog stays open.
	    for (JTextField f : new JTextField[] { leading, height, width, tm, bm, lm, rm }) {
		try {
		    // parseInt rejects empty text, surrounding spaces and values beyond int range, e.g. "
		    // 5" fails.
		    Integer.parseInt(f.getText());
		} catch (NumberFormatException nfe) {
		    JOptionPane.showMessageDialog(this, "Not a number", "Page Setup", JOptionPane.ERROR_MESSAGE);
		    f.requestFocus();
		    return;
		}
	    }

	    // Every number field parsed above, so valueOf cannot throw here.
	    String ts = leading.getText();
	    if (ts != null) {
		Integer ti = Integer.valueOf(ts);
		// shortValue keeps the low 16 bits, so a value above 32767 wraps, e.g. 40000 is stored as
		// -25536.
		options.setPLeading(ti.shortValue());
	    }

	    ts = height.getText();
	    if (ts != null) {
		Integer ti = Integer.valueOf(ts);
		options.setPHeight(ti.shortValue());
	    }

	    ts = width.getText();
	    if (ts != null) {
		Integer ti = Integer.valueOf(ts);
		options.setPWidth(ti.shortValue());
	    }

	    ts = tm.getText();
	    if (ts != null) {
		Integer ti = Integer.valueOf(ts);
		options.setPTM(ti.shortValue());
	    }

	    ts = bm.getText();
	    if (ts != null) {
		Integer ti = Integer.valueOf(ts);
		options.setPBM(ti.shortValue());
	    }

	    ts = lm.getText();
	    if (ts != null) {
		Integer ti = Integer.valueOf(ts);
		options.setPLM(ti.shortValue());
	    }

	    ts = rm.getText();
	    if (ts != null) {
		Integer ti = Integer.valueOf(ts);
		options.setPRM(ti.shortValue());
	    }

	    // With Branch checked, bfile is unchecked and false is stored.
	    options.setPDoFile(bfile.isSelected());
	    options.setPDoHeaders(bheaders.isSelected());
	    options.setPDoFooters(bfooters.isSelected());
	    options.setPDoLines(blines.isSelected());
	    options.setPDoLevels(blevels.isSelected());
	    options.setPDoJust(bjust.isSelected());

	    // The field text, empty included, replaces the stored header and footer strings.
	    if (lefthead.getText() != null)
		options.setPLefthead(lefthead.getText());
	    if (leftfoot.getText() != null)
		options.setPLeftfoot(leftfoot.getText());
	    if (righthead.getText() != null)
		options.setPRighthead(righthead.getText());
	    if (rightfoot.getText() != null)
		options.setPRightfoot(rightfoot.getText());

	    // Hiding and disposing ends the modal block in the code that showed the dialog.
	    this.setVisible(false);
	    this.dispose();

	}

	if (o == bCancel) {
	    // Every setting stays as loaded; the cancellation is passed on through cancelPrint(true).
	    options.cancelPrint(true);
	    this.setVisible(false);
	    this.dispose();
	}

    }

}
// end of file
