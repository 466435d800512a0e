import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * This class defines a thinker document. Each document owns a block0 object and a hashtable of
 * blocks (both of which may be briefly dirty on an individual basis);
 * a document will maintain a cache of the StatementBlock and ChainBlock objects
 * once they are created.
 * The document knows its own opencount (the number of users that currently have this document open).
 * This controls how document close requests are handled.
 * The document provides a single point to get an objects for statements, chains, options and labels;
 * anyone needing these entities will obtain them from this document (and all interesting
 * things are contained in a document).
 * Documents may be saved or reverted.
 */
class Doc {
	int opencount;
	String filename;
	String fullname;
	String home;
	String mode;
	RandomAccessFile file;
	Block0 block0;
	Hashtable<Integer, CacheBlock> blocks;
	Hashtable<Integer, StatementBlock> statementblocks;
	Hashtable<Integer, ChainBlock> chainblocks;
	int revertblk;

	/**
	 * Creates a document from a filename and mode.
	 * The same filename might be opened for read access (mode = "r"), for
	 * ready write access (mode = "rw"), to create a new file (mode = "rw").
	 * @param f The filename
	 * @param m The mode
	 */
	public Doc(String f, String m) throws IOException {

		/* Set all the filenames */
		filename = f;
		mode = m;
		// The path is made absolute first so home is the containing directory even when f is
		// relative, and filename keeps only the last name part.
		File tfile = new File(f);
		fullname = tfile.getAbsolutePath();
		File afile = new File(fullname);
		home = afile.getParent();
		filename = afile.getName();

		/* Create Hashtables To Hold Data Blocks */
		blocks = new Hashtable<Integer, CacheBlock>();
		statementblocks = new Hashtable<Integer, StatementBlock>();
		chainblocks = new Hashtable<Integer, ChainBlock>();

		/* Open File */
		String tname = fullname;
		// Opening read-only first only tests existence, since "rw" mode would create a missing
		// file. If the exact name is absent, the name with ".tkr" appended is tried, and failure
		// of that throws to the caller.
		try {
			file = new RandomAccessFile(tname, "r"); /* test it */
		} catch (IOException e) { /* try the version with .tkr suffix */
			tname = fullname + ".tkr";
			file = new RandomAccessFile(tname, "r"); /* test it */
		}
		file.close();
		// fullname keeps the name without ".tkr" even when the suffixed file is the one opened.
		file = new RandomAccessFile(tname, mode); /* Open it */

		/* set up the document */
		block0 = new Block0(this); /* Read BLOCK0 */
		// A file without the expected block0 marker is closed and rejected, leaving no open
		// handle.
		if (!block0.isMagic()) {
			file.close();
			file = null;
			throw new IOException(fullname);
		}
		opencount = 1;
		revertblk = 0;

	}

	/**
	 * Does a hard close, permits the opencount to be overridden.
	 */
	public void doHardClose(ThWindow frame) {
		// Forcing the count to 1 makes doClose take the real-close path whatever the number of
		// users.
		opencount = 1;
		doClose(frame);
	}

	/**
	 * Performs a soft close - decrements the opencount, possibly asks to save, then
	 * closes the document.  It is an error to close a document when opencount is zero.
	 * @param frame The frame being closed
	 */
	public void doClose(ThWindow frame) {

		/* If dirty, give user the chance to save changes */
		String query = "Save Changes - " + filename;
		// The save prompt comes before the count check, so every close of a shared document can
		// ask.
		if (needSave()) {
			int n = JOptionPane.showConfirmDialog(frame, query, "Save or Discard Changes",
					JOptionPane.YES_NO_OPTION);
			if (n == JOptionPane.YES_OPTION) {
				doSave();
			}
		}

		/* May be many users, only decrement on last one */
		if (opencount > 1) {
			// Only counts above 1 are decremented here; DocManager.closeDoc decrements before
			// calling, so its final close arrives with 0 and falls through to the real close.
			opencount--;
			return;
		}

		/* Opencount = 0, so really close (if that document is open) */
		if (file == null) {
			return;
		}
		// The handle is dropped even if close fails, so isOpen reports false either way.
		try {
			file.close();
		} catch (IOException e) {
			file = null;
		}
		file = null;
		opencount = 0;
		revertblk = 0;
	}

	/**
	 * Returns true is a document is open.
	 * @return TRUE for open, FALSE for closed
	 */
	public boolean isOpen() {
		if (file == null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the home directory of a document.
	 * @return   The document's home directory
	 */
	public String getHome() {
		return home;
	}  

	/**
	 * Transform a potentially relative path to an absolute path.
	 * @param fn The filename to make absolute
	 * @return   The makeAbsolute object
	 */
	public String makeAbsolute(String fn) {
		// A closed document yields an empty string rather than a path.
		if (file == null) {
			return "";
		}
		// A null name means the document itself.
		if (fn == null) {
			return fullname;
		}
		// fn must be non-empty, since charAt(0) is read. Only a leading '/' counts as absolute;
		// anything else is joined to home with '/'.
		if (fn.charAt(0) == '/') {
			return fn;
		}
		return home + "/" + fn;
	}

	/**
	 * Increments the document's opencount.
	 */
	public void incrementOpencount() {
		opencount++;
	}

	/**
	 * Decrements the document's opencount.
	 * @return     The decremented Opencount
	 */
	public int decrementOpencount() {
		opencount--;
		return opencount;
	}            

	/**
	 * Gets the fully qualified file name of the document's file.
	 * @return   The document's full name
	 */
	public String getFullname() {
		return fullname;
	}

	/**
	 * Gets the file name of the document's file, without its directory.
	 * @return   The document's file name
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Gets the first statement hash value.
	 * @return   The document's first statement hash value
	 */
	public int getFirstHash() {
		return block0.getFirstHash();
	}

	/**
	 * Gets the Number of Statements.
	 * @return   The Number of Statements
	 */
	public int getNStatements() {
		return block0.getNstatements();
	}

	/**
	 * Updates the block0.nstatements and writes block0.
	 * @param ns Number of Statements
	 */
	public void setNStatements(int ns) {
		block0.setNstatements(ns);
		block0.putBlock();
	}

	/**
	 * Gets the first avail value.
	 * @return   Document's first avail value
	 */
	public int getFirstAvail() {
		return block0.getFirstAvail();
	}     

	/**
	 * Gets the FreeHead.
	 * @return   The document's freehead
	 */
	public int getFreeHead() {
		return block0.getFreeHead();
	}

	/**
	 * Clears the StatementBlock and ChainBlock caches.
	 */
	public void purgeCaches() {
		statementblocks.clear();
		chainblocks.clear();
	}

	/**
	 * Gets the Block0 from the document.
	 * @return   The document's Block0
	 */
	public Block0 getBlock0() {
		return block0;
	}        

	/**
	 * Gets the StatementBlock from the document.
	 * @param blocknumber The block number desired
	 * @return   The document's StatementBlock 
	 */
	public StatementBlock getStatementBlock(int blocknumber) {

		/* Return NULL if closed */
		if (file == null) {
			return null;
		}

		/* See if already there and if so, just return it */
		StatementBlock sb = statementblocks.get(blocknumber);
		// Cached objects are shared: every caller for the same block gets the same instance until
		// the caches are purged, saved or reverted.
		if (sb != null) {
			return sb;
		}

		/* Otherwise build it from blocknumber and put it in the table */
		sb = new StatementBlock(this, blocknumber);
		statementblocks.put(blocknumber, sb);
		return sb;
	}        

	/**
	 * Gets a new StatementBlock from the document.
	 * @return   The new StatementBlock
	 */
	public StatementBlock getStatementBlock() {

		/* Return NULL if closed */
		if (file == null) {
			return null;
		}

		// The new block is cached under the number it was given, so later lookups by that number
		// find it.
		StatementBlock sb = new StatementBlock(this);
		statementblocks.put(sb.getBlockNumber(), sb);
		return sb;

	}

	/**
	 * Given a document, gets the first statement block.
	 * @return The first statement's block
	 */
	public StatementBlock getOriginStatementBlock() {
		return getStatementBlock(block0.getFirstBlock());
	}        

	/**
	 * Gets the ChainBlock from the document.
	 * @param blocknumber The block number desired
	 * @return   The document's ChainBlock
	 */
	public ChainBlock getChainBlock(int blocknumber) {

		/* Return NULL if closed */
		if (file == null) {
			return null;
		}

		/* First test to see if already there */
		ChainBlock cb = chainblocks.get(blocknumber);
		if (cb != null) {
			return cb;
		}

		/* Otherwise, build it from block number and put in hashtable */
		cb = new ChainBlock(this, blocknumber);
		chainblocks.put(blocknumber, cb);
		return cb;
	}        

	/**
	 * Gets a new ChainBlock from the document.
	 * @return   The new ChainBlock
	 */
	public ChainBlock getChainBlock() {

		/* Return NULL if closed */
		if (file == null) {
			return null;
		}

		ChainBlock cb = new ChainBlock(this);
		chainblocks.put(cb.getBlockNumber(), cb);
		return cb;
	}

	/**
	 * Gets the Statement associated with a block number.
	 * @param blocknumber The Block Number
	 * @param opts The Document's Options
	 * @return       A Statement
	 */
	public Statement getStatement(int blocknumber, Options opts) {

		/* Return NULL if closed */
		if (file == null) {
			return null;
		}
		return StatementFactory.make(this, blocknumber, opts);
	}

	/**
	 * Gets a new Statement from the document.
	 * @param opts The Document's Options
	 * @param isimage Make Image of Document
	 * @return      A Statement
	 */
	public Statement getStatement(Options opts, boolean isimage) {
		/* Return NULL if closed */
		if (file == null) {
			return null;
		}

		return StatementFactory.make(this, opts, isimage);
	} 

	/**
	 * Gets the Statement associated with a block number.
	 * @param blocknumber The STatement's Block Number
	 * @return       A Statement
	 */
	public TextStatement getStatement(int blocknumber) {
		return (TextStatement) StatementFactory.make(this, blocknumber);
	}    

	/**
	 * Gets a new Statement from the document.
	 * @return      A Statement
	 */
	public TextStatement getStatement() {
		return (TextStatement) StatementFactory.make(this);
	}       

	/**
	 * Gets the Labels object from a document.
	 * @return   A Document's Labels
	 */
	public Labels getLabels() {
		return new Labels(this);
	} 

	/**
	 * Gets the Options object from a document.
	 * @param frame The frame used by the Dialog to get parameters
	 * @return   A Document's Options
	 */
	public Options getOptions(ThWindow frame) {
		return new Options(this, frame);
	}        

	/**
	 * Returns a boolean that indcates whether or not there are any dirty blocks
	 * in the hash table.
	 * @return   TRUE - yes it needs saving/FALSE - it does not
	 */
	public boolean needSave() {
		// Dirty means any block is held in the cache table; putBlock with todisk false fills it,
		// and save, save-as and revert empty it.
		return !blocks.isEmpty();
	}        

	/**
	 * Dumps the list of dirty blocks and makes them clean.
	 */
	public boolean doSave() {

		/* Return if closed */
		if (file == null) {
			return false;
		}

		/* Get each dirty block, compute file offset and write to disk */
		Enumeration<CacheBlock> e = blocks.elements();
		while (e.hasMoreElements()) {
			CacheBlock cb = e.nextElement();
			// Each block is 128 bytes at offset block*128; block 3 starts at byte 384.
			byte[] tbuf = new byte[128];
			cb.getData(tbuf, 0);
			int blk = cb.getBlock();
			// Writing with todisk true bypasses the cache table, so the entries being enumerated
			// are not replaced during the loop. A failed write keeps every block dirty.
			if (!putBlock(tbuf, 0, blk, true)) {
				return false;
			}
		}

		/* Once blocks are written, empty hash tables */
		blocks.clear();
		// The statement and chain caches are dropped too, so later lookups rebuild them from the
		// blocks now on disk.
		statementblocks.clear();
		chainblocks.clear();
		revertblk = 0;
		return true;
	}

	/**
	 * SaveAs dumps the list of dirty blocks to the file.
	 * @param fname The file to be written to
	 * @return TRUE if it worked else FALSE
	 */
	public boolean doSaveAs(String fname) {

		// The whole file is copied in 4096-byte chunks, then the dirty blocks are laid over the
		// copy, leaving the open file unchanged.
		byte[] buf = new byte[4096];
		RandomAccessFile ofile;
		try {
			ofile = new RandomAccessFile(fname, "rw");
		} catch (IOException ioe) {
			return false;
		}

		/* Copy all the blocks */
		try {
			int bytes = 0;
			int lenread = 4096;
			file.seek(0);
			ofile.seek(0);
			// A short read ends the loop: a 10000-byte file is copied as 4096, 4096 and 1808
			// bytes. A file that is an exact multiple of 4096 ends on the -1 read.
			while(lenread == 4096) {
				lenread = file.read(buf, 0, 4096);
				if (lenread > 0) { /* -1 at end of file */
					ofile.write(buf, 0, lenread);
				}
			}
		} catch (IOException ioe) {
			try {
				ofile.close();
			} catch (IOException ioce) {
			}
			return false;
		}

		/* From list previously read, write modified blocks */
		Enumeration<CacheBlock> e = blocks.elements();
		while (e.hasMoreElements()) {
			CacheBlock cb = e.nextElement();
			byte[] tbuf = new byte[128];
			cb.getData(tbuf, 0);
			int blk = cb.getBlock();
			try {
				// Dirty blocks overwrite their 128-byte slots in the copy, or extend it for blocks
				// past its end.
				ofile.seek(blk * 128);
				ofile.write(tbuf, 0, 128);
			} catch (IOException ioe) {
				try {
					ofile.close();
				} catch (IOException ioce) {
				}
				return false;
			}
		}

		try {
			ofile.close();
		} catch (IOException ioe) {
		}

		/* Once blocks are written, empty hash tables */
		blocks.clear();
		statementblocks.clear();
		chainblocks.clear();
		return true;
	}         

	/**
	 * Does a revert.
	 * @return The id of the block to move to
	 */
	public int doRevert() {

		/* Return if closed */
		if (file == null) {
			return 0;
	    }

		/* Empty hash tables */
		blocks.clear();
		statementblocks.clear();
		chainblocks.clear();

		/* Re-read block0 */
		block0 = new Block0(this);

		/* Give back the revert block */
		return revertblk;
	}

	/**
	 * Gets the block to move to for a revert.
	 * @return The id of the block to move to
	 */
	public int getRevertBlk() {
		return revertblk;
	}            

	/**
	 * Sets the block to move to for a revert to zero.
	 */
	public void clearRevertBlk() {
		revertblk = 0;
	}            

	/**
	 * Sets the block to move to for a revert.
	 * @param blk The block to move to
	 */
	public void setRevertBlk(int blk) {
		revertblk = blk;
	}

	/**
	 * Puts a cache block into the document, also takes a boolean indicating whether
	 * this is a write-through (or just cached).
	 * @param buf Buffer to put
	 * @param offset Offset int he buffer
	 * @param blocknumber Block Number
	 * @param todisk To Disk or Cache
	 */
	public boolean putBlock(byte[] buf, int offset, int blocknumber, boolean todisk) {

		/* Return if closed */
		if (file == null) {
			return false;
		}

		/* If not to disk, just put into hash table */
		if (!todisk) {
			// A cached block replaces any earlier cached copy of the same number and reaches disk
			// only on save.
			blocks.put(blocknumber, new CacheBlock(this, blocknumber, buf, offset));
			return true;
		}

		/* Otherwise, seek to the proper position and write page */
		try {
			file.seek(blocknumber * 128);
			file.write(buf, offset, 128);
		} catch (IOException e) {
			// A failed write is reported on standard output and to the caller.
			System.out.println("Write Failed");
			return false;
		}
		return true;
	}

	/**
	 * Gets a cache block from the document.
	 * @param buf Buffer to put
	 * @param offset Offset int he buffer
	 * @param blocknumber Block Number
	 */
	public void getBlock(byte[] buf, int offset, int blocknumber) {

		/* Return if closed */
		if (file == null) {
			return;
		}

		/* See if the block is there, and if so use it */
		CacheBlock cb = blocks.get(blocknumber);
		// A dirty cached copy takes precedence over the disk contents.
		if (cb != null) {
			cb.getData(buf, offset);
			return;
		}

		/* Otherwise, do it the hard way and read the block */
		try {
			// A read past end of file or an IOException is not reported; buf then holds whatever
			// the read left there.
			file.seek(blocknumber * 128);
			file.read(buf, offset, 128);
		} catch (IOException e) {
		}
	}

	/**
	 * Gets the First Block value.
	 * @return   The First Block Value
	 */
	public int getFirstBlock() {
		return block0.getFirstBlock();
	}

	/**
	 * Sets the First Block value.
	 * @param fb First Block Value
	 */
	public void setFirstBlock(int fb) {
		block0.setFirstBlock(fb);
		block0.putBlock();
	}       

	/**
	 * Gets the Resources Block value.
	 * @return   The Resources Block Value
	 */
	public int getResourcesBlock() {
		return block0.getResources();
	}     

	/**
	 * Sets the Resources Block value.
	 * @param block The Block of Resources
	 */
	public void setResourcesBlock(int block) {
		block0.setResources(block);
		block0.putBlock();
	}       

	/**
	 * Given a NEXT, UP position, compute document index.
	 * @param blk The block to get position for
	 * @return  The position of the block
	 */
	public int getPosition(int blk) {

		/* Return 0 if closed */
		if (file == null) {
			return 0;
		}

		// Counts the statements before blk in document order, so the first statement is 0. Each
		// earlier sibling adds itself plus getV2Nstatements, each ancestor adds one. With earlier
		// siblings holding 3 and 0 under a top-level parent, the result is 4 + 1 + 1 = 6.
		int position = 0;
		int tblk;

		if (block0.getNstatements() == 0) {
			return 0;
		}

		StatementBlock sb = getStatementBlock(blk);
		while (blk != 0) { /* keep on going until we are at statement 1 */
			while ((tblk = sb.getPrev()) != 0) { /* while there are previous siblings */
				sb = getStatementBlock(tblk); /* back up to previous block */
				position = position + sb.getV2Nstatements() + 1; /* add to position */
			}
			blk = sb.getUp(); /* no (more) prevs, try an up */
			if (blk != 0) { /* if we found one */
				sb = getStatementBlock(blk); /* make it current */
				position++; /* add one to position */
			}
		}
		return position;

	}

	/**
	 * Compute document index from Document position. This is the inverse of getPosition.
	 * @param position Number of Statement in Document
	 * @return  The block corresponding to that statement
	 */
	public int positionToBlock(int position) {

		/* Return 0 if closed */
		if (file == null) {
			return 0;
		}

		int tblk;                            /* temporary blk */
		int myposition = 0;
		int block = getFirstBlock();           /* block iterator */
		StatementBlock sb;

		if (block0.getNstatements() == 0) {
			return block;
		}

		// Walks siblings, skipping a whole sibling and its count while the target lies beyond it,
		// then descends when it lies inside; the last sibling is never skipped.
		while (block != 0) {
			sb = getStatementBlock(block);
			tblk = sb.getNext();
			if (sb.getV2Nstatements() + 1 + myposition <= position && tblk != 0) {
				myposition = myposition + 1 + sb.getV2Nstatements();
			} 
			else 
			{ 
				// The target is this statement or lies in its subtree.
				if (sb.getDown() == 0 || myposition == position) {
					return block;
				}
				myposition++;
				tblk = sb.getDown();
			}
			block = tblk;
		}
		return 0;
	}

	/**
	 * Compute document level.
	 * @param sb Statement's block
	 * @param separator Leveling separator
	 * @return A "n.m" hierarchy specification
	 */
	public String whatsMyLevel(StatementBlock sb, String separator) {

		int count;
		int level;
		int prev;

		/* First, determine statement level */
		level = sb.getLevel();
		prev = sb.getPrev();
		// Statements with format bit 0x20 set are left out of the count, this one included.
		if ((sb.getV2Fmt() & StatementBlock.FMTNOLEVELS) == StatementBlock.FMTNOLEVELS) {
			count = 0;
		} else {
			count = 1;
		}
		while (prev != 0) {
			sb = getStatementBlock(prev);
			if ((sb.getV2Fmt() & StatementBlock.FMTNOLEVELS) != StatementBlock.FMTNOLEVELS) {
				count++;
			}
			prev = sb.getPrev();
		}

		/* If we're at the top-level, return n */
		if (level == 0) {
			// Levels are joined outward from the top, for example "2.3" with separator ".".
			return "" + count;
		}

		/* Otherwise, recursively move up and return "<up>.<count>" */
		sb = getStatementBlock(sb.getUp());
		return whatsMyLevel(sb, separator) + separator + count;
	}

	/**
	 * Compute the page this statement is on and return the page's sb.
	 * @param sb Statement's block
	 * @return the statement that this statement is on
	 */

	public StatementBlock whatsMyPage(StatementBlock sb) {

		// Returns the nearest of this statement and its ancestors that is a page, or null if none
		// is.
		if (sb.isPage()) {
			return sb;
		}
		while (sb.getUp() != 0) {
			sb = getStatementBlock(sb.getUp());
			if (sb == null) {
				return null;
			}
			if (sb.isPage()) {
				return sb;
			}
		}

		return null;
	}

	/**
	 * Validate the location of a statement.
	 * @param block Hypothesized block number
	 * @return True - OK, False bad
	 */
	public boolean validateStatementBlock(int block) {

		StatementBlock sb;
		StatementBlock tsb;

		/* Block number 0 is not a valid statement */
		if (block == 0) {
			return false;
		}

		/* Get statement block - may be illegal block number */
		sb = getStatementBlock(block);
		if (sb == null) {
			return false;
		}

		/* At block number, must not be unused statement block */
		if (sb.isUnused()) {
			return false;
		}       

		/* Must not be isolated */
		if (sb.getPrev() == 0 && sb.getNext() == 0 && sb.getUp() == 0) {
			return false;
		}

		/* If prev, prev's next must match this */
		if (sb.getPrev() != 0) {
			tsb = getStatementBlock(sb.getPrev());
			if (tsb == null) {
				return false;
			}
			if(tsb.getNext() != block) {
				return false;
			}
		}

		/* If next, next's prev must match this */
		if (sb.getNext() != 0) {
			tsb = getStatementBlock(sb.getNext());
			if (tsb == null) {
				return false;
			}
			if(tsb.getPrev() != block) {
				return false;
			}          
		}

		/* If top of chain, chain down's up must match this */
		if (sb.getPrev() == 0 && sb.getUp() != 0) {
			tsb = getStatementBlock(sb.getUp());
			if (tsb == null) {
				return false;
			}
			if(tsb.getDown() != block) {
				return false;
			}

		}

		/* If down, down's up must match this */
		if (sb.getDown() != 0) {
			tsb = getStatementBlock(sb.getDown());
			if (tsb == null) {
				return false;
			}
			if(tsb.getUp() != block) {
				return false;
			}
		}

		return true;
	}            

	/**
	 * Get a free block and update the block0.
	 * @return The new block number
	 */
	public int allocateBlock() {
		byte[] buf = new byte[128];

		int freehead = block0.getFreeHead();
		int firstavail = block0.getFirstAvail();

		// Free blocks form a list linked through the int at offset 16, headed by block0's
		// freehead; byte 23 set to 0x80 marks a block unused.
		if (freehead != 0) { /* If reuse is possible */
			getBlock(buf, 0, freehead); /* Remove previous 1st empty block */
			// Pop the head, then clear the link and unused flag so the reused block reads as
			// fresh. It is only cached, so the file keeps the old content until saved.
			block0.setFreeHead(Cbytes.byteToInt(buf, StatementBlock.chainOffset));
			Cbytes.intToByte(0, buf, StatementBlock.chainOffset);
			buf[StatementBlock.flagsOffset] = 0;
			putBlock(buf, 0, freehead, false);
			block0.putBlock(); /* Update revised block0 */
			return freehead;
		} 
		else { /* Otherwise, firstavail */
			// Without free blocks the file grows by one: block firstavail is written as zeros
			// straight to disk and firstavail moves up by one.
			block0.setFirstAvail(firstavail + 1);
			block0.putBlock(); /* Update revised block0 */
			for (int i = 0; i < 128; i++) { /* Zero extend */
				buf[i] = 0;
			}
			putBlock(buf, 0, firstavail, true); /* Extend file */
			return firstavail;
		}
	}

	/**
	 * Free the named block
	 * @param block The named block to be freed.
	 */
	public void freeBlock(int block) {

		byte[] buf = new byte[128];

		// The old contents are discarded; only the unused flag and the link to the previous
		// freehead survive.
		getBlock(buf, 0, block);           /* Read the citizen */
		for (int i = 0; i < 128; i++) {    /* zero it */
			buf[i] = 0;
		}
		buf[StatementBlock.flagsOffset] = (byte)StatementBlock.UNUSED;   /* Make sure its flagged unused */
		// The previous head must be read before block0 is updated, or the block would link to
		// itself.
		int freehead = block0.getFreeHead();
		Cbytes.intToByte(freehead, buf, StatementBlock.chainOffset);

		putBlock(buf, 0, block, false);

		// Cached statement and chain objects for the block are dropped so they are not served
		// after the block is reused.
		statementblocks.remove(block); /* Remove from cache if present */
		chainblocks.remove(block);
		block0.setFreeHead(block);           /* Update free head */
		block0.putBlock();                 /* Write out free head */
	}
}
