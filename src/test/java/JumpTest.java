/*
 * Tests the jumps reached from the Jump menu, the Jmp and R buttons and double clicks on
 * references, and see-through statements. Most tests build DOC, choose a jump, answer the
 * confirmation with This Window or New Window, and compare the view's anchor block with block of
 * the expected statement. anchor idles first, so a queued jump has run before the anchor is read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import org.junit.Test;

/**
 * J20 to J24, the jumps, and J39 see-through statements.
 */
public class JumpTest extends Harness {

	/**
	 * The first statement refers to intro and to other,there in angle brackets; two statements
	 * carry the twin label, so a jump to twin has two targets.
	 */
	static final String[] DOC = {"start <intro> and <other,there>", "  (intro)Intro text",
		"  next one", "    deep", "(twin)first twin", "(twin)second twin", "end"};

	int anchor() throws Exception {
		idle();
		return get(() -> window.getDocView().getAnchorBlock());
	}

	/**
	 * enter types the label into the Link dialog and presses Ok; the confirmation that follows is
	 * left to the caller.
	 */
	void link(String label) throws Exception {
		menu("Jump", "Link...");
		enter(label, "Ok");
	}

	@Test
	public void linkJumpsToATypedLabelAfterConfirmation() throws Exception {
		outline(DOC);
		// The label is typed in capitals and still finds (intro).
		link("INTRO");
		answer("This Window");
		assertEquals(block("(intro)"), anchor());
		assertTrue(shown().startsWith("(intro)Intro text|"));
	}

	@Test
	public void linkModifiersMoveFromTheLabel() throws Exception {
		outline(DOC);
		// The letters after the dot move on from (intro), ending at deep two statements later.
		link("intro.sd");
		answer("This Window");
		assertEquals(block("deep"), anchor());
	}

	@Test
	public void anUnknownLabelIsReported() throws Exception {
		outline(DOC);
		link("nowhere");
		// An unknown label brings no dialog, only a message naming it in the action panel.
		waitFor("the message", () -> "nowhere Not Found".equals(window.actions.emsg.message));
	}

	@Test
	public void aLabelOfTwoStatementsOffersAChoice() throws Exception {
		outline(DOC);
		link("twin");
		// A list offers both twin statements; row 1 is the second one.
		chooseRow(1);
		answer("This Window");
		assertEquals(block("(twin)second"), anchor());
	}

	@Test
	public void linkToALabelOfAnotherFileShowsThatFile() throws Exception {
		// other is made in the same directory, so the reference other,there finds its label there.
		outlineNamed("other", "Other start", "(there)Over there");
		outline(DOC);
		link("other,there");
		answer("This Window");
		assertTrue(doc().getFullname().endsWith("other"));
		assertTrue(shown().startsWith("(there)Over there|"));
	}

	@Test
	public void linkMarkFollowsTheLabelClickedNext() throws Exception {
		outline(DOC);
		menu("Jump", "Link...");
		// Mark waits for a click; offset 8 of the first statement falls inside <intro>, so that
		// reference is followed.
		answer("Mark");
		int[] p = point("start", 8);
		click(p[0], p[1]);
		answer("This Window");
		assertEquals(block("(intro)"), anchor());
	}

	@Test
	public void linkFileChoosesADocument() throws Exception {
		File other = outlineNamed("other", "Other start");
		outline(DOC);
		menu("Jump", "Link...");
		// File opens a file chooser and shows the chosen document.
		answer("File");
		chooseFile(other);
		idle();
		assertTrue(shown().startsWith("Other start|"));
	}

	@Test
	public void markJumpsToAClickedStatementAndSuccPredUpDownFromIt() throws Exception {
		outline(DOC);
		menu("Jump", "Mark...");
		clickOn("end");
		answer("This Window");
		assertEquals(block("end"), anchor());
		// The anchor is reset to the first statement before each jump, so each result depends only
		// on the clicked statement.
		onEdt(() -> window.getDocView().setAnchorBlock(doc().getFirstBlock()));
		menu("Jump", "Succ...");
		clickOn("next one");
		answer("This Window");
		// Succ from next one gives deep, the statement after it in order.
		assertEquals(block("deep"), anchor());
		onEdt(() -> window.getDocView().setAnchorBlock(doc().getFirstBlock()));
		menu("Jump", "Pred...");
		clickOn("(twin)first");
		answer("This Window");
		// Pred from (twin)first gives deep, the statement before it in order.
		assertEquals(block("deep"), anchor());
		onEdt(() -> window.getDocView().setAnchorBlock(doc().getFirstBlock()));
		menu("Jump", "Up...");
		clickOn("next one");
		answer("This Window");
		// Up from next one gives start, its parent.
		assertEquals(block("start"), anchor());
		onEdt(() -> window.getDocView().setAnchorBlock(doc().getFirstBlock()));
		menu("Jump", "Down...");
		clickOn("start");
		answer("This Window");
		// Down from start gives its first child, (intro).
		assertEquals(block("(intro)"), anchor());
	}

	@Test
	public void theJmpButtonOffersTheJumps() throws Exception {
		outline(DOC);
		// Jmp offers the jumps in a dialog; Succ then waits for a click, as the menu item does.
		button("Jmp");
		answer("Succ");
		clickOn("next one");
		answer("This Window");
		assertEquals(block("deep"), anchor());
		button("Jmp");
		// Origin asks for no click and goes back to start.
		answer("Origin");
		answer("This Window");
		assertEquals(block("start"), anchor());
	}

	@Test
	public void predecessorStaysAboveTheClipping() throws Exception {
		outline(DOC);
		// With the clip choice at index 0, Pred from (twin)first ends at start instead of at deep
		// as in the unclipped test above.
		onEdt(() -> window.actions.cclip.setSelectedIndex(0));		// Clip 1
		menu("Jump", "Pred...");
		clickOn("(twin)first");
		answer("This Window");
		assertEquals(block("start"), anchor());
	}

	@Test
	public void nextPrevAndOriginMoveFromTheAnchor() throws Exception {
		outline(DOC);
		menu("Jump", "Next");
		answer("This Window");
		// Next from start skips its children and reaches (twin)first, the next statement at its
		// level.
		assertEquals(block("(twin)first"), anchor());
		menu("Jump", "Prev");
		answer("This Window");
		assertEquals(block("start"), anchor());
		menu("Jump", "Prev");
		// At the first statement Prev brings no dialog, only the No Previous message.
		waitFor("the message", () -> "No Previous".equals(window.actions.emsg.message));
		int deep = block("deep");
		onEdt(() -> window.getDocView().setAnchorBlock(deep));
		// Origin from deep also ends at start.
		menu("Jump", "Origin...");
		answer("This Window");
		assertEquals(block("start"), anchor());
	}

	@Test
	public void returnAndRGoBackThroughEarlierPlaces() throws Exception {
		outline(DOC);
		link("intro");
		answer("This Window");
		link("twin");
		chooseRow(0);
		answer("This Window");
		assertEquals(block("(twin)first"), anchor());
		// R goes back one place with no confirmation, from (twin)first to (intro).
		button("R");
		idle();
		assertEquals(block("(intro)"), anchor());
		menu("Jump", "Return...");
		// Return... lists the earlier places; row 0 here is start.
		chooseRow(0);
		answer("This Window");
		assertEquals(block("start"), anchor());
		// into another document and back: the document left is shown again where it was left
		outlineNamed("oth", "Other start", "(there)Over there");
		// Linking to a label in another file switches the window's document.
		link("oth.tkr,there");
		answer("This Window");
		assertEquals("(there)Over there|", shown());
		button("R");
		assertEquals(block("start"), anchor());
		assertTrue(shown().startsWith("start"));
		link("oth.tkr,there");
		answer("This Window");
		menu("Jump", "Return...");
		chooseRow(0);
		answer("This Window");
		assertTrue(shown().startsWith("start"));
	}

	@Test
	public void doubleClickOnALabelFollowsIt() throws Exception {
		outline(DOC);
		int[] p = point("start", 8);
		// A single click and then a click with count 2 at the same point make the double click on
		// the reference.
		click(p[0], p[1], 1, 0);
		click(p[0], p[1], 2, 0);
		answer("This Window");
		assertEquals(block("(intro)"), anchor());
	}

	@Test
	public void linkCursorAndLinkSelectedFollowTheLabelThere() throws Exception {
		outline(DOC);
		int[] p = point("start", 8);
		click(p[0], p[1]);
		// Link Cursor follows the reference where the click left the cursor.
		menu("Jump", "Link Cursor...");
		answer("This Window");
		assertEquals(block("(intro)"), anchor());
		int[] a = point("(intro)", 1);
		int[] b = point("(intro)", 6);
		// Dragging from offset 1 to offset 6 of (intro)Intro text selects intro, which Link
		// Selected then follows.
		drag(a[0], a[1], b[0], b[1], 0);
		onEdt(() -> window.getDocView().setAnchorBlock(doc().getFirstBlock()));
		menu("Jump", "Link Selected...");
		answer("This Window");
		assertEquals(block("(intro)"), anchor());
	}

	@Test
	public void newWindowShowsTheTargetInAnotherWindow() throws Exception {
		outline(DOC);
		ThWindow first = window;
		link("intro");
		answer("New Window");
		waitFor("the new window", () -> wm.numWindows() == 2);
		// New Window leaves the first window's anchor on its first statement and shows the target
		// in a second window holding the same Doc.
		assertEquals(doc().getFirstBlock(), anchor());
		ThWindow second = otherThan(first);
		assertSame(first.getDoc(), second.getDoc());
		window = second;
		assertEquals(block("(intro)"), anchor());
	}

	@Test
	public void withoutConfirmationTheJumpTargetWindowTakesTheJump() throws Exception {
		outline(DOC);
		ThWindow first = window;
		ThWindow target = another("target");
		window = target;
		// Jump Target marks the other window to take jumps, and No Jump Confirm in the first
		// window removes the confirmation.
		menu("Options", "Jump Target");
		idle();
		window = first;
		menu("Options", "No Jump Confirm");
		idle();
		link("intro");
		idle();
		assertEquals(doc().getFirstBlock(), anchor());
		assertNotSame(null, target.getDoc());
		window = target;
		assertEquals(block("(intro)"), anchor());
	}

	@Test
	public void seeThroughShowsTheTargetAndSaveWritesItsDocument() throws Exception {
		File other = outlineNamed("other", "Other start", "(there)Over there");
		outline("<other,there>", "mine");
		assertEquals("<other,there>|mine|", shown());
		menu("Options", "Enable See Thru");
		// With See Thru on, the reference statement shows its target's text in place of its own.
		assertEquals("(there)Over there|mine|", shown());
		int[] p = point("<other", 0);
		// The click lands 300 pixels right of the reference's start, inside the shown statement,
		// so X is typed into it.
		click(p[0] + 300, p[1]);
		type("X");
		menu("File", "Save");
		idle();
		// Reopening other and looking up there shows that Save wrote the X into that file, while
		// this outline's own text stays unchanged.
		Doc d = new Doc(other.getPath(), "r");
		int b = d.getLabels().lookupLabel("there").getBlock();
		assertTrue(text(d.getStatement(b, null)).contains("X"));
		assertEquals("<other,there>\nmine\n", outlineText());
	}
}
