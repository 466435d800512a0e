/*
 * Checks the view through the action bar and events sent to it: indentation is measured from
 * statement positions, folding from the shown text, clipping from both view and options, and
 * scrolling from the first shown statement and the scrollbar. The long-statement test reads the
 * view's anchoroffset to see that scrolling moves within one statement before leaving it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * J35 clipping and folding, J36 Can, J38 scrolling: the view, through the action bar and real
 * input events.
 */
public class ViewTest extends Harness {

	@Test
	public void showsStatementsIndentedByLevel() throws Exception {
		outline("one", "  child", "    grandchild", "two");
		assertEquals("one|child|grandchild|two|", shown());
		int[] one = at("one");
		int[] child = at("child");
		int[] grand = at("grandchild");
		// Each level sits 18 units right of its parent.
		assertEquals(18, child[0] - one[0]);
		assertEquals(18, grand[0] - child[0]);
	}

	@Test
	public void clippingComboAndButtonsFoldTheLevels() throws Exception {
		outline("one", "  child", "    grandchild", "two");
		JComboBox combo = window.actions.cclip;
		onEdt(() -> combo.setSelectedIndex(0));		// Clip 1
		assertEquals("one|two|", shown());
		assertEquals(1, window.getOptions().getClipping());
		button("+");
		assertEquals("one|child|two|", shown());
		// + raises the view's clipping to 2, showing one more level.
		assertEquals(2, window.getDocView().getClipping());
		button("-");
		assertEquals("one|two|", shown());
	}

	@Test
	public void triangleForcesABranchOpenAndClearForcedClosesIt() throws Exception {
		outline("one", "  child", "    grandchild", "two");
		onEdt(() -> window.actions.cclip.setSelectedIndex(0));
		int[] p = at("one");
		// Clicks in the OPENX column on one's row: the first click opens its branch past the clip,
		// the second closes it.
		click(DocView.OPENX + 4, p[1]);
		assertEquals("one|child|two|", shown());
		click(DocView.OPENX + 4, p[1]);
		assertEquals("one|two|", shown());
		// A third click forces it open again, and Clear Forced must fold it back to the clip.
		click(DocView.OPENX + 4, p[1]);
		menu("Other", "Clear Forced");
		assertEquals("one|two|", shown());
	}

	@Test
	public void canEndsAPendingCommand() throws Exception {
		outline("one", "two");
		menu("Jump", "Mark...");
		waitFor("marking", () -> window.getDocView().isMarking());
		// While marking, Can is enabled and Ins is not; ending the command flips both back.
		assertTrue(get(() -> window.actions.cancel.isEnabled()));
		assertFalse(get(() -> window.actions.insert.isEnabled()));
		button("Can");
		waitFor("the end of marking", () -> !window.getDocView().isMarking());
		assertTrue(get(() -> window.actions.insert.isEnabled()));
		assertFalse(get(() -> window.actions.cancel.isEnabled()));
	}

	String[] lines(int n) {
		String[] lines = new String[n];
		for (int i = 0; i < n; i++) {
			lines[i] = "Line " + i;
		}
		return lines;
	}

	String top() throws Exception {
		return shown().split("\\|")[0];
	}

	@Test
	public void scrollBarAndWheelMoveThroughTheDocument() throws Exception {
		outline(lines(60));
		assertEquals(60, (int) get(() -> window.scrollbar.getMaximum()));
		onEdt(() -> window.scrollbar.setValue(30));
		assertEquals("Line 30", top());
		DocView dv = window.getDocView();
		onEdt(() -> dv.dispatchEvent(new MouseWheelEvent(dv, MouseEvent.MOUSE_WHEEL, 0, 0, 10,
				10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		assertEquals("Line 31", top());
		onEdt(() -> dv.dispatchEvent(new MouseWheelEvent(dv, MouseEvent.MOUSE_WHEEL, 0, 0, 10,
				10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		onEdt(() -> dv.dispatchEvent(new MouseWheelEvent(dv, MouseEvent.MOUSE_WHEEL, 0, 0, 10,
				10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		assertEquals("Line 29", top());
		idle();
		// After the view settles, the scrollbar has followed the wheel to 29.
		assertEquals(29, (int) get(() -> window.scrollbar.getValue()));
	}

	@Test
	public void caretAtTheBottomEdgeScrolls() throws Exception {
		outline(lines(60));
		String[] shown = shown().split("\\|");
		String last = shown[shown.length - 1];
		// Clicks the last shown statement, so Down takes the caret past the bottom edge.
		clickOn(last);
		key(KeyEvent.VK_DOWN);
		assertFalse("Line 0".equals(top()));
		type("!");
		// The statement numbered shown.length holds the typed character, showing the caret moved
		// into it and the view scrolled.
		assertEquals("L!ine " + shown.length, outlineText().split("\n")[shown.length]);
	}

	@Test
	public void longStatementScrollsARowAtATime() throws Exception {
		outline("word ".repeat(200).trim(), "after");
		DocView dv = window.getDocView();
		// The first statement is 200 words, so one line down scrolls within it: the anchor stays
		// on it and the offset grows, and one line up returns the offset to 0.
		onEdt(() -> dv.scrollLineDown());
		idle();
		int offset = get(() -> dv.anchoroffset);
		assertTrue(offset > 0);
		assertEquals(dv.getAnchorBlock(), block("word"));
		onEdt(() -> dv.scrollLineUp());
		idle();
		assertEquals(0, (int) get(() -> dv.anchoroffset));
	}
}
