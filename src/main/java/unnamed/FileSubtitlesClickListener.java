/*
 * Button listener in the main subtitles dialog that starts picking a subtitle file from storage,
 * passing the dialog's media info so the chooser can start near the media.
 */
package unnamed;

import android.view.View;

class FileSubtitlesClickListener implements View.OnClickListener {
    private final SubtitlesMainDialog dialog;

    FileSubtitlesClickListener(SubtitlesMainDialog subtitlesMainDialog) {
        dialog = subtitlesMainDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.m.handleSubtitleRequest(dialog.context, dialog.callback, dialog.mediaInfo);
    }
}
