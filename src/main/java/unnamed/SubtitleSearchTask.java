/*
 * Runnable submitted by performSearch to the host executor that performs one subtitle search. It
 * first tries to add the media file's byte size and hash to the query. It then searches the chosen
 * sources, routing results to SearchResultsConsumer and failures to SearchErrorConsumer. The
 * fields carry the views and dialog those consumers update, and the callback that finally receives
 * the chosen file.
 */
package unnamed;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

class SubtitleSearchTask implements Runnable {
    final SubtitleSearcher subtitleSearcher;
    final MediaInfo mediaInfo;
    final SubtitleQuery criteria;
    /**
     * Raw list of SubtitleSearchRequest built by buildSourceList; it is copied into a HashSet for
     * the search, so its order is not kept.
     */
    final List providers;
    final RecyclerView resultsView;
    final ProgressBar progressBar;
    final Dialog dialog;
    final SubtitlesManager.SubtitleCallback callback;
    final View emptyView;

    SubtitleSearchTask(SubtitleSearcher subtitleSearcher, MediaInfo mediaInfo, SubtitleQuery criteria, List providers, RecyclerView resultsView, ProgressBar progressBar, Dialog dialog, SubtitlesManager.SubtitleCallback callback, View emptyView) {
        this.subtitleSearcher = subtitleSearcher;
        this.mediaInfo = mediaInfo;
        this.criteria = criteria;
        this.providers = providers;
        this.resultsView = resultsView;
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.callback = callback;
        this.emptyView = emptyView;
    }

    @Override
    public void run() {
        try {
            // The string returned here is treated as a local file path.
            String proxyUrl = PlaybackController.getInstance((PlaybackControl) null).getTitleForMedia(mediaInfo);
            if (proxyUrl != null) {
                try {
                    File movieFile = new File(proxyUrl);
                    // File.length() returns 0 for a file that does not exist, so a missing path
                    // gives a size of 0 rather than an error.
                    criteria.setMovieByteSize(movieFile.length());
                    String hash = OpenSubtitlesHasher.computeHash(movieFile);
                    // An empty hash is not set. An IOException from hashing also leaves the size
                    // set without a hash, and the search still runs.
                    if (!TextUtils.isEmpty(hash)) {
                        criteria.setMovieHash(hash);
                    }
                } catch (IOException e) {
                    Log.w(SubtitleSearcher.LOG_TAG, e);
                    AppSupport.logException(e);
                }
            }

            String searchDescription = "Going to search subtitles with criteria: " + criteria;
            SubtitleApi.search(new HashSet(providers), criteria)
                    .observeOn(MainThreadScheduler.get())
                    .subscribe(new SearchResultsConsumer(this), new SearchErrorConsumer(this));


        } catch (BaseException e) {
            // Setup failed before any consumer was subscribed, so the error is reported directly
            // here.
            AppSupport.logException(e);
            Log.w(SubtitleSearcher.LOG_TAG, e);
            DialogUtils.showErrorDialog(subtitleSearcher.context, StringResources.generic_error_dialog_title, StringResources.error_searching_for_subtitles_dialog_message);
        }
    }


}
