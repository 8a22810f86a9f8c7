package unnamed;

import com.gardelia.video.castitall.R;

/**
 * Dimension ids of the subtitle dialogs, one per dimen resource of the same name, read from R.
 */
public final class DimenResources {
    public static final int timing_dialog_width = R.dimen.timing_dialog_width;
}
