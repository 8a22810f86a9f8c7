package com.garvelin.android.utils;

import android.os.Build;

public class WakeLockTags {
    /**
     * Chosen once when the class loads; the manufacturer is matched case-insensitively.
     */
    public static final String wakeLockTag;

    static {
        // Huawei devices get a different wake lock tag
        String wakeLockTag2 = "ib:IBWakeLock";
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            wakeLockTag2 = "LocationManagerService";
        }
        wakeLockTag = wakeLockTag2;
    }
}
