import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * The text cursor of a window: the statement and offset it is in, where it is drawn, and whether
 * it shows.
 */
class MyCaret {
	Doc doc = null;
	int block = 0;
	int offset = -1;
	Point point = new Point(0, 0);
	int height = 12;
	boolean shown = false;

	/**
	 * Puts the caret in a statement; a null document puts it in none.
	 */
	public void setCaretStatement(Doc d, int b, int o) {
		doc = d;
		block = b;
		offset = (d == null) ? -1 : o;
	}

	public boolean isDocStatement(Doc d, int b) {
		return doc != null && doc == d && block == b;
	}

	/**
	 * The offset in the caret's statement, -1 when it is in none.
	 */
	public int getOffset() {
		if (doc == null) {
			return -1;
		}
		return offset;
	}

	public void setCaret(int x, int y) {
		point = new Point(x, y);
	}

	public Point getCaretPoint() {
		return new Point(point);
	}

	public void setHeight(int h) {
		height = h;
	}

	public void showCaret() {
		shown = true;
	}

	public void hideCaret() {
		shown = false;
	}

	public void clearCaret() {
		setCaretStatement(null, 0, -1);
	}

	/**
	 * Draws the caret as a line ending at the bottom of its row (its point lies 6 above it).
	 */
	public void draw(Graphics g) {
		if (!shown || doc == null) {
			return;
		}
		g.setColor(Color.black);
		g.drawLine(point.x + 1, point.y + 6 - height + 2, point.x + 1, point.y + 5);
	}
}
