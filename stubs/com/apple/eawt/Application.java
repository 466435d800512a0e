// Stand-in for macOS's application events (com.apple.eawt), which exist only on a Mac:
// it keeps the listeners registered with the one application, so the program's macOS path runs
// anywhere.
package com.apple.eawt;

import java.util.Vector;

public class Application {

    static Vector<ApplicationListener> listeners = new Vector<ApplicationListener>();

    public void addApplicationListener(ApplicationListener listener) {
        listeners.addElement(listener);
    }
}
