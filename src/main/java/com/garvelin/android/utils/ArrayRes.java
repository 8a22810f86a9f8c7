package com.garvelin.android.utils;

import com.gardelia.video.castitall.R;

/**
 * Array ids of the utility widgets, one per array resource of the same name, read from R.
 */
public final class ArrayRes {
    public static final int change_log = R.array.change_log;
}
