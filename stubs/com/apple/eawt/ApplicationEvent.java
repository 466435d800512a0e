// Stand-in for macOS's application events (com.apple.eawt): an event from a source, naming the
// file it concerns, if any.
package com.apple.eawt;

import java.util.EventObject;

public class ApplicationEvent extends EventObject {

    String filename;

    public ApplicationEvent(Object source, String filename) {
        super(source);
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }
}
