/*
 * Static entry point for casting a found web video, covering the chain of dialogs and checks that
 * run before the device is told to load it. The usual path is playVideo, createMediaInfo,
 * showNotConnectedDialog, playOrQueue, showResumeDialog, startCast and playMedia, then
 * PlaybackDecisionCallback and the subtitle tasks, startPlaybackFlow, checkRouteThroughPhone,
 * analyzeHls (optionally via HlsAnalysisTask), checkVideoAd, checkRokuWarning and finally
 * startPlayback. startPlayback schedules a delayed DidVideoPlayPrompt. Each step either continues
 * directly or shows a dialog whose buttons continue it. Static fields hold the shared controller,
 * lastUrl and the dialogs currently in use.
 */
package com.gardelia.video.castitall;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.DbQueueItem;
import com.gardelia.video.castitall.download.DownloadHelper;
import com.gardelia.video.castitall.download.DownloadType;
import com.gardelia.video.castitall.queue.QueueHelper;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.AbstractReceiverService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.PlaybackIssue;
import com.garvelin.android.utils.TimeFormatUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.AlwaysDoThisDialog;
import com.garvelin.android.utils.widgets.ContactUsDialog;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.ConvertPreferences;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;
import com.garvelin.cast.util.connectsdkhelper.ui.RouteListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.Callable;

import unnamed.AlertDialogBuilder;
import unnamed.AppDialog;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import unnamed.CastProxyConfig;
import unnamed.DialogAction;
import unnamed.HistoryEntry;
import unnamed.HlsPlaylistParser;
import unnamed.HlsServlet;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import unnamed.ProxyServlet;
import unnamed.StreamServer;
import unnamed.SubtitleServlet;
import unnamed.SubtitlesManager;
import unnamed.ThumbnailServlet;

public class PlaybackLauncher {

    /**
     * Shared controller for the connected device; the connection, capability and device-type
     * checks below all go through it.
     */
    public static final PlaybackController castController = PlaybackController.getInstance((PlaybackControl) null);
    static final String logTag = PlaybackLauncher.class.getSimpleName();
    /**
     * Set by setLastUrl and read by DidVideoPlayPrompt; startPlayback sets it back to null before
     * each load.
     */
    private static String lastUrl = null;
    /**
     * These fields keep the last dialog of each kind, so later calls can test isShowing or dismiss
     * it. Dismiss listeners set the not-connected, resume, failed, already-playing and analyzing
     * ones back to null; loadingDialog is cleared by dismissLoadingDialog.
     */
    private static AppDialog loadingDialog;
    private static Dialog resumeDialog;
    private static Dialog notConnectedDialog;
    private static Dialog videoFailedDialog;
    private static Dialog didPlayDialog;
    private static Dialog alreadyPlayingDialog;
    /**
     * Package-visible because HlsAnalysisTask and HlsAnalysisCallback dismiss it from outside this
     * class.
     */
    static AppDialog analyzingDialog;

    private PlaybackLauncher() {
    }

    /**
     * Builds the media description for a URL chosen from a WebVideo, or returns null for a null or
     * blank URL. The title falls back to the page host, then the file name, then a string
     * resource. The mime comes from the scheme, the matching other source or the extension. Local
     * files also get their size and a lone matching subtitle file.
     */
    public static ExtraInfoMediaInfo createMediaInfo(Context context, WebVideo video, String url, String pageURL, String title) {
        String poster = video.getPoster();
        if (url != null && !"".equals(url.trim())) {
            String videoUrl = url;
            String host = pageURL;
            String iconURL = "http://www.google.com/s2/favicons?domain=" + pageURL;
            // The host is only parsed from http(s) page URLs; otherwise host stays the raw page
            // URL, which may be null, and a parse failure is only logged.
            if (pageURL != null && pageURL.toLowerCase().startsWith("http")) {
                try {
                    host = new URL(pageURL).getHost();
                } catch (MalformedURLException e) {
                    Log.w(logTag, "URL parsing issue " + pageURL, e);
                }
            }
            String displayTitle = title;
            if (displayTitle == null) {
                displayTitle = host;
            }
            List images = new ArrayList();
            // With titles enabled, the images list carries the poster, a default thumbnail and a
            // thumbnail sized for the notification; with titles off it stays empty.
            if (AppSettings.getSendTitle()) {
                addVideoPoster(poster, images);

                //Now thumbnails
                ImageInfo thumbnail = new ImageInfo(ThumbnailServlet.buildThumbnailUrl(url, false));
                thumbnail.setType(ImageInfo.ImageType.Thumb);
                images.add(thumbnail);

                ImageInfo notificationThumb = new ImageInfo(ThumbnailServlet.buildThumbnailUrl(url,
                        context.getResources().getDimensionPixelSize(R.dimen.notification_image_width_height), false));
                notificationThumb.setType(ImageInfo.ImageType.Thumb);
                images.add(notificationThumb);
            }
            // The media type's default mime is the start. rtsp and rtmp schemes override it
            // outright; for other schemes a source whose URL equals videoUrl can refine it.
            String mimeType = mimeTypeFor(video.getMediaType());
            long fileSize = -1;
            if (videoUrl.toLowerCase().startsWith("rtsp://")) {
                mimeType = "application/x-rtsp";
            } else if (videoUrl.toLowerCase().startsWith("rtmp://")) {
                mimeType = "rtmp/mp4";
            } else {
                // Every source is checked, so if several equal videoUrl the last one decides size
                // and mime.
                for (WebVideo.OtherSource source : video.getOtherSources()) {
                    if (source.getSource().equals(videoUrl)) {
                        // When following the chain, source becomes the final link, so the size and
                        // mime below are read from that last source and videoUrl becomes its URL.
                        if (AppSettings.useFinalRedirectAlways) {
                            //Follow the chain of sources to the last one
                            boolean replace = false;
                            while (source.getNextSource() != null) {
                                source = source.getNextSource();
                                replace = true;
                            }
                            if (replace) {
                                videoUrl = source.getSource();
                            }
                        }
                        if (source.getFileSize() >= 0) {
                            fileSize = source.getFileSize();
                        }
                        // Mime preference is the source's own, then its next source's, then one
                        // looked up from the URL extension. An m3u8 extension with no mapped mime
                        // becomes HLS, as does a URL containing both X-Forwarded-For and .m3u8.
                        if (!TextUtils.isEmpty(source.getMime())) {
                            mimeType = source.getMime().toLowerCase();
                        } else if (source.getNextSource() != null && !TextUtils.isEmpty(source.getNextSource().getMime())) {
                            mimeType = source.getNextSource().getMime().toLowerCase();
                        } else {
                            String mediaURLExtension = FileUtils.getFileExtension(videoUrl);
                            String mimeTypeFromURL = MediaUtils.getMimeFromExtension(mediaURLExtension);
                            if (!TextUtils.isEmpty(mimeTypeFromURL)) {
                                mimeType = mimeTypeFromURL;
                            } else {
                                if (mediaURLExtension != null) {
                                    if (mediaURLExtension.toLowerCase().equals("m3u8") ||
                                            (videoUrl.contains("X-Forwarded-For") && videoUrl.toLowerCase().contains(".m3u8"))) {
                                        mimeType = "application/vnd.apple.mpegurl";
                                    }
                                } else if (videoUrl.contains("X-Forwarded-For") && videoUrl.toLowerCase().contains(".m3u8")) {
                                    mimeType = "application/vnd.apple.mpegurl";
                                }
                            }
                            // A result that starts with neither video nor application, such as an
                            // audio or image guess, falls back to the default for the video's
                            // media type.
                            if (mimeType != null && !mimeType.toLowerCase().startsWith("video") && !mimeType.toLowerCase().startsWith("application")) {
                                mimeType = mimeTypeFor(video.getMediaType());
                            }
                        }
                    }
                }
            }
            String noTitle = context.getString(R.string.video_title_for_when_there_is_no_title);
            // The title is kept only when titles are enabled, unless the video is a cached one
            // whose URL already contains the title. For example, a cached file named after its
            // title is sent with the no-title string and an empty host.
            if (AppSettings.getSendTitle() && (videoUrl == null || !video.getCached()
                    || displayTitle == null || !videoUrl.toLowerCase().contains(displayTitle.toLowerCase()))) {
                //Keep the title to at most 30 characters
                if (displayTitle != null && displayTitle.length() > 30) {
                    displayTitle = displayTitle.substring(0, 30);
                }
            } else {
                displayTitle = noTitle;
                host = "";
            }
            //Do we need to add subtitles in the case of a local file?
            if (videoUrl.startsWith("/")) {
                //We assume the address is a local file
                video.setLocked(true);
                // An existing file supplies its own length only when no source already gave a
                // size.
                File possibleLocalFile = new File(videoUrl);
                if (possibleLocalFile.exists()) {
                    if (fileSize < 0) {
                        fileSize = possibleLocalFile.length();

                    }
                    // Names are compared after lower-casing and removing spaces, underscores and
                    // hyphens. So My_Movie-1 becomes mymovie1, and a subtitle named My Movie 1.srt
                    // passes the prefix test.
                    String possibleVideoFileName = FileUtils.removeExtension(possibleLocalFile.getName()).toLowerCase().toLowerCase()
                        .replace(" ", "").replace("_", "").replace("-", "");
                    File parentFile = possibleLocalFile.getParentFile();
                    if (parentFile != null && parentFile.canRead()) {
                        File[] potentialSubtitles = parentFile.listFiles((dir, name) -> {
                            String possibleSubtitleName = name.toLowerCase().replace(" ", "").replace("_", "").replace("-", "");
                            String possibleExtension = FileUtils.getFileExtension(possibleSubtitleName);
                            return possibleSubtitleName.startsWith(possibleVideoFileName) && possibleExtension != null &&
                                    (possibleExtension.endsWith("vtt") || possibleExtension.endsWith("srt"));
                        });

                        // Only a single candidate is attached; none, several, or a null listing
                        // leave the video without one.
                        if (potentialSubtitles != null && potentialSubtitles.length == 1) {
                            File subtitles = potentialSubtitles[0];
                            video.addSubtitle(subtitles.getAbsolutePath());
                        }
                    }
                }
            }
            if (displayTitle == null) {
                //Fall back to the file name
                displayTitle = FileUtils.parseFileName(videoUrl);
            }
            if (displayTitle == null) {
                displayTitle = context.getString(R.string.video_title_for_when_there_is_no_title);
            }
            if (mimeType == null) {
                Log.w(logTag, "Going to use mp4 mime ");
                    mimeType = "video/mp4";
                }
            ExtraInfoMediaInfo connectInfo = new ExtraInfoMediaInfo(video, videoUrl, mimeType, video.getMediaType(), displayTitle, host, images, fileSize, pageURL, title);
            connectInfo.setReferrer(video.getReferrer());
            connectInfo.setUserAgent(video.getUserAgent());
            connectInfo.setOriginHeader(video.getOrigin());
            // A video flagged as selected gets a ready-made HLS analysis, so analyzeHls later
            // finds one present and skips probing.
            if (video.getSelected()) {
                connectInfo.setHlsAnalysis(new HlsPlaylistParser.HlsAnalysis(video.getSelected(), false, null));
            }

            return connectInfo;
        }

        return null;
    }

    /**
     * The isNonEmptyString test also rejects the literal text null, not only empty strings.
     */
    private static void addVideoPoster(String poster, List images) {
        //Posters served from the device itself are not added
        if (isNonEmptyString(poster) && !poster.startsWith("http://127.0.0.1")) {
            ImageInfo videoPoster = new ImageInfo(poster);
            videoPoster.setType(ImageInfo.ImageType.Video_Poster);
            images.add(videoPoster);
        }
    }

    /**
     * Default mime per media type; any type other than IMAGE, VIDEO and AUDIO gets video/mp4, and
     * a null type makes the switch throw NullPointerException.
     */
    protected static String mimeTypeFor(MediaInfo.MediaType mediaType) {
        switch (mediaType) {
            case IMAGE:
                return "image/jpeg";
            case VIDEO:
                return "video/mp4";
            case AUDIO:
                return "audio/mp3";
            default:
                return "video/mp4";
        }
    }

    /**
     * Opens the video list screen holding just this one video, through sendToPlaylist.
     */
    public static void openVideoMenu(Activity activity, WebVideo video) {
        sendToPlaylist(activity, Arrays.asList(video));
    }

    /**
     * Hands the source URL to another app via ACTION_VIEW. Headers are passed both as a flat
     * name/value array extra and as an HTTP headers Bundle, plus a position extra when play
     * history has one.
     */
    public static void openWithExternalPlayer(Activity activity, WebVideo webVideo, WebVideo.OtherSource source) {
        if (webVideo == null || source == null || source.getSource() == null) {
            AppSupport.logException(new Exception("null webvideo or source, odd!"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mime = source.getMime();
        switch (webVideo.getMediaType()) {
            case IMAGE:
                mime = "image/*";
                break;
            case VIDEO:
                mime = "video/*";
                break;
            case AUDIO:
                mime = "audio/*";
                break;
        }
        final HashMap<String, String> params = new HashMap<>();
        // headers alternates name and value, for example User-Agent, its value, Referer, its
        // value; both extras are added only when at least one header was found.
        ArrayList<String> headers = new ArrayList<>();
        putHeader(params, headers, "User-Agent", webVideo.getUserAgent());
        putHeader(params, headers, "Referer", webVideo.getReferrer());
        putHeader(params, headers, "Origin", webVideo.getOrigin());

        String url = source.getSource();
        // The Cookie header is whatever ProxyServlet returns for this exact source URL, and is
        // skipped when empty.
        putHeader(params, headers, "Cookie", ProxyServlet.getCookie(url));

        if (!params.isEmpty()) {
            intent.putExtra("headers", headers.toArray(new String[0]));
            final Bundle bundle = new Bundle();
            for (String key : params.keySet()) {
                bundle.putString(key, params.get(key));
            }

            intent.putExtra("android.media.intent.extra.HTTP_HEADERS", bundle);
        }

        // The history entry's id is what is sent as the position extra; it is sent only when
        // positive and is narrowed to int.
        DbQueueItem playbackHistoryEntry = CastDatabase.getLatestPlayHistoryByUrl(url);
        if (playbackHistoryEntry != null && playbackHistoryEntry.getId() > 0) {
            intent.putExtra("position", (int) playbackHistoryEntry.getId());
        }
        intent.setDataAndType(Uri.parse(url), mime);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(logTag, "Unable to find activity for " + url, e);
            DialogUtils.showErrorDialogSafely(activity,
                    activity.getString(R.string.unable_to_find_activity_title),
                    activity.getString(R.string.unable_to_find_activity_msg) +
                            " " + url, null);
        }
    }

    /**
     * Replaces loadingDialog with a new indeterminate, cancelable progress dialog, shown only if
     * the activity is alive. Runtime errors while building or showing are logged instead of
     * thrown.
     */
    public static void showLoadingDialog(Activity activity, String message) {
        try {
            AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
            builder.title(R.string.please_wait_progress_dialog_title);
            builder.content(message);
            builder.progress(true, 0);
            builder.cancelable(true);
            loadingDialog = builder.build();
            if (UiUtils.isActivityAlive(activity)) {
                loadingDialog.show();
                //Dismiss after 15 seconds
                UiUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the timer fires, so this closes whichever loading
                        // dialog is current then, which may be newer than the one shown above.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            //Still showing after 15 seconds, close it
                            dismissLoadingDialogAsync();
                        }
                    }
                }, 15000);
            }
        } catch (RuntimeException re) {
            Log.w(logTag, re);
        }
    }

    private static void sendToPlaylist(Activity activity, List<WebVideo> videos) {
        NavigationDrawerHandler.openVideoListWithItems(activity, videos);
    }

    /**
     * Writes both proxy choices through one editor with apply, then has AppSettings load the
     * settings again so later checks see them.
     */
    public static void saveProxyPreferences(Activity activity, boolean alwaysProxy, boolean neverShow) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(activity.getString(R.string.pref_never_show_proxy_videos_dialog), neverShow);
        editor.putBoolean(activity.getString(R.string.pref_proxy_videos_always), alwaysProxy).apply();
        //Reload settings
        AppSettings.loadSettings(activity);

    }

    public static void showMustConnectToast(Context context) {
        Toast.makeText(context, R.string.must_first_connect_error_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Gatekeeper before playMedia. Images are refused outright on CCL devices. Transport streams
     * on Cast devices, and media whose capability the device lacks, ask the user whether to try
     * anyway. Everything else goes straight to playMedia.
     */
    protected static void startCast(final AppCompatActivity activity, final ExtraInfoMediaInfo mediaInfo, final long start, boolean forceSkipLiveCheck, long limit) {
        if (castController.isCclDevice() && mediaInfo.getType() == MediaInfo.MediaType.IMAGE) {
            DialogUtils.showErrorDialog(activity,
                    R.string.not_supported_dialog_title, R.string.images_not_supported_on_cast_sdk_2);
        } else if (isTransportStream(mediaInfo.getUrl(), mediaInfo.getMimeType()) && castController.isCastDevice()) {
            AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
            builder.title(R.string.missing_functionality_dialog_title);
            builder.content(activity.getString(R.string.chromecast_ts_support));
            builder.positiveText(R.string.yes_dialog_button);
            builder.negativeText(R.string.no_dialog_button);
            builder.onPositive(new AppDialog.DialogButtonListener() {
                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    // Yes continues with the same start, flag and limit; No only closes the dialog
                    // and ends the chain.
                    playMedia(activity, mediaInfo, start, forceSkipLiveCheck, limit);
                }
            });
            builder.onNegative(new AppDialog.DialogButtonListener() {
                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });
            DialogUtils.showDialogSafely(builder.build(), activity);
        } else {
            // The capability string is derived from the media description and tested against the
            // connected device.
            String modelCapability = MediaInfo.MediaType.convertTypeToCapability(mediaInfo);
            if (castController.deviceHasCapability(modelCapability)) {
                playMedia(activity, mediaInfo, start, forceSkipLiveCheck, limit);
            } else {
                AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
                builder.title(R.string.missing_functionality_dialog_title);
                builder.content(activity.getString(R.string.missing_functionality_dialog_message, castController.getFriendlyName()));
                builder.positiveText(R.string.yes_dialog_button);
                builder.negativeText(R.string.no_dialog_button);
                builder.onPositive(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        playMedia(activity, mediaInfo, start, forceSkipLiveCheck, limit);
                    }
                });
                builder.onNegative(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                DialogUtils.showDialogSafely(builder.build(), activity);
            }
        }
    }

    /**
     * True when MediaUtils classes the mime and URL as HLS; the URL is first passed through
     * resolveMediaUrl, so the resolved address is judged.
     */
    public static boolean needsTsConversion(ExtraInfoMediaInfo mediaInfo) {
        String mimeType = mediaInfo.getMimeType();
        String mediaURL = CastItAllApplication.resolveMediaUrl(mediaInfo.getUrl());
        return (MediaUtils.isHlsContent(mimeType, mediaURL));
    }

    /**
     * Records a header only when its value is non-empty, both in the map and as a name/value pair
     * in the list; the last parameter carries any header value, not just a user agent.
     */
    private static void putHeader(HashMap<String, String> params, ArrayList<String> headers, String key, String webVideoUserAgent) {
        if (!TextUtils.isEmpty(webVideoUserAgent)) {
            params.put(key, webVideoUserAgent);
            headers.add(key);
            headers.add(webVideoUserAgent);
        }
    }

    /**
     * Treats null, empty and the text null, even surrounded by spaces, as missing.
     */
    private static boolean isNonEmptyString(String url) {
        return !TextUtils.isEmpty(url) && !"null".equals(url.trim());
    }

    /**
     * True for URLs already on the local stream server or plain file paths; the routing prompts
     * and suggestions skip these.
     */
    private static boolean isProxyOrLocalUrl(MediaInfo mediaInfo) {
        return mediaInfo.getUrl().startsWith(StreamServer.getServerUrl()) || mediaInfo.getUrl().startsWith("/");
    }

    /**
     * Downloads one subtitle asynchronously through SubtitlesManager. Both callbacks continue via
     * loadSubtitlesThenPlay; the error one sets the skip flag so playback still starts without
     * subtitles.
     */
    static void loadSubtitles(AppCompatActivity activity, final ExtraInfoMediaInfo mediaInfo, final long start, final boolean forceSkipLiveCheck, final long limit, String subtitles) {
        SubtitlesManager subtitlesManager = SubtitlesManager.getInstance();
        SubtitlesManager.SubtitleCallback callback = new SubtitlesManager.SubtitleCallback() {
            @Override
            public void onSubtitleSelected(String url, String subtitles, boolean skipSubs) {
                loadSubtitlesThenPlay(activity, url, subtitles, skipSubs, mediaInfo, start, limit, forceSkipLiveCheck);
            }

            @Override
            public void onSubtitleError(Throwable throwable) {
                Log.w(logTag, "Error getting subtitle", throwable);
                loadSubtitlesThenPlay(activity, null, null, true, mediaInfo, start, limit, forceSkipLiveCheck);
            }

            @Override
            public MediaInfo getMediaInfo() {
                return mediaInfo;
            }
        };
        subtitlesManager.downloadSubtitleAsync(activity, subtitles, mediaInfo, callback);
    }

    /**
     * Entry point from a found video. A null URL is only logged, and a media description that
     * cannot be built stops silently; otherwise showNotConnectedDialog decides between connecting
     * and playing.
     */
    public static void playVideo(final AppCompatActivity activity, final WebVideo video, final String videoURL, final boolean checkLiveStream, String pageURL, String title) {
        if (videoURL == null) {
            Log.w(logTag, "Null url for " + video);
        } else {
            ExtraInfoMediaInfo connectInfo = createMediaInfo(activity, video, videoURL, pageURL, title);
            if (connectInfo != null && connectInfo.getUrl() != null) {
                showNotConnectedDialog(activity, videoURL, connectInfo, checkLiveStream);
            }
        }
    }

    /**
     * Only proceeds with a connected device; otherwise it shows a toast. When non-image media is
     * already playing and the warning is not turned off, the user picks cancel, stop and play, or
     * add to queue. Otherwise showResumeDialog runs directly.
     */
    public static void playOrQueue(final AppCompatActivity activity, final String url, final ExtraInfoMediaInfo media, final boolean checkLiveStream) {
        if (castController.isDeviceConnected()) {
            MediaControl.PlayStateStatus status = castController.getLastPlayStatus();
            if (castController.getMediaInfo() != null && !castController.isNotPlaying(status) && !AppSettings.getSkipVideoAlreadyPlayingDialog()
                    && media.getQueue().getMediaType() != MediaInfo.MediaType.IMAGE) {
                // An earlier already-playing dialog is dismissed before a new one is built, so
                // only one is shown.
                DialogUtils.dismissDialog(alreadyPlayingDialog);
                if (alreadyPlayingDialog == null || !alreadyPlayingDialog.isShowing()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.already_playing);
                    builder.setMessage(R.string.video_already_playing);
                    builder.setNegativeButton(R.string.cancel_dialog_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.stop_and_play_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stop and play goes through the resume check rather than casting at
                            // once.
                            showResumeDialog(activity, url, media, checkLiveStream);
                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.add_to_queue_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            QueueHelper.INSTANCE.addToQueue(activity, media);
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing the field lets the next call build a fresh dialog.
                            alreadyPlayingDialog = null;
                        }
                    });
                    try {
                        if (UiUtils.isActivityAlive(activity)) {
                            alreadyPlayingDialog = builder.create();
                            alreadyPlayingDialog.show();
                        }
                    } catch (Throwable e) {
                        Log.w(logTag, "Error showing dialog", e);
                        AppSupport.logException(e);
                    }
                }
            } else {
                showResumeDialog(activity, url, media, checkLiveStream);
            }
        } else {
            showMustConnectToast(activity);
        }
    }

    /**
     * Posts a SubtitleLoadTask to the UI thread; the url argument becomes its url field, and
     * subtitles becomes its subtitleUrl field.
     */
    public static void loadSubtitlesThenPlay(AppCompatActivity activity, String url, String subtitles, boolean skipSubs, ExtraInfoMediaInfo mediaInfo, long start, long limit, boolean checkLiveStream) {
        UiUtils.runOnUiThreadSafely(new SubtitleLoadTask(skipSubs, mediaInfo, activity, start, limit, checkLiveStream, subtitles, url));
    }

    /**
     * Shows at most one failure dialog at a time. It carries a suggestion chosen from the device,
     * URL, error text and try count, and a support link prefilled with diagnostics, and it sends a
     * VideoError event. The problem code is 0 for an unsupported extension, 1 or 2 for routing
     * through the phone, 3 for the permission or generic help, and 4 when there is no media info.
     */
    public static void showVideoFailedDialog(final AppCompatActivity activity, String errorText, final MediaInfo mediaInfo, final int tries, final boolean checkLiveStream, final MediaPlayer mediaPlayer) {
        if (videoFailedDialog == null || !videoFailedDialog.isShowing()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setNegativeButton(R.string.close_dialog_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            View content = LayoutInflater.from(activity).inflate(R.layout.video_failed_to_play_dialog, null);
            builder.setView(content);
            if (!TextUtils.isEmpty(errorText)) {
                builder.setTitle(activity.getString(R.string.error_loading_video_title_with_error, errorText));
            } else {
                builder.setTitle(R.string.error_loading_video_title);
            }
            View suggestionHolder = content.findViewById(R.id.video_failed_try_suggestion);
            TextView suggestion = content.findViewById(R.id.video_error_extension_problem);

            View.OnClickListener faqClickListener = v -> {
                DialogUtils.dismissDialog(videoFailedDialog);
                getApp(activity).openFaq(activity, PlaybackIssue.FORMAT);
            };
            View.OnClickListener videoFailedFAQClickListener = v -> {
                DialogUtils.dismissDialog(videoFailedDialog);
                getApp(activity).openFaq(activity, PlaybackIssue.VIDEO_FAILED);
            };
            View.OnClickListener error500FAQClickListener = v -> {
                DialogUtils.dismissDialog(videoFailedDialog);
                getApp(activity).openFaq(activity, PlaybackIssue.ERROR_500);
            };
            int problem = 0;
            String videoServletName = null;
            String urlLoaded = "n/a";
            String mime = null;
            String proxyCheckBoxText = activity.getString(R.string.proxy_video_checkbox_for_video_list_dialog);
            String extension = null;
            if (mediaInfo != null) {
                CastItAllApplication app = getApp(activity);
                String url = mediaInfo.getUrl();
                videoServletName = CastItAllApplication.getServletName(url);
                // Only the first two characters of the servlet name go into the report.
                if (videoServletName != null && videoServletName.length() > 2) {
                    videoServletName = videoServletName.substring(0, 2);
                }
                urlLoaded = CastItAllApplication.resolveMediaUrl(url);
                mime = mediaInfo.getMimeType();
                extension = FileUtils.getFileExtension(urlLoaded);
                String mimeSubType = MediaUtils.getMediaSubtype(mime);
                // A missing extension, or one longer than three characters, is replaced by the
                // mime subtype. So webm gives way to the subtype, while mp4 is kept.
                if (extension == null || extension.length() > 3) {
                    extension = mimeSubType;
                }
                if (TextUtils.isEmpty(extension)) {
                    extension = mimeSubType;
                }
                View.OnClickListener tryThroughPhoneListener = v -> {
                    DialogUtils.dismissDialog(videoFailedDialog);
                    // Retrying wraps plain MediaInfo in an ExtraInfoMediaInfo and restarts from
                    // showNotConnectedDialog with the flag set to true.
                    ExtraInfoMediaInfo info = (mediaInfo instanceof ExtraInfoMediaInfo) ? (ExtraInfoMediaInfo) mediaInfo : new ExtraInfoMediaInfo(mediaInfo);
                    showNotConnectedDialog(activity, url, info, true);
                };

                String deviceName = castController.getFriendlyName();
                UserAgentManager.getCurrentProfile();
                // If the extension is still empty, the two stream mimes map to m3u8 and ts so the
                // support check below has something to test.
                if (TextUtils.isEmpty(extension) && mime != null) {
                    if (mime.equals("application/vnd.apple.mpegurl")) {
                        extension = "m3u8";
                    } else if (mime.equals("video/mp2t")) {
                        extension = "ts";
                    }
                }
                TextView playError = content.findViewById(R.id.video_error_instructions);
                playError.setText(activity.getString(R.string.error_playing_video_instructions, deviceName, activity.getString(R.string.app_name)));
                // A null or supported extension means the format is not blamed, so the suggestion
                // depends on device and routing; an unsupported one is named in upper case.
                if (extension == null || castController.isSupportedByService(extension)) {
                    // Routing through the phone is only suggested for remote URLs with fewer than
                    // five tries, so the -1 from DidVideoPlayPrompt qualifies. Samsung or WD TV
                    // devices get a message naming the device.
                    if (!castController.isSamsungOrWdTv() && !isProxyOrLocalUrl(mediaInfo) && tries < 5) {
                        suggestion.setText(activity.getString(R.string.error_try_routing_through_phone, proxyCheckBoxText));
                        suggestionHolder.setOnClickListener(tryThroughPhoneListener);
                        problem = 1;
                    } else if (castController.isSamsungOrWdTv() && !isProxyOrLocalUrl(mediaInfo) && tries < 5) {
                        suggestion.setText(activity.getString(R.string.error_playing_try_routing_video_through_phone, deviceName, proxyCheckBoxText));
                        suggestionHolder.setOnClickListener(tryThroughPhoneListener);
                        problem = 2;
                    } else if (castController.isSamsungConnected() && "500".equals(errorText)) {
                        suggestion.setText(R.string.make_sure_tv_has_permission);
                        suggestionHolder.setOnClickListener(error500FAQClickListener);
                        problem = 3;
                    } else {
                        suggestion.setText(R.string.error_playing_error_help_local_video);
                        suggestionHolder.setOnClickListener(videoFailedFAQClickListener);
                        problem = 3;
                    }
                } else {
                    suggestion.setText(activity.getString(R.string.error_playing_extension_problem, extension.toUpperCase(), deviceName));
                    suggestionHolder.setOnClickListener(faqClickListener);
                    problem = 0;
                }
            } else {
                suggestion.setText(R.string.error_playing_error_help_local_video);
                suggestionHolder.setOnClickListener(videoFailedFAQClickListener);
                problem = 4;
            }
            View trySupport = content.findViewById(R.id.contact_support);
            String finalUrlLoaded = urlLoaded;
            String finalMime = mime;
            int finalProblem = problem;
            String finalVideoServletName = videoServletName;
            View.OnClickListener showSendHelp = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The support body lists, separated by blank lines, the loaded URL, the
                    // playlist id, the device model and services, and the receiver info. It then
                    // adds the OS release, the mime, and the prefixed storage permission (W),
                    // problem code (M), servlet prefix (P), tries (T) and flag (FP).
                    String body = finalUrlLoaded;
                    if (mediaInfo instanceof ExtraInfoMediaInfo) {
                        body += "\n \n" + ((ExtraInfoMediaInfo) mediaInfo).getPlaylistId();
                    }
                    if (castController.isDeviceConnected()) {
                        body += "\n \n" + castController.getModelName();
                        ConnectableDevice connectedDevice = castController.getConnectedDevice();
                        if (connectedDevice != null) {
                            Collection<DeviceService> serviceNames = connectedDevice.getServices();
                            if (serviceNames != null) {
                                for (DeviceService deviceService : serviceNames) {
                                    body += "\n \n" + deviceService.getServiceName();
                                }
                            }
                        }
                    }
                    if (mediaPlayer != null && mediaPlayer instanceof AbstractReceiverService) {
                        body += "\n \nTV: " + ((AbstractReceiverService) mediaPlayer).getDeviceInfo();
                    }

                    body += "\n \n" + Build.VERSION.RELEASE;
                    body += "\n \n" + finalMime;
                    body += "\n \nW:" + PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    body += "\n \nM:" + finalProblem;
                    body += "\n \nP:" + finalVideoServletName;
                    body += "\n \nT:" + tries;
                    body += "\n \nFP:" + checkLiveStream;
                    ContactUsDialog.ContactUsDialogBuilder contactUsDialogBuilder = new ContactUsDialog.ContactUsDialogBuilder(activity, new ContactUsDialog.ResponseValidator() {
                        @Override
                        public boolean isEmailExpected() {
                            return false;
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                    contactUsDialogBuilder.setRadioGroup1LabelRes(R.string.contact_us_video_failed_did_video_play_on_the_phone);
                    contactUsDialogBuilder.setRadioGroup2Label(activity.getString(R.string.contact_us_video_failed_did_you_try_route_through_phone, proxyCheckBoxText));
                    contactUsDialogBuilder.setRadioGroup3LabelRes(R.string.contact_us_video_failed_did_you_try_to_reboot);
                    contactUsDialogBuilder.setSubjectPrefix("Video failed for");
                    contactUsDialogBuilder.setHeaderText(body);
                    contactUsDialogBuilder.show();
                }
            };
            trySupport.setOnClickListener(showSendHelp);

            // The dialog is only created and shown for a live activity; if that throws, the field
            // is cleared so a later failure can show again.
            if (UiUtils.isActivityAlive(activity)) {
                try {
                    videoFailedDialog = builder.create();
                    DialogUtils.setDefaultDialogWidth(videoFailedDialog);
                    videoFailedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            videoFailedDialog = null;
                        }
                    });
                    videoFailedDialog.show();
                } catch (RuntimeException re) {
                    Log.w(logTag, re);
                    videoFailedDialog = null;
                }
            }
            // The event is sent even when the dialog could not be shown; forcingProxy reports the
            // checkLiveStream flag.
            Map<String, String> eventParams = CastItAllApplication.buildCastMetrics(mediaPlayer, mediaInfo);
            eventParams.put("ipMatch", String.valueOf(HttpClientUtils.isIpsMatch()));
            eventParams.put("forcingProxy", String.valueOf(checkLiveStream));
            eventParams.put("mime", mediaInfo == null ? "null info" : mediaInfo.getMimeType());
            eventParams.put("count", String.valueOf(tries));
            AppSupport.sendEvent("VideoError", eventParams);
        }
    }

    /**
     * An entry stays fresh for two minutes. With timestamp 1,000,000 and now 1,100,000, the sum
     * 1,120,000 is not earlier than now, so it is fresh; at 1,130,000 it is stale.
     */
    public static boolean isSubtitleFresh(HistoryEntry browsingHistoryItem) {
        return browsingHistoryItem.getTimestamp() + DateUtils.MINUTE_IN_MILLIS * 2 >= System.currentTimeMillis();
    }

    private static CastItAllApplication getApp(Activity activity) {
        return ((CastItAllApplication) activity.getApplication());
    }

    /**
     * Matches a ts extension on the lower-cased URL, or the exact, case-sensitive mime video/mp2t;
     * && binds before ||, so either half alone suffices.
     */
    private static boolean isTransportStream(String videoURL, String mimeType) {
        return (videoURL != null && "ts".equals(FileUtils.getFileExtension(videoURL.toLowerCase())) ||
                mimeType != null && "video/mp2t".equals(mimeType));
    }

    /**
     * blob: URLs are rejected at once with the failure dialog and a try count of 0. Otherwise a
     * check runs on the IO scheduler, and its Boolean reaches PlaybackDecisionCallback on the main
     * thread. That callback also gets the two newest browsing-history entries. An error in the
     * check is passed on as TRUE so playback still proceeds.
     */
    public static void playMedia(final AppCompatActivity activity, ExtraInfoMediaInfo mediaInfo, long start, boolean forceSkipLiveCheck, long limit) {
        String videoUrl = mediaInfo.getUrl();
        if (videoUrl.toLowerCase().startsWith("blob:")) {
            showVideoFailedDialog(activity, activity.getString(R.string.unsupported_protocol_before_playback, videoUrl), mediaInfo, 0, forceSkipLiveCheck,
                    castController.getMediaPlayer());
        } else {

            List<HistoryEntry> browsingHistoryList = BrowsingHistory.getHistory();
            HistoryEntry first = browsingHistoryList.isEmpty() ? null : browsingHistoryList.get(0);
            HistoryEntry second = browsingHistoryList.size() > 1 ? browsingHistoryList.get(1) : null;

            List<String> subtitles = mediaInfo.getQueue().getSubtitles();
            final boolean dontUseSubtitles = AppPreferences.getDontUseSubtitles(activity);
            Callable<Boolean> checkSubtitleAutoSelect = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    //If we have a single subtitle don't prompt
                    if (subtitles.size() == 1 && !dontUseSubtitles) {
                        String subtitlePath = subtitles.get(0);
                        if (subtitlePath.toLowerCase().startsWith("http")) {
                            //Remote subtitle, load it directly
                            loadSubtitles(activity, mediaInfo, start, forceSkipLiveCheck, limit, subtitlePath);
                            // FALSE makes PlaybackDecisionCallback do nothing, because
                            // loadSubtitles now continues playback itself.
                            return Boolean.FALSE;
                        } else {
                            // A single local subtitle is prepared as a file, turned into a servlet
                            // URL and set on the media; TRUE then lets the callback continue as
                            // usual.
                            String subsUrl = SubtitlesManager.getInstance().prepareSubtitleFile(new File(subtitlePath), true);
                            if (subsUrl != null) {
                                String subtitleUrl = SubtitleServlet.getSubtitleUrl(subsUrl);
                                castController.setSubtitleInfo(activity, mediaInfo, subtitleUrl, "na");
                            }
                        }
                    }
                    return Boolean.TRUE;
                }
            };
            PlaybackDecisionCallback callback = new PlaybackDecisionCallback(mediaInfo, dontUseSubtitles, first, second, activity, start, forceSkipLiveCheck, limit, browsingHistoryList);
            // The disposable is handed to notifyPlayerEvent, so an AdSupportedActivity keeps track
            // of it.
            notifyPlayerEvent(Observable.fromCallable(checkSubtitleAutoSelect).observeOn(MainThreadScheduler.mainThread()).subscribeOn(IoScheduler.io()).subscribe(callback, e -> callback.accept(Boolean.TRUE)), activity);
        }
    }

    /**
     * Offers resuming from the app's own play history or from the position the web page recorded,
     * or starting over. When resume prompts are off, the media is an image, the device cannot
     * seek, or neither position qualifies, it calls startCast from 0 with limit -1.
     */
    public static void showResumeDialog(final AppCompatActivity activity, final String url, final ExtraInfoMediaInfo media, final boolean checkLiveStream) {
        getApp(activity);
        String mediaURL = CastItAllApplication.resolveMediaUrl(media.getUrl());
        boolean isExtraInfo = media instanceof ExtraInfoMediaInfo;
        // Play history is looked up by the resolved URL plus the video's page URL. The entry's id
        // is taken as the position and its updated value as the duration, with -1 for both when
        // there is no entry.
        DbQueueItem historyEntry = CastDatabase.getPlayHistoryByUrlAndTitle(mediaURL,
                isExtraInfo && media.getQueue() != null ? media.getQueue().getPageUrl() : null);
        final long lastPosition;
        final long lastDuration;
        if (historyEntry != null) {
            lastPosition = historyEntry.getId();
            lastDuration = historyEntry.getUpdated();
        } else {
            lastPosition = -1;
            lastDuration = -1;
        }
        WebVideo video;
        WebVideo.OtherSource source;
        final long pagePosition;
        final long pageDuration;
        // The page position and duration come from the source matching url; without such a source
        // both are -1.
        if (isExtraInfo && (video = media.getQueue()) != null && (source = video.findOtherSource(url)) != null) {
            pagePosition = source.getPosition();
            pageDuration = source.getDuration();
        } else {
            pageDuration = -1;
            pagePosition = -1;
        }
        // Last played needs a positive position and duration. The web page needs a positive
        // duration and a position above 15000, so a page stopped at 10000 is not offered.
        boolean canResumeLastPlayed = lastPosition > 0 && lastDuration > 0;
        boolean canResumeWebPage = pageDuration > 0 && pagePosition > 15000;
        if (!AppSettings.getNeverAskToResume() && media.getType() != MediaInfo.MediaType.IMAGE && castController.hasSeekCapability()
                && (canResumeLastPlayed || canResumeWebPage)) {
            AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
            builder.cancelable(true);
            builder.title(R.string.resume_title);
            builder.positiveText(R.string.start_over);
            builder.onPositive(new AppDialog.DialogButtonListener() {
                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    startCast(activity, media, 0L, checkLiveStream, -1L);
                }
            });
            builder.negativeText(R.string.cancel_dialog_button);
            builder.onNegative(new AppDialog.DialogButtonListener() {
                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });
            View content = activity.getLayoutInflater().inflate(R.layout.playback_resume_dialog, null);
            builder.customView(content, false);
            View lastPlayedButton = content.findViewById(R.id.last_played_play_button);
            View webPageButton = content.findViewById(R.id.web_page_play_button);
            View lastPlayedRow = content.findViewById(R.id.last_played_play_row);
            View webPageRow = content.findViewById(R.id.web_page_play_row);
            TextView lastPlayedLabel = (TextView) content.findViewById(R.id.last_played_progress_label);
            TextView webPageLabel = (TextView) content.findViewById(R.id.web_page_progress_label);
            ProgressBar lastPlayedProgress = (ProgressBar) content.findViewById(R.id.last_played_progress_bar);
            ProgressBar webPageProgress = (ProgressBar) content.findViewById(R.id.web_page_progress_bar);
            View lastPlayedLayout = content.findViewById(R.id.resume_from_last_played_layout);
            View webPageLayout = content.findViewById(R.id.resume_from_web_page_layout);
            if (canResumeLastPlayed) {
                lastPlayedLayout.setVisibility(View.VISIBLE);
                // Multiplying before dividing keeps precision in long arithmetic: position 30000
                // of 120000 gives 3,000,000 / 120000 = 25.
                lastPlayedProgress.setProgress((int) (lastPosition * 100L / lastDuration));
                lastPlayedLabel.setText(activity.getString(R.string.played_progress_video_list_item,
                        TimeFormatUtils.formatDuration(lastPosition), TimeFormatUtils.formatDuration(lastDuration)));
            } else {
                lastPlayedLayout.setVisibility(View.GONE);
            }
            if (canResumeWebPage) {
                webPageLayout.setVisibility(View.VISIBLE);
                webPageProgress.setProgress((int) (100L * pagePosition / pageDuration));
                webPageLabel.setText(activity.getString(R.string.played_progress_video_list_item,
                        TimeFormatUtils.formatDuration(pagePosition), TimeFormatUtils.formatDuration(pageDuration)));
            } else {
                webPageLayout.setVisibility(View.GONE);
            }
            // A resume dialog already showing blocks this one, and the newly built content is
            // dropped.
            if (UiUtils.isActivityAlive(activity) && (resumeDialog == null || !resumeDialog.isShowing())) {
                resumeDialog = builder.build();
                resumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resumeDialog = null;
                    }
                });
                View.OnClickListener resumeLastPlayed = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog(resumeDialog);
                        // Resuming passes the saved duration as startCast's limit argument.
                        startCast(activity, media, lastPosition, checkLiveStream, lastDuration);
                    }
                };
                lastPlayedButton.setOnClickListener(resumeLastPlayed);
                lastPlayedRow.setOnClickListener(resumeLastPlayed);
                View.OnClickListener resumeWebPage = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog(resumeDialog);
                        // Same as above, but with the web page's position and duration.
                        startCast(activity, media, pagePosition, checkLiveStream, pageDuration);
                    }
                };
                webPageButton.setOnClickListener(resumeWebPage);
                webPageRow.setOnClickListener(resumeWebPage);
                if (UiUtils.isActivityAlive(activity)) {
                    try {
                        resumeDialog.show();
                    } catch (RuntimeException re) {
                        AppSupport.logException(re);
                        Log.w(logTag, re);
                    }
                }
            }
        } else {
            startCast(activity, media, 0L, checkLiveStream, -1L);
        }
    }

    /**
     * Points the media at a TS stream that HlsServlet builds from the proxied playlist URL and the
     * current analysis. It marks the media video/MP2T and continues at checkRouteThroughPhone,
     * skipping the convert dialog.
     */
    private static void convertToTs(ExtraInfoMediaInfo mediaInfo, String url, AppCompatActivity activity, long start, long limit, boolean checkLiveStream) {
        mediaInfo.setUrl(HlsServlet.buildStreamTsUrl(CastProxyConfig.makeServerProxyUrl(url, false, null), mediaInfo.getHlsAnalysis()));
        mediaInfo.setMimeType("video/MP2T");
        if (PermissionUtils.isDebugMode()) {
            String message = "Sending new m3u8 to ts address " + mediaInfo.getUrl();
        }
        checkRouteThroughPhone(activity, mediaInfo, start, limit, checkLiveStream);
    }

    public static void setLastUrl(String url) {
        lastUrl = url;
    }

    /**
     * Only an AdSupportedActivity keeps the subscription; for any other activity it is not
     * tracked.
     */
    static void notifyPlayerEvent(Disposable subscribe, AppCompatActivity activity) {
        if (activity instanceof AdSupportedActivity) {
            ((AdSupportedActivity) activity).addDisposable(subscribe);
        }
    }

    /**
     * The message text is read here, and the dialog itself is shown by a runnable handed to
     * runOnUiThreadSafely.
     */
    public static void showLoading(Activity activity) {
        final String message = activity.getString(R.string.loading_media);
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog(activity, message);
            }
        });
    }

    /**
     * Final step of the chain. It shows the loading dialog, clears lastUrl and asks the
     * application to load the media. It also pauses page videos in a WebBrowser and, with the
     * proxy disabled, logs the source page's host. When the played prompt is enabled it schedules
     * DidVideoPlayPrompt.
     */
    private static void startPlayback(AppCompatActivity activity, MediaInfo mediaInfo, long start, long limit, boolean checkLiveStream) {
        showLoading(activity);
        setLastUrl(null);
        CastItAllApplication applicationContext = getApp(activity);
        // The fourth argument is always false from here; start, limit and flag pass through
        // unchanged.
        applicationContext.loadMedia(mediaInfo, start, limit, false, checkLiveStream);
        long now = System.currentTimeMillis();
        mediaInfo.getUrl();
        if (activity instanceof WebBrowser) {
            WebBrowser browser = (WebBrowser) activity;
            browser.pauseVideosOnUiThread();
        }
        if (AppSettings.getProxyDisabled()) {
            //Log the host of the page the video came from
            ExtraInfoMediaInfo ef = mediaInfo instanceof ExtraInfoMediaInfo ? (ExtraInfoMediaInfo) mediaInfo : null;
            if (ef != null) {
                // The playlist id is parsed as a URL, and only its host is logged; a malformed
                // value is logged as a warning.
                String url = ef.getPlaylistId();
                if (url != null) {
                    try {
                        URL urlObj = new URL(url);
                        String host = urlObj.getHost();
                        if (host != null) {
                            applicationContext.logEvent("video_page_domain", host, (String) null);
                        }
                    } catch (MalformedURLException e) {
                        Log.w(logTag, "Unable to parse url " + url);
                    }

                }
            }
        }
        if (AppSettings.getPlayedDialog()) {
            // The prompt waits 10000 ms when the device cannot report play status, 60000 ms on
            // Cast devices, and 30000 ms otherwise.
            long pollDelay = 30000;
            if (!castController.isPlayStatusSupported()) {
                pollDelay = 10000;
            } else if (castController.isCastDevice()) {
                pollDelay = 60000;
            }
            UiUtils.getMainHandler().postDelayed(new DidVideoPlayPrompt(mediaInfo, activity, checkLiveStream), pollDelay);
        }
    }

    /**
     * With no device connected, shows a dialog of alternatives: connect, download, add to queue,
     * open with another app, or more options. With a device already connected it goes straight to
     * playOrQueue.
     */
    public static void showNotConnectedDialog(final AppCompatActivity activity, final String url, final ExtraInfoMediaInfo media, boolean checkLiveStream) {
        if (!castController.isDeviceConnected()) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View not_connected = inflater.inflate(R.layout.not_connected_dialog, null);
            AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
            builder.title(R.string.not_connected);
            builder.cancelable(true);
            builder.customView(not_connected, true);
            builder.onPositive(new AppDialog.DialogButtonListener() {
                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.positiveText(R.string.close_dialog_button);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    notConnectedDialog = null;
                }
            });
            AppDialog tmp = builder.build();
            View connectOptions = not_connected.findViewById(R.id.connect);
            final AppDialog dialog = tmp;
            connectOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissDialog(dialog);
                    // The device may have connected while the dialog was open, so this checks
                    // again. If not connected, it passes url, media and flag in a
                    // ConnectionSessionInfo for the connect flow.
                    if (!castController.isDeviceConnected()) {
                        castController.onConnectButtonClicked(activity, true, new ConnectionSessionInfo(url, media, checkLiveStream));
                    } else {
                        playOrQueue(activity, url, media, checkLiveStream);
                    }
                }
            });

            View play_url = not_connected.findViewById(R.id.download);
            play_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebVideo video = media.getQueue();
                    // Videos from YouTube pages are refused for download with an error dialog, and
                    // the not-connected dialog stays open.
                    if (video.getPageUrl() != null && video.getPageUrl().contains("youtube.com/")) {
                        DialogUtils.showErrorDialog(activity, R.string.youtube_error_title, R.string.youtube_error_message);
                    } else {
                        DialogUtils.dismissDialog(dialog);
                        Uri uri = Uri.parse(url);
                        DownloadHelper.startDownload(activity, video, url, DownloadType.VIDEO);
                    }
                }
            });

            View addToPlaylist = not_connected.findViewById(R.id.addToPlaylist);
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissDialog(dialog);
                    WebVideo video = media.getQueue();
                    // The queue entry is rebuilt by createMediaInfo from the video's own page URL
                    // and title, not taken from the media passed in.
                    QueueHelper.INSTANCE.addToQueue(activity, createMediaInfo(activity, video, url, video.getPageUrl(), video.getTitle()));
                }
            });

            View openWith = not_connected.findViewById(R.id.open_with);
            openWith.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissDialog(dialog);
                    // The external player gets the source matching url; openWithExternalPlayer
                    // logs and returns when there is none.
                    openWithExternalPlayer(activity, media.getQueue(), media.getQueue().findOtherSource(url));
                }
            });

            View moreOptions = not_connected.findViewById(R.id.more_options);
            moreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissDialog(dialog);
                    // After the video list opens, a WebBrowser also starts a fresh video search;
                    // errors there are logged and reported instead of propagating.
                    openVideoMenu(activity, media.getQueue());
                    try {
                        if (activity instanceof WebBrowser) {
                            WebBrowser webBrowser = ((WebBrowser) activity);
                            webBrowser.getVideoSearcher().searchForVideos();
                        }
                    } catch (Throwable e) {
                        Log.w(logTag, "Error searching for videos", e);
                        AppSupport.logException(e);
                    }
                }
            });


            // Only one not-connected dialog is shown at a time; the field is set after show
            // succeeds, so a failed show leaves it unchanged.
            if (UiUtils.isActivityAlive(activity) && (notConnectedDialog == null || !notConnectedDialog.isShowing())) {
                if (dialog == null) {
                    throw new NullPointerException("Dialog is null");
                }
                try {
                    dialog.show();
                    notConnectedDialog = dialog;
                } catch (RuntimeException re) {
                    Log.w(logTag, re);
                }
            }
        } else {
            playOrQueue(activity, url, media, checkLiveStream);
        }
    }

    /**
     * Probes HLS at most once per media. It runs only when no analysis is stored, live-stream
     * checking is on, the content is HLS, and the device is a Cast device or the URL is on the HLS
     * servlet. In that case it shows an analyzing dialog and runs HlsAnalysisTask, which resumes
     * at checkVideoAd. In every other case checkVideoAd runs right away.
     */
    private static void analyzeHls(AppCompatActivity activity, ExtraInfoMediaInfo mediaInfo, long start, long limit, boolean checkLiveStream) {
        boolean check = false;
        if (mediaInfo.getHlsAnalysis() == null && AppSettings.getCheckLiveStream()) {
            if (needsTsConversion(mediaInfo) && (castController.isCastDevice() || mediaInfo.getUrl().startsWith(HlsServlet.getServerPlusPrefix()))) {
                DialogUtils.dismissDialog(analyzingDialog);
                AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
                builder.title(R.string.analyzing_video_dialog_title);
                builder.content(R.string.please_wait);
                builder.progress(true, 0);
                builder.dismissListener(di -> analyzingDialog = null);

                AppDialog dialog = builder.build();
                // The field is set only if the dialog was actually shown; its dismiss listener
                // clears it again.
                if (DialogUtils.showDialogSafely(dialog, activity)) {
                    analyzingDialog = dialog;
                }
                check = true;
                CastItAllApplication.mainExecutor.execute(new HlsAnalysisTask(mediaInfo, activity, start, limit, checkLiveStream));
            }
        }
        if (!check) {
            checkVideoAd(activity, mediaInfo, start, limit, checkLiveStream);
        }
    }

    /**
     * Asks before playing on a legacy Roku when the URL is remote and no choice is saved. The
     * country must be Mexico, or the app must report MXN or MXV currency. Either answer records
     * the choice, permanently or just for now, and then starts playback.
     */
    private static void checkRokuWarning(AppCompatActivity activity, MediaInfo mediaInfo, long start, long limit, boolean checkLiveStream) {
        String isoCountry = "";
        try {
            Configuration configuration = activity.getResources().getConfiguration();
            Locale locale = configuration.locale;
            // getISO3Country can throw MissingResourceException; isoCountry then stays empty, so
            // only the currency checks can trigger the warning.
            isoCountry = locale.getISO3Country();
        } catch (MissingResourceException mre) {
            Log.w(logTag, mre);
        }
        //Only for videos that are not served from the local server
        if (mediaInfo.getUrl() != null && !mediaInfo.getUrl().startsWith(StreamServer.getServerUrl()) &&
                !AppSettings.getNeverAskMxRokuVideos() && !AppSettings.getEnableMxRokuVideos() && castController.isRokuLegacyConnected() &&
                ("MEX".equalsIgnoreCase(isoCountry) || getApp(activity).hasCurrencyCode("MXN") ||
                        getApp(activity).hasCurrencyCode("MXV"))) {
            AlwaysDoThisDialog.AlwaysDoThisDialogBuilder builder = new AlwaysDoThisDialog.AlwaysDoThisDialogBuilder(activity);
            builder.setTitle(R.string.roku_video_warning);
            builder.setMessageRes(R.string.roku_video_warning_message);
            builder.setPositiveButton(R.string.yes_dialog_button, new AlwaysDoThisDialog.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean alwaysDoThis) {
                    // With the always box ticked the choice is saved through the activity;
                    // otherwise only the current setting changes.
                    if (alwaysDoThis) {
                        AppSettings.setMxRokuVideos(activity, true);
                    } else {
                        AppSettings.setEnableMxRokuVideos(true);
                    }
                    startPlayback(activity, mediaInfo, start, limit, checkLiveStream);
                }
            });
            builder.setNegativeButton(R.string.no_dialog_button, new AlwaysDoThisDialog.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean alwaysDoThis) {
                    if (alwaysDoThis) {
                        AppSettings.setMxRokuVideos(activity, false);
                    } else {
                        AppSettings.setEnableMxRokuVideos(false);
                    }
                    startPlayback(activity, mediaInfo, start, limit, checkLiveStream);


                }
            });
            if (UiUtils.isActivityAlive(activity)) {
                builder.show();
            }
        } else {
            startPlayback(activity, mediaInfo, start, limit, checkLiveStream);
        }
    }

    /**
     * Unless the flag is already set, asks whether to route through the phone for remote URLs on
     * Samsung or WD TV devices or from autoplay sources. The prompt is skipped when the user chose
     * never to ask or always to proxy. Yes continues with the flag set to true, No keeps the
     * incoming flag, and either can be saved via saveProxyPreferences.
     */
    private static void checkRouteThroughPhone(AppCompatActivity activity, ExtraInfoMediaInfo mediaInfo, long start, long limit, boolean checkLiveStream) {
        // Autoplay is read from the WebVideo behind the media.
        boolean isAutoPlay = mediaInfo instanceof ExtraInfoMediaInfo && ((ExtraInfoMediaInfo) mediaInfo).getQueue().getAutoPlay();
        if (!checkLiveStream && (castController.isSamsungOrWdTv() || isAutoPlay) && !isProxyOrLocalUrl(mediaInfo) &&
                !AppSettings.getNeverShowProxyVideosDialog() && !AppSettings.getProxyVideosAlways()) {
            AlwaysDoThisDialog.AlwaysDoThisDialogBuilder adb = new AlwaysDoThisDialog.AlwaysDoThisDialogBuilder(activity);
            adb.setTitle(R.string.route_video_through_phone_dialog_title);
            adb.setMessage(activity.getString(R.string.route_video_through_phone_dialog_message, castController.getFriendlyName()));
            adb.setPositiveButton(R.string.yes_dialog_button, new AlwaysDoThisDialog.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean alwaysDoThis) {
                    if (alwaysDoThis) {
                        //Set shared preferences for future
                        saveProxyPreferences(activity, true, true);
                    }
                    // Yes forces the flag to true for the rest of the chain, which the failure
                    // report later shows as forcingProxy.
                    analyzeHls(activity, mediaInfo, start, limit, true);
                }
            });
            adb.setNegativeButton(R.string.no_dialog_button, new AlwaysDoThisDialog.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean alwaysDoThis) {
                    if (alwaysDoThis) {
                        //Set shared preferences for future
                        saveProxyPreferences(activity, false, true);
                    }
                    analyzeHls(activity, mediaInfo, start, limit, checkLiveStream);
                }
            });
            if (UiUtils.isActivityAlive(activity)) {
                adb.show();
            }
        } else {
            analyzeHls(activity, mediaInfo, start, limit, checkLiveStream);
        }

    }

    /**
     * Runs once subtitles are settled, and treats HLS content as m3u8. When the device lacks m3u8
     * support and is not a Cast device, the convert dialog may decide the next step. onStarted
     * keeps the URL and goes to checkRouteThroughPhone; onStopped converts to TS first. Otherwise
     * checkRouteThroughPhone runs directly.
     */
    public static void startPlaybackFlow(AppCompatActivity activity, ExtraInfoMediaInfo mediaInfo, long start, long limit, boolean checkLiveStream) {
        boolean needsTs = needsTsConversion(mediaInfo);
        String url = CastItAllApplication.resolveMediaUrl(mediaInfo.getUrl());
        String urlLoaded = url;
        String extension = FileUtils.getFileExtension(urlLoaded);
        // For example, HLS served from a URL ending in php is still judged as m3u8 for the support
        // check below.
        if (needsTs && (extension == null || !"m3u8".equals(extension))) {
            //HLS content is treated as m3u8
            extension = "m3u8";
        }

        // && binds tighter than ||, so always-convert only overrides the Tizen and Actions Micro
        // exclusion, not the HLS, support and Cast conditions.
        if (needsTs && !castController.isSupportedByService(extension) && !castController.isCastDevice() && (
                !castController.isTizenConnected() && !castController.isActionsMicroDevice() || ConvertPreferences.isConvertAlwaysEnabled(activity))) {
            ConvertPreferences.showConvertDialog(activity, new RouteListener() {
                @Override
                public void onStarted() {
                    checkRouteThroughPhone(activity, mediaInfo, start, limit, checkLiveStream);
                }

                @Override
                public void onStopped() {
                    convertToTs(mediaInfo, urlLoaded, activity, start, limit, checkLiveStream);
                }
            });
        } else {
            checkRouteThroughPhone(activity, mediaInfo, start, limit, checkLiveStream);
        }
    }

    /**
     * activity must be an AdSupportedActivity; the cast below throws ClassCastException otherwise.
     * Media the activity reports as blocked counts as an ad. With the never-ask setting an ad is
     * cast or skipped with a toast; without it the user is asked and the answer saved via
     * setCastVideoAdsPrefs. Non-ads go straight to checkRokuWarning.
     */
    static void checkVideoAd(final AppCompatActivity activity, final ExtraInfoMediaInfo mediaInfo, final long start, final long limit, final boolean checkLiveStream) {
        AdSupportedActivity adSupportedActivity = (AdSupportedActivity) activity;
        boolean hasAd = adSupportedActivity.isCurrentMediaBlocked(mediaInfo);
        if (hasAd) {
            if (AppSettings.getNeverAskCastVideoAds()) {
                if (!AppSettings.getNeverCastVideoAds()) {
                    checkRokuWarning(activity, mediaInfo, start, limit, checkLiveStream);
                } else {
                    Toast.makeText(activity, R.string.skipping_video_ad, Toast.LENGTH_LONG).show();
                    Log.w(logTag, "Not casting video ad because user chose to never do that");
                }
            } else {
                //Ask before casting the ad
                AlwaysDoThisDialog.AlwaysDoThisDialogBuilder builder = new AlwaysDoThisDialog.AlwaysDoThisDialogBuilder(activity);
                builder.setTitle(R.string.video_ad_warning_dialog_title);
                builder.setMessageRes(R.string.video_ad_warning_dialog_message);
                builder.setNegativeButton(R.string.video_ad_warning_dialog_no_button, new AlwaysDoThisDialog.ButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean alwaysDoThis) {
                        // Declining only shows a toast; the chain stops here.
                        AppSettings.setCastVideoAdsPrefs(activity, true, alwaysDoThis);
                        dialog.dismiss();
                        Toast.makeText(activity, R.string.skipping_video_ad, Toast.LENGTH_LONG).show();
                    }
                });
                builder.setPositiveButton(R.string.video_ad_warning_dialog_yes_button, new AlwaysDoThisDialog.ButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean alwaysDoThis) {
                        AppSettings.setCastVideoAdsPrefs(activity, false, alwaysDoThis);
                        checkRokuWarning(activity, mediaInfo, start, limit, checkLiveStream);
                    }
                });
                if (UiUtils.isActivityAlive(activity)) {
                    builder.show();
                }
            }
        } else {
            checkRokuWarning(activity, mediaInfo, start, limit, checkLiveStream);
        }
    }

    /**
     * Delayed check posted by startPlayback that asks whether the video played. It stays quiet
     * when the device reports playing, the media is an image, the activity is gone, or the URL
     * contains lastUrl. A No answer opens the failure dialog with tries -1. The activity is held
     * weakly so a pending check does not keep a finished activity alive.
     */
    private static class DidVideoPlayPrompt implements Runnable {
        private final MediaInfo mediaInfo;
        private final WeakReference<AppCompatActivity> activityRef;
        private final boolean checkLiveStream;

        public DidVideoPlayPrompt(MediaInfo mediaInfo, AppCompatActivity activity, boolean checkLiveStream) {
            this.mediaInfo = mediaInfo;
            activityRef = new WeakReference<>(activity);
            this.checkLiveStream = checkLiveStream;
        }

        @Override
        public void run() {
            // Playing only counts when the device supports play status and the last status is
            // known; any other case goes on to the checks below.
            if (castController.isPlayStatusSupported() && castController.isPlayingStatus() &&
                    castController.getLastPlayStatus() != MediaControl.PlayStateStatus.Unknown) {
                //Reported that the video is playing, exit
            } else {
                if (mediaInfo != null && mediaInfo.getType() == MediaInfo.MediaType.IMAGE) {
                    return;
                }
                final AppCompatActivity activity = activityRef.get();
                if (activity != null) {

                    //Do nothing if we are trying to play the same url
                    final String urlPlaying = mediaInfo == null ? null : getApp(activity).resolveMediaUrl(mediaInfo.getUrl());
                    String lastUrlPlayed = getLastUrl();
                    // startPlayback clears lastUrl, so this skips only if setLastUrl ran again
                    // since the load; the test is a substring match on the resolved URL.
                    if (urlPlaying != null && lastUrlPlayed != null && urlPlaying.contains(lastUrlPlayed)) {
                        //Same url was tried again, nothing to ask
                    } else {
                        dismissLoadingDialogAsync();
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setTitle(R.string.did_video_play_dialog_title);
                        builder.setMessage(R.string.did_video_play_dialog_message);

                        builder.setNegativeButton(R.string.no_dialog_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showVideoFailedDialog(activity, null, mediaInfo, -1, checkLiveStream, castController.getMediaPlayer());
                            }
                        });

                        builder.setPositiveButton(R.string.yes_dialog_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        // Not shown while an earlier did-play dialog is still up, because
                        // isAdDialogShowing tests that same field.
                        if (UiUtils.isActivityAlive(activity) && !isAdDialogShowing()) {
                            try {
                                didPlayDialog = builder.create();
                                didPlayDialog.show();
                            } catch (AppDialog.DialogException cnre) {
                                Log.w(logTag, cnre);
                            } catch (RuntimeException re) {
                                Log.w(logTag, re);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the loading dialog plus the not-connected, resume and analyzing dialogs;
     * dismissLoadingDialog checks that it runs on the UI thread.
     */
    public static void dismissAll() {
        dismissLoadingDialog();
        dismissDialogs();
    }

    /**
     * Dismisses the did-play prompt if it is showing; any error is logged and reported.
     */
    public static void dismissAdDialog() {
        if (didPlayDialog != null && didPlayDialog.isShowing()) {
            try {
                didPlayDialog.dismiss();
            } catch (Throwable th) {
                AppSupport.logException(th);
                Log.w(logTag, th);
            }
        }
    }

    public static String getLastUrl() {
        return lastUrl;
    }

    /**
     * The field is cleared only when dismissing did not throw.
     */
    public static void dismissLoadingDialog() {
        UiUtils.checkUiThread();
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            } catch (Throwable ite) {
                Log.w(logTag, "Error closing dialog", ite);
            }
        }
    }

    /**
     * Runs dismissLoadingDialog through a posted runnable so its UI-thread check is met.
     */
    public static void dismissLoadingDialogAsync() {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    private static void dismissDialogs() {
        DialogUtils.dismissDialog(notConnectedDialog);
        DialogUtils.dismissDialog(resumeDialog);
        DialogUtils.dismissDialog(PlaybackLauncher.analyzingDialog);
    }

    private static boolean isAdDialogShowing() {
        return didPlayDialog != null && didPlayDialog.isShowing();
    }
}
