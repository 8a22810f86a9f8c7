/*
 * Handles the no-subtitles row. It closes the main dialog, reports null label and path with
 * runConvert true to the callback if there is one, then stores the preference not to use
 * subtitles.
 */
package unnamed;

import android.view.View;

import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;

class NoSubtitlesClickListener implements View.OnClickListener {
    private final SubtitlesMainDialog dialog;

    NoSubtitlesClickListener(SubtitlesMainDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onSubtitleSelected(null, null, true);
        }

        AppPreferences.setDontUseSubtitles(dialog.context, true);
    }
}
