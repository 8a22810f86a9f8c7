package unnamed;

import android.annotation.SuppressLint;

/**
 * InlinedApi lint warnings are silenced because these attribute constants are inlined at compile
 * time, even where they are newer than the minimum SDK.
 */
@SuppressLint("InlinedApi")
class TransitionAttrs {
    /**
     * Package-private, so this is the only array here that other classes can read; the others are
     * private.
     */
    static final int[] transitionAttrs = {
            android.R.attr.interpolator,
            android.R.attr.duration,
            android.R.attr.startDelay,
            android.R.attr.matchOrder,
    };
    private static final int[] CHANGE_BOUNDS = {
            android.R.attr.resizeClip,
    };
    private static final int[] VISIBILITY_TRANSITION = {
            android.R.attr.transitionVisibilityMode,
    };
    private static final int[] FADE = {
            android.R.attr.fadingMode,
    };
    private static final int[] SLIDE = {
            android.R.attr.slideEdge,
    };
    private static final int[] TRANSITION_SET = {
            android.R.attr.transitionOrdering,
    };
    private static final int[] PATTERN_PATH_MOTION = {
            android.R.attr.patternPathData,
    };

}
