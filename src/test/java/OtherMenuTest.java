/*
 * Opens the Other menu's viewer windows and checks what they show. shownFrame waits until a
 * showing window of the asked class appears, and text reads the first JTextArea in it. The tree
 * view is painted into an image and its inked rows are counted; the font and clip lists are
 * compared with the system fonts and clipboard; validation runs on a whole outline, then again
 * after one block's previous link is damaged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * J25 View Tree, J26 View FontList, J27 View ClipList, J30 Validate Document.
 */
public class OtherMenuTest extends Harness {

	<T extends JFrame> T shownFrame(Class<T> kind) throws Exception {
		// One-element array so the lambda can hand the window out; the condition returns true once
		// it is stored.
		JFrame[] found = new JFrame[1];
		waitFor("a " + kind.getName(), () -> {
			for (Window w : Window.getWindows()) {
				if (kind.isInstance(w) && w.isShowing()) {
					found[0] = (JFrame) w;
					return true;
				}
			}
			return false;
		});
		return kind.cast(found[0]);
	}

	String text(JFrame f) throws Exception {
		return get(() -> find(f.getContentPane(), null, null, JTextArea.class).getText());
	}

	@Test
	public void viewTreeDrawsTheAnchorAndItsParents() throws Exception {
		outline("top", "  middle", "    bottom", "other");
		int b = block("bottom");
		onEdt(() -> window.getDocView().setAnchorBlock(b));
		menu("Other", "View Tree");
		TreeWindow tw = shownFrame(TreeWindow.class);
		MyTreeTextArea area = get(() -> find(tw.getContentPane(), null, null, MyTreeTextArea.class));
		// The tree area is set to the anchor block chosen before the menu pick.
		assertEquals(b, area.block);
		// each of the three levels draws a line of its own
		BufferedImage img = new BufferedImage(400, 80, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			Graphics g = img.getGraphics();
			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, 400, 80);
			g.setColor(java.awt.Color.black);
			area.paintComponent(g);
		});
		int lines = 0;
		boolean ink = false;
		// Counts runs of inked rows in the top 60 rows: a line counts when a row has ink and the
		// row above had none, so three separate lines give 3.
		for (int y = 0; y < 60; y++) {
			boolean row = false;
			for (int x = 0; x < 400; x++) {
				row |= (img.getRGB(x, y) & 0xffffff) != 0xffffff;
			}
			if (row && !ink) {
				lines++;
			}
			ink = row;
		}
		assertEquals(3, lines);
	}

	@Test
	public void viewFontListListsTheSystemFonts() throws Exception {
		open(null);
		menu("Other", "View FontList");
		String list = text(shownFrame(FontWindow.class));
		assertTrue(list.contains("Dialog"));
		// One line per family, so the line count equals the number of names.
		assertEquals(new FontTable().getAvailableFontFamilyNames().length, list.split("\n").length);
	}

	@Test
	public void viewClipListShowsTheClipboard() throws Exception {
		open(null);
		onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard()
				.setContents(new StringSelection("clipped text"), null));
		menu("Other", "View ClipList");
		assertEquals("clipped text", text(shownFrame(ClipWindow.class)));
	}

	@Test
	public void validateNamesADamagedBlock() throws Exception {
		outline("one", "  child", "two", "three");
		menu("Other", "Validate Document");
		assertEquals("4 statements checked\nNo block failed\n", text(shownFrame(ValidateWindow.class)));
		// Disposes every ValidateWindow so the next shownFrame finds the new report, not the old
		// one.
		onEdt(() -> shownWindows(ValidateWindow.class));
		int two = block("two");
		int three = block("three");
		onEdt(() -> {
			StatementBlock sb = doc().getStatementBlock(three);
			// Points three's previous link at a block 100 past two, and the report must name both
			// two and three.
			sb.putPrev(two + 100);
			sb.putBlock();
		});
		menu("Other", "Validate Document");
		String report = text(shownFrame(ValidateWindow.class));
		assertTrue(report, report.contains("Block " + two + " failed"));
		assertTrue(report, report.contains("Block " + three + " failed"));
	}

	/**
	 * Disposes every window of the given class, whether showing or not.
	 */
	static void shownWindows(Class<?> kind) {
		for (Window w : Window.getWindows()) {
			if (kind.isInstance(w)) {
				w.dispose();
			}
		}
	}
}
