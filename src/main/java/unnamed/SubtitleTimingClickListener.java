/*
 * Button listener that shows a new SubtitleTimingDialog on the dialog's context without closing
 * the main dialog.
 */
package unnamed;

import android.view.View;

class SubtitleTimingClickListener implements View.OnClickListener {
    private final SubtitlesMainDialog dialog;

    SubtitleTimingClickListener(SubtitlesMainDialog subtitlesMainDialog) {
        dialog = subtitlesMainDialog;
    }

    @Override
    public void onClick(View view) {
        new SubtitleTimingDialog().show(dialog.context);
    }
}
