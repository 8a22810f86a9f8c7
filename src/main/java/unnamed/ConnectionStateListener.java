/*
 * Turns download-service events into two hooks. callback ignores every event except a service
 * connection change, records its status, and then calls onConnected for the connected status and
 * onDisconnected for any other status.
 */
package unnamed;

import com.liulishuo.filedownloader.event.DownloadServiceConnectChangedEvent;
import com.liulishuo.filedownloader.event.IDownloadEvent;
import com.liulishuo.filedownloader.event.IDownloadListener;

public abstract class ConnectionStateListener extends IDownloadListener {

    /**
     * Null until the first connection change event arrives. It is set before either hook runs, so
     * getConnectionState called inside onConnected or onDisconnected already returns the new
     * status.
     */
    private DownloadServiceConnectChangedEvent.ConnectStatus connectionState;

    public abstract void onConnected();

    public abstract void onDisconnected();

    @Override
    public boolean callback(IDownloadEvent event) {
        if (event instanceof DownloadServiceConnectChangedEvent) {
            connectionState = ((DownloadServiceConnectChangedEvent) event).getStatus();
            if (connectionState == DownloadServiceConnectChangedEvent.ConnectStatus.connected) {
                onConnected();
            } else {
                onDisconnected();
            }
        }
        // Returns false for every event, including the ones it handles.
        return false;
    }

    public DownloadServiceConnectChangedEvent.ConnectStatus getConnectionState() {
        return connectionState;
    }

}
