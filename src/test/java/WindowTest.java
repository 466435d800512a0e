/*
 * Starts the program through ThWindow.main and checks the first window, the macOS application
 * events, and the closing and quitting paths. shownWindow waits for a showing ThWindow and stores
 * it in the shared window field that later harness calls act on. The macOS test takes the
 * registered listener out of Application by reflection and calls its handlers directly. Quitting
 * tests wait for the exited value, then reopen the file to check what was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JMenuBar;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;

import org.junit.Test;

/**
 * J1 start, J2 macOS application events, J3 closing windows and quitting.
 */
public class WindowTest extends Harness {

	ThWindow shownWindow() throws Exception {
		waitFor("a window", () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof ThWindow && w.isShowing()) {
					// Sets the shared window field, so the harness helpers act on the window main
					// opened.
					window = (ThWindow) w;
					return true;
				}
			}
			return false;
		});
		return window;
	}

	@Test
	public void startShowsTheWindowAndTheDocument() throws Exception {
		File f = newDoc("start");
		ThWindow.main(new String[] {f.getPath()});
		shownWindow();
		JMenuBar mb = window.menubar;
		String menus = "";
		for (int i = 0; i < mb.getMenuCount(); i++) {
			menus += mb.getMenu(i).getText() + " ";
		}
		assertEquals("File Edit Options Styles Jump Other ", menus);
		assertTrue(window.actions.isShowing());
		// A title ending in .tkr must be exactly start.tkr; one without it must be start.
		assertEquals("start.tkr", window.getTitle().toLowerCase().endsWith(".tkr")
				? window.getTitle() : window.getTitle() + ".tkr");
		assertTrue(shown().startsWith("Thinker"));
	}

	@Test
	public void startWithoutDocumentOpensAnEmptyWindow() throws Exception {
		ThWindow.main(new String[0]);
		shownWindow();
		// With no argument the window has no document and shows nothing.
		assertNull(window.getDoc());
		assertEquals("", shown());
	}

	@Test
	public void macEventsOpenTheFileAndQuit() throws Exception {
		File f = newDoc("mac");
		// The start takes the macOS path when os.name says so; the fonts are set up first, as
		// the JDK reads os.name for them too.
		new FontTable();
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Mac OS X");
		try {
			ThWindow.main(new String[0]);
			shownWindow();
		} finally {
			// Restored in finally so later code sees the real os.name even if the start fails.
			System.setProperty("os.name", os);
		}
		// Reads Application's listeners field by reflection and takes its last element as the
		// listener this start registered.
		java.lang.reflect.Field registered = Application.class.getDeclaredField("listeners");
		registered.setAccessible(true);
		myApplicationListener al =
				(myApplicationListener) ((java.util.Vector<?>) registered.get(null)).lastElement();
		// Takes the listener's wm so the window counts below come from the same object.
		wm = al.wm;
		ThWindow empty = window;
		ApplicationEvent open = new ApplicationEvent(new Object(), f.getPath());
		onEdt(() -> al.handleOpenFile(open));
		// The open fills the empty window rather than making a new one.
		assertNotNull(empty.getDoc());
		assertTrue(shown().startsWith("Thinker"));
		// a second open of the same file brings its window forward, and opens no other
		onEdt(() -> al.handleOpenFile(open));
		assertEquals(1, wm.numWindows());
		assertSame(empty, wm.anyWindow());
		// other files open in windows of their own, which the window table keeps beside the first
		for (String name : new String[] {"two", "three", "four"}) {
			ApplicationEvent other = new ApplicationEvent(new Object(), newDoc(name).getPath());
			onEdt(() -> al.handleOpenFile(other));
		}
		assertEquals("four mac three two", get(() -> java.util.Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof ThWindow && w.isShowing()).map(w -> ((ThWindow) w).getTitle())
				.sorted().collect(java.util.stream.Collectors.joining(" "))));
		// The files mac, two, three and four give four directory entries.
		assertEquals(4, wm.directory.size());
		// later lets handleQuit run apart from this thread so waitFor can watch exited; 0 is a
		// normal end.
		later(() -> al.handleQuit(new ApplicationEvent(new Object(), null)));
		waitFor("the program to end", () -> exited != null);
		assertEquals(Integer.valueOf(0), exited);
	}

	@Test
	public void quitAsksToSaveAChangedDocument() throws Exception {
		File f = newDoc("quit");
		open(f);
		clickOn("Thinker");
		type("X");
		menu("File", "Quit");
		// Yes saves before quitting, so the reopened file holds the typed X.
		answer("Yes");
		waitFor("the program to end", () -> exited != null);
		Doc saved = new Doc(f.getPath(), "r");
		assertTrue(Harness.text(saved.getStatement(saved.getFirstBlock(), null)).contains("X"));
	}

	@Test
	public void closingAWindowDropsChangesOnNoAndTheLastOneEnds() throws Exception {
		File f = newDoc("close");
		open(f);
		ThWindow first = window;
		ThWindow second = another("second");
		clickOn("Thinker");
		type("X");
		later(() -> first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING)));
		answer("No");
		waitFor("the window to close", () -> !first.isDisplayable());
		// The second window is still open, so the program has not ended.
		assertNull(exited);
		later(() -> second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING)));
		waitFor("the program to end", () -> exited != null);
		Doc saved = new Doc(f.getPath(), "r");
		// No dropped the X, so the saved first statement still starts with Thinker.
		assertTrue(Harness.text(saved.getStatement(saved.getFirstBlock(), null)).startsWith("Thinker"));
	}
}
