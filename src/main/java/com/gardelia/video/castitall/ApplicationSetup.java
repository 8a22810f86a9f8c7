/*
 * Offers a static init hook for the Application whose body does nothing.
 */
package com.gardelia.video.castitall;

import android.app.Application;

public class ApplicationSetup {
    public static void init(Application application) {
    }
}
