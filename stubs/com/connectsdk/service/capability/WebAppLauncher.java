// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: capability names of a service that runs a web app on a TV.
package com.connectsdk.service.capability;

public interface WebAppLauncher extends CapabilityMethods {
    String Launch = "WebAppLauncher.Launch";
    String Connect = "WebAppLauncher.Connect";
    String Disconnect = "WebAppLauncher.Disconnect";
    String Join = "WebAppLauncher.Join";
    String Close = "WebAppLauncher.Close";
    String Message_Send = "WebAppLauncher.Message.Send";
    String Message_Receive = "WebAppLauncher.Message.Receive";
    String Message_Send_JSON = "WebAppLauncher.Message.Send.JSON";
    String Message_Receive_JSON = "WebAppLauncher.Message.Receive.JSON";
}
