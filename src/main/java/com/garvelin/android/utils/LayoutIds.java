/*
 * Constants that copy layout ids from the app's R class, giving code in this utils package one
 * place to reach those layouts by name.
 */
package com.garvelin.android.utils;

import com.gardelia.video.castitall.R;

/**
 * Layout ids of the utility widgets, one per layout resource of the same name, read from R.
 */
public final class LayoutIds {
    /**
     * Each field holds the R value of the same name. A layout with no line here cannot be reached
     * through this class.
     */
    public static final int always_do_this_dialog = R.layout.always_do_this_dialog;
    public static final int auto_rate_layout = R.layout.auto_rate_layout;
    public static final int auto_rate_simple_layout = R.layout.auto_rate_simple_layout;
    public static final int change_log = R.layout.change_log;
    public static final int change_log_feature_item = R.layout.change_log_feature_item;
    public static final int change_log_version_item = R.layout.change_log_version_item;
    public static final int contact_us_dialog = R.layout.contact_us_dialog;
    public static final int file_chooser = R.layout.file_chooser;
    public static final int file_chooser_item = R.layout.file_chooser_item;
    public static final int premium_required_layout = R.layout.premium_required_layout;
    public static final int rate_us_layout = R.layout.rate_us_layout;
}
