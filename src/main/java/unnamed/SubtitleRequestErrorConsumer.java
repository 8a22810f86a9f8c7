/*
 * Handles failure of the download-info request. It logs the error, shows the generic error dialog
 * and dismisses the progress dialog opened by SubtitleClickHandler; that dismissal also clears the
 * searcher's field through DownloadDismissListener.
 */
package unnamed;

import android.util.Log;

import com.garvelin.android.utils.DialogUtils;
import io.reactivex.functions.Consumer;

class SubtitleRequestErrorConsumer implements Consumer<Throwable> {
    final SubtitleClickHandler subtitleClickHandler;

    SubtitleRequestErrorConsumer(SubtitleClickHandler subtitleClickHandler) {
        this.subtitleClickHandler = subtitleClickHandler;
    }

    @Override
    public void accept(Throwable throwable) {
        Log.w(SubtitleSearcher.LOG_TAG, throwable);
        DialogUtils.showErrorDialog(subtitleClickHandler.searchResultsConsumer.subtitleSearchTask.subtitleSearcher.context, StringResources.generic_error_dialog_title, StringResources.error_searching_for_subtitles_dialog_message);
        DialogUtils.dismissDialog(subtitleClickHandler.searchResultsConsumer.subtitleSearchTask.subtitleSearcher.progressDialog);
    }
}
