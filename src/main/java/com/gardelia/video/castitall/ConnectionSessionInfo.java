/*
 * Holds a named media session and an enabled flag as a PlaybackController connect callback, and
 * exposes all three through plain getters.
 */
package com.gardelia.video.castitall;

import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;

public class ConnectionSessionInfo extends PlaybackController.ConnectCallback {
    private ExtraInfoMediaInfo session = null;
    /**
     * This initializer reads AppSettings before the constructor body runs, and the constructor
     * then replaces the value with its argument, so the stored flag is the one passed in.
     */
    private boolean enabled = AppSettings.getProxyVideosAlways();
    private final String name;

    public ConnectionSessionInfo(String name, ExtraInfoMediaInfo session, boolean enabled) {
        super();
        this.session = session;
        this.enabled = enabled;
        this.name = name;
    }

    public ExtraInfoMediaInfo getSession() {
        return session;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
