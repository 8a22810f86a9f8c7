/*
 * Button listener that closes the tracked dialog, then either opens the remembered search mode or
 * asks which search to use.
 */
package unnamed;

import android.view.View;

class ReopenSubtitlesClickListener implements View.OnClickListener {
    private final SubtitlesMainDialog dialog;

    ReopenSubtitlesClickListener(SubtitlesMainDialog subtitlesMainDialog) {
        dialog = subtitlesMainDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.m.reopenSubtitles(dialog.context, dialog.callback);
    }
}
