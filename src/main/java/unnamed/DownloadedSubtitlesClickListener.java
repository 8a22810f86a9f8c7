/*
 * Button listener in the main subtitles dialog that opens the list of previously downloaded
 * subtitles, using the dialog's manager, context and callback.
 */
package unnamed;

import android.view.View;

class DownloadedSubtitlesClickListener implements View.OnClickListener {
    private final SubtitlesMainDialog dialog;

    DownloadedSubtitlesClickListener(SubtitlesMainDialog subtitlesMainDialog) {
        dialog = subtitlesMainDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.m.showDownloadedSubtitles(dialog.context, dialog.callback);
    }
}
