/*
 * Drives the Ins, Del, Cpy and Mov buttons and the handle drag on small outlines, then compares
 * the whole outline text, statement counts and child counts with the expected tree. Each command
 * is answered through its dialogs: a kind (Branch, Group or Plex), then Mark plus a click on a
 * statement or typed addresses, then a place such as Above, After, Up or Down. Refusals are
 * checked through the action bar's error message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.io.File;


import org.junit.Test;

/**
 * J31 Ins, J32 Del, J33 Cpy, J34 Mov and the drag of a statement's handle.
 */
public class ReorganiseTest extends Harness {

	/**
	 * Two-space indents give the levels: a with a1 and a2, b with b1, then c at the top.
	 */
	static final String TREE[] = {"a", "  a1", "  a2", "b", "  b1", "c"};

	void insert(String on, String where) throws Exception {
		button("Ins");
		// The click only follows once the view reports marking.
		waitFor("marking", () -> window.getDocView().isMarking());
		clickOn(on);
		answer(where);
		idle();
	}

	@Test
	public void insertPutsANewStatementAboveUpAfterOrBelow() throws Exception {
		outline(TREE);
		insert("a2", "After");
		type("after");
		insert("a2", "Above");
		type("above");
		insert("b1", "Up");
		type("up");
		insert("c", "Down");
		type("down");
		// Above on a2 puts the new statement first among a's children, Up on b1 puts it after b at
		// b's level, Down on c makes it c's child, so a ends with four children.
		assertEquals("a\n  above\n  a1\n  a2\n  after\nb\n  b1\nup\nc\n  down\n", outlineText());
		assertEquals(10, doc().getNStatements());
		assertEquals(4, doc().getStatementBlock(block("a")).getV2Nstatements());
	}

	@Test
	public void insertAboveATopStatementIsRefused() throws Exception {
		outline(TREE);
		insert("b", "Above");
		// b has no parent, and the refusal leaves the outline unchanged.
		assertEquals("No Up from here", message());
		assertEquals(String.join("\n", TREE) + "\n", outlineText());
	}

	@Test
	public void insWithMetaInsertsAnImageStatement() throws Exception {
		outline(TREE);
		File gif = insertImage("c");
		int c = block("c");
		// The image statement is read from c's next link.
		int b = get(() -> doc().getStatementBlock(c).getNext());
		Statement st = get(() -> doc().getStatement(b, window.getOptions()));
		assertTrue(st.isImage());
		// The image is 20 wide and the statement's length equals the file's byte size.
		assertEquals(20, ((ImageStatement) st).getImageIcon().getIconWidth());
		assertEquals(gif.length(), st.getLength());
	}

	void choose(String button, String type) throws Exception {
		button(button);
		answer(type);
	}

	@Test
	public void deleteABranchByClickAfterConfirmation() throws Exception {
		outline(TREE);
		choose("Del", "Branch");
		answer("Mark");
		clickOn("a");
		answer("Delete");
		// Deleting branch a takes a1 and a2 with it, leaving three statements.
		assertEquals("b\n  b1\nc\n", outlineText());
		assertEquals(3, doc().getNStatements());
		assertEquals("b|b1|c|", shown());
	}

	@Test
	public void deleteCancelledKeepsTheBranch() throws Exception {
		outline(TREE);
		choose("Del", "Branch");
		answer("Mark");
		clickOn("b");
		answer("Cancel");
		assertEquals(String.join("\n", TREE) + "\n", outlineText());
	}

	@Test
	public void deleteAGroupByTypedAddresses() throws Exception {
		outline("(x)a", "  a1", "b", "(y)c", "d");
		choose("Del", "Group");
		enterField("x");
		enterField("y");
		answer("Delete");
		// The group runs from address x to address y, so a, its child a1, b and c all go, leaving
		// d.
		assertEquals("d\n", outlineText());
	}

	@Test
	public void deleteAPlex() throws Exception {
		outline(TREE);
		choose("Del", "Plex");
		answer("Mark");
		clickOn("a2");
		answer("Delete");
		// Marking a2 deletes its whole plex, a1 and a2, leaving a childless.
		assertEquals("a\nb\n  b1\nc\n", outlineText());
	}

	@Test
	public void deleteOfTheMainPlexIsRefused() throws Exception {
		outline(TREE);
		choose("Del", "Plex");
		answer("Mark");
		clickOn("b");
		// b lies in the top-level plex, which is refused as the main plex.
		waitFor("the refusal", () -> "Can't delete main plex".equals(window.actions.emsg.message));
	}

	@Test
	public void copyABranchByClicks() throws Exception {
		outline(TREE);
		choose("Cpy", "Branch");
		answer("Mark");
		clickOn("a");
		answer("Mark");
		clickOn("c");
		answer("Down");
		// Down on c puts the whole copied branch a under c, raising the count from 6 to 9.
		assertEquals("a\n  a1\n  a2\nb\n  b1\nc\n  a\n    a1\n    a2\n", outlineText());
		assertEquals(9, doc().getNStatements());
		assertEquals(3, doc().getStatementBlock(block("c")).getV2Nstatements());
	}

	/** The group a to b of TREE, with b1, under its end block b, as the target. */
	void groupUnderItsEndIsRefused(String button) throws Exception {
		choose(button, "Group");
		answer("Mark");
		clickOn("a");
		answer("Mark");
		clickOn("b");
		answer("Mark");
		clickOn("b1");
		waitFor("the refusal", () -> "Target Not Valid".equals(window.actions.emsg.message));
	}

	@Test
	public void copyAGroupUp() throws Exception {
		outline(TREE);
		choose("Cpy", "Group");
		answer("Mark");
		clickOn("a1");
		answer("Mark");
		clickOn("a2");
		answer("Mark");
		clickOn("b1");
		answer("Up");
		// Up on b1 puts the copied a1 and a2 after b at b's level, before c.
		assertEquals("a\n  a1\n  a2\nb\n  b1\na1\na2\nc\n", outlineText());
		// a target under the group's end block is refused
		groupUnderItsEndIsRefused("Cpy");
	}

	@Test
	public void moveABranchByTypedAddresses() throws Exception {
		outline("(x)a", "  a1", "(y)b", "c");
		choose("Mov", "Branch");
		enterField("x");
		enterField("y");
		answer("After");
		// After on y puts branch x, with its child, right after b.
		assertEquals("(y)b\n(x)a\n  a1\nc\n", outlineText());
	}

	@Test
	public void moveIntoItsOwnBranchIsRefused() throws Exception {
		outline(TREE);
		choose("Mov", "Branch");
		answer("Mark");
		clickOn("a");
		answer("Mark");
		clickOn("a1");
		waitFor("the refusal", () -> "Target Not Valid".equals(window.actions.emsg.message));
		assertEquals(String.join("\n", TREE) + "\n", outlineText());
		// a group may not move under its own end block
		onEdt(() -> window.errormsg(""));
		groupUnderItsEndIsRefused("Mov");
		assertEquals(String.join("\n", TREE) + "\n", outlineText());
	}

	@Test
	public void moveAPlexDown() throws Exception {
		outline(TREE);
		choose("Mov", "Plex");
		answer("Mark");
		clickOn("a1");
		answer("Mark");
		clickOn("c");
		answer("Down");
		// Moving the plex a1 under c leaves a with no children and c with two.
		assertEquals("a\nb\n  b1\nc\n  a1\n  a2\n", outlineText());
		assertEquals(0, doc().getStatementBlock(block("a")).getV2Nstatements());
		assertEquals(2, doc().getStatementBlock(block("c")).getV2Nstatements());
	}

	@Test
	public void canClearsTheMarksOfAPendingMove() throws Exception {
		outline(TREE);
		choose("Mov", "Branch");
		answer("Mark");
		clickOn("a");
		answer("Mark");
		// One mark, a, is recorded; Can must then empty the marks and end marking.
		assertEquals(1, (int) get(() -> window.getDocView().marked.size()));
		button("Can");
		waitFor("the marks to clear", () -> window.getDocView().marked.isEmpty()
				&& !window.getDocView().isMarking());
	}

	@Test
	public void draggingAHandleMovesAndShiftDraggingCopies() throws Exception {
		outline(TREE);
		int[] c = at("c");
		int[] a = at("a");
		// Grabs c's handle just right of DRAGX, two units above its text position, and drops it at
		// x 80 on a's row, which makes c a's first child.
		drag(DocView.DRAGX + 2, c[1] - 2, 80, a[1], 0);
		assertEquals("a\n  c\n  a1\n  a2\nb\n  b1\n", outlineText());
		int[] b1 = at("b1");
		int[] b = at("b");
		// With Shift, b1 dropped at x 20 on b's row is copied rather than moved, and the copy
		// lands after b's branch at the top level.
		drag(DocView.DRAGX + 2, b1[1] - 2, 20, b[1], InputEvent.SHIFT_MASK);
		assertEquals("a\n  c\n  a1\n  a2\nb\n  b1\nb1\n", outlineText());
	}
}
