import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The main window: the menus, the action bar, and the view of one document with its scroll bar.
 */
class ThWindow extends JFrame implements AdjustmentListener {
	/** Height of the action bar. */
	public static final int ACTIONVERT = 26;
	/** Height of a button in the action bar. */
	public static final int BUTTONVERT = 20;
	static final int SCROLLWIDTH = 16;

	String name;
	JMenuBar menubar;
	ActionPanel actions;
	DocManager docmanager;
	WindowManager windowmanager;
	Options wmoptions;			// the window manager's, while no document is shown
	Options options = null;
	Doc doc = null;
	DocView docview;
	JScrollBar scrollbar;
	JLayeredPane layers;
	MyCaret mycaret = new MyCaret();
	MyReturn myreturn = new MyReturn();
	Point mouse = new Point(0, 0);
	FileMenu filemenu;
	EditMenu editmenu;
	OptionsMenu optionsmenu;
	StylesMenu stylesmenu;
	JumpMenu jumpmenu;
	OtherMenu othermenu;
	boolean scrolling = false;

	public ThWindow(int x, int y, int width, int height, String n, DocManager dm, Options opts,
			WindowManager wm) throws IOException {
		super(n);
		name = n;
		docmanager = dm;
		wmoptions = opts;
		windowmanager = wm;
		setBounds(x, y, width, height);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				windowmanager.doClose(ThWindow.this);
			}
		});

		docview = new DocView(this);
		actions = new ActionPanel(this);
		scrollbar = new JScrollBar(JScrollBar.VERTICAL, 0, 1, 0, 1);
		scrollbar.addAdjustmentListener(this);

		menubar = new JMenuBar();
		filemenu = new FileMenu(this);
		editmenu = new EditMenu(this);
		optionsmenu = new OptionsMenu(this);
		stylesmenu = new StylesMenu(this);
		jumpmenu = new JumpMenu(this);
		othermenu = new OtherMenu(this);
		menubar.add(filemenu);
		menubar.add(editmenu);
		menubar.add(optionsmenu);
		menubar.add(stylesmenu);
		menubar.add(jumpmenu);
		menubar.add(othermenu);
		setJMenuBar(menubar);
		// The menus show the state of the moment they open.
		MenuListener ml = new MenuListener() {
			public void menuSelected(MenuEvent e) {
				updateMenus(false);
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		};
		filemenu.addMenuListener(ml);
		editmenu.addMenuListener(ml);
		othermenu.addMenuListener(ml);

		// The action bar, the view and the scroll bar fill a layered pane, so that a dragged
		// statement can float above the view with the view's top edge at ACTIONVERT.
		layers = new JLayeredPane() {
			@Override
			public void doLayout() {
				int w = getWidth();
				int h = getHeight();
				actions.setBounds(0, 0, w, ACTIONVERT);
				docview.setBounds(0, ACTIONVERT, w - SCROLLWIDTH, h - ACTIONVERT);
				scrollbar.setBounds(w - SCROLLWIDTH, ACTIONVERT, SCROLLWIDTH, h - ACTIONVERT);
			}
		};
		layers.add(actions, JLayeredPane.DEFAULT_LAYER);
		layers.add(docview, JLayeredPane.DEFAULT_LAYER);
		layers.add(scrollbar, JLayeredPane.DEFAULT_LAYER);
		setContentPane(layers);

		enableControls();
		updateOptionsMenu();
		updateMenus(false);
	}

	/**
	 * Starts the program: the first window, showing the document named by the first argument.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			WindowManager wm = new WindowManager();
			if (System.getProperty("os.name").startsWith("Mac")) {
				try {
					MyWrapperInterface wrapper = (MyWrapperInterface) Class.forName("MyWrapper")
							.getDeclaredConstructor().newInstance();
					wrapper.registerListener(wm);
				} catch (ReflectiveOperationException e) {
					System.err.println("No application events: " + e);
				}
			}
			Rectangle r = new Options().getWindowRect();
			try {
				ThWindow window = wm.makeWindow(r.x, r.y, r.width, r.height);
				if (args.length > 0) {
					window.setDoc(new LabelString(args[0] + ",", window.getOptions(), null), true);
				}
				window.setVisible(true);
			} catch (IOException e) {
				System.err.println(e.getMessage());
				System.exit(1);
			}
		});
	}

	public Doc getDoc() {
		return doc;
	}

	public DocView getDocView() {
		return docview;
	}

	public WindowManager getWindowManager() {
		return windowmanager;
	}

	public DocManager getDocManager() {
		return docmanager;
	}

	public ActionPanel getActions() {
		return actions;
	}

	public MyCaret getMyCaret() {
		return mycaret;
	}

	public MyReturn getMyReturn() {
		return myreturn;
	}

	/**
	 * The shown document's options, else the window manager's.
	 */
	public Options getOptions() {
		if (doc == null || options == null) {
			return wmoptions;
		}
		return options;
	}

	/* Showing a document */

	public void setDoc(LabelString ls, boolean fresh) {
		if (ls == null) {
			return;
		}
		DocLink dl = new DocLink(this, ls, 0, 0);
		if (dl.getDocument() == null) {
			errormsg(dl.getMsg());
			return;
		}
		setDoc(dl, fresh);
	}

	/**
	 * Shows the link's document anchored at its block, and puts the link on the return list.
	 */
	public void setDoc(DocLink dl, boolean fresh) {
		setDoc(dl.getDocument(), fresh);
		if (dl.getBlock() > 0) {
			docview.setAnchorBlock(dl.getBlock());
		}
		myreturn.addReturn(dl);
		docview.repaint();
	}

	/**
	 * Shows a document; with fresh the view starts at its first statement, else the caller sets
	 * the anchor and clipping.
	 */
	public void setDoc(Doc d, boolean fresh) {
		if (d != doc) {
			docview.flushrelease();
			if (doc != null) {
				docmanager.closeDoc(doc, this);
			}
			doc = d;
			mycaret.clearCaret();
			options = d.getOptions(this);
			setTitle(d.getFilename());
			applyOptions();
		}
		if (fresh) {
			docview.setAnchorBlock(d.getFirstBlock());
		}
		docview.repaint();
		updateMenus(false);
	}

	/**
	 * Reads the document's options again (File > Get Options).
	 */
	public void setOptions() {
		if (doc == null) {
			return;
		}
		options = doc.getOptions(this);
		applyOptions();
	}

	private void applyOptions() {
		Options o = getOptions();
		updateOptionsMenu();
		docview.setClipping(o.getClipping());
		actions.setClipping(o.getClipping());
		CharFormat cf = new CharFormat(o.getFont(), o.getFontSize(), (byte) 0, new FontTable());
		docview.setDisplayCharFormat(cf);
		updateStyleMenus(cf);
		if (doc != null && doc.getResourcesBlock() != 0) {
			setBounds(o.getWindowRect());
		}
	}

	/* Messages, controls and dialog places */

	public void errormsg(String s) {
		actions.setMessage(s);
		actions.emsgRepaint();
	}

	public void enableControls() {
		actions.enableControls();
	}

	public void disableControls() {
		actions.disableControls();
	}

	/**
	 * Sets the point, in view coordinates, where the next dialog opens.
	 */
	public void updateMouse(int x, int y) {
		mouse = new Point(x, y);
	}

	public Point getMouse() {
		return new Point(mouse);
	}

	public Point getOrigin() {
		return getLocation();
	}

	/**
	 * The shown document's folder, else the working directory.
	 */
	public String getHome() {
		if (doc != null) {
			return doc.getHome();
		}
		return System.getProperty("user.dir");
	}

	/* Menu state */

	public void updateOptionsMenu() {
		optionsmenu.updateMenu(getOptions());
	}

	public void updateStyleMenus(CharFormat cf) {
		stylesmenu.updateMenu(cf);
	}

	/**
	 * Keeps the menus in step with the view: Cut, Copy and Add Label with a selection, Paste
	 * with text on the clipboard, Undo after an edit, Save and Revert with unsaved changes.
	 */
	public void updateMenus(boolean edited) {
		Statement st = docview.findfocus();
		String selection = (st != null && st.isText()) ? st.returnSelected() : null;
		boolean selected = selection != null && selection.length() > 0;
		editmenu.updateCutCopy(selected);
		othermenu.updateAddLabel(selected);
		if (edited) {
			editmenu.updateUndo(true);
		}
		if (clipContents.getClipContents(this) != null) {
			editmenu.updatePaste();
		}
		boolean changed = false;
		if (doc != null && doc.isOpen()) {
			changed = doc.needSave();
			for (Statement s = docview.getFirstStatement(); s != null; s = s.getNextStatement()) {
				changed |= s.isDirty();
			}
		}
		filemenu.updateSaveMenu(changed);
		filemenu.updateRevertMenu(changed);
	}

	/**
	 * Kept for ThEdit's calls; the project has no reorganisation menu for it to update.
	 */
	public void updateReorgMenu(boolean hasplex, boolean ispage) {
	}

	/* Scroll bar: the document's statements in order, the anchor's position as value */

	public void updateScrollBar() {
		if (doc == null || !doc.isOpen()) {
			return;
		}
		scrolling = true;
		scrollbar.setValues(doc.getPosition(docview.getAnchorBlock()), 1, 0,
				Math.max(1, doc.getNStatements()));
		scrolling = false;
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (scrolling || doc == null || !doc.isOpen()) {
			return;
		}
		if (e.getValue() == doc.getPosition(docview.getAnchorBlock())) {
			return;
		}
		docview.flush();
		docview.setAnchorBlock(doc.positionToBlock(e.getValue()));
		docview.repaint();
	}

	/* Calls from the window manager */

	/**
	 * Writes the view's edits and closes the shown document, which asks to save changes.
	 */
	public void doClose() {
		docview.flushrelease();
		if (doc != null) {
			docmanager.closeDoc(doc, this);
		}
	}

	public void doFlush(Doc d) {
		if (d == doc) {
			docview.flush();
		}
	}

	public void doRepaint(Doc d) {
		if (d == doc) {
			docview.flushrelease();
			docview.repaint();
			updateMenus(false);
		}
	}

	/**
	 * Drops the view's unsaved edits and reverts the document, anchored at the block it gives,
	 * or where it was while that is still a statement.
	 */
	public void doRevert(Doc d) {
		if (d != doc) {
			return;
		}
		docview.release();
		int blk = d.doRevert();
		if (blk == 0) {
			blk = docview.getAnchorBlock();
			if (!d.validateStatementBlock(blk)) {
				blk = d.getFirstBlock();
			}
		}
		docview.setAnchorBlock(blk);
		docview.repaint();
		updateMenus(false);
	}

	public void doAddMarkStatement(int block) {
		docview.addMarkStatement(block);
		docview.repaint();
	}

	public void doClearAllMarked() {
		docview.clearAllMarked();
		docview.repaint();
	}

	/* The layer above the view for dragged statements */

	public void addDrag(JPanel panel) {
		layers.add(panel, JLayeredPane.DRAG_LAYER);
	}

	public void removeDrag(JPanel panel) {
		layers.remove(panel);
		layers.repaint();
	}
}
