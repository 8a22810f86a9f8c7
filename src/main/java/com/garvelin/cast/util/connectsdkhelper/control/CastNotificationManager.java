/*
 * Drives the phone-side controls for a cast session: a media notification, a MediaSessionCompat,
 * wake and Wi-Fi locks, and a phone-state receiver, all held in static fields. onPlayStateChanged
 * is the entry point. When non-image media starts playing it starts MediaNotificationService, and
 * the service calls startForegroundNotification, which posts a placeholder and then builds the
 * real notification through startNotification. startNotification creates the media session on the
 * main thread, then on the shared scheduler pushes playback state and metadata and posts the
 * notification with its actions. Artwork is loaded through Glide into ArtworkTarget, which walks
 * the media's image list and re-posts the notification once a usable bitmap arrives. When playback
 * ends, onPlayStateChanged tears all of this down in order.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.DeadSystemException;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.TimeFormatUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.WakeLockTags;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;
import com.garvelin.cast.util.connectsdkhelper.ui.PlayingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.BackgroundExecutor;
import kotlin.coroutines.Continuation;
import unnamed.DrawableResources2;
import kotlin.coroutines.CoroutineContext;
import unnamed.HlsServlet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import androidx.media.app.NotificationCompat.MediaStyle;
import kotlinx.coroutines.Dispatchers;
import unnamed.StringResources;

class CastNotificationManager {
	static final String TAG = "a0";
	/**
	 * Shared executor that most callbacks (Glide results, keep-alive answers, volume and blocking
	 * updates) hop onto before touching the static state below.
	 */
	private static final BackgroundExecutor scheduler = new BackgroundExecutor();
	/**
	 * Id of the older channel, which createNotificationChannel deletes once the "_high" channel
	 * used by every builder here exists.
	 */
	private static final String NOTIFICATION_CHANNEL = "wvc_casting_notification";

	@Nullable
	private static Notification notification = null;
	@Nullable
	private static PlaybackController castController = PlaybackController.getInstance((PlaybackControl) null);

	/**
	 * Created lazily in startNotification and released and nulled in clearMediaSession, so code
	 * reading it off the scheduler copies it to a local first.
	 */
	static MediaSessionCompat mediaSession = null;
	@Nullable
	private static MediaSessionCompat.Callback sessionCallback = new SessionCallback();

	private static WifiManager.WifiLock wifiLock;

	private static PowerManager.WakeLock wakeLock;
	private static CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * -1 means no acquisition recorded; releaseWakeLocks subtracts this from the release time to
	 * log how long the lock was held.
	 */
	private static long wakeLockAcquiredAt = -1;

	@Nullable
	private static Bitmap artwork = null;
	/**
	 * URL of the image the cached artwork came from; validateArtwork compares it against the
	 * current media's images to discard artwork left over from earlier media.
	 */
	@Nullable
	private static String artworkUrl = null;

	private static PhoneStateReceiver phoneStateReceiver;

	/**
	 * Part of the canShowNotification gate; it starts true and is only ever assigned true, in
	 * addNotificationActions.
	 */
	private static boolean durationUpdatesEnabled = true;

	/**
	 * When true, startService does nothing; the teardown branch of onPlayStateChanged resets it to
	 * false.
	 */
	private static boolean serviceBlocked;

	/**
	 * Play state recorded when the service is first started, so startForegroundNotification can
	 * build the real notification with it.
	 */
	private static MediaControl.PlayStateStatus lastPlayState = MediaControl.PlayStateStatus.Unknown;

	private static void unregisterPhoneStateReceiver() {
		if (phoneStateReceiver != null) {
			getContext2().unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver = null;
		}
	}

	/**
	 * Each notification action is a broadcast to PlayingBroadcastReceiver carrying its own action
	 * string and request code; with flags 0 a matching existing PendingIntent is reused.
	 */
	private static PendingIntent createActionIntent(int id, String action) {
		Intent intent = new Intent(getContext2(), PlayingBroadcastReceiver.class);
		intent.setAction(action);

		return PendingIntent.getBroadcast(getContext2(), id, intent, 0);
	}

	@Nullable
	private static Bitmap validateArtwork(@Nullable Bitmap bitmap, @NonNull MediaInfo mediaInfo) {
		if (bitmap != null) {
			List<ImageInfo> images = mediaInfo.getImages();
			boolean isSameArtwork = false;
			if (images != null && !images.isEmpty()) {
				for (ImageInfo info : images) {
					if (info.getUrl() != null && info.getUrl().equals(artworkUrl)) {
						isSameArtwork = true;
						break;
					}
				}
			}

			if (isSameArtwork && bitmap.getWidth() > 40
					&& bitmap.getHeight() > 40) {
			} else {
				bitmap = null;
				clearArtwork();
			}
		}
		return bitmap;
	}

	/**
	 * On API 26+ registers the silent channel that every notification here is posted to. Android
	 * treats re-creating an existing id as an update, so calling this before each post adds no
	 * channels. The lookup and deletion of the old channel run on the helper's background
	 * executor.
	 */
	private static void createNotificationChannel(@NonNull Context context, @NonNull final NotificationManager notificationManager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getString(StringResources.casting_notification);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel("wvc_casting_notification_high", name, importance);
			// No sound, so each re-post during playback stays silent.
			mChannel.setSound(null, null);
			notificationManager.createNotificationChannel(mChannel);
			getPlaybackHelper().getBackgroundExecutor().execute(new Runnable() {
				@Override
				public void run() {
					NotificationChannel channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL);
					if (channel != null) {
						notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL);
					}
				}
			});

		}
	}

	/**
	 * Adds buttons in a fixed order: rewind, back, play/pause, forward, fast-forward, stop. The
	 * compact view lists the indexes of back (when present), play/pause and stop. Since isSeekable
	 * requires canSeek, the back/forward pair and the rewind/fast-forward pair never appear
	 * together. Seekable media yields [back, play/pause, forward, stop] with compact [0,1,3]; a
	 * rewind-and-fast-forward-only controller yields [rewind, play/pause, fast-forward, stop] with
	 * compact [1,3].
	 */
	private static void addNotificationActions(@NonNull Context context,
											   @NonNull androidx.core.app.NotificationCompat.Builder notificationBuilder,
											   @NonNull MediaStyle notificationStyle,
											   @Nullable MediaInfo mediaInfo) {
		PendingIntent stopIntent = createActionIntent(23554, "com.garvelin.cast.stop");
		PendingIntent pendingPlayPauseIntent = createActionIntent(23234, "com.garvelin.cast.playtoggle");

		PendingIntent forward = createActionIntent(98743, "com.garvelin.cast.forward");
		PendingIntent back = createActionIntent(69323, "com.garvelin.cast.back");
		PendingIntent rewind = createActionIntent(27931, "com.garvelin.cast.rewind");
		PendingIntent fastforward = createActionIntent(13552, "com.garvelin.cast.fastforward");

		// The last known position is passed as isSeekable's second argument, so skip buttons
		// appear only once a position above zero is known.
		final long lastPosition = castController.getLastPosition();
		List<Integer> compactList = new ArrayList<>();

		//Rewind
		if (castController.canRewind() && !castController.canSeek()) {
			notificationBuilder.addAction(DrawableResources2.ic_fast_rewind_white_24dp,
							  context.getString(StringResources.button_label_rewind),
							  rewind);
		}

		//Back
		if (isSeekable(mediaInfo, lastPosition)) {
			notificationBuilder.addAction(DrawableResources2.ic_replay_white_24dp,
							  context.getString(StringResources.button_label_jump_back),
							  back);
			// Index of the action just added, recorded before later actions shift the count.
			compactList.add(notificationBuilder.mActions.size() - 1);
		} else {
			durationUpdatesEnabled = true;
		}

		final boolean pausedNow = castController.isPaused();
		//Play pause
		notificationBuilder.addAction(pausedNow ? DrawableResources2.ic_play_arrow_white_24dp : DrawableResources2.ic_pause_white_24dp,
						  context.getString(StringResources.button_label_play_pause),
						  pendingPlayPauseIntent);
		compactList.add(notificationBuilder.mActions.size() - 1);

		//Forward
		if (isSeekable(mediaInfo, lastPosition)) {
			notificationBuilder.addAction(DrawableResources2.ic_skip_forward_white_24dp,
							  context.getString(StringResources.button_label_skip_forward),
							  forward);
		}

		//fastforward
		if (castController.canFastForward() && !castController.canSeek()) {
			notificationBuilder.addAction(DrawableResources2.ic_fast_forward_white_24dp,
							  context.getString(StringResources.button_label_fast_forward),
							  fastforward);
		}

		//Stop
		notificationBuilder.addAction(DrawableResources2.ic_stop_white_24dp,
						  context.getString(StringResources.button_label_stop),
						  stopIntent);
		compactList.add(notificationBuilder.mActions.size() - 1);

		// setShowActionsInCompactView takes a primitive int array, so the list is unboxed here.
		int[] compactActions = new int[compactList.size()];
		for (int i = 0; i < compactList.size(); i++) {
			compactActions[i] = compactList.get(i);
		}

		notificationStyle.setShowActionsInCompactView(compactActions);
	}

	/**
	 * Re-posts the notification with the cached artwork when the gate allows it; the gate is
	 * checked again on the scheduler because the notification or media may change before the task
	 * runs.
	 */
	public static void onDurationChanged(final MediaInfo mediaInfo, final long duration,
										 final MediaControl.PlayStateStatus status) {
		String message = "Duration upadte " + duration;
		if (canShowNotification(mediaInfo, duration)) {
			scheduler.execute(new Runnable() {
				@Override
				public void run() {
					if (canShowNotification(mediaInfo, duration)) {
						startNotification(status, artwork, notificationArtwork);
					}
				}
			});
		}
	}

	/**
	 * Builds and posts the ongoing notification under the fixed id shared with startForeground and
	 * cancel. If posting throws an error whose message mentions "bitmap" or "bad array lengths"
	 * while a bitmap was supplied, it retries once without the bitmap; the retry cannot recurse
	 * again because the bitmap is then null. A DeadSystemException cause is logged and reported to
	 * the host with onActivityReady(null); any other exception is rethrown.
	 */
	private static void showNotification(@Nullable MediaInfo mediaInfo,
										 @Nullable Bitmap notificationBitmap,
										 @NonNull Context context,
										 @NonNull NotificationManager notificationManager) {
		androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, "wvc_casting_notification_high");
		notificationBuilder.setSmallIcon(DrawableResources2.ic_stat_notification_icon);
		notificationBuilder.setContentTitle(castController.getCurrentTitle());
		notificationBuilder.setOngoing(true);
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setVisibility(1);
		notificationBuilder.setContentIntent(createContentIntent());
		notificationBuilder.setPriority(0);

		if (notificationBitmap != null) {
			AppSupport.logMessage("Bitmap " + notificationBitmap.getHeight() + "x" + notificationBitmap.getWidth());
			notificationBuilder.setLargeIcon(notificationBitmap);
		}

		if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.getDescription())) {
			notificationBuilder.setContentText((CharSequence) mediaInfo.getDescription());
		}
		MediaStyle style = new MediaStyle();
		// Local copy, because clearMediaSession may null the field between the check and the use.
		MediaSessionCompat localMediaSession = mediaSession;
		if (localMediaSession != null) {
			style.setMediaSession(localMediaSession.getSessionToken());
		}
		addNotificationActions(context, notificationBuilder, style, mediaInfo);
		// Actions are still attached when the media style is skipped; only the style itself is
		// left off.
		if (!PermissionUtils.isMediaStyleUnsupported()) {
			notificationBuilder.setStyle(style);
		}
		try {
			notification = notificationBuilder.build();
			notificationManager.notify(367, notification);
		} catch (RuntimeException e) {
			Log.w(TAG, "Got exception notifying ", e);
			String error = e.getMessage() == null ? "" : e.getMessage().toLowerCase();
			if (error.contains("bitmap") && notificationBitmap != null) {
				AppSupport.logMessage("Retrying notification without bitmap " + e);
				showNotification(mediaInfo, null, context, notificationManager);
			} else if (error.contains("bad array lengths") && notificationBitmap != null) {
				AppSupport.logMessage("Retrying notification without bitmap " + e);
				showNotification(mediaInfo, null, context, notificationManager);
			} else if (e.getCause() != null && isDeadSystemException(e)) {
				AppSupport.logMessage("dead system");
				AppSupport.logException(e);
				Log.w(TAG, "Dead system", e);
				AppSupport.getHost().onActivityReady((Activity) null);
			} else {
				throw e;
			}
		}
	}

	/**
	 * Publishes the paused or playing state with an unknown position, then the metadata. The first
	 * time the controller supports volume it creates a RemoteVolumeProvider and asks the device
	 * for its current level to seed it. Once a provider exists, the session is switched to remote
	 * playback so hardware volume keys reach that provider instead of the local stream.
	 */
	private static void updateMediaSession(MediaControl.PlayStateStatus playStateStatus,
										   @Nullable Bitmap artwork,
										   @Nullable MediaInfo mediaInfo) {
		AppSupport.logMessage("mediasession " + mediaSession + " on " + Thread.currentThread());
		PlaybackStateCompat.Builder state = new PlaybackStateCompat.Builder();
		state.setActions(PlaybackStateCompat.ACTION_PAUSE |
						 PlaybackStateCompat.ACTION_PLAY |
						 PlaybackStateCompat.ACTION_REWIND |
						 PlaybackStateCompat.ACTION_FAST_FORWARD |
						 PlaybackStateCompat.ACTION_PLAY_PAUSE);
		// Only two session states are used: whatever isPausedStatus accepts maps to paused, and
		// every other status, including Unknown, maps to playing.
		int currentState = castController.isPausedStatus(playStateStatus) ? PlaybackStateCompat.STATE_PAUSED :
				PlaybackStateCompat.STATE_PLAYING;
		state.setState(currentState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0F);
		mediaSession.setPlaybackState(state.build());

		// Index 0 starts the artwork search at the first image of the media.
		updateSessionMetadata(mediaSession, artwork, mediaInfo, 0);
		if (volumeProvider == null && castController.canSetVolume() && castController.getPlaybackControl().supportsVolumeControl()) {
			volumeProvider = new RemoteVolumeProvider();
			castController.requestVolume(new VolumeControl.VolumeListener() {
				@Override
				public void onSuccess(Float controlVolumeLevel) {
					CastNotificationManager.setVolumeLevel(controlVolumeLevel.floatValue());
				}

				@Override
				public void onError(ServiceCommandError error) {

				}
			});
		}
		//Set to remote variant if available
		androidx.media.VolumeProviderCompat localVolumeProvider = volumeProvider;
		if (localVolumeProvider != null) {
			mediaSession.setPlaybackToRemote(localVolumeProvider);
		}
	}

	/**
	 * The service must call startForeground promptly, so a placeholder "loading" notification is
	 * used if the real one has not been built yet. The real notification is then built on the
	 * scheduler with the last recorded play state, and the service is marked running.
	 */
	protected static void startForegroundNotification(MediaNotificationService service) {
		AppSupport.logMessage("startForeground going to be called with notification " +
							  (notification == null) + TimeFormatUtils.currentIsoTimestamp());
		Notification currentNotification = notification;
		service.startForeground(367, currentNotification == null ? createTempNotification() : currentNotification);
		AppSupport.logMessage("startForeground called with notification " + TimeFormatUtils.currentIsoTimestamp());
		scheduler.execute(new Runnable() {
			@Override
			public void run() {
				startNotification(lastPlayState, artwork, notificationArtwork);
				serviceRunning = true;
			}
		});
	}

	/**
	 * Error callback of the media session subscription in startNotification; it logs the error and
	 * then throws a RuntimeException naming the current session.
	 */
	static void onMediaSessionError(Throwable error) {
		AppSupport.logMessage("Got exception " + error);
		Log.w(TAG, error);
		throw new RuntimeException("Exception getting media session " + mediaSession);
	}

	/**
	 * Sets the handling flags and title, and includes album art only when the host enables
	 * lock-screen artwork. When no artwork is cached, it starts a Glide load from the given image
	 * index. Returns true after metadata is set; returns false if the session is null or
	 * setMetadata throws, including OutOfMemoryError from a large bitmap.
	 */
	private static boolean updateSessionMetadata(@Nullable MediaSessionCompat mediaSession,
												 @Nullable Bitmap artwork,
												 @Nullable MediaInfo mediaInfo,
												 int index) {
		if (mediaSession != null) {
			// Enable callbacks from MediaButtons and TransportControls
			mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
								  MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

			// Update the current metadata
			MediaMetadataCompat.Builder meta = new MediaMetadataCompat.Builder();
			meta.putString(MediaMetadataCompat.METADATA_KEY_TITLE, castController.getCurrentTitle());
			if (getPlaybackHelper().isLockScreenArtworkEnabled()) {
				meta.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork);
			} else {
				meta.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
			}
			try {
				mediaSession.setMetadata(meta.build());
				if (artwork == null) {
					loadArtwork(mediaSession, mediaInfo, index);
				}
				return true;
			} catch (RuntimeException e) {
				AppSupport.logException(e);
				Log.w(TAG, e);
			} catch (OutOfMemoryError e) {
				Log.w(TAG, e);
			}
		}
		return false;
	}

	private static boolean isDeadSystemException(RuntimeException e) {
		// DeadSystemException exists only from API 24, so older versions always answer false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return e.getCause() instanceof DeadSystemException;
		} else {
			return false;
		}
	}

	static void resetMediaSession() {
		clearMediaSession();
	}

	@Nullable
	private static androidx.media.VolumeProviderCompat volumeProvider = null;

	/**
	 * Converts the device's 0..1 volume to the provider's 0..25 steps, truncating: 0.5 gives 12
	 * (from 12.5). It does nothing until updateMediaSession has created a provider.
	 */
	public static void setVolumeLevel(final float controlVolumeLevel) {
		scheduler.execute(new Runnable() {
			@Override
			public void run() {
				if (volumeProvider != null) {
					int volume = (int) (controlVolumeLevel * 25.0F);
					String message = "Setting volume on volume provider " + volume;
					volumeProvider.setCurrentVolume(volume);
				}
			}
		});
	}

	/**
	 * Copy of artwork scaled to at most 140 dp, used as the notification's large icon, while the
	 * full bitmap goes to the session metadata.
	 */
	private static Bitmap notificationArtwork = null;

	/**
	 * Stores the bitmap, its scaled notification copy and its URL together, so validateArtwork can
	 * later match them against the current media.
	 */
	private static void setArtwork(@NonNull Bitmap artwork, @Nullable String artworkUrl) {
		CastNotificationManager.artwork = artwork;
		CastNotificationManager.notificationArtwork = BitmapUtils.scaleBitmapMaxOrCopy(
				UiUtils.dpToPx(140), artwork, true);
		CastNotificationManager.artworkUrl = artworkUrl;
	}

	/**
	 * Requests image number index of the media through Glide into an ArtworkTarget. When index is
	 * past the end of the list, or the media or list is null, nothing is loaded and the search
	 * ends without artwork.
	 */
	private static void loadArtwork(@NonNull final MediaSessionCompat mediaSession,
									@Nullable final MediaInfo mediaInfo,
									final int index) {

		if (mediaInfo != null) {
			List<ImageInfo> images = mediaInfo.getImages();
			if (images != null && images.size() > index) {
				final ImageInfo mediaInfoModel = images.get(index);
				final String url = mediaInfoModel.getUrl();
				RequestBuilder<Bitmap> builder = Glide.with(getContext2()).asBitmap();
				builder.load((Object) ControlUtils.createThumbnailRequest(url, false));
				final ArtworkTarget target = new ArtworkTarget(url, mediaInfo, index);
				builder.into(target);

			}
		}
	}

	/**
	 * Both bitmaps are first checked against the current media. The session is then obtained on
	 * the main thread, and the rest continues on the scheduler: activate the session, update its
	 * state and metadata, ensure the channel, and post the notification. When artwork ends up
	 * null, the metadata update starts a Glide load whose ArtworkTarget calls back into this
	 * method.
	 */
	private static void startNotification(@NonNull MediaControl.PlayStateStatus playStateStatus,
										  @Nullable Bitmap artwork,
										  @Nullable Bitmap notificationArtwork) {

		AppSupport.logMessage("Start notification if needed on " + Thread.currentThread());
		final MediaInfo mediaInfo = castController.getMediaInfo();
		artwork = validateArtwork(artwork, mediaInfo);
		notificationArtwork = validateArtwork(notificationArtwork, mediaInfo);

		final Bitmap finalArtwork = artwork;

		final Context c = getContext2();
		final Bitmap finalNotificationArtwork = notificationArtwork;
		Observable.fromCallable(new Callable<MediaSessionCompat>() {
			@Override
			public MediaSessionCompat call() throws Exception {
				// Reuses the existing session so repeated calls keep one session and its callback.
				MediaSessionCompat localMediaSession = mediaSession;
				if (localMediaSession == null) {
					AppSupport.logMessage("new media session ");
					localMediaSession = new MediaSessionCompat(c, TAG);
					localMediaSession.setCallback(sessionCallback);
					AppSupport.logMessage("Returning medias session not null" + localMediaSession);
				} else {
					AppSupport.logMessage("Already have media session " + localMediaSession);
				}
				return localMediaSession;
			}
		}).subscribeOn(MainThreadScheduler.mainThread()).observeOn(scheduler).subscribe((Consumer<MediaSessionCompat>) ms -> {
				CastNotificationManager.mediaSession = ms;
				mediaSession.setActive(true);
				updateMediaSession(playStateStatus, finalArtwork, mediaInfo);
				NotificationManager notificationManager = getNotificationManager();
				createNotificationChannel(c, notificationManager);
				showNotification(mediaInfo, finalNotificationArtwork, c, notificationManager);
		}, CastNotificationManager::onMediaSessionError);
	}

	/**
	 * When nowPlaying is true (the keep-alive answer from onPlayStateChanged), it acquires a
	 * partial wake lock and a high-performance Wi-Fi lock, creating each once. Each acquisition
	 * has its own try, so a refused wake lock does not stop the Wi-Fi lock. On doze-capable
	 * devices it enables idle monitoring only while the state is playing. When nowPlaying is
	 * false, both locks are released. The map of outcomes is logged as a "wake_lock" event.
	 */
	private static void updateWakeLocks(final MediaControl.PlayStateStatus playState, boolean nowPlaying) {
		final HashMap<String, String> locksAquired = new HashMap<>();
		if (nowPlaying) {
			locksAquired.put("shouldKeepLock", "true");
			PowerManager powerManager = (PowerManager) getContext2().getSystemService(Context.POWER_SERVICE);
			WifiManager wifiMan = (WifiManager) getContext2().getSystemService(Context.WIFI_SERVICE);
			if (wakeLock == null) {
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakeLockTags.wakeLockTag);
			}

			if (wifiLock == null) {
				wifiLock = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "IBWIFILock");
			}
			try {
				if (!wakeLock.isHeld()) {
					locksAquired.put("lockHeldAlready", "false");
					wakeLock.acquire();
					// Start time for the hold duration reported by releaseWakeLocks.
					wakeLockAcquiredAt = System.currentTimeMillis();
				} else {
					locksAquired.put("lockHeld", "true");
				}
			} catch (Throwable t) {
				Log.w(TAG, "User not allowed to get wake lock", t);
				AppSupport.logException(t);
			}
			try {
				if (!wifiLock.isHeld()) {
					locksAquired.put("wifiLockHeldAlready", "false");
					wifiLock.acquire();
				} else {
					locksAquired.put("wifiLockHeld", "true");
				}
			} catch (Throwable t) {
				locksAquired.put("exception", t.getMessage());
				Log.w(TAG, "User not allowed to get wake lock", t);
				AppSupport.logException(t);
			}

			if (PermissionUtils.supportsDoze) {
				locksAquired.put("hasDoze", "true");
				// The Boolean passed to this continuation is combined with shouldMonitorIdle to
				// decide whether idle monitoring runs.
				getPlaybackHelper().removeCallback(new Continuation<Boolean>() {
					@Override
					public void resumeWith(Object booleanValue) {
						DeviceIdleMonitor.setIdleMonitoring(castController.isPlaying(playState) &&
															(getPlaybackHelper().shouldMonitorIdle() || ((Boolean) booleanValue).booleanValue()));
					}

					@Override
					public CoroutineContext getContext() {
						return Dispatchers.getDefault();
					}
				});
			} else {
				locksAquired.put("hasDoze", "false");
			}
		} else {
			Log.w(TAG, "Wake lock not needed");
			releaseWakeLocks();
			locksAquired.put("shouldKeepLock", "false");
		}

		AppSupport.logEventMap("wake_lock", locksAquired);

	}

	/**
	 * True only if the controller can seek, the value is above zero, and the media URL is not one
	 * that HlsServlet.isServerUrl recognizes; null media counts as not matching.
	 */
	private static boolean isSeekable(@Nullable MediaInfo mediaInfo, long duration) {
		return castController.canSeek() && duration > 0 && (mediaInfo == null || !HlsServlet.isServerUrl(mediaInfo.getUrl()));
	}

	static void releaseLocks() {
		releaseWakeLocks();
	}

	private static boolean canShowNotification(MediaInfo mediaInfo, long duration) {
		return notification != null && durationUpdatesEnabled && isSeekable(mediaInfo, duration);
	}

	static void tearDownReceiver() {
		unregisterPhoneStateReceiver();
	}

	public static void setServiceBlocked(final boolean serviceBlocked) {
		scheduler.execute(new Runnable() {
			@Override
			public void run() {
				CastNotificationManager.serviceBlocked = serviceBlocked;
			}
		});
	}

	/**
	 * The playing flag is taken from the given status at once, but the work waits for
	 * needsKeepAlive's answer and then runs on the scheduler. In the playing branch, the service
	 * is started only while no notification exists, and the receiver and locks are refreshed on
	 * every call. Otherwise everything is torn down: the service is stopped before its
	 * notification is cancelled, and the session, locks, receiver, position polling, artwork and
	 * flags are reset even when no notification was ever shown.
	 */
	public static void onPlayStateChanged(final MediaControl.PlayStateStatus playStateStatus) {
		final boolean playing = castController.isPlaying(playStateStatus);
		final MediaControl.PlayStateStatus playState =  playStateStatus;
		castController.needsKeepAlive(new Continuation<Boolean>() {
			@Override
			public void resumeWith(Object object) {
				final boolean streamingAllowed = (Boolean) object;
				scheduler.execute(new Runnable() {
					@Override
					public void run() {
						final MediaInfo mediaInfo = castController.getMediaInfo();
						// Image media never gets a notification and takes the teardown branch like
						// a stop.
						if (playing && mediaInfo != null && mediaInfo.getType() != MediaInfo.MediaType.IMAGE) {
							if (notification == null) {
								lastPlayState = playState;
								// Read before startService sets serviceRunning, so the two-minute
								// polling is subscribed only once per service start.
								boolean scheduleUpdates = !serviceRunning;
								startService(playState);
								if (scheduleUpdates) {
									scheduleDurationUpdates();
								}
							}

							registerPhoneStateReceiver();
							updateWakeLocks(playState, streamingAllowed);
						} else {
							if (notification != null) {
								Log.w(TAG, "Ending service and notification");
								stopService(playState);
								serviceBlocked = false;
								cancelNotification(playState);
							} else {
								Log.w(TAG, "Not clearing notication as service hasn't started yet");
							}
							resetMediaSession();
							releaseLocks();
							tearDownReceiver();
							disposables.clear();
							clearArtwork();
							serviceRunning = false;
							wakeLockAcquiredAt = -1;
						}
					}
				});
			}

			@Override
			public CoroutineContext getContext() {
				return Dispatchers.getDefault();
			}
		});

	}

	/**
	 * Cancels the same fixed id used by notify and startForeground, then clears the gate field.
	 */
	private static void cancelNotification(MediaControl.PlayStateStatus playState) {
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.cancel(367);
		notification = null;
	}

	private static void stopService(final MediaControl.PlayStateStatus playState) {
		Context context = getContext2();
		if (context != null) {
			context.stopService(new Intent(context, MediaNotificationService.class));
		}
	}

	/**
	 * Skipped while the service is running or blocked. On devices that support foreground
	 * services, an app in the background uses startForegroundService, which obliges the service to
	 * call startForeground in time (see startForegroundNotification). A plain start that throws
	 * IllegalStateException falls back to startForegroundService where available. serviceRunning
	 * is set after either path.
	 */
	private static void startService(final MediaControl.PlayStateStatus playState) {
		if (!serviceRunning && !serviceBlocked) {
			Log.w(TAG, "STARTING service " + serviceRunning + ":" + serviceBlocked);
			AppSupport.logMessage("STARTING service: " + playState);
			Context context = getContext2();
			Intent intent = new Intent(context, MediaNotificationService.class);
			intent.setPackage(context.getPackageName());
			if (PermissionUtils.supportsForegroundServices && !PermissionUtils.isAppInForeground(context)) {
				AppSupport.logMessage("Starting foreground service " + TimeFormatUtils.currentIsoTimestamp());
				context.startForegroundService(intent);
				AppSupport.logMessage("Started foreground service " + TimeFormatUtils.currentIsoTimestamp());
			} else {
				try {
					context.startService(intent);
				} catch (IllegalStateException e) {
					AppSupport.logException(e);
					Log.w(TAG, e);
					//If we get an exception "not allowed to start service" but we are on foreground,
					//try to use startForegroundService.
					if (PermissionUtils.supportsForegroundServices) {
						AppSupport.logMessage("Got exception because not on foreground, trying to start foreground service");
						context.startForegroundService(intent);
					}
				}
			}
			serviceRunning = true;
		} else {
			Log.w(TAG, "NOT STARTING SERVICE " + serviceRunning + ":" + serviceBlocked);
		}
	}

	/**
	 * Reports the hold time as release minus acquisition time: a lock acquired at 1000 and
	 * released at 61000 logs total 60000 ms. Both lock fields are nulled so the next
	 * updateWakeLocks creates fresh locks. Errors from stopping idle monitoring are logged and
	 * swallowed so teardown continues.
	 */
	private static void releaseWakeLocks() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			Map<String, Number> bundle = new HashMap<>();
			long released = System.currentTimeMillis();
			bundle.put("total", released - wakeLockAcquiredAt);
			bundle.put("acq", wakeLockAcquiredAt);
			AppSupport.logNumericEvent("wake_lock_release", bundle);
		} else {
			Log.w(TAG, "There was no wake lock");
		}
		wakeLock = null;
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
		wifiLock = null;
		try {
			DeviceIdleMonitor.stopIdleMonitoring();
		} catch (Throwable e) {
			AppSupport.logException(e);
			Log.w(TAG, e);
		}
	}

	/**
	 * Publishes STOPPED before deactivating and releasing the session, so controllers see a final
	 * state. The volume provider is dropped with the session so the next session creates a new
	 * one.
	 */
	private static void clearMediaSession() {
		if (mediaSession != null) {
			PlaybackStateCompat.Builder state = new PlaybackStateCompat.Builder();
			state.setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0F);
			mediaSession.setPlaybackState(state.build());
			mediaSession.setActive(false);
			mediaSession.release();
			mediaSession = null;
			volumeProvider = null;
			AppSupport.logMessage("mediasession cleared " + mediaSession + " on " + Thread.currentThread());
		}
	}

	/**
	 * Tapping the notification opens PlayingActivity; FLAG_UPDATE_CURRENT refreshes an existing
	 * PendingIntent with this request code.
	 */
	private static PendingIntent createContentIntent() {
		Intent intent = new Intent(getContext2(), PlayingActivity.class);
		return PendingIntent.getActivity(getContext2(), 325212, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Minimal "loading" notification with no actions or style, for startForeground when no real
	 * notification exists yet. It creates the channel first because it can run before
	 * startNotification ever has.
	 */
	private static Notification createTempNotification() {
		Log.w(TAG, "Temp notification");
		NotificationManager notificationManager = getNotificationManager();
		Context context = getContext2();
		createNotificationChannel(context, notificationManager);
		androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, "wvc_casting_notification_high");
		notificationBuilder.setSmallIcon(DrawableResources2.ic_stat_notification_icon);

		notificationBuilder.setContentText((CharSequence) context.getString(StringResources.loading_media));
		notificationBuilder.setOngoing(true);
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setVisibility(1);
		notificationBuilder.setContentIntent(createContentIntent());
		notificationBuilder.setPriority(0);

		return notificationBuilder.build();
	}

	private static void clearArtwork() {
		CastNotificationManager.artwork = null;
		CastNotificationManager.artworkUrl = null;
		CastNotificationManager.notificationArtwork = null;
	}

	/**
	 * Application context from the host, used for services, receivers, system services and Glide.
	 */
	private static Context getContext2() {
		return AppSupport.getHost().getApplication();
	}

	private static PlaybackControl getPlaybackHelper() {
		return (PlaybackControl) AppSupport.getHost();
	}

	private static NotificationManager getNotificationManager() {
		return (NotificationManager) getContext2().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Registers only when none is held, so the repeated calls from onPlayStateChanged add a single
	 * receiver until tearDownReceiver removes it.
	 */
	private static void registerPhoneStateReceiver() {
		if (phoneStateReceiver == null) {
			phoneStateReceiver = new PhoneStateReceiver();
			getContext2().registerReceiver(phoneStateReceiver,
					new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		}
	}

	/**
	 * Glide target that remembers which media, URL and image index it loads, so late results can
	 * be discarded and failures can move on to the next image.
	 */
	private static class ArtworkTarget extends SimpleTarget<Bitmap> {

		private final MediaInfo mediaInfo;
		private final int index;

		private final String url;

		public ArtworkTarget(String url, MediaInfo mediaInfo, int index) {
			this.mediaInfo = mediaInfo;
			this.index = index;
			this.url = url;
		}

		@Override
		public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
			scheduler.execute(new Runnable() {
				@Override
				public void run() {
					//Only do this when we are casting and have mediaSesion and same mediaInfo
					if (notification == null || mediaSession == null ||
						!mediaInfo.equals(castController.getMediaInfo())) {
						return;
					}
					// Images of 40 px or less on a side would be rejected by validateArtwork, so
					// the next image in the list is tried instead.
					if (resource.getWidth() <= 40 || resource.getHeight() <= 40) {
						loadArtwork(mediaSession, mediaInfo, index + 1);
						return;
					}
					// Once cached, the artwork passes validateArtwork, so the following
					// startNotification sees non-null artwork and does not start another load.
					setArtwork(resource, url);
					CastNotificationManager.startNotification(castController.getLastPlayStatus(),
							CastNotificationManager.artwork, CastNotificationManager.notificationArtwork);
				}
			});
		}

		@Override
		public void onLoadFailed(@Nullable Drawable errorDrawable) {
			Log.w(TAG, "Failed");
			scheduler.execute(new Runnable() {
				@Override
				public void run() {
					//Only do this when we are casting and have mediaSesion and same mediaInfo
					final MediaSessionCompat localMediaSession = mediaSession;
					if (notification == null || localMediaSession == null ||
						!mediaInfo.equals(castController.getMediaInfo())) {
						return;
					}

					loadArtwork(localMediaSession, mediaInfo, index + 1);
				}
			});

		}

	}

	/**
	 * Transport controls and media buttons from the session go to the controller's subtitle
	 * helper; rewind and fast-forward move by 1 each time.
	 */
	private static class SessionCallback extends MediaSessionCompat.Callback {
		@Override
		public void onPlay() {
			castController.getSubtitleHelper().play();
		}

		@Override
		public void onPause() {
			castController.getSubtitleHelper().pause();
		}

		@Override
		public void onStop() {
			castController.getSubtitleHelper().stop();
		}

		@Override
		public void onRewind() {
			castController.getSubtitleHelper().rewindBy(1);
		}

		@Override
		public void onFastForward() {
			castController.getSubtitleHelper().fastForwardBy(1);
		}
	}

	/**
	 * Absolute-control provider with a 0..25 range starting at 0. The device receives the step
	 * value times 4, so 25 maps to 100. lastVolume suppresses sending the same device volume twice
	 * in a row.
	 */
	private static class RemoteVolumeProvider extends androidx.media.VolumeProviderCompat {
		private volatile int lastVolume = -1;

		public RemoteVolumeProvider() {
			super(2, 25, 0);
		}

		// Adjusts the volume by one step in the given direction
		@Override
		public void onAdjustVolume(int direction) {
			super.onAdjustVolume(direction);
			int currentVolume = getCurrentVolume();
			String message = "Volume adjust " + direction + " for current volume " + currentVolume;
			if (direction != 0) {
				// One step equals 4 device units: at current step 10, an up press sends 44 and a
				// down press sends 36. Direction 0 sends nothing.
				int volumeFromDirection = currentVolume * 4;
				if (direction > 0) {
					volumeFromDirection += 4;
				} else {
					volumeFromDirection -= 4;
				}
				message = "Volume set from direction " +  volumeFromDirection;
				if (lastVolume != volumeFromDirection) {
					lastVolume = volumeFromDirection;
					castController.setVolume(volumeFromDirection, null);
				}
			}

		}

		// Sets the volume to an absolute level
		@Override
		public void onSetVolumeTo(int volume) {
			super.onSetVolumeTo(volume);
			// Step 25 becomes device volume 100, and step 12 becomes 48.
			volume *= 4;
			String message = "Volume set " + volume;
			if (lastVolume != volume) {
				lastVolume = volume;
				castController.setVolume(volume, null);
			}
		}
	}

    /**
     * Set by startService and by startForegroundNotification, and cleared in the teardown branch
     * of onPlayStateChanged; it stops startService from starting the service twice.
     */
    private static boolean serviceRunning = false;

    /**
     * Refreshes the controller's position right away and then every 2 minutes on the main thread,
     * but only while it reports playing. The subscription is kept in disposables so teardown can
     * cancel it.
     */
    private static void scheduleDurationUpdates() {
        Disposable subscription = Observable.interval(0L,
                2L, TimeUnit.MINUTES).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).
                subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long value) {
                        if (castController.isPlayingStatus()) {
							castController.refreshPosition();
                        }
                    }
                });
		disposables.add(subscription);
    }

    
}
