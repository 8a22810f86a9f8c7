// Stand-in for the MoPub AdMob mediation adapter's configuration class (the adapter is not served):
// only its name is passed to MoPub, which skips a class that is no adapter configuration.
package com.mopub.mobileads;

public class GooglePlayServicesAdapterConfiguration {
}
