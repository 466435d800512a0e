import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

/**
 * This receives notifications from the GUI for Mac OSX
 */
class myApplicationListener implements ApplicationListener {

    WindowManager wm;

    public myApplicationListener() {
    }

    /**
     * Set the window manager
     */
    public void setWindowManager(WindowManager w) {
        wm = w;
    }

    /**
     * Handle about
     */
    public void handleAbout(ApplicationEvent event) {
    }

    /**
     * Handle application open - do nothing here
     */
    public void handleOpenApplication(ApplicationEvent event) {
    }

    /**
     * Handle open file request
     */
    public void handleOpenFile(ApplicationEvent event) {
        String filename = event.getFilename();
        // The file name gets a trailing comma before being wrapped for setDoc.
        LabelString ls = new LabelString(filename + ",", null, null);
        // The frame is empty, already shows the file, or is newly made; null when no window could
        // be made.
        ThWindow frame = wm.getEmptyFrame(filename);
        if (frame == null) return;
        Doc doc = frame.getDoc();
        // A frame that already has a document is brought forward instead of loading the file
        // again.
        if (doc != null) {
            frame.toFront();
            return;
        }
        frame.setDoc(ls, true);
        frame.setVisible(true);

    }

    /**
     * Handle preferences notification - do nothing here 
     */
    public void handlePreferences(ApplicationEvent event) {
    }

    /**
     * Handle print request - do nothing here 
     */
    public void handlePrintFile(ApplicationEvent event) {
    }

    /**
     * Handle application quit
     */
    public void handleQuit(ApplicationEvent event) {
        ThWindow frame = wm.anyWindow();
        // quit exits the process.
        wm.quit(frame);
    }

    /**
     * Handle application reopen - do nothing here
     */
    public void handleReOpenApplication(ApplicationEvent event) {
    }

}
