/*
 * Reports one local TV-app receiver service to listeners on every start call, with its display
 * name taken from string resources.
 */
package com.connectsdk.discovery.provider;

import android.content.Context;

import com.connectsdk.R;
import com.connectsdk.service.config.ServiceDescription;

public class TVAppRceiverDiscoveryProvider extends AbstractReceiverDiscoveryProvider {

    private final static String TAG = TVAppRceiverDiscoveryProvider.class.getSimpleName();
    /**
     * Generated once per class load and passed as both ids below, so every start in the same
     * process reports an identical service.
     */
    private static final String UUID = java.util.UUID.randomUUID().toString();

    public TVAppRceiverDiscoveryProvider(Context context) {
        super(context);
    }

    @Override
    public void start() {
        ServiceDescription foundService = new ServiceDescription("TVAppReceiverService", UUID, UUID);
        foundService.setFriendlyName(getContext().getString(R.string.tv_app_receiver_name));
        foundService.setServiceID("TVAppReceiverService");
        addService(this, foundService);
    }

}
