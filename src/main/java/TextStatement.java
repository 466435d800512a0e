/*
 * Loads a statement's bytes from its statement block and any chain blocks, keeps the text before
 * the first zero byte, and parses the bytes after it into a StatementFormat. A leading "(...)"
 * label list is either cut out of the text into stringOfLabels or skipped by firstChar. Edits
 * change the byte array in place and set dirty and calcsizes. draw calls computeOffsets to rebuild
 * the row, height, width and per-character size tables, which the caret, hit-testing and selection
 * code then read. putStatement puts any hidden labels back, updates the document's label index and
 * rewrites the block chain. When see-through is on and the text starts with a <link>, the linked
 * statement takes over drawing and editing, and mouseDown takes a snapshot that unDo restores.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.NoSuchElementException;
import java.util.Vector;

// most calls are passed on to the see-through statement when there is one
// always set dirty when text changes

class TextStatement extends Statement {
	/**
	 * The text, sizes and backup arrays are all sized TEXTMAX+TEXTEXTRA, so text plus its
	 * terminating zero fits; getTextMax shrinks this limit by the hidden labels.
	 */
	public static final int TEXTMAX = 2000;			// limit line length to 2K
	public static final int TEXTEXTRA = 20;			// extra room in the text array; +null(s)
	/**
	 * Character formats parsed from the bytes after the text's zero; the full constructor always
	 * leaves it non-null.
	 */
	StatementFormat sf = null;
	/**
	 * When non-null, used in place of the display format passed to the drawing, caret and mouse
	 * methods.
	 */
	CharFormat statementcf = null;
	/**
	 * Start offset of each wrapped row, filled by computeOffsets; rows, heights and lengths always
	 * end with one entry per row.
	 */
	Vector<Integer> rows;
	/**
	 * Tallest font height met on each row.
	 */
	Vector<Integer> heights;
	/**
	 * Pixel width of each row up to its last blank, or the full width on the final row; used to
	 * center or right-align.
	 */
	Vector<Integer> lengths;
	int stlength;									// stored length including format data
	/**
	 * The offset passed to the last draw, i.e. the first offset painted.
	 */
	int stoffset;
	/**
	 * Index of the last row painted by draw.
	 */
	int stlastrow;
	/**
	 * Start offset of the last row painted; nextoffset is the start of the first row left
	 * unpainted, or 0 when none remain.
	 */
	int lastoffset;
	int nextoffset;
	/**
	 * Pixel width of each text byte, by text offset, from the last computeOffsets; drawline and
	 * both caret mappings depend on it.
	 */
	short[] sizes;
	/**
	 * While true, the next computeOffsets rebuilds every layout table; edits, undo and a changed
	 * rectangle or format set it.
	 */
	boolean calcsizes;
	/**
	 * Rectangle and display format of the last layout, compared by draw to decide whether to lay
	 * out again.
	 */
	Rectangle savedD;
	CharFormat savedCf;
	/**
	 * Set only by the raw constructor; putStatement then skips label handling and the format
	 * suffix.
	 */
	boolean isresource = false;
	/**
	 * Set on a statement fetched by checkSeeThrough; it is drawn brown and indented by
	 * seeThroughLevel rather than its own block level.
	 */
	boolean isSeeThrough = false;
	int seeThroughLevel = 0;
	/**
	 * Hidden label text without its parentheses; while non-null, text holds only what followed the
	 * ")".
	 */
	String stringOfLabels = null;
	/**
	 * Offset just past ")" when labels stay in the text; 0 when there are none or they are hidden.
	 */
	int firstChar = 0;
	/**
	 * Font height of the drawing format at the last draw; mouseDown sizes the caret with it.
	 */
	int stheight;
	/**
	 * Snapshot fields written by backupStatement on each mouseDown and read back by
	 * restoreStatement on unDo.
	 */
	String backupStringOfLabels = null;
	byte[] backupText = null;
	boolean backupDirty = false;
	int backupLength = 0;
	int backupCaretOffset = 0;
	StatementFormat backupSf = null;
	CharFormat backupStatementCf = null;
	boolean backedup = false;
	String backupLHead = null;
	String backupRHead = null;
	String backupLFoot = null;
	String backupRFoot = null;
	/**
	 * Chosen again by getBytes, draw and playDraw; while non-null, the forwarding methods act on
	 * it instead.
	 */
	TextStatement seeThroughStatement = null;

	/**
	 * Full load: reads the stored bytes, splits text from format data, reads headers and footers,
	 * and handles the label list according to the options.
	 */
	public TextStatement(Doc d, int anchor, Options opts) {
		sttop = stleft = stright = stbottom = stlastrow = stoffset =
			lastoffset = 0;
		focus = drawn = selecting = isanimage = dirty = false;
		rhead = lhead = rfoot = lfoot = null;
		rows = new Vector<Integer>(); heights = new Vector<Integer>(); lengths = new Vector<Integer>();
		nextstatement = null;
		doc = d;
		options = opts;
		sb = d.getStatementBlock(anchor);
		// Fixed-size buffer; a new array is zero-filled, and storedLength caps reads at
		// text.length-1, so the last byte stays zero and the zero scan below stops inside the
		// array.
		text = new byte[TEXTMAX+TEXTEXTRA];
		// Here length is the stored byte count, format data included, used as the amount to read.
		length = storedLength();
		savedD = new Rectangle(0,0,0,0);
		savedCf = new CharFormat();
		calcsizes = true;
		sizes = new short[TEXTMAX+TEXTEXTRA];
		// The first part comes from the statement block, up to V2STMAX bytes.
		int offset = 0, tl = length, i = tl;
		if (i > StatementBlock.V2STMAX) i = StatementBlock.V2STMAX;
		sb.getV2Data(this.text,offset,i);
		tl -= i;
		offset += i;
		// The remainder follows the chain: each chain block supplies up to CHAINMAX bytes and
		// names the next block.
		int chain = sb.getChain();
		while (tl > 0) {
			ChainBlock cb = d.getChainBlock(chain);
			i = tl;
			if (i > ChainBlock.CHAINMAX) i = ChainBlock.CHAINMAX;
			cb.getData(text,offset,i);
			tl -= i;
			offset += i;
			chain = cb.getChain();
		}
		// The text ends at the first zero byte, so format data is excluded; e.g. 30 stored bytes
		// holding "Hello", a zero and formats give length 5 and stlength 30.
		for (i = 0; 0 != text[i]; i++)
			;
		length = i;					// find real length

		stlength = storedLength();
		// Format data exists only when stored bytes run past the text and its zero.
		if (stlength > length)  {
			sf = new StatementFormat(text, length+1, stlength-1);
			statementcf = sf.getStatementFormat();
		}

		if (sf == null) {
			sf = new StatementFormat();
			statementcf = sf.getStatementFormat();
		}

		int v2Fmt = sb.getV2Fmt();
		// The flag bit, set by putStatement when headers exist, marks a linked header/footer
		// block.
		if ((v2Fmt & StatementBlock.FMTHEADFOOT) == StatementBlock.FMTHEADFOOT) {  // has a header/footer block
			hfb = new HeadFootBlock(doc,sb.getHeadFoot());
			lhead = hfb.getLeftHead();
			rhead = hfb.getRightHead();
			lfoot = hfb.getLeftFoot();
			rfoot = hfb.getRightFoot();
		}

		// Parsed while the "(...)" prefix is still in the text, so putStatement can later compare
		// the full list.
		labels = isolateLabels();
		this.firstChar = 0;
		// For "(a,b)Hi", hiding leaves text "Hi" with length 2 and stringOfLabels "a,b"; otherwise
		// the text stays whole and firstChar becomes 5.
		if (this.options != null && this.options.getHideLabels() &&
			this.text[0] == '(') {
			this.stringOfLabels = separateLabels();  // do it once only
		} else if (this.text[0] == '(') {
			for (int j = 0; j < length; ++j) {
				if (this.text[j] == ')') {
					this.firstChar = j + 1;
					break;
				}
			}
		}
	}
	
	// reads only the raw stored bytes, without formats or labels
	public TextStatement(Doc d, int anchor) {
		// length stays the stored count, so text holds the raw bytes with any format data; options
		// stays null, so the option-dependent branches elsewhere are skipped.
		sttop = stleft = stright = stbottom = stlastrow = stoffset =
			lastoffset = 0;
		focus = drawn = selecting = isanimage = dirty = false;
		rhead = lhead = rfoot = lfoot = null;
		isresource = true;
		nextstatement = null;
		doc = d;
		sb = d.getStatementBlock(anchor);
		text = new byte[TEXTMAX+TEXTEXTRA];
		length = storedLength();
		int offset = 0, tl = length, i = tl;
		if (i > StatementBlock.V2STMAX) i = StatementBlock.V2STMAX;
		sb.getV2Data(this.text,offset,i);
		tl -= i;
		offset += i;
		int chain = sb.getChain();
		while (tl > 0) {
			ChainBlock cb = d.getChainBlock(chain);
			i = tl;
			if (i > ChainBlock.CHAINMAX) i = ChainBlock.CHAINMAX;
			cb.getData(text,offset,i);
			tl -= i;
			offset += i;
			chain = cb.getChain();
		}
		stlength = storedLength();
	}

	// stored length limited to the text array, leaving room for the terminating null
	private int storedLength() {
		// A negative block length reads as empty; e.g. 5000 with a 2020-byte array gives 2019.
		int len = sb.getLength();
		if (len < 0) return 0;
		return Math.min(len, text.length - 1);
	}

	public String getLabelString() {
		// Hidden labels are returned directly; otherwise the bytes between "(" and the first ")",
		// e.g. "(x)y" gives "x", or everything after "(" when no ")" follows.
		if (this.stringOfLabels != null) return this.stringOfLabels;
		if (this.text[0] != '(') return null;
		for (int j = 0; j < length; ++j) {
			if (this.text[j] != ')') continue;
			return (new String(this.text, 1, j-1));
		}
		return (new String(this.text, 1, length-1));
	}

	public int getFirstChar() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getFirstChar();
		}
		return this.firstChar;
	}
	
	// methods pass on to the see-through statement when there is one

	@Override
	public byte[] getBytes() {
		// The see-through choice is remade on each call from the option and the current text
		// before the bytes are returned.
		if (this.options != null) {
			boolean seethrough = this.options.getSeeThrough();
			if (! seethrough) {
				this.seeThroughStatement = null;
			} else {
				this.seeThroughStatement = this.checkSeeThrough();
			}
			if (this.seeThroughStatement != null) {
				return this.seeThroughStatement.getBytes();
			}
		}
		// Returns the backing array itself, so changes made through it change this statement.
		return this.text;
	}
	
	@Override
	public boolean isDrawn() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.isDrawn();
		}
		return this.drawn;
	}
	
	@Override
	public void clearDrawn() { 
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.clearDrawn(); 
			return;
		} 
		this.drawn = false; 
	}

	@Override
	public void clearSelect() { 
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.clearSelect(); 
			return;
		} 
		this.selecting = false; 
	}

	@Override
	public boolean isSelecting() { 
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.isSelecting(); 
		} 
		return this.selecting; 
	}

	@Override
	public int getTop() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getTop(); 
		} 
		return this.sttop; 
	}
	
	@Override
	public int getBottom() { 
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getBottom(); 
		} 
		return this.stbottom; 
	}
	
	@Override
	public void markOn(Graphics g) {
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.markOn(g);
			return;
		} 
		// Painting is skipped while sttop is 0, as it is before the first draw.
		if (this.sttop != 0) {
			g.setColor(Color.lightGray); 
			g.fillRect(this.stleft,this.sttop, 
					this.stright - this.stleft, 
					this.stbottom - this.sttop); 
			g.setColor(Color.black); 
		}
	}
	
	@Override
	public void erase(Graphics g) {
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.erase(g);
			return;
		} 
		if (this.sttop != 0) {
			g.setColor(Color.white); 
			g.fillRect(this.stleft,this.sttop,
					this.stright - this.stleft,
					this.stbottom - this.sttop); 
		}
	}
	
	@Override
	public boolean isInStatement(int x, int y) {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.isInStatement(x, y); 
		} 
		// Only the vertical range is tested; x is ignored.
		if (y >= this.sttop && y < this.stbottom)  {
			return true;
		}
		return false;
	}
		
	@Override
	public boolean isInFocus() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.isInFocus(); 
		} 
		return this.focus; 
	}
	
	@Override
	public void setFocus(boolean f) {
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.setFocus(f);
			return;
		} 
		this.focus = f; 
	}
		
	@Override
	public boolean isDirty() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.isDirty(); 
		} 
		// A block still marked dirty counts even when this object's flag is clear.
		if (this.sb.isDirty()) return true;  // block still says dirty
		return this.dirty ;
	}

	@Override
	public void setDirty() { 
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.setDirty();
			return ;
		} 
		this.dirty = true; 
	}
	
	@Override
	public Doc getVDoc() { 
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getVDoc(); 
		} 
		return this.doc; 
	}
	
	@Override
	public int getVBlockNumber() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getVBlockNumber(); 
		} 
		return this.sb.getBlockNumber(); 
	}

	@Override
	public void unDo()  {
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.unDo(); 
			return;
		} 
		// restoreStatement clears backedup, so a second unDo without a new mouseDown does nothing.
		if (this.backedup) this.restoreStatement();
	}
		
	public void setCalcsizes() { this.calcsizes = true; }

	// write out a text statement

	@Override
	public boolean putStatement(CharFormat cf) {
		// The see-through statement is written, and this statement then goes on with its own
		// write.
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.putStatement(cf);
		} 	
		// Returns false without writing when nothing changed or the statement has been freed.
		if (!this.isDirty()) return false;
		if (this.freed) return false;
		// Hidden labels go back into the text, and the list parsed now is compared with the one
		// from load or the last write, so the document's label index gains and loses the
		// differences.
		if (!this.isresource) {
			this.text = restoreText();
			this.sf.setLabelOffset(0);
			Vector<String> tlabels = isolateLabels();
			this.comparelabels(this.labels,tlabels);
			this.labels = tlabels;
		}
		// Room for the text plus its appended format string.
		byte[] buf = new byte[TEXTMAX*6+TEXTEXTRA];
		int len = this.length, i;
		for (i=0; i<this.length; i++) 
			buf[i] = this.text[i];
		if (!this.isresource) {
			if (this.sf == null) {
				buf[length] = 0;
				len = length+1;
			} else {
				// getFormatString writes after the text and returns its byte count; e.g. 5 text
				// bytes and a 12-byte format string store 17 bytes.
				i = sf.getFormatString(buf,len,length,cf);
				len = length+i;
			}
		}
		// The block stores the total length first; putV2Data returns how many bytes it took.
		sb.putLength(len);
		sb.setTime();
		int offset = 0;
		i = sb.putV2Data(buf, offset, len);
		len -= i; offset += i;
		// Old chain blocks are freed before writing; each one's successor is read before it is
		// freed, and the statement block's chain is zeroed and written first so it never points at
		// a freed block.
		int chainblock = sb.getChain();
		sb.putChain(0);
		sb.putBlock();
		while (chainblock != 0) {
			ChainBlock chain = doc.getChainBlock(chainblock);
			int tchainblock = chain.getChain();
			doc.freeBlock(chainblock);
			chainblock = tchainblock;
		}

		// Leftover bytes go into newly allocated chain blocks, each linked from the one before,
		// the first from the statement block.
		if (len != 0) {
			ChainBlock tchain = doc.getChainBlock();
			i = tchain.setData(buf, offset, len);
			len -= i; offset += i;
			sb.putChain(tchain.getBlockNumber());
			sb.putBlock();
			tchain.putBlock();
			chainblock = 0;
			ChainBlock chain = null;
			while (len > 0) {
				chain = doc.getChainBlock();
				chainblock = chain.getBlockNumber();
				i = chain.setData(buf, offset, len);
				len -= i; offset += i;
				tchain.setChain(chainblock);
				tchain.putBlock();
				tchain = chain;
			}
			// Only the last block allocated inside the loop is given chain 0 here.
			if (chainblock != 0) {
				chain.setChain(0);
				chain.putBlock();
			}
		}
	
		// Headers and footers are written only when a left header exists; the block is created on
		// first use.
		if (this.lhead != null) {
			if (this.hfb == null) this.hfb = new HeadFootBlock(doc);
			this.hfb.putLeftHead(this.lhead);
			this.hfb.putRightHead(this.rhead);
			this.hfb.putLeftFoot(this.lfoot);
			this.hfb.putRightFoot(this.rfoot);
			this.hfb.putBlock();
			sb.putHeadFoot(hfb.getBlockNumber());
			sb.putV2Fmt(sb.getV2Fmt() | StatementBlock.FMTHEADFOOT);	// read back by the constructor
			sb.putBlock();
		}

		// restoreText put the labels back into the text, so they are hidden again or skipped by
		// firstChar, as in the constructor.
		this.dirty = false;
		this.firstChar = 0;
		if (this.options != null && this.options.getHideLabels() &&
			this.text[0] == '(') {
			this.stringOfLabels = separateLabels();  // do it once only
		} else if (this.text[0] == '(') {
			for (int j = 0; j < length; ++j) {
				if (this.text[j] == ')') {
					this.firstChar = j + 1;
					break;
				}
			}
		}
		return true;
	}
	
	@Override
	public StatementBlock copyStatement() {
		// The copy gets the text with labels put back in; restoreText grows this.length and clears
		// stringOfLabels, so both are saved and restored around the call.
		TextStatement newst = (TextStatement)
			StatementFactory.make(doc,options,false);
		int savelength = this.length;
		String savelabels = this.stringOfLabels;
		newst.text = this.restoreText();
		newst.length = this.length;
		this.length = savelength;
		this.stringOfLabels = savelabels;
		// By this point length is back to its value without labels, and the label offset is reset
		// because the copy's text begins with its labels.
		newst.sf = sf.copyStatementFormat(this.length);
		newst.sf.setLabelOffset(0);
		if (this.lhead != null) {
			newst.lhead = new String(this.lhead);
			newst.rhead = new String(this.rhead);
			newst.lfoot = new String(this.lfoot);
			newst.rfoot = new String(this.rfoot);
		}
		newst.dirty = true;
		// The copy is written at once with this statement's own format, and the caller gets its
		// block rather than the object.
		newst.putStatement(this.sf.getStatementFormat());
		return (newst.sb);
	}
	
	/**
	 * Moves text from index to the end into a new statement that copies the paragraph settings,
	 * then writes both; a see-through statement is not split.
	 */
	public TextStatement splitStatement(int index) {
		if (this.seeThroughStatement != null) {
			return null;
		} 
		TextStatement newst = (TextStatement)
			StatementFactory.make(doc,options,false);
		newst.sf = sf.splitStatementFormat(index,this.length);
		int newlen = length - index;
		// Vacated bytes are zeroed so the constructor's zero scan ends the text at index; e.g.
		// length 10 at index 4 leaves 4 bytes and moves 6.
		for (int i=0; i<newlen; i++) {
			newst.text[i] = this.text[index+i];
			this.text[index+i] = 0;
		}
		newst.length = newlen;
		newst.dirty = true;
		this.length = index;
		this.dirty = true;
		if (this.isCenter()) newst.setCenter(true);
		if (this.isRight()) newst.setRight(true);
		if (this.isEven()) newst.setEven(true);
		if (this.isOdd()) newst.setOdd(true);
		if (this.isNoHeaders()) newst.setNoHeaders(true);
		if (this.isNoLevels()) newst.setNoLevels(true);
		newst.setIndent(this.getIndent());
		newst.setRindent(this.getRindent());
		newst.setNeed(this.getNeed());
		this.statementcf = this.sf.getStatementFormat();
		newst.putStatement(this.statementcf);
		this.putStatement(statementcf);
		return newst;
	}

	/**
	 * Appends st's text and formats to this statement and writes it; st itself is left as it was.
	 */
	public void joinStatement(TextStatement st) {
		if (this.seeThroughStatement != null) {
			return;
		} 
		sf.joinStatementFormat(st.sf,st.length,this.length);
		for (int i=0; i<st.length; i++)
			text[this.length+i] = st.text[i];
		// The caret lands at the join; e.g. lengths 4 and 6 give caret 4 and length 10.
		this.caretoffset = this.length;
		this.length += st.length;
		this.dirty = true;
		this.calcsizes = true;
		this.putStatement(this.statementcf);
	}
	
	/**
	 * beginselect is the first selected offset and endselect is one past the last, as
	 * returnSelected takes endselect-beginselect bytes.
	 */
	public void setSelected(int begin, int end) {
		selecting = true;
		beginselect = begin;
		endselect=end;
	}

	protected void setSeeThrough() { this.isSeeThrough = true; }

	protected void setSeeThroughLevel(int level) { 
		this.seeThroughLevel = level; 
	}

	protected Vector<String> getLabels() {return labels;}

	public Vector<Integer> getRows() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getRows(); 
		} 
		// A copy, so callers cannot change the layout table.
		return new Vector<Integer>(this.rows);
	}

	public int getOffset() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getOffset(); 
		} 
		return this.stoffset; 
	}
	
	public int getLastOffset() { 
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getLastOffset(); 
		} 
		return this.lastoffset; 
	}
	
	public int getNextOffset() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getNextOffset(); 
		} 
		return this.nextoffset; 
	}
	
	public int getLastRow() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getLastRow(); 
		} 
		return this.stlastrow; 
	}

	public int getTextMax() { 
		if (this.stringOfLabels == null) return TEXTMAX;
		// Hidden labels plus their two parentheses still use stored room; e.g. "a,b" leaves 1995.
		return TEXTMAX - this.stringOfLabels.length() - 2;  // parentheses
	}

	public boolean isLabels() { 
		// labels comes from isolateLabels, which gives null when the text has no "(" or no label
		// before a ")".
		if (this.labels != null)
			return true; 
		return false; 
	}

	// statement drawing

	@Override
	public int draw(Graphics g, 
					Rectangle d, 
					int top, 
					int offset, 
					MyCaret mycaret, 
					boolean drawit, 
					CharFormat dcf,
					Component c) {

		// Lays out this statement and, when drawit is set, paints rows from offset down to the
		// bottom of d, then returns the y just below the statement including spacing.
		int indent = d.x;
		if (this.options.getShowLevel()) indent += 20;
		// Layout is rebuilt only when the rectangle or display format differ from the last call.
		if (!d.equals(savedD) || !dcf.equals(savedCf)) {
			savedD = new Rectangle(d);
			savedCf = new CharFormat(dcf);
			calcsizes = true;
		}
			
		// decide if this is a see-thru
		boolean seethrough = this.options.getSeeThrough();
		if (! seethrough) {
			this.seeThroughStatement = null;
		} else {
			this.seeThroughStatement = this.checkSeeThrough();
		}
		// there is a seethrough to draw
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.draw(g,d,top,offset,
												 mycaret,drawit,dcf,c);
		}

		// The statement's own format takes precedence over the display format.
		CharFormat drawcf = dcf;
		if (this.statementcf != null) {
			drawcf = this.statementcf;
		}

		drawn = false;
		stoffset = offset;
		sttop = top;
		// 18 pixels per level; e.g. level 2 with d.x 10 and levels shown gives 10+20+36 = 66.
		stleft = (this.sb.getLevel()*2*9) + indent;
		if (isSeeThrough)  stleft = (this.seeThroughLevel * 2 * 9) + indent;	// cur doc level
		stright = d.width;
		// Rows wrap 10 pixels short of the right edge.
		computeOffsets(g,d.width - (stleft + 10),offset,drawcf);
		
		g.setFont(drawcf.getFont());
		FontMetrics fm = g.getFontMetrics();
		this.stheight = fm.getHeight();

		if (isSeeThrough)
			g.setColor(new Color(140,97,54));			// brown
		else
			g.setColor(Color.black);
			
		// Page statements show red when page mode is off.
		if (isPage() && !this.options.getPageMode())
			g.setColor(Color.red);

		int place = top;
		// Painting starts at the row beginning at offset, or at row 0 when offset is not a row
		// start.
		int row = this.rows.indexOf(offset);
		if (row < 0) row = 0;
		int height = this.heights.elementAt(row).intValue();
		if (height == 0) height = this.stheight;
		this.lastoffset = 0;
		this.nextoffset = 0;
		// Rows are painted while a whole row still fits above d.height, stopping at the last row
		// or the options' line count.
		while (place < d.height-height) {
			drawn = true;
			int index = this.rows.elementAt(row).intValue();
			int rowlength;
			// A row ends where the next starts; the last row runs to length.
			if (row < this.rows.size()-1)
				rowlength = 
					this.rows.elementAt(row+1).intValue()-index;
			else {
				rowlength = this.length-index;
			}
			int sleft = (this.sb.getLevel()*2*9) + indent;
			if (this.isSeeThrough)  sleft = (this.seeThroughLevel * 2 * 9) + indent;	// cur doc level
			int linelength = this.lengths.elementAt(row).intValue();
			// e.g. width 600 and a 200-pixel row with d.x 10 start at 200; with d.x 60 they start
			// at 230.
			if (this.isCenter())
				if (d.x < 50)
					sleft = (d.width-linelength)/2;
				else
					sleft = (d.width + d.x - linelength)/2;
			if (this.isRight())
				sleft = d.width-linelength;
			if (drawit) {
				// Four overlaps are handled: the selection ends inside the row, lies within it,
				// starts inside and runs past, or covers it; first+last of 0 means no overlap.
				if (this.selecting && this.endselect != 0) {
					int first = 0;
					int last = 0;
					int lineend = index + rowlength - 1;
					// lineend is the row's last index, bumped past the end on the final row so a
					// selection to the end of text is highlighted.
					if (index + rowlength == this.length) 
						lineend++;
					if (index >= this.beginselect && 
						index < this.endselect && lineend > this.endselect)  {
						first = index;
						last = this.endselect;
					} else if (this.beginselect > index && 
							   this.endselect < lineend) {
						first = this.beginselect;
						last = this.endselect;
					} else if (this.beginselect > index &&
							   lineend > this.beginselect &&
							   this.endselect >= lineend) {
						first = this.beginselect;
						last = lineend;
					} else if (index >= this.beginselect &&
							   this.endselect >= lineend) {
						first = index;
						last = lineend;
					}
					if (first+last != 0) {
						Point p = computecaretxy(g,first,
												 new Dimension(d.width,d.height),
												 drawcf);
						int selleft = p.x;
						p = computecaretxy(g,last,
										   new Dimension(d.width,d.height),
										   drawcf);
						int selright = p.x;
						Color savecolor = g.getColor();
						g.setColor(Color.lightGray);
						g.setPaintMode();
						g.fillRect(selleft,place,selright-selleft,height);
						g.setColor(savecolor);
					}
				}
				// The baseline sits 3 pixels above the row's bottom.
				drawline(g, this.text, index, 
						 rowlength, sleft, place+height-3,drawcf);
				// The outline level number goes at the left of the first row only.
				if (index == 0 && this.options.getShowLevel() &&
					!isNoLevels())
					g.drawString(doc.whatsMyLevel(this.sb,"."),d.x,place+height-3);
			}
			this.lastoffset = index;
			place += height;
			row++;
			this.nextoffset = 0; // placed here in case offset in row zero
			if (row >= this.rows.size() || row >= this.options.getNlines())
				break;
			height = this.heights.elementAt(row).intValue();
			this.nextoffset = this.rows.elementAt(row).intValue();
		}
		// Falls back to 12 pixels when no row height was found.
		if (height == 0) height = 12;
		if (drawit && this.options.getShowDate()) {
			drawDateLine(g,d,place,height);
			place += height;
		}
		this.stlastrow = row-1;
		if (place == top) place = top + this.stheight;  // no rows yet
		// Spacing 1 adds a whole row height, 2 a half and 3 a third; e.g. height 15 with spacing 2
		// adds 7.
		int spacing = this.options.getSpacing();               // add extra space after
		if (spacing==1) place += height;
		if (spacing==2) place += height/2;
		if (spacing==3) place += height/3;
		this.stbottom = place;
		if (this.isSeeThrough) this.stbottom = place;
		// The caret is placed only when it belongs to this statement's document and block and lies
		// at or after the first painted offset.
		if (mycaret != null && 
			mycaret.isDocStatement(this.doc,getBlockNumber())) {
			this.caretoffset = mycaret.getOffset();
			Point p = computecaretxy(g, this.caretoffset,
									 new Dimension(d.width,d.height),
									 drawcf);
			if (this.caretoffset >= offset) {
				// The -1 and -6 shifts are undone by the +1 and +6 in cursorKey.
				mycaret.setCaret(p.x-1,p.y-6);
				focus = true;
			}
		}
		return place;
	}
	
	private void drawline(Graphics g, byte[] text, int index, int rowlength, int x, int y,
						  CharFormat dcf) {
		// Paints one row in runs of equal format, moving x by the widths cached in sizes, so
		// computeOffsets must have run for this text.
		CharFormat currentcf = dcf;
		g.setFont(currentcf.getFont());
		FontMetrics fm = g.getFontMetrics();
		int count = rowlength;
		int start = index;
		if (this.sf==null) { 				// no formatting, draw the text as is
			if (rowlength != 0)
				g.drawBytes(text, index, rowlength, x, y);
			return;
		}
		// A format change at index ends the current run; the character at index begins the next
		// one.
		while (count > 0) {
			CharFormat charcf = this.sf.getCharFormat(dcf,index);
			if (!charcf.isEqual(currentcf)) {
				if (start != index) {
					int newx = x;
					g.drawBytes(text, start, index - start, x, y);
					for (int i=start; i<index; i++)		// advance x past the drawn run
						newx += sizes[i];
					if (currentcf.isUnderline())
						g.drawLine(x,y+1,newx,y+1);
					x = newx;
					start = index;
				}
				currentcf = charcf;
				g.setFont(currentcf.getFont());
				fm = g.getFontMetrics();
				index += 1;
			} else {
				index += 1;
			}
			count--;
		}
		int newx = x;
		if (start != index) {
			g.drawBytes(text, start, index - start, x, y);
			for (int i=start; i<index; i++)
				newx += sizes[i];
		}
		// Underlining for the last run, from its start x to its end.
		if (currentcf.isUnderline())
			g.drawLine(x,y+1,newx,y+1);
	}
	
	public void playDraw(Graphics g, Rectangle d, CharFormat dcf) {
		// Lays out the statement from offset 0 without painting; calcsizes is forced, so the
		// tables are always rebuilt.
		boolean seethrough = this.options.getSeeThrough();
		if (! seethrough) {
			this.seeThroughStatement = null;
		} else {
			this.seeThroughStatement = this.checkSeeThrough();
		}
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.playDraw(g,d,dcf);
			return;
		}
		if (!d.equals(savedD)) {
			savedD = new Rectangle(d);
			calcsizes = true;
		}
			
		int indent = d.x;
		if (this.options.getShowLevel()) indent += 20;

		CharFormat drawcf = dcf;
		if (this.statementcf != null) {
			drawcf = this.statementcf;
		}

		// A local that leaves the stleft field unchanged.
		int stleft = (this.sb.getLevel()*2*9) + indent;
		if (this.isSeeThrough)  stleft = (this.seeThroughLevel * 2 * 9) + indent;	// cur doc level
		calcsizes = true;
		computeOffsets(g,d.width - (stleft + 10),0,drawcf);
	}

	private void computeOffsets(Graphics g, int width, int offset, CharFormat dcf) {
		// Built before the early return, so callers pay for it even when the layout is kept.
		String textstr = new String(this.text, 0, length, java.nio.charset.StandardCharsets.ISO_8859_1);	// one char a byte, as drawBytes draws them
		
		if (!calcsizes) return;
		calcsizes = false;
		rows.removeAllElements();
		heights.removeAllElements();
		lengths.removeAllElements();

		// blank is the offset of the last space or line break in the row, with 0 meaning none;
		// linelength and blankheight record width and height just before it.
		int blank = 0, tl = 0, index = offset, maxheight = 0, blankheight = 0, linelength = 0;
		
		rows.addElement(index);
		CharFormat currentcf = sf.getCharFormat(dcf,index);
		g.setFont(currentcf.getFont());

		FontMetrics fm = g.getFontMetrics();
		while (index < this.length) {
			// A blank or line break is a break point; its own width is not included in linelength.
			if (32 == this.text[index] || 13 == this.text[index] ||	10 == this.text[index]) {
				blank = index;
				linelength = tl;
				blankheight = maxheight;
			} 
			CharFormat localcf = this.sf.getCharFormat(dcf,index);
			if (!currentcf.isEqual(localcf)) {
				currentcf = localcf;
				g.setFont(currentcf.getFont());
				fm = g.getFontMetrics();
			}
			int cw = fm.charWidth(textstr.charAt(index));
			sizes[index] = (short)cw;
			tl += cw;
			if (fm.getHeight() > maxheight) maxheight = fm.getHeight();
			// A row ends when the width is reached or at a line break; with 10-pixel characters,
			// width 100 and "aaaa bbbbbbb", the tenth character ends the row and the next row
			// starts at 5, after the blank.
			if ((tl >= width) || (text[index]==13) || (text[index]==10)){
				if (0 != blank) {
					index = blank + 1;
					maxheight = blankheight;
				}
				lengths.addElement(linelength);
				heights.addElement(maxheight);
				rows.addElement(index);
				// Steps back one so that the increment at the loop's end lands on the recorded row
				// start.
				if (index == blank + 1) index = index - 1;
				maxheight = 0;
				tl = 0;
				blank = 0;
				linelength = 0;
			} 
			index += 1;
		}
		// The last row's start was added earlier, so only its width and height are added here.
		lengths.addElement(tl);
		heights.addElement(maxheight);
	}

	@Override
	public LabelString doubleClick(MyCaret mycaret) throws NoSuchElementException {
		// Finds the link or word around the caret: a <...> label is returned as a LabelString, and
		// a plain word returns null, selected only when the SCJ option is set.
		int linkoffset;
		int startbl = -1, endbl = -1, startbr = -1, endbr = -1, i, temp;
		final String punct = " !?[](){}'\"";

		linkoffset = mycaret.getOffset();
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.doubleClick(mycaret); 
		}
		// A caret offset of -1 means no position, reported as an exception.
		if (-1 == linkoffset) throw new NoSuchElementException("<>");
		CharFormat f = sf.getCharFormat(null, linkoffset);
		byte style = f.getStyle();
		temp = linkoffset;
		// The backward scan stops at "<", so the caret is inside a link, or at an earlier ">", so
		// it is not; it also records the nearest punctuation before the caret.
		while (0 <= linkoffset) {
			// With SDL on and a styled character under the caret, a change of style marks the edge
			// just as a bracket would.
			if (this.options.getSDL() && style != 0) {			// is current char style & look for change
				f = sf.getCharFormat(null, linkoffset);
				byte tstyle = f.getStyle();
				if (tstyle != style) {
					startbr = linkoffset;		// style change same as bracket
					break;
				}
			} else {							// breakup at simple delimiters
				if (-1 != punct.indexOf(this.text[linkoffset]) && linkoffset != temp && startbl == -1)  {
					startbl = linkoffset;
				}
			}
			if ('<' == this.text[linkoffset]) {			// scan backwards for '<' or '>' to see if click inside brackets of a statement
				startbr = linkoffset;
				break;
			} else if ('>' == this.text[linkoffset] && linkoffset != temp) {
				if (startbl == -1)
					startbl = linkoffset;
				break;	// not inside <> brackets give up
			} 
			linkoffset -= 1;
		}
		i = mycaret.getOffset();
		temp = i;
		// The forward scan stops at ">" or at a later "<", recording the first punctuation from
		// the caret on.
		while (i < this.length) {						// search forwards selecting a word
			if (this.options.getSDL() && style != 0) {			// is current char style & look for change
				f = this.sf.getCharFormat(null, i);
				if (f.getStyle() != style) {
					endbr = i;		// style change same as bracket
					break;
				}
			} else {											// breakup at simple delimiters
				if (-1 != punct.indexOf(this.text[i]) && endbl == -1){
					endbl = i;
				}
			}
			if (62 == this.text[i]) {
				endbr = i;
				break;
			}
			if (60 == this.text[i] && i != temp) {
				if (endbl == -1)
					endbl = i;
				break;
			}
			i += 1;
		}
		if (endbl == -1)
			endbl = this.length;
		if (-1 == startbr && this.options.getSCJ()) {
			this.beginselect = startbl+1;
			this.endselect = endbl;
			this.selecting = true;
			return null; 			// select the word, no link
		}
		// Word bounds are used unless both brackets were found; e.g. "see <notes> now" with the
		// caret on "t" finds 4 and 10 and returns "notes".
		if (-1 == startbr) {					// text selection
		  linkoffset = startbl;
		  i = endbl;
		}
		if (-1 != startbr && -1 == endbr) {
		  linkoffset = startbl;
		  i = endbl;
		}
		if (-1 != startbr && -1 != endbr) {
		  linkoffset = startbr;
		  i = endbr;
		}
		// A space right after the start gives no label.
		if (this.text[linkoffset+1] == 32) {
			return null;
		}
		String label = new String(this.text, linkoffset+1, i-linkoffset-1);
		if (label.compareTo("") == 0) return null;
		LabelString ls = new LabelString(label,options,doc);
		return ls;
	}
	
	public boolean shiftClick(DocView docview, MouseEvent e, int x, int y) {
		CharFormat drawcf;
		
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.shiftClick(docview,e,x,y); 
		}
		// Only extends an existing selection to the clicked offset; a click off this statement
		// changes nothing.
		if (!this.selecting) return false;
		drawcf = docview.getDisplayCharFormat();
		if (this.statementcf != null) {
			drawcf = this.statementcf;
		}
		this.caretoffset = computecaretoffset(docview.getGraphics(),x,y,
												  docview.getViewSize(),
												  drawcf);
		if (this.caretoffset == -1) return false;
		if (this.caretoffset < this.beginselect) this.beginselect = this.caretoffset;
		if (this.caretoffset > this.endselect) this.endselect = this.caretoffset;
		
		return true;
	}
	
	// moves the caret; returns the key code when the move leaves this statement, 0 otherwise

	public int cursorKey(DocView docview, MyCaret mycaret, int code) {
		// Moves the caret one character or row; a move past either end returns the key code so the
		// neighbouring statement can take it.
		this.caretoffset = mycaret.getOffset();
		CharFormat drawcf = docview.getDisplayCharFormat();
		if (this.statementcf != null) {
			drawcf = this.statementcf;
		}
		if (code == KeyEvent.VK_LEFT) {
			if (this.caretoffset <= 0) return code;
			--this.caretoffset;
		} else if (code == KeyEvent.VK_RIGHT) {
			if (this.caretoffset >= this.length) return code;
			this.caretoffset += 1;
		} else if (code == KeyEvent.VK_DOWN) {
			if (this.length == 0) return code;				// empty, give to next statement
			Point p = mycaret.getCaretPoint();
			// The +1 and +6 undo the shifts used when the caret was set, giving the text point.
			int x = p.x + 1;
			int y = p.y + 6;
			int row = getrow(x,y);
			if (row >= this.rows.size()) return code;		// if last row give to next statement
			// Moving y by the current row's height lands it in the next row; with no row there,
			// computecaretoffset gives -1 and the key passes on.
			y = (y + getheight(row)) - 1;					// compute y for next row
			this.caretoffset = computecaretoffset(docview.getGraphics(),x,y,docview.getViewSize(),drawcf);
			if (this.caretoffset == -1) return code;		// if indeterminant to next statement
		} else if (code == KeyEvent.VK_UP) {
			Point p = mycaret.getCaretPoint();				// get current position
			int x = p.x + 1;
			int y = p.y + 6;
			int row = getrow(x,y);
			if (row <= 0) return code;						// if first row give to previous statement
			y = (y - getheight(row-1)) - 1;					// compute y for previous row
			this.caretoffset = computecaretoffset(docview.getGraphics(),x,y,docview.getViewSize(),drawcf);
			if (this.caretoffset == -1) return code;
		}
		mycaret.setCaretStatement(this.doc, this.getBlockNumber(), this.caretoffset);
		Point p = computecaretxy(docview.getGraphics(), this.caretoffset,
								 docview.getViewSize(),drawcf);
		mycaret.setCaret(p.x-1,p.y-6);
		mycaret.showCaret();
		return 0;
	}

	@Override
	public boolean mouseDown(DocView docview, MyCaret mycaret, MouseEvent e, int x, int y) {
		CharFormat tcf;
		CharFormat drawcf;
		
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.mouseDown(docview,mycaret,e,x,y);
		} 
		// The snapshot is taken before anything changes, so unDo returns to the state before this
		// click.
		this.backupStatement();
		drawcf = docview.getDisplayCharFormat();
		if (this.statementcf != null) {
			drawcf = this.statementcf;
		}
		this.selecting = false;
		this.beginselect = 0;
		this.endselect = 0;
		this.startselect = 0;
		if (this.isSeeThrough)
			this.startselect = 0;
		// The caret is placed only when the statement already has focus.
		if (this.focus) {
			this.caretoffset = computecaretoffset(docview.getGraphics(),x,y,
												  docview.getViewSize(),
												  drawcf);
			if (this.caretoffset != -1) {
				mycaret.setCaretStatement(this.doc, this.getBlockNumber(), this.caretoffset);
				this.caretoffset = mycaret.getOffset();
				this.backupCaretOffset = this.caretoffset;
				Point p = 
					computecaretxy(docview.getGraphics(), this.caretoffset,
								   docview.getViewSize(),
								   drawcf);
				mycaret.setHeight(this.stheight);
				mycaret.setCaret(p.x-1,p.y-6);
				mycaret.showCaret();
			}
			// The typing format comes from the character before the caret, or the first character
			// at offset 0; zero face or size are filled from the display format before the style
			// menus are updated.
			if (this.caretoffset < 0) {
				tcf = drawcf;
			} else if (this.caretoffset == 0) {
				tcf = this.sf.getCharFormat(drawcf,this.caretoffset);
			} else {
				tcf = this.sf.getCharFormat(drawcf,this.caretoffset-1);
			}
			if (tcf.getFace() == 0) {
				tcf = new CharFormat(drawcf.getFace(), tcf.getSize(), 
									 tcf.getStyle(), drawcf.getFontTable()); 
		   	}
			if (tcf.getSize() == 0) {
				tcf = new CharFormat(tcf.getFace(), drawcf.getSize(), 
									 tcf.getStyle(), drawcf.getFontTable()); 
		   	}
			docview.getFrame().updateStyleMenus(tcf);
			if (!tcf.isEqual(docview.getDisplayCharFormat()))
				docview.setStatementCharFormat(tcf);
		}
		return true;
	}
	
	@Override
	public boolean mouseUp(DocView docview, MouseEvent e, int x, int y) {
		return true;
	}

	@Override
	public boolean mouseMove(DocView docview, MouseEvent e, int x, int y) {
		return true;
	}
	
	@Override
	public boolean mouseDrag(DocView docview, MouseEvent e, int x, int y) {
		CharFormat currentcf;
		
		currentcf = docview.getDisplayCharFormat();
		if (this.statementcf != null) {
			currentcf = this.statementcf;
		}
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.mouseDrag(docview,e,x,y); 
		} 
		// The first drag event anchors the selection at the caret; later events order the anchor
		// and the pointer, e.g. anchor 5 with pointer 2 selects 2..5 and with pointer 9 selects
		// 5..9.
		if (!this.selecting) {
			this.selecting = true;
			this.beginselect = this.caretoffset;
			this.endselect = this.caretoffset;
			if (this.beginselect != -1)
				this.startselect = this.beginselect;	// one drags with selection on
		} else {
			int i = computecaretoffset(docview.getGraphics(),x,y,
								   docview.getViewSize(),
								   currentcf);
			if (i != -1) {
				if (i <= this.startselect) {
					this.beginselect = i;
					this.endselect = this.startselect;
				} else if (i > this.startselect) {
					this.endselect = i;
					this.beginselect = this.startselect;
				}
			}
		}
		return true;
	}
	
	public boolean removeSelected() {
		
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.removeSelected();
		} 
		if (this.selecting) {
			this.dirty = true;
			this.calcsizes = true;
			// Deletes one character at beginselect per step, shifting the rest left; e.g.
			// "abcdefg" with 2..5 becomes "abfg".
			int numselect = this.endselect - this.beginselect;
			this.selecting = false;
			this.caretoffset = this.beginselect;
			while (numselect > 0) {
				sf.deleteCharFormat(this.beginselect,this.length);
				for (int i=this.caretoffset; i<this.length-1; i++)
					this.text[i] = this.text[i+1];
				--this.length;
				--numselect;
			}
			return true;
		}
		return false;
	}

	// adds the selected text as a label in front of the statement

	public void addSelectedLabel(CharFormat dcf) {
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.addSelectedLabel(dcf);
			return; 
		} 
		// Puts the selected text first in the label list; a format is inserted at offset 0 for
		// each added byte so formats stay aligned with the text.
		if (!this.selecting) return;
		CharFormat drawcf = dcf;
		if (this.statementcf != null) {
			drawcf = this.statementcf;
		}
		
		String newLabel = new String(this.text, this.beginselect, this.endselect - this.beginselect);
		// Nothing is added when the label would push the text past TEXTMAX.
		if (this.length + newLabel.length() > TEXTMAX) return;
		if (this.stringOfLabels != null) {
			// Labels already hidden: e.g. "a" with offset 3 plus "x" gives "x,a", inserts 2
			// formats and sets offset 5, the length of "(x,a)".
			int oldOffset = this.stringOfLabels.length() + 2;
			this.stringOfLabels = newLabel + "," + this.stringOfLabels;
			int insertLength = newLabel.length()+1;
			for (int i = 0; i < insertLength; ++i) {
				this.sf.insertCharFormat(drawcf, 0, this.length);
			}
			this.sf.setLabelOffset(oldOffset + insertLength);
		} else {
			boolean parensExist = false;
			this.stringOfLabels = this.separateLabels();
			if (this.stringOfLabels == null) {
				this.stringOfLabels = newLabel;
			} else {
				this.stringOfLabels = newLabel + "," + this.stringOfLabels;
				parensExist = true;
			}
			// Otherwise the labels end up back in the text; with no earlier list, restoreText
			// builds "(label)" in front.
			this.text = this.restoreText();
			this.sf.setLabelOffset(0);
			// The label and its comma, or the label and its two parentheses.
			int insertLength = newLabel.length()+1;
			if (parensExist == false) {
				insertLength += 1;
			}
			for (int i = 0; i < insertLength; ++i) {
				this.sf.insertCharFormat(drawcf, 0, this.length);
			}
		}
		this.selecting = false;
		this.beginselect = 0;
		this.endselect = 0;
		this.dirty = true;
		this.calcsizes = true;
	}
	
	public void removeCharAtCursor() { 
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.removeCharAtCursor();
			return;
		} 
		// Removes the character before the caret, as a backspace does; nothing happens at offset
		// 0.
		if (this.caretoffset > 0) {
			this.dirty = true;
			this.calcsizes = true;
			sf.deleteCharFormat(--this.caretoffset,this.length);
			for (int i=this.caretoffset; i<this.length-1; i++)
				this.text[i] = this.text[i+1];
			--this.length;
			this.selecting = false;
		}
	}
	
	public int getCaretOffset() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getCaretOffset();
		} 
		return this.caretoffset; 
	}
	
	public void setCaretOffset(int co) {
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.setCaretOffset(co);
		} 
		this.caretoffset = co;
	}
	
	public StatementFormat getStatementFormat() { 
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.getStatementFormat();
		} 
		return this.sf; 
	}
	
	public void insertString(String str, CharFormat cf) {
		// getBytes uses the platform's default charset; each resulting byte goes in with the same
		// format.
		byte[] strtext = str.getBytes();
		int len = strtext.length;
		for (int i=0; i<len; i++) {
			insertChar(strtext[i],cf);
		}
	}

	
	public void insertChar(int key, CharFormat cf) {
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.insertChar(key,cf); 
			return;
		} 
		// Ignored while no caret position is set; the format is inserted first so it matches the
		// shifted bytes.
		if (this.caretoffset < 0) return;
		this.dirty = true;
		this.calcsizes = true;
		this.sf.insertCharFormat(cf,this.caretoffset,this.length);
		int i;
		// Shifts from length down so no byte is overwritten before it moves.
		for (i=this.length; i>this.caretoffset; i--)
			this.text[i] = this.text[i-1];
		this.text[this.caretoffset] = (byte) key;
		this.length++;
		this.caretoffset++;
		this.selecting = false;
	}
	
	@Override
	public void updateSelectedCharFormat(CharFormat ucf) {
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.updateSelectedCharFormat(ucf); 
			return;
		} 
		// Formats change one offset at a time over the selection, and layout is redone because
		// widths can change.
		if (this.selecting) {
			int numselect = this.endselect - this.beginselect;
			for (int i=0; i<numselect; i++)
				this.sf.updateCharFormat(ucf,this.beginselect+i);
			this.dirty = true;
			this.calcsizes = true;		// changes character width for whole statement
		}
	}
	
	@Override
	public void updateSelectedCharFormatstyle(CharFormat ucf, int newstyle) {
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.updateSelectedCharFormatstyle(ucf,newstyle); 
			return;
		} 
		if (this.selecting) {
			int numselect = this.endselect - this.beginselect;
			for (int i=0; i<numselect; i++)
				this.sf.updateCharFormatstyle(ucf,this.beginselect+i,newstyle);
			this.dirty = true;
			this.calcsizes = true;		// changes character width for whole statement
		}
	}

	@Override
	public void updateSelectedCharFormatfont(CharFormat ucf, int newfont, int newsize) {
		if (this.seeThroughStatement != null) {
			this.seeThroughStatement.updateSelectedCharFormatfont(ucf,newfont,newsize); 
			return;
		} 
		if (this.selecting) {
			int numselect = this.endselect - this.beginselect;
			for (int i=0; i<numselect; i++)
				this.sf.updateCharFormatfont(ucf,beginselect+i,newfont,newsize);
			this.dirty = true;
			this.calcsizes = true;		// changes character width for whole statement
		}
	}
	
	@Override
	public CharFormat getCharFormat(int index) {
		if (seeThroughStatement != null) {
			return seeThroughStatement.getCharFormat(index); 
		} 
		// Looked up over a Times 12 base format, so the result does not depend on the display
		// format.
		return sf.getCharFormat(new CharFormat("Times", (short) 12, (byte) 0, new FontTable()),index);
	}

	@Override
	public String returnSelected() {
		if (this.seeThroughStatement != null) {
			return this.seeThroughStatement.returnSelected(); 
		} 
		if (!this.selecting)
			return null;
		return (new String(this.text, this.beginselect, this.endselect - this.beginselect));
	}

	// private methods for manipulating text

	private int getrow(int x, int y) {
		// Walks row heights down from sttop and returns the first row whose bottom reaches y, or 0
		// when y is below every row.
		int rowy = this.sttop;
		int nrows = rows.size();
		
		for (int row=0;row<nrows;row++) {
			int h = heights.elementAt(row);
			if (rowy + h >= y) return row;
			rowy += h;
		}
		return 0;
	}

	private int getheight(int row) {
		return heights.elementAt(row);
	}

	// compute the caret offset from a point; -1 if the point
	// is not on a character of this statement
		
	private int computecaretoffset(Graphics g, int x, int y, Dimension d, CharFormat dcf) {
		// Maps a point to the offset whose left half or earlier contains x; e.g. a row starting at
		// offset 10 with 8-pixel characters at stleft 20 and x 33 gives 12, since x is past the
		// midpoint of character 11.
		int nrows = rows.size();
		int rowy = this.sttop;
		int rowx = this.stleft;
		FontMetrics fm = g.getFontMetrics(dcf.getFont());
		// An empty statement always yields offset 0.
		if (this.length == 0) return 0;									// always there
		for (int i=0;i<nrows;i++) {
			int o = this.rows.elementAt(i);
			int e = this.length;
			if (i < nrows-1) e = this.rows.elementAt(i+1);
			int h = this.heights.elementAt(i);
			if (rowy+h > y) {
				int linelength = this.lengths.elementAt(i);
				if (this.isCenter())
					rowx = (d.width-linelength)/2;
				if (this.isRight())
					rowx = d.width-linelength;
				int j;
				for (j=o; j<e; j++) {
					if (rowx + (sizes[j]/2) > x)
						return j;
					rowx += sizes[j];
					// A point beyond stright within the row yields -1.
					if (rowx > this.stright)
						return -1;		// click to the right of line
				}
				return j;
			}
			rowy += h;
		}
		return -1;							//did not find click in statement
	}
	
	// compute the caret position for a statement offset
	
	private Point computecaretxy(Graphics g, int of, Dimension d, CharFormat dcf) {
		// Maps an offset to a point: y is the bottom of the offset's row, x the row start plus the
		// widths of the characters before it.
		int o, h;
		int nrows = this.rows.size();
		FontMetrics fm = g.getFontMetrics(dcf.getFont());
		h = fm.getHeight();
		int carety = this.sttop;
		int caretx = this.stleft;
		if (of > TEXTMAX) return new Point(caretx, carety);		// default origin
		if (of < 0) return new Point(caretx, carety);
		int linelength = this.lengths.elementAt(0);
		// An empty statement still gets one line of room below sttop.
		if (this.length == 0) carety = this.sttop + h;			// still need some room for caret		
		o = 0;
		int preo = 0;
		for (int i=0;i<nrows;i++) {
			o = this.rows.elementAt(i);
			h = this.heights.elementAt(i);
			// Stops at the first row starting past the offset, so preo is the start of the
			// offset's row.
			if (o > of) break;
			linelength = this.lengths.elementAt(i);
			preo = o;
			carety = carety + h;
		}
		o = preo;
		if (this.isCenter())
			caretx = (d.width-linelength)/2;
		if (this.isRight())
			caretx = d.width-linelength;
		for (int j=o; j<of; j++) {
			caretx += sizes[j];
		}
		return new Point(caretx,carety);
	}

	// pick out and create a list of label (string) from a paren delimitered text array

	private Vector<String> isolateLabels() {
		// Splits "(...)" at commas, skipping leading spaces of each label; e.g. "( a, b)" gives
		// "a" and "b", and trailing spaces are kept.
		Vector<String> v = null;
		int start = 0, stop = 0;
		if ('(' != this.text[0]) return null;
		for (int i=1; i<length; i++) {			// start after the opening paren
			if (')' == this.text[i]) {
				stop = i;
				break;
			}
			if (start == 0 && text[i]==' ')
				continue;
			if (start == 0)
				start = i;
			if (this.text[i] == ',') {
				if (v == null)
					v = new Vector<String>();
				String s = new String(this.text,start,i-start);
				v.addElement(s);
				start = 0;
			}
		}
		// The last label counts only when a closing ")" was found.
		if (start != 0 && stop != 0) {
			if (v == null)
				v = new Vector<String>();
			String s = new String(this.text,start,stop-start);
			v.addElement(s);
			start = 0;
		}
		return v;
	}

	// resolve differences between label list after edit and at entry

	protected void comparelabels(Vector<String> oldlabels, Vector<String> newlabels) {
		// Compares the lists without regard to case: e.g. old [Red, blue] and new [red, green] add
		// green and delete blue.
		int i, oi;
		boolean found = false;
		Labels labels = doc.getLabels();
		if (oldlabels == null && newlabels == null) return;
     	// With no old list, each new label is added; with no new list, each old one is deleted.
     	if (oldlabels == null) {
     		int newsize = newlabels.size();
     		for (i=0; i<newsize; i++) 					// every label in a new statement is a new addLabel
     			labels.addLabel(newlabels.elementAt(i),getBlockNumber());
     		return;
     	}
     	if (newlabels == null) {
     		int oldsize = oldlabels.size();
     		for (oi=0; oi<oldsize; oi++)  				// every old label is a delete label
     			labels.delLabel(oldlabels.elementAt(oi),getBlockNumber());
     		return;
     	}
		int oldsize = oldlabels.size();
		int newsize = newlabels.size();
		for (i=0; i<newsize; i++) {
			found = false;
			String ns = newlabels.elementAt(i);
			for (oi=0;oi<oldsize; oi++) {
				String os = oldlabels.elementAt(oi);
				if (os.equalsIgnoreCase(ns)) {
					found = true;
					break;
				}
			}
			if (!found) {
				labels.addLabel(ns, getBlockNumber());
			}
		}
		for (oi=0; oi<oldsize; oi++) {
			found = false;
			String os = oldlabels.elementAt(oi);
			for (i=0;i<newsize; i++) {
				String ns = newlabels.elementAt(i);
				if (ns.equalsIgnoreCase(os)) {
					found = true;
					break;
				}
			}
			if (!found) {
				labels.delLabel(os, getBlockNumber());
			}
		}	
	}
	
	// returns the statement this one shows through to when it starts with a <link>

	private TextStatement checkSeeThrough() {
		// Only text starting with "<" and with its labels not hidden can show through; a second
		// "<" before ">" stops the search.
		int len = 0;
		if (this.stringOfLabels != null) {
			return null;
		} 
		if (this.text[0] != '<') return null;
		for (int i=1; i<this.length; i++) {
			if (this.text[i] == '<')
				return null;
			if (this.text[i] == '>') {
				len = i+1;
				break;
			}
		}
		String link = new String(this.text, 0, len);
		LabelString ls = new LabelString(link,this.options,this.doc);
		// Needs a frame to resolve the link; without one, or when the link names no document,
		// there is no see-through.
		ThWindow frame = this.options.getFrame();
		if (frame == null) return null;
		DocLink dl = new DocLink(frame,ls,0,0);
		Doc newd = dl.getDocument();
		if (newd == null) return null;
		int block = dl.getBlock();
		// The cached statement is reused when it is still the same document and block, so it keeps
		// its state across draws.
		if (this.seeThroughStatement != null && 
			this.seeThroughStatement.getDoc() == newd && 
			this.seeThroughStatement.getBlockNumber() == block) 
			return this.seeThroughStatement;
		TextStatement newcthru = (TextStatement)
			newd.getStatement(block,this.options);
		if (newcthru != null) {
			// The fetched statement is marked and takes this block's level for its indent.
			newcthru.setSeeThrough();
			newcthru.setSeeThroughLevel(this.sb.getLevel());
		}
		return newcthru;
	}

	/**
	 * Cuts "(...)" off the front of the text and returns its contents; e.g. "(a)xy" gives "a",
	 * text "xy" and length 2.
	 */
	private String separateLabels() {
		String sOL = null;
		int li = 0;
		if (this.text[0] != '(') return sOL;
		for (int i=1; i<this.length; i++) {
			if (this.text[i] == ')') {
				li = i;
				break;
			}
		}
		if (li != 0) {
			sOL = new String(this.text, 1, li-1);
			// The label offset is set past ")" so format lookups match the shortened text.
			sf.setLabelOffset(++li);			// skip over label paren
			// Copies length+1 bytes so the terminating zero moves too.
			for (int i=li; i<this.length+1; i++)
				this.text[i-li] = this.text[i];
			this.length = this.length - li;
		}
		return sOL;
	}

	/**
	 * Builds a new zero-terminated array of "(" labels ")" and text, grows length by the labels
	 * plus 2 and clears stringOfLabels; callers must keep the returned array.
	 */
	protected byte[] restoreText() {
		if (this.stringOfLabels == null) return this.text;
		byte[] txt = new byte[TEXTMAX+TEXTEXTRA];
		int outi = 0;
		byte[] buf = this.stringOfLabels.getBytes();
		txt[outi++] = '(';
		for (int i=0; i<this.stringOfLabels.length(); i++) {
			txt[outi++] = buf[i];
		}
		txt[outi++] = ')';
		for (int i=0; i<this.length; i++) {
			txt[outi++] = this.text[i];
		}
		txt[outi] = 0;
		this.length = this.length + this.stringOfLabels.length() + 2;
		this.stringOfLabels = null;
		return txt;
	}
	
	private void backupStatement() {
	
		// Copies the format, text bytes, length, labels, dirty state and any headers;
		// backupCaretOffset is set by mouseDown after the caret is placed.
		this.backupSf = sf.copyStatementFormat(this.length);
		this.backupStatementCf = sf.getStatementFormat();
		this.backupLength = this.length;
		this.backupStringOfLabels = null;
		if (this.stringOfLabels != null) {
			this.backupStringOfLabels = this.stringOfLabels;
		}
		if (this.backupText == null) {
			this.backupText = new byte[TEXTMAX+TEXTEXTRA];
		}
		for (int i=0; i<this.length; i++)
			this.backupText[i] = this.text[i];
		this.backupDirty = this.isDirty();
		if (this.rhead != null) {
			this.backupRHead = this.rhead;
		}
		if (this.lhead != null) {
			this.backupLHead = this.lhead;
		}
		if (this.rfoot != null) {
			this.backupRFoot = this.rfoot;
		}
		if (this.lfoot != null) {
			this.backupLFoot = this.lfoot;
		}
		this.backedup = true;
	}

	private void restoreStatement() {
	
		// The saved format object is reinstated as it is, and only length bytes of text are copied
		// back.
		this.sf = this.backupSf;
		this.statementcf = this.backupStatementCf;
		this.length = this.backupLength;
		this.caretoffset = this.backupCaretOffset;
		// Labels are restored only when some were hidden at backup time.
		if (this.backupStringOfLabels != null) {
			this.stringOfLabels = this.backupStringOfLabels;
		}
		this.dirty = this.backupDirty;
		for (int i=0; i<this.length; i++)
			this.text[i] = this.backupText[i];
		// Each saved header or footer is used once and then cleared.
		if (this.backupRHead != null) {
			this.rhead = this.backupRHead;
			this.backupRHead = null;
		}
		if (this.backupRFoot != null) {
			this.rfoot = this.backupRFoot;
			this.backupRFoot = null;
		}
		if (this.backupLHead != null) {
			this.lhead = this.backupLHead;
			this.backupLHead = null;
		}
		if (this.backupLFoot != null) {
			this.lfoot = this.backupLFoot;
			this.backupLFoot = null;
		}
		this.backedup = false;
		// The restored text needs a new layout before the next draw.
		this.calcsizes = true;
	}
}
