/*
 * Maps one 128-byte document block to fields and back, linking statements into a tree through
 * next, prev, up and down block numbers. A block read from the Doc is decoded in the old layout
 * or, when the V2 flag is set, in the V2 layout. Setters change fields only in memory and mark the
 * block dirty; putBlock encodes every field into the V2 layout and writes it back, so edits are
 * lost without it. removeBranch, insertBranch, newOrigin and setlevel relink neighbouring blocks,
 * write each one back, and keep the per-ancestor and document statement counts in step.
 */
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

  /* real blocks can only either be statement blocks or others */

class StatementBlock {

  /**
   * Bits of the flags byte. Only IMAGE and UNUSED are public, so callers outside this class test
   * the rest through isPage and similar methods.
   */
  private static final int PAGEHEAD = 2;
  private static final int V2 = 4;
  private static final int IFV2ISTABLE = 8;
  private static final int ENCRYPTED = 16;
  private static final int STFONT = 32;
  public static final int IMAGE = 64;
  public static final int UNUSED = 128;
  /**
   * Bits of the v2fmt byte. They share numeric values with the flags bits but apply to a different
   * field.
   */
  public static final int FMTHEADFOOT = 2;
  public static final int FMTEVEN = 4;
  public static final int FMTODD = 8;
  public static final int FMTNOHEADERS = 16;
  public static final int FMTNOLEVELS = 32;
  public static final int FMTRIGHT = 64;
  public static final int FMTCENTER = 128;
  /**
   * Payload sizes that fill the rest of a 128-byte block: 32 + 96 = 128 in the old layout and 48 +
   * 80 = 128 in the V2 layout.
   */
  public static final int STMTMAX = 96;
  public static final int V2STMAX = 80;

  /**
   * Byte offsets of the header fields shared by both layouts.
   */
  private static final int nextOffset = 0;
  private static final int prevOffset = 4;
  private static final int upOffset = 8;
  private static final int downOffset = 12;
  public static final int chainOffset = 16;

  private static final int lengthOffset = 20;
  private static final int levelOffset = 22;
  public static final int flagsOffset = 23;

  private static final int timeOffset = 24;
  private static final int headfootOffset = 28;
  private static final int dataOffset = 32;

  /**
   * V2-layout offsets. They overlap the old data area from byte 32 on, so a block is read in only
   * one of the two layouts.
   */
  private static final int v2eyeOffset = 32;
  private static final int v2fmtOffset = 36;
  private static final int v2needOffset = 37;
  private static final int v2indentOffset = 38;
  private static final int v2idOffset = 39;
  private static final int v2rindentOffset = 43;
  private static final int v2elenOffset = 44;
  private static final int v2nstatementsOffset = 46;
  private static final int v2dataOffset = 48;

  Doc doc;
  /**
   * next, prev, up and down are block numbers, where 0 means no link. chain and headfoot are
   * stored and reloaded without being interpreted here.
   */
  int block, next, prev, up, down,chain, length, level, time, headfoot;
  int flags, v2fmt, v2need, v2indent, v2rindent, v2elen, v2nstatements;
  String v2id;
  /**
   * Set by every put* setter and setPage/setImage and cleared by putBlock(). The setX format
   * methods and setTime change fields without setting it.
   */
  boolean dirty;
  /**
   * data is filled only for old-layout blocks and v2data only for V2 blocks. The field that was
   * not filled stays null for a block read from disk.
   */
  byte data[], v2data[];

  /**
   * Reads block blocknumber from the Doc and decodes it. The V2 flag in byte 23 chooses which
   * layout the bytes from offset 32 on are decoded as.
   */
  public StatementBlock(Doc d, int blocknumber) {
    byte buf[] = new byte[128];
    doc = d;
    block = blocknumber;
    d.getBlock(buf, 0, blocknumber);
    next = Cbytes.byteToInt(buf, nextOffset);
    prev = Cbytes.byteToInt(buf, prevOffset);
    up = Cbytes.byteToInt(buf, upOffset);
    down = Cbytes.byteToInt(buf, downOffset);
    chain = Cbytes.byteToInt(buf, chainOffset);
    length = Cbytes.byteToShort(buf, lengthOffset);
    // Java bytes are signed, so a stored 128 (UNUSED) becomes -128 here. Masking with & still
    // finds the bit, because the sign extension keeps bit 7 set.
    level = buf[levelOffset];
    flags = buf[flagsOffset];
    time = Cbytes.byteToInt(buf, timeOffset);
    headfoot = Cbytes.byteToInt(buf, headfootOffset);
    if ((flags & V2) == 0)  {
      data = new byte[STMTMAX];
      for (int i = 0; i < STMTMAX; i++)
        data[i] = buf[dataOffset+i];
    } else {
      v2fmt = Cbytes.charToShort(buf[v2fmtOffset]);
      v2need = Cbytes.charToShort(buf[v2needOffset]);
      v2indent = Cbytes.charToShort(buf[v2indentOffset]);
      // The four id bytes are decoded with the platform charset, including the trailing zero byte
      // that putBlock writes.
      v2id = new String(buf,v2idOffset, 4);
      v2rindent = Cbytes.charToShort(buf[v2rindentOffset]);
      v2elen = Cbytes.byteToShort(buf, v2elenOffset);
      v2nstatements = Cbytes.byteToShort(buf, v2nstatementsOffset);
      v2data = new byte[V2STMAX];
      for (int i = 0; i < V2STMAX; i++)
        v2data[i] = buf[v2dataOffset+i];
    }
    dirty = false;
  }
  
/* This creates only minimal valid statement bodies */

  public StatementBlock(int blk) { 
  	// Builds an in-memory V2 block with no Doc attached and no disk write. Its payload is the
  	// fixed text below.
  	block = blk;
  	flags = V2;
  	v2data = new byte[V2STMAX];
  	next = prev = up = down = chain = length = level = time = headfoot =0;
  	v2fmt = v2need = v2indent = v2nstatements = 0;
  	v2id = "UNK ";
  	dirty = false;
    
    String copyright = "Thinker 2.2, Copyright \u00A9 1992, Acme Works";
    
    // length counts chars, and the loop copies that many bytes. This assumes one byte per char and
    // a text of at most 80 chars, or v2data overflows.
    length = copyright.length();
    byte[] buf = copyright.getBytes();
    for (int i = 0; i < length; i++)
    	v2data[i] = buf[i];
     
  }

/* Create a new statement block */

  public StatementBlock(Doc d) {
    // Takes a fresh block number from the Doc and writes the zeroed V2 block at once, so the
    // number is backed by on-disk contents.
    doc = d;
    block = doc.allocateBlock();
    flags = V2;
    v2data = new byte[V2STMAX];
    next = prev = up = down = chain = length = level = time = headfoot =0;
    v2fmt = v2need = v2indent = v2nstatements = 0;
    v2id = "UNK ";
    dirty = false;
    putBlock();
  }

   public boolean isDirty() {
    return dirty;
  }

  public int  getBlockNumber() {
    return block;
  }

  public int getNext() {
    return next;
  }

  /**
   * The put* setters only change the in-memory copy. A later putBlock() is needed to persist the
   * change.
   */
  public void  putNext(int newnext) {
    next=newnext;
    dirty = true;
  }

  public int  getDown() {
    return down;
  }

  public void  putDown(int newdown) {
    down=newdown;
    dirty = true;
  }

  public int  getUp() {
    return up;
  }

  public void  putUp(int newup) {
    up=newup;
    dirty = true;
  }

  public int  getPrev() {
    return prev;
  }

  public void  putPrev(int newprev) {
    prev=newprev;
    dirty = true;
  }

  public int  getChain() {
    return chain;
  }

  public void  putChain(int newchain) {
    chain=newchain;
    dirty = true;
  }

  public int  getLength() {
    return length;
  }

  public void  putLength(int newlength) {
    length = newlength;
    dirty = true;
  }

  public int  getLevel() {
    return level;
  }

  public void  putLevel(int newlevel) {
    level =newlevel;
    dirty = true;
  }

  public int  getHeadFoot()
  {
    return headfoot;
  }

  public void  putHeadFoot(int newheadfoot) {
    headfoot=newheadfoot;
    dirty = true;
  }

// ** V2 stuff

  public int  getV2Nstatements() {
    return v2nstatements;
  }

  public void  putV2Nstatements(int newns) {
    v2nstatements=newns;
    dirty = true;
  }

  /**
   * Converts the stored 32-bit seconds value to Java epoch milliseconds. A stored 0 means no time
   * and is returned as 0 with no conversion.
   */
  public long  getTime() {
    long t = time;
    // Treats the int as unsigned. For example, a stored -1 becomes 4294967295.
    if (t <0) t += 4294967296L;
    if (t!=0) {
      t -= 2208988800L;
      t += 3600*7;		/* time zone offset in seconds */
      t *= 1000;		/* to milliseconds */
    }
    return t;
  }

  /**
   * Reverses getTime: Unix seconds plus the 1900 offset, minus the same zone offset that getTime
   * adds back, so the two round-trip.
   */
  public void setTime() {
    Date date = new Date();
    long t = (date.getTime())/1000;		/* as a long */
    t += 2208988800L;				/* seconds from 1900 to 1970 */
    t -= 3600*7;					/* time zone offset in seconds */

    // The cast keeps only the low 32 bits. Values above 2^31 are stored as negative ints, and
    // getTime undoes this.
    time = (int) t;
  }

  public Doc getDoc() {
    return doc;
  }
 
  public int getV2Fmt() {
    return v2fmt;
  }

  public void putV2Fmt(int newv2fmt) {
    v2fmt = newv2fmt;
    dirty = true;
  }

  public int getV2Need() {
    return v2need;
  }

   public void putV2Need(int newv2need) {
    v2need = newv2need;
    dirty = true;
  }

  public int getV2Indent() {
    return v2indent;
  }

  public void putV2Indent(int newv2indent) {
    v2indent = newv2indent;
    dirty = true;
  }

  public int getV2Rindent() {
    return v2rindent;
  }

  public void putV2Rindent(int newv2rindent) {
    v2rindent = newv2rindent;
    dirty = true;
  }

  public String getV2Id() {
    return v2id;
  }

  public void putV2Id(String vi) {
    v2id  = vi;
    dirty = true;
  }

  public boolean isNoLevels() {
    return ((v2fmt & FMTNOLEVELS ) == FMTNOLEVELS);
  }

  public boolean isNoHeaders() {
    return ((v2fmt & FMTNOHEADERS ) == FMTNOHEADERS);
  }

  public boolean isCenter() {
    return ((v2fmt & FMTCENTER ) == FMTCENTER);
  }

  public boolean isRight() {
    return ((v2fmt & FMTRIGHT ) == FMTRIGHT);
  }

  public boolean isEven() {
    return ((v2fmt & FMTEVEN ) == FMTEVEN);
  }

  public boolean isOdd() {
    return ((v2fmt & FMTODD ) == FMTODD);
  }

  /**
   * Each setter clears its bit first and sets it again only when b is true, so other format bits
   * are kept.
   */
  public void setNoLevels(boolean b) {
    v2fmt &= (~FMTNOLEVELS);
    if (b) { v2fmt |= FMTNOLEVELS; }
  }

  public void setNoHeaders(boolean b) {
    v2fmt &= (~FMTNOHEADERS);
    if (b) { v2fmt |= FMTNOHEADERS; }
  }
 
  public void setCenter(boolean b) {
    v2fmt &= (~FMTCENTER);
    if (b) { v2fmt |= FMTCENTER; }
  }

  public void setRight(boolean b) {
    v2fmt &= (~FMTRIGHT);
    if (b) { v2fmt |= FMTRIGHT; }
  }

  public void setEven(boolean b) {
    v2fmt &= (~FMTEVEN);
    if (b) { v2fmt |= FMTEVEN; }
  }

  public void setOdd(boolean b) {
    v2fmt &= (~FMTODD);
    if (b) { v2fmt |= FMTODD; }
  }

  /**
   * Copies at most 80 bytes, even when a larger length is asked for. buf must have room from
   * boffset on.
   */
  public void getV2Data(byte[] buf, int boffset, 
			int length) {
    if (length > V2STMAX)
      length = V2STMAX;
    for (int i=0;i<length;i++)
      buf[boffset+i] = v2data[i];
  }

  /**
   * Clamps length to 80 and returns the count copied. A request for 100 bytes copies 80 and
   * returns 80.
   */
  public int putV2Data(byte[] buf, int boffset, 
		       int length) {
		/* Returns number of bytes taken */

    if (length > V2STMAX)
      length = V2STMAX;
    for (int i=0;i<length;i++)
      v2data[i] = buf[boffset+i];
    dirty = true;
    return length;
  }

  /**
   * isText and isImage are exact opposites, since both depend only on the IMAGE bit.
   */
  public boolean isText() {
    if ((flags & IMAGE) == 0)
      return true;
    return false;
  }

  public boolean isImage() {
    if ((flags & IMAGE) != 0)
      return true;
    return false;
  }

  public boolean isUnused() {
    if ((flags & UNUSED) != 0)
      return true;
    return false;
  }

  public boolean isPage() {
    if ((flags & PAGEHEAD) != 0)
      return true;
    return false;
  }

  /**
   * Changes only the PAGEHEAD bit and leaves all other flags as they are.
   */
  public void setPage(boolean sp) {
    if (sp)
      flags |= PAGEHEAD;
    else
      flags &= ~(PAGEHEAD);
    dirty = true;
  }

  public void setImage(boolean isimage) {
    if (isimage)
      flags |= IMAGE;
    else
      flags &= ~IMAGE;
    dirty = true;
  }

  /**
   * Encodes every field into a new 128-byte buffer and hands it to the Doc, then clears dirty.
   */
  public void putBlock() {
    byte[] buf = new byte[128];
    byte[] v2eye = "!V2".getBytes();

    // The block is always written in the V2 layout, whatever layout it was read in, so the V2 flag
    // is forced on.
    flags |= V2;
    Cbytes.intToByte(next, buf, nextOffset);
    Cbytes.intToByte(prev, buf, prevOffset);
    Cbytes.intToByte(up, buf, upOffset);
    Cbytes.intToByte(down, buf, downOffset);
    Cbytes.intToByte(chain, buf, chainOffset);

    Cbytes.shortToByte((short)length, buf, lengthOffset);
    buf[levelOffset] = (byte) level;
    buf[flagsOffset] =(byte) flags;
    Cbytes.intToByte(time, buf, timeOffset);
    Cbytes.intToByte(headfoot, buf, headfootOffset);

    // Writes the marker text into bytes 32-34 with a zero at 35.
    for (int i=0;i<3;i++)
      buf[v2eyeOffset+i] = v2eye[i];
    buf[v2eyeOffset+3] = 0;
    buf[v2fmtOffset] = (byte) v2fmt;
    buf[v2needOffset] = (byte) v2need;
    buf[v2indentOffset] = (byte) v2indent;
    // Only the first three id bytes are stored, followed by a zero. v2id must encode to at least
    // three bytes.
    byte[] tb = v2id.getBytes();
    for (int i = 0; i < 3; i++)
      buf[v2idOffset+i] = tb[i];
    buf[v2idOffset+3] = 0;
    buf[v2rindentOffset] = (byte) v2rindent;
    Cbytes.shortToByte((short)v2elen, buf, v2elenOffset);
   Cbytes.shortToByte((short)v2nstatements, buf, v2nstatementsOffset);
    for (int i=0;i<V2STMAX;i++)
      buf[v2dataOffset+i] = v2data[i];
    doc.putBlock(buf, 0, block, false);
    dirty = false;
  }


  /**
   * Writes the same 128-byte V2 encoding straight into a file, at offset block*128. Block 5, for
   * example, goes at byte 640. It leaves dirty unchanged.
   */
  public void putBlock(RandomAccessFile raf) throws IOException {
    byte[] buf = new byte[128];
    byte[] v2eye = "!V2".getBytes();

    flags |= V2;
    Cbytes.intToByte(next, buf, nextOffset);
    Cbytes.intToByte(prev, buf, prevOffset);
    Cbytes.intToByte(up, buf, upOffset);
    Cbytes.intToByte(down, buf, downOffset);
    Cbytes.intToByte(chain, buf, chainOffset);

    Cbytes.shortToByte((short)length, buf, lengthOffset);
    buf[levelOffset] = (byte) level;
    buf[flagsOffset] =(byte) flags;
    Cbytes.intToByte(time, buf, timeOffset);
    Cbytes.intToByte(headfoot, buf, headfootOffset);

    for (int i=0;i<3;i++)
      buf[v2eyeOffset+i] = v2eye[i];
    buf[v2eyeOffset+3] = 0;
    buf[v2fmtOffset] = (byte) v2fmt;
    buf[v2needOffset] = (byte) v2need;
    buf[v2indentOffset] = (byte) v2indent;
    byte[] tb = v2id.getBytes();
    for (int i = 0; i < 3; i++)
      buf[v2idOffset+i] = tb[i];
    buf[v2idOffset+3] = 0;
    buf[v2rindentOffset] = (byte) v2rindent;
    Cbytes.shortToByte((short)v2elen, buf, v2elenOffset);
    Cbytes.shortToByte((short)v2nstatements, buf, v2nstatementsOffset);
    for (int i=0;i<V2STMAX;i++)
      buf[v2dataOffset+i] = v2data[i];

    raf.seek(block*128);
    raf.write(buf,0,128);
  }

  /**
   * Unlinks this block and its subtree from its siblings and parent, then clears its own links and
   * saves it. The subtree under down stays attached.
   */
  public int removeBranch() {	/* returns the block number or 0 on failure */
    StatementBlock tempblock;
    int nstatements, upblk;

    // A top-level first block with a successor hands the document's first-block role to next
    // before unlinking.
    if (prev == 0 && up == 0) {
    	if (next == 0)			/* can't remove the only top-level block */
    		return 0;
    		doc.setFirstBlock(next);
    }

    if (next != 0) {			/* fix me up from next block */
    	tempblock = doc.getStatementBlock(next);
    	tempblock.putPrev(prev);
    	tempblock.putBlock();
    }
    if (prev != 0) {			/* fix me up from prev block */
    	tempblock = doc.getStatementBlock(prev);
    	tempblock.putNext(next);
    	tempblock.putBlock();
    }
    // Only a first child is pointed to by its parent's down link, so only then does the parent
    // need to be redirected to next.
    if (prev == 0 && up !=0) {	/* fix me up from parent */
    	tempblock = doc.getStatementBlock(up);
    	tempblock.putDown(next);
    	tempblock.putBlock();
    }

    // up is saved before clearing, because the counter loop below walks the former ancestors.
    next = 0;
    upblk = up;
    up = 0;
    prev = 0;

    putBlock();

    if (doc.getNStatements() == 0)
    	;					/* handle undefined statement counters */
    	else {
		    // Each ancestor loses this statement plus its descendants. A branch with 3 statements
		    // below it takes 4 off every ancestor and off the document total.
		    nstatements = getV2Nstatements();	/* remove from all my parents */
		    while (upblk != 0) {	/* statement counter */
		    	tempblock = doc.getStatementBlock(upblk);
		    	tempblock.putV2Nstatements((tempblock.getV2Nstatements() - 1) - nstatements);
		    	tempblock.putBlock();
		    	upblk = tempblock.getUp();
		    }

		    doc.setNStatements((doc.getNStatements() - 1) - nstatements);
    }

    return block;
  }

/* Attempts to insert a new branch under an anchor
 * If level is >0, make multisibling
 * If level is <0, try to insert at up level
 * If level is =0, insert sibling*
 * returns its block number
 */
  public int insertBranch(StatementBlock newblock, int level, int revertblk) { 
    // The anchor is this block. newblock is linked relative to it, and its subtree moves along
    // through its down link.
    int blk = newblock.getBlockNumber();
    int tblk;
    int here;
    StatementBlock oldblock = this;
    int newlevel, oldlevel;
    int nstatements;

    // Blocks from another Doc are rejected with a return of 0, and nothing is changed.
    if (doc == newblock.getDoc())
    	;			/*OK*/		/* it has to be from the same document */
    else
    	return 0;

    here = oldblock.getBlockNumber();	/*anchor*/
    newlevel = newblock.getLevel();	/*proposed new level*/
    oldlevel = newblock.getLevel();
    // The revert block is recorded only if the Doc has none yet, so the first one given is kept.
    if (doc.getRevertBlk() == 0 && revertblk != 0) {
    	doc.setRevertBlk(revertblk);
    }
    // Inserting a block at itself is treated as having no anchor, and it becomes the new first
    // block.
    if (blk == here)
    	here = 0;
    if (here == 0) {		/* first block in document */
    	newOrigin(newblock.getBlockNumber(), revertblk);
    	return newblock.getBlockNumber();
    }
    // A negative level turns into a sibling insert after the anchor's parent. If the anchor is
    // top-level, the block becomes the new first block instead.
    if (level < 0) {		/* try to insert at up level */
    	here = oldblock.getUp();
    	if (here == 0) {		/* new origin */
    		newOrigin(blk, revertblk);
    		return blk;
    	}
    	level = 0;
    	oldblock = doc.getStatementBlock(here);
    }
    // Any nonzero level that reaches this point makes newblock the first child of the anchor, one
    // level deeper, ahead of the existing children.
    if (level != 0) {		/* make multi-sibling */
    	newblock.putUp(here);
    	newblock.putLevel(oldblock.getLevel()+1);
    	newlevel = oldblock.getLevel()+1;
    	newblock.putNext(oldblock.getDown());
    	oldblock.putDown(blk);
    	oldblock.putBlock();
    	tblk = newblock.getNext();
    	newblock.putBlock();
    	if (tblk != 0) {
    		StatementBlock tempblock = doc.getStatementBlock(tblk);
    		tempblock.putPrev(blk);
    		tempblock.putBlock();
    	}
    }
    else {
    	// Sibling insert: newblock takes the anchor's level and parent and is spliced between the
    	// anchor and its old next block.
    	newblock.putPrev(here);
    	newblock.putNext(oldblock.getNext());
    	newblock.putUp(oldblock.getUp());
    	newblock.putLevel(oldblock.getLevel());
    	newlevel = newblock.getLevel();
    	oldblock.putNext(blk);
    	oldblock.putBlock();
    	newblock.putBlock();
    	tblk = newblock.getNext();
    	if (tblk != 0) {
    		StatementBlock tempblock = doc.getStatementBlock(tblk);
    		tempblock.putPrev(blk);
    		tempblock.putBlock();
    	}
    }
    // When the level changed, for example from 2 to 1 after moving under a top-level block, the
    // whole subtree is relevelled so each child sits one deeper than its parent.
    if (newlevel != oldlevel)
    	setlevel(blk, newlevel);
    oldblock.putBlock();

    // A document count of 0 means the counters are not kept, so none are touched.
    if (doc.getNStatements() == 0)
    	;				/* handle undefined statement counters */
    	else {
    		nstatements = newblock.getV2Nstatements();/* add this ones children to all his parents */
    		tblk = newblock.getUp();
    		while (tblk != 0) {
    			StatementBlock tempblock = doc.getStatementBlock(tblk);
    			// Each ancestor gains the new statement plus its descendants. A block with 2
    			// children adds 3 to each.
    			tempblock.putV2Nstatements((tempblock.getV2Nstatements() + 1) + nstatements);	/* statement + children */
    			tempblock.putBlock();
    			tblk = tempblock.getUp();
    		}
    		doc.setNStatements((doc.getNStatements() + 1) + nstatements);
    	}
    return newblock.getBlockNumber();
  }

/*
 * Insert a block as, the new first block (level = 0)
 */

  private void newOrigin(int blk, int revertblk) { 
    // Places blk in front of the current first block at level 0, with no parent and no previous
    // block, and makes it the document's first block.
    StatementBlock newblock, origin;
    int oldblock, nstatements;
    int newlevel;

    // The old first block is read before setFirstBlock changes it, because it becomes blk's next
    // sibling.
    oldblock = doc.getFirstBlock();		// before the insert
    if (doc.getRevertBlk() == 0)
    doc.setRevertBlk(revertblk);
    newblock = doc.getStatementBlock(blk);
    origin   = doc.getStatementBlock(oldblock);
    newlevel = newblock.getLevel();
    // The old level is kept in newlevel, because it decides below whether the children need
    // relevelling.
    newblock.putLevel(0);
    newblock.putNext(origin.getBlockNumber());
    newblock.putPrev(0);
    newblock.putUp(0);
    origin.putPrev(blk);
    doc.setFirstBlock(blk);
    // Only the document total changes, since a top-level block has no ancestors to update.
    if (doc.getNStatements() != 0) {
    	nstatements = newblock.getV2Nstatements();	/* add this one and his children */
    	doc.setNStatements((doc.getNStatements() + 1) + nstatements);
    }
    origin.putBlock();
    newblock.putBlock();
    if (newlevel != 0)
    	setlevel(blk, 0);
  }

  /**
   * Sets branch to level and saves it, then recurses over every child reached through down and the
   * next links. setlevel(b, 0) gives b level 0, its children level 1 and its grandchildren level
   * 2.
   */
  private void setlevel(int branch, int level) { 
    StatementBlock sb = doc.getStatementBlock(branch);
    int tblk;

    sb.putLevel(level);
    sb.putBlock();
    tblk = sb.getDown();
    // Each child is reloaded after its recursive call so that its saved next link is followed to
    // the next sibling.
    while (tblk != 0) {
    	setlevel(tblk, level+1);
    	sb = doc.getStatementBlock(tblk);
    	tblk = sb.getNext();
    }
  }
}


/*******************************************************************************
 * Local Variables:
 * c-file-style: "java"
 * End:
 ******************************************************************************/
