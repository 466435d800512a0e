import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The view of a window's document. From the anchor block (and a row offset inside it) it draws
 * statement after statement until the view is full, each statement followed by its successor
 * under the clipping. The shown statements are kept, linked in order, so that typing and
 * selections live through repaints; flush writes their edits to the document. Presses, drags and
 * keys go to the pending command, to the gadgets in the left margin, or to ThEdit.
 */
class DocView extends JPanel implements Printable {
	static final int TOPMARGIN = 4;
	static final int DRAGX = 2;
	static final int OPENX = 14;

	ThWindow frame;
	MyCaret mycaret;
	ThEdit thedit = null;
	int anchorblock = 0;
	int anchoroffset = 0;
	int clipping = 5;
	CharFormat displaycf = null;
	CharFormat statementcf = null;
	Hashtable<Integer, Statement> statements = new Hashtable<Integer, Statement>();
	Statement firststatement = null;
	Statement laststatement = null;
	Vector<OpenGadget> opengadgets = new Vector<OpenGadget>();
	Vector<DragGadget> draggadgets = new Vector<DragGadget>();
	DragGadget dragging = null;
	Hashtable<Doc, Vector<Integer>> forced = new Hashtable<Doc, Vector<Integer>>();
	Vector<Integer> marked = new Vector<Integer>();
	Vector<Doc> seethroughdocs = new Vector<Doc>();
	ThCommand command = null;
	boolean marking = false;
	ThPrint printobject = null;

	public DocView(ThWindow f) {
		frame = f;
		mycaret = f.getMyCaret();
		setBackground(Color.white);
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);		// Tab demotes
		Input input = new Input();
		addMouseListener(input);
		addMouseMotionListener(input);
		addMouseWheelListener(input);
		addKeyListener(input);
	}

	private ThEdit getEdit() {
		if (thedit == null) {
			thedit = new ThEdit(frame);
		}
		return thedit;
	}

	public Doc getDoc() {
		return frame.getDoc();
	}

	public ThWindow getFrame() {
		return frame;
	}

	public int getAnchorBlock() {
		return anchorblock;
	}

	public void setAnchorBlock(int block) {
		anchorblock = block;
		anchoroffset = 0;
	}

	public int getClipping() {
		return clipping;
	}

	public void setClipping(int c) {
		clipping = c;
	}

	public Dimension getViewSize() {
		return getSize();
	}

	/**
	 * The document's font and size from the options, until one is set.
	 */
	public CharFormat getDisplayCharFormat() {
		if (displaycf == null) {
			Options options = frame.getOptions();
			displaycf = new CharFormat(options.getFont(), options.getFontSize(), (byte) 0,
					new FontTable());
		}
		return displaycf;
	}

	public void setDisplayCharFormat(CharFormat cf) {
		displaycf = cf;
	}

	/**
	 * The typing format; null when there is none.
	 */
	public CharFormat getStatementCharFormat() {
		return statementcf;
	}

	public void setStatementCharFormat(CharFormat cf) {
		statementcf = cf;
	}

	/* Display */

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		layout(g);
		for (Statement st = firststatement; st != null; st = st.getNextStatement()) {
			if (mycaret.isDocStatement(st.getVDoc(), st.getVBlockNumber())) {
				mycaret.draw(g);
			}
		}
		frame.updateScrollBar();
	}

	/**
	 * Lays out again without painting, so positions are current: the statements draw as when
	 * painted (a date line, for one, is laid out only when drawn), clipped to nothing.
	 */
	public void recompute() {
		Graphics g = getGraphics();
		if (g != null) {
			g.setClip(0, 0, 0, 0);
			layout(g);
			g.dispose();
		}
	}

	// the clipping a statement's successor is taken under: its children show below the view's
	// clipping, or when it is forced open
	private int clip(Statement st) {
		int clip = Math.max(clipping, st.getLevel() + 1);
		if (isForced(st.getDoc(), st.getBlockNumber())) {
			clip++;
		}
		return clip;
	}

	private void layout(Graphics g) {
		Doc doc = getDoc();
		opengadgets.removeAllElements();
		draggadgets.removeAllElements();
		firststatement = null;
		laststatement = null;
		if (doc == null || !doc.isOpen()) {
			return;
		}
		if (anchorblock == 0) {
			anchorblock = doc.getFirstBlock();
		}
		Options options = frame.getOptions();
		CharFormat dcf = getDisplayCharFormat();
		Dimension size = getSize();
		Rectangle d = new Rectangle(30, 0, size.width, size.height);
		Hashtable<Integer, Statement> shown = new Hashtable<Integer, Statement>();
		Vector<Doc> docs = new Vector<Doc>();
		int top = TOPMARGIN;
		int offset = anchoroffset;
		int blk = anchorblock;
		while (blk != 0 && top < size.height) {
			Statement st = statements.get(blk);
			if (st == null) {
				st = doc.getStatement(blk, options);
			}
			if (st == null) {
				break;
			}
			shown.put(blk, st);
			st.setNextStatement(null);
			if (laststatement == null) {
				firststatement = st;
			} else {
				laststatement.setNextStatement(st);
			}
			laststatement = st;
			// A marked statement is laid out first, so its area is known, then painted over it.
			boolean mark = marked.contains(blk);
			int next = st.draw(g, d, top, offset, mycaret, !mark, dcf, this);
			if (mark) {
				st.markOn(g);
				next = st.draw(g, d, top, offset, mycaret, true, dcf, this);
			}
			if (st.getVDoc() != doc && !docs.contains(st.getVDoc())) {
				docs.addElement(st.getVDoc());
			}
			int clip = clip(st);
			int h = Math.max(2, Math.min(10, next - top - 2));
			draggadgets.addElement(new DragGadget(new Rectangle(DRAGX, top + 1, 8, h), blk, doc,
					this));
			g.setColor(Color.gray);
			g.fillRect(DRAGX, top + 1, 8, h);
			if (st.getDown() != 0) {
				opengadgets.addElement(new OpenGadget(new Rectangle(OPENX, top + 1, 10, 10), blk,
						doc, this));
				boolean open = st.getLevel() < clip - 1;
				int[] xs = open ? new int[] {OPENX, OPENX + 10, OPENX + 5}
						: new int[] {OPENX + 2, OPENX + 8, OPENX + 2};
				int[] ys = open ? new int[] {top + 3, top + 3, top + 9}
						: new int[] {top + 1, top + 6, top + 11};
				g.setColor(Color.darkGray);
				g.fillPolygon(xs, ys, 3);
			}
			g.setColor(Color.black);
			blk = st.getSuccessor(clip);
			top = next;
			offset = 0;
		}
		// Statements no longer shown are dropped, their edits written first.
		for (Statement st : statements.values()) {
			if (!shown.containsValue(st) && st.isDirty()) {
				st.putStatement(dcf);
			}
		}
		statements = shown;
		seethroughdocs = docs;
	}

	public Statement getFirstStatement() {
		return firststatement;
	}

	/**
	 * The last statement that the view has room to draw.
	 */
	public Statement getLastStatement() {
		Statement last = null;
		for (Statement st = firststatement; st != null; st = st.getNextStatement()) {
			if (st.isDrawn()) {
				last = st;
			}
		}
		return last;
	}

	public Statement findstatement(int x, int y) {
		for (Statement st = firststatement; st != null; st = st.getNextStatement()) {
			if (st.isInStatement(x, y)) {
				return st;
			}
		}
		return null;
	}

	public Statement findstatementbyblock(int block) {
		for (Statement st = firststatement; st != null; st = st.getNextStatement()) {
			if (st.getBlockNumber() == block) {
				return st;
			}
		}
		return null;
	}

	public Statement findpreviousstatement(Statement s) {
		for (Statement st = firststatement; st != null; st = st.getNextStatement()) {
			if (st.getNextStatement() == s) {
				return st;
			}
		}
		return null;
	}

	public Statement findfocus() {
		for (Statement st = firststatement; st != null; st = st.getNextStatement()) {
			if (st.isInFocus()) {
				return st;
			}
		}
		return null;
	}

	public void clearFocus() {
		for (Statement st = firststatement; st != null; st = st.getNextStatement()) {
			st.setFocus(false);
		}
	}

	/**
	 * Ends selecting in the shown statements.
	 */
	public void clearselect() {
		for (Statement st = firststatement; st != null; st = st.getNextStatement()) {
			st.clearSelect();
		}
	}

	/**
	 * No shown statement stays selected for editing.
	 */
	public void clearSelected() {
		clearFocus();
	}

	public void repaintselected(Statement st) {
		repaint();
	}

	/**
	 * Writes the edits of the shown statements to the document.
	 */
	public void flush() {
		CharFormat dcf = getDisplayCharFormat();
		for (Statement st : statements.values()) {
			if (st.isDirty()) {
				st.putStatement(dcf);
			}
		}
	}

	/**
	 * Drops the shown statements without writing them, so they are read again.
	 */
	public void release() {
		statements = new Hashtable<Integer, Statement>();
		firststatement = null;
		laststatement = null;
	}

	public void flushrelease() {
		flush();
		release();
	}

	/**
	 * A branch was inserted: read the statements again and show the new one.
	 */
	public void insertedBranch(StatementBlock sb) {
		flushrelease();
		recompute();
		Statement st = findstatementbyblock(sb.getBlockNumber());
		if (st == null || !st.isDrawn()) {
			setAnchorBlock(sb.getBlockNumber());
		}
		if (mycaret.isDocStatement(sb.getDoc(), sb.getBlockNumber())) {
			mycaret.showCaret();
		}
		repaint();
	}

	/**
	 * Saves each document that a shown see-through statement belongs to.
	 */
	public void doSaveSeeThrough() {
		for (Doc d : seethroughdocs) {
			if (d != getDoc() && d.isOpen()) {
				d.doSave();
			}
		}
	}

	/* Scrolling */

	public void scrollLineDown() {
		Statement st = firststatement;
		if (st == null) {
			return;
		}
		if (st.isText()) {
			Vector<Integer> rows = ((TextStatement) st).getRows();
			int i = rows.indexOf(anchoroffset);
			if (i >= 0 && i + 1 < rows.size()) {
				anchoroffset = rows.elementAt(i + 1);
				repaint();
				return;
			}
		}
		int blk = st.getSuccessor(clip(st));
		if (blk != 0) {
			setAnchorBlock(blk);
			repaint();
		}
	}

	public void scrollLineUp() {
		Statement st = firststatement;
		if (st == null) {
			return;
		}
		if (anchoroffset > 0) {
			int i = -1;
			if (st.isText()) {
				i = ((TextStatement) st).getRows().indexOf(anchoroffset);
			}
			anchoroffset = (i > 0)
					? ((TextStatement) st).getRows().elementAt(i - 1) : 0;
			repaint();
			return;
		}
		int blk = st.getPredecessor(clipping, frame.getOptions(), this);
		if (blk != 0) {
			setAnchorBlock(blk);
			repaint();
		}
	}

	/* Gadgets */

	public boolean clickGadget(MouseEvent e, int x, int y) {
		for (DragGadget dg : draggadgets) {
			if (dg.contains(x, y)) {
				dragging = dg;
				dg.mouseDown(x, y);
				return true;
			}
		}
		for (OpenGadget og : opengadgets) {
			if (og.contains(x, y)) {
				og.mouseDown();
				repaint();
				return true;
			}
		}
		return false;
	}

	private boolean isGadget(int x, int y) {
		for (DragGadget dg : draggadgets) {
			if (dg.contains(x, y)) {
				return true;
			}
		}
		for (OpenGadget og : opengadgets) {
			if (og.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	public boolean isForced(Doc d, int block) {
		Vector<Integer> v = forced.get(d);
		return v != null && v.contains(block);
	}

	public void addForced(Doc d, int block) {
		Vector<Integer> v = forced.get(d);
		if (v == null) {
			v = new Vector<Integer>();
			forced.put(d, v);
		}
		v.addElement(block);
	}

	public void delForced(Doc d, int block) {
		Vector<Integer> v = forced.get(d);
		if (v != null) {
			v.removeElement(block);
		}
	}

	public void clearAllForced(Doc d) {
		if (d != null) {
			forced.remove(d);
		}
	}

	/* Marked statements */

	public void addMarkStatement(int block) {
		marked.addElement(block);
	}

	public void clearAllMarked() {
		marked.removeAllElements();
	}

	/* Focus and commands */

	public boolean clickStatement(MouseEvent e, int x, int y) {
		Statement st = findstatement(x, y);
		if (st == null) {
			return false;
		}
		clearFocus();
		st.setFocus(true);
		st.mouseDown(this, mycaret, e, x, y);
		return true;
	}

	/**
	 * Starts a command; when cmdStart answers true the following presses go to its cmdContinue
	 * until that answers false.
	 */
	public void startMarking(ThCommand cmd, int code) {
		command = cmd;
		marking = true;
		if (!cmd.cmdStart(code) && command == cmd) {
			endMarking();
		}
	}

	private void endMarking() {
		ThCommand cmd = command;
		marking = false;
		command = null;
		if (cmd != null) {
			cmd.cmdEnd();
		}
	}

	public boolean isMarking() {
		return marking;
	}

	public void cancelMarking() {
		ThCommand cmd = command;
		marking = false;
		command = null;
		if (cmd != null) {
			cmd.cmdCancel();
		}
	}

	/* Printing */

	public void setPrintObject(ThPrint thp) {
		printobject = thp;
	}

	public int print(Graphics g, PageFormat pf, int index) {
		if (printobject == null) {
			return NO_SUCH_PAGE;
		}
		return printobject.print(g, pf, index);
	}

	/* Input */

	class Input extends MouseAdapter implements KeyListener {

		@Override
		public void mousePressed(MouseEvent e) {
			requestFocusInWindow();
			int x = e.getX();
			int y = e.getY();
			frame.updateMouse(x, y);
			if (marking) {
				if (!command.cmdContinue(e)) {
					endMarking();
				}
			} else {
				boolean jump = (e.getClickCount() == 2 && !isGadget(x, y))
						|| (e.isMetaDown() && frame.getOptions().getSCJ());
				getEdit().editMouse(ThEdit.MOUSEDOWN, e);
				if (jump) {
					new ThJump(frame).doubleClick(e, x, y);
				}
			}
			frame.updateMenus(false);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (marking) {
				return;
			}
			int x = e.getX();
			int y = e.getY();
			if (dragging != null) {
				dragging.mouseDrag(e, x, y);
				return;
			}
			Statement st = findfocus();
			if (st != null && st.isInStatement(x, y)) {
				st.mouseDrag(DocView.this, e, x, y);
				repaintselected(st);
			}
		}

		// The release after a drag brings the menus up to date, so drags need not read the
		// clipboard each time.
		@Override
		public void mouseReleased(MouseEvent e) {
			if (dragging != null) {
				DragGadget dg = dragging;
				dragging = null;
				dg.mouseUp();
			} else if (!marking) {
				Statement st = findfocus();
				if (st != null) {
					st.mouseUp(DocView.this, e, e.getX(), e.getY());
					repaintselected(st);
				}
			}
			frame.updateMenus(false);
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			if (e.getWheelRotation() > 0) {
				scrollLineDown();
			} else {
				scrollLineUp();
			}
		}

		public void keyTyped(KeyEvent e) {
			if (marking) {
				return;
			}
			getEdit().editKey(ThEdit.KEYPRESSED, e);
			frame.updateMenus(true);
		}

		public void keyPressed(KeyEvent e) {
			int code = e.getKeyCode();
			if (marking || (code != KeyEvent.VK_LEFT && code != KeyEvent.VK_RIGHT
					&& code != KeyEvent.VK_UP && code != KeyEvent.VK_DOWN)) {
				return;
			}
			getEdit().editKey(ThEdit.CURSORKEY, e);
			repaint();
			frame.updateMenus(false);
		}

		public void keyReleased(KeyEvent e) {
		}
	}
}
