package unnamed;

public class DefaultEntryList extends TransitionGroup {
    public DefaultEntryList() {
        populateDefaults();
    }

    private void populateDefaults() {
        // Mode is set first, then transitions are added: fade(2), move, fade(1).
        setMode(1);
        addTransition(new FadeTransition(2));
        addTransition(new MoveTransition());
        addTransition(new FadeTransition(1));
    }
}
