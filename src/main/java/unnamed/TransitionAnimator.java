/*
 * Abstract strategy for a custom transition. It captures view values into TransitionValues and
 * names the properties it records. It also starts an animation from start to end values inside a
 * scene root, returning a long.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public abstract class TransitionAnimator {
    public abstract long beginTransition(ViewGroup sceneRoot, Transition listener,
                                              final TransitionValues startValue,
                                              final TransitionValues endValue);


    public abstract void captureValues(TransitionValues transitionValues);

    public abstract String[] getTransitionProperties();
}
