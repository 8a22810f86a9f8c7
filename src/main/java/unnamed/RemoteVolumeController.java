/*
 * Connects a player's remote volume to the platform media router on Jelly Bean and later, and does
 * nothing on older devices. The create factory picks the subclass by SDK level. Callers then push
 * VolumeInfo snapshots through updateVolumeInfo and register a VolumeListener with setCallback. On
 * the Jelly Bean path, the first update also attaches a volume handler. That handler reaches the
 * controller only through a weak reference and forwards up and down presses to whatever listener
 * is set at that moment.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.lang.ref.WeakReference;

abstract class RemoteVolumeController {

    public interface VolumeListener {
        void onUp(int volume);

        void onDown(int volume);
    }

    public static final class VolumeInfo {
        /**
         * Defaults used when a caller fills in only some fields: volume control 0, the music
         * stream and one step per press. maxVolume and currentVolume start at 0.
         */
        public int volumeControl = 0;
        public int maxVolume;
        public int currentVolume;
        public int streamType = AudioManager.STREAM_MUSIC;
        public int volumeStep = 1;
    }

    /**
     * Chooses by SDK level: API 16 and up get the media-router controller, and lower levels get a
     * controller whose updateVolumeInfo does nothing.
     */
    public static RemoteVolumeController create(Context context, Object target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new JellyBeanController(context, target);
        } else {
            return new LegacyController(context, target);
        }
    }

    protected final Object target;
    /**
     * Read at the moment each volume event arrives, so it may be set or replaced before or after
     * the first updateVolumeInfo. While it is null, events are dropped.
     */
    protected VolumeListener callback;

    protected RemoteVolumeController(Context context, Object target) {
        this.target = target;

    }

    public Object getTarget() {
        return target;
    }

    /**
     * Does nothing in the base class, so volume info is ignored on the legacy path.
     */
    public void updateVolumeInfo(VolumeInfo info) {
    }

    public void setCallback(VolumeListener callback) {
        this.callback = callback;
    }

    static class JellyBeanController extends RemoteVolumeController {
        private final Object router;
        private final Object routeEntry;
        private final Object volumeProvider;
        private boolean callbackRegistered;

        /**
         * Creates the router, a route category and a user route once, and every later update goes
         * to that same route object.
         */
        public JellyBeanController(Context context, Object target) {
            super(context, target);
            this.router = MediaRouterBridge.getMediaRouter(context);
            this.routeEntry = MediaRouterBridge.createRouteCategory(router, "", false);
            this.volumeProvider = MediaRouterBridge.createUserRoute(router, routeEntry);
        }

        @Override
        public void updateVolumeInfo(VolumeInfo info) {
            // Every VolumeInfo field is copied to the route on each call, so each update is a full
            // snapshot rather than a change to a few values.
            MediaRouterBridge.UserRoute.setVolume(volumeProvider,info.currentVolume);
            MediaRouterBridge.UserRoute.setVolumeMax(volumeProvider,info.maxVolume);
            MediaRouterBridge.UserRoute.setVolumeControl(volumeProvider,info.volumeControl);
            MediaRouterBridge.UserRoute.setStreamType(volumeProvider,info.streamType);
            MediaRouterBridge.UserRoute.setVolumeStep(volumeProvider,info.volumeStep);


            // The callback and target are attached only on the first update, and later calls
            // change volume values only. The flag is set before registering.
            if (!callbackRegistered) {
                callbackRegistered = true;
                MediaRouterBridge.UserRoute.setVolumeCallback(volumeProvider,MediaRouterBridge.createVolumeCallback(new WeakCallback(this)));
                MediaRouterBridge.UserRoute.setTarget(volumeProvider,target);
            }
        }

        // Holds the controller weakly so the registered route callback does not keep it alive.
        private static final class WeakCallback implements MediaRouterBridge.VolumeHandler {
            private final WeakReference<JellyBeanController> callbackRef;

            public WeakCallback(JellyBeanController callback) {
                this.callbackRef = new WeakReference<>(callback);
            }

            @Override
            public void onVolumeUp(Object volumeProvider, int volume) {
                // Returns null once the controller has been collected, and then the event is
                // dropped without any call.
                JellyBeanController callback = callbackRef.get();
                if (callback != null) {
                    VolumeListener vl = callback.callback;
                    if (vl != null) vl.onUp(volume);
                }
            }

            @Override
            public void onVolumeDown(Object volumeProvider, int volume) {
                JellyBeanController callback = callbackRef.get();
                if (callback != null) {
                    VolumeListener vl = callback.callback;
                    if (vl != null) vl.onDown(volume);
                }
            }

        }

    }

    /**
     * Relies on the base updateVolumeInfo, so volume changes have no remote effect below Jelly
     * Bean.
     */
    static class LegacyController extends RemoteVolumeController {

        public LegacyController(Context context, Object target) {
            super(context, target);
        }

    }
}
