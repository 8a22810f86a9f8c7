/*
 * Address handler that forwards each address it receives to RokuServiceBase.addIP.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import com.connectsdk.service.RokuServiceBase;

final class RokuIpRegistrar implements DeviceItem.AddressHandler {
    RokuIpRegistrar() {
    }

    @Override
    public void addAddress(String ipAddress) {
        RokuServiceBase.addIP(ipAddress);
    }
}
