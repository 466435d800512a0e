import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class contains all the stuff for a link to a document.
 */
class DocLink {
	Doc document;
	int block;
	/**
	 * blocks stays null until a second target is added; then it holds all candidates, the original
	 * block first.
	 */
	Vector<Integer> blocks = null;
	Vector<String> labels;
	boolean multiple = false;
	int i;
	String msg = null;
	String modifiers = null;

	/**
	 * Makes a DocLink object.
	 * @param d The Document
	 * @param b The Block the Link points to
	 */
	public DocLink(Doc d, int b) {
		document = d;
		block = b;
	}

	/**
	 * Makes a DocLink object.
	 * @param frame The Frame which the Link is being made
	 * @param ls The Link's LabelString
	 * @param x The x Coordinate
	 * @param y The y Coordinate
	 */
	public DocLink(ThWindow frame, LabelString ls, int x, int y) {

		String fullname;

		document = ls.getDoc();

		/* Find status of the document being linked to - presently open? */
		if (document == null) {                                 /* no filename and we're the doc */
			// Target document: the label's own, else the frame's document, else the named file
			// opened through the manager.
			document = frame.getDoc();
		}
		if (document == null) {                         /* Not us, deal with it */
			fullname = ls.getFilename();                     /* No, try for file */
			document = frame.getDocManager().openDoc(fullname);    /* Try to open it */
		} else {                              /* Is open */
			fullname = document.makeAbsolute(ls.getFilename());    /* Get full path */
			// Paths are compared without case; a different file is opened, which adds a user to it
			// if it is already open.
			if (!fullname.equalsIgnoreCase(document.getFullname())) { /* this is diff? */
				document = frame.getDocManager().openDoc(fullname);  /* Yes, open it */
			}
		}

		/* If we have a document now, try to find the block */
		block = 0;
		if (document != null) {  
			try { /* If the label matches */
				Labels labels = document.getLabels();
				DocLink dl = labels.lookupLabel(ls.getLabel());  /* Get block */
				// x and y both zero means no choice dialog, and the first target is taken.
				if (x == 0 && y == 0) {                         /* Zero, NO Options */
					block = dl.getBlock();                     /* Just one Choice */
				} else {
					block = dl.getBlock(frame, x, y);          /* Else, Simple Response Dialog */
				}
				modifiers = ls.getModifiers();
				if (modifiers != null) {
					// Modifiers are applied after the choice, moving from the chosen block.
					block = dodots(document, block, modifiers);
				}


			} catch (NoSuchElementException ex) {                   /* If label not found */
				// An unknown label leaves no document and block 0; msg says why. A document opened
				// here for the link is closed again.
				if (document != ls.getDoc() && document != frame.getDoc())
					frame.getDocManager().closeDoc(document, frame);
				document = null;
				block = 0;
				msg = ls.getLabel() + " Not Found";
			}
		} else {
			msg = "File: " + fullname + " Not Found";
		}
	}

	/**
	 * Get the Message from the DocLink
	 * @return The Messaage
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * This procedure adds a new block to the DocLink (for a "SIMPLE" link).
	 * @param b Adds a block to the DocLink entity.
	 */
	public void addBlock(int b) {
		if (blocks == null) {
			blocks = new Vector<Integer>();
			// The original block goes in ahead of the first addition, so it stays first in the
			// choice list.
			blocks.addElement(block);
		}
		blocks.addElement(b);
		multiple = true;
	}

	/**
	 * This procedure compares two Document Links.
	 * @param dl Document Link to compare
	 * @return True - they are the same, False not
	 */
	public boolean compare(DocLink dl) {

		if (dl == null) {
			return false;
		}
		// Documents are compared by identity, not by name.
		if (dl.getDocument() != document) {
			return false;
		}
		if (dl.getBlock() != block) {
			return false;
		}
		return true;
	}

	/**
	 * Get the Document this DocLink lives in.
	 * @return Document
	 */
	public Doc getDocument() {
		return document;
	}             

	/**
	 * Get the Document this DocLink lives in, opened again through the document manager if the
	 * window that showed it has since closed it (as a return link's document may be).
	 * @param frame The Frame the Link is being shown in
	 * @return Document
	 */
	public Doc getDocument(ThWindow frame) {
		if (!document.isOpen()) {
			document = frame.getDocManager().openDoc(document.getFullname());
		}
		return document;
	}

	/**
	 * Gets the Block Id for this Link (no options to choose from).
	 * @return The block id for this DocLink entity
	 */  
	public int getBlock() {
		return block;
	}

	/**
	 * This Procedure gets the block for this DocLink - it displays a choice Dialog.
	 * @param frame The Frame this is done within
	 * @param x The x Coordinate
	 * @param y The y Coordinate
	 * @return Id of the Block selected
	 */
	public int getBlock(ThWindow frame, int x, int y) {

		Enumeration<Integer> e;
		Integer I;
		String str;

		/* No problem if there is no choice */
		if (blocks == null) {
			return block;
		}

		/* Otherwise build a label from the start of each candidate statement */
		labels = new Vector<String>();
		e = blocks.elements();
		while (e.hasMoreElements()) {
			I = e.nextElement();
			int blk = I.intValue();
			Statement s = document.getStatement(blk, null);
			int length = s.length;
			// Choice labels show at most the first 60 characters of each statement.
			if (length > 60) {
				length = 60;
			}
			str = new String(s.text, 0, length);
			labels.addElement(str);
		}

		/* Now show the Dialog to get the user's response */
		SimpleResponse r = new SimpleResponse();
		RLDialog d = new RLDialog(frame, blocks, labels, r, x, y, "Choose a Link");
		d.setVisible(true);
		// Returns whatever the dialog stored in r.
		return r.getResponse();
	}

	/**
	 * Given a Document, Block and Modifiers, this returns the transformed block id.
	 * @param doc  The Document
	 * @param blk  The initial Block id
	 * @param mod  The modifiers
	 * @return The transformed block id
	 */
	private int dodots(Doc doc, int blk, String mod) {

		int tblk;
		StatementBlock sb;

		if(mod != null) {

			// Modifiers are read case-insensitively, one move per character, left to right;
			// unknown characters are skipped. s, p, u and d step next, prev, up and down, t and h
			// go to the last and first sibling, and a move with no target leaves blk unchanged.
			// For example "dt" reaches the last child.
			String lmod = mod.toLowerCase();

			while (lmod.length() > 0) {
				char c = lmod.charAt(0);
				if(c == 's') {
					sb = doc.getStatementBlock(blk);
					tblk = sb.getNext();
					if(tblk != 0) {
						blk = tblk;
					}
				}
				if(c == 'p') {
					sb = doc.getStatementBlock(blk);
					tblk = sb.getPrev();
					if(tblk != 0) {
						blk = tblk;
					}
				} else if(c == 'u') {
					sb = doc.getStatementBlock(blk);
					tblk = sb.getUp();
					if(tblk != 0) {
						blk = tblk;
					}
				} else if(c == 'd') {
					sb = doc.getStatementBlock(blk);
					tblk = sb.getDown();
					if(tblk != 0) {
						blk = tblk;
					}
				} else if(c == 't') {
					tblk = blk;
					while (blk != 0) {
						sb = doc.getStatementBlock(blk);
						blk = sb.getNext();
						if (blk != 0) {
							tblk = blk;
						}
					}
					blk = tblk;
				} else if(c == 'h') {
					tblk = blk;
					while(blk != 0) {
						sb = doc.getStatementBlock(blk);
						blk = sb.getPrev();
						if(blk != 0) {
							tblk = blk;
						}
					}
					blk = tblk;
				}
				lmod = lmod.substring(1);	/* get rid of 1st char */
			}
		}
		return blk;
	}
}
