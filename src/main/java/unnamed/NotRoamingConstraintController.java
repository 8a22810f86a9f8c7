/*
 * Decides whether work items that require a not-roaming network are held back, based on network
 * state from the TrackerRegistry network tracker. matchesRequirement selects work items whose
 * required network type is NOT_ROAMING. isConstraintMet returns true when the network is
 * disconnected or roaming.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

public class NotRoamingConstraintController extends BaseFilter<NetworkStatus> {

    private static final String logTag = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NotRoamingConstraintController(Context context) {
        super(TrackerRegistry.getInstance(context).getNetworkTracker());
    }

    @Override
    boolean matchesRequirement(WorkItem workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isConstraintMet(NetworkStatus networkState) {
        // Below API 24 roaming is not checked, so the result depends only on whether the network
        // is connected.
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().a(logTag, "Not-roaming network constraint is not supported before API 24, " +
                    "only checking for connected state.");
            return !networkState.isConnected();
        }
        return !networkState.isConnected() || !networkState.isNotRoaming();
    }
}
