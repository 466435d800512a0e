import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Drives the program's windows for the tests: documents made the way File > New makes them,
 * windows opened the way the start opens them, menu items, buttons and modal dialogs pressed as
 * a user would, and input events sent to the view.
 */
public class Harness {
	File dir;
	WindowManager wm;
	ThWindow window;

	static volatile Throwable failure;

	/** The status the program last tried to end with, null while it has not. */
	static volatile Integer exited;

	/** Thrown instead of ending the program. */
	static class Exit extends SecurityException {
		Exit(int s) {
			super("exit " + s);
			exited = s;
		}
	}

	@Before
	public void setUp() throws IOException {
		dir = Files.createTempDirectory("outliner").toFile();
		exited = null;
		failure = null;
		// An exception in the event thread fails the test, an ended program aside.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (!(e instanceof Exit) && failure == null) {
				failure = e;
			}
		});
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		System.setSecurityManager(null);
		if (failure != null) {
			throw new AssertionError("in the event thread", failure);
		}
	}

	/** A new document of one statement, laid out as NewDoc lays it out. */
	File newDoc(String name) throws IOException {
		File f = new File(dir, name + ".tkr");
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			Block0 b0 = new Block0();
			b0.putBlock(raf);
			new Labels(b0.getFirstHash(), raf);
			new StatementBlock(b0.getFirstBlock()).putBlock(raf);
		}
		return f;
	}

	/** A window showing the document, as the start shows a document given to it. */
	ThWindow open(File f) throws Exception {
		wm = get(() -> new WindowManager());
		window = get(() -> {
			try {
				ThWindow w = wm.makeWindow(80, 80, 600, 500);
				if (f != null) {
					w.setDoc(new LabelString(f.getPath() + ",", w.getOptions(), null), true);
				}
				w.setVisible(true);
				return w;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		idle();
		return window;
	}

	/** A document of statements, given as "text" at level 0 and "  text" one level down. */
	ThWindow outline(String... lines) throws Exception {
		return open(outlineFile(lines));
	}

	File outlineFile(String... lines) throws Exception {
		return outlineNamed("outline", lines);
	}

	File outlineNamed(String name, String... lines) throws Exception {
		File f = newDoc(name);
		Doc doc = new Doc(f.getPath(), "rw");
		StatementBlock[] at = new StatementBlock[20];
		for (int n = 0; n < lines.length; n++) {
			int level = (lines[n].length() - lines[n].trim().length()) / 2;
			int b = doc.getFirstBlock();
			if (n > 0) {
				StatementBlock sb = doc.getStatement(null, false).getStatementBlock();
				if (at[level] != null) {
					at[level].insertBranch(sb, 0, 0);
				} else {
					at[level - 1].insertBranch(sb, 1, 0);
				}
				b = sb.getBlockNumber();
			}
			Statement st = doc.getStatement(b, null);
			setText(st, lines[n].trim());
			at[level] = st.getStatementBlock();
			for (int i = level + 1; i < at.length; i++) {
				at[i] = null;
			}
		}
		doc.doSave();
		doc.doClose(null);
		return f;
	}

	static void setText(Statement st, String text) {
		byte[] b = text.getBytes();
		System.arraycopy(b, 0, st.getBytes(), 0, b.length);
		st.getBytes()[b.length] = 0;
		st.setLength(b.length);
		st.setDirty();
		st.putStatement(new CharFormat());
	}

	/** Another window of the window manager, empty. */
	ThWindow another(String name) throws Exception {
		return get(() -> {
			try {
				ThWindow w = wm.makeWindow(name, 50, 50, 500, 300);
				w.setVisible(true);
				return w;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The showing window other than the given one. */
	static ThWindow otherThan(ThWindow one) throws Exception {
		return get(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof ThWindow && w != one && w.isShowing()) {
					return (ThWindow) w;
				}
			}
			return null;
		});
	}

	/** Inserts a picture after a statement, with Meta held on Ins. */
	File insertImage(String after) throws Exception {
		File gif = new File(dir, "dot.gif");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 10,
				java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", gif);
		insertImage(after, gif);
		return gif;
	}

	void insertImage(String after, File picture) throws Exception {
		ActionPanel ap = window.actions;
		later(() -> ap.actionPerformed(new java.awt.event.ActionEvent(ap.insert,
				java.awt.event.ActionEvent.ACTION_PERFORMED, "Ins", InputEvent.META_MASK)));
		waitFor("marking", () -> window.getDocView().isMarking());
		clickOn(after);
		answer("After");
		chooseFile(picture);
		idle();
	}

	/* The shown document */

	Doc doc() {
		return window.getDoc();
	}

	/** The block of the first statement whose text starts with the given text. */
	int block(String text) throws Exception {
		return get(() -> {
			for (int b = doc().getFirstBlock(); b != 0; ) {
				Statement st = doc().getStatement(b, null);
				if (text(st).startsWith(text)) {
					return b;
				}
				b = st.getSuccessor(99);
			}
			throw new AssertionError("no statement " + text);
		});
	}

	/** The stored style of a character of the first statement starting with the text. */
	int style(String text, int offset) throws Exception {
		int b = block(text);
		return get(() -> {
			window.getDocView().flush();
			return (int) doc().getStatement(b, null).getCharFormat(offset).getStyle();
		});
	}

	static String text(Statement st) {
		if (st instanceof TextStatement && ((TextStatement) st).seeThroughStatement != null) {
			return text(((TextStatement) st).seeThroughStatement);
		}
		return new String(st.getBytes(), 0, st.getLength());
	}

	/** The document's statements in order, each indented two spaces a level. */
	String outlineText() throws Exception {
		return get(() -> {
			window.getDocView().flush();
			StringBuffer s = new StringBuffer();
			for (int b = doc().getFirstBlock(); b != 0; ) {
				Statement st = doc().getStatement(b, null);
				s.append("  ".repeat(st.getLevel()) + text(st) + "\n");
				b = st.getSuccessor(99);
			}
			return s.toString();
		});
	}

	/** The texts of the statements the view shows, in order. */
	String shown() throws Exception {
		idle();
		return get(() -> {
			DocView dv = window.getDocView();
			dv.recompute();
			StringBuffer s = new StringBuffer();
			for (Statement st = dv.getFirstStatement(); st != null; st = st.getNextStatement()) {
				if (st.isDrawn()) {
					s.append(text(st) + "|");
				}
			}
			return s.toString();
		});
	}

	/* The event thread */

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T get(Supplier<T> s) throws Exception {
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> result[0] = s.get());
		return (T) result[0];
	}

	/** Starts an action that may show a modal dialog; the test answers the dialog. */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	static void idle() throws Exception {
		Toolkit.getDefaultToolkit().sync();
		for (int i = 0; i < 3; i++) {
			onEdt(() -> { });
			Thread.sleep(20);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!get(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(30);
		}
	}

	/* Menus, buttons and dialogs */

	/** Chooses a menu item of the window, as a click on it does. */
	void menu(String menu, String item) {
		later(() -> {
			javax.swing.JMenu m = find(window.menubar, null, menu, javax.swing.JMenu.class);
			m.setSelected(true);
			m.setSelected(false);
			find(window.menubar, menu, item, JMenuItem.class).doClick();
		});
	}

	void button(String text) {
		later(() -> find(window.actions, null, text, AbstractButton.class).doClick());
	}

	/** The showing modal dialog holding a component of the class (with the text, if given). */
	static Dialog dialogWith(String text, Class<? extends Component> kind) throws Exception {
		Dialog[] found = new Dialog[1];
		waitFor("a dialog with " + text, () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && find(w, null, text, kind) != null) {
					found[0] = (Dialog) w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Presses the buttons of the showing dialog in turn; the last one closes it. */
	static void answer(String... texts) throws Exception {
		String last = texts[texts.length - 1];
		Dialog d = dialogWith(last, AbstractButton.class);
		for (int i = 0; i < texts.length - 1; i++) {
			String t = texts[i];
			onEdt(() -> find(d, null, t, AbstractButton.class).doClick());
		}
		later(() -> find(d, null, last, AbstractButton.class).doClick());
		waitFor("the dialog to close", () -> !d.isShowing());
	}

	/** Types into the showing dialog's text field, then presses its button. */
	static void enter(String field, String button) throws Exception {
		Dialog d = dialogWith(button, AbstractButton.class);
		onEdt(() -> find(d, null, null, JTextField.class).setText(field));
		answer(button);
	}

	/** Types into the showing dialog's text field and presses Enter there. */
	static void enterField(String text) throws Exception {
		Dialog d = dialogWith(null, JTextField.class);
		later(() -> {
			JTextField field = find(d, null, null, JTextField.class);
			field.setText(text);
			field.postActionEvent();
		});
		waitFor("the dialog to close", () -> !d.isShowing());
	}

	/** Chooses a file in the showing file dialog. */
	static void chooseFile(File f) throws Exception {
		Dialog d = dialogWith(null, JFileChooser.class);
		later(() -> {
			JFileChooser fc = find(d, null, null, JFileChooser.class);
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		waitFor("the file dialog to close", () -> !d.isShowing());
	}

	/** Chooses a row of the showing choice list. */
	static void chooseRow(int row) throws Exception {
		Dialog d = dialogWith(null, JList.class);
		later(() -> find(d, null, null, JList.class).setSelectedIndex(row));
		waitFor("the list to close", () -> !d.isShowing());
	}

	static <T extends Component> T find(Container c, String menu, String text, Class<T> kind) {
		Component[] children = (c instanceof javax.swing.JMenu)
				? ((javax.swing.JMenu) c).getMenuComponents() : c.getComponents();
		for (Component child : children) {
			if (menu != null) {
				if (child instanceof javax.swing.JMenu
						&& ((javax.swing.JMenu) child).getText().equals(menu)) {
					return find((Container) child, null, text, kind);
				}
				continue;
			}
			if (kind.isInstance(child) && (text == null
					|| (child instanceof AbstractButton
							&& text.equals(((AbstractButton) child).getText())))) {
				return kind.cast(child);
			}
			if (child instanceof Container) {
				T t = find((Container) child, null, text, kind);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/* Input to the view */

	/** Presses and releases the mouse at a point of the view. */
	void click(int x, int y, int count, int modifiers) throws Exception {
		DocView dv = window.getDocView();
		later(() -> {
			dv.dispatchEvent(new MouseEvent(dv, MouseEvent.MOUSE_PRESSED, 0, modifiers, x, y,
					count, false, MouseEvent.BUTTON1));
			dv.dispatchEvent(new MouseEvent(dv, MouseEvent.MOUSE_RELEASED, 0, modifiers, x, y,
					count, false, MouseEvent.BUTTON1));
		});
	}

	void click(int x, int y) throws Exception {
		click(x, y, 1, 0);
		idle();
	}

	/** The middle of a shown statement's first row, and a point in it by offset. */
	int[] at(String text) throws Exception {
		int b = block(text);
		return get(() -> {
			DocView dv = window.getDocView();
			dv.recompute();
			Statement st = dv.findstatementbyblock(b);
			if (st == null) {
				throw new AssertionError("not shown: " + text);
			}
			return new int[] {st.getRectangle().x + 4, st.getTop() + 6};
		});
	}

	/** The point before a character of a shown statement's first row. */
	int[] point(String text, int offset) throws Exception {
		int b = block(text);
		return get(() -> {
			DocView dv = window.getDocView();
			dv.recompute();
			TextStatement st = (TextStatement) dv.findstatementbyblock(b);
			int x = st.stleft;
			for (int i = 0; i < offset; i++) {
				x += st.sizes[i];
			}
			return new int[] {x, st.getTop() + 6};
		});
	}

	/** The focused statement's text. */
	String focused() throws Exception {
		return get(() -> {
			Statement st = window.getDocView().findfocus();
			return st == null ? null : text(st);
		});
	}

	/** Clicks a statement, a few pixels into its text. */
	void clickOn(String text) throws Exception {
		int[] p = at(text);
		click(p[0], p[1]);
	}

	void drag(int x1, int y1, int x2, int y2, int modifiers) throws Exception {
		DocView dv = window.getDocView();
		onEdt(() -> {
			dv.dispatchEvent(new MouseEvent(dv, MouseEvent.MOUSE_PRESSED, 0, modifiers, x1, y1, 1,
					false, MouseEvent.BUTTON1));
			for (int i = 1; i <= 4; i++) {
				dv.dispatchEvent(new MouseEvent(dv, MouseEvent.MOUSE_DRAGGED, 0,
						modifiers | InputEvent.BUTTON1_DOWN_MASK, x1 + (x2 - x1) * i / 4,
						y1 + (y2 - y1) * i / 4, 0, false, MouseEvent.NOBUTTON));
			}
			dv.dispatchEvent(new MouseEvent(dv, MouseEvent.MOUSE_RELEASED, 0, modifiers, x2, y2,
					1, false, MouseEvent.BUTTON1));
		});
		idle();
	}

	/** Types text into the view, as KEY_TYPED events. */
	void type(String s) throws Exception {
		type(s, 0);
	}

	void type(String s, int modifiers) throws Exception {
		DocView dv = window.getDocView();
		for (char c : s.toCharArray()) {
			onEdt(() -> dv.dispatchEvent(new KeyEvent(dv, KeyEvent.KEY_TYPED, 0, modifiers,
					KeyEvent.VK_UNDEFINED, c)));
		}
		idle();
	}

	/** Presses a key such as an arrow key in the view. */
	void key(int code) throws Exception {
		DocView dv = window.getDocView();
		onEdt(() -> dv.dispatchEvent(new KeyEvent(dv, KeyEvent.KEY_PRESSED, 0, 0, code,
				KeyEvent.CHAR_UNDEFINED)));
		idle();
	}

	String message() throws Exception {
		return get(() -> window.actions.emsg.message);
	}
}
