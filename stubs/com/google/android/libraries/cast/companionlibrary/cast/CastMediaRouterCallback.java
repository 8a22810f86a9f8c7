// Stand-in for the Cast Companion Library's CastMediaRouterCallback (the library is not served):
// a MediaRouter callback that reacts to nothing, so no route leads to a cast session.
package com.google.android.libraries.cast.companionlibrary.cast;

import androidx.mediarouter.media.MediaRouter;

public class CastMediaRouterCallback extends MediaRouter.Callback {
    public CastMediaRouterCallback(VideoCastManager castManager) {
    }
}
