// Stand-in for Crashlytics (not served): keys are not reported anywhere.
package com.crashlytics.android;

public class Crashlytics {
    public static void setString(String key, String value) {
    }
}
