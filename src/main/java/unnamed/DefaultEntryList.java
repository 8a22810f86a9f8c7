/*
 * Plays three transitions one after another, since ordering 1 is TransitionSet's sequential mode:
 * FadeTransition(2), then ChangeBounds, then FadeTransition(1).
 */
package unnamed;

import androidx.transition.ChangeBounds;
import androidx.transition.TransitionSet;

public class DefaultEntryList extends TransitionSet {
    public DefaultEntryList() {
        populateDefaults();
    }

    private void populateDefaults() {
        setOrdering(1);
        addTransition(new FadeTransition(2));
        addTransition(new ChangeBounds());
        addTransition(new FadeTransition(1));
    }
}
