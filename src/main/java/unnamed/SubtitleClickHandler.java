/*
 * Starts a download when a search result is tapped. It shows a non-cancelable progress dialog,
 * stored in the searcher's shared progressDialog field, then requests download info for the chosen
 * subtitle. Success continues in SubtitleDownloadConsumer and failure in
 * SubtitleRequestErrorConsumer.
 */
package unnamed;

import android.util.Log;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;

class SubtitleClickHandler implements SubtitleSearcher.OnSubtitleClickListener {
    final SearchResultsConsumer searchResultsConsumer;

    SubtitleClickHandler(SearchResultsConsumer searchResultsConsumer) {
        this.searchResultsConsumer = searchResultsConsumer;
    }

    @Override
    public void onSubtitleSelected(Subtitle option, int position) {
        SubtitleSearcher subtitleSearcher = searchResultsConsumer.subtitleSearchTask.subtitleSearcher;
        AppDialog.DialogBuilder adb = new AppDialog.DialogBuilder(subtitleSearcher.context);
        adb.setCancelable(false);
        adb.setTitle(StringResources.downloading_subtitle_dialog_title);
        adb.setMessage(StringResources.downloading_subtitle_dialog_message);
        adb.setProgress(true, 100);
        // The dialog is kept on the searcher rather than in a local variable, so the later
        // consumers in the chain can dismiss it.
        subtitleSearcher.progressDialog = adb.build();

        // The listener is set before the dialog is shown, so the field is cleared whichever path
        // closes the dialog.
        subtitleSearcher.progressDialog.setOnDismissListener(new DownloadDismissListener(this));
        DialogUtils.showDialogSafely(subtitleSearcher.progressDialog, subtitleSearcher.context);
        try {
            SubtitleSource provider = option.getSource();
            // The subtitle id is passed as the URL argument, so for SUBSCENE the cookie is looked
            // up for that id. The same headers are reused later for the file download.
            java.util.Map<String, String> headers = subtitleSearcher.buildHeaders(provider, option.getId());
            SubtitleApi.getDownloadInfo(headers, option)
                    .observeOn(MainThreadScheduler.get())
                    .subscribe(new SubtitleDownloadConsumer(this, headers), new SubtitleRequestErrorConsumer(this));


        } catch (BaseException e) {
            // Setup threw synchronously, so no consumer will run, and this branch alone must close
            // the progress dialog.
            DialogUtils.dismissDialog(subtitleSearcher.progressDialog);
            Log.w(SubtitleSearcher.LOG_TAG, e);
            AppSupport.logException(e);
            DialogUtils.showErrorDialog(subtitleSearcher.context, StringResources.generic_error_dialog_title, StringResources.error_searching_for_subtitles_dialog_message);
        }

    }
}
