// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: capability of a service that launches apps on a TV.
package com.connectsdk.service.capability;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.List;

public interface Launcher extends CapabilityMethods {
    void launchApp(String appId, AppLaunchListener listener);

    interface AppInfoListener extends ResponseListener<AppInfo> {
    }

    interface AppListListener extends ResponseListener<List<AppInfo>> {
    }

    interface AppLaunchListener extends ResponseListener<LaunchSession> {
    }
}
