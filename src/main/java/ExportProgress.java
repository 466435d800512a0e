/*
 * Shows a small borderless, non-modal progress window with a title, a one-line message field and a
 * Cancel button. Status text is pushed in through updmessage, and isCancelled reports the cancel
 * flag. Pressing Cancel only sets that flag; nothing here closes the window.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 Simple class to show export progress
 */
public class ExportProgress extends JDialog implements ActionListener {
	JTextField message;
	boolean cancelled = false;
	
	JButton bcancel = new JButton("Cancel");
	
	public ExportProgress(ThWindow parent, String title) {
		// The dialog is non-modal (false), so the constructor returns and its caller keeps running
		// while the window is shown.
		super(parent, "Exporting", false);
		JLabel progress = new JLabel(title);
		JLabel blank = new JLabel("     ");
		Dimension d = new Dimension(116, 18);
		
		Font myfont = new Font("Courier", Font.BOLD, 12);
		
		Container contentPane = getContentPane();
		JPanel contentPanel = new JPanel();
		
        contentPanel.setLayout(new BorderLayout(0, 10));
        
        contentPanel.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, Color.lightGray));
        contentPanel.add(progress, BorderLayout.NORTH);
        message = new JTextField("                     ", 20);
		contentPanel.add(message, BorderLayout.CENTER);
		contentPanel.add(bcancel, BorderLayout.SOUTH);
		
		contentPanel.setBackground(Color.lightGray);
		progress.setBackground(Color.lightGray);
		blank.setBackground(Color.lightGray);
		message.setBackground(Color.lightGray);
		message.setFont(myfont);
		bcancel.setBackground(Color.lightGray);
		bcancel.addActionListener(this);
		bcancel.setPreferredSize(d);
    	bcancel.setEnabled(true);

        contentPane.add(contentPanel);
        
        Rectangle fbounds = parent.getBounds();	// offset from parent
        
        // Places the window 50 pixels right of and below the parent's corner. pack then resizes it
        // to fit its contents but keeps that position.
        setBounds(fbounds.x + 50, fbounds.y + 50, 200, 50);
        
        setUndecorated(true);		// no extra garbage
      	
        pack();
        
    	setVisible(true);
    	
    	// Painting straight into the window's graphics shows it at once, instead of waiting for a
    	// queued repaint.
    	Graphics g = getGraphics();
    	update(g);
    	g.dispose();
	}
	
	/**
	 Handle cancel
	 */
	public void actionPerformed(ActionEvent e) {
		JButton bi = (JButton) e.getSource();
		if (bi == bcancel) {
			cancelled = true;
		}
	}
	
	/**
	 Return the state of the cancel button
	 @return true if cancelled
	 */
	public boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 Update the message display
	 @param msg message to display
	 */
	public void updmessage(String msg) {
		// Shows at most 19 characters, because the length is capped at 20 and then one is dropped.
		// An 18-character message shows 17 characters, a 30-character one shows 19, and an empty
		// message stays empty.
		int len = msg.length();
		if (len > 20) {
			len = 20;		// make sure it is short enough
		}
		if (len > 0) {
			len--;			// bodge to get consistent display
		}
		String msgstr = msg.substring(0, len);
		
		message.setText(msgstr);
		// The same direct paint as in the constructor makes the new text appear at once.
		Graphics g = getGraphics();
		update(g);
		g.dispose();
	}
}
