package com.gardelia.video.castitall.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity with the framework's back (robolectric.properties names this shadow): the
 * back that no screen takes finishes the activity through its own finish(), as Android's does, so
 * an app's override of finish() runs (Robolectric's shadow sets the flag without it).
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        activity.finish();
    }
}
