import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 Maintain state for a dragging action. This is set up in response to a
 drag event.
 */
class DragGadget {
	/**
	 * Bounds of the dragged button; all overlay positions are offsets from its top-left corner.
	 */
	Rectangle rect;		// rectangle of draggable button
	int block;			// block number
	DocView docview;
	Doc doc;
	int initialx;
	int initialy;
	JLabel line1;
	JLabel line2;
	JPanel pane = null;
	int offset;
	/**
	 * -1 means no valid drop target, 0 drops at the target's level, 1 drops one level below it.
	 */
	int level = -1;		// branch level
	Icon rightarrow;
	Icon downarrow;
	Icon rightarrowp;
	Icon downarrowp;
	JPanel bar;
	/**
	 * Set by validateTarget and read by mouseUp; it holds the last statement validated, not
	 * necessarily the one under the final pointer position.
	 */
	int targetblk;
	
	/**
	 * Re-evaluated on every drag event, so the Shift state of the last drag event decides copy or
	 * move.
	 */
	protected boolean isCopy = false;
	
	/**
	 Construct drag gadget ... this is used whilst button held down, for the
	 length of one drag operation. (Global to access mouseDown() and mouseDrag).
	 @param r rectangle covering area where mouse was clicked
	 @param b block number
	 @param d Doc containing document
	 @param dv DocView
	 */
	public DragGadget(Rectangle r, int b, Doc d, DocView dv) {
		rect = r;				// rect of button
		block = b;				// block number
		doc = d;				// doc
		docview = dv;
		initialx = 0;
		initialy = 0;
		rightarrow = new ArrowIcon(ArrowIcon.RIGHT, this);
		downarrow = new ArrowIcon(ArrowIcon.DOWN, this);
	}
	
	/** Return true if point is within button's rect */
	public boolean contains(int x, int y) {
		return rect.contains(x, y);
	}
	
	/** set initial drag positions */
	public void mouseDown(int x, int y) {
		initialx = x;
		initialy = y;
		line1 = null;
	}
	
	/**
	 Track a drag event within the button. Update all the icons etc. to reflect
	 mouse position on the screen.
	 @param e MouseEvent
	 @param x click x coordinate
	 @param y click y coordinate
	 */
	public void mouseDrag(MouseEvent e, int x, int y) {
		// The overlay is built only on the first drag event; later events just move it.
		if (pane == null) {
			docview.getFrame().getWindowManager().flushAllWindows(doc);
			Statement s = doc.getStatement(block, null);	// get statement
			byte [] text = s.getBytes();					// get text
			int len = Cbytes.strlen(text, 0);				// get length
			// The label shows at most the first 40 bytes of the statement text.
			if (len > 40) {
				len = 40;									// max len 40 chars
			}
			String str = new String(text, 0, len);			// get string
			int lvl = s.getLevel();							// get level
			// Same indent formula as validateTarget, 27 pixels per level plus 10; level 2 gives
			// 64.
			offset = (lvl * 3 * 9) + 10;					// compute offset
			bar = new JPanel();								// panel for line
			bar.setSize(rect.width, rect.height);			// set line size
			bar.setBackground(Color.gray);					// set line color
			line1 = new JLabel(str);						// moving label
			Dimension d = new Dimension(16, 200);			// default size
			line1.setPreferredSize(d);						// set bigger label
			line2 = new JLabel();							// level bar label
			d = new Dimension(16, 200);						// fixed size
			pane = new JPanel();							// collect label
			line2.setPreferredSize(d);						//   in a panel
			pane.setOpaque(false);
			pane.setSize(200, 34);
			pane.setBackground(Color.white);
			pane.setLayout(new GridLayout(0, 1));
			// An image statement shows a thumbnail instead of text; the 14 extra pixels of height
			// leave room for the arrow label.
			if (s.isImage()) {								// if image, show thumbnail
				pane.setSize(200, 134);
				ImageIcon imI = ((ImageStatement) s).getImageIcon();
				int iH = imI.getIconHeight();				//   image height
				int iW = imI.getIconWidth();				//   image width
				Image im = imI.getImage();					//   the image
				// Height is capped first, then width, so both end at most 100 while keeping the
				// aspect ratio up to integer truncation; 400x200 becomes 200x100, then 100x50.
				if (iH > 100) {                             // scale down if too high
				    double ratio = 100.0 / iH;
				    iH = 100;
				    iW = (int) (iW * ratio);
				}
				if (iW > 100) {                             // scale down if too wide
				    double ratio = 100.0 / iW;
				    iW = 100;
				    iH = (int) (iH * ratio);
				}
				pane.setSize(iW, iH + 14);					// reduce size
				Image sim = im.getScaledInstance(iW, iH, Image.SCALE_DEFAULT);
				imI = new ImageIcon(sim);					//   make icon
				myPictPanel gp = new myPictPanel(imI);		//   and display
				pane.add(gp);								// only the picture
				pane.add(line2);							//   with no text
			} else {
				pane.add(line1);
				pane.add(line2);
			}
			docview.getFrame().addDrag(pane);				// add to frame
			docview.getFrame().addDrag(bar);				// add to frame
			pane.repaint();									// repaint icon
			pane.setLocation(rect.x + offset, rect.y + ThWindow.ACTIONVERT);
			bar.setLocation(rect.x, rect.y + ThWindow.ACTIONVERT);
		}
		// The overlay follows the pointer's movement since mouseDown, so it keeps its offset from
		// the button.
		int dx = x - initialx;								// move display 
		int dy = y - initialy;
		pane.setLocation(rect.x + dx + offset, rect.y + dy + ThWindow.ACTIONVERT);
		bar.setLocation(rect.x + dx, rect.y + dy + ThWindow.ACTIONVERT);
		int modifiers = e.getModifiers();
		isCopy = false;
		if ((modifiers & InputEvent.SHIFT_MASK) != 0) {		// shift held: copy
		    isCopy = true;
		}
		// With no statement under the pointer, level and targetblk keep their last values.
		Statement s = docview.findstatement(x, y);			// find line pos?
		if (s != null) {
			level = validateTarget(x, s);					// test level ok?
			// Cleared on each pass so an invalid target (-1) shows no arrow.
			line2.setIcon(null);							// default
			if (level == 0) {
				line2.setIcon(downarrow);					// show down arrow
			}
			if (level == 1) {
				line2.setIcon(rightarrow);					// show right arrow
			}
			pane.repaint();
			Rectangle bounds = docview.getBounds();			// get rectangle size
			// Near the bottom or top edge the view scrolls one line per drag event.
			if (y > bounds.height - 15) {					// scroll down?
			    docview.scrollLineDown();
			}
			if (y < bounds.y - ThWindow.ACTIONVERT + 10) {	// scroll up?
			    docview.scrollLineUp();
			}
		}
	}
	
	/**
	 Drop the move. Copy or move the branch to the target.
	 */
	public void mouseUp() {
		// mouseUp without any drag event builds nothing and changes nothing.
		if (pane == null) {
			return;		// no drag operation
		}
		docview.getFrame().removeDrag(pane);	// remove, repaint
		docview.getFrame().removeDrag(bar);
		docview.repaint();
		// Only the last validated target is used; -1 leaves the document unchanged.
		if (level != -1) {
			StatementBlock movesb = doc.getStatementBlock(block);
			StatementBlock targetsb = doc.getStatementBlock(targetblk);
			if (isCopy) {
			    new ThCopy(docview.getFrame()).copyBranch(movesb, targetsb, level);
			} else {
			    new ThMove(docview.getFrame()).moveBranch(movesb, targetsb, level);
			}
		}
	}
	
	/**
	 Validate request to move the branch to that position.
	 @param x current mouse x position
	 @param s statement being pointed to
	 @return level if ok or -1 if not ok.
	 */
	private int validateTarget(int x, Statement s) {
		// The dragged block may not be dropped on itself or on any of its descendants, which would
		// make the branch its own parent; a copy onto itself is allowed.
		int lvl = s.getLevel();
		int targetoffset = (lvl * 3 * 9) + 10;
		targetblk = s.getBlockNumber();
        int blk = targetblk;
		if (isCopy && (blk == block)) {
		    // can copy as child of self
		} else {
	        // Walks up from the target via getUp; ends only if every chain reaches block 0.
	        while (blk != 0) {
			    if (blk == block) {
				    return -1;		// target lies within the dragged branch
			    }
			    StatementBlock sb = doc.getStatementBlock(blk);
			    blk = sb.getUp();
		    }
	    }
		// Horizontal zones relative to the target's indent: level 1 gives 37, so x below 37 is
		// invalid, 37 to 67 a sibling and above 67 a child.
		if (x < targetoffset) {
			return -1;		// invalid move
		}
		if (x > targetoffset + 30) {
			return 1;		// level + 1
		}
		return 0;			// level
	}
}
