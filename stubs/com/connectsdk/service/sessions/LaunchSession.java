// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: what was launched on a TV (app id, service, kind of session).
package com.connectsdk.service.sessions;

import com.connectsdk.service.DeviceService;

public class LaunchSession {
    public enum LaunchSessionType {
        Unknown, App, Media
    }

    private String appId;
    private DeviceService service;
    private LaunchSessionType sessionType = LaunchSessionType.Unknown;

    public LaunchSession() {
    }

    public static LaunchSession launchSessionForAppId(String appId) {
        LaunchSession session = new LaunchSession();
        session.appId = appId;
        return session;
    }

    public void setService(DeviceService service) {
        this.service = service;
    }

    public void setSessionType(LaunchSessionType sessionType) {
        this.sessionType = sessionType;
    }
}
