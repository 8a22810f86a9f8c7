// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a DIAL server on a TV, found by SSDP; launches an app by POSTing to
// the device's Application-URL.
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.provider.ssdp.Device;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;

public class DIALService extends DeviceService implements Launcher {
    public static final String ID = "DIAL";

    public DIALService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, "urn:dial-multiscreen-org:service:dial:1");
    }

    @Override
    public void launchApp(final String appId, final AppLaunchListener listener) {
        Object device = serviceDescription.getDevice();
        String applicationUrl = device instanceof Device ? ((Device) device).applicationURL : null;
        if (applicationUrl == null) {
            Util.postError(listener, new ServiceCommandError(0, "No DIAL Application-URL", null));
            return;
        }
        String url = applicationUrl.endsWith("/") ? applicationUrl + appId : applicationUrl + "/" + appId;
        new ServiceCommand<Object>(this, url, "", new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                LaunchSession session = LaunchSession.launchSessionForAppId(appId);
                session.setService(DIALService.this);
                session.setSessionType(LaunchSession.LaunchSessionType.App);
                Util.postSuccess(listener, session);
            }

            @Override
            public void onError(ServiceCommandError error) {
                Util.postError(listener, error);
            }
        }).send();
    }
}
