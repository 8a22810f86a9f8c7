/*
 * Casts an untyped route object to MediaRouter.RouteInfo and returns its device type.
 */
package unnamed;

import android.media.MediaRouter;

/**
 * Helper methods for {@link MediaRouter.RouteInfo}.
 */
public final class MediaRouteHelper {

    public static int getRouteDeviceType(Object routeInfo) {
        return ((MediaRouter.RouteInfo)routeInfo).getDeviceType();
    }
}
