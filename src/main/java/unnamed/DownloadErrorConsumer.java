/*
 * Handles a failed subtitle file download. It logs the error, shows the generic error dialog over
 * the searcher's context, then dismisses the download progress dialog, which it reaches through
 * the chain of owning handlers.
 */
package unnamed;

import android.util.Log;

import com.garvelin.android.utils.DialogUtils;
import io.reactivex.functions.Consumer;

class DownloadErrorConsumer implements Consumer<Throwable> {
    final SubtitleDownloadConsumer subtitleDownloadConsumer;

    DownloadErrorConsumer(SubtitleDownloadConsumer subtitleDownloadConsumer) {
        this.subtitleDownloadConsumer = subtitleDownloadConsumer;
    }

    @Override
    public void accept(Throwable throwable) {
        Log.w(SubtitleSearcher.LOG_TAG, throwable);
        DialogUtils.showErrorDialog(subtitleDownloadConsumer.subtitleClickHandler.searchResultsConsumer.subtitleSearchTask.subtitleSearcher.context, StringResources.generic_error_dialog_title, StringResources.error_searching_for_subtitles_dialog_message);
        // Dismissing also fires DownloadDismissListener, which sets progressDialog back to null.
        DialogUtils.dismissDialog(subtitleDownloadConsumer.subtitleClickHandler.searchResultsConsumer.subtitleSearchTask.subtitleSearcher.progressDialog);
    }
}
