/*
 * Reports a failed subtitle search by logging the throwable both locally and through
 * AppSupport.logException, then showing the generic search error dialog.
 */
package unnamed;

import android.util.Log;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import io.reactivex.functions.Consumer;

class SearchErrorConsumer implements Consumer<Throwable> {
    final SubtitleSearchTask subtitleSearchTask;

    SearchErrorConsumer(SubtitleSearchTask subtitleSearchTask) {
        this.subtitleSearchTask = subtitleSearchTask;
    }

    @Override
    public void accept(Throwable throwable) {
        Log.w(SubtitleSearcher.LOG_TAG, throwable);
        AppSupport.logException(throwable);
        // No progress dialog is dismissed here, because a search shows only the ProgressBar inside
        // the layout.
        DialogUtils.showErrorDialog(subtitleSearchTask.subtitleSearcher.context, StringResources.generic_error_dialog_title, StringResources.error_searching_for_subtitles_dialog_message);
    }
}
