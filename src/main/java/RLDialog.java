/*
 * Builds a modal, undecorated pick-list dialog over a parent window. The labels fill a
 * single-selection list, and one RLResponse (built with the SimpleResponse, this dialog and v)
 * receives both the list's selection events and the Cancel button's action. The dialog is sized by
 * pack and then placed at the x,y offset inside the parent.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

class RLDialog extends JDialog {
    SimpleResponse response;

    Insets in;

    public RLDialog(ThWindow parent, Vector v, Vector labels, SimpleResponse r,
	    int x, int y, String title) {
	super(parent, title, true);
	response = r;

	RLResponse br = new RLResponse(response, this, v);
	JList jl = new JList(labels);
	jl.setBackground(new Color(247, 231, 173));
	jl.addListSelectionListener(br);
	jl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	JScrollPane listScrollPage = new JScrollPane(jl);
	
	JPanel mainpanel = (JPanel) getContentPane();
	mainpanel.setLayout(new BorderLayout(0, 0));
	mainpanel.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5,
		Color.lightGray));
	mainpanel.setBackground(Color.lightGray);
	JPanel buttonpanel = new JPanel();
	buttonpanel.setLayout(new BorderLayout(0, 0));
	Dimension d = new Dimension(74, 18);
	JButton bcancel = new JButton("Cancel");
	bcancel.addActionListener(br);
	bcancel.setPreferredSize(d);
	buttonpanel.add(bcancel, "Center");
	buttonpanel.setBackground(new Color(247, 231, 173));
	JLabel mytitle = new JLabel(title);
	mytitle.setHorizontalAlignment(SwingConstants.CENTER);
	mainpanel.add(mytitle, "North");
	mainpanel.add(listScrollPage, "Center");
	mainpanel.add(buttonpanel, "South");

	
	// x and y are measured from the area below the parent's menu bar and action bar, so both
	// heights are added to the frame origin. For example, a frame at (100,50) with x=200, y=30, a
	// 20-pixel menu bar and 40-pixel actions ends at (257,133) after the fixed shifts of 43 and 7.
	Rectangle fbounds = parent.getBounds();
	Rectangle mbbounds = parent.menubar.getBounds();
	Rectangle abounds = parent.actions.getBounds();
	int myx = fbounds.x + x;
	int myy = fbounds.y + y + mbbounds.height + abounds.height;
	
	myx -= 43;
	myy -= 7;

	setUndecorated(true);

	setResizable(false);
	pack();
	setLocation(myx, myy);
    }
}
