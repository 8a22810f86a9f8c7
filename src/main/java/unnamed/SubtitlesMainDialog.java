/*
 * Full-screen menu of subtitle sources and adjustments, built by
 * SubtitlesManager.showSubtitlesDialog. onCreate shows or hides each row based on the connected
 * receiver's capabilities, the playback state and whether the subtitle cache holds any files, then
 * attaches one listener to each row. The listeners read this dialog's package-private fields
 * directly and call back into the same SubtitlesManager with its context, callback and media info.
 * Those fields are final and set in the constructor, so they are ready before onCreate runs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.connectsdk.core.MediaInfo;

import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.FullScreenDialog;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;

import java.util.List;

class SubtitlesMainDialog extends FullScreenDialog {
    /**
     * Receives the result. The back button calls it without a null check, so it must be non-null
     * for this dialog.
     */
    final SubtitlesManager.SubtitleCallback callback;
    /**
     * Queried only in onCreate, to decide row visibility from receiver capabilities and playback
     * state.
     */
    final PlaybackController castController;
    /**
     * May be null; in that case the timing row depends only on isCastDevice.
     */
    final MediaInfo mediaInfo;
    final Context context;
    final SubtitlesManager m;

    SubtitlesMainDialog(SubtitlesManager subtitlesManager, Activity ownerActivity, int layoutId, PlaybackController controller, MediaInfo mediaInfo, Context ctx, SubtitlesManager.SubtitleCallback callback) {
        super(ownerActivity, layoutId);
        this.m = subtitlesManager;
        this.castController = controller;
        this.mediaInfo = mediaInfo;
        this.context = ctx;
        this.callback = callback;
    }

    /**
     * Back reports a cancel: null label and path with runConvert false, whereas the no-subtitles
     * row sends true.
     */
    @Override
    protected void onBackButtonClicked() {
        callback.onSubtitleSelected(null, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View subtitlesFromPage = findViewById(ViewIds.subtitles_from_page);

        View openSubtitlesButton = findViewById(ViewIds.open_subtitles_button);

        View subtitleStyleSelector = findViewById(ViewIds.subtitle_style);

        View subtitleFromFile = findViewById(ViewIds.find_subtitles_file);
        View subtitlesDownloaded = findViewById(ViewIds.find_subtitles_downloaded);
        View adjustmentsLabel = findViewById(ViewIds.adjustments_label);
        View subtitleTiming = findViewById(ViewIds.subtitle_timing);
        View firetvWarning = findViewById(ViewIds.fire_tv_subtitles_warning);

        // The downloaded row is hidden when the cache dir is empty and also when listing fails; a
        // null array from listFiles throws NullPointerException here and lands in the catch.
        // getSubtitleCacheDir may also delete old files before the count is taken.
        boolean hasDownloadedSubs = true;
        try {
            hasDownloadedSubs = SubtitlesManager.getSubtitleCacheDir().listFiles().length > 0;
        } catch (Exception e) {
            Log.w(SubtitlesManager.TAG, e);
            hasDownloadedSubs = false;
        }
        UiUtils.setVisibleOrGone(hasDownloadedSubs, subtitlesDownloaded);

        boolean isFireTV = castController.isFireTvConnected();
        if (isFireTV) {
            firetvWarning.setVisibility(View.VISIBLE);
        } else {
            firetvWarning.setVisibility(View.GONE);
        }

        View openSubtitlesWarning = findViewById(ViewIds.subtitles_warning);
        View openSubsWebReceiverHelp = findViewById(ViewIds.web_receiver_subtitles_help);

        View openSubsWebReceiverWarning = findViewById(ViewIds.subtitles_web_receiver_warning);
        View webOsSubsWarning = findViewById(ViewIds.subtitles_webos_warning);

        UiUtils.setVisibleOrGone(castController.isWebOsConnected(), webOsSubsWarning);

        // Both warning views share one condition: a DLNA receiver for which isWebOsConnected,
        // isCastDevice and supportsDlnaSrt are all false.
        UiUtils.setVisibleOrGone(castController.isDlnaConnected()
                        && !castController.isWebOsConnected()
                        && !castController.isCastDevice()
                        && !castController.supportsDlnaSrt(),
                openSubtitlesWarning, openSubsWebReceiverHelp);

        UiUtils.setVisibleOrGone(castController.isWebReceiverConnected(),
                openSubsWebReceiverWarning);

        // The page-subtitles row appears only when the playback control has at least one recorded
        // entry; a null list counts as none.
        List<HistoryEntry> subs = castController.getPlaybackControl().getSubtitleEntries();

        if (subs != null && !subs.isEmpty()) {
            subtitlesFromPage.setVisibility(View.VISIBLE);
        } else {
            subtitlesFromPage.setVisibility(View.GONE);
        }

        // showIt becomes true if either the timing row or the style row is visible, so the
        // adjustments heading never sits above an empty section.
        boolean showIt = false;

        // Timing and style have something to act on when the media carries subtitle info, or
        // whenever the receiver is a cast device regardless of media info.
        boolean hasSubtitlesToSetTimingToOrStyle = (mediaInfo != null && mediaInfo.getSubtitleInfo() != null) || castController.isCastDevice();

        // Timing also requires subtitle support and an active playing state, so it stays hidden
        // when nothing is playing.
        if (castController.supportsSubtitles()
                && castController.isPlayingStatus()
                && hasSubtitlesToSetTimingToOrStyle) {
            subtitleTiming.setVisibility(View.VISIBLE);
            showIt = true;
        } else {
            subtitleTiming.setVisibility(View.GONE);
        }

        View noSubtitles = findViewById(ViewIds.no_subtitles);

        if (castController.isSubtitleStyleSupported()) {
            subtitleStyleSelector.setVisibility(View.VISIBLE);
            showIt = true;
        } else {
            subtitleStyleSelector.setVisibility(View.GONE);
        }

        if (showIt) {
            adjustmentsLabel.setVisibility(View.VISIBLE);
        } else {
            adjustmentsLabel.setVisibility(View.GONE);
        }

        // Every row gets its listener even when hidden; a GONE view takes no touches, so hidden
        // rows stay inert.
        openSubtitlesButton.setOnClickListener(new ReopenSubtitlesClickListener(this));

        subtitleFromFile.setOnClickListener(new FileSubtitlesClickListener(this));

        subtitlesDownloaded.setOnClickListener(new DownloadedSubtitlesClickListener(this));

        noSubtitles.setOnClickListener(new NoSubtitlesClickListener(this));

        subtitleStyleSelector.setOnClickListener(new SubtitleStyleClickListener(this));

        subtitleTiming.setOnClickListener(new SubtitleTimingClickListener(this));

        subtitlesFromPage.setOnClickListener(new PageSubtitlesClickListener(this));
    }
}
