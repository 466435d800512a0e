/*
 * Interface tests that drive a ThWindow through Harness. Each one builds an outline, clicks,
 * drags, types and picks menu items, waits for the window with idle or waitFor, and then checks
 * the outline text, the selection, the caret offset, menu item states or the message bar. point
 * turns a statement and character offset into a position in the view, so the expected strings
 * follow from those offsets. Some tests save, set the harness up again and reopen the file to
 * check what was written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * J37 editing in the view, J14 Undo, J15 Cut, Copy and Paste, J16 Find and Replace, J28 Add
 * Label.
 */
public class EditTest extends Harness {

	/**
	 * Finds the item under the menu title in the window's menu bar and reads whether it is
	 * enabled.
	 */
	boolean enabled(String menu, String item) throws Exception {
		return get(() -> find(window.menubar, menu, item, JMenuItem.class).isEnabled());
	}

	/**
	 * Assumes some statement holds the focus.
	 */
	String selected() throws Exception {
		return get(() -> window.getDocView().findfocus().returnSelected());
	}

	@Test
	public void clickPlacesTheCaretAndTypingEdits() throws Exception {
		outline("abcdef", "second");
		// Offset 3 is after "abc": XY goes in there and the backspace removes Y. Then two Right
		// keys pass over d and e, so "-" lands before f.
		int[] p = point("abcdef", 3);
		click(p[0], p[1]);
		type("XY");
		type("\b");
		assertEquals("abcXdef\nsecond\n", outlineText());
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_RIGHT);
		type("-");
		assertEquals("abcXde-f\nsecond\n", outlineText());
		// down from the last row goes to the next statement, keeping the caret's place
		key(KeyEvent.VK_DOWN);
		type("!");
		assertEquals("abcXde-f\nsecond!\n", outlineText());
		key(KeyEvent.VK_UP);
		type("?");
		// After Up, the "?" lands somewhere in the first statement; the test strips it and does
		// not pin its column.
		String[] up = outlineText().split("\n");
		assertEquals("abcXde-f", up[0].replace("?", ""));
		assertEquals("second!", up[1]);
	}

	@Test
	public void returnSplitsAndBackspaceAtTheStartJoins() throws Exception {
		outline("headtail", "next");
		// Return at offset 4 splits "headtail" into two statements, and a backspace at offset 0 of
		// "tail" joins it back onto "head".
		int[] p = point("headtail", 4);
		click(p[0], p[1]);
		type("\n");
		assertEquals("head\ntail\nnext\n", outlineText());
		clickOn("tail");
		int[] q = point("tail", 0);
		click(q[0], q[1]);
		type("\b");
		assertEquals("headtail\nnext\n", outlineText());
	}

	@Test
	public void tabDemotesAndShiftTabPromotes() throws Exception {
		outline("one", "two", "three");
		clickOn("two");
		type("\t");
		assertEquals("one\n  two\nthree\n", outlineText());
		Thread.sleep(1100);			// a second Tab within a second is taken as key repeat
		clickOn("two");
		type("\t", InputEvent.SHIFT_MASK);
		assertEquals("one\ntwo\nthree\n", outlineText());
	}

	@Test
	public void dragSelectsAndShiftClickExtends() throws Exception {
		outline("select some words here");
		// In "select some words here", offsets 7 to 11 cover "some". Shift-click at 17 extends the
		// selection to the end of "words".
		int[] a = point("select", 7);
		int[] b = point("select", 11);
		drag(a[0], a[1], b[0], b[1], 0);
		assertEquals("some", selected());
		assertTrue(enabled("Edit", "Copy"));
		assertTrue(enabled("Other", "Add Label"));
		int[] c = point("select", 17);
		click(c[0], c[1], 1, InputEvent.SHIFT_MASK);
		idle();
		assertEquals("some words", selected());
	}

	@Test
	public void undoTypingRestoresTheStatement() throws Exception {
		outline("before");
		// Undo starts disabled and is enabled only once typing has edited a statement; undoing
		// disables it again.
		assertFalse(enabled("Edit", "Undo typing"));
		int[] end = point("before", 6);
		click(end[0], end[1]);
		type("XYZ");
		assertTrue(enabled("Edit", "Undo typing"));
		menu("Edit", "Undo typing");
		idle();
		assertEquals("before\n", outlineText());
		assertFalse(enabled("Edit", "Undo typing"));
		// typing goes on where the caret stood before the undone typing
		type("!");
		assertEquals("before!\n", outlineText());
	}

	@Test
	public void cutCopyAndPasteGoThroughTheClipboard() throws Exception {
		// Empties the clipboard first so text from earlier runs cannot change what Paste does.
		// Offsets 6 to 10 cover "beta"; dragging back over the same span selects it again for Cut.
		onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard()
				.setContents(new StringSelection(""), null));
		outline("alpha beta", "gamma");
		assertFalse(enabled("Edit", "Copy"));
		int[] a = point("alpha", 6);
		int[] b = point("alpha", 10);
		drag(a[0], a[1], b[0], b[1], 0);
		menu("Edit", "Copy");
		idle();
		assertEquals("beta", Toolkit.getDefaultToolkit().getSystemClipboard()
				.getData(DataFlavor.stringFlavor));
		drag(b[0], b[1], a[0], a[1], 0);
		menu("Edit", "Cut");
		idle();
		assertEquals("alpha \ngamma\n", outlineText());
		// typing goes on where the cut text was, and after the pasted text
		type("K");
		assertEquals("alpha K\ngamma\n", outlineText());
		clickOn("gamma");
		assertTrue(enabled("Edit", "Paste"));
		int[] g = point("gamma", 0);
		click(g[0], g[1]);
		menu("Edit", "Paste");
		idle();
		assertEquals("alpha K\nbetagamma\n", outlineText());
		type("!");
		assertEquals("alpha K\nbeta!gamma\n", outlineText());
	}

	@Test
	public void findSelectsEachMatchThenEnds() throws Exception {
		// "a word and a word": the second match covers offsets 13 to 17, so the caret stands at 17
		// after it. The next Find Again skips "no match" for "last word", and the one after that
		// ends the search and disables Find Again.
		outline("a word and a word", "no match", "last word");
		menu("Edit", "Find");
		enter("word", "Search");
		idle();
		assertEquals("word", selected());
		assertEquals("a word and a word", focused());
		assertTrue(enabled("Edit", "Find Again"));
		menu("Edit", "Find Again");
		idle();
		assertEquals("word", selected());
		assertEquals(17, (int) get(() -> window.getMyCaret().getOffset()));
		menu("Edit", "Find Again");
		idle();
		assertEquals("last word", focused());
		menu("Edit", "Find Again");
		idle();
		assertEquals("Search Ended", message());
		assertFalse(enabled("Edit", "Find Again"));
	}

	@Test
	public void replaceChangesTheMatchAndSaveKeepsIt() throws Exception {
		outline("one cat", "two cats");
		menu("Edit", "Find");
		// Waits for the dialog, then fills both its find and replace fields directly before
		// pressing Search. The Replace, Find Again, Replace sequence changes one match in each
		// statement.
		Harness.dialogWith("Search", javax.swing.AbstractButton.class);
		onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof JFindReplace && w.isShowing()) {
					((JFindReplace) w).findstr.setText("cat");
					((JFindReplace) w).replacestr.setText("dog");
				}
			}
		});
		answer("Search");
		idle();
		menu("Edit", "Replace");
		idle();
		menu("Edit", "Find Again");
		idle();
		menu("Edit", "Replace");
		idle();
		menu("File", "Save");
		idle();
		java.io.File f = new java.io.File(doc().getFullname());
		tearDown();
		setUp();
		open(f);
		assertEquals("one dog\ntwo dogs\n", outlineText());
	}

	@Test
	public void findEndsOnCancelAnEmptyTextOrNoMatch() throws Exception {
		outline("text");
		menu("Edit", "Find");
		answer("Cancel");
		// Each way of ending must post "Search Ended"; the message is cleared between tries so the
		// next wait cannot pass on the old text.
		waitFor("the end", () -> "Search Ended".equals(window.actions.emsg.message));
		onEdt(() -> window.errormsg(""));
		menu("Edit", "Find");
		enter("", "Search");
		waitFor("the end", () -> "Search Ended".equals(window.actions.emsg.message));
		onEdt(() -> window.errormsg(""));
		menu("Edit", "Find");
		enter("absent", "Search");
		waitFor("the end", () -> "Search Ended".equals(window.actions.emsg.message));
		assertNull(get(() -> window.getDocView().findfocus() == null ? null
				: window.getDocView().findfocus().returnSelected()));
	}

	/** Undo typing on a clicked image statement, then the picture it shows. */
	BufferedImage undoOnImage(File picture) throws Exception {
		// Types into "more" so there is typing to undo, then clicks the image, the statement after
		// the first block, and picks Undo. The result is the icon drawn 10 pixels high, or null
		// when the statement is not 10 pixels tall, so the caller's width check then fails.
		outline("text", "more");
		insertImage("text", picture);
		clickOn("more");
		type("x");
		int image = get(() -> doc().getStatementBlock(doc().getFirstBlock()).getNext());
		int top = get(() -> window.getDocView().findstatementbyblock(image).getTop());
		click(60, top + 3);
		menu("Edit", "Undo typing");
		idle();
		return get(() -> {
			ImageStatement st = (ImageStatement) window.getDocView().findstatementbyblock(image);
			BufferedImage shown = new BufferedImage(st.getImageIcon().getIconWidth(), 10, BufferedImage.TYPE_INT_RGB);
			st.getImageIcon().paintIcon(null, shown.getGraphics(), 0, 0);
			return st.getBottom() - st.getTop() == 10 ? shown : null;
		});
	}

	@Test
	public void undoOnAClickedImageKeepsItsPicture() throws Exception {
		// red on the left, blue on the right
		BufferedImage picture = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 10; y++) {
				picture.setRGB(x, y, x < 10 ? 0xff0000 : 0x0000ff);
			}
		}
		// a GIF89a with a graphic control extension, its frame narrower than its screen
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		ImageIO.write(picture, "gif", written);
		byte[] b = written.toByteArray();
		// A GIF begins with a 6-byte header and a 7-byte screen descriptor, 13 bytes in all. If
		// the top bit of byte 10 is set, a global colour table of 3 * 2^(n+1) bytes follows, where
		// n is that byte's low three bits; for n = 1 that is 12 bytes, giving 25. The extension is
		// spliced in at that point, before the image.
		int at = 13 + ((b[10] & 0x80) != 0 ? 3 * (2 << (b[10] & 7)) : 0);
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		gif.write(b, 0, at);
		gif.write(new byte[] { 0x21, (byte) 0xf9, 4, 0, 0, 0, 0, 0 });
		gif.write(b, at, b.length - at);
		b = gif.toByteArray();
		// Byte 6 is the low byte of the screen width, so the screen becomes 30 wide while the
		// frame stays 20.
		b[6] = 30;
		File f = new File(dir, "frame.gif");
		Files.write(f.toPath(), b);
		BufferedImage shown = undoOnImage(f);
		assertEquals(20, shown.getWidth());
		// Red on the left, blue on the right and a width of 20 show the frame is drawn whole after
		// the undo and not stretched to the screen width.
		assertEquals(0xff0000, shown.getRGB(2, 5) & 0xffffff);
		assertEquals(0x0000ff, shown.getRGB(15, 5) & 0xffffff);
		tearDown();
		setUp();
		// a JPEG is shown again too
		f = new File(dir, "photo.jpg");
		ImageIO.write(picture, "jpg", f);
		assertEquals(20, undoOnImage(f).getWidth());
	}

	@Test
	public void addLabelMakesTheSelectionALabel() throws Exception {
		// "here" is offsets 10 to 14 and "intro" is 4 to 9. Add Label prefixes "(intro)", seven
		// characters, so "here" moves to 17 and the blank before it to 16, where the style checks
		// look.
		outline("see intro here", "other");
		int[] h = point("see", 10);
		int[] e = point("see", 14);
		drag(h[0], h[1], e[0], e[1], 0);
		menu("Styles", "Bold");
		idle();
		int[] a = point("see", 4);
		int[] b = point("see", 9);
		drag(a[0], a[1], b[0], b[1], 0);
		menu("Other", "Add Label");
		idle();
		menu("File", "Save");
		idle();
		assertEquals("(intro)see intro here\nother\n", outlineText());
		assertEquals(block("(intro)"), doc().getLabels().lookupLabel("INTRO").getBlock());
		// the formats move with the text: "here" is still bold, the blank before it is not
		assertEquals(0, style("(intro)", 16));
		assertEquals(2, style("(intro)", 17) & 2);
		assertEquals(2, style("(intro)", 20) & 2);
	}
}
