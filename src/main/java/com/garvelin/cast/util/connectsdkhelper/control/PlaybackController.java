package com.garvelin.cast.util.connectsdkhelper.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.discovery.provider.TVAppRceiverDiscoveryProvider;
import com.connectsdk.discovery.provider.WebReceiverDiscoveryProvider;
import com.connectsdk.service.AirPlayService;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.RokuChannelService;
import com.connectsdk.service.RokuServiceBase;
import com.connectsdk.service.TVAppReceiverService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.WebReceiverService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.sessions.WebAppSession;
import com.gardelia.video.castitall.AppSettings;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.widgets.AlwaysDoThisDialog;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.cast.util.connectsdkhelper.castcompanion.CCLService;
import com.garvelin.cast.util.connectsdkhelper.castcompanion.AppCastManager;
import com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk.CastOptionsProvider;
import com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk.GoogleCastDiscoveryProvider;
import com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk.GoogleCastService;
import com.garvelin.cast.util.connectsdkhelper.ui.ConnectDialogHelper;
import com.garvelin.cast.util.connectsdkhelper.ui.ImageController;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;
import com.garvelin.cast.util.connectsdkhelper.ui.WebReceiverDialog;
import com.garvelin.cast.util.connectsdkhelper.ui.PairingDialogs;
import com.garvelin.cast.util.connectsdkhelper.ui.PlayingActivity;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;
import com.garvelin.cast.util.connectsdkhelper.ui.ReceiverCodeDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDialog;
import kotlin.coroutines.Continuation;
import unnamed.DialogAction;
import io.reactivex.Notification;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.Observable;
import kotlin.coroutines.CoroutineContext;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import kotlin.Unit;
import unnamed.IoScheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observer;
import unnamed.MainThreadScheduler;
import kotlin.coroutines.EmptyCoroutineContext;
import io.reactivex.ObservableSource;
import unnamed.StringResources;
import unnamed.SubtitleServlet;
import unnamed.SubtitlesManager;

public class PlaybackController {
    static final String TAG = "com.garvelin.cast.util.connectsdkhelper.control.y";

    /**
     * SharedPreferences key for the id of the last device that went through attachDevice.
     * ReconnectTask reads it at startup, and clearLastDevice removes it after a disconnect
     * teardown.
     */
    private static final String LAST_DEVICE_ID_KEY = "connectsdkhelper.lastdevice";

    /**
     * The single shared controller. It is written inside getInstance under the class lock, and
     * also by the constructor before initialize runs.
     */
    private static PlaybackController instance = null;

    /**
     * One listener object is attached to every discovered device and to each device being
     * connected, so all device events reach the same handlers whichever device sent them.
     */
    private final DeviceEventListener deviceListener = new DeviceEventListener();
    /**
     * Non-null only while a play-state subscription exists on the current media control.
     * subscribePlayState checks it so it does not subscribe twice, and the disconnect teardown
     * clears it.
     */
    private DefaultPlayStateListener playStateListener;
    /**
     * Media-info subscription listener, created once per connection in subscribeMediaInfoEvents.
     * Null means no subscription yet, which lets that method run again after a disconnect clears
     * it.
     */
    private MediaInfoUpdateListener mediaInfoListener;
    /**
     * Taken from the receiver's "korzEnabled" messages while adaptive streaming media is loaded,
     * or set through setKorzEnabled. needsKeepAlive counts it as a reason to keep running.
     */
    private boolean korzEnabled = false;
    DiscoveryManager discoveryManager = null;
    /**
     * Media currently treated as loaded. playMediaNow sets it before the launch result arrives,
     * and MediaInfoUpdateListener may replace it with what the device reports.
     */
    private MediaInfo mediaInfo = null;
    /**
     * Device that completed attachDevice, or null when nothing is connected. Most capability
     * checks and isDeviceConnected read this field.
     */
    private ConnectableDevice connectedDevice = null;
    /**
     * Caches filled lazily by getMediaControl and getMediaPlayer and cleared by the disconnect
     * teardown. A successful launch may replace mediaControl with the control returned in the
     * launch object.
     */
    private MediaControl mediaControl = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Connect button of the most recently resumed activity, or null. updateConnectButton sets its
     * checked state from the connection.
     */
    private CheckableImageButton connectButton = null;
    /**
     * Copy-on-write set, so consumers can add or remove themselves while a notification loop is
     * iterating, and a listener added twice is held only once.
     */
    private Set<CastEventListener> consumers = new CopyOnWriteArraySet<>();
    private MediaControlHelper subtitleHelper = new MediaControlHelper(this);
    private MiniController miniController = null;
    PlaybackControl playbackControl;
    Context appContext;
    /**
     * Media passed to the last play request. MediaInfoUpdateListener compares its URL with the URL
     * the device reports to decide which media object to keep as current.
     */
    private MediaInfo pendingMediaInfo = null;
    /**
     * Last device position in milliseconds, and the wall-clock time it was received. A value of -1
     * in either field means there is no sample; position estimates extrapolate from this pair.
     */
    private long lastPositionMs = -1;
    private long lastPositionTime = -1;
    /**
     * Set by connectDeviceWithChecks from its connect flag. The next openPlayerIfPlaying call
     * clears it and skips opening the player that one time.
     */
    private boolean skipResume = false;
    private WebAppSession webAppSession = null;
    /**
     * Last known device volume as a fraction from 0 to 1.
     */
    private float volume = 0f;
    /**
     * Duration in milliseconds from the device, or -1 when unknown. While it is not positive, each
     * position update also triggers a duration request.
     */
    private long durationMs = -1;
    private boolean keyHandlerEnabled = false;
    private MediaControl.PlayStateStatus lastPlayStatus = null;
    /**
     * Number of resumed activities, raised in onActivityResume and lowered in onActivityPause. The
     * poll interval and the discovery manager's UI state depend on whether it is above zero.
     */
    private int activityCount = 0;
    /**
     * True when play state cannot be tracked on the device. requestPlayState then answers Playing
     * without asking, and the host is told the media is ready right after the play command.
     */
    private boolean localPlaybackFallback = false;
    private String oldChromecastAppId;
    private Disposable positionDisposable;
    private Disposable durationDisposable;
    private Disposable mediaInfoDisposable;
    private Dialog pairingDialog = null;
    Dialog deviceDialog;
    /**
     * Timer for PlayStatePollTask. It is non-null while polling runs, created only by
     * startPollingTimer and cancelled by stopTimer.
     */
    private Timer pollTimer = null;
    /**
     * Callback from the latest connect request, passed to consumers in notifyDeviceReady.
     */
    private ConnectCallback connectCallback = null;
    private boolean debugEnabled = false;
    /**
     * Wall-clock time at which the current image started showing, set by the launch steps for
     * image media.
     */
    long imageStartTime = -1;
    /**
     * Subjects that collect position, duration and media-info requests. Each is drained by a
     * debounced buffer, so a burst of requests shares one device call.
     */
    private PublishSubject<MediaControl.PositionListener> positionListeners = PublishSubject.create();
    private PublishSubject<MediaControl.DurationListener> durationListeners = PublishSubject.create();
    private PublishSubject<MediaPlayer.MediaInfoListener> mediaInfoListeners = PublishSubject.create();


    /**
     * Builds the singleton from the host control. getInstance is its only caller and holds the
     * class lock while it runs.
     */
    private PlaybackController(PlaybackControl playbackControl) {
        debugEnabled = PermissionUtils.isDebugBuild();
        this.playbackControl = playbackControl;
        appContext = playbackControl.getApplicationContext();
        // Set before initialize, whose first play-state refresh reaches getInstance again (through
        // CastNotificationManager) and would otherwise build a second controller.
        instance = this;
        initialize();
    }

    /**
     * Returns the shared controller and creates it on first use. A null control falls back to the
     * application instance, which must implement PlaybackControl or the cast throws
     * ClassCastException. Later calls ignore the argument, so the first control passed is kept.
     */
    public static PlaybackController getInstance(PlaybackControl control) {
        PlaybackController controller;
        synchronized (PlaybackController.class) {
            if (instance == null) {
                instance = new PlaybackController(
                        control == null ? (PlaybackControl) AppSupport.getApplicationInstance() : control);
            }
            controller = instance;
        }
        return controller;
    }

    /**
     * Cancels and drops the polling timer. startPollingTimer can create a new timer only after
     * this has set the field back to null.
     */
    private void stopTimer() {
        UiUtils.checkUiThread();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Runs ReconnectTask through UiUtils.runOnUiThread, so the saved-device lookup and the connect
     * call happen on the UI thread.
     */
    private void runDiscoveryInit() {
        UiUtils.runOnUiThread(new ReconnectTask(this));
    }

    /**
     * About five seconds after an image starts, asks the host to run its slide check with a
     * SlideCheckCallback. It does so only if playback still counts as playing and the current
     * media is still an image; otherwise nothing is scheduled from here.
     */
    final void scheduleImageCheck() {
        UiUtils.getMainHandler().postDelayed(() -> {
            if (isPlayingStatus() && getMediaInfo().getType() == MediaInfo.MediaType.IMAGE) {
                playbackControl.runImageCheck(new SlideCheckCallback(this));
            }
        }, 5001L);
    }

    /**
     * Shows the mini controller while the last status counts as playing, and hides it otherwise.
     */
    private void updateMiniControllerVisibility() {
        if (isPlayingStatus()) {
            revealMiniController();
        } else {
            hideMiniController();
        }
    }

    /**
     * Forgets the position sample and the duration, so estimates return -1 until the device
     * reports again. It is called before each play request and again when a launch succeeds.
     */
    private void resetPositionState() {
        UiUtils.checkUiThread();
        lastPositionMs = -1;
        lastPositionTime = -1;
        durationMs = -1;
    }

    /**
     * Makes one polled media-info request when subscribing is not possible. The reply goes to the
     * stored mediaInfoListener, or to a fresh MediaInfoUpdateListener when that field is still
     * null.
     */
    private void fallbackMediaInfoRequest() {
        if (hasPlayerCapability("MediaPlayer.MediaInfo.Get")) {
            MediaPlayer mediaPlayer = getMediaPlayer();
            if (mediaPlayer != null) {
                requestMediaInfoFrom(mediaPlayer, mediaInfoListener);
            }
        }
    }

    /**
     * Turns on local fallback when startPollingTimer returns false; that method explains which
     * states return false.
     */
    private void enableLocalFallback() {
        if (!startPollingTimer()) {
            localPlaybackFallback = true;
        }
    }

    /**
     * Closes any receiver-code or web-receiver prompt once a device has attached.
     */
    private void dismissPairingDialog() {
        WebReceiverDialog.dismissDialog();
        ReceiverCodeDialog.dismissDialog();
    }

    /**
     * Error with code 1062, returned to callers when no MediaControl is available for the
     * connected device.
     */
    private static ServiceCommandError noControlError() {
        return new ServiceCommandError(1062, "Media control is null.", null);
    }

    private boolean canGetMediaInfo() {
        if (isDeviceConnected()) {
            return hasPlayerCapability("MediaPlayer.MediaInfo.Get");
        }
        return false;
    }

    private boolean canSubscribeMediaInfo() {
        if (isDeviceConnected()) {
            return hasPlayerCapability("MediaPlayer.MediaInfo.Subscribe");
        }
        return false;
    }

    /**
     * True when a device is set and it advertises play-state subscription. Whether a subscription
     * actually exists is tracked separately by playStateListener.
     */
    private boolean isPlayStateSubscribed() {
        return connectedDevice != null ? hasControlCapability("MediaControl.PlayState.Subscribe") : false;
    }

    /**
     * Errors from the view are logged and swallowed, so a detached mini controller cannot break
     * the caller.
     */
    private void hideMiniController() {
        try {
            if (miniController != null) {
                miniController.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            Log.w(TAG, "Error hiding mini controller.", e);
        }
    }

    private boolean hasActiveActivities() {
        UiUtils.checkUiThread();
        return activityCount > 0;
    }

    private boolean isWdTvConnected() {
        if (isDeviceConnected()) {
            return isWdTv(connectedDevice);
        }
        return false;
    }

    /**
     * Refreshes the mini controller's contents without changing its visibility.
     * revealMiniController calls this after making it visible.
     */
    private void showMiniController() {
        try {
            if (miniController != null) {
                miniController.refresh();
            }
        } catch (Throwable e) {
            Log.w(TAG, "Error showing mini controller.", e);
        }
    }

    /**
     * Common end-of-playback path: hides the mini controller, publishes Finished to the
     * notification, stops PhoneAudioPlayer, and forgets position and duration.
     */
    private void onPlaybackFinished() {
        hideMiniController();
        persistPlayState(MediaControl.PlayStateStatus.Finished);
        resetSession();
        resetPositionState();
    }

    /**
     * Runs on the UI thread so consumers and the mini controller see the new media on the thread
     * that owns them. A consumer that throws is logged, and the remaining consumers are still
     * notified.
     */
    private void notifyMediaInfoChanged() {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                persistPlayState(getLastPlayStatus());
                showMiniController();
                for (CastEventListener castEventListener : consumers) {
                    try {
                        castEventListener.onMediaLoaded(getMediaInfo());
                    } catch (Throwable e) {
                        Log.w(TAG, "Failure notifying consumer of error " + castEventListener, e);
                    }
                }
            }
        });
    }

    /**
     * Pushes the current media, last position and last status to the notification after a position
     * or duration change.
     */
    private void persistPlaybackState() {
        CastNotificationManager.onDurationChanged(getMediaInfo(), getLastPosition(), getLastPlayStatus());
    }

    /**
     * Extrapolates the playback position to the current time. A stored sample with a positive
     * position overrides the arguments, and the result is now minus the sample time plus the
     * sample position. Example: a 30000 ms sample taken 5000 ms ago gives 35000. It returns -1
     * when neither the stored sample nor the arguments are usable. The estimate assumes playback
     * ran continuously since the sample.
     */
    private long estimatePositionMs(long position, long timeStamp) {
        UiUtils.checkUiThread();
        long lastPosition = lastPositionMs;
        long lastTime = lastPositionTime;
        if (lastPosition > 0 && lastTime >= 0) {
            position = lastPosition;
            timeStamp = lastTime;
        }
        return position >= 0 && timeStamp >= 0 ? System.currentTimeMillis() - timeStamp + position : -1;
    }

    /**
     * Schedules another resume attempt 500 ms later. Attempts count from 0 and continue through
     * attempt 201, so a resume that keeps failing gives up with a toast after about 100 seconds of
     * retries.
     */
    private void retrySeekLater(int position, int attempt) {
        UiUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentAttempt = attempt;
                if (currentAttempt <= 200) {
                    attemptResumeSeek(position, currentAttempt + 1);
                } else {
                    Log.w(TAG, "Resume: Unable to seek again " + attempt);
                    Toast.makeText(appContext, appContext.getString(StringResources.unable_to_seek), Toast.LENGTH_LONG).show();
                }
            }
        }, 500L);
    }

    /**
     * Connects the receiver device chosen in onDeviceChosen. When a DIAL device was found, it also
     * asks that device's Launcher to start the receiver app; the launch result is not passed to
     * anyone.
     */
    private void connectAndLaunchDial(Activity activity, ConnectableDevice device, ConnectableDevice dialDevice, boolean connect, ConnectCallback callback) {
        connectDeviceWithChecks(activity, device, connect, callback);
        if (dialDevice != null) {
            Launcher launcher = dialDevice.getCapability(Launcher.class);
            if (launcher != null) {
                launcher.launchApp("your.dial.app.id", new Launcher.AppLaunchListener() {
                    @Override
                    public void onSuccess(LaunchSession launchSession) {
                        // nothing to do once the app is launched
                    }

                    @Override
                    public void onError(ServiceCommandError serviceCommandError) {
                        // launch failures are ignored
                    }
                });
            }
        }
    }

    /**
     * Starts the connection, shows a code or web-receiver prompt for receiver-type devices, and
     * then checks the device's webOS or Netcast services to decide whether to show a warning
     * dialog.
     */
    private void connectDeviceWithChecks(Activity activity, ConnectableDevice device, boolean connect, ConnectCallback callback) {
        // Records whether the next openPlayerIfPlaying call should be skipped for this connection.
        skipResume = connect;
        connectToDevice(device, callback);
        if (isWebReceiver(device)) {
            WebReceiverDialog.showWebReceiverDialog(activity);
        } else if (isTvAppReceiver(device)) {
            ReceiverCodeDialog.showDialog(activity);
        }
        // Scans the services. DLNA and AirPlay are skipped, a WebOSTVService supplies its
        // description version, a NetcastTVService only marks the device as found without a
        // version, and any other service is ignored.
        String firmareVersion = null;
        boolean webOsFound = false;
        for (DeviceService service : device.getServices()) {
            if (service instanceof DLNAService || service instanceof AirPlayService) {
                continue;
            }
            if (service instanceof WebOSTVService) {
                ServiceDescription desc = service.getServiceDescription();
                if (desc != null) {
                    firmareVersion = desc.getVersion();
                }
            } else if (!(service instanceof NetcastTVService)) {
                continue;
            }
            webOsFound = true;
        }
        // The major version is the text before the first dot. "4.1.0" gives 4 and no warning;
        // "1.3" gives 1 and shows the warning. With only a Netcast service, or a version that does
        // not parse, version stays -1 and the warning is shown.
        if (webOsFound) {
            int version = -1;
            if (firmareVersion != null) {
                String[] parts = firmareVersion.trim().split("\\.");
                if (parts.length > 0) {
                    try {
                        version = Integer.parseInt(parts[0].trim());
                    } catch (NumberFormatException nfe) {
                        AppSupport.logException(nfe);
                        Log.w(TAG, nfe);
                    }
                }
            }
            if (version < 2) {
                DialogUtils.showErrorDialogSafely(activity, activity.getString(StringResources.generic_warning_dialog_title),
                        activity.getText(StringResources.lg_tv_warning), null);
            }
        }
    }

    private void notifyPlaybackError(MediaInfo mediaInfo, long currentPosition, long duration, ServiceCommandError e, MediaPlayer mediaPlayer, int queueIndex) {
        UiUtils.checkUiThread();
        for (CastEventListener castEventListener : consumers) {
            try {
                castEventListener.onMediaPlayRequested(mediaInfo, currentPosition, duration, e.getCode(), e.getPayload(), mediaPlayer, queueIndex);
            } catch (Throwable ex) {
                Log.w(TAG, "Failure notifying consumer of error " + castEventListener, ex);
            }
        }
    }

    /**
     * Records the callback for notifyDeviceReady. An already-connected device is attached at once;
     * otherwise connecting starts and the result arrives later through DeviceEventListener.
     */
    void connectToDevice(ConnectableDevice device, ConnectCallback callback) {
        UiUtils.checkUiThread();
        connectCallback = callback;
        if (device.isConnected()) {
            attachDevice(device);
        } else {
            // Makes sure readiness and failure events for this device reach deviceListener.
            device.addListener(deviceListener);
            CheckableImageButton button = connectButton;
            if (button != null) {
                // The button shows unchecked while the connection is pending; updateConnectButton
                // later sets it from the result.
                button.setChecked(false);
                connectButton.setCheckable(true);
            }
            DeviceService dlnaService = null;
            DeviceService airService = null;
            for (DeviceService service : device.getServices()) {
                if (service instanceof DLNAService) {
                    dlnaService = service;
                }
                if (service instanceof AirPlayService) {
                    airService = service;
                }
            }
            // When the device exposes both DLNA and AirPlay services, only the DLNA service is
            // connected. Otherwise the whole device connects.
            if (dlnaService != null && airService != null) {
                dlnaService.connect();
            } else {
                device.connect();
            }
            AppSupport.logEvent("connecting", device.getModelName(), device.getModelNumber());
        }
    }

    /**
     * Queues a media-info request. The first call builds the pipeline: requests are buffered until
     * one second passes with no new request, and then one getMediaInfo call on the current player
     * answers every buffered listener. Example: requests at 0, 400 and 900 ms lead to one device
     * call at about 1900 ms. If no device is connected, or the device reports an error, each
     * listener in the batch gets onError(null).
     */
    private void requestMediaInfoFrom(MediaPlayer mediaPlayer, MediaPlayer.MediaInfoListener mediaInfoListener) {
        if (mediaInfoDisposable == null) {
            mediaInfoDisposable = mediaInfoListeners.doOnEach(new Consumer<Notification<MediaPlayer.MediaInfoListener>>() {
                @Override
                public void accept(Notification<MediaPlayer.MediaInfoListener> emission) {
                    // requests are batched by the buffer below
                }
            }).buffer(mediaInfoListeners.debounce(1000L, TimeUnit.MILLISECONDS)).observeOn(MainThreadScheduler.main()).subscribe(new Consumer<List<MediaPlayer.MediaInfoListener>>() {
                @Override
                public void accept(List<MediaPlayer.MediaInfoListener> subscribers) {
                    if (isDeviceConnected()) {
                        getMediaControl();
                        hasControlCapability("MediaControl.Position");
                        MediaPlayer currentPlayer = getMediaPlayer();
                        if (currentPlayer != null) {
                            currentPlayer.getMediaInfo(new MediaPlayer.MediaInfoListener() {
                                @Override
                                public void onSuccess(MediaInfo mediaInfo) {
                                    for (MediaPlayer.MediaInfoListener subscriber : subscribers) {
                                        subscriber.onSuccess(mediaInfo);
                                    }
                                }

                                @Override
                                public void onError(ServiceCommandError error) {
                                    for (MediaPlayer.MediaInfoListener subscriber : subscribers) {
                                        subscriber.onError(null);
                                    }
                                }
                            });
                        }
                    } else {
                        for (MediaPlayer.MediaInfoListener subscriber : subscribers) {
                            subscriber.onError(null);
                        }
                    }
                }
            });
        }
        // A null listener is replaced by a fresh MediaInfoUpdateListener, so the reply still
        // updates the current media.
        MediaPlayer.MediaInfoListener listener = mediaInfoListener == null ? new MediaInfoUpdateListener() : mediaInfoListener;
        mediaInfoListeners.onNext(listener);
    }

    /**
     * Applies the volume through SetVolumeTask on the UI thread. The value is a fraction from 0 to
     * 1.
     */
    private void setVolumeAsync(ResponseListener<Object> listener, float value) {
        UiUtils.runOnUiThreadSafely(new SetVolumeTask(this, value, listener));
    }

    /**
     * Tells a cast receiver how to treat HLS content, using two flags from the stream analysis
     * that are both false when there is no analysis. sendMessage sends nothing unless a cast
     * device is connected.
     */
    private void sendLiveStreamInfo(BaseMediaInfo mediaInfo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("liveStreamInfinityStart", mediaInfo.getHlsAnalysis() == null ? false : mediaInfo.getHlsAnalysis().liveStreamInfinityStart);
            obj.put("enableTSAudio", mediaInfo.getHlsAnalysis() != null ? mediaInfo.getHlsAnalysis().enableTSAudio : false);
            sendMessage(obj.toString(), new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError serviceCommandError) {
                    Log.w(TAG, "Error sending message  " + serviceCommandError, serviceCommandError);
                    AppSupport.logException(new Exception("Error sending live stream message", serviceCommandError));
                }

                @Override
                public void onSuccess(Object o) {
                }
            });
        } catch (JSONException e1) {
            Log.w(TAG, "Unable to send live stream message " + mediaInfo.getHlsAnalysis(), e1);
        }
    }

    /**
     * Passes a newly learned duration to each consumer and refreshes the notification. The
     * duration must be non-null.
     */
    private void notifyDurationChanged(Long duration) {
        for (CastEventListener castEventListener : consumers) {
            try {
                castEventListener.onDurationKnown(duration.longValue());
            } catch (Throwable e) {
                Log.w(TAG, "Failure notifying consumer of error " + castEventListener, e);
            }
        }
        persistPlaybackState();
    }

    /**
     * Decides whether the play request can carry the start position. AirPlay players qualify only
     * for a positive position, and other service players use their own VideoAtPosition capability.
     * With no service player, the device-wide capability decides, except that a connected AirPlay
     * device with position 0 or less gives false. Example: AirPlay with position 0 gives false, so
     * playback starts from the beginning with no resume seek.
     */
    private boolean canStartVideoAtPosition(long position) {
        AppSupport.logMessage("canStartVideoAtPosition");
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer instanceof DeviceService) {
            if (mediaPlayer instanceof AirPlayService) {
                return position > 0;
            }
            return ((DeviceService) mediaPlayer).hasCapability("MediaPlayer.Play.VideoAtPosition");
        }
        ConnectableDevice device = this.connectedDevice;
        if (device != null && device.hasCapability("MediaPlayer.Play.VideoAtPosition")) {
            return !(isAirPlayConnected() && position <= 0);
        }
        return false;
    }

    private boolean isCastService(DeviceService deviceService) {
        return deviceService instanceof CCLService || deviceService instanceof GoogleCastService;
    }

    /**
     * Removes the saved device id so ReconnectTask will not reconnect to it after a disconnect
     * teardown.
     */
    final void clearLastDevice() {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().remove(LAST_DEVICE_ID_KEY).apply();
    }

    /**
     * Stores the new volume and pushes it to the notification. Only when the value actually
     * changed is each consumer notified through onPlaybackEnded; a consumer that throws is logged
     * and skipped.
     */
    void onVolumeChanged(float newVolume) {
        UiUtils.checkUiThread();
        float oldVolume = this.volume;
        this.volume = newVolume;
        CastNotificationManager.setVolumeLevel(newVolume);
        if (oldVolume != newVolume) {
            for (CastEventListener castEventListener : consumers) {
                try {
                    castEventListener.onPlaybackEnded();
                } catch (Throwable e) {
                    Log.w(TAG, "Failure notifying consumer of volume change " + castEventListener, e);
                }
            }
        }
    }

    /**
     * One resume step. It asks for the play state; once the device reports playing and the stored
     * position is above 500 ms, it seeks to the target and then checks the result. Otherwise it
     * requests a fresh position and retries through retrySeekLater. A play-state error stops the
     * attempts with no retry.
     */
    private void attemptResumeSeek(int position, int attempt) {
        requestPlayState(new MediaControl.PlayStateListener() {
            private void retry() {
                retrySeekLater(position, attempt);
            }

            @Override
            public void onSuccess(MediaControl.PlayStateStatus status) {
                if (isPlaying(status)) {
                    if (getLastPosition() > 500L) {
                        seekTo(position);
                        verifyResumePosition(position, attempt);
                    } else {
                        requestPositionFromDevice(null);
                        retry();
                    }
                } else {
                    Log.w(TAG, "Resume: Going to attempt to seek again because of status");
                    retry();
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                Log.w(TAG, "Resume: Got playstate error while trying to seek", error);
            }
        }, true);
    }

    /**
     * Sends the subtitle offset to the cast receiver as {"subtitleTiming": timing}, then reapplies
     * the stored subtitle style whether or not the message was sent.
     */
    private void sendSubtitleTiming(long timing) {
        AppSupport.logMessage("Starting subtitles timing " + timing);
        JSONObject obj = new JSONObject();
        try {
            obj.put("subtitleTiming", timing);
            sendMessage(obj.toString(), new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    AppSupport.logMessage("Timing message failed " + timing);
                    Log.w(TAG, "Error setting subtitle timing ", error);
                    AppSupport.logException(new Exception("Error setting subtitle timing " + timing, error));
                }

                @Override
                public void onSuccess(Object o) {
                    AppSupport.logMessage("Timing message sent " + timing);
                }
            });
        } catch (JSONException e) {
            AppSupport.logMessage("Timing message json exception " + timing);
            Log.w(TAG, "unexpected error subtitle timing", e);
            AppSupport.logException(e);
        }
        SubtitlesManager.getInstance().applySubtitlePreferences(appContext);
    }

    /**
     * Asks the user whether to disconnect from the current device, and reads connectedDevice's
     * friendly name for the prompt. The dialog is shown only while the activity is alive, and a
     * failure to show it is logged.
     */
    private void showDisconnectDialog(Activity activity) {
        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.content(activity.getString(StringResources.connected_to_start, connectedDevice.getFriendlyName()));
        builder.cancelable(true);
        builder.negativeText(activity.getString(StringResources.cancel_dialog_button));
        builder.onNegative(new AppDialog.ButtonCallback() {
            @Override
            public void onClick(AppDialog dialog, DialogAction action) {
                dialog.dismiss();
            }
        });
        builder.positiveText(activity.getString(StringResources.disconnect));
        builder.onPositive(new AppDialog.ButtonCallback() {
            @Override
            public void onClick(AppDialog dialog, DialogAction action) {
                dialog.dismiss();
                disconnect();
            }
        });
        AppDialog dialog = builder.build();
        if (UiUtils.isActivityAlive(activity)) {
            try {
                dialog.show();
            } catch (RuntimeException e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * Handles a device picked in the chooser. It searches all discovered devices for companions of
     * the chosen device and may offer a receiver app or a Roku channel instead. Every path that
     * neither shows a prompt nor returns early with the receiver app ends in a direct connection
     * to the chosen device.
     */
    private void onDeviceChosen(Activity activity, ConnectableDevice device, boolean skip, ConnectCallback callback) {
        // Starts as the chosen device and is cleared below unless the chosen device itself has a
        // Netcast TV service.
        ConnectableDevice netcastDevice = device;
        AppSupport.logEvent("f_connectPressed", null, null);
        String uuid = device.getUUID();
        String ipAddress = device.getIpAddress();
        // Without a UUID or an IP address no companion search is possible, so the chosen device is
        // connected directly after logging.
        if (uuid != null && ipAddress != null) {
            ConcurrentHashMap<DiscoveryManager.DeviceKey, ConnectableDevice> allDevices = getDiscoveryManager().getAllDevices();
            ConnectableDevice webOsDevice;
            if (isWebOs(device)) {
                webOsDevice = netcastDevice;
            } else {
                webOsDevice = null;
            }
            ConnectableDevice tizenDevice;
            if (isTizen(device)) {
                tizenDevice = netcastDevice;
            } else {
                tizenDevice = null;
            }
            if (!isNetcast(device)) {
                netcastDevice = null;
            }
            ConnectableDevice rokuChannelDevice = null;
            ConnectableDevice receiverDevice = null;
            ConnectableDevice dialDevice = null;
            // Companion rules: a Roku Channel device whose UUID begins with the chosen UUID; any
            // TV app receiver device, where the last one seen wins whatever its address; and
            // webOS, Netcast, DIAL or Tizen devices at the same IP address. A Netcast companion is
            // taken only when the chosen device had none.
            for (ConnectableDevice other : allDevices.values()) {
                if (other != device) {
                    String otherUuid = other.getUUID();
                    if (otherUuid != null && otherUuid.startsWith(uuid)) {
                        if (isRokuChannel(other)) {
                            rokuChannelDevice = other;
                        }
                    } else if (otherUuid == null) {
                        AppSupport.logException(new Exception("Null uuid for other " + other));
                    }
                    if (isTvAppReceiver(other)) {
                        receiverDevice = other;
                    } else if (ipAddress.equals(other.getIpAddress())) {
                        if (isWebOs(other)) {
                            webOsDevice = other;
                        } else if (netcastDevice == null && isNetcast(other)) {
                            netcastDevice = other;
                        } else if (isDial(other)) {
                            dialDevice = other;
                        } else if (isTizen(other)) {
                            tizenDevice = other;
                        }
                    }
                }
            }
            // Analytics flags for which companions were found. The "dlna" and "smarttv" keys both
            // reflect the receiver device.
            Map map = new HashMap<>();
            map.put("webOSDevice", webOsDevice == null ? "false" : "true");
            map.put("dlna", receiverDevice == null ? "false" : "true");
            map.put("dial", dialDevice == null ? "false" : "true");
            map.put("netcast", netcastDevice == null ? "false" : "true");
            map.put("smarttv", receiverDevice == null ? "false" : "true");
            map.put("tizen", tizenDevice != null ? "true" : "false");
            AppSupport.sendEvent("webosIf1", map);
            // The channel prompt appears only when the chosen device is a Roku Legacy device. If
            // the dialog cannot be shown, execution falls through to the direct connection at the
            // end.
            if (rokuChannelDevice != null && isRokuChannel(rokuChannelDevice) && isRokuLegacy(device)) {
                AppDialog.Builder builder = new AppDialog.Builder(activity);
                builder.title(StringResources.roku_channel_dialog_title);
                builder.content(StringResources.roku_channel_dialog_message);
                builder.negativeText(StringResources.no_dialog_button);
                builder.onNegative(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction action) {
                        dialog.dismiss();
                        connectDeviceWithChecks(activity, device, skip, callback);
                    }
                });
                builder.positiveText(StringResources.yes_dialog_button);
                ConnectableDevice channelDevice = rokuChannelDevice;
                builder.onPositive(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction action) {
                        connectDeviceWithChecks(activity, channelDevice, skip, callback);
                    }
                });
                if (DialogUtils.showDialogSafely(builder.build(), activity)) {
                    return;
                }
            } else if (receiverDevice != null) {
                // A TV app receiver exists. The choice now depends on whether the chosen device
                // looks like webOS, by service, companion or friendly name, and on the two stored
                // preferences.
                AppSupport.sendEvent("webosIf2", map);
                boolean deviceIsWebOs = isWebOs(device);
                SharedPreferences preferences = AppPreferences.getPrefs(activity);
                boolean nameHasWebOs = false;
                boolean neverUseApp = preferences.getBoolean("pref.never_use_webos_app", false);
                boolean alwaysUseApp = preferences.getBoolean("pref.use_webos_app", false);
                String friendlyName = device.getFriendlyName();
                if (friendlyName != null) {
                    // Matches webos only with a space on each side. Example: "Living Room webOS
                    // TV" lowercases to a string containing " webos " and matches, but a name that
                    // starts or ends with the word does not.
                    nameHasWebOs = friendlyName.toLowerCase().contains(" webos ");
                }
                // Non-webOS path. A Netcast companion with model number 3.0 or higher, or a Tizen
                // companion, leads to offering the receiver app; anything else falls through to a
                // direct connection.
                if (webOsDevice == null && !deviceIsWebOs && !nameHasWebOs) {
                    if (netcastDevice != null) {
                        String modelNumber = netcastDevice.getModelNumber();
                        if (modelNumber != null) {
                            double modelVersion = -1.0;
                            try {
                                // A model number that is not a plain decimal, such as "UN55",
                                // leaves modelVersion at -1 and leads to the NoNetcast event.
                                modelVersion = Double.parseDouble(modelNumber);
                            } catch (NumberFormatException e) {
                                Log.w(TAG, "Unable to parse " + modelNumber);
                                AppSupport.logException(e);
                                AppSupport.logEvent("netcast_model", modelNumber, null);
                            }
                            if (modelVersion >= 3.0) {
                                // A stored always-yes choice skips the prompt and goes straight to
                                // the receiver app.
                                if (alwaysUseApp) {
                                    connectAndLaunchDial(activity, receiverDevice, dialDevice, skip, callback);
                                    return;
                                }
                                // The "always" checkbox result is saved by either button: No
                                // writes the never-use preference and Yes writes the use-app
                                // preference.
                                AlwaysDoThisDialog.AlwaysDoThisDialogBuilder builder = new AlwaysDoThisDialog.AlwaysDoThisDialogBuilder(activity);
                                builder.setMessageRes(StringResources.web_os_app_dialog_message);
                                builder.setTitle(StringResources.web_os_app_dialog_title);
                                builder.setNegativeButton(StringResources.no_dialog_button, (dialog, which, always) -> {
                                    dialog.dismiss();
                                    map.put("app", "no");
                                    connectDeviceWithChecks(activity, device, skip, callback);
                                    AppPreferences.edit(activity).putBoolean("pref.never_use_webos_app", always).apply();
                                    AppSupport.sendEvent("netcastYesNo", map);
                                });
                                ConnectableDevice appDevice = receiverDevice;
                                ConnectableDevice launchDevice = dialDevice;
                                builder.setPositiveButton(StringResources.yes_dialog_button, (dialog, which, always) -> {
                                    map.put("app", "yes");
                                    dialog.dismiss();
                                    connectAndLaunchDial(activity, appDevice, launchDevice, skip, callback);
                                    AppPreferences.edit(activity).putBoolean("pref.use_webos_app", always).apply();
                                    AppSupport.sendEvent("netcastYesNo", map);
                                });
                                if (DialogUtils.showDialogSafely(builder.create(), activity)) {
                                    return;
                                }
                            } else {
                                AppSupport.logEvent("NoNetcast", modelNumber, String.valueOf(modelVersion));
                            }
                        } else {
                            AppSupport.logEvent("netcast_model", modelNumber == null || !modelNumber.isEmpty() ? null : "empty", null);
                        }
                    } else if (tizenDevice != null) {
                        AppSupport.sendEvent("foundTizen", map);
                        if (alwaysUseApp) {
                            connectAndLaunchDial(activity, receiverDevice, dialDevice, skip, callback);
                            return;
                        }
                        AlwaysDoThisDialog.AlwaysDoThisDialogBuilder builder = new AlwaysDoThisDialog.AlwaysDoThisDialogBuilder(activity);
                        builder.setMessageRes(StringResources.tizen_app_dialog_message);
                        builder.setTitle(StringResources.tizen_app_dialog_title);
                        builder.setNegativeButton(StringResources.no_dialog_button, (dialog, which, always) -> {
                            dialog.dismiss();
                            map.put("app", "no");
                            connectDeviceWithChecks(activity, device, skip, callback);
                            // The Tizen prompt writes the same preference keys as the webOS
                            // prompt, so one saved answer applies to both.
                            AppPreferences.edit(activity).putBoolean("pref.never_use_webos_app", always).apply();
                            AppSupport.sendEvent("tizenYesNo", map);
                        });
                        ConnectableDevice appDevice = receiverDevice;
                        ConnectableDevice launchDevice = dialDevice;
                        builder.setPositiveButton(StringResources.yes_dialog_button, (dialog, which, always) -> {
                            map.put("app", "yes");
                            dialog.dismiss();
                            connectAndLaunchDial(activity, appDevice, launchDevice, skip, callback);
                            AppPreferences.edit(activity).putBoolean("pref.use_webos_app", always).apply();
                            AppSupport.sendEvent("tizenYesNo", map);
                        });
                        if (DialogUtils.showDialogSafely(builder.create(), activity)) {
                            return;
                        }
                    }
                } else {
                    // Reached when the device looks like webOS. A saved never-use choice skips
                    // every prompt and connects directly.
                    AppSupport.sendEvent("webosIf3", map);
                    if (!neverUseApp) {
                        // This condition reduces to: the chosen device has no webOS service, no
                        // webOS companion was found, and only the friendly name suggested webOS.
                        if ((!deviceIsWebOs || webOsDevice != null) && webOsDevice == null && nameHasWebOs) {
                            AppSupport.sendEvent("webosIfFriendly", map);
                        }
                        // A device that itself has a webOS service gets a plain Yes/No prompt with
                        // no "always" option, and neither answer is saved.
                        if (deviceIsWebOs) {
                            AppSupport.sendEvent("webosIf4", map);
                            AppDialog.Builder builder = new AppDialog.Builder(activity);
                            builder.title(StringResources.web_os_app_dialog_title);
                            builder.content(StringResources.web_os_app_dialog_message);
                            builder.negativeText(StringResources.no_dialog_button);
                            builder.onNegative(new AppDialog.ButtonCallback() {
                                @Override
                                public void onClick(AppDialog dialog, DialogAction action) {
                                    map.put("app", "no");
                                    AppSupport.sendEvent("webosFoundWebOSYesNo", map);
                                    dialog.dismiss();
                                    connectDeviceWithChecks(activity, device, skip, callback);
                                }
                            });
                            builder.positiveText(StringResources.yes_dialog_button);
                            ConnectableDevice appDevice = receiverDevice;
                            ConnectableDevice launchDevice = dialDevice;
                            builder.onPositive(new AppDialog.ButtonCallback() {
                                @Override
                                public void onClick(AppDialog dialog, DialogAction action) {
                                    map.put("app", "yes");
                                    AppSupport.sendEvent("webosFoundWebOSYesNo", map);
                                    connectAndLaunchDial(activity, appDevice, launchDevice, skip, callback);
                                }
                            });
                            if (DialogUtils.showDialogSafely(builder.build(), activity)) {
                                return;
                            }
                        } else {
                            AppSupport.sendEvent("webosElse1", map);
                            // Other webOS-like devices honour the saved always-yes choice;
                            // otherwise they get the prompt that can save the answer.
                            if (alwaysUseApp) {
                                AppSupport.sendEvent("webosFoundDLNAAlways", map);
                                connectAndLaunchDial(activity, receiverDevice, dialDevice, skip, callback);
                                return;
                            }
                            AlwaysDoThisDialog.AlwaysDoThisDialogBuilder builder = new AlwaysDoThisDialog.AlwaysDoThisDialogBuilder(activity);
                            builder.setMessageRes(StringResources.web_os_app_dialog_message);
                            builder.setTitle(StringResources.web_os_app_dialog_title);
                            builder.setNegativeButton(StringResources.no_dialog_button, (dialog, which, always) -> {
                                dialog.dismiss();
                                map.put("app", "no");
                                AppSupport.sendEvent("webosFoundDLNAYesNo", map);
                                connectDeviceWithChecks(activity, device, skip, callback);
                                AppPreferences.edit(activity).putBoolean("pref.never_use_webos_app", always).apply();
                            });
                            ConnectableDevice appDevice = receiverDevice;
                            ConnectableDevice launchDevice = dialDevice;
                            builder.setPositiveButton(StringResources.yes_dialog_button, (dialog, which, always) -> {
                                map.put("app", "yes");
                                AppSupport.sendEvent("webosFoundDLNAYesNo", map);
                                dialog.dismiss();
                                connectAndLaunchDial(activity, appDevice, launchDevice, skip, callback);
                                AppPreferences.edit(activity).putBoolean("pref.use_webos_app", always).apply();
                            });
                            if (DialogUtils.showDialogSafely(builder.create(), activity)) {
                                return;
                            }
                        }
                    } else {
                        AppSupport.sendEvent("webosElse3", map);
                    }
                }
            } else {
                AppSupport.sendEvent("smartTVNull", map);
            }
        } else {
            AppSupport.logException(new Exception("Null uuid for main " + device));
        }
        // Direct connection to the chosen device, reached when no prompt was shown and no
        // automatic choice returned earlier.
        connectDeviceWithChecks(activity, device, skip, callback);
    }

    /**
     * Forces a rescan unless one is already running, then shows the device list. deviceDialog
     * holds the open dialog until it is dismissed.
     */
    private void showDeviceChooser(Activity activity, boolean skip, ConnectCallback callback) {
        UiUtils.checkUiThread();
        this.discoveryManager.forceRescanIfNotActivelyScanning();
        deviceDialog = ConnectDialogHelper.showConnectDialog(activity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                deviceDialog = null;
            }
        }, new ConnectDialogHelper.DeviceSelectedListener() {
            @Override
            public void onDeviceSelected(ConnectableDevice device) {
                onDeviceChosen(activity, device, skip, callback);
            }
        });
    }

    /**
     * Before an image plays on a Roku service, a possibly smaller image URL is resolved on the IO
     * scheduler, the original URL is kept on the media info, and playback starts on the main
     * thread. If resizing fails, the original URL is played. Other media play at once.
     */
    void checkImageSizeThenPlay(MediaInfo info, long position, long duration, int index) {
        if (info.getType() == MediaInfo.MediaType.IMAGE && getMediaPlayer() instanceof RokuServiceBase) {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) {
                    emitter.onNext(RokuServiceBase.changeImageIfTooLarge(info.getUrl()));
                }
            }).observeOn(MainThreadScheduler.main()).subscribeOn(IoScheduler.io()).subscribeWith(new Observer<String>() {
                @Override
                public void onNext(String url) {
                    MediaInfo media = info;
                    // The original URL is recorded before the URL is replaced, so it still holds
                    // the unresized address.
                    media.setOriginalImageURL(media.getUrl());
                    info.setUrl(url);
                    playMediaNow(info, position, duration, index);
                }

                @Override
                public void onError(Throwable e) {
                    AppSupport.logException(new Exception("checkimagesize", e));
                    Log.w(TAG, e);
                    playMediaNow(info, position, duration, index);
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            playMediaNow(info, position, duration, index);
        }
    }

    /**
     * When the host enables Google Cast, turns on resuming a saved cast session and reconnecting
     * on start.
     */
    public static void initGoogleCast(PlaybackControl control) {
        if (control.isGoogleCastEnabled()) {
            CastOptionsProvider.enableResumeSavedSession();
            AppCastManager.enableReconnectOnStart();
        }
    }

    /**
     * Passes a fresh position to each consumer through onPositionSeeked and refreshes the
     * notification. PositionListenerWrapper calls it for every non-negative position.
     */
    private void notifyVolumeChanged(Long val) {
        UiUtils.checkUiThread();
        for (CastEventListener castEventListener : consumers) {
            try {
                castEventListener.onPositionSeeked(val);
            } catch (Throwable e) {
                Log.w(TAG, "Failure notifying consumer of volume change " + castEventListener, e);
            }
        }
        persistPlaybackState();
    }

    /**
     * Needs a non-null player. Callers check canSetSubtitlesOnTheFly first, and that returns false
     * when there is no player.
     */
    private void removeSubtitlesOnTheFly() {
        getMediaPlayer().removeSubtitlesOnTheFly();
    }

    /**
     * Accepts the resume when the device position is at most 60 s short of the target. Target
     * 600000 ms with a reported 545000 ms gives 605000 >= 600000, so it stops; a report of 500000
     * ms would retry. A null position or an error also retries.
     */
    private void verifyResumePosition(int position, int attempt) {
        requestPositionFromDevice(new MediaControl.PositionListener() {
            @Override
            public void onSuccess(Long newPosition) {
                if (newPosition != null && newPosition + 60000L >= position) {
                    Log.w(TAG, "Resume: Looks like resume worked, new postion is " + newPosition + " and requested was " + position);
                } else {
                    Log.w(TAG, "Resume: Retrying resume because position is " + newPosition + " and needs to be " + position);
                    retrySeekLater(position, attempt);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                Log.w(TAG, "Resume: Error getting position, trying again");
                retrySeekLater(position, attempt);
            }
        });
    }

    /**
     * Starts playback of info on the current player. The order matters: position state is reset,
     * the receiver gets stream hints, the media is recorded as pending and as current, MIME types
     * are normalised, and only then is the play command sent. Launch results arrive in
     * launchListener.
     */
    private void playMediaNow(MediaInfo info, long position, long duration, int index) {
        AppSupport.logMessage("playVideoCheckingForImageResize");
        UiUtils.checkUiThread();
        resetPositionState();
        if (info instanceof BaseMediaInfo) {
            sendLiveStreamInfo((BaseMediaInfo) info);
        } else {
            AppSupport.logException(new Exception("Mediainfo is not helpermediainfo " + info.getClass().getName()));
        }
        SubtitleInfo subtitleInfo = info.getSubtitleInfo();
        MediaPlayer player = getMediaPlayer();
        // Recorded before the play command so that a media-info report arriving during launch can
        // be matched against this URL.
        pendingMediaInfo = info;
        // Receivers get one canonical MIME type for HLS and one for MPEG-TS. The TS comparison
        // ignores case.
        if (MediaUtils.isHlsMime(info.getMimeType())) {
            info.setMimeType("application/vnd.apple.mpegurl");
        } else if (info.getMimeType() != null && "video/x-mpegts".equals(info.getMimeType().toLowerCase())) {
            info.setMimeType("video/mp2t");
        }
        // Setting the media before launch lets the UI show it right away. It also triggers a
        // play-state query and a consumer notification.
        setMediaInfo(info);
        // Success path: takes the returned media control, runs the shared launch steps, tells the
        // host the media is ready unless local fallback already did, then applies or removes
        // subtitles on players that can change them live.
        MediaPlayer.LaunchListener launchListener = new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                if (object != null) {
                    mediaControl = object.mediaControl;
                }
                onLaunched();
                if (!localPlaybackFallback) {
                    playbackControl.onMediaReady(player, info);
                }
                if (canSetSubtitlesOnTheFly()) {
                    if (subtitleInfo != null) {
                        setSubtitleOnTheFly2(subtitleInfo.getUrl());
                    } else {
                        removeSubtitlesOnTheFly();
                    }
                }
            }

            // Shared launch steps, also used for the AirPlay 453 case below. They subscribe to
            // updates, reapply the subtitle style, start a resume seek when the player could not
            // start at the position, notify consumers through onMediaUnloaded, schedule follow-up
            // state reads, and start the image timer for images.
            private void onLaunched() {
                UiUtils.checkUiThread();
                resetPositionState();
                subscribeMediaInfoEvents();
                subscribePlayState();
                if (isSubtitleStyleSupported()) {
                    SubtitlesManager.getInstance().applySubtitlePreferences(appContext);
                }
                // Example: a 90000 ms resume on a player without VideoAtPosition starts at zero,
                // and attemptResumeSeek moves it once the device reports playing.
                if (!canStartVideoAtPosition(position)) {
                    if (position > 0L) {
                        attemptResumeSeek((int) position, 0);
                    }
                }
                for (CastEventListener castEventListener : consumers) {
                    try {
                        castEventListener.onMediaUnloaded(info);
                    } catch (Throwable e) {
                        Log.w(TAG, "Failure notifying consumer of success " + castEventListener, e);
                    }
                }
                // Without play-state subscription, position and state are read once, two seconds
                // after launch.
                if (!isPlayStateSubscribed()) {
                    UiUtils.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestPositionFromDevice(null);
                            requestPlayState(null, true);
                        }
                    }, 2000L);
                }
                showMiniController();
                // When play state can be read but not subscribed, it is read now and again after
                // ten seconds.
                if (connectedDevice != null && !isPlayStateSubscribed() && hasControlCapability("MediaControl.PlayState")) {
                    requestPlayState(null, true);
                    UiUtils.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestPlayState(null, true);
                        }
                    }, 10000L);
                }
                if (info.getType() == MediaInfo.MediaType.IMAGE) {
                    imageStartTime = System.currentTimeMillis();
                    scheduleImageCheck();
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                MediaPlayer currentPlayer = getMediaPlayer();
                // An AirPlay error with code 453 is handled as a launch. Any other error, or any
                // error from another player, goes to consumers as a play failure.
                if (!(currentPlayer != null && currentPlayer instanceof AirPlayService && error.getCode() == 453)) {
                    notifyPlaybackError(info, position, duration, error, currentPlayer, index);
                } else {
                    onLaunched();
                }
            }
        };
        if (player != null) {
            if (isFireTv(connectedDevice)) {
                info.setUrl(HttpClientUtils.encodeUrl(info.getUrl()));
            }
            // Position and duration are sent only when the player accepts a start position;
            // otherwise playback starts at zero and onLaunched seeks later.
            if (canStartVideoAtPosition(position)) {
                player.playMedia(info, position, duration, false, launchListener);
            } else {
                player.playMedia(info, false, launchListener);
            }
            // In local fallback the host is told right after the play command, and the success
            // path skips its own call so this happens once.
            if (localPlaybackFallback) {
                playbackControl.onMediaReady(player, info);
            }
        } else {
            // With no player, consumers get error 1060 with a localised message.
            notifyPlaybackError(info, position, duration,
                    new ServiceCommandError(1060, appContext.getString(StringResources.problem_starting_video_playback_error_message), null),
                    player, index);
        }
    }

    /**
     * Checks the capability on the service chosen as media control when that control is a
     * DeviceService, so the answer is for the service actually in use. Otherwise it checks the
     * whole device.
     */
    private boolean hasControlCapability(String cap) {
        MediaControl mediaControl = getMediaControl();
        if (mediaControl != null && mediaControl instanceof DeviceService) {
            return ((DeviceService) mediaControl).hasCapability(cap);
        }
        ConnectableDevice device = this.connectedDevice;
        return device != null && device.hasCapability(cap);
    }

    /**
     * Only players in this list are treated as able to take a new play command while something is
     * playing; every other player gives false.
     */
    final boolean canPlayWithoutStopping() {
        AppSupport.logMessage("serviceCanPlayWithoutStoppingFirst");
        MediaPlayer mediaPlayer = getMediaPlayer();
        return mediaPlayer instanceof AirPlayService
                || isCastDevice()
                || mediaPlayer instanceof WebOSTVService
                || mediaPlayer instanceof RokuChannelService
                || mediaPlayer instanceof WebReceiverService
                || mediaPlayer instanceof TVAppReceiverService;
    }

    private boolean isCastPlayer(MediaPlayer mediaPlayer) {
        return mediaPlayer instanceof CCLService || mediaPlayer instanceof GoogleCastService;
    }

    /**
     * Same rule as hasControlCapability, applied to the chosen media player.
     */
    private boolean hasPlayerCapability(String cap) {
        AppSupport.logMessage("hasMediaPlayerCapability");
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer instanceof DeviceService) {
            return ((DeviceService) mediaPlayer).hasCapability(cap);
        }
        ConnectableDevice device = this.connectedDevice;
        return device != null && device.hasCapability(cap);
    }

    /**
     * True when any service on the connected device asks to keep the wake lock. needsKeepAlive
     * uses this.
     */
    private boolean needsWakeLock() {
        if (isDeviceConnected()) {
            ConnectableDevice device = getDevice();
            if (device != null) {
                for (DeviceService service : device.getServices()) {
                    if (service.isKeepWakeLock()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same rule as hasControlCapability, applied to the chosen volume control.
     */
    private boolean hasVolumeCapability(String cap) {
        VolumeControl volumeControl = getVolumeControl();
        if (volumeControl != null && volumeControl instanceof DeviceService) {
            return ((DeviceService) volumeControl).hasCapability(cap);
        }
        ConnectableDevice device = this.connectedDevice;
        return device != null && device.hasCapability(cap);
    }

    /**
     * Makes the mini controller visible and refreshes it; any failure is logged.
     */
    private void revealMiniController() {
        try {
            if (miniController != null) {
                miniController.setVisibility(View.VISIBLE);
                showMiniController();
            }
        } catch (Throwable e) {
            Log.w(TAG, "Error showing mini controller.", e);
        }
    }

    /**
     * Sends the subtitle URL live when the player supports it, and reapplies the stored subtitle
     * style in either case.
     */
    private void setSubtitleOnTheFly2(String url) {
        if (canSetSubtitlesOnTheFly()) {
            getMediaPlayer().setSubtitleOnTheFly(url);
        }
        SubtitlesManager.getInstance().applySubtitlePreferences(appContext);
    }

    /**
     * Decides how play state is tracked without a subscription. It returns true when it starts
     * polling (no subscription, play state supported, no timer yet) or when a timer already runs.
     * It returns false when play state is neither subscribable nor readable, and also false, with
     * a log entry, when subscription is advertised but no timer exists. A false result puts the
     * caller into local fallback.
     */
    private boolean startPollingTimer() {
        UiUtils.checkUiThread();
        boolean isPlayState = isPlayStateSubscribed();
        boolean isSupported = isPlayStatusSupported();
        if (!isPlayState && isSupported && pollTimer == null) {
            pollTimer = new Timer();
            // The first poll runs at once, and each PlayStatePollTask schedules the next one on
            // the same timer.
            pollTimer.schedule(new PlayStatePollTask(), 0L);
            return true;
        }
        if (!isPlayState && !isSupported) {
            return false;
        }
        if (pollTimer != null) {
            return true;
        }
        playbackControl.log("Odd exception " + pollTimer + " : " + isPlayState + " : " + isSupported);
        return false;
    }

    private void resetSession() {
        PhoneAudioPlayer.stop();
    }

    /**
     * Statuses meaning media is loaded on the device. OpenPlayerListener opens the player only for
     * these.
     */
    private static boolean isActiveStatus(MediaControl.PlayStateStatus playState) {
        return playState == MediaControl.PlayStateStatus.Buffering || playState == MediaControl.PlayStateStatus.Playing
                || playState == MediaControl.PlayStateStatus.Paused;
    }

    /**
     * Subscribes to media-info changes once per connection. When subscribing is unsupported or no
     * player exists, it makes one polled request instead.
     */
    private void subscribeMediaInfoEvents() {
        AppSupport.logMessage("subscribeToMediaInfoEvents");
        if (isDeviceConnected() && mediaInfoListener == null) {
            if (canSubscribeMediaInfo()) {
                mediaInfoListener = new MediaInfoUpdateListener();
                MediaPlayer mediaPlayer = getMediaPlayer();
                if (mediaPlayer != null) {
                    mediaPlayer.subscribeMediaInfo(mediaInfoListener);
                } else {
                    fallbackMediaInfoRequest();
                }
            } else {
                fallbackMediaInfoRequest();
            }
        }
    }

    /**
     * Runs after attachDevice has stored the device. It clears local fallback, sets up play-state,
     * media-info, position and duration tracking, and then notifies consumers. The subscriptions
     * must come after the device is stored because each one checks isDeviceConnected.
     */
    private void onDeviceConnected(ConnectableDevice device) {
        UiUtils.checkUiThread();
        localPlaybackFallback = false;
        subscribePlayState();
        subscribeMediaInfoEvents();
        subscribePositionAndDuration();
        notifyDeviceReady(device);
    }

    /**
     * Handles an active status: shows the mini controller, publishes the state to the
     * notification, and sets the controller's play or pause look.
     */
    private void showPlayingState(MediaControl.PlayStateStatus playState) {
        revealMiniController();
        dispatchPlayState(playState);
        updateMiniControllerState(playState);
    }

    /**
     * Subscribes once per connection when the control supports it. Otherwise it falls back to
     * polling or local fallback and reads the state once through the default listener, so the
     * status is stored.
     */
    private void subscribePlayState() {
        if (playStateListener == null && isDeviceConnected()) {
            MediaControl mediaControl = getMediaControl();
            if (mediaControl != null && isPlayStateSubscribed()) {
                playStateListener = new DefaultPlayStateListener(null);
                mediaControl.subscribePlayState(playStateListener);
            } else {
                enableLocalFallback();
                requestPlayState(null, true);
            }
        }
    }

    /**
     * Delivers the status to each consumer on the UI thread, so it can be called from any thread.
     */
    private void notifyPlayStateChanged(MediaControl.PlayStateStatus status) {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                for (CastEventListener castEventListener : consumers) {
                    castEventListener.onPlayStateChanged(status);
                }
            }
        });
    }

    /**
     * The device argument is not used; the check runs against the chosen volume control or the
     * connected device.
     */
    private boolean canSubscribeVolume(ConnectableDevice device) {
        return hasVolumeCapability("VolumeControl.Subscribe");
    }

    /**
     * The subscriptions use wrappers with no caller listener, so device updates only refresh the
     * stored position and duration and notify consumers.
     */
    private void subscribePositionAndDuration() {
        if (isDeviceConnected()) {
            MediaControl control = getMediaControl();
            if (control != null & hasControlCapability("MediaControl.Position.Subscribe")) {
                control.subscribePosition(new PositionListenerWrapper(null));
            }
            if (control != null && hasControlCapability("MediaControl.Duration.Subscribe")) {
                control.subscribeDuration(new DurationListenerWrapper(null));
            }
        }
    }

    /**
     * Stores only a non-null status that differs from the last one. A change also triggers a
     * media-info request, so the current media follows what the device is playing.
     */
    private void setLastPlayStatus(MediaControl.PlayStateStatus playState) {
        AppSupport.logMessage("setLastKnownPlayStatus");
        if (playState != null) {
            MediaControl.PlayStateStatus previous = this.lastPlayStatus;
            if (previous == null || previous != playState) {
                this.lastPlayStatus = playState;
                if (isDeviceConnected() && canGetMediaInfo()) {
                    MediaPlayer mediaPlayer = getMediaPlayer();
                    if (mediaPlayer != null) {
                        requestMediaInfoFrom(mediaPlayer, new MediaInfoUpdateListener());
                    }
                }
            }
        }
    }

    /**
     * Compares by identity, so a different object for the same physical device counts as a
     * different device.
     */
    private boolean isCurrentDevice(ConnectableDevice device) {
        ConnectableDevice current = this.connectedDevice;
        boolean same = false;
        if (current != null) {
            if (device == current) {
                same = true;
            }
            AppSupport.logMessage("Device " + device.getFriendlyName() + " is the same as " + this.connectedDevice.getFriendlyName() + " :" + same);
        }
        return same;
    }

    /**
     * Teardown after a disconnect. Consumers see Idle, polling stops, every per-connection field
     * is cleared, the button and notification are reset, consumers get onDeviceReady with the old
     * device, and the saved device id is removed. It returns early without changing anything while
     * any service of the current device still reports connected.
     */
    private void onDeviceDisconnected2(ConnectableDevice device) {
        Log.w(TAG, "Device disconnected " + device);
        ConnectableDevice current = this.connectedDevice;
        if (current != null) {
            // another service of the same device may still be connected
            for (DeviceService deviceService : current.getServices()) {
                if (deviceService.isConnected()) {
                    Log.w(TAG, "One service still connected " + deviceService.getServiceName() + " ignoring disconnect");
                    return;
                }
            }
        }
        UiUtils.checkUiThread();
        notifyPlayStateChanged(MediaControl.PlayStateStatus.Idle);
        stopTimer();
        webAppSession = null;
        connectedDevice = null;
        mediaControl = null;
        mediaPlayer = null;
        playStateListener = null;
        mediaInfoListener = null;
        localPlaybackFallback = false;
        lastPlayStatus = null;
        updateConnectButton();
        onPlaybackFinished();
        for (CastEventListener castEventListener : consumers) {
            try {
                castEventListener.onDeviceReady(device);
            } catch (Throwable e) {
                Log.w(TAG, "Failure notifying consumer of error " + castEventListener, e);
            }
        }
        clearLastDevice();
    }

    /**
     * Sets the mini controller's paused look. Unknown counts as paused only on Roku Legacy devices
     * and otherwise leaves the look unchanged; Paused shows paused; every other status shows
     * playing. A null status is logged and ignored.
     */
    private void updateMiniControllerState(MediaControl.PlayStateStatus playState) {
        if (playState == null) {
            AppSupport.logException(new NullPointerException("status null"));
            return;
        }
        switch (playState) {
            case Unknown:
                if (!isRokuLegacy(connectedDevice)) {
                    break;
                }
            // Unknown on a Roku Legacy device falls through into this case.
            case Paused: {
                MiniController controller = miniController;
                if (controller != null) {
                    controller.setPlaybackPaused(true);
                }
                break;
            }
            default: {
                MiniController controller = miniController;
                if (controller != null) {
                    controller.setPlaybackPaused(false);
                }
                break;
            }
        }
    }

    /**
     * Makes device the current device. It stores the device, closes receiver prompts, saves its id
     * for reconnecting, and sets up cast message handling on Chromecast devices. It then runs
     * onDeviceConnected and the volume subscription.
     */
    private void attachDevice(ConnectableDevice device) {
        UiUtils.checkUiThread();
        this.connectedDevice = device;
        dismissPairingDialog();
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(LAST_DEVICE_ID_KEY, device.getId())
                .apply();
        if (isChromecast(device)) {
            AppSupport.logMessage("deviceIsReady");
            MediaPlayer player = getMediaPlayer();
            if (isCastPlayer(player)) {
                if (player != null) {
                    // Receiver messages are JSON. A "korzEnabled" key updates the flag only while
                    // adaptive streaming media is loaded, and a message that is not valid JSON is
                    // logged.
                    player.subscribeMessageReceived(new MediaPlayer.MessageReceivedListener() {
                        @Override
                        public void onSuccess(String message) {
                            try {
                                JSONObject object = new JSONObject(message);
                                if (object.has("korzEnabled") && isStreamingMediaLoaded()) {
                                    korzEnabled = object.getBoolean("korzEnabled");
                                }
                            } catch (JSONException e) {
                                AppSupport.logException(new Exception("Unable to parse " + message, e));
                                Log.w(TAG, e);
                            }
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                            Log.w(TAG, "Got message error ", error);
                        }
                    });
                } else {
                    boolean connected = device.isConnected();
                    Log.w(TAG, "MediaPlayer is null for some reason: " + connected);
                    AppSupport.logException(new Exception("Mediaplayer is null : " + connected));
                    AppSupport.logEvent("mediaplayernull", String.valueOf(connected), null);
                }
            } else {
                Log.w(TAG, "MediaPlayer is not cast device for some reason: " + player);
                AppSupport.logException(new Exception("Mediaplayer is not cast device " + player));
                AppSupport.logEvent("mediaplayernotcc", player == null ? "null" : player.getClass().getSimpleName(), null);
            }
        }
        onDeviceConnected(device);
        // Runs after onDeviceConnected, so connectedDevice is already set for the capability
        // checks.
        subscribeVolume2(device);
        String manufacturer = device.getManufacturer();
        String maker = TextUtils.isEmpty(manufacturer) ? device.getModelName() : manufacturer;
        String modelDescription = device.getModelDescription();
        AppSupport.logEvent("connected", maker, TextUtils.isEmpty(modelDescription) ? device.getModelNumber() : modelDescription);
    }

    /**
     * Publishes the state to the notification on the UI thread.
     */
    private void dispatchPlayState(MediaControl.PlayStateStatus playState) {
        UiUtils.runOnUiThread(() -> persistPlayState(playState));
    }

    /**
     * Every play-state update for the notification goes through this method.
     */
    private void persistPlayState(MediaControl.PlayStateStatus playState) {
        CastNotificationManager.onPlayStateChanged(playState);
    }

    private boolean hasAirPlay(ConnectableDevice device) {
        return device.getServiceByName("AirPlay") != null;
    }

    /**
     * Operator precedence makes this "device set and connected" or "a web app session exists", so
     * an open web app session alone counts as active.
     */
    private boolean isDeviceActive(ConnectableDevice device) {
        return device != null && device.isConnected() || webAppSession != null;
    }

    private boolean isFireTv(ConnectableDevice device) {
        return device.getServiceByName("FireTV") != null;
    }

    private boolean isNetcast(ConnectableDevice device) {
        return device.getServiceByName("Netcast TV") != null;
    }

    final boolean hasRokuChannelService(ConnectableDevice device) {
        return device.getServiceByName("Roku Channel") != null;
    }

    /**
     * Detects Tizen from the device's product capability text, ignoring case; empty or null text
     * gives false.
     */
    private boolean isTizen(ConnectableDevice device) {
        String productCap = device.getProductCap();
        if (!TextUtils.isEmpty(productCap)) {
            return productCap.toLowerCase().contains("tizen");
        }
        return false;
    }

    /**
     * Both search strings are lowercase because matchesDeviceDescription lowercases the fields but
     * not the strings it searches for.
     */
    private boolean isWdTv(ConnectableDevice device) {
        return matchesDeviceDescription(device, "wd tv", "wd tv");
    }

    private boolean isWebOs(ConnectableDevice device) {
        return device.getServiceByName("webOS TV") != null;
    }

    /**
     * Refreshes the button first, then gives each consumer the device and the pending connect
     * callback.
     */
    private void notifyDeviceReady(ConnectableDevice device) {
        updateConnectButton();
        UiUtils.checkUiThread();
        for (CastEventListener castEventListener : consumers) {
            try {
                castEventListener.onDeviceConnectResult(device, connectCallback);
            } catch (Throwable e) {
                Log.w(TAG, "Failure notifying consumer of error " + castEventListener, e);
            }
        }
    }

    /**
     * Subscribes only when the volume can be both set and read and the volume control advertises
     * subscription. Updates go to onVolumeChanged, and errors are ignored.
     */
    private void subscribeVolume2(ConnectableDevice device) {
        if (canSetVolume() && canSubscribeVolume(device)) {
            getVolumeControl().subscribeVolume(new VolumeControl.VolumeListener() {
                @Override
                public void onSuccess(Float value) {
                    onVolumeChanged(value);
                }

                @Override
                public void onError(ServiceCommandError error) {
                }
            });
        }
    }

    public long getDurationMs() {
        return durationMs;
    }

    /**
     * Applies an image zoom step of -0.1 through setPlaybackRate2, which does nothing when the
     * player cannot zoom images.
     */
    public void volumeDownStep2() {
        setPlaybackRate2(-0.1F);
    }

    /**
     * Picks and caches the media control. With both DLNA and AirPlay services the DLNA control
     * wins, but a cast service with a control beside either of them overrides it. Otherwise the
     * device-wide MediaControl capability is used. Example: DLNA, AirPlay and Chromecast services
     * give the cast control; DLNA and AirPlay alone give the DLNA control.
     */
    protected MediaControl getMediaControl() {
        if (mediaControl == null && isDeviceConnected()) {
            boolean isDlna = false;
            boolean isAirPlay = false;
            boolean found = false;
            MediaControl mDlnaControl = null;
            MediaControl mCastControl = null;
            for (DeviceService deviceService : connectedDevice.getServices()) {
                if (deviceService instanceof DLNAService) {
                    if (deviceService instanceof MediaControl) {
                        mDlnaControl = (MediaControl) deviceService;
                    }
                    isDlna = true;
                } else if (deviceService instanceof AirPlayService) {
                    isAirPlay = true;
                } else if (isCastService(deviceService)) {
                    if (deviceService instanceof MediaControl) {
                        mCastControl = (MediaControl) deviceService;
                    }
                    found = true;
                }
            }
            if (isDlna && isAirPlay && mDlnaControl != null) {
                mediaControl = mDlnaControl;
            }
            if ((isDlna || isAirPlay) && found && mCastControl != null) {
                mediaControl = mCastControl;
            }
            if (mediaControl == null) {
                mediaControl = connectedDevice.getCapability(MediaControl.class);
            }
        }
        return mediaControl;
    }

    /**
     * Called when the user stops playback. Each consumer is told through onControlsHidden, and
     * Finished is pushed through the play-state listener inside the same loop. With three
     * consumers it is pushed three times; with none it is not pushed at all.
     */
    public void notifyUserStoppedPlayback() {
        UiUtils.checkUiThread();
        for (CastEventListener castEventListener : consumers) {
            try {
                castEventListener.onControlsHidden();
                if (playStateListener != null) {
                    playStateListener.onSuccess(MediaControl.PlayStateStatus.Finished);
                }
            } catch (Throwable e) {
                Log.w(TAG, "Failure notifying consumer of user stopping playback " + castEventListener, e);
            }
        }
    }

    /**
     * Same selection rule as getMediaControl, applied to MediaPlayer services. The result is
     * cached in the mediaPlayer field, and once cached it is returned without checking the
     * connection.
     */
    public MediaPlayer getMediaPlayer() {
        ConnectableDevice selectedDevice = this.connectedDevice;
        MediaPlayer selectedMediaPlayer = this.mediaPlayer;
        if (selectedMediaPlayer == null && isDeviceActive(selectedDevice)) {
            boolean isDlna = false;
            boolean isAirPlay = false;
            boolean isCast = false;
            MediaPlayer mDlnaPlayerService = null;
            MediaPlayer mCastPlayerService = null;
            for (DeviceService deviceService : selectedDevice.getServices()) {
                AppSupport.logMessage("Got service " + deviceService.getServiceName());
                if (deviceService instanceof DLNAService) {
                    if (deviceService instanceof MediaPlayer) {
                        mDlnaPlayerService = (MediaPlayer) deviceService;
                        AppSupport.logMessage("dlna player");
                    }
                    isDlna = true;
                } else if (deviceService instanceof AirPlayService) {
                    AppSupport.logMessage("airplay player");
                    isAirPlay = true;
                } else if (isCastService(deviceService)) {
                    if (deviceService instanceof MediaPlayer) {
                        AppSupport.logMessage("cast player");
                        mCastPlayerService = (MediaPlayer) deviceService;
                    }
                    isCast = true;
                }
            }
            if (isDlna && isAirPlay && mDlnaPlayerService != null) {
                selectedMediaPlayer = mDlnaPlayerService;
            }
            if ((isDlna || isAirPlay) && isCast && mCastPlayerService != null) {
                selectedMediaPlayer = mCastPlayerService;
            }
            if (selectedMediaPlayer == null && isDeviceActive(selectedDevice)) {
                selectedMediaPlayer = selectedDevice.getCapability(MediaPlayer.class);
            }
        }
        AppSupport.logMessage("returning mediaplayer " + selectedMediaPlayer);
        this.mediaPlayer = selectedMediaPlayer;
        return this.mediaPlayer;
    }

    public void setVolumeFull() {
        setVolume(100, null);
    }

    public String getCurrentTitle() {
        return getProxyTitle(getMediaInfo());
    }

    public void muteVolume() {
        setVolume(0, null);
    }

    /**
     * Returns -1 unless both parts of a sample exist; otherwise returns the extrapolated position
     * from estimatePositionMs.
     */
    public long getEstimatedPosition() {
        UiUtils.checkUiThread();
        long position = lastPositionMs;
        long posTime = lastPositionTime;
        if (position >= 0L && posTime >= 0L) {
            return estimatePositionMs(position, posTime);
        }
        return -1L;
    }

    /**
     * Runs on the UI thread. A checked button means a device is connected.
     */
    public void updateConnectButton() {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                if (connectButton != null) {
                    if (isDeviceConnected()) {
                        connectButton.setCheckable(false);
                        connectButton.setChecked(true);
                    } else {
                        connectButton.setCheckable(false);
                        connectButton.setChecked(false);
                    }
                }
            }
        });
    }

    public MediaControlHelper getSubtitleHelper() {
        return subtitleHelper;
    }

    public void persistLastPlayStatus() {
        persistPlayState(lastPlayStatus);
    }

    public int getPrimaryColor() {
        return playbackControl.getPrimaryColor();
    }

    public int getSecondaryColor() {
        return playbackControl.getSecondaryColor();
    }

    public int getAccentColor() {
        return playbackControl.getAccentColor();
    }

    public int getFastForwardSeconds() {
        return playbackControl.getFastForwardSeconds();
    }

    public int getRewindSeconds() {
        return playbackControl.getRewindSeconds();
    }

    public boolean shouldPauseOnRinging() {
        return playbackControl.shouldPauseOnRinging();
    }

    public boolean shouldPauseOnOffHook() {
        return playbackControl.shouldPauseOnOffHook();
    }

    public boolean isSceneTransitionDisabled() {
        return playbackControl.isSceneTransitionDisabled();
    }

    public int getHostIntQ() {
        return playbackControl.getHostIntQ();
    }

    /**
     * Same DLNA, AirPlay and cast preference as getMediaControl, but recomputed on every call and
     * never cached. Returns null when nothing is connected.
     */
    public VolumeControl getVolumeControl() {
        if (isDeviceConnected()) {
            boolean isDlna = false;
            boolean isAirPlay = false;
            boolean found = false;
            VolumeControl mDlnaControl = null;
            VolumeControl mCastControl = null;
            for (DeviceService deviceService : connectedDevice.getServices()) {
                if (deviceService instanceof DLNAService) {
                    if (deviceService instanceof VolumeControl) {
                        mDlnaControl = (VolumeControl) deviceService;
                    }
                    isDlna = true;
                } else if (deviceService instanceof AirPlayService) {
                    isAirPlay = true;
                } else if (isCastService(deviceService)) {
                    if (deviceService instanceof VolumeControl) {
                        mCastControl = (VolumeControl) deviceService;
                    }
                    found = true;
                }
            }
            if (isDlna && isAirPlay && mDlnaControl != null) {
                return mDlnaControl;
            }
            // Falls back to the device-wide capability unless a cast volume control sits beside a
            // DLNA or AirPlay service.
            if (!isDlna && !isAirPlay || !found || mCastControl == null) {
                return connectedDevice.getCapability(VolumeControl.class);
            }
            return mCastControl;
        }
        return null;
    }

    /**
     * Startup sequence run from the constructor. It sets the receiver app id for both cast stacks,
     * initialises and configures discovery, registers service types on the UI thread, and pushes
     * an initial state to the notification. A failure in this method body is logged and, when a
     * context exists, shown as a toast instead of being thrown.
     */
    public void initialize() {
        try {
            oldChromecastAppId = appContext.getString(StringResources.old_chromecast_app_id);
            CCLService.setAppId(oldChromecastAppId);
            CastOptionsProvider.setReceiverAppId(oldChromecastAppId);
            DiscoveryManager.init(appContext);
            discoveryManager = DiscoveryManager.getInstance();
            AppSupport.logMessage("Discovery manager " + discoveryManager);
            // A reconnect to the saved device is attempted only when Google Cast is enabled for
            // the host.
            if (playbackControl.isGoogleCastEnabled()) {
                runDiscoveryInit();
            }
            initGoogleCast(playbackControl);
            discoveryManager.setPairingLevel(DiscoveryManager.PairingLevel.ON);
            // Every discovered device gets the shared device listener, and loses it when removed,
            // so events from any discovered device reach this controller.
            discoveryManager.addListener(new DiscoveryManagerListener() {
                @Override
                public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                    device.addListener(deviceListener);
                }

                @Override
                public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
                    device.removeListener(deviceListener);
                }

                @Override
                public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
                }

                @Override
                public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
                }
            });
            discoveryManager.start();
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<DeviceItem> types = DeviceItem.getEnabledTypes();
                    try {
                        if (false) {
                            throw (DiscoveryManager.AddingServiceException) null;
                        }
                        // Registers each enabled type together with every type that shares its
                        // discovery provider. The web receiver, TV app receiver and DIAL services
                        // are then registered in every case.
                        for (DeviceItem type : types) {
                            registerServiceType(type);
                        }
                        discoveryManager.registerDeviceService(WebReceiverService.class, WebReceiverDiscoveryProvider.class);
                        discoveryManager.registerDeviceService(TVAppReceiverService.class, TVAppRceiverDiscoveryProvider.class);
                        discoveryManager.registerDeviceService(DIALService.class, SSDPDiscoveryProvider.class);
                    } catch (DiscoveryManager.AddingServiceException e) {
                        Log.w(TAG, e);
                        AppSupport.logException(e);
                        throw new RuntimeException(e);
                    }
                }
            });
            UiUtils.runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    refreshPlayState(appContext);
                }
            });
        } catch (Throwable error) {
            if (appContext != null) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.w(TAG, "Showing unexpected error because of exception ", error);
                        Toast.makeText(appContext, StringResources.generic_error_contact_support, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                AppSupport.logException(new Exception("Context is null!"));
            }
            Log.w(TAG, "Error ", error);
            AppSupport.logException(error);
        }
    }

    public boolean isAirPlayConnected() {
        if (isDeviceConnected()) {
            return hasAirPlay(connectedDevice);
        }
        return false;
    }

    /**
     * Decides from the resolved player's class, and falls back to the device's Chromecast service
     * only when no player is available.
     */
    public boolean isCastDevice() {
        AppSupport.logMessage("isCastDevice");
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            return mediaPlayer instanceof CCLService || mediaPlayer instanceof GoogleCastService;
        }
        if (isDeviceConnected()) {
            return isChromecast(connectedDevice);
        }
        return false;
    }

    public boolean isCclDevice() {
        AppSupport.logMessage("isCastDevice");
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            return mediaPlayer instanceof CCLService;
        }
        return false;
    }

    public boolean isDlnaConnected() {
        if (isDeviceConnected()) {
            return isDlna(connectedDevice);
        }
        return false;
    }

    public boolean isDeviceConnected() {
        return isDeviceActive(connectedDevice);
    }

    /**
     * False while local fallback is active, which means play states are made up here instead of
     * read from the device.
     */
    public boolean isRemotePlayStateAvailable() {
        return !localPlaybackFallback;
    }

    public boolean isPurchased() {
        return playbackControl.isPurchased();
    }

    public boolean isActionsMicroDevice() {
        ConnectableDevice device = this.connectedDevice;
        if (device != null) {
            String modelDescription = device.getModelDescription();
            if (!TextUtils.isEmpty(modelDescription)) {
                return modelDescription.toLowerCase().contains("actions-micro");
            }
        }
        return false;
    }

    public boolean isFireTvConnected() {
        if (isDeviceConnected()) {
            return isFireTv(getDevice());
        }
        return false;
    }

    public boolean isStreamingMediaLoaded() {
        return isStreamingMedia(getMediaInfo());
    }

    public boolean isKorzEnabled() {
        return korzEnabled;
    }

    public boolean isLocalPlaybackAllowed() {
        return playbackControl.isLocalPlaybackAllowed();
    }

    public boolean isQueueEnabled() {
        return playbackControl.isQueueEnabled();
    }

    public boolean isPaused() {
        return isPausedStatus(getLastPlayStatus());
    }

    public boolean isPlayingStatus() {
        return isPlaying(getLastPlayStatus());
    }

    protected Dialog createPinPairingDialog(Activity activity, ConnectableDevice device) {
        return new PairingDialogs(activity, device).showMessageDialog(StringResources.please_enter_the_pairing_pin_dialog_title);
    }

    /**
     * Attaches a subtitle track to info and returns the same object. A non-empty URL clears the
     * "don't use subtitles" preference. The label is used as both label and language, and the MIME
     * type is text/vtt when the device supports WebVTT, otherwise text/srt.
     */
    public MediaInfo setSubtitleInfo(Context context, MediaInfo info, String url, String label) {
        if (!TextUtils.isEmpty(url)) {
            AppPreferences.setDontUseSubtitles(context, false);
        }
        SubtitleInfo.Builder builder = new SubtitleInfo.Builder(url);
        builder.setLabel(label);
        builder.setLanguage(label);
        builder.setMimeType("text/" + (supportsWebVtt() ? "vtt" : "srt"));
        info.setSubtitleInfo(builder.build());
        return info;
    }

    /**
     * Gets the title from the host's lookup by media URL; null media gives null.
     */
    public String getTitleForMedia(MediaInfo info) {
        if (info != null) {
            return playbackControl.getTitleForUrl(info.getUrl());
        }
        return null;
    }

    /**
     * On success shows a short toast with the new rate, such as "x1.5"; on error shows a generic
     * error toast. Nothing happens without a player.
     */
    public void setPlaybackRate(double rate) {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.setPlaybackRate(rate, new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    Log.w(TAG, error);
                    Toast.makeText(AppSupport.getApplicationInstance().getCurrentContext(), StringResources.generic_error_contact_support, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Object object) {
                    Toast.makeText(AppSupport.getApplicationInstance().getCurrentContext(), "x" + String.valueOf(rate), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Applies zoom as an image zoom step on players that can zoom images. The volume step methods
     * call it with +0.1 and -0.1.
     */
    protected void setPlaybackRate2(float zoom) {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (canZoomImage(mediaPlayer)) {
            mediaPlayer.zoom(zoom);
        }
    }

    /**
     * Rotates the current image by degrees. Players that cannot rotate get a locally rotated copy:
     * the file is rotated on the IO scheduler, served through a host URL and played again from the
     * start. Errors on that path are ignored.
     */
    protected void rotateImage(int degrees) {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer == null) {
            Log.w(TAG, "media player is null for " + getDevice());
            return;
        }
        if (!mediaPlayer.canRotateImage()) {
            // rotate locally and send the rotated copy instead
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws IOException {
                    String path = BitmapUtils.applyImageAdjustments(getMediaInfo().getUrl(), Integer.valueOf(degrees), null);
                    emitter.onNext(playbackControl.getUrlForFile(path));
                }
            }).observeOn(MainThreadScheduler.main()).subscribeOn(IoScheduler.io()).subscribeWith(new Observer<String>() {
                @Override
                public void onNext(String url) {
                    MediaInfo info = getMediaInfo();
                    info.setUrl(url);
                    playMedia(info, -1L, -1L, 0);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            mediaPlayer.rotateImage(degrees);
        }
    }

    /**
     * Passes the style straight to the player when a device is connected and styling is supported;
     * otherwise the call does nothing.
     */
    public void setSubtitleStyle(int foregroundColor, int backgroundColor, float size, boolean bold, int edgeType, int edgeColor, int windowColor, int fontFamily) {
        AppSupport.logMessage("setStyleOnSubtitles");
        if (isDeviceConnected() && isSubtitleStyleSupported()) {
            getMediaPlayer().setStyleOnSubtitles(foregroundColor, backgroundColor, size, bold, edgeType, edgeColor, windowColor, fontFamily);
        }
    }

    /**
     * Seeks the current media, and the caller's listener may be null. On success the device
     * position is read back and PhoneAudioPlayer is moved to it. Without a media control the
     * listener gets error 1062; with no device connected, nothing is called.
     */
    public void seek(int position, ResponseListener<Object> listener) {
        if (isDeviceConnected()) {
            MediaControl control = getMediaControl();
            ResponseListener<Object> seekListener = new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    ResponseListener<Object> responseListener = listener;
                    if (responseListener != null) {
                        responseListener.onError(error);
                    }
                }

                @Override
                public void onSuccess(Object object) {
                    ResponseListener<Object> responseListener = listener;
                    if (responseListener != null) {
                        responseListener.onSuccess(object);
                    }
                    requestPositionFromDevice(new MediaControl.PositionListener() {
                        @Override
                        public void onSuccess(Long newPosition) {
                            PhoneAudioPlayer.seekTo(newPosition);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                        }
                    });
                }
            };
            if (control != null) {
                control.seek(position, seekListener);
            } else if (listener != null) {
                listener.onError(noControlError());
            }
        }
    }

    public void openPlayerIfPlaying(Activity activity) {
        openPlayerIfPlaying(activity, (Bundle) null);
    }

    /**
     * Opens the player activity for media already playing on the device. It does nothing on the
     * first call after a connect that asked to skip, or while local fallback is active. The check
     * is asynchronous and goes through OpenPlayerListener, which holds the activity weakly.
     */
    public void openPlayerIfPlaying(Activity activity, Bundle bundle) {
        if (skipResume) {
            skipResume = false;
            return;
        }
        if (localPlaybackFallback) {
            return;
        }
        requestPlayState(new OpenPlayerListener(activity, bundle), false);
    }

    /**
     * Shows at most one pairing dialog at a time; a new one is built only when none exists or the
     * old one is no longer showing. Pairing type ordinal 1 gets the simple dialog, ordinals 2 and
     * 3 get the PIN dialog, and any other type shows nothing. The field is cleared on dismiss so a
     * later request can show a dialog again.
     */
    public void showPairingDialog(Activity activity, ConnectableDevice device, DeviceService.PairingType type) {
        UiUtils.checkUiThread();
        Dialog dialog = pairingDialog;
        if (dialog == null || !dialog.isShowing()) {
            switch (type.ordinal()) {
                case 1:
                    pairingDialog = createSimplePairingDialog(activity, device);
                    break;
                case 2:
                case 3:
                    pairingDialog = createPinPairingDialog(activity, device);
                    break;
                default:
                    break;
            }
            Dialog newDialog = pairingDialog;
            if (newDialog != null) {
                newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        pairingDialog = null;
                    }
                });
                pairingDialog.show();
            }
        }
    }

    /**
     * Undoes onActivityResume for the pausing activity. It lowers the count, clears the mini
     * controller and connect button only when they are the ones this activity registered, removes
     * its listener, and tells discovery the UI paused once no activity is still resumed. A count
     * still above zero after a pause is logged as an exception.
     */
    public void onActivityPause(Activity activity, CheckableImageButton button, CastEventListener listener, MiniController controller) {
        UiUtils.checkUiThread();
        activityCount--;
        if (activityCount > 0) {
            AppSupport.logException(new Exception("Activity count is " + activityCount + " on pause of " + activity.getClass().getSimpleName()));
        }
        if (miniController == controller) {
            miniController = null;
        }
        removeConnectButton(button);
        removeCastEventListener(listener);
        DiscoveryManager manager = discoveryManager;
        if (manager != null && activityCount <= 0) {
            manager.uiPaused();
        } else {
            AppSupport.logException(new Exception("Discovery manager is null, very odd"));
        }
        if (controller != null) {
            controller.hideDozeTarget();
        }
    }

    /**
     * A missing or finishing activity is ignored. Otherwise a connected device gets the disconnect
     * prompt, and no connection opens the device chooser.
     */
    public void onConnectButtonClicked(Activity activity, boolean skip, ConnectCallback callback) {
        if (activity != null && !activity.isFinishing()) {
            if (isDeviceConnected()) {
                showDisconnectDialog(activity);
            } else {
                showDeviceChooser(activity, skip, callback);
            }
        }
    }

    public void setSubtitleTiming(Context context, long timing) {
        AppSupport.logMessage("Changing timing " + timing);
        MediaInfo info = getMediaInfo();
        if (isCastDevice() && (info == null || info.getSubtitleInfo() == null || TextUtils.isEmpty(info.getSubtitleInfo().getUrl()))) {
            sendSubtitleTiming(timing);
        } else {
            SubtitleInfo subtitleInfo = info.getSubtitleInfo();
            if (subtitleInfo != null && subtitleInfo.getUrl() != null) {
                String url = subtitleInfo.getUrl();
                String language = subtitleInfo.getLanguage();
                Uri uri = Uri.parse(url);
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(uri.getScheme()).encodedAuthority(uri.getAuthority()).path(uri.getPath());
                for (String name : uri.getQueryParameterNames()) {
                    // The old t value is dropped so the rebuilt URL carries only the new one.
                    if (!name.equals("t")) {
                        for (String value : uri.getQueryParameters(name)) {
                            builder.appendQueryParameter(name, value);
                        }
                    }
                }
                builder.appendQueryParameter("t", String.valueOf(timing));
                builder.appendQueryParameter("millis", String.valueOf(System.currentTimeMillis()));
                setSubtitle(context, language, builder.build().toString());
            } else {
                AppSupport.logException(new Exception("Attempting to set timing on media info without subtitle info for device " + connectedDevice
                        + " : " + subtitleInfo));
            }
        }
    }

    /**
     * Starts the image controller for images and the playing activity for other media. Without
     * current media and with requestIfMissing set, it asks the device for media info and retries
     * once with requestIfMissing false, so a device that reports nothing cannot cause a loop. Any
     * failure is logged and shown by the host.
     */
    public void startPlayerActivity(Context context, Bundle options, boolean requestIfMissing) {
        try {
            MediaInfo info = getMediaInfo();
            if (info != null) {
                Class activityClass = info.getType() == MediaInfo.MediaType.IMAGE ? ImageController.class : PlayingActivity.class;
                Intent intent = new Intent(context, activityClass);
                intent.addFlags(8);
                if (options != null && PermissionUtils.supportsActivityOptions) {
                    context.startActivity(intent, options);
                } else {
                    context.startActivity(intent);
                }
            } else if (requestIfMissing) {
                requestMediaInfoFrom(getMediaPlayer(), new MediaPlayer.MediaInfoListener() {
                    @Override
                    public void onSuccess(MediaInfo newInfo) {
                        if (mediaInfoListener != null) {
                            mediaInfoListener.onSuccess(newInfo);
                        }
                        startPlayerActivity(context, options, false);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        if (mediaInfoListener != null) {
                            mediaInfoListener.onError(error);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            Log.w(TAG, "Error starting activity.", e);
            playbackControl.showError(e);
        }
    }

    /**
     * Resolves the subtitle URL through SubtitleServlet on the IO scheduler, then applies it on
     * the main thread. Resolution errors are only logged.
     */
    public void loadSubtitle(Context context, String language, String url) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return SubtitleServlet.getSubtitleUrl(url);
            }
        }).observeOn(MainThreadScheduler.main()).subscribeOn(IoScheduler.io()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String resolvedUrl) {
                setSubtitle(context, language, resolvedUrl);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Log.w(TAG, "Unable to load subtitle", e);
            }
        });
    }

    /**
     * Entry point for playing media from any thread. PlayVideoTask runs checkImageSizeThenPlay on
     * the UI thread.
     */
    public void playMedia(MediaInfo info, long position, long duration, int index) {
        UiUtils.runOnUiThreadSafely(new PlayVideoTask(this, info, position, duration, index));
    }

    /**
     * Reports a playback problem to each consumer through onMediaReplayRequested. It must run on
     * the UI thread.
     */
    public void notifyPlaybackProblem(MediaInfo info, long position, long duration, int code, Object payload, MediaPlayer mediaPlayer, int index) {
        UiUtils.checkUiThread();
        for (CastEventListener castEventListener : consumers) {
            try {
                castEventListener.onMediaReplayRequested(info, position, duration, code, payload, mediaPlayer, index);
            } catch (Throwable e) {
                Log.w(TAG, "Failure notifying consumer of error " + castEventListener, e);
            }
        }
    }

    /**
     * Queues a duration request, using the same one-second debounce batching as position requests.
     * The device is asked only when a media control exists and the Position capability is present,
     * and every listener in the batch gets the same answer or error. Each listener is wrapped so
     * the stored duration updates first.
     */
    public void requestDuration(MediaControl.DurationListener durationListener) {
        if (durationDisposable == null) {
            durationDisposable = durationListeners.doOnEach(new Consumer<Notification<MediaControl.DurationListener>>() {
                @Override
                public void accept(Notification<MediaControl.DurationListener> emission) {
                    // requests are batched by the buffer below
                }
            }).buffer(durationListeners.debounce(1000L, TimeUnit.MILLISECONDS)).observeOn(MainThreadScheduler.main()).subscribe(new Consumer<List<MediaControl.DurationListener>>() {
                @Override
                public void accept(List<MediaControl.DurationListener> listeners) {
                    if (isDeviceConnected()) {
                        MediaControl mediaControl = getMediaControl();
                        boolean isPositionAvailable = hasControlCapability("MediaControl.Position");
                        if (mediaControl != null && isPositionAvailable) {
                            mediaControl.getDuration(new MediaControl.DurationListener() {
                                @Override
                                public void onSuccess(Long object) {
                                    for (MediaControl.DurationListener subscriber : listeners) {
                                        subscriber.onSuccess(object);
                                    }
                                }

                                @Override
                                public void onError(ServiceCommandError error) {
                                    for (MediaControl.DurationListener subscriber : listeners) {
                                        subscriber.onError(error);
                                    }
                                }
                            });
                        } else {
                            for (MediaControl.DurationListener listener : listeners) {
                                listener.onError(null);
                            }
                        }
                    } else {
                        for (MediaControl.DurationListener listener : listeners) {
                            listener.onError(null);
                        }
                    }
                }
            });
        }
        durationListeners.onNext(new DurationListenerWrapper(durationListener));
    }

    /**
     * Answers with the best known position. With a positive sample under 60 s old, it answers from
     * the extrapolated sample without asking the device; otherwise it asks the device. A positive
     * device value is used as it is; a zero or null value falls back to the extrapolated sample
     * when one existed; an error falls back the same way or is posted to the listener. Example: a
     * 40000 ms sample taken 10 s ago answers 50000 at once.
     */
    public void requestPosition(MediaControl.PositionListener positionListener) {
        UiUtils.checkUiThread();
        if (positionListener == null) {
            // Play and pause pass no listener: they only refresh the stored position.
            requestPositionFromDevice(null);
            return;
        }
        long position = lastPositionMs;
        long posTime = lastPositionTime;
        boolean recent = position > 0 && posTime > 0 && 60000L + posTime >= System.currentTimeMillis();
        if (!recent || !tryFallbackPosition(positionListener)) {
            requestPositionFromDevice(new MediaControl.PositionListener() {
                @Override
                public void onSuccess(Long positionFromDevice) {
                    if (positionFromDevice != null && positionFromDevice > 0) {
                        positionListener.onSuccess(positionFromDevice);
                    } else if (position >= 0 && posTime >= 0) {
                        if (!tryFallbackPosition(positionListener)) {
                            positionListener.onSuccess(positionFromDevice);
                        }
                    } else {
                        positionListener.onSuccess(positionFromDevice);
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {
                    if (!tryFallbackPosition(positionListener)) {
                        Util.postError(positionListener, error);
                    }
                }
            });
        }
    }

    /**
     * Reads the volume on the UI thread. A changed value updates the stored volume and notifies
     * consumers before the caller's listener runs. Nothing is called back when no device or volume
     * control exists.
     */
    public void requestVolume(VolumeControl.VolumeListener volumeListener) {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                if (isDeviceConnected()) {
                    VolumeControl volumeControl = getVolumeControl();
                    if (volumeControl != null) {
                        volumeControl.getVolume(new VolumeControl.VolumeListener() {
                            @Override
                            public void onSuccess(Float value) {
                                if (volume != value.floatValue()) {
                                    onVolumeChanged(value);
                                }
                                volume = value;
                                if (volumeListener != null) {
                                    volumeListener.onSuccess(value);
                                }
                            }

                            @Override
                            public void onError(ServiceCommandError error) {
                                if (volumeListener != null) {
                                    volumeListener.onError(error);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Always logs the error, and shows a toast only when asked to and when the device advertises
     * play-state support.
     */
    protected void logPlayStateError(ServiceCommandError error, boolean shouldLogToast) {
        Log.w(TAG, "Error getting player state.", error);
        if (isPlayStatusSupported() && shouldLogToast) {
            Toast.makeText(appContext, appContext.getString(StringResources.error_playback_state_start) + ": " + error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the field only if button is the one currently registered, so a late pause of an older
     * activity does not drop a newer activity's button.
     */
    public void removeConnectButton(CheckableImageButton button) {
        UiUtils.checkUiThread();
        if (connectButton == button) {
            connectButton = null;
        }
    }

    /**
     * The click handler holds the activity weakly so the controller singleton does not keep it
     * alive. If the activity has been collected, onConnectButtonClicked does nothing.
     */
    public void setConnectButton(CheckableImageButton button, Activity activity) {
        UiUtils.checkUiThread();
        connectButton = button;
        WeakReference<Activity> activityReference = new WeakReference<>(activity);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateConnectButton();
                    onConnectButtonClicked(activityReference.get(), false, null);
                }
            });
            updateConnectButton();
        }
    }

    /**
     * Registers every DeviceItem that shares type's discovery provider class, not only type
     * itself, whatever each one's enabled state. For example, two service types found through the
     * same provider are both registered when either one is enabled.
     */
    protected void registerServiceType(DeviceItem type) {
        for (DeviceItem candidate : DeviceItem.values()) {
            if (candidate.getDiscoveryProviderClass().equals(type.getDiscoveryProviderClass())) {
                discoveryManager.registerDeviceService(candidate.getServiceClass(), candidate.getDiscoveryProviderClass());
            }
        }
    }

    /**
     * Enabling registers all types sharing the provider; disabling unregisters only this type's
     * own service and provider pair. Discovery then restarts without an active scan.
     */
    public void setServiceTypeEnabled(DeviceItem type, boolean enabled) {
        type.setEnabled(enabled);
        DiscoveryManager manager = getDiscoveryManager();
        if (enabled) {
            try {
                if (false) {
                    throw (DiscoveryManager.AddingServiceException) null;
                }
                registerServiceType(type);
            } catch (DiscoveryManager.AddingServiceException e) {
                AppSupport.logException(e);
                Log.w(TAG, e);
                throw new RuntimeException(e);
            }
        } else {
            manager.unregisterDeviceService(type.getServiceClass(), type.getDiscoveryProviderClass());
        }
        restartDiscovery(false);
    }

    /**
     * Adding the same listener twice has no further effect, because consumers is a set.
     */
    public void addCastEventListener(CastEventListener listener) {
        UiUtils.checkUiThread();
        consumers.add(listener);
    }

    /**
     * Only a connected cast device receives channel messages. Otherwise the message is dropped and
     * the listener is never called.
     */
    public void sendMessage(String message, ResponseListener<Object> listener) {
        AppSupport.logMessage("sendChannelMessage");
        if (isDeviceConnected() && isCastDevice()) {
            getMediaPlayer().sendMessage(message, listener);
        }
    }

    /**
     * Resumes callback with false when the current media is not a BaseMediaInfo. When checkCached
     * returns a Boolean, the callback is resumed here with it; for any other return value this
     * method does not resume it.
     */
    public void isMediaFeatureEnabled(Continuation<? super Boolean> callback) {
        MediaInfo info = getMediaInfo();
        if (info instanceof BaseMediaInfo) {
            Object result = ((BaseMediaInfo) info).checkCached(callback);
            if (result instanceof Boolean) {
                callback.resumeWith(result);
            }
            return;
        }
        callback.resumeWith(false);
    }

    /**
     * Passes the flag to the current media's setPlaying and ignores the completion. Media that is
     * not a BaseMediaInfo is left unchanged.
     */
    public void setMediaFeatureEnabled(boolean enabled) {
        MediaInfo info = getMediaInfo();
        if (info instanceof BaseMediaInfo) {
            ((BaseMediaInfo) info).setPlaying(enabled, new Continuation<Unit>() {
                @Override
                public void resumeWith(Object result) {
                }

                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }
            });
        }
    }

    public boolean canChangePlayRate() {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            return mediaPlayer.canChangePlayRate();
        }
        return false;
    }

    /**
     * Publishes Finished when disconnected, or the last status when not playing, and returns true.
     * While playing it publishes nothing and returns false.
     */
    protected boolean refreshPlayState(Context context) {
        if (!isDeviceConnected()) {
            persistPlayState(MediaControl.PlayStateStatus.Finished);
            return true;
        }
        if (!isPlayingStatus()) {
            persistPlayState(getLastPlayStatus());
            return true;
        }
        return false;
    }

    /**
     * Maps the hardware volume keys to device volume steps of 0.05. Only ACTION_DOWN events are
     * consumed, and only while a device with settable volume is connected. When
     * PermissionUtils.supportsActivityOptions is true, no key is consumed.
     */
    public boolean handleVolumeKeyEvent(KeyEvent event) {
        if (PermissionUtils.supportsActivityOptions) {
            return false;
        }
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
                return false;
            }
            if (action == KeyEvent.ACTION_DOWN) {
                if (isDeviceConnected() && canSetVolume()) {
                    volumeDown();
                    return true;
                }
                Log.e(TAG, "dispatchKeyEvent - volume up");
                return false;
            }
        } else if (action == KeyEvent.ACTION_DOWN) {
            if (isDeviceConnected() && canSetVolume()) {
                volumeUp();
                return true;
            }
            Log.e(TAG, "dispatchKeyEvent - volume up");
        }
        return false;
    }

    public boolean isChromecast(ConnectableDevice device) {
        return device.getServiceByName("Chromecast") != null || device.getServiceByName("Chromecast") != null;
    }

    /**
     * True when any service's model name, manufacturer or model description contains name, or its
     * model number contains modelNumber, all compared in lowercase. The search strings must
     * already be lowercase.
     */
    protected boolean matchesDeviceDescription(ConnectableDevice device, String name, String modelNumber) {
        boolean matches = false;
        for (DeviceService service : device.getServices()) {
            ServiceDescription serviceDescription = service.getServiceDescription();
            matches = serviceDescription.getModelName() != null
                    && serviceDescription.getModelName().toLowerCase().contains(name)
                    || serviceDescription.getModelNumber() != null
                    && serviceDescription.getModelNumber().toLowerCase().contains(modelNumber)
                    || serviceDescription.getManufacturer() != null
                    && serviceDescription.getManufacturer().toLowerCase().contains(name)
                    || serviceDescription.getModelDescription() != null
                    && serviceDescription.getModelDescription().toLowerCase().contains(name);
            if (matches) {
                break;
            }
        }
        return matches;
    }

    /**
     * Reads the play state from the device. With wrap set, the listener, even a null one, is
     * wrapped in DefaultPlayStateListener so the shared status and consumers update before the
     * caller hears back. In local fallback the answer is Playing, without asking the device.
     * Returns true when a request was made or answered, and false when nothing is connected or an
     * exception was caught; a caught exception reaches the listener as error 1061.
     */
    public boolean requestPlayState(MediaControl.PlayStateListener listener, boolean wrap) {
        if (isDeviceConnected()) {
            if (wrap) {
                listener = new DefaultPlayStateListener(listener);
            }
            try {
                if (localPlaybackFallback) {
                    listener.onSuccess(MediaControl.PlayStateStatus.Playing);
                } else {
                    MediaControl mediaControl = getMediaControl();
                    if (mediaControl != null) {
                        mediaControl.getPlayState(listener);
                    } else {
                        listener.onError(noControlError());
                    }
                }
                return true;
            } catch (Exception e) {
                Log.w(TAG, "Error getting playback state.");
                if (listener != null) {
                    listener.onError(new ServiceCommandError(1061, "Error getting playback state", e));
                }
                return false;
            }
        }
        return false;
    }

    public boolean isNotPlaying(MediaControl.PlayStateStatus status) {
        return !isPlaying(status);
    }

    protected boolean canRotateVideo(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.canRotateVideo();
    }

    public boolean deviceHasCapability(String cap) {
        if (isDeviceConnected()) {
            return connectedDevice.hasCapability(cap);
        }
        return false;
    }

    public boolean isPlayingState() {
        return isPlayingOrBuffering(getLastPlayStatus());
    }

    protected Dialog createSimplePairingDialog(Activity activity, ConnectableDevice device) {
        return new PairingDialogs(activity, device).showTitledDialog(StringResources.simple_pairing_dialog_title, StringResources.simple_paring_dialog_message);
    }

    /**
     * Builds "title description" with a space between them, or just the title when there is no
     * description. Without media it names the connected device, and with neither it returns an
     * empty string.
     */
    public String getProxyTitle(MediaInfo mediaInfo) {
        String title = "";
        if (mediaInfo != null) {
            if (mediaInfo.getDescription() != null) {
                title = " " + mediaInfo.getDescription();
            }
            title = mediaInfo.getTitle() + title;
        } else if (isDeviceConnected()) {
            title = appContext.getString(StringResources.video_on) + " " + connectedDevice.getFriendlyName();
        }
        return title;
    }

    /**
     * Seeks, then reads the position twice, 1.5 s and 6.5 s later, so the stored sample catches up
     * with the jump.
     */
    public void seekTo(int position) {
        seek(position, new SeekResponseListener());
        UiUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPositionFromDevice(null);
                UiUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestPositionFromDevice(null);
                    }
                }, 5000L);
            }
        }, 1500L);
    }

    /**
     * Converts percent to a fraction: 50 becomes 0.5.
     */
    public void setVolume(int percent, ResponseListener<Object> listener) {
        setVolumeAsync(listener, percent / 100.0F);
    }

    /**
     * Registers the resumed activity's mini controller, button and listener, and raises the count.
     * It reads the play state at once, and when no request can be made the end-of-playback cleanup
     * runs. Discovery is told the UI resumed, and the mini controller is then shown or hidden from
     * the last status.
     */
    public void onActivityResume(Activity activity, CheckableImageButton button, CastEventListener listener, MiniController controller) {
        UiUtils.checkUiThread();
        activityCount++;
        if (activityCount <= 0) {
            AppSupport.logException(new Exception("Activity count is " + activityCount + " on resume of " + activity.getClass().getSimpleName()));
        }
        miniController = controller;
        setConnectButton(button, activity);
        addCastEventListener(listener);
        if (!requestPlayState(null, true)) {
            onPlaybackFinished();
        }
        DiscoveryManager manager = discoveryManager;
        if (manager != null && activityCount > 0) {
            manager.uiResumed();
        } else {
            AppSupport.logException(new Exception("Discovery manager is null, very odd"));
        }
        updateMiniControllerVisibility();
        if (controller != null) {
            controller.triggerDozeHint();
        }
    }

    public void initCastDiscovery(Context context) {
        GoogleCastDiscoveryProvider.initCastContext(context);
    }

    /**
     * Replaces the subtitle track while media plays. Players that cannot change subtitles live
     * pause the helper and reload the media at the estimated position; other players get the URL
     * sent live. The call is ignored unless a device is connected, media is playing and subtitles
     * are supported.
     */
    public void setSubtitle(Context context, String language, String url) {
        if (isDeviceConnected() && isPlayingStatus() && supportsSubtitles()) {
            MediaInfo info = getMediaInfo();
            if (info != null) {
                if (!canSetSubtitlesOnTheFly()) {
                    subtitleHelper.pause();
                }
                setSubtitleInfo(context, info, url, language);
                long position = getEstimatedPosition();
                if (!canSetSubtitlesOnTheFly()) {
                    playMedia(info, position, getDurationMs(), 0);
                } else {
                    setSubtitleOnTheFly2(url);
                }
                SubtitlesManager.getInstance().applySubtitlePreferences(appContext);
            }
        }
    }

    /**
     * Queues a position request. The first call sets up the pipeline: requests buffer until one
     * second passes without a new one, then a single getPosition call answers every request in the
     * batch. Example: requests at 0, 300 and 700 ms give one device read at about 1700 ms. Each
     * request is wrapped in PositionListenerWrapper, so the stored sample and consumers update
     * before the caller's listener, which is held only weakly.
     */
    public void requestPositionFromDevice(MediaControl.PositionListener positionListener) {
        Log.w(TAG, "Parse position and duration");
        if (positionDisposable == null) {
            positionDisposable = positionListeners.doOnEach(new Consumer<Notification<MediaControl.PositionListener>>() {
                @Override
                public void accept(Notification<MediaControl.PositionListener> emission) {
                    // requests are batched by the buffer below
                }
            }).buffer(positionListeners.debounce(1000L, TimeUnit.MILLISECONDS)).observeOn(MainThreadScheduler.main()).subscribe(new Consumer<List<MediaControl.PositionListener>>() {
                @Override
                public void accept(List<MediaControl.PositionListener> listeners) {
                    if (isDeviceConnected()) {
                        MediaControl mediaControl = getMediaControl();
                        boolean isPositionAvailable = hasControlCapability("MediaControl.Position");
                        if (mediaControl != null && isPositionAvailable) {
                            mediaControl.getPosition(new MediaControl.PositionListener() {
                                @Override
                                public void onSuccess(Long object) {
                                    for (MediaControl.PositionListener subscriber : listeners) {
                                        subscriber.onSuccess(object);
                                    }
                                }

                                @Override
                                public void onError(ServiceCommandError error) {
                                    for (MediaControl.PositionListener subscriber : listeners) {
                                        subscriber.onError(error);
                                    }
                                }
                            });
                        } else {
                            for (MediaControl.PositionListener listener : listeners) {
                                listener.onError(null);
                            }
                        }
                    } else {
                        for (MediaControl.PositionListener subscriber : listeners) {
                            subscriber.onError(null);
                        }
                    }
                }
            });
        }
        positionListeners.onNext(new PositionListenerWrapper(positionListener));
    }

    public void removeCastEventListener(CastEventListener listener) {
        UiUtils.checkUiThread();
        consumers.remove(listener);
    }

    /**
     * Same contract as isMediaFeatureEnabled, using checkReady instead of checkCached.
     */
    public void isMediaFeatureSupported(Continuation<? super Boolean> callback) {
        MediaInfo info = getMediaInfo();
        if (info instanceof BaseMediaInfo) {
            Object result = ((BaseMediaInfo) info).checkReady(callback);
            if (result instanceof Boolean) {
                callback.resumeWith(result);
            }
            return;
        }
        callback.resumeWith(false);
    }

    /**
     * Stops discovery, sets whether Google Cast scans actively, and starts discovery again 2.5 s
     * later on the main handler.
     */
    public void restartDiscovery(boolean rescan) {
        UiUtils.checkUiThread();
        discoveryManager.stop();
        GoogleCastDiscoveryProvider.setActiveScan(rescan);
        UiUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                discoveryManager.start();
            }
        }, 2500L);
    }

    /**
     * Requires both set and get, because the volume step methods read the current level before
     * writing a new one.
     */
    public boolean canSetVolume() {
        return isDeviceConnected() && hasVolumeCapability("VolumeControl.Set") && hasVolumeCapability("VolumeControl.Get");
    }

    public boolean isDial(ConnectableDevice device) {
        return device.getServiceByName("DIAL") != null;
    }

    /**
     * Unknown also counts as paused on Roku Legacy devices, matching updateMiniControllerState.
     */
    public boolean isPausedStatus(MediaControl.PlayStateStatus status) {
        return status == MediaControl.PlayStateStatus.Paused || status == MediaControl.PlayStateStatus.Unknown && isRokuLegacy(connectedDevice);
    }

    protected boolean canZoomImage(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.canZoomImage();
    }

    /**
     * The first service of the current device that maps to a DeviceItem decides the answer. No
     * device, or no mapped service, gives true.
     */
    public boolean isSupportedByService(String value) {
        ConnectableDevice device = this.connectedDevice;
        if (device != null) {
            for (DeviceService service : device.getServices()) {
                DeviceItem type = DeviceItem.fromServiceClass(service.getClass());
                if (type != null) {
                    return type.supports(value);
                }
            }
        }
        return true;
    }

    public boolean isKeyHandlerEnabled() {
        UiUtils.checkUiThread();
        return keyHandlerEnabled;
    }

    /**
     * Keep-alive is needed when the host reports it or forces it, when a service holds a wake
     * lock, when the korz flag or CORS on the current media is set, or when PhoneAudioPlayer is
     * playing.
     */
    public void needsKeepAlive(Continuation<? super Boolean> callback) {
        playbackControl.checkKeepAliveRequired(new Continuation<Boolean>() {
            @Override
            public void resumeWith(Object result) {
                boolean forced = playbackControl.isKeepAliveForced();
                boolean wakeLock = needsWakeLock();
                boolean proxyActive = isKorzEnabled() || (mediaInfo != null && mediaInfo.isCorsOn());
                boolean phonePlaying = PhoneAudioPlayer.isPlaying();
                callback.resumeWith(forced || (Boolean) result || wakeLock || proxyActive || phonePlaying);
            }

            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    public void setKorzEnabled(boolean enabled) {
        korzEnabled = enabled;
    }

    public boolean canFastForward() {
        if (isDeviceConnected()) {
            return connectedDevice.hasAnyCapability("MediaControl.FastForward");
        }
        return false;
    }

    /**
     * Adaptive streaming means an adaptive MIME type, or an m3u8 or mpd extension. Example:
     * "video/mp4" at a URL ending in .m3u8 counts, but media with no MIME type never counts,
     * whatever its URL.
     */
    public boolean isStreamingMedia(MediaInfo info) {
        boolean streaming = false;
        if (info != null) {
            String mimeType = info.getMimeType();
            if (mimeType != null) {
                String mime = mimeType.toLowerCase().trim();
                String extension = FileUtils.getFileExtension(info.getUrl());
                String ext;
                if (extension == null) {
                    ext = "";
                } else {
                    ext = extension.toLowerCase().trim();
                }
                if (MediaUtils.isAdaptiveStreamMime(mime) || "m3u8".equals(ext) || "mpd".equals(ext)) {
                    streaming = true;
                }
            }
        }
        return streaming;
    }

    public boolean isDlna(ConnectableDevice device) {
        return device.getServiceByName("DLNA") != null;
    }

    /**
     * Playing here means connected and loaded, which includes Paused and Buffering.
     */
    public boolean isPlaying(MediaControl.PlayStateStatus status) {
        return isDeviceConnected() && isMediaLoadedStatus(status);
    }

    /**
     * Answers from the extrapolated stored sample. Returns false, without calling the listener,
     * when there is no usable sample.
     */
    protected boolean tryFallbackPosition(MediaControl.PositionListener positionListener) {
        long position = lastPositionMs;
        long posTime = lastPositionTime;
        long calculatedPos = estimatePositionMs(position, posTime);
        if (calculatedPos >= 0) {
            positionListener.onSuccess(calculatedPos);
            return true;
        }
        return false;
    }

    protected boolean canZoomVideo(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.canZoomVideo();
    }

    public boolean isRokuLegacyConnected() {
        if (isDeviceConnected()) {
            return isRokuLegacy(connectedDevice);
        }
        return false;
    }

    /**
     * Stores the media, reads the play state through the default listener, and notifies consumers
     * on the UI thread.
     */
    public void setMediaInfo(MediaInfo info) {
        mediaInfo = info;
        requestPlayState(null, true);
        notifyMediaInfoChanged();
    }

    /**
     * TV devices never need keep-alive here, whatever needsKeepAlive reports.
     */
    public void needsKeepAliveOnDevice(Continuation<? super Boolean> callback) {
        needsKeepAlive(new Continuation<Boolean>() {
            @Override
            public void resumeWith(Object result) {
                callback.resumeWith((Boolean) result && !PermissionUtils.isTvDevice(appContext));
            }

            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    public void setKeyHandlerEnabled(boolean enabled) {
        UiUtils.checkUiThread();
        keyHandlerEnabled = enabled;
    }

    public boolean isPlayStatusSupported() {
        if (isDeviceConnected()) {
            return hasControlCapability("MediaControl.PlayState");
        }
        return false;
    }

    public boolean isRokuChannel(ConnectableDevice device) {
        return device.getServiceByName("Roku Channel") != null;
    }

    /**
     * Loaded means any status except Idle, Finished, Unknown or null; Unknown still counts on Roku
     * Legacy devices.
     */
    public boolean isMediaLoadedStatus(MediaControl.PlayStateStatus status) {
        boolean loaded = false;
        if (status != null) {
            if (status == MediaControl.PlayStateStatus.Unknown && isRokuLegacy(connectedDevice)) {
                return true;
            }
            if (status != MediaControl.PlayStateStatus.Idle && status != MediaControl.PlayStateStatus.Finished
                    && status != MediaControl.PlayStateStatus.Unknown) {
                loaded = true;
            }
        }
        return loaded;
    }

    /**
     * Samsung devices that are not Tizen, or WD TV devices.
     */
    public boolean isSamsungOrWdTv() {
        return isSamsungConnected() && !isTizenConnected() || isWdTvConnected();
    }

    public boolean canSeek() {
        return hasSeekCapability() || canStartAtPosition();
    }

    public boolean isRokuLegacy(ConnectableDevice device) {
        return device != null && device.getServiceByName("Roku Legacy") != null;
    }

    /**
     * Narrower than isPlaying: Paused does not count.
     */
    public boolean isPlayingOrBuffering(MediaControl.PlayStateStatus status) {
        return isDeviceConnected() && status != null && (status.equals(MediaControl.PlayStateStatus.Playing)
                || status.equals(MediaControl.PlayStateStatus.Buffering));
    }

    /**
     * SRT works when the player advertises it, or on DLNA devices that are neither webOS nor cast
     * devices.
     */
    public boolean supportsSrtSubtitles() {
        return isDeviceConnected() && (hasPlayerCapability("MediaPlayer.Subtitle.SRT") || isDlnaConnected() && !isWebOsConnected() && !isCastDevice());
    }

    public boolean canRewind() {
        if (isDeviceConnected()) {
            return connectedDevice.hasAnyCapability("MediaControl.Rewind");
        }
        return false;
    }

    public boolean isSamsung(ConnectableDevice device) {
        return matchesDeviceDescription(device, "samsung", "allshare");
    }

    public boolean isSamsungConnected() {
        if (isDeviceConnected()) {
            return isSamsung(connectedDevice);
        }
        return false;
    }

    public boolean canRotateCurrentVideo() {
        return canRotateVideo(getMediaPlayer());
    }

    public boolean isTvAppReceiver(ConnectableDevice device) {
        return device.getServiceByName("TVAppReceiverService") != null;
    }

    public boolean isSubtitleStyleSupported() {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            return mediaPlayer.isSubtitleStyleSupported();
        }
        return false;
    }

    public boolean hasSeekCapability() {
        if (isDeviceConnected()) {
            return connectedDevice.hasAnyCapability("MediaControl.Seek");
        }
        return false;
    }

    public boolean isWebReceiver(ConnectableDevice device) {
        return device.getServiceByName("WebReceiverService") != null;
    }

    public boolean isSubtitleTextEdgeColorSupported() {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            return mediaPlayer.isSubtitleTextEdgeColorSupported();
        }
        return false;
    }

    public boolean canSetSubtitlesOnTheFly() {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            return mediaPlayer.canSetSubtitlesOnTheFly();
        }
        return false;
    }

    public boolean supportsSubtitles() {
        UiUtils.checkUiThread();
        return supportsSrtSubtitles() || supportsWebVtt();
    }

    /**
     * Uses position 1 so that the AirPlay rule in canStartVideoAtPosition, which needs a positive
     * position, can pass.
     */
    public boolean canStartAtPosition() {
        return canStartVideoAtPosition(1L);
    }

    public boolean supportsDlnaSrt() {
        if (isDeviceConnected() && isDlnaConnected()) {
            return hasPlayerCapability("MediaPlayer.Subtitle.SRT");
        }
        return false;
    }

    public boolean canZoomCurrentImage() {
        return canZoomImage(getMediaPlayer());
    }

    public boolean isTvAppReceiverConnected() {
        ConnectableDevice device = this.connectedDevice;
        return device != null && isTvAppReceiver(device);
    }

    public boolean canZoomCurrentVideo() {
        return canZoomVideo(getMediaPlayer());
    }

    public boolean isTizenConnected() {
        ConnectableDevice device = this.connectedDevice;
        if (device != null) {
            return isTizen(device);
        }
        return false;
    }

    /**
     * Runs the disconnect teardown when no device is active, even when connectedDevice is null.
     */
    public void checkDisconnected() {
        if (!isDeviceConnected()) {
            onDeviceDisconnected2(connectedDevice);
        }
    }

    public boolean isTranscodingEnabled() {
        return playbackControl.isTranscodingEnabled();
    }

    /**
     * Closes any web app session, disconnects the device and runs the teardown. The teardown
     * returns early if a service still reports connected.
     */
    public void disconnect() {
        UiUtils.checkUiThread();
        WebAppSession session = webAppSession;
        if (session != null) {
            session.disconnectFromWebApp();
        }
        ConnectableDevice device = this.connectedDevice;
        if (device != null) {
            device.disconnect(true);
            onDeviceDisconnected2(this.connectedDevice);
        }
    }

    public boolean isWebOsConnected() {
        if (isDeviceConnected()) {
            return isWebOs(connectedDevice);
        }
        return false;
    }

    public void markFinished() {
        persistPlayState(MediaControl.PlayStateStatus.Finished);
    }

    public boolean isWebReceiverConnected() {
        ConnectableDevice device = this.connectedDevice;
        return device != null && isWebReceiver(device);
    }

    public PlaybackControl getPlaybackControl() {
        return playbackControl;
    }

    public boolean isReceiverAppConnected() {
        return isWebReceiverConnected() || isTvAppReceiverConnected();
    }

    public Context getContext() {
        return appContext;
    }

    public boolean supportsWebVtt() {
        if (isDeviceConnected()) {
            return hasPlayerCapability("MediaPlayer.Subtitle.WebVTT");
        }
        return false;
    }

    protected ConnectableDevice getDevice() {
        return connectedDevice;
    }

    public ConnectableDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Starts the current media's prepareAsync and ignores its completion.
     */
    public void resetMediaFeature() {
        MediaInfo info = getMediaInfo();
        if (info instanceof BaseMediaInfo) {
            ((BaseMediaInfo) info).prepareAsync(new Continuation<Unit>() {
                @Override
                public void resumeWith(Object result) {
                }

                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }
            });
        }
    }

    public String getModelName() {
        if (isDeviceConnected()) {
            ConnectableDevice device = this.connectedDevice;
            if (device != null) {
                return device.getModelName();
            }
        }
        return null;
    }

    /**
     * Removes the subtitle track while media plays. The subtitle info is cleared, then the media
     * is reloaded at the estimated position or subtitles are removed live. The call is ignored
     * unless a device is connected, media is playing and subtitles are supported.
     */
    public void removeSubtitles() {
        if (isDeviceConnected() && isPlayingStatus() && supportsSubtitles()) {
            MediaInfo info = getMediaInfo();
            if (info != null) {
                if (!canSetSubtitlesOnTheFly()) {
                    subtitleHelper.pause();
                }
                info.setSubtitleInfo(null);
                long position = getEstimatedPosition();
                long duration = getDurationMs();
                if (!canSetSubtitlesOnTheFly()) {
                    playMedia(info, position, duration, 0);
                } else {
                    removeSubtitlesOnTheFly();
                }
            }
        }
    }

    public String getFriendlyName() {
        if (isDeviceConnected()) {
            ConnectableDevice device = this.connectedDevice;
            if (device != null) {
                return device.getFriendlyName();
            }
        }
        return null;
    }

    public void refreshPosition() {
        requestPositionFromDevice(null);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Steps the volume down by 0.05, clamped at 0; for example 0.03 becomes 0.0. A reported value
     * above 1 is left unchanged.
     */
    public void volumeDown() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestVolume(new VolumeControl.VolumeListener() {
                    @Override
                    public void onSuccess(Float value) {
                        if (value.floatValue() <= 1.0) {
                            try {
                                float max = Math.max(value.floatValue() - 0.05F, 0.0F);
                                setVolumeAsync(null, max);
                            } catch (Exception e) {
                                Log.e(TAG, "unable to set volume", e);
                            }
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            }
        });
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Steps the volume up by 0.05, clamped at 1; for example 0.97 becomes 1.0. A reported value
     * above 1 is left unchanged.
     */
    public void volumeUp() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestVolume(new VolumeControl.VolumeListener() {
                    @Override
                    public void onSuccess(Float value) {
                        if (value.floatValue() <= 1.0) {
                            try {
                                float min = Math.min(value.floatValue() + 0.05F, 1.0F);
                                setVolumeAsync(new ResponseListener<Object>() {
                                    @Override
                                    public void onError(ServiceCommandError error) {
                                    }

                                    @Override
                                    public void onSuccess(Object object) {
                                    }
                                }, min);
                            } catch (Exception e) {
                                Log.e(TAG, "unable to set volume", e);
                            }
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            }
        });
    }

    public DiscoveryManager getDiscoveryManager() {
        return discoveryManager;
    }

    public void rotateRight() {
        rotateImage(90);
    }

    public MediaControl.PlayStateStatus getLastPlayStatus() {
        return lastPlayStatus;
    }

    public void rotateLeft() {
        rotateImage(-90);
    }

    public long getLastPosition() {
        return lastPositionMs;
    }

    public void volumeUpStep2() {
        setPlaybackRate2(0.1F);
    }

    /**
     * Sends every play-state result into one static subject, whose single observer updates the
     * shared controller, and then passes the status to the optional delegate. Because the subject
     * and observer are static, all instances share one update path, and the shared update runs
     * before the delegate sees the status.
     */
    private static class DefaultPlayStateListener implements MediaControl.PlayStateListener {
        private static Subject<MediaControl.PlayStateStatus> statusSubject = PublishSubject.create();
        private static Observer<MediaControl.PlayStateStatus> statusObserver = new Observer<MediaControl.PlayStateStatus>() {
            @Override
            public void onNext(MediaControl.PlayStateStatus status) {
                Log.w(TAG, "DefaultPlayStateListener onNext status " + status);
                // Stores the status and, when it changed, triggers a media-info request.
                PlaybackController.getInstance(null).setLastPlayStatus(status);
                PlaybackController.getInstance(null).notifyPlayStateChanged(status);
                // Unknown, Paused, Buffering and Playing show the player state and refresh the
                // position; Finished and Idle run the end-of-playback cleanup; any other status
                // only updates the stored status and consumers.
                switch (status) {
                    case Unknown:
                    case Paused:
                    case Buffering:
                    case Playing:
                        PlaybackController.getInstance(null).showPlayingState(status);
                        PlaybackController.getInstance(null).refreshPosition();
                        break;
                    case Finished:
                    case Idle:
                        PlaybackController.getInstance(null).onPlaybackFinished();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                AppSupport.logException(new Exception("defplaystate", e));
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onComplete() {
            }
        };
        private final MediaControl.PlayStateListener delegate;

        static {
            // Subscribed once, when the class is initialised. The observer calls
            // getInstance(null), so the controller must be creatable from the application
            // instance.
            statusSubject.hide().subscribe(statusObserver);
        }

        public DefaultPlayStateListener(MediaControl.PlayStateListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onSuccess(MediaControl.PlayStateStatus status) {
            Log.w(TAG, "DefaultPlayStateListener onSuccess status " + status);
            PlaybackController.getInstance(null).getLastPlayStatus();
            statusSubject.onNext(status);
            MediaControl.PlayStateListener listener = delegate;
            if (listener != null) {
                listener.onSuccess(status);
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            MediaControl.PlayStateListener listener = delegate;
            if (listener != null) {
                listener.onError(error);
            }
        }
    }

    /**
     * Opens the player when the device reports loaded media and the host allows opening it
     * automatically. The activity is held weakly and skipped if it has been collected.
     */
    private static class OpenPlayerListener implements MediaControl.PlayStateListener {
        /**
         * Read when the listener is built, which happens only after the controller exists.
         */
        PlaybackController controller = PlaybackController.getInstance(null);
        private final WeakReference<Activity> activityReference;
        private final Bundle options;

        public OpenPlayerListener(Activity activity, Bundle options) {
            activityReference = new WeakReference<>(activity);
            this.options = options;
        }

        @Override
        @SuppressLint("NewApi")
        public void onSuccess(MediaControl.PlayStateStatus status) {
            if (PlaybackController.isActiveStatus(status) && controller.playbackControl.shouldOpenPlayerAutomatically()) {
                Activity activity = activityReference.get();
                if (activity != null) {
                    controller.startPlayerActivity(activity, options, true);
                }
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            controller.logPlayStateError(error, false);
        }
    }

    public abstract static class ConnectCallback {}

    /**
     * Searches the devices discovery knows at the moment it runs for the saved device id, and
     * connects the match with no callback. Nothing happens without a saved id, a discovery
     * manager, or the reconnect setting turned on.
     */
    private static class ReconnectTask implements Runnable {
        private final PlaybackController controller;

        ReconnectTask(PlaybackController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            String lastDeviceId = PreferenceManager.getDefaultSharedPreferences(controller.appContext).getString(LAST_DEVICE_ID_KEY, null);
            if (lastDeviceId == null || controller.discoveryManager == null || !AppSettings.getReconnectToStreamingDevice()) {
                return;
            }
            for (ConnectableDevice device : controller.discoveryManager.getAllDevices().values()) {
                if (lastDeviceId.equals(device.getId())) {
                    controller.connectToDevice(device, null);
                    return;
                }
            }
        }
    }

    /**
     * Sets the volume on the current volume control and passes the result to the optional
     * listener. Without a device or a control, nothing is called.
     */
    private static class SetVolumeTask implements Runnable {
        private final PlaybackController controller;
        private final float value;
        private final ResponseListener<Object> listener;

        SetVolumeTask(PlaybackController controller, float value, ResponseListener<Object> listener) {
            this.controller = controller;
            this.value = value;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (controller.isDeviceConnected()) {
                VolumeControl volumeControl = controller.getVolumeControl();
                if (volumeControl != null) {
                    volumeControl.setVolume(value, new ResponseListener<Object>() {
                        @Override
                        public void onError(ServiceCommandError error) {
                            if (listener != null) {
                                listener.onError(error);
                            }
                        }

                        @Override
                        public void onSuccess(Object responseObject) {
                            if (listener != null) {
                                listener.onSuccess(responseObject);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Carries a play request onto the UI thread with all its arguments.
     */
    private static class PlayVideoTask implements Runnable {
        private final PlaybackController controller;
        private final MediaInfo info;
        private final long position;
        private final long duration;
        private final int index;

        PlayVideoTask(PlaybackController controller, MediaInfo info, long position, long duration, int index) {
            this.controller = controller;
            this.info = info;
            this.position = position;
            this.duration = duration;
            this.index = index;
        }

        @Override
        public void run() {
            controller.checkImageSizeThenPlay(info, position, duration, index);
        }
    }

    /**
     * Updates the stored duration before passing the result to the caller's listener. A new value
     * also fills the media's duration when that was unknown and notifies consumers; an equal value
     * skips both. The caller's listener is held weakly, so it must stay referenced elsewhere to be
     * called.
     */
    private class DurationListenerWrapper implements MediaControl.DurationListener {
        private WeakReference<MediaControl.DurationListener> listenerReference = null;

        public DurationListenerWrapper(MediaControl.DurationListener durationListener) {
            if (durationListener != null) {
                listenerReference = new WeakReference<>(durationListener);
            }
        }

        @Override
        public void onSuccess(Long duration) {
            if (duration != null) {
                UiUtils.checkUiThread();
                if (durationMs != duration.longValue()) {
                    durationMs = duration;
                    if (mediaInfo instanceof BaseMediaInfo) {
                        BaseMediaInfo helperMediaInfo = (BaseMediaInfo) mediaInfo;
                        // Only a negative, meaning unknown, duration on the media is filled, so a
                        // duration the media already carries is kept.
                        if (helperMediaInfo.getDuration() < 0L) {
                            helperMediaInfo.setDuration(duration.longValue());
                        }
                    }
                    notifyDurationChanged(duration);
                }
            }
            WeakReference<MediaControl.DurationListener> reference = listenerReference;
            if (reference != null) {
                MediaControl.DurationListener listener = reference.get();
                if (listener != null) {
                    listener.onSuccess(duration);
                }
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            WeakReference<MediaControl.DurationListener> reference = listenerReference;
            if (reference != null) {
                MediaControl.DurationListener listener = reference.get();
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }
    }

    /**
     * Records each non-negative position with the time it arrived, asks for the duration while
     * none is known, notifies consumers, and then passes the result to the weakly held caller
     * listener.
     */
    private class PositionListenerWrapper implements MediaControl.PositionListener {
        private WeakReference<MediaControl.PositionListener> listenerReference = null;

        public PositionListenerWrapper(MediaControl.PositionListener positionListener) {
            if (positionListener != null) {
                listenerReference = new WeakReference<>(positionListener);
            }
        }

        @Override
        public void onSuccess(Long position) {
            UiUtils.checkUiThread();
            if (position != null && position >= 0L) {
                if (getDurationMs() <= 0L) {
                    requestDuration(null);
                }
                lastPositionTime = System.currentTimeMillis();
                lastPositionMs = position;
                notifyVolumeChanged(position);
            }
            WeakReference<MediaControl.PositionListener> reference = listenerReference;
            if (reference != null) {
                MediaControl.PositionListener listener = reference.get();
                if (listener != null) {
                    listener.onSuccess(position);
                }
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            WeakReference<MediaControl.PositionListener> reference = listenerReference;
            if (reference != null) {
                MediaControl.PositionListener listener = reference.get();
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }
    }

    /**
     * Reads the play state on the UI thread and reschedules itself: every 60 s while playing with
     * an activity resumed, every 300 s otherwise. Polling ends once no device is set or stopTimer
     * has cleared the timer.
     */
    private class PlayStatePollTask extends TimerTask {
        @Override
        public void run() {
            UiUtils.runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (connectedDevice != null) {
                        requestPlayState(null, true);
                        // poll more often while something plays and the UI is visible
                        long delay = isPlaying(lastPlayStatus) && hasActiveActivities() ? 60000L : 300000L;
                        if (pollTimer != null) {
                            // Removes cancelled tasks from the timer's queue before queuing the
                            // next poll on the same timer.
                            pollTimer.purge();
                            pollTimer.schedule(new PlayStatePollTask(), delay);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports a seek failure with a toast. On success it refreshes the position and notifies each
     * consumer through onSessionClosed.
     */
    private class SeekResponseListener implements ResponseListener<Object> {
        public SeekResponseListener() {
        }

        @Override
        public void onError(ServiceCommandError error) {
            Log.w(TAG, "Unable to seek ", error);
            Toast.makeText(appContext, appContext.getString(StringResources.unable_to_seek_message_start) + " " + error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(Object object) {
            requestPositionFromDevice(null);
            UiUtils.checkUiThread();
            for (CastEventListener castEventListener : consumers) {
                try {
                    castEventListener.onSessionClosed();
                } catch (Throwable e) {
                    Log.w(TAG, "Failure notifying consumer of error " + castEventListener, e);
                }
            }
        }
    }

    /**
     * Decides whether a device report replaces the current media. The host resolves the URLs on
     * the IO scheduler before they are compared. A report matching the pending URL adopts the
     * pending media object, unless it is already current. With no media known at all, the report
     * is adopted. Otherwise the report is adopted when both pending and current URLs are empty, or
     * when it differs from the pending or the current URL. Example: pending "a" and report "b"
     * adopt the report.
     */
    private class MediaInfoUpdateListener implements MediaPlayer.MediaInfoListener {
        @Override
        public void onSuccess(MediaInfo info) {
            // Reports without a URL are ignored, since the matching depends on the URL.
            if (info != null && info.getUrl() != null) {
                String receivedUrl = info.getUrl();
                String pendingUrl = pendingMediaInfo != null ? pendingMediaInfo.getUrl() : null;
                String currentUrl = mediaInfo != null ? mediaInfo.getUrl() : null;
                // pendingMediaInfo and mediaInfo are read again inside the IO task, so they may
                // have changed since their URLs were captured above.
                Observable.wrap(new ObservableSource<MediaInfo>() {
                    @Override
                    public void subscribe(Observer<? super MediaInfo> sink) {
                        String current = playbackControl.resolveString(currentUrl);
                        String received = playbackControl.resolveString(receivedUrl);
                        String pending = playbackControl.resolveString(pendingUrl);
                        if (pendingMediaInfo != null && pending != null && pending.equals(received)) {
                            if (pendingMediaInfo != mediaInfo) {
                                sink.onNext(pendingMediaInfo);
                            }
                        } else if (pendingMediaInfo == null && mediaInfo == null && info != null) {
                            sink.onNext(info);
                        } else if (!TextUtils.isEmpty(received)) {
                            if (TextUtils.isEmpty(pending) && TextUtils.isEmpty(current)) {
                                sink.onNext(info);
                            } else if (!TextUtils.isEmpty(pending) && !pending.equals(received)) {
                                sink.onNext(info);
                            } else if (!TextUtils.isEmpty(current) && !current.equals(received)) {
                                sink.onNext(info);
                            }
                        }
                        sink.onComplete();
                    }
                }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.main()).subscribe(new Consumer<MediaInfo>() {
                    @Override
                    public void accept(MediaInfo newInfo) {
                        setMediaInfo(newInfo);
                    }
                });
                return;
            }
            Log.w(TAG, "Media info was null or url was null, ignoring");
        }

        @Override
        public void onError(ServiceCommandError error) {
            Log.w(TAG, "Error getting media info", error);
        }
    }

    /**
     * Device callbacks. Connection, auto-play, full-screen and subtitle failures update the button
     * and notify consumers. Readiness and disconnection are moved to the UI thread before they
     * change any state.
     */
    private class DeviceEventListener implements ConnectableDeviceListener {
        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
            Log.w(TAG, "Capability updated, removed: " + removed);
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            Log.w(TAG, "Connection failed " + device, error);
            updateConnectButton();
            for (CastEventListener castEventListener : consumers) {
                try {
                    castEventListener.onConnectionFailed(device, error);
                } catch (Throwable e) {
                    Log.w(TAG, "Failure notifying consumer of pairing requirement " + castEventListener, e);
                }
            }
            AppSupport.logEvent("f_connectFailed", null, null);
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            UiUtils.runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    // A disconnect from any device other than the current one is ignored.
                    if (isCurrentDevice(device)) {
                        onDeviceDisconnected2(device);
                    } else {
                        AppSupport.logMessage("Ignoring disconnect because devices aren't the same");
                    }
                }
            });
            AppSupport.logEvent("f_disconnected", null, null);
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            UiUtils.runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    attachDevice(device);
                }
            });
            AppSupport.logEvent("f_connected", null, null);
        }

        @Override
        public void onFailedToAutoPlay(ConnectableDevice device) {
            Log.w(TAG, "onFailedToAutoPlay " + device);
            updateConnectButton();
            for (CastEventListener castEventListener : consumers) {
                try {
                    castEventListener.onFailedToAutoPlay(device);
                } catch (Throwable e) {
                    Log.w(TAG, "Failure notifying consumer  " + castEventListener, e);
                }
            }
        }

        @Override
        public void onFailedToGoFullScreen(ConnectableDevice device) {
            Log.w(TAG, "onFailedToGoFullScreen " + device);
            updateConnectButton();
            for (CastEventListener castEventListener : consumers) {
                try {
                    castEventListener.onFailedToGoFullScreen(device);
                } catch (Throwable e) {
                    Log.w(TAG, "Failure notifying consumer  " + castEventListener, e);
                }
            }
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType type) {
            isCurrentDevice(device);
            Log.w(TAG, "Pairing required " + type + " for " + device);
            UiUtils.checkUiThread();
            for (CastEventListener castEventListener : consumers) {
                try {
                    castEventListener.onPairingRequired(device, service, type);
                } catch (Throwable e) {
                    Log.w(TAG, "Failure notifying consumer of pairing requirement " + castEventListener, e);
                }
            }
        }

        @Override
        public void onSubtitleLoadFailed(ConnectableDevice device) {
            Log.w(TAG, "onSubtitleLoadFailed " + device);
            updateConnectButton();
            for (CastEventListener castEventListener : consumers) {
                try {
                    castEventListener.onSubtitleLoadFailed(device);
                } catch (Throwable e) {
                    Log.w(TAG, "Failure notifying consumer  " + castEventListener, e);
                }
            }
        }
    }
}
