import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.Arrays;

import org.junit.Test;

/**
 * J11: Page Setup keeps its choices; Print lays out pages through the view's print callback,
 * which the test calls with a Graphics of its own as PrinterJob would (these machines have no
 * printer, so the print dialog only says so).
 */
public class PrintTest extends Harness {

	static boolean inked(BufferedImage page, int x0, int y0, int x1, int y1) {
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				if ((page.getRGB(x, y) & 0xffffff) != 0xffffff) {
					return true;
				}
			}
		}
		return false;
	}

	int[] row(BufferedImage page, int y0, int y1) {
		return page.getRGB(250, y0, 112, y1 - y0, null, 0, 112);
	}

	@Test
	public void printDrawsEachPageWithHeadersFootersAndPageNumbers() throws Exception {
		String[] lines = new String[70];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = "Statement number " + i;
		}
		outline(lines);
		menu("File", "Page Setup");
		answer("Show Headers", "Show Footers", "Ok");
		assertTrue(window.getOptions().getPDoHeaders());
		assertTrue(window.getOptions().getPDoFooters());
		menu("File", "Print");
		answer("Ok");
		// Without a printer the print job only says so; with one, its page dialog is cancelled.
		waitFor("the print command", () -> window.filemenu.thp != null
				&& window.filemenu.thp.exp != null);
		ThPrint thp = window.filemenu.thp;
		while (get(() -> thp.exp.isShowing())) {
			java.awt.Dialog d = get(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					if (w instanceof java.awt.Dialog && w.isShowing() && ((java.awt.Dialog) w).isModal()) {
						return (java.awt.Dialog) w;
					}
				}
				return null;
			});
			if (d != null) {
				javax.swing.AbstractButton b = find(d, null, "Cancel", javax.swing.AbstractButton.class);
				javax.swing.AbstractButton ok = find(d, null, "OK", javax.swing.AbstractButton.class);
				later(() -> (b != null ? b : ok).doClick());
			}
			Thread.sleep(100);
		}
		// what doThePrint sets before PrinterJob calls back
		thp.startblock = doc().getFirstBlock();
		thp.lastblock = 0;
		// a printer's page: Letter, printable from a quarter inch in
		PageFormat pf = new PageFormat();
		Paper paper = new Paper();
		paper.setImageableArea(18, 18, 576, 756);
		pf.setPaper(paper);
		BufferedImage[] pages = new BufferedImage[4];
		int n = 0;
		for (; n < pages.length; n++) {
			BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
			int result = 0;
			for (int twice = 0; twice < 2; twice++) {
				Graphics2D g = page.createGraphics();
				g.setColor(Color.white);
				g.fillRect(0, 0, 612, 792);
				g.setClip(18, 18, 576, 756);
				g.setColor(Color.black);
				int index = n;
				result = get(() -> window.getDocView().print(g, pf, index));
			}
			if (result == Printable.NO_SUCH_PAGE) {
				break;
			}
			pages[n] = page;
		}
		assertEquals(3, n);
		// the top margin of an inch, the header just above it, the footer and page number below
		// the text
		for (BufferedImage page : Arrays.copyOf(pages, n)) {
			assertTrue(inked(page, 72, 45, 300, 67));
			assertTrue(inked(page, 72, 72, 300, 700));
			assertTrue(inked(page, 250, 726, 362, 770));
		}
		assertFalse(Arrays.equals(row(pages[0], 726, 770), row(pages[1], 726, 770)));
	}
}
