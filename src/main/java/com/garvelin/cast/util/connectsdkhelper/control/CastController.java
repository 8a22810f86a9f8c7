/*
 * Runnable tasks that act on a shared PlaybackController: reconnecting to the device id last saved
 * in default shared preferences, playing a video, and setting the volume. Each task keeps the
 * controller it was built with, and its nested listeners and runnables reach it back through their
 * chain of outer references, such as reconnectListener.task.controller. Reconnect goes from run()
 * to a discovery listener, which hands a matching device to the UI thread, which then either
 * checks a Roku channel's running app or connects directly. Play stops current media when required
 * and then calls checkImageSizeThenPlay; volume forwards the device's response to an optional
 * caller listener.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import android.preference.PreferenceManager;
import android.util.Log;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.RokuChannelService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.garvelin.android.utils.UiUtils;

public class CastController {
    /**
     * Reuses PlaybackController's tag, so log lines from these tasks appear under the same tag.
     */
    static final String TAG = PlaybackController.TAG;

    /**
     * Reads the saved device id, then listens for that device for up to 20 seconds; if no id is
     * saved, it registers nothing.
     */
    class ReconnectTask implements Runnable {
        final PlaybackController controller;

        ReconnectTask(PlaybackController cc) {
            controller = cc;
        }

        @Override
        public void run() {
            // The id is read before clearLastDevice is called, so the value used is the one saved
            // before that call; a missing key yields null, which skips reconnecting.
            String lastDeviceId = PreferenceManager.getDefaultSharedPreferences(controller.appContext).getString("connectsdkhelper.lastdevice", null);
            controller.clearLastDevice();
            // Deadline in wall-clock milliseconds: a run at 1,000 gives 21,000, and a device added
            // at 21,001 only removes the listener.
            long waitTime = System.currentTimeMillis() + 20000;
            if (lastDeviceId != null) {
                // The UI-thread check comes before the listener is added to discoveryManager.
                UiUtils.checkUiThread();
                ReconnectDiscoveryListener discoveryListener = new ReconnectDiscoveryListener(this, waitTime, lastDeviceId);
                controller.discoveryManager.addListener(discoveryListener);
            }
        }

        /**
         * Waits for the device with the saved id to be discovered before the deadline; only
         * additions are acted on, while updates, removals and failures are ignored.
         */
        class ReconnectDiscoveryListener implements DiscoveryManagerListener {
            final ReconnectTask task;
            final long expiresAt;
            final String deviceId;

            ReconnectDiscoveryListener(ReconnectTask rt, long exAt, String deviceI) {
                task = rt;
                expiresAt = exAt;
                deviceId = deviceI;
            }


            @Override
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                // The deadline is tested only when some device is added, so the listener is
                // removed on the first addition after it passes.
                if (System.currentTimeMillis() > expiresAt) {
                    task.controller.discoveryManager.removeListener(this);
                    return;
                }
                // Ids must match exactly; the listener passes itself both as owner and as the
                // DiscoveryManagerListener to remove later.
                if (device.getId().equals(deviceId)) {
                    UiUtils.runOnUiThread(new DeviceReconnectRunnable(this, device, this));
                }
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {

            }

            @Override
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {

            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {

            }



            /**
             * Runs on the UI thread and decides whether and how to connect to the found device.
             */
            class DeviceReconnectRunnable implements Runnable {
                final ReconnectDiscoveryListener reconnectListener;
                final ConnectableDevice device;
                final DiscoveryManagerListener discoveryListener;

                DeviceReconnectRunnable(ReconnectDiscoveryListener rdl, ConnectableDevice cd, DiscoveryManagerListener dml) {
                    reconnectListener = rdl;
                    device = cd;
                    discoveryListener = dml;
                }

                @Override
                public void run() {
                    // The conditions are checked again because time passed since the post: nothing
                    // happens if a device is already connected or this one is not connectable.
                    if (!reconnectListener.task.controller.isDeviceConnected() && device.isConnectable() && device.getId().equals(reconnectListener.deviceId)) {
                        // While deviceDialog is set the listener stays registered, so a later
                        // addition of the device within the deadline can try again.
                        if (reconnectListener.task.controller.deviceDialog == null) {
                            // Removing first stops a later discovery of the same device from
                            // starting a second attempt.
                            reconnectListener.task.controller.discoveryManager.removeListener(discoveryListener);
                            // Three outcomes: a Roku channel device connects only after its
                            // running app is checked, a Chromecast gets no connect call here, and
                            // any other device connects on the UI thread.
                            if (reconnectListener.task.controller.hasRokuChannelService(device)) {

                                // The cast is guarded by the hasRokuChannelService check just
                                // above.
                                RokuChannelService service = (RokuChannelService) device.getServiceByName("Roku Channel");
                                service.getRunningApp(new RunningAppListener(this));
                            } else if (!reconnectListener.task.controller.isChromecast(device)) {
                                UiUtils.runOnUiThreadSafely(new ReconnectRunnable(this));
                            }
                        }
                    }
                }

                class RunningAppListener implements Launcher.AppInfoListener {
                    final DeviceReconnectRunnable reconnectRunnable;

                    RunningAppListener(DeviceReconnectRunnable rcc) {
                        reconnectRunnable = rcc;
                    }

                    @Override
                    public void onSuccess(AppInfo appInfo) {
                        Log.d(TAG, "Got running app for reconnect " + appInfo);
                        // A null app is taken as nothing running, so the device is connected; a
                        // running app that is not the channel leaves it unconnected.
                        if (appInfo == null || RokuChannelService.isRokuChannelID(appInfo)) {
                            reconnectRunnable.reconnectListener.task.controller.connectToDevice(reconnectRunnable.device, null);
                        }

                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        // The discovery listener was already removed, so an error ends this
                        // reconnect attempt.
                        Log.w(TAG, "Failed to get running app for reconnect", error);
                    }
                }

                class ReconnectRunnable implements Runnable {
                    final DeviceReconnectRunnable reconnectRunnable;

                    ReconnectRunnable(DeviceReconnectRunnable lcc) {
                        reconnectRunnable = lcc;
                    }

                    @Override
                    public void run() {
                        reconnectRunnable.reconnectListener.task.controller.connectToDevice(reconnectRunnable.device, null);
                    }
                }
            }
        }
    }

    /**
     * Plays media on the connected device at a start position and duration, first stopping current
     * playback when the controller requires it.
     */
    class PlayVideoTask implements Runnable {
        final PlaybackController controller;
        final MediaInfo info;
        final long positionMs;
        final long durationMs;
        final int type;

        PlayVideoTask(PlaybackController cc, MediaInfo mi, long posi, long dura, int mt) {
            controller = cc;
            info = mi;
            positionMs = posi;
            durationMs = dura;
            type = mt;
        }

        @Override
        public void run() {
            Log.d(TAG, "Going to play video from " + info.getUrl());
            // Subtitle selection happens before the connection check, so it runs even when no
            // device is connected.
            controller.playbackControl.selectSubtitle(info.getSubtitleInfo());
            if (controller.isDeviceConnected()) {
                MediaControl mediaControl = controller.getMediaControl();
                // Stops first only when a MediaControl exists and canPlayWithoutStopping is false;
                // a null MediaControl or a device that can switch directly goes straight to
                // checkImageSizeThenPlay.
                if (mediaControl != null && !controller.canPlayWithoutStopping()) {
                    mediaControl.stop(new StopResponseListener(this));
                } else {
                    controller.checkImageSizeThenPlay(info, positionMs, durationMs, type);
                }
            }
        }

        /**
         * Either stop outcome still leads to playback, so a failed stop never cancels the request.
         */
        class StopResponseListener implements ResponseListener<Object> {
            final PlayVideoTask playVideoTask;

            StopResponseListener(PlayVideoTask pv) {
                playVideoTask = pv;
            }

            @Override
            public void onError(ServiceCommandError error) {
                Log.w(TAG, "Unable to stop before playing, going to try anyways.", error);
                playVideoTask.controller.checkImageSizeThenPlay(playVideoTask.info, playVideoTask.positionMs, playVideoTask.durationMs, playVideoTask.type);
            }

            @Override
            public void onSuccess(Object object) {
                Log.w(TAG, "Was able to stop before playing " + object);
                // After a successful stop, playback waits 1000 ms on the main handler, so it
                // starts on the main thread whatever thread called back.
                UiUtils.getMainHandler().postDelayed(new RetryPlayRunnable(this), 1000);
            }

            class RetryPlayRunnable implements Runnable {
                final StopResponseListener stopListener;

                RetryPlayRunnable(StopResponseListener slr) {
                    stopListener = slr;
                }

                @Override
                public void run() {
                    stopListener.playVideoTask.controller.checkImageSizeThenPlay(stopListener.playVideoTask.info, stopListener.playVideoTask.positionMs, stopListener.playVideoTask.durationMs, stopListener.playVideoTask.type);
                }
            }
        }
    }

    /**
     * Sets the device volume and reports the outcome to an optional listener; if no device is
     * connected or it has no VolumeControl, nothing is sent and the listener is never called.
     */
    class SetVolumeTask implements Runnable {
        final PlaybackController controller;
        final float volume;
        final ResponseListener listener;

        SetVolumeTask(PlaybackController cc, float fl, ResponseListener rl) {
            controller = cc;
            volume = fl;
            listener = rl;
        }

        @Override
        public void run() {
            if (controller.isDeviceConnected()) {
                VolumeControl volumeControl = controller.getVolumeControl();
                if (volumeControl != null) {
                    volumeControl.setVolume(volume, new VolumeResponseListener(this));
                }
            }
        }

        class VolumeResponseListener implements ResponseListener<Object> {
            final SetVolumeTask setVolumeTask;

            VolumeResponseListener(SetVolumeTask svt) {
                setVolumeTask = svt;
            }

            @Override
            public void onError(ServiceCommandError error) {
                Log.w(TAG, "Error setting volume", error);
                if (setVolumeTask.listener != null) {
                    setVolumeTask.listener.onError(error);
                }
            }

            @Override
            public void onSuccess(Object object) {
                // The controller learns the new volume before the caller's listener runs.
                setVolumeTask.controller.onVolumeChanged(setVolumeTask.volume);
                if (setVolumeTask.listener != null) {
                    setVolumeTask.listener.onSuccess(object);
                }
            }
        }
    }
}
