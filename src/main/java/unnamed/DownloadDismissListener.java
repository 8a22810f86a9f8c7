/*
 * Clears the searcher's shared progressDialog field when the download progress dialog closes, so
 * later reads of that field see null instead of the closed dialog.
 */
package unnamed;

import android.content.DialogInterface;

class DownloadDismissListener implements DialogInterface.OnDismissListener {
    final SubtitleClickHandler subtitleClickHandler;

    DownloadDismissListener(SubtitleClickHandler subtitleClickHandler) {
        this.subtitleClickHandler = subtitleClickHandler;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        subtitleClickHandler.searchResultsConsumer.subtitleSearchTask.subtitleSearcher.progressDialog = null;
    }

}
