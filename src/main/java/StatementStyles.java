/*
 * Builds a modal, undecorated dialog that edits one StatementOptions object in place. The
 * constructor copies the options into radio buttons, check boxes and text fields, then centres the
 * dialog over the owner window. On Ok, actionPerformed writes every control back and marks the
 * options changed; on Cancel it only marks them unchanged. Because the dialog is modal, a caller
 * that shows it can read isChanged once its setVisible(true) call returns.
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class StatementStyles extends JDialog implements ActionListener
{
    // Attributes
    StatementOptions statementOptions;
    /**
     * Owner window; after pack its bounds are used only to place the dialog.
     */
    ThWindow frame;
    JRadioButton bCenter;
    JRadioButton bRight;
    /**
     * Left has no setter of its own, so it is stored as neither center nor right, and it is shown
     * whenever both of those are false.
     */
    JRadioButton bLeft;
    JRadioButton bOdd;
    JRadioButton bEven;
    /**
     * None works the same way for the odd/even choice: it is stored as neither odd nor even.
     */
    JRadioButton bNone;
    JCheckBox bNoLevels;
    JCheckBox bNoHeaders;
    JButton bOk;
    JButton bCancel;

    /**
     * Numeric fields show nothing for zero. On Ok, empty or unparsable text is saved as zero, so
     * an unset value survives a round trip.
     */
    JTextField needlines;
    JTextField indent;
    JTextField rindent;
    /**
     * Header and footer text is copied as is in both directions, with no parsing.
     */
    JTextField lefthead;
    JTextField leftfoot;
    JTextField righthead;
    JTextField rightfoot;


    /**
     * title appears only in the label above the controls. The window title is fixed, and the
     * dialog has no title bar because it is undecorated.
     */
    public StatementStyles(ThWindow window, StatementOptions options, String title)
    {
        super(window, "Statement Styles", true);
        int newx;
        int newy;

        statementOptions = options;
        frame = window;
        // Construct the frame
        Dimension d = new Dimension(74,16);
        Container contentPane = this.getContentPane();
        JPanel outerPanel = new JPanel();
        outerPanel.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));
        outerPanel.setLayout(new BorderLayout());
        outerPanel.setBackground(Color.lightGray);
        JLabel mytitle = new JLabel(title, SwingConstants.CENTER);

        JPanel bigPanel = new JPanel();
        // Two columns and as many rows as needed, filled left then right. The add order below
        // pairs each alignment choice with a force choice, and each label with its field.
        bigPanel.setLayout(new GridLayout(0,2,2,0));
        bigPanel.setBackground(Color.lightGray);
        bigPanel.setBorder(BorderFactory.createMatteBorder(5,5,5,5,Color.lightGray));
        contentPane.add(outerPanel);
        outerPanel.add(mytitle,BorderLayout.NORTH);
        outerPanel.add(bigPanel,BorderLayout.CENTER);

        bCenter = new JRadioButton("Center");
        bCenter.setBackground(Color.lightGray);
        bRight = new JRadioButton("Right");
        bRight.setBackground(Color.lightGray);
        bLeft = new JRadioButton("Left");
        bLeft.setBackground(Color.lightGray);

        bOdd = new JRadioButton("Force Odd");
        bOdd.setBackground(Color.lightGray);
        bEven = new JRadioButton("Force Even");
        bEven.setBackground(Color.lightGray);
        bNone = new JRadioButton("None");
        bNone.setBackground(Color.lightGray);
        bNoLevels = new JCheckBox("No Levels");
        bNoLevels.setBackground(Color.lightGray);
        bNoHeaders = new JCheckBox("No Headers");
        bNoHeaders.setBackground(Color.lightGray);

        // The groups stay empty until the initial selections have been set further down.
        ButtonGroup alignGroup = new ButtonGroup();
        ButtonGroup forceGroup = new ButtonGroup();

        JLabel lindent = new JLabel("Indent (.1\")", SwingConstants.RIGHT);
        JLabel lrindent = new JLabel("Right Indent (.1\")", SwingConstants.RIGHT);
        JLabel lneedlines = new JLabel("Need Lines", SwingConstants.RIGHT);

        JLabel llefthead = new JLabel("Left Header");
        JLabel lrighthead = new JLabel("Right Header");
        JLabel lleftfoot = new JLabel("Left Footer");
        JLabel lrightfoot = new JLabel("Right Footer");


        // The 74x16 size d is shared by both buttons and the four header/footer fields.
        bOk = new JButton("Ok");
        bOk.setPreferredSize(d);
        bOk.addActionListener(this);
        bOk.setBackground(Color.lightGray);
        bCancel = new JButton("Cancel");
        bCancel.addActionListener(this);
        bCancel.setPreferredSize(d);
        bCancel.setBackground(Color.lightGray);

        // Each of the three numeric fields is five columns wide.
        needlines = new JTextField(5);
        needlines.setBorder(new BevelBorder(1));
        needlines.setBackground(Color.lightGray);
        indent = new JTextField(5);
        indent.setBorder(new BevelBorder(1));
        indent.setBackground(Color.lightGray);
        rindent = new JTextField(5);
        rindent.setBorder(new BevelBorder(1));
        rindent.setBackground(Color.lightGray);

        lefthead = new JTextField(10);
        lefthead.setBorder(new BevelBorder(1));
        lefthead.setBackground(Color.lightGray);
        lefthead.setPreferredSize(d);

        righthead = new JTextField(10);
        righthead.setBorder(new BevelBorder(1));
        righthead.setBackground(Color.lightGray);
        righthead.setPreferredSize(d);

        leftfoot = new JTextField(10);
        leftfoot.setBorder(new BevelBorder(1));
        leftfoot.setBackground(Color.lightGray);
        leftfoot.setPreferredSize(d);

        rightfoot = new JTextField(10);
        rightfoot.setBorder(new BevelBorder(1));
        rightfoot.setBackground(Color.lightGray);
        rightfoot.setPreferredSize(d);

        bigPanel.add(bCenter);
        bigPanel.add(bOdd);
        bigPanel.add(bRight);
        bigPanel.add(bEven);
        bigPanel.add(bLeft);
        bigPanel.add(bNone);
        bigPanel.add(bNoHeaders);
        bigPanel.add(bNoLevels);
        bigPanel.add(lindent);
        bigPanel.add(indent);
        bigPanel.add(lrindent);
        bigPanel.add(rindent);
        bigPanel.add(lneedlines);
        bigPanel.add(needlines);
        // Both header labels are added before both header fields, so each label sits above its
        // field in the same column; the footers follow the same pattern.
        bigPanel.add(llefthead);
        bigPanel.add(lrighthead);
        bigPanel.add(lefthead);
        bigPanel.add(righthead);
        bigPanel.add(lleftfoot);
        bigPanel.add(lrightfoot);
        bigPanel.add(leftfoot);
        bigPanel.add(rightfoot);
        // Ok goes in the left column and Cancel in the right.
        bigPanel.add(bOk);
        bigPanel.add(bCancel);

        // Selections are set before the buttons join their groups. A ButtonGroup deselects a
        // selected button added after another selected member, so if the options report both
        // center and right, center stays selected; likewise odd beats even.
        bCenter.setSelected(statementOptions.isCenter());
        bRight.setSelected(statementOptions.isRight());
        bLeft.setSelected(!statementOptions.isRight() &&
					!statementOptions.isCenter());
        bOdd.setSelected(statementOptions.isOdd());
        bEven.setSelected(statementOptions.isEven());
        bNone.setSelected(!statementOptions.isOdd() && !statementOptions.isEven());
        alignGroup.add(bCenter); alignGroup.add(bRight); alignGroup.add(bLeft);
        forceGroup.add(bOdd); forceGroup.add(bEven); forceGroup.add(bNone);

        bNoLevels.setSelected(statementOptions.isNoLevels());
        bNoHeaders.setSelected(statementOptions.isNoHeaders());

        // Zero means unset and leaves the field blank; for example, getNeed() returning 0 shows
        // nothing, and returning 3 shows "3".
        Integer i;
        i = statementOptions.getNeed();
        if (i.intValue() != 0) { needlines.setText(i.toString()); }
        i = statementOptions.getIndent();
        if (i.intValue() != 0) { indent.setText(i.toString()); }
        i = statementOptions.getRindent();
        if (i.intValue() != 0) { rindent.setText(i.toString()); }

        lefthead.setText(statementOptions.getLHead());
        leftfoot.setText(statementOptions.getLFoot());
        righthead.setText(statementOptions.getRHead());
        rightfoot.setText(statementOptions.getRFoot());

        //Set Default Button
        JRootPane rp = getRootPane();
        // Pressing Enter anywhere in the dialog triggers Ok.
        rp.setDefaultButton(bOk);

        // This must run before pack, because pack makes the dialog displayable and Swing rejects
        // setUndecorated after that.
        setUndecorated(true);
        setResizable(false);
        // Packing first gives getBounds the dialog's real size for the placement below.
        pack();

	Rectangle frameBounds = frame.getBounds();

	Rectangle myBounds = getBounds();

	// Centre over the owner when the owner is wider; for example, owner x=100 and width=800 with a
	// dialog width of 300 gives newx = 100 + 250 = 350.
	if (frameBounds.width > myBounds.width)
	{
	   newx = frameBounds.x +
	     (frameBounds.width - myBounds.width)/2 ;
	}
	else
	{
	   // Otherwise the dialog starts 20 pixels in from the owner's left edge; the vertical case
	   // below does the same.
	   newx = frameBounds.x + 20;
	}

	if (frameBounds.height > myBounds.height)
	{
	   newy = frameBounds.y +
	     (frameBounds.height - myBounds.height)/2 ;
	}
	else
	{
	   newy = frameBounds.y + 20;
	}

	setLocation(newx, newy);
    }


    public void actionPerformed(ActionEvent e)
    {
        Object o = e.getSource();

        // Ok copies every control back before the flag is set.
        if (o == bOk)
        {
            statementOptions.setCenter(bCenter.isSelected());
            statementOptions.setRight(bRight.isSelected());
            // Left and None have no setters; they come through as both flags false.
            statementOptions.setOdd(bOdd.isSelected());
            statementOptions.setEven( bEven.isSelected());
            statementOptions.setNoLevels( bNoLevels.isSelected());
            statementOptions.setNoHeaders( bNoHeaders.isSelected());

            Integer i;
            // Integer.valueOf throws on "" or on text like "2.5", and that is saved as 0. Text
            // like "-3" parses and is stored unchanged.
            try { i = Integer.valueOf(needlines.getText()); }
            catch (Exception ie) { i = 0; }
            statementOptions.setNeed( i);

            try { i = Integer.valueOf(indent.getText()); }
            catch (Exception ie) { i = 0; }
            statementOptions.setIndent( i);

            try { i = Integer.valueOf(rindent.getText()); }
            catch (Exception ie) { i = 0; }
            statementOptions.setRindent( i);

            statementOptions.setLHead(lefthead.getText());
            statementOptions.setRHead(righthead.getText());
            statementOptions.setLFoot(leftfoot.getText());
            statementOptions.setRFoot(rightfoot.getText());

	    // The caller reads this flag after the modal show returns, to decide whether to apply the
	    // options.
	    statementOptions.setChanged(true);
            setVisible(false);
            dispose();
        }
        // Cancel leaves every option value as it was and clears only the changed flag.
        if (o == bCancel)
        {
            setVisible(false);
            dispose();
	    statementOptions.setChanged(false);
        }
        // Runs for every action event, whichever button sent it.
        repaint();
    }
}
