package unnamed;

public abstract class ConnectionStateListener extends BaseListener {

    private StateEvent.ConnectionState connectionState;

    public abstract void onConnected();

    public abstract void onDisconnected();

    /**
     * Any state other than connected calls onDisconnected, and non-StateEvent events are ignored.
     * Always returns false.
     */
    @Override
    public boolean onStateChanged(Event event) {
        if (event instanceof StateEvent) {
            connectionState = ((StateEvent) event).getState();
            if (connectionState == StateEvent.ConnectionState.connected) {
                onConnected();
            } else {
                onDisconnected();
            }
        }
        return false;
    }

    /**
     * Null until the first StateEvent arrives.
     */
    public StateEvent.ConnectionState getConnectionState() {
        return connectionState;
    }

}
