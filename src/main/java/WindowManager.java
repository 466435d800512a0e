import java.awt.Point;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manage the invisible interface between Thyme and the Windows
 *
 */
class WindowManager {

    Hashtable<String, ThWindow> directory;
    DocManager docmanager;
    Options options;
    ThWindow jumptarget;
    /**
     * Counts made windows minus closed ones; doClose exits when it reaches zero.
     */
    int nwindows = 0;


    /**
     * Constructor
     */
    public WindowManager() {
        directory = new Hashtable<>();
        docmanager = new DocManager();
        options = new Options();
    }

    /**
     * Make a new window
     */
    public ThWindow makeWindow(int x, int y, int width, int height) throws IOException {
        String name = "Window 1";
        ThWindow f = new ThWindow(x, y, width, height, name, docmanager, options, this);
        nwindows++;
        directory.put(name, f);
        return f;
    }

    /**
     * Get the number of windows.
     */
    public int numWindows() {
        return nwindows;
    }

    /**
     * Make a new window with a given name
     */
    public ThWindow makeWindow(String name, int x, int y, int width, int height) throws IOException {
        ThWindow f = new ThWindow(x, y, width, height, name, docmanager, options, this);
        nwindows++;
        directory.put(name, f);
        return f;
    }

    /**
     * Close a window; exit when it was the last one
     */
    public void doClose(ThWindow window) {
        window.doClose();
        directory.remove(window.name);
        nwindows--;
        // On the last window, documents are closed through it and the process exits, so dispose
        // below runs only while other windows remain.
        if (nwindows == 0) {
            docmanager.closeAllDoc(window);
            System.exit(0);
        }
        window.dispose();
    }

    /**
     * Get any window.
     */
    public ThWindow anyWindow() {
        ThWindow frame = null;
        // Hashtable order is unspecified, so this returns whichever window is enumerated last;
        // null when there are none.
        for (Enumeration<ThWindow> e = directory.elements(); e.hasMoreElements(); ) {
            frame = e.nextElement();
        }
        return frame;
    }

    /**
     * Close all windows.
     */
    public void quit(ThWindow window) {
        for (Enumeration<ThWindow> e = directory.elements(); e.hasMoreElements(); ) {
            ThWindow frame = e.nextElement();
            frame.doClose();
            // dispose from here all frames but current frame
            if (frame != window)
                frame.dispose();
        }
        // The passed window is disposed only after closeAllDoc has used it.
        docmanager.closeAllDoc(window);
        // dispose current frame afterwards
        window.dispose();
        System.exit(0);
    }

    /**
     * Set the jump target
     */
    public void setJumpTarget(ThWindow jt) {
        jumptarget = jt;
    }

    /**
     * Get the  jump target
     */
    public ThWindow getJumpTarget() {
        return jumptarget;
    }

    /**
     * Flush all windows of a document.
     */
    public void flushAllWindows(Doc d) {
        for (Enumeration<ThWindow> e = directory.elements(); e.hasMoreElements(); ) {
            ThWindow frame = e.nextElement();
            frame.doFlush(d);
        }
    }

    /**
     * repaint all windows of a document.
     */
    public void repaintAllWindows(Doc d) {
        for (Enumeration<ThWindow> e = directory.elements(); e.hasMoreElements(); ) {
            ThWindow frame = e.nextElement();
            frame.doRepaint(d);
        }
    }

    /**
     * revert all windows of a document.
     */
    public void revertAllWindows(Doc d) {
        for (Enumeration<ThWindow> e = directory.elements(); e.hasMoreElements(); ) {
            ThWindow frame = e.nextElement();
            frame.doRevert(d);
        }
    }

    /**
     * Add all statements in a block to mark statements
     */
    public void addMarkStatementAllWindows(int block, Doc d) {
        for (Enumeration<ThWindow> e = directory.elements(); e.hasMoreElements(); ) {
            ThWindow frame = e.nextElement();
            // Only windows showing this exact document object get the change.
            if (frame.getDoc() == d)
                frame.doAddMarkStatement(block);
        }
    }

    /**
     * Clear all marked statements
     */
    public void clearAllMarkedAllWindows(Doc d) {
        for (Enumeration<ThWindow> e = directory.elements(); e.hasMoreElements(); ) {
            ThWindow frame = e.nextElement();
            if (frame.getDoc() == d)
                frame.doClearAllMarked();
        }
    }

    /**
     * Get a frame without a document or one already showing the file;
     * otherwise make a new window
     */
    public ThWindow getEmptyFrame(String filename) {
        Point p;
        Doc doc = null;
        int oX = 0;
        int oY = 0;

        for (Enumeration<ThWindow> e = directory.elements(); e.hasMoreElements(); ) {
            ThWindow frame = e.nextElement();
            p = frame.getOrigin();
            doc = frame.getDoc();
            // Track the largest origin coordinates so a new window opens 40 pixels right of and
            // below every existing one; origins (10,20) and (100,5) give a new window at (140,60).
            if (p.getX() > oX) oX = (int) p.getX();
            if (p.getY() > oY) oY = (int) p.getY();
            if (doc == null) {
                return frame;
            }
            // A frame already shows the file when its document's full name plus ".tkr" equals
            // filename, ignoring case.
            if (filename.compareToIgnoreCase(doc.getFullname() + ".tkr") == 0) {
                return frame;
            }
        }
        // make a new window
        try {
            // The new window is named after the file it is to show.
            return makeWindow(filename, oX + 40, oY + 40, 600, 400);
        } catch (IOException io) {
        }
        // Null is returned when making the window throws IOException.
        return null;
    }

    /**
     * Replace the anchor block of a document when a statement is deleted.
     * This should be done for every frame.
     */
    public void replaceAnchor(Doc d, StatementBlock sb) {
        for (Enumeration<ThWindow> e = directory.elements(); e.hasMoreElements(); ) {
            ThWindow frame = e.nextElement();
            if (frame.getDoc() == d) {
                DocView docview = frame.getDocView();
                docview.flush();
                if (docview.getAnchorBlock() == sb.getBlockNumber()) {
                    // The anchor moves to the next block if there is one, else the previous, else
                    // the enclosing block; zero means no link, and with all three zero the anchor
                    // stays on the deleted block.
                    if (sb.getNext() != 0) {
                        docview.setAnchorBlock(sb.getNext());
                    } else if (sb.getPrev() != 0) {
                        docview.setAnchorBlock(sb.getPrev());
                    } else if (sb.getUp() != 0) {
                        docview.setAnchorBlock(sb.getUp());
                    }
                }
                docview.repaint();
            }
        }
    }

}
