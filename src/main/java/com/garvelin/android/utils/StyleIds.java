package com.garvelin.android.utils;

import com.gardelia.video.castitall.R;

/**
 * Style ids of the utility widgets, one per style resource of the same name, read from R.
 */
public final class StyleIds {
    public static final int FullScreenDialog = R.style.FullScreenDialog;
}
