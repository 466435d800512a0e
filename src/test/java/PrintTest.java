import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.Pageable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * J11: Page Setup keeps its choices; Print lays out pages through the view's print callback.
 * The print dialogs offer a test printer, which draws each page it is sent into a picture.
 */
public class PrintTest extends Harness {

	static final List<BufferedImage> pages = new ArrayList<>();
	static final PrintService printer = (PrintService) Proxy.newProxyInstance(
			PrintTest.class.getClassLoader(), new Class<?>[] { PrintService.class }, PrintTest::printer);
	static final DocPrintJob job = (DocPrintJob) Proxy.newProxyInstance(
			PrintTest.class.getClassLoader(), new Class<?>[] { DocPrintJob.class }, PrintTest::printer);

	static {
		PrintServiceLookup.registerService(printer);
	}

	/** The test printer and its job: it takes printable pages and supports page ranges alone. */
	static Object printer(Object proxy, Method m, Object[] args) throws Exception {
		switch (m.getName()) {
		case "equals":
			return proxy == args[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		case "createPrintJob":
			return job;
		case "getPrintService":
			return printer;
		case "getSupportedDocFlavors":
			return new DocFlavor[] { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE };
		case "isDocFlavorSupported":
			return true;
		case "getSupportedAttributeCategories":
			return new Class<?>[] { PageRanges.class };
		case "isAttributeCategorySupported":
			return args[0] == PageRanges.class;
		case "isAttributeValueSupported":
			return args[0] instanceof PageRanges;
		case "getAttributes":
			return proxy == job ? new HashPrintJobAttributeSet() : new HashPrintServiceAttributeSet();
		case "print":
			print((Pageable) ((Doc) args[0]).getPrintData(), (PageRanges) ((AttributeSet) args[1]).get(PageRanges.class));
			return null;
		}
		return m.getReturnType() == boolean.class ? false : m.getReturnType() == String.class ? "Test printer" : null;
	}

	/**
	 * Draws each page of the range twice, in order, as PrinterJob does, on Letter printable from a
	 * quarter inch in.
	 */
	static void print(Pageable book, PageRanges range) throws Exception {
		PageFormat pf = new PageFormat();
		Paper paper = new Paper();
		paper.setImageableArea(18, 18, 576, 756);
		pf.setPaper(paper);
		if (range == null) {
			range = new PageRanges(1, Integer.MAX_VALUE);
		}
		for (int n = range.next(0) - 1; n >= 0; n = range.next(n + 1) - 1) {
			BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
			for (int twice = 0; twice < 2; twice++) {
				Graphics2D g = page.createGraphics();
				g.setColor(Color.white);
				g.fillRect(0, 0, 612, 792);
				g.setClip(18, 18, 576, 756);
				g.setColor(Color.black);
				if (book.getPrintable(n).print(g, pf, n) == Printable.NO_SUCH_PAGE) {
					return;
				}
			}
			pages.add(page);
		}
	}

	void print(String branch, String... setup) throws Exception {
		print(branch, 0, 0, setup);
	}

	/**
	 * Answers Page Setup with its button texts, clicks the branch's statement unless it is null,
	 * then answers the page and print dialogs, choosing the pages from to unless from is 0.
	 */
	void print(String branch, int from, int to, String... setup) throws Exception {
		pages.clear();
		menu("File", "Print");
		answer(setup);
		if (branch != null) {
			clickOn(branch);
		}
		answer("OK");
		Dialog d = dialogWith("Pages", AbstractButton.class);
		onEdt(() -> {
			// the test printer, not the machine's default one
			find(d, null, null, JComboBox.class).setSelectedItem("Test printer");
			if (from > 0) {
				find(d, null, "Pages", AbstractButton.class).doClick();
				// the From and To fields, which the dialog reads as each loses the focus
				int[] values = { from, to };
				int i = 0;
				for (Component c : find(d, null, null, JFormattedTextField.class).getParent().getComponents()) {
					if (c instanceof JFormattedTextField) {
						((JFormattedTextField) c).setValue(values[i++]);
						for (FocusListener l : c.getFocusListeners()) {
							l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
						}
					}
				}
			}
		});
		answer("Print");
		waitFor("the pages", () -> !pages.isEmpty() && !window.filemenu.thp.exp.isShowing());
	}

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
		lines[0] = "Branch head";
		lines[1] = "  Sub B";
		lines[2] = "    Sub B leaf";
		lines[3] = "    Sub B odd";
		outline(lines);
		menu("File", "Page Setup");
		// a number field that holds no number is pointed out, and the dialog stays open
		Dialog setup = dialogWith("Ok", AbstractButton.class);
		JTextField field = get(() -> find(setup, null, null, JTextField.class));
		String was = get(field::getText);
		onEdt(() -> field.setText("abc"));
		later(() -> find(setup, null, "Ok", AbstractButton.class).doClick());
		answer("OK");
		assertTrue(get(setup::isShowing));
		onEdt(() -> field.setText(was));
		answer("Show Headers", "Show Footers", "Ok");
		assertTrue(window.getOptions().getPDoHeaders());
		assertTrue(window.getOptions().getPDoFooters());
		print(null, "Ok");
		assertEquals(3, pages.size());
		// the top margin of an inch, the header just above it, the footer and page number below
		// the text
		for (BufferedImage page : pages) {
			assertTrue(inked(page, 72, 45, 300, 67));
			assertTrue(inked(page, 72, 72, 300, 700));
			assertTrue(inked(page, 250, 726, 362, 770));
		}
		assertFalse(Arrays.equals(row(pages.get(0), 726, 770), row(pages.get(1), 726, 770)));
		// A branch ends after its subtree, and a statement forced even or odd starts the next
		// page of that parity: the leaf on page 2, the odd one on page 3.
		clickOn("Sub B leaf");
		menu("Styles", "Statement Format");
		answer("Force Even", "Ok");
		clickOn("Sub B odd");
		menu("Styles", "Statement Format");
		answer("Force Odd", "Ok");
		print("Sub B", "Branch", "Ok");
		assertEquals(3, pages.size());
		// Pages 2 to 3 are those pages of the whole print: the skipped page is laid out as page 1.
		print(null, "File", "Ok");
		List<BufferedImage> whole = new ArrayList<>(pages);
		print(null, 2, 3, "Ok");
		assertEquals(2, pages.size());
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(whole.get(i + 1).getRGB(0, 0, 612, 792, null, 0, 612),
					pages.get(i).getRGB(0, 0, 612, 792, null, 0, 612));
		}
	}
}
