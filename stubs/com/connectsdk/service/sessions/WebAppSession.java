// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a session with a web app running on a TV. The project never opens one
// (its field stays null), so there is no connection to close here.
package com.connectsdk.service.sessions;

public class WebAppSession {
    public void disconnectFromWebApp() {
    }
}
