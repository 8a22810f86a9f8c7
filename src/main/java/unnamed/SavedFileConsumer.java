/*
 * Completes a successful download. It closes the progress dialog and the search dialog, then hands
 * the subtitle's language and the saved file's absolute path to the search caller's callback.
 */
package unnamed;

import com.garvelin.android.utils.DialogUtils;

import java.io.File;
import io.reactivex.functions.Consumer;

class SavedFileConsumer implements Consumer<File> {
    final SubtitleDownloadConsumer subtitleDownloadConsumer;
    final SubtitleDownloadInfo subtitleDownloadInfo;

    SavedFileConsumer(SubtitleDownloadConsumer subtitleDownloadConsumer, SubtitleDownloadInfo subtitleDownloadInfo) {
        this.subtitleDownloadConsumer = subtitleDownloadConsumer;
        this.subtitleDownloadInfo = subtitleDownloadInfo;
    }

    @Override
    public void accept(File file) {

        DialogUtils.dismissDialog(subtitleDownloadConsumer.subtitleClickHandler.searchResultsConsumer.subtitleSearchTask.subtitleSearcher.progressDialog);
        DialogUtils.dismissDialog(subtitleDownloadConsumer.subtitleClickHandler.searchResultsConsumer.subtitleSearchTask.dialog);
        // The third argument is false here, as in cancelSearch; only the language and the path
        // differ from a cancel.
        subtitleDownloadConsumer.subtitleClickHandler.searchResultsConsumer.subtitleSearchTask.callback.onSubtitleSelected(subtitleDownloadInfo.getOption().getLanguage(), file.getAbsolutePath(), false);
    }
}
