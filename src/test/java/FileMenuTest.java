/*
 * Drives each File menu item as a user would: a menu choice queued on the event thread, its
 * dialogs answered in turn, a file chosen, and the result checked on disk or in the shown view.
 * Tests first build their documents with newDoc or outline in the per-test temporary directory.
 * Many steps wait with idle or waitFor, because menu actions run later on the event thread and
 * modal dialogs hold it until answered. firstText reopens a written file apart from the window, so
 * checks see what reached the disk.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J4 to J13: the File menu's jobs, each from its menu item.
 */
public class FileMenuTest extends Harness {

	/**
	 * Opens the file read-only in its own Doc, reads the text of its first statement and closes it
	 * again, so the result reflects the file rather than the window's document.
	 */
	static String firstText(File f) throws Exception {
		Doc d = new Doc(f.getPath(), "r");
		String s = text(d.getStatement(d.getFirstBlock(), null));
		d.doClose(null);
		return s;
	}

	@Test
	public void newMakesADocumentInANewWindow() throws Exception {
		open(null);
		// New asks for a name through a file chooser and shows the new document in a second window
		// instead of replacing the first.
		menu("File", "New");
		chooseFile(new File(dir, "made"));
		waitFor("the new window", () -> wm.numWindows() == 2);
		ThWindow made = otherThan(window);
		assertNotNull(made.getDoc());
		// The name was given without an extension and the file appears as made.tkr; its length
		// must match a fresh document's exact size.
		assertEquals(6 * 128, new File(dir, "made.tkr").length());
		// Points the harness at the new window, so that shown reads its view.
		window = made;
		assertTrue(shown().startsWith("Thinker"));
	}

	@Test
	public void newRefusesAnExistingFile() throws Exception {
		File f = newDoc("there");
		open(null);
		menu("File", "New");
		chooseFile(f);
		// The refusal appears only in the action panel's message field, and the window count
		// staying at one shows that no window was made.
		waitFor("the message", () -> "File Exists".equals(window.actions.emsg.message));
		assertEquals(1, wm.numWindows());
	}

	@Test
	public void openShowsTheChosenDocumentAfterTheJumpConfirmation() throws Exception {
		File f = outlineFile("opened", "  child");
		open(null);
		menu("File", "Open");
		chooseFile(f);
		// Opening goes through the same confirmation as a jump; This Window replaces the current
		// document, and shown ends each drawn statement with a bar.
		answer("This Window");
		assertEquals("opened|child|", shown());
	}

	@Test
	public void saveWritesTheEditsAndSaveAsShowsTheNewFile() throws Exception {
		File f = newDoc("saved");
		open(f);
		// The click puts the cursor into the statement starting with Thinker, so the typed X lands
		// there.
		clickOn("Thinker");
		type("X");
		menu("File", "Save");
		// Lets the queued Save run before the file is reopened to check it.
		idle();
		assertTrue(firstText(f).contains("X"));
		// Y is typed after the save, so only the copy made by SaveAs may hold it, and the original
		// file must still lack it.
		type("Y");
		menu("File", "SaveAs");
		File copy = new File(dir, "copy");
		chooseFile(copy);
		// Waits until the window's document is the copy; its title is the bare chosen name.
		waitFor("the copy to show", () -> doc().getFullname().endsWith("copy"));
		assertEquals("copy", get(() -> window.getTitle()));
		// The chosen name gets the .tkr extension added on disk.
		assertTrue(firstText(new File(dir, "copy.tkr")).contains("XY"));
		assertFalse(firstText(f).contains("Y"));
		assertNotEquals(0, doc().getResourcesBlock());
	}

	@Test
	public void revertDropsTheChangesOnlyAfterYes() throws Exception {
		open(newDoc("reverted"));
		clickOn("Thinker");
		type("X");
		menu("File", "Revert");
		answer("Yes");
		assertFalse(shown().contains("X"));
		clickOn("Thinker");
		type("Y");
		menu("File", "Revert");
		answer("No");
		assertTrue(shown().contains("Y"));
	}

	@Test
	public void savedOptionsAndWindowRectangleAreReadBack() throws Exception {
		File f = newDoc("options");
		open(f);
		// Turns Show Date on; idle lets the toggle run before it is read back.
		menu("Options", "Show Date");
		idle();
		assertTrue(window.getOptions().getShowDate());
		// These bounds must come back after the document is reopened.
		onEdt(() -> window.setBounds(100, 120, 640, 480));
		// a header that fills its field, beside another header
		String header = "H".repeat(63);
		menu("File", "Page Setup");
		// The Page Setup dialog is found by its Ok button and cast, so its header fields can be
		// filled directly on the event thread.
		PageSetup setup = (PageSetup) dialogWith("Ok", javax.swing.AbstractButton.class);
		onEdt(() -> {
			setup.lefthead.setText(header);
			setup.righthead.setText("right");
		});
		answer("Ok");
		// Save Options, then Save, so the stored options reach the file before it is reopened.
		menu("File", "Save Options");
		menu("File", "Save");
		idle();
		// tearDown disposes every window and setUp makes a new temporary directory, but f keeps
		// its full path, so the reopened window can only get its options from the saved file.
		tearDown();
		setUp();
		open(f);
		assertTrue(window.getOptions().getShowDate());
		assertEquals(new Rectangle(100, 120, 640, 480), get(() -> window.getBounds()));
		// The 63-character header must come back whole, not cut short.
		assertEquals(header, window.getOptions().getPLefthead());
		// Get Options reads them again after a change
		menu("Options", "Show Date");
		idle();
		assertFalse(window.getOptions().getShowDate());
		// Get Options reads the saved setting back, turning Show Date on again after the toggle
		// above turned it off.
		menu("File", "Get Options");
		idle();
		assertTrue(window.getOptions().getShowDate());
	}

	@Test
	public void exportWritesTheDocumentAsHtml() throws Exception {
		outline("(top)Top statement", "  see <top> here", "2 cats. One sleeps", "Last \u00a9");
		menu("File", "Export...");
		// Indent is pressed first, because OK closes the Export dialog.
		answer("Indent", "OK");
		File out = new File(dir, "out.html");
		chooseFile(out);
		waitFor("the export", () -> out.exists() && out.length() > 0);
		idle();
		String html = new String(Files.readAllBytes(out.toPath()));
		assertTrue(html, html.contains("Top statement"));
		assertTrue(html, html.contains("Last"));
		assertTrue(html, html.toUpperCase().contains("HREF"));
		assertTrue(html, html.contains("Last \u00a9"));
		// a number ends a list marker only where its digits end
		assertTrue(html, html.contains("<p>2 cats. One sleeps</p>"));
		// In page mode a page whose own file cannot be made is written into the export's file.
		menu("Options", "Page Mode");
		idle();
		// Page mode plus setPage makes Last its own page; a directory made at the path of that
		// page's file, built from the document's file name, an underscore and the statement's
		// level, keeps the file from being created.
		int last = block("Last");
		onEdt(() -> doc().getStatementBlock(last).setPage(true));
		String level = get(() -> doc().whatsMyLevel(doc().getStatementBlock(last), "_"));
		assertTrue(new File(dir, doc().getFilename() + "_" + level + ".html").mkdir());
		menu("File", "Export...");
		answer("OK");
		File paged = new File(dir, "paged.html");
		chooseFile(paged);
		waitFor("the export", () -> paged.exists() && paged.length() > 0);
		idle();
		html = new String(Files.readAllBytes(paged.toPath()));
		assertTrue(html, html.contains("Last \u00a9"));
	}

	/** Exports the clicked Branch statement as text formatted to the width, to the clipboard. */
	String exportBranchFormatted(String width) throws Exception {
		menu("File", "Export...");
		java.awt.Dialog d = dialogWith("OK", javax.swing.AbstractButton.class);
		// The width goes into the dialog's text field before any button is pressed, because OK
		// closes the dialog.
		onEdt(() -> find(d, null, null, javax.swing.JTextField.class).setText(width));
		answer("Branch", "ASCII", "Format", "To Clipboard", "OK");
		// With Branch chosen, the export waits for a click to pick the statement whose branch it
		// writes.
		clickOn("Branch");
		idle();
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	public void exportWritesAClickedBranchAsFormattedTextToTheClipboard() throws Exception {
		outline("First", "Branch statement with rather many words in it", "  its child", "After");
		String text = exportBranchFormatted("20");
		assertTrue(text, text.contains("its child"));
		// Only the clicked statement and its child are written, not the statements around it.
		assertFalse(text, text.contains("After"));
		assertFalse(text, text.contains("First"));
		for (String line : text.split("\\R")) {
			// Each line, trimmed of surrounding spaces, must fit in the 20-character width.
			assertTrue(line, line.trim().length() <= 20);
		}
		// a width that the child's indentation fills still gives a byte a line
		String narrow = exportBranchFormatted("3");
		// Line breaks become bars so the check sees the child's letters one per line, each after
		// three spaces of indentation.
		assertTrue(narrow, narrow.replaceAll("\\R", "|").contains("|   i|   t|   s|   c|"));
		// the progress dialog's Cancel is there to press
		ExportProgress progress = get(() -> new ExportProgress(window, "Exporting.. "));
		onEdt(() -> find(progress, null, "Cancel", javax.swing.AbstractButton.class).doClick());
		assertTrue(progress.isCancelled());
	}

	@Test
	public void exportWritesAnImageStatementsPicture() throws Exception {
		outline("text");
		// Writes a 20 by 10 GIF and inserts it as a picture after the statement named text.
		File gif = insertImage("text");
		menu("File", "Export...");
		answer("Image", "OK");
		// The picture statement is the one following the first statement block.
		int image = get(() -> doc().getStatementBlock(doc().getFirstBlock()).getNext());
		int top = get(() -> window.getDocView().findstatementbyblock(image).getTop());
		// A click a few pixels below the picture statement's top picks it for the Image export.
		click(40, top + 3);
		File out = new File(dir, "out.gif");
		chooseFile(out);
		// Waits until the output is as long as the picture, then compares the bytes for an exact
		// copy.
		waitFor("the export", () -> out.length() == gif.length());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(gif.toPath()),
				Files.readAllBytes(out.toPath())));
	}

	/** Imports the lines through the Import dialog, answered so, at a clicked statement. */
	void importAt(String at, String lines, String... answers) throws Exception {
		// Writes the lines to in.txt and counts statements first, so the wait can tell when the
		// import has added some.
		File in = new File(dir, "in.txt");
		Files.write(in.toPath(), lines.getBytes());
		int before = get(() -> doc().getNStatements());
		menu("File", "Import...");
		// The dialog answers come first, then the click that picks the place, then the file
		// chooser.
		answer(answers);
		clickOn(at);
		chooseFile(in);
		waitFor("the import", () -> doc().getNStatements() > before);
	}

	@Test
	public void importMakesStatementsByIndentation() throws Exception {
		outline("Here", "There");
		// alpha and delta follow Here at its level, beta and gamma go one level under alpha, and
		// There comes after.
		importAt("Here", "alpha\n  beta\n  gamma\ndelta\n", "1 EOL", "OK");
		assertEquals("Here\nalpha\n  beta\n  gamma\ndelta\nThere\n", outlineText());
	}

	@Test
	public void importDownPutsTheStatementsUnderTheClickedOne() throws Exception {
		outline("Here", "There");
		// With Down the lines go under Here: alpha and beta both become its children though their
		// indentation differs, and gamma, deeper than beta, becomes beta's child.
		importAt("Here", "  alpha\nbeta\n  gamma\n", "Down", "1 EOL", "OK");
		assertEquals("Here\n  alpha\n  beta\n    gamma\nThere\n", outlineText());
		// a second line deeper than the first is its child
		importAt("There", "Box\n  Lid\n  Hinge\nStrap\n", "Down", "1 EOL", "OK");
		assertEquals("Here\n  alpha\n  beta\n    gamma\nThere\n  Box\n    Lid\n    Hinge\n  Strap\n", outlineText());
	}

	@Test
	public void exportWritesTheDocumentAsPlainText() throws Exception {
		outline("(top)Top statement", "  under it", "Last");
		menu("File", "Export...");
		answer("ASCII", "OK");
		File out = new File(dir, "out.txt");
		chooseFile(out);
		waitFor("the export", () -> out.exists() && out.length() > 0);
		idle();
		String text = new String(Files.readAllBytes(out.toPath()));
		// Splitting on line breaks together with their surrounding spaces compares the lines
		// without the indentation the export writes.
		assertEquals("(top)Top statement|under it|Last", String.join("|", text.trim().split("\\s*\\R\\s*")));
	}

	@Test
	public void buildIndexListsTheLabelsAfterTheClickedStatement() throws Exception {
		outline("(beta)Second", "(alpha)First", "  (alpha)Child");
		menu("File", "Build Index");
		clickOn("(beta)");
		idle();
		int a = block("(alpha)First");
		int c = block("(alpha)Child");
		int b = block("(beta)");
		// The index is put right after the clicked statement as (Index)Index, with one child per
		// label in alphabetical order; each child lists the label's block numbers, separated by
		// commas.
		assertEquals("(beta)Second\n(Index)Index\n  <alpha>  " + a + "," + c + "\n  <beta>  " + b
				+ "\n(alpha)First\n  (alpha)Child\n", outlineText());
	}

	@Test
	public void buildIndexCutsALongBlockListAfterAWholeBlockNumber() throws Exception {
		// 600 statements with one label give that label a block list too long for one entry.
		String[] lines = new String[600];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = "(todo)item " + i;
		}
		outline(lines);
		menu("File", "Build Index");
		clickOn("(todo)item 0");
		idle();
		int index = block("(Index)Index");
		// getSuccessor(99) from the index statement gives the statement after it in order, its
		// first entry.
		String entry = get(() -> text(doc().getStatement(doc().getStatement(index, null).getSuccessor(99), null)));
		// The entry, the label and two spaces included, is cut between 1990 and 2000 characters.
		assertTrue(entry, entry.startsWith("<todo>  ") && entry.length() > 1990 && entry.length() <= 2000);
		java.util.Set<Integer> listed = new java.util.HashSet<>();
		for (String n : entry.substring(8).split(",")) {
			int b = Integer.parseInt(n);
			assertTrue(n, get(() -> text(doc().getStatement(b, null)).startsWith("(todo)")) && listed.add(b));
		}
	}

	@Test
	public void registerRefusesTheCode() throws Exception {
		open(null);
		menu("File", "Register");
		// enter types the code into the dialog's text field and presses OK; the code is refused.
		enter("1234-5678", "OK");
		waitFor("the refusal", () -> "Registration Failed".equals(window.actions.emsg.message));
		// errormsg is called with an empty text before the second attempt, which presses Cancel
		// and must also end in the refusal message.
		onEdt(() -> window.errormsg(""));
		menu("File", "Register");
		answer("Cancel");
		waitFor("the refusal", () -> "Registration Failed".equals(window.actions.emsg.message));
	}
}
