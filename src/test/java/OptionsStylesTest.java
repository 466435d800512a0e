/*
 * Drives the Options and Styles menus through the harness and checks their effect on the view, the
 * window's options and the document. Gaps between two statements' positions measure rows, spacing
 * and the date line, a statement's x position measures level numbers, and the shown text measures
 * label hiding. Clipping checks compare the menu item, the action bar combo and the view.
 * Statement Format tests find the showing StatementStyles dialog and fill its fields, then reopen
 * a saved file or insert a new statement to see that the format was kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;

import org.junit.Test;

/**
 * J17 the Options menu, J18 the Styles menu, J19 Statement Format.
 */
public class OptionsStylesTest extends Harness {

	/**
	 * Second element of the position that at returns; the tests only compare differences of it
	 * between statements.
	 */
	int top(String text) throws Exception {
		return at(text)[1];
	}

	/**
	 * First element of the same position, used as the horizontal place of the text.
	 */
	int left(String text) throws Exception {
		return at(text)[0];
	}

	@Test
	public void optionsChangeTheView() throws Exception {
		outline("(intro)first " + "word ".repeat(60), "second");
		// The first statement is sixty words long, so it spans several rows, and this gap reflects
		// how many rows the view draws for it.
		int rows = top("second") - top("(intro)");
		menu("Options", "Nlines 1");
		idle();
		int one = top("second") - top("(intro)");
		assertTrue(rows + " " + one, one < rows);
		menu("Options", "Space 0");
		idle();
		assertTrue(top("second") - top("(intro)") < one);
		// Space 0 must also leave the stored spacing at zero, not just tighten the rows.
		assertEquals(0, window.getOptions().getSpacing());
		int plain = top("second") - top("(intro)");
		menu("Options", "Show Date");
		idle();
		assertTrue(top("second") - top("(intro)") > plain);
		int x = left("second");
		menu("Options", "Show Level Numbers");
		idle();
		// Level numbers push the text right by exactly 20 units.
		assertEquals(x + 20, left("second"));
		menu("Options", "Hide Labels");
		// Hide Labels toggles: the first pick drops the (intro) label from the shown text and the
		// second brings it back.
		assertTrue(shown().startsWith("first word"));
		menu("Options", "Hide Labels");
		assertTrue(shown().startsWith("(intro)first"));
	}

	@Test
	public void clippingItemsAgreeWithTheCombo() throws Exception {
		outline("one", "  child", "two");
		menu("Options", "Clip 1");
		assertEquals("one|two|", shown());
		// Clip 1 in the menu matches combo index 0, so the combo index is the clipping minus one;
		// index 2 below is clipping 3.
		assertEquals(0, (int) get(() -> window.actions.cclip.getSelectedIndex()));
		button("+");
		idle();
		// The + button raises the clipping to 2, and the menu's clip2 item must follow it.
		assertTrue(get(() -> window.optionsmenu.clip2.isSelected()));
		assertEquals("one|child|two|", shown());
		// a clipping the menu does not list stays when another option changes
		onEdt(() -> window.actions.cclip.setSelectedIndex(2));		// Clip 3
		menu("Options", "Show Date");
		idle();
		// Both the view and the stored options must still hold 3 after the unrelated option
		// change.
		assertEquals(3, window.getDocView().getClipping());
		assertEquals(3, window.getOptions().getClipping());
	}

	@Test
	public void metaKeyJumpFollowsALinkOnMetaClick() throws Exception {
		outline("go <there> now", "(there)target");
		menu("Options", "Meta Key Jump");
		idle();
		// Five characters into "go <there> now" lands inside the link text.
		int[] p = point("go", 5);
		click(p[0], p[1], 1, InputEvent.META_MASK);
		// This Window keeps the target in the same view, so the anchor can be read from it.
		answer("This Window");
		assertEquals(block("(there)"), (int) get(() -> window.getDocView().getAnchorBlock()));
	}

	@Test
	public void pageModeMakesOriginThePageOfTheAnchor() throws Exception {
		outline("start", "page", "  inside");
		int page = block("page");
		onEdt(() -> {
			// Flags the statement as a page and stores its block with putBlock, both on the event
			// thread.
			doc().getStatementBlock(page).setPage(true);
			doc().getStatementBlock(page).putBlock();
		});
		menu("Options", "Page Mode");
		idle();
		int inside = block("inside");
		onEdt(() -> window.getDocView().setAnchorBlock(inside));
		menu("Jump", "Origin...");
		answer("This Window");
		// With Page Mode on, Origin from a statement inside the page lands on the page statement.
		assertEquals(page, (int) get(() -> window.getDocView().getAnchorBlock()));
	}

	@Test
	public void stylesApplyToTheSelectionAndTheTypingFormat() throws Exception {
		outline("make this bold");
		int[] a = point("make", 5);
		int[] b = point("make", 9);
		// Characters 5 to 9 of "make this bold" cover the word this.
		drag(a[0], a[1], b[0], b[1], 0);
		menu("Styles", "Bold");
		idle();
		// Mask 2 is tested after Bold and mask 4 after Italic; only the dragged range gains bold.
		assertEquals(2, style("make", 5) & 2);
		assertEquals(0, style("make", 0) & 2);
		int[] end = point("make", 14);
		// Clicking 30 units past the end leaves the caret at the end with no selection, so Plain
		// then Italic set the format for the next typed character.
		click(end[0] + 30, end[1]);
		menu("Styles", "Plain");
		menu("Styles", "Italic");
		idle();
		type("X");
		// The typed X sits at offset 14 and is italic, while the old last character at 13 is not.
		assertEquals(4, style("make", 14) & 4);
		assertEquals(0, style("make", 13) & 4);
	}

	@Test
	public void aFaceWithNoFocusBecomesTheDisplayDefault() throws Exception {
		outline("text");
		// The menu lists the faces of the font table that the system has; this machine has none
		// of them, so one is listed here as a Mac would list it.
		onEdt(() -> {
			javax.swing.JRadioButtonMenuItem mi = new javax.swing.JRadioButtonMenuItem("Geneva");
			mi.addActionListener(window.stylesmenu);
			window.stylesmenu.add(mi);
			window.getDocView().clearFocus();
		});
		later(() -> window.stylesmenu.getItem(window.stylesmenu.getItemCount() - 1).doClick());
		idle();
		assertEquals("Geneva", get(() -> window.getDocView().getDisplayCharFormat().getFontName()));
		// A fresh FontTable must also number the face, expecting 3.
		assertEquals(3, new FontTable().whatNum("Geneva"));
	}

	/**
	 * Waits for a dialog with an Ok button, then returns the showing StatementStyles window, or
	 * null if none is showing.
	 */
	StatementStyles styles() throws Exception {
		dialogWith("Ok", javax.swing.AbstractButton.class);
		return get(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof StatementStyles && w.isShowing()) {
					return (StatementStyles) w;
				}
			}
			return null;
		});
	}

	@Test
	public void statementFormatSetsTheFocusedStatement() throws Exception {
		File f = outlineFile("centred", "other");
		open(f);
		clickOn("centred");
		menu("Styles", "Statement Format");
		StatementStyles ss = styles();
		onEdt(() -> {
			ss.indent.setText("3");
			ss.lefthead.setText("Left head");
			ss.rightfoot.setText("Right foot");
		});
		// Center is clicked before Ok, so the alignment is chosen before the dialog closes.
		answer("Center", "Ok");
		idle();
		menu("File", "Save");
		idle();
		// Restarting the harness makes the reopen read the saved file rather than the open
		// document.
		tearDown();
		setUp();
		open(f);
		Statement st = get(() -> doc().getStatement(doc().getFirstBlock(), null));
		assertTrue(st.isCenter());
		assertEquals(3, st.getIndent());
		assertEquals("Left head", st.getLhead());
		assertEquals("Right foot", st.getRfoot());
		// The second statement keeps its own format, so the choice reached only the focused one.
		assertFalse(get(() -> doc().getStatement(st.getNext(), null)).isCenter());
	}

	@Test
	public void statementFormatWithNoFocusSetsTheDefaults() throws Exception {
		outline("text");
		onEdt(() -> window.getDocView().clearFocus());
		menu("Styles", "Statement Format");
		styles();
		answer("Right", "Ok");
		idle();
		// With no focus, Right lands in the V2FMT bits of the window options rather than on a
		// statement.
		assertEquals(StatementBlock.FMTRIGHT, window.getOptions().getV2FMT() & StatementBlock.FMTRIGHT);
		// A statement inserted Down under text shows whether new statements take the default
		// format.
		button("Ins");
		clickOn("text");
		answer("Down");
		idle();
		// The new statement is the first block's down link.
		int b = get(() -> doc().getStatementBlock(doc().getFirstBlock()).getDown());
		assertTrue(get(() -> doc().getStatement(b, null)).isRight());
	}
}
