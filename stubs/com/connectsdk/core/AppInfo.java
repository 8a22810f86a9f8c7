// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: an app on a TV (id, name, whether its screensaver is running).
package com.connectsdk.core;

public class AppInfo {
    private String id;
    private String name;
    private boolean screensaverRunning;

    public AppInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isScreensaverRunning() {
        return screensaverRunning;
    }

    public void setScreensaverRunning(boolean screensaverRunning) {
        this.screensaverRunning = screensaverRunning;
    }

    @Override
    public String toString() {
        return id + " " + name + (screensaverRunning ? " (screensaver)" : "");
    }
}
