/*
 * Transition listener whose start, cancel, pause and end callbacks all do nothing, so it can be
 * passed wherever a listener is required.
 */
package unnamed;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

public class NoOpJobListener extends TransitionListenerAdapter {
    @Override
    public void onTransitionStart(Transition job) {

    }

    @Override
    public void onTransitionCancel(Transition job) {

    }

    @Override
    public void onTransitionPause(Transition job) {

    }

    @Override
    public void onTransitionEnd(Transition job) {

    }
}
