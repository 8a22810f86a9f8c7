/*
 * Ten colour ids copied from R as constants. black_87_percent, color_accent, red_500, white,
 * white_87_percent and wvc_blue also appear in ColorResources with the same values, since both
 * read the same R fields.
 */
package unnamed;

import com.gardelia.video.castitall.R;

/**
 * Colour resource ids, one per colour resource of the same name, read from R.
 */
public final class ColorValues {
    public static final int black_54_percent = R.color.black_54_percent;
    public static final int black_87_percent = R.color.black_87_percent;
    public static final int color_accent = R.color.color_accent;
    public static final int green_400 = R.color.green_400;
    public static final int red_400 = R.color.red_400;
    public static final int red_500 = R.color.red_500;
    public static final int white = R.color.white;
    public static final int white_54_percent = R.color.white_54_percent;
    public static final int white_87_percent = R.color.white_87_percent;
    public static final int wvc_blue = R.color.wvc_blue;
}
