/*
 * Tests for Doc and its helpers, run against .tkr files that Harness creates in a scratch folder.
 * Most tests open their own Doc, change it through the Doc, Labels, Options, StatementBlock or
 * MyReturn calls, and then check the counters and chains that result. Many also save, reopen the
 * file and read it back to show the change reached disk. Expected block numbers rest on a fixed
 * layout: a new document's root statement sits in block 5, and allocation starts at 6. The last
 * tests of the outline build it through the harness and its window, so clipping and forced blocks
 * can be checked in the DocView.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules under the jobs: the .tkr block layout, allocation and the free list, statement
 * chains, options records, the label index, links, branches and their counts, positions, the
 * successor and predecessor under clipping, and the return ring.
 */
public class DocumentTest extends Harness {

	/**
	 * Opens a newly created Harness file read-write as a separate Doc, so the test works on the
	 * document directly and not through a window.
	 */
	Doc make(String name) throws Exception {
		return new Doc(newDoc(name).getPath(), "rw");
	}

	/**
	 * Replaces the text of the statement at that block and returns the statement, so callers can
	 * inspect the blocks the new text used.
	 */
	static Statement write(Doc d, int block, String text) {
		Statement st = d.getStatement(block, null);
		setText(st, text);
		return st;
	}

	@Test
	public void aNewDocumentIsBlockZeroTheIndexTableAndARootStatement() throws Exception {
		File f = newDoc("layout");
		// Six 128-byte blocks: block 0 is the header, blocks 1 to 4 are the index table (all zero
		// while it is empty, as the loop below checks), and block 5 is the root statement.
		assertEquals(6 * 128, f.length());
		byte[] b = new byte[768];
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			raf.readFully(b);
		}
		// The first int of the header is the marker that the next test's all-zero file lacks.
		assertEquals(0x71829304, Cbytes.byteToInt(b, 0));
		assertEquals(5, Cbytes.byteToInt(b, 4));		// first statement
		assertEquals(6, Cbytes.byteToInt(b, 12));		// first block never used
		assertEquals(1, Cbytes.byteToInt(b, 16));		// first index block
		for (int i = 128; i < 5 * 128; i++) {
			assertEquals(0, b[i]);
		}
		// "!V2" sits 32 bytes into block 5, at file offset 5 * 128 + 32 = 672.
		assertEquals("!V2", new String(b, 5 * 128 + 32, 3));
		Doc d = new Doc(f.getPath(), "r");
		assertEquals(1, d.getNStatements());
		assertTrue(text(d.getStatement(5, null)).startsWith("Thinker"));
	}

	@Test
	public void aFileWithoutTheMagicNumberIsRefused() throws Exception {
		File f = new File(dir, "junk.tkr");
		// 256 zero bytes make two empty blocks whose first int is not the marker, so the Doc
		// constructor throws IOException, while DocManager.openDoc returns null.
		java.nio.file.Files.write(f.toPath(), new byte[256]);
		try {
			new Doc(f.getPath(), "r");
			fail();
		} catch (java.io.IOException e) {
			// refused
		}
		assertNull(new DocManager().openDoc(f.getPath()));
	}

	@Test
	public void freedBlocksAreReusedLastFreedFirst() throws Exception {
		Doc d = make("alloc");
		// Blocks 0 to 5 are taken, so allocation starts at the first never-used block, 6 and then
		// 7, leaving that counter at 8. Freeing a and then b makes b the head of the free list.
		// Allocation pops b, then a, leaving the head at 0, and only after that goes back to block
		// 8.
		int a = d.allocateBlock();
		int b = d.allocateBlock();
		assertEquals(6, a);
		assertEquals(7, b);
		assertEquals(8, d.getFirstAvail());
		d.freeBlock(a);
		d.freeBlock(b);
		assertEquals(b, d.getFreeHead());
		assertTrue(d.getStatementBlock(b).isUnused());
		assertEquals(b, d.allocateBlock());
		assertEquals(a, d.allocateBlock());
		assertEquals(0, d.getFreeHead());
		assertEquals(8, d.allocateBlock());
	}

	@Test
	public void longStatementsGoOnInChainBlocksAndShrinkBack() throws Exception {
		Doc d = make("chain");
		// 300 characters are more than one block holds, so the text fills the statement block and
		// two chain blocks. Cutting it down to "short" clears the chain and puts the freed blocks
		// on the free list; each save and reread shows the file holds the current form.
		String longText = "x".repeat(120) + "y".repeat(120) + "z".repeat(60);
		write(d, 5, longText);
		StatementBlock sb = d.getStatementBlock(5);
		assertTrue(sb.getChain() != 0);
		assertTrue(d.getChainBlock(sb.getChain()).getChain() != 0);
		d.doSave();
		assertEquals(longText, text(d.getStatement(5, null)));
		write(d, 5, "short");
		assertEquals(0, d.getStatementBlock(5).getChain());
		assertTrue(d.getFreeHead() != 0);
		d.doSave();
		assertEquals("short", text(d.getStatement(5, null)));
	}

	@Test
	public void optionsRecordsAreReadBack() throws Exception {
		Doc d = make("opts");
		// Every field is set away from its default, and then the records are saved and read back
		// through a second, read-only Doc. ShowDate was never set, so it must read back false.
		Options o = new Options(d, null);
		o.setSpacing(1);
		o.setClipping(3);
		o.setNlines(10);
		o.setHideLabels(true);
		o.setSeeThrough(true);
		o.setShowLevel(true);
		o.setPageMode(true);
		o.setSDL(true);
		o.setPDoHeaders(true);
		o.setPLefthead("Left");
		o.setPRightfoot("date:");
		o.setWindowRect(new java.awt.Rectangle(10, 20, 300, 200));
		o.saveOptions();
		d.doSave();
		Options r = new Options(new Doc(d.getFullname(), "r"), null);
		assertEquals(1, r.getSpacing());
		assertEquals(3, r.getClipping());
		assertEquals(10, r.getNlines());
		assertTrue(r.getHideLabels() && r.getSeeThrough() && r.getShowLevel() && r.getPageMode()
				&& r.getSDL() && r.getPDoHeaders());
		assertFalse(r.getShowDate());
		assertEquals("Left", r.getPLefthead());
		assertEquals("date:", r.getPRightfoot());
		assertEquals(new java.awt.Rectangle(10, 20, 300, 200), r.getWindowRect());
		// saving again replaces the records, so no blocks are lost to them
		int avail = d.getFirstAvail();
		o.saveOptions();
		assertEquals(avail, d.getFirstAvail());
	}

	/* The label index */

	@Test
	public void labelsAreAddedFoundIgnoringCaseListedAndDeleted() throws Exception {
		// Lookups ignore case, so "Intro" and "intro" are one label with blocks 5 and 9. getLabels
		// lists one entry per label and block, so the repeated pair adds nothing and the size
		// stays 3. With two blocks, the lookup returns the first and lists both in blocks; with
		// one left, blocks is null. Deleting the last block makes lookup throw with the label as
		// the message, and the empty label names the root block 5.
		Doc d = make("labels");
		Labels l = d.getLabels();
		l.addLabel("Intro", 5);
		l.addLabel("other", 7);
		l.addLabel("intro", 9);
		l.addLabel("Intro", 5);			// already there
		DocLink dl = l.lookupLabel("INTRO");
		assertEquals(5, dl.getBlock());
		assertEquals("[5, 9]", dl.blocks.toString());
		assertEquals(3, l.getLabels().size());
		l.delLabel("INTRO", 5);
		assertEquals(9, l.lookupLabel("intro").getBlock());
		assertNull(l.lookupLabel("intro").blocks);
		l.delLabel("intro", 9);
		try {
			l.lookupLabel("intro");
			fail();
		} catch (NoSuchElementException e) {
			assertEquals("intro", e.getMessage());
		}
		assertEquals(5, l.lookupLabel("").getBlock());		// the document itself
	}

	@Test
	public void manyLabelsOfOneSlotFillChainBlocksThatSaveAndFree() throws Exception {
		Doc d = make("slots");
		Labels l = d.getLabels();
		Vector<String> same = new Vector<String>();
		// Builds names until 12 of them hash, in upper case as the index compares them, into the
		// same slot as "label number 0", so that one slot has to spill into chain blocks. Blocks
		// 100 onward are plain numbers and need not be statements.
		for (int i = 0; same.size() < 12; i++) {
			String s = "label number " + i;
			if (Cbytes.hashlabel(s.toUpperCase()) % Labels.SLOTS
					== Cbytes.hashlabel("LABEL NUMBER 0") % Labels.SLOTS) {
				same.add(s);
			}
		}
		for (int i = 0; i < same.size(); i++) {
			l.addLabel(same.get(i), 100 + i);
		}
		d.doSave();
		Doc r = new Doc(d.getFullname(), "rw");
		for (int i = 0; i < same.size(); i++) {
			assertEquals(100 + i, r.getLabels().lookupLabel(same.get(i)).getBlock());
		}
		int used = r.getFirstAvail();
		for (int i = 0; i < same.size(); i++) {
			r.getLabels().delLabel(same.get(i), 100 + i);
		}
		assertEquals(0, r.getLabels().getLabels().size());
		assertTrue(r.getFreeHead() != 0);
		// Deleting every label returns the slot's chain blocks to the free list and does not move
		// the never-used counter.
		assertEquals(used, r.getFirstAvail());
	}

	@Test
	public void statementsKeepTheIndexInStepWithTheirLabels() throws Exception {
		Doc d = make("stlabels");
		// A leading "(one,two)" adds both labels for block 5; rewriting the statement as "(one)"
		// keeps one and drops two.
		write(d, 5, "(one,two)text");
		assertEquals(5, d.getLabels().lookupLabel("two").getBlock());
		write(d, 5, "(one)text");
		assertEquals(5, d.getLabels().lookupLabel("one").getBlock());
		try {
			d.getLabels().lookupLabel("two");
			fail();
		} catch (NoSuchElementException e) {
			// removed with the statement's label
		}
	}

	@Test
	public void labelStringsSplitFileLabelAndModifiers() {
		// The angle brackets are stripped, the text before the comma is the file with its
		// extension, and after the comma comes the label and, after its dot, the modifiers. A dot
		// in a folder name is not an extension, a trailing comma gives no label, text with no
		// comma is all label, and "<>" gives neither.
		LabelString ls = new LabelString("<other.tkr,intro.SD>", null, null);
		assertEquals("other", ls.getFilename());
		assertEquals("tkr", ls.getExtension());
		assertEquals("intro", ls.getLabel());
		assertEquals("SD", ls.getModifiers());
		ls = new LabelString("/home/a.b/doc,", null, null);
		assertEquals("/home/a.b/doc", ls.getFilename());
		assertNull(ls.getExtension());
		assertNull(ls.getLabel());
		ls = new LabelString("http://host.org/page", null, null);
		assertNull(ls.getFilename());
		assertEquals("http://host.org/page", ls.getLabel());
		assertNull(ls.getModifiers());
		ls = new LabelString("<>", null, null);
		assertNull(ls.getFilename());
		assertNull(ls.getLabel());
	}

	/* Branches */

	StatementBlock add(Doc d, StatementBlock anchor, int level) {
		// Takes a fresh block and inserts it relative to the anchor: level 1 makes it the first
		// child, 0 the next sibling, and -1 a statement after the anchor's parent.
		StatementBlock sb = d.getStatementBlock();
		anchor.insertBranch(sb, level, 0);
		return sb;
	}

	@Test
	public void insertAndRemoveKeepLevelsAndCounts() throws Exception {
		// Builds root > a > (b, c) with e after a. getV2Nstatements counts descendants, so root
		// has 4 (a, b, c, e) and a has 2, while the document's count of 5 includes the root.
		// Removing a takes b and c with it, leaving root 1 and a total of 2. Putting a under e
		// makes a level 2, b level 3 and e count 3.
		Doc d = make("branches");
		StatementBlock root = d.getStatementBlock(5);
		StatementBlock a = add(d, root, 1);			// down
		StatementBlock b = add(d, a, 1);
		StatementBlock c = add(d, b, 0);			// after
		StatementBlock e = add(d, c, -1);			// up
		assertEquals(1, a.getLevel());
		assertEquals(2, c.getLevel());
		assertEquals(1, e.getLevel());
		assertEquals(4, root.getV2Nstatements());
		assertEquals(2, a.getV2Nstatements());
		assertEquals(5, d.getNStatements());
		assertEquals(e.getBlockNumber(), a.getNext());
		assertEquals(5, e.getUp());
		a.removeBranch();
		assertEquals(1, root.getV2Nstatements());
		assertEquals(2, d.getNStatements());
		assertEquals(e.getBlockNumber(), root.getDown());
		// the removed branch keeps its children and goes in again at a new level
		e.insertBranch(a, 1, 0);
		assertEquals(2, a.getLevel());
		assertEquals(3, b.getLevel());
		assertEquals(3, e.getV2Nstatements());
		assertEquals(5, d.getNStatements());
		assertEquals(0, root.removeBranch());			// the only top statement stays
	}

	@Test
	public void positionsMapBackToTheirBlocks() throws Exception {
		// A clipping of 99 is deeper than the outline, so getSuccessor visits all eight statements
		// in order, and positionToBlock must invert getPosition at each step.
		outline("a", "  a1", "  a2", "    a21", "b", "c", "  c1", "d");
		Doc d = doc();
		for (int b = d.getFirstBlock(), p = 0; b != 0; p++) {
			assertEquals(p, d.getPosition(b));
			assertEquals(b, d.positionToBlock(p));
			b = d.getStatement(b, null).getSuccessor(99);
		}
	}

	@Test
	public void successorAndPredecessorFollowTheClippingAndForcedBlocks() throws Exception {
		// The clipping is the deepest level shown. At 1, a's successor is b; at 2, a1 shows but
		// a11 does not, so a1 is followed by b. Going back from b gives a, a1 and a11 for
		// clippings 1, 2 and 3. Forcing a shows its children despite clipping 1, so b's
		// predecessor becomes a1 and the view shows a|a1|b until the forced blocks are cleared.
		outline("a", "  a1", "    a11", "b");
		Doc d = doc();
		int a = block("a"), a1 = block("a1"), a11 = block("a11"), b = block("b");
		DocView dv = window.getDocView();
		assertEquals(b, d.getStatement(a, null).getSuccessor(1));
		assertEquals(a1, d.getStatement(a, null).getSuccessor(2));
		assertEquals(b, d.getStatement(a1, null).getSuccessor(2));
		assertEquals(a, d.getStatement(b, null).getPredecessor(1, null, dv));
		assertEquals(a1, d.getStatement(b, null).getPredecessor(2, null, dv));
		assertEquals(a11, d.getStatement(b, null).getPredecessor(3, null, dv));
		onEdt(() -> dv.addForced(d, a));
		assertEquals(a1, d.getStatement(b, null).getPredecessor(1, null, dv));
		onEdt(() -> dv.setClipping(1));
		assertEquals("a|a1|b|", shown());
		onEdt(() -> dv.clearAllForced(d));
		assertEquals("a|b|", shown());
	}

	@Test
	public void theReturnRingKeepsTheLastTenPlaces() {
		// After twelve links, a ring of ten holds places 3 to 12 with 12 current. Nine returns,
		// each recorded again as a jump would be, walk back to 3, and the next return finds
		// nothing left.
		MyReturn r = new MyReturn();
		try {
			r.getReturn();
			fail();
		} catch (NoSuchElementException e) {
			// nothing to return to
		}
		for (int i = 1; i <= 12; i++) {
			r.addReturn(new DocLink(null, i));
		}
		assertEquals(12, r.getCurrent().getBlock());
		// each return becomes the current place again, as a jump records it
		for (int i = 11; i >= 3; i--) {
			DocLink dl = r.getReturn();
			assertEquals(i, dl.getBlock());
			r.addReturn(dl);
		}
		try {
			r.getReturn();
			fail();
		} catch (NoSuchElementException e) {
			// the two oldest were overwritten
		}
	}
}
