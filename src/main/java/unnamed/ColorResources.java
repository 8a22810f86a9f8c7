/*
 * Exposes twelve colour ids from the app's R class as constants of this package, each holding
 * exactly the id of the R field with its name.
 */
package unnamed;

import com.gardelia.video.castitall.R;

/**
 * Colour resource ids, one per colour resource of the same name, read from R.
 */
public final class ColorResources {
    /**
     * Each line reads R directly, so removing or renaming a colour resource breaks compilation
     * here until the matching constant changes too.
     */
    public static final int black_24_percent = R.color.black_24_percent;
    public static final int black_87_percent = R.color.black_87_percent;
    public static final int card_on_dialog_standout = R.color.card_on_dialog_standout;
    public static final int color_accent = R.color.color_accent;
    public static final int color_primary = R.color.color_primary;
    public static final int highlighted_button_on_dialog_standout = R.color.highlighted_button_on_dialog_standout;
    public static final int primary_text = R.color.primary_text;
    public static final int red_500 = R.color.red_500;
    public static final int secondary_text = R.color.secondary_text;
    public static final int white = R.color.white;
    public static final int white_87_percent = R.color.white_87_percent;
    public static final int wvc_blue = R.color.wvc_blue;
}
