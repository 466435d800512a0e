// Stand-in for macOS's application events (com.apple.eawt): the handlers a listener of the
// application's events provides.
package com.apple.eawt;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {
    void handleAbout(ApplicationEvent event);
    void handleOpenApplication(ApplicationEvent event);
    void handleOpenFile(ApplicationEvent event);
    void handlePreferences(ApplicationEvent event);
    void handlePrintFile(ApplicationEvent event);
    void handleQuit(ApplicationEvent event);
    void handleReOpenApplication(ApplicationEvent event);
}
