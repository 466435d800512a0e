/*
 * Base type for one displayed statement of an outline document, backed by a StatementBlock sb held
 * in a Doc. Most structural and format queries delegate to sb, so sb must be assigned before they
 * are called; this object itself holds the laid-out bounds, selection state, header and footer
 * strings and a dirty flag. getSuccessor and getPredecessor walk the block tree by block number,
 * where 0 means none, with a clip level that limits how deep children are shown. Drawing, editing
 * and mouse methods here are defaults that return fixed values, and freeStatement returns the
 * statement's blocks to the Doc.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

class Statement {
	protected static final int LEVELINDENT = 50;
	protected static final int NORMALINDENT = 30;
	/**
	 * Starts null; every delegating getter and setter dereferences it, so it must be set first.
	 */
	StatementBlock sb = null;
	Doc doc;
	Statement nextstatement;
	boolean focus;
	int caretoffset = -1;
	Options options;
	boolean drawn;
	int beginselect;
	int endselect;
	int startselect;
	boolean selecting = false;
	String lhead;
	String rhead;
	String lfoot;
	String rfoot;
	boolean isanimage = false;
	int sttop;
	int stleft;
	int stright;
	/**
	 * sttop through stbottom are the laid-out bounds; markOn and erase treat sttop of 0 as not yet
	 * placed.
	 */
	int stbottom;
	byte[] text;
	Rectangle bounds;
	int length;
	/**
	 * Local change flag; isDirty also reports true when the backing block is dirty.
	 */
	boolean dirty;
	boolean freed = false;
	Vector<String> labels;
	HeadFootBlock hfb;

	public Statement() {
	}

	public Statement getNextStatement() {
		return nextstatement;
	}
	public boolean isText() {
		return !isanimage;
	}
	public boolean isImage() {
		return isanimage;
	}
	public boolean isPage() {
		return sb.isPage();
	}
	public boolean isDrawn() {
		return drawn;
	}
	public void clearDrawn() {
		drawn = false;
	}
	public void clearSelect() {
		selecting = false;
	}
	public boolean isSelecting() {
		return selecting;
	}
	/**
	 * Returns the old link so a caller can splice a statement into the chain.
	 */
	public Statement setNextStatement(Statement ns) {
		Statement s = nextstatement;
		nextstatement = ns;
		return s;
	}
	public void setPage(boolean sp) {
		sb.setPage(sp);
		dirty = true;
	}
	public StatementBlock getStatementBlock() {
		return sb;
	}
	public Doc getDoc() {
		return doc;
	}
	public Doc getVDoc() {
		return doc;
	}
	public int getBlockNumber() {
		return sb.getBlockNumber();
	}
	public int getVBlockNumber() {
		return sb.getBlockNumber();
	}
	public int getLevel() {
		return sb.getLevel();
	}

	public int getNext() {
		return sb.getNext();
	}
	public int getPrev() {
		return sb.getPrev();
	}
	public int getDown() {
		return sb.getDown();
	}
	public int getUp() {
		return sb.getUp();
	}
	public int getNstatements() {
		return sb.getV2Nstatements();
	}
	public int getLength() {
		return length;
	}
	public void setLength(int len) {
		length = len;
	}
	public byte[] getBytes() {
		return text;
	}

	/**
	 * Returns the next block in display order, or 0 at the end. Children show only below level
	 * clip-1 and next siblings only below clip. With clip 3, a level-1 block with a child returns
	 * that child, and a level-2 block with a child skips it and returns its next sibling.
	 */
	public int getSuccessor(int clip) {

		int blk;
		StatementBlock tsb;

		// The descend test uses clip-1 because a child sits one level deeper than its parent.
		if ((0 != sb.getDown()) && (sb.getLevel() < clip-1)) {
			return sb.getDown();
		} else if ((0 != sb.getNext()) && (sb.getLevel() < clip)) {
			return sb.getNext();
		} else {
			// climb up until an ancestor has a following sibling
			blk = sb.getUp();
			// Up of 0 marks the root, so the loop ends there and the method returns 0.
			while(0 != blk) {
				tsb = doc.getStatementBlock(blk);
				if (0 != tsb.getNext()) {
					return tsb.getNext();
				}
				blk = tsb.getUp();
			}

		}
		return 0;
	}

	/**
	 * Returns the previous block in display order: the parent for a first child, otherwise the
	 * deepest last descendant of the previous sibling that is shown.
	 */
	public int getPredecessor(int clip, Options opts, DocView docview) {

		int retblk;
		StatementBlock tsb;

		if (sb.getPrev() == 0) {
			return sb.getUp();
		} else {
			retblk = sb.getPrev();
		}

		if (retblk == 0) {
			return 0;
		}

		tsb = doc.getStatementBlock(retblk);
		// descend to the last shown block of the sibling's subtree: as in getSuccessor, children
		// show below level clip-1, or where the view forces their parent open
		while(tsb.getDown() != 0 && (tsb.getLevel() < clip-1
				|| (docview != null && docview.isForced(doc, tsb.getBlockNumber())))) {
			// Moves to the first child, then follows next links to the last child. Each outer pass
			// goes one level deeper.
			for(tsb = doc.getStatementBlock(tsb.getDown()); tsb.getNext() != 0; tsb = doc.getStatementBlock(tsb.getNext()));
		}
		retblk = tsb.getBlockNumber();
		return retblk;
	}
	public int getTop() {
		return sttop;
	}
	public int getBottom() {
		return stbottom;
	}
	public Rectangle getRectangle() {
		// Width and height come from the stored edges, so the result changes after each layout.
		return new Rectangle(stleft, sttop, stright-stleft, stbottom-sttop);
	}
	public String getLhead() {
		return lhead;
	}
	public String getRhead() {
		return rhead;
	}
	public String getLfoot() {
		return lfoot;
	}
	public String getRfoot() {
		return rfoot;
	}
	public void putLhead(String lh) {
		lhead = lh;
		dirty = true;
	}
	public void putRhead(String rh) {
		rhead = rh;
		dirty = true;
	}
	public void putLfoot(String lf) {
		lfoot = lf;
		dirty = true;
	}
	public void putRfoot(String rf) {
		rfoot = rf;
		dirty = true;
	}
	public void markOn(Graphics g) {
		if (sttop != 0) {
			// The colour is reset to black after the fill so later text draws in black.
			g.setColor(Color.lightGray);
			g.fillRect(stleft, sttop, stright-stleft, stbottom-sttop);
			g.setColor(Color.black);
		}
	}
	public void erase(Graphics g) {
		if (sttop != 0) {
			// Paints over the bounds in white and leaves the Graphics colour set to white.
			g.setColor(Color.white);
			g.fillRect(stleft , sttop, stright-stleft, stbottom-sttop);
		}
	}
	public int draw(Graphics g, Rectangle d, int top, int offset, MyCaret mycaret, boolean drawit, CharFormat dcf, Component c){return 0;}
	public boolean isInStatement(int x, int y) {
	    // Only y is tested, against the half-open range from sttop up to stbottom; x is ignored.
	    if ((y >= sttop) && (y < stbottom)) {
	        return true;
	    }
	    return false;
	}
	public boolean isInFocus() {
		return focus;
	}
	public void setFocus(boolean f) {
	    focus = f;
	}
	public boolean isDirty() {
		if (sb.isDirty()) {return true;}
		return dirty;
	}
	public void setDirty() {
		dirty = true;
	}
	public boolean isCenter() {
	    return sb.isCenter();
	}
	public boolean isRight() {
	    return sb.isRight();
	}
	public boolean isNoHeaders() {
	    return sb.isNoHeaders();
	}
	public boolean isNoLevels() {
	    return sb.isNoLevels();
	}
	public boolean isEven() {
	    return sb.isEven();
	}
	public boolean isOdd() {
	    return sb.isOdd();
	}
	public void setCenter(boolean c) {
	    sb.setCenter(c);
	}
	public void setRight(boolean c) {
	    sb.setRight(c);
	}
	public void setNoHeaders(boolean c) {
	    sb.setNoHeaders(c);
	}
	public void setNoLevels(boolean c) {
	    sb.setNoLevels(c);
	}
	public void setEven(boolean c) {
	    sb.setEven(c);
	}
	public void setOdd(boolean c) {
	    sb.setOdd(c);
	}
	public int getNeed() {
	    return sb.getV2Need();
	}
	public int getIndent() {
	    return sb.getV2Indent();
	}
	public int getRindent() {
	    return sb.getV2Rindent();
	}
	public int getV2Fmt() {
	    return sb.getV2Fmt();
	}
	public void setV2Fmt(int fmt) {
	    sb.putV2Fmt(fmt);
	}
	public void setNeed(int i) {
	    sb.putV2Need(i);
	}
	public void setIndent(int i) {
	    sb.putV2Indent(i);
	}
	public void setRindent(int i) {
	    sb.putV2Rindent(i);
	}

	/**
	 * Draws "[block] (count)", the block's V2 id and its time as a Date, right-aligned in width
	 * d.width on a baseline 3 pixels above place+height.
	 */
	protected void drawDateLine(Graphics g, Rectangle d, int place, int height) {
		FontMetrics fm;
		Date date;
		String datestr;
		String blocknum;
		String nstatements;
		int datestrlen;
		int dateleft;
		fm = g.getFontMetrics();

		date = new Date(sb.getTime());
		datestr = date.toString();
		blocknum = "["+sb.getBlockNumber()+"] ";
		nstatements = "("+sb.getV2Nstatements()+") ";
		datestr = blocknum+nstatements+" "+sb.getV2Id()+" "+datestr;
		datestrlen = fm.stringWidth(datestr);
		// For example, with d.width 600 and a text width of 250, drawing starts at x 350.
		dateleft = d.width - datestrlen;
		g.drawString(datestr, dateleft, place+height-3);
	}

	public StatementBlock copyStatement(){return null;}
	public boolean putStatement(CharFormat cf){return false;}
	public String returnSelected(){return null;}
	public CharFormat getCharFormat(int index){return null;}
	public boolean mouseDown(DocView docview, MyCaret mycaret , MouseEvent e, int x, int y) {return true;}
	public boolean mouseUp(DocView docview, MouseEvent e, int x, int y) {return true;}
	public boolean mouseMove(DocView docview, MouseEvent e, int x, int y) {return true;}
	public boolean mouseDrag(DocView docview, MouseEvent e, int x, int y) {return true;}
	public LabelString doubleClick(MyCaret mycaret) {return null;}
	public void updateSelectedCharFormat(CharFormat ucf){}
	public void updateSelectedCharFormatfont(CharFormat ucf, int newfont, int newsize){}
	public void updateSelectedCharFormatstyle(CharFormat ucf, int newstyle){}
	/**
	 * For a text statement, restores text and passes the current labels and null to comparelabels.
	 * It then frees any header/footer blocks, each chain block and finally the statement's own
	 * block.
	 */
	public void freeStatement() {
		Vector<String> tlabels;
		int chain;
		int tchain;
		ChainBlock cb;

		if (isText()) {
			// The cast relies on every text statement being a TextStatement.
			text = ((TextStatement)this).restoreText();

			tlabels = null;
			((TextStatement)this).comparelabels(((TextStatement)this).getLabels(), tlabels);
		}
		if (null != hfb) {
			hfb.freeBlocks();
		}
		// The next link is read from the chain block before that block is freed.
		for(chain = sb.getChain(); chain != 0; chain = tchain) {
			cb = doc.getChainBlock(chain);
			tchain = cb.getChain();
			doc.freeBlock(chain);
		}
		doc.freeBlock(sb.getBlockNumber());
		freed = true;
	}
	public void unDo() {}
}
