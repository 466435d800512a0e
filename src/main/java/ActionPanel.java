/*
 * Builds a horizontal bar for a ThWindow with editing buttons, a clipping-level combo box with +
 * and - steppers, a message area and an R button, and sends their clicks to the window's DocView.
 * The combo box index and the clipping level map to each other both ways. A change of level is
 * pushed to the view, the options and the options menu. Editing buttons first report their own
 * position to the frame as the mouse point, then start a marking mode or a delete, move or copy
 * choice. enableControls and disableControls switch Can against the editing buttons.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Display action panel.
 */
class ActionPanel extends JPanel implements ActionListener {

    ThWindow frame;

    JButton cancel;
    JButton jump;
    JButton insert;
    JButton delete;
    JButton copy;
    JButton move;
    JButton plus;
    JButton minus;
    JButton ret;
    JComboBox cclip;
    MyMessage emsg;
    Toolkit toolkit;

    public ActionPanel( ThWindow window) {

        super();
        frame = window;
        setSize( 80, ThWindow.ACTIONVERT);
        setLayout( new BoxLayout( this, BoxLayout.X_AXIS));
        setVisible( true);

        cancel = new JButton( "Can");
        addbutton( this, cancel, 35, ThWindow.BUTTONVERT);
        cancel.addActionListener( this);
        jump = new JButton( "Jmp");
        addbutton( this, jump, 35, ThWindow.BUTTONVERT);
        jump.addActionListener( this);
        insert = new JButton( "Ins");
        addbutton( this, insert, 35, ThWindow.BUTTONVERT);
        insert.addActionListener( this);
        delete = new JButton( "Del");
        addbutton( this, delete, 35, ThWindow.BUTTONVERT);
        delete.addActionListener( this);
        copy = new JButton( "Cpy");
        addbutton( this, copy, 35, ThWindow.BUTTONVERT);
        copy.addActionListener( this);
        move = new JButton( "Mov");
        addbutton( this, move, 35, ThWindow.BUTTONVERT);
        move.addActionListener( this);
        cclip = new JComboBox();
        add( cclip);
        Dimension dim = new Dimension( 94, ThWindow.BUTTONVERT);
        // The same maximum, minimum and preferred size keep the combo box 94 pixels wide under
        // BoxLayout.
        cclip.setMaximumSize( dim);
        cclip.setMinimumSize( dim);
        cclip.setPreferredSize( dim);
        cclip.addItem( "Clip 1");
        cclip.addItem( "Clip 2");
        cclip.addItem( "Clip 3");
        cclip.addItem( "Clip 4");
        cclip.addItem( "Clip 5");
        cclip.addItem( "Clip 6");
        cclip.addItem( "Clip 7");
        cclip.addItem( "Clip 8");
        cclip.addItem( "Clip 9");
        cclip.addItem( "Clip 10");
        cclip.addItem( "Clip 20");
        cclip.addItem( "Clip 99");
        // Index 4 starts the panel at Clip 5.
        cclip.setSelectedIndex( 4);
        cclip.addActionListener( this);
        cclip.setActionCommand( "Clipping");
        plus = new JButton( "+");
        addbutton( this, plus, 15, ThWindow.BUTTONVERT);
        plus.addActionListener( this);
        minus = new JButton( "-");
        addbutton( this, minus, 15, ThWindow.BUTTONVERT);
        minus.addActionListener( this);
        emsg = new MyMessage( frame);
        addbutton( this, emsg, 20, ThWindow.BUTTONVERT);
        ret = new JButton( "R");
        addbutton( this, ret, 14, ThWindow.BUTTONVERT);
        ret.addActionListener( this);

        toolkit = Toolkit.getDefaultToolkit();
    }

    /**
     * Switches Can off and the editing buttons on; disableControls does the reverse, so Can is
     * enabled exactly when the others are not.
     */
    public void enableControls() {
        cancel.setEnabled( false);
        jump.setEnabled( true);
        insert.setEnabled( true);
        delete.setEnabled( true);
        copy.setEnabled( true);
        move.setEnabled( true);
    }

    public void disableControls() {
        cancel.setEnabled( true);
        jump.setEnabled( false);
        insert.setEnabled( false);
        delete.setEnabled( false);
        copy.setEnabled( false);
        move.setEnabled( false);
    }

    public void emsgRepaint() {
        emsg.repaint();
    }

    public void setMessage( String s) {
        emsg.setMessage( s);
    }

    private void addbutton( Container container, JComponent component, int width, int height) {

        Border b = new BevelBorder( BevelBorder.RAISED);
        Dimension d = new Dimension( width, height);
        component.setBorder( b);
        container.add( component);
        component.setPreferredSize( d);
    }

    public void setClipping( int clip) {
        int i;
        // Inverse of the index mapping in actionPerformed: levels 1 to 10 give indexes 0 to 9, 20
        // gives 10, anything above 20 gives 11, and 11 to 19 fall back to 0; e.g. 99 gives 11.
        if( clip < 11) i = clip -1;
        else if( clip == 20) i = 10;
        else if( clip > 20) i = 11;
        else i = 0;
        cclip.setSelectedIndex( i);
    }

    public void actionPerformed( ActionEvent e) {
        DocView docview = frame.getDocView();
        String command = e.getActionCommand();

        if( command ==  "Clipping") {
            JComboBox cb = (JComboBox)e.getSource();
            int i = cb.getSelectedIndex();
            // A negative index means the combo box has no selection, so the clipping is left as it
            // is.
            if( i < 0) return;
            // Index to level: 0 to 9 become 1 to 10, 10 becomes 20 and 11 becomes 99.
            if( i < 10) i++;
            else if(i == 10) i = 20;
            else i = 99;
            // The level goes to both the view and the options, and then the options menu and the
            // view are refreshed.
            docview.setClipping( i);
            frame.getOptions().setClipping( i);
            frame.updateOptionsMenu();
            docview.repaint();
            return;
        }

        // +/- move one entry and stop at either end of the list.
        if( command ==  "+" || command ==  "-") {
            int i = cclip.getSelectedIndex();
            int max = cclip.getItemCount();
            if( command ==  "+") {
                if( i < max - 1) i++;
            } else {
                if( i > 0) i--;
            }
            // Guards an empty list, where getSelectedIndex returns -1.
            if( i < 0) i = 0;
            cclip.setSelectedIndex( i);
            if( i < 10) i++;
            else if(i == 10) i = 20;
            else i = 99;
            docview.setClipping( i);
            frame.getOptions().setClipping( i);
            frame.updateOptionsMenu();
            docview.repaint();
            return;
        }

        JButton bu = (JButton)e.getSource();
        // The point handed over as the mouse position is the button's horizontal centre and half
        // its height above its top edge, in the panel's coordinates; e.g. a button at (70, 0)
        // sized 35 by 20 gives (87, -10).
        int x = bu.getX();
        int y = bu.getY();
        Rectangle r = bu.getBounds();
        y -= r.height / 2;
        x += r.width / 2;
        frame.updateMouse( x, y);

        // While the view is marking, Can cancels it and clears all marks; any other button that
        // reaches here only beeps.
        if( docview.isMarking()) {
            if( e.getActionCommand() ==  "Can") {
                docview.cancelMarking();
                docview.clearAllMarked();
                docview.repaint();
                frame.errormsg( "");
            }
            else {
                toolkit.beep();
            }
            return;
        }

        if( e.getActionCommand() ==  "Ins") {
            // Holding Meta inserts an image statement, from a picture file.
            if( (e.getModifiers() & InputEvent.META_MASK) == InputEvent.META_MASK) {
                docview.startMarking( new ThInsert( frame), ThInsert.INSERTIMAGE);
                return;
            }
            docview.startMarking( new ThInsert( frame), ThInsert.INSERTMARK); // Keep Mole;
            return;
        }
        else if( e.getActionCommand() ==  "Del") {
            // Delete, move and copy each receive the button point computed above.
            new ThDelete( frame).deleteChoice( x, y);
            return;
        }
        else if( e.getActionCommand() ==  "Mov") {
            new ThMove( frame).moveChoice( x, y);
            return;
        }
        else if( e.getActionCommand() ==  "Cpy") {
            new ThCopy( frame).copyChoice( x, y);
            return;
        }
        else if( e.getActionCommand() ==  "Jmp") {
            int modifiers = e.getModifiers();
            // Holding Meta marks the statement to jump from instead of opening the jump dialog.
            if( (modifiers & InputEvent.META_MASK) == InputEvent.META_MASK) {
                docview.startMarking( new ThJump( frame), ThJump.JUMPMARK); // Center Mole and Wait;
            }
            else {
                docview.startMarking( new ThJump( frame), ThJump.JUMPCTL); // Center Mole;
            }
        }
        if( e.getActionCommand() ==  "R") {
            new ThJump( frame).jumpRet( x, y, true);
        }
    }
}
