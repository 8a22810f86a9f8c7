/*
 * Button listener in the main subtitles dialog that lists the playback control's recorded subtitle
 * entries so one can be chosen.
 */
package unnamed;

import android.view.View;

class PageSubtitlesClickListener implements View.OnClickListener {
    private final SubtitlesMainDialog dialog;

    PageSubtitlesClickListener(SubtitlesMainDialog subtitlesMainDialog) {
        dialog = subtitlesMainDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.m.showWebpageSubtitles(dialog.context, dialog.callback);
    }
}
