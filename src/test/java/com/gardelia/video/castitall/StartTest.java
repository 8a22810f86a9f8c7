package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theManifestsApplicationStartsAndNamesTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.gardelia.video.castitall.CastItAllApplication", app.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertEquals("com.gardelia.video.castitall.SplashActivity", launcher.activityInfo.name);
    }
}
