/*
 * Button listener that shows a new SubtitleStyleHelper on the dialog's context; this listener does
 * not close the main dialog.
 */
package unnamed;

import android.view.View;

class SubtitleStyleClickListener implements View.OnClickListener {
    private final SubtitlesMainDialog dialog;

    SubtitleStyleClickListener(SubtitlesMainDialog subtitlesMainDialog) {
        dialog = subtitlesMainDialog;
    }

    @Override
    public void onClick(View view) {
        new SubtitleStyleHelper().show(dialog.context);
    }
}
