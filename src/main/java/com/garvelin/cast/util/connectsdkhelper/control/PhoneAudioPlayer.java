/*
 * Plays the audio of the media the PlaybackController is casting on the phone itself, through one
 * ExoPlayer held in static fields. start() stops any earlier session and resolves the stream on
 * the IO scheduler to a local file or to the PlaybackControl's playback URL. Then, on the main
 * thread, it builds an HLS, DASH or extractor source, creates the player and registers
 * playerListener, so Paused and Playing reports from the cast device pause or resume it. When the
 * player first reaches READY it seeks to the controller's estimated position and notifies
 * listeners. stop() releases the player, cancels a pending resolve and unregisters the listener.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import unnamed.StringResources;
import unnamed.MainThreadScheduler;
import unnamed.IoScheduler;

public class PhoneAudioPlayer {


    /**
     * Callbacks for code following phone audio. onError reports start or playback failures,
     * onReady fires once the player first becomes ready after start, and onVolumeChanged follows
     * either volume setter.
     */
    public interface PhoneAudioListener {
        public void onError(Exception ex);

        public void onReady();

        public void onVolumeChanged();
    }

    /**
     * Obtained once at class load with a null PlaybackControl and shared by every static method.
     */
    private static final PlaybackController controller = PlaybackController.getInstance((PlaybackControl) null);
    private static MediaSource mediaSource;
    private static SimpleExoPlayer exoPlayer;

    private static DefaultTrackSelector trackSelector;
    private static final String tag = PhoneAudioPlayer.class.getSimpleName();
    /**
     * A copy-on-write set, so listeners can be added or removed while a notification loop
     * iterates, and adding the same listener twice has no effect.
     */
    private static Set<PhoneAudioListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * The last URI resolved by start, kept for the player error log.
     */
    private static Uri currentUri;
    /**
     * Handle to the pending URI resolution; stop disposes it so a resolve still in flight does not
     * go on to create a player.
     */
    private static Disposable uriSubscription;
    /**
     * Mirrors the cast device: Paused pauses and Playing resumes the local player, other states
     * are ignored, and every other event is left empty. Registered in start and removed in stop.
     */
    private static CastEventListener playerListener = new CastEventListener() {
        @Override
        public void onPlayStateChanged(MediaControl.PlayStateStatus state) {
            switch (state) {
                case Paused:
                    pausePlayback();
                    break;
                case Playing:
                    resumePlayback();
                    break;
            }
        }

        @Override
        public void onDurationKnown(Long duration) {

        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {

        }

        @Override
        public void onMediaPlayRequested(MediaInfo mediaInfo, long position, long oldPosition, int howLong, Object caller, MediaPlayer mediaPlayer, int duration) {

        }

        @Override
        public void onMediaReplayRequested(MediaInfo mediaInfo, long position, long oldPosition, int howLong, Object caller, MediaPlayer mediaPlayer, int duration) {

        }

        @Override
        public void onPositionSeeked(long amount) {

        }

        @Override
        public void onMediaUnloaded(MediaInfo mediaInfo) {

        }

        @Override
        public void onMediaLoaded(MediaInfo mediaInfo) {

        }

        @Override
        public void onPlaybackEnded() {

        }

        @Override
        public void onSessionClosed() {

        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {

        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {

        }

        @Override
        public void onDeviceConnectResult(ConnectableDevice device, PlaybackController.ConnectCallback callback) {

        }

        @Override
        public void onFailedToAutoPlay(ConnectableDevice device) {
        }

        @Override
        public void onFailedToGoFullScreen(ConnectableDevice device) {
        }

        @Override
        public void onSubtitleLoadFailed(ConnectableDevice device) {
        }

        @Override
        public void onControlsHidden() {
        }
    };
    /**
     * Wall-clock time of the last successful start, used by stop to log how many minutes the
     * session lasted.
     */
    private static long startTimeMillis = -1;

    /**
     * Reports the system music stream volume as a percentage, or -1 when no player is active. For
     * example, volume 7 of max 15 gives (int) 46.67 = 46.
     */
    public static int getVolumePercent(Context context) {
        if (isPlayerActive()) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            return (int) (current * 100f / max);
        }

        return -1;
    }

    static void pausePlayback() {
        pauseIfPlaying();
    }

    /**
     * Shifts the system music stream by a raw step count, not a percentage, then notifies
     * listeners; nothing happens while no player is active.
     */
    public static void adjustVolume(Context context, int by) {
        if (isPlayerActive()) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current + by, 0);
            for (PhoneAudioListener listener : listeners) {
                listener.onVolumeChanged();
            }
        }

    }

    public static void addListener(PhoneAudioListener wlListener) {
        listeners.add(wlListener);
    }

    /**
     * Takes effect only once a player and its track selector exist. The preference lives in that
     * selector's parameters, so it does not carry over to the next start, which creates a new
     * selector.
     */
    public static void setPreferredLanguage(String language) {
        if (exoPlayer == null) {
            return;
        }
        if (trackSelector != null) {
            DefaultTrackSelector.Parameters parameters =
                    trackSelector.getParameters().buildUpon().setPreferredAudioLanguage(language)
                            .build();
            trackSelector.setParameters(parameters);
        }
    }

    static void resumePlayback() {
        resumeIfPaused();
    }

    /**
     * @param offset in miliseconds
     */
    public static void seekBy(long offset) {
        // Negative results are clamped to 0. For example, position 3000 ms with offset -5000 seeks
        // to 0.
        if (isPlayerActive()) {
            long newPosition = getPosition() + offset;
            seekTo(newPosition >= 0 ? newPosition : 0);
        }
    }

    public static void start(final Context context) {
        // stop first releases any earlier player and pending resolve, so only one session exists
        // at a time.
        stop();
        // Marks that the next READY state should seek to the estimated position and notify
        // onReady; it is set before the checks below.
        awaitingStart = true;
        final MediaInfo mediaInfo = controller.getMediaInfo();
        // Without media info or a URL, start shows a toast, tells listeners through onError and
        // returns without creating a player.
        if (mediaInfo == null) {
            notifyError(new NullPointerException(context.getString(StringResources.no_video_is_playing_phone_audio_error)));
            AppSupport.logException(new Exception("Mediainfo is null"));
            AppSupport.logEvent("phone_audio", "failed_mi", "media_info_null");
            return;
        }

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        final String url = mediaInfo.getUrl();
        if (TextUtils.isEmpty(url)) {
            Log.w(tag, "Showing unexpected error because url is null creating phone audio stuff");
            notifyError(new NullPointerException(context.getString(StringResources.generic_error_contact_support)));
            AppSupport.logException(new Exception("URL is null"));
            AppSupport.logEvent("phone_audio", "failed_url", "url_null");
            return;
        }
        // The URI is resolved on the IO scheduler and delivered on the main thread, where the
        // player is built.
        Observable.create(new ObservableOnSubscribe<Uri>() {
            @Override
            public void subscribe(ObservableEmitter<Uri> uriEmitter) {
                String path = controller.getPlaybackControl().getLocalFilePath(url);

                Uri uri;
                // An empty path falls back to the URL returned by getPlaybackUrl; otherwise the
                // path is played as a file URI.
                if (TextUtils.isEmpty(path)) {
                    uri = Uri.parse(controller.getPlaybackControl().getPlaybackUrl(url));
                } else {

                    uri = Uri.fromFile(new File(path));
                }
                currentUri = uri;
                uriEmitter.onNext(uri);
                uriEmitter.onComplete();
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new Observer<Uri>() {
            @Override
            public void onNext(Uri uri) {
                // Clears the previous selections; onTracksChanged fills them in for the new
                // player.
                trackSelections = null;
                DataSource.Factory dataSourceFactory;
                // File URIs use the default factory, which can read local files. Remote streams
                // use an HTTP factory with 30 s connect and read timeouts and cross-protocol
                // redirects allowed.
                if (uri.toString().startsWith("file://")) {
                    dataSourceFactory =
                            new DefaultDataSourceFactory(context, "phoneaudio");
                } else {
                    dataSourceFactory =
                            new DefaultHttpDataSourceFactory("phoneaudio", 30000, 30000, true);
                }

                // The source type is chosen from the media info's MIME type: HLS first, then DASH,
                // and otherwise a progressive extractor source.
                if (MediaUtils.isHlsMime(mediaInfo.getMimeType())) {
                    HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                    mediaSource = factory.createMediaSource(uri);
                } else if (MediaUtils.isDashContent(mediaInfo.getMimeType())) {
                    mediaSource =
                            new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(
                                    dataSourceFactory), dataSourceFactory)
                                    .createMediaSource(uri);
                } else {
                    mediaSource =
                            new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                }

                trackSelector = new DefaultTrackSelector();

                // Create the player
                exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl());
                exoPlayer.addListener(new PlayerEventListener(context));
                // Prepare player
                exoPlayer.prepare(mediaSource);
                // Registered only after the player exists, so cast play state changes can pause or
                // resume it.
                controller.addCastEventListener(playerListener);
                // Play automatically when ready
                exoPlayer.setPlayWhenReady(true);
                // Seeks right away to the controller's estimated position; the READY handler seeks
                // again once the media has loaded.
                seekToStartPosition();
                AppSupport.logEvent("phone_audio", "started", null);
                startTimeMillis = System.currentTimeMillis();

            }

            @Override
            public void onError(Throwable throwable) {
                // A resolve failure only logs and shows a toast; listeners are not notified and no
                // player is created.
                Log.w(tag, "Unable to start audio for " + url, throwable);
                AppSupport.logException(new Exception("phoneaudio", throwable));
                Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSubscribe(Disposable subscription) {
                // Stored so stop can dispose a resolution that has not finished yet.
                uriSubscription = subscription;
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Maps a percentage to stream steps with integer division. For example, 50 % of max 15 gives
     * 750 / 100 = 7, and a zero or negative percent gives 0.
     */
    public static void setVolumePercent(Context context, int percent) {
        if (isPlayerActive()) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int desiredVolume = 0;
            if (percent > 0) {
                desiredVolume = percent * max / 100;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, desiredVolume, 0);
            for (PhoneAudioListener listener : listeners) {
                listener.onVolumeChanged();
            }
        }
    }

    public static void removeListener(PhoneAudioListener wlListener) {
        listeners.remove(wlListener);

    }

    private static void notifyError(Exception ex) {
        // Shows the message as a toast on the application context, then calls onError on every
        // listener.
        Toast.makeText(AppSupport.getHost().getApplication(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        for (PhoneAudioListener listener : listeners) {
            listener.onError(ex);
        }
    }

    public static void seekTo(long position) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(position);
        }
    }

    public static TrackGroupArray getTrackGroups() {
        if (exoPlayer == null) {
            return null;
        }
        return exoPlayer.getCurrentTrackGroups();
    }

    public static long getPosition() {
        // Returns -1 when no player exists.
        return exoPlayer != null ? exoPlayer.getCurrentPosition() : -1;
    }

    /**
     * The latest selections reported by the player; null until the first onTracksChanged after a
     * start.
     */
    private static TrackSelectionArray trackSelections = null;

    public static TrackSelectionArray getTrackSelections() {
        return trackSelections;
    }

    private static class PlayerEventListener implements Player.EventListener {
        public PlayerEventListener(Context context) {

        }


        @Override
        public void onLoadingChanged(boolean isLoading) {
            String log = "loading changed " + isLoading;
            if (com.garvelin.android.utils.PermissionUtils.isDebug()) {
                Log.d(tag, log);
            }
        }

        @Override
        public void onRepeatModeChanged(int i) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean b) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            if (com.garvelin.android.utils.PermissionUtils.isDebug()) {
                Log.d(tag, playbackParameters.toString());
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A playback error notifies listeners, logs the URI and tears the whole session down
            // through stop.
            notifyError(error);
            Log.w(tag, "Player error for " + currentUri, error);
            stop();
        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            PhoneAudioPlayer.trackSelections = trackSelections;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            String log = "State changed " + playWhenReady + ":" + playbackState;
            if (com.garvelin.android.utils.PermissionUtils.isDebug()) {
                Log.d(tag, log);
            }
            // The first READY after start re-seeks to the estimated position, clears awaitingStart
            // so this runs only once, notifies listeners and asks the controller to refresh its
            // play state. While still waiting, every other state change requests a fresh position
            // from the controller.
            if (awaitingStart && playbackState == Player.STATE_READY) {
                seekToStartPosition();
                awaitingStart = false;
                for (PhoneAudioListener listener : listeners) {
                    listener.onReady();
                }
                controller.requestPlayState(null, true);
            } else if (awaitingStart) {

                //try to get a new position.
                controller.requestPosition(null);

            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            String log = "onPositionDiscontinuity " + reason;
            if (com.garvelin.android.utils.PermissionUtils.isDebug()) {
                Log.d(tag, log);
            }
        }
    }

    /**
     * True from start until the player first reports READY; onPlayerStateChanged checks it.
     */
    private static boolean awaitingStart = false;

    public static void seekToStartPosition() {
        seekTo(controller.getEstimatedPosition());
    }

    public static boolean isPlayerActive() {
        if (exoPlayer == null) {
            return false;
        }
        int playerState = exoPlayer.getPlaybackState();
        // Active means buffering or ready. IDLE and ENDED count as inactive, and the volume and
        // seekBy helpers do nothing then.
        return playerState != Player.STATE_ENDED && playerState != Player.STATE_IDLE;
    }

    public static boolean isPlaying() {
        if (exoPlayer == null) {
            return false;
        }
        // True whenever the player is READY, including while paused with playWhenReady false.
        return exoPlayer.getPlaybackState() == Player.STATE_READY;
    }

    private static void pauseIfPlaying() {
        // playWhenReady is flipped only when needed, so repeated pause or resume reports from the
        // cast device have no further effect.
        if (isPlayerActive() && exoPlayer.getPlayWhenReady()) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    private static void resumeIfPaused() {
        if (isPlayerActive() && !exoPlayer.getPlayWhenReady()) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public static void stop() {

        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            // Logs the session length in whole minutes; for example, 150000 ms gives 2.
            AppSupport.logEvent("phone_audio", "stopped", String.valueOf((System.currentTimeMillis() - startTimeMillis) / (60 * 1000)));
        }
        if (uriSubscription != null) {
            uriSubscription.dispose();
            uriSubscription = null;
        }
        // Runs even when no player exists, so stop always unregisters the cast listener.
        controller.removeCastEventListener(playerListener);
    }

}
