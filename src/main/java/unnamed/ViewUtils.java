/*
 * Forwards every call to one shared ViewTransformHelper, so all views' transition alpha is set,
 * read, saved and cleared through the same instance.
 */
package unnamed;

import android.util.Property;
import android.view.View;

/**
 * The transition alpha of a view for FadeTransition, kept by ViewTransformHelper; TRANSITION_ALPHA
 * lets an animator drive it.
 */
class ViewUtils {
    private static final ViewTransformHelper IMPL = new ViewTransformHelper();

    /**
     * Lets an ObjectAnimator animate the transition alpha by property, boxing the float on get and
     * set.
     */
    static final Property<View, Float> TRANSITION_ALPHA = new Property<View, Float>(Float.class, "transitionAlpha") {
        @Override
        public Float get(View view) {
            return getTransitionAlpha(view);
        }

        @Override
        public void set(View view, Float alpha) {
            setTransitionAlpha(view, alpha);
        }
    };

    static void setTransitionAlpha(View view, float alpha) {
        IMPL.setTransitionAlpha(view, alpha);
    }

    static float getTransitionAlpha(View view) {
        return IMPL.getTransitionAlpha(view);
    }

    static void saveNonTransitionAlpha(View view) {
        IMPL.saveAlpha(view);
    }

    static void clearNonTransitionAlpha(View view) {
        IMPL.clearSavedAlpha(view);
    }
}
