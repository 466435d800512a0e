/*
 * Paints the action bar's current message in red, 6 pixels in from the left and above the bottom
 * edge.
 */
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The message area of the action bar.
 */
class MyMessage extends JComponent {
	ThWindow frame;
	String message = "";

	public MyMessage(ThWindow f) {
		frame = f;
	}

	public void setMessage(String s) {
		// Null becomes empty because drawString rejects a null string.
		message = (s == null) ? "" : s;
	}

	@Override
	public void paintComponent(Graphics g) {
		g.setColor(Color.red);
		g.drawString(message, 6, getHeight() - 6);
	}
}
