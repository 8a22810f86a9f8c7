package unnamed;

import android.view.ViewGroup;

/**
 * Subclasses capture values into TransitionValues and start a transition from start and end
 * snapshots.
 */
public abstract class TransitionAnimator {
    public abstract long beginTransition(ViewGroup sceneRoot, AsyncJob listener,
                                              final TransitionValues startValue,
                                              final TransitionValues endValue);


    public abstract void captureValues(TransitionValues transitionValues);

    public abstract String[] getTransitionProperties();
}
