package com.gardelia.video.castitall.host;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * Robolectric's StatFs with this machine's sizes (robolectric.properties names this shadow;
 * Robolectric's says 0 bytes): a path's total, free and available space are those of the file
 * system that holds it (its nearest folder that exists).
 */
@Implements(StatFs.class)
public class HostStatFs extends ShadowStatFs {
    @Implementation
    @Override
    protected void restat(String path) {
        File f = new File(path);
        while (f != null && !f.exists()) f = f.getParentFile();
        if (f != null) registerStats(path, blocks(f.getTotalSpace()), blocks(f.getFreeSpace()), blocks(f.getUsableSpace()));
        super.restat(path);
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / BLOCK_SIZE);
    }
}
