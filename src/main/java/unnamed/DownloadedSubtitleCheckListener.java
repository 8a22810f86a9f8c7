/*
 * Radio-button listener for one cached subtitle row. When the button becomes checked, it passes
 * that row's file to the adapter, which closes the list and reports the path.
 */
package unnamed;

import android.widget.CompoundButton;

import java.io.File;

class DownloadedSubtitleCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final DownloadedSubtitlesAdapter adapter;
    private final File file;

    DownloadedSubtitleCheckListener(DownloadedSubtitlesAdapter downloadedSubtitlesAdapter, File file) {
        adapter = downloadedSubtitlesAdapter;
        this.file = file;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChosen) {
        // Unchecking is ignored; only the change to checked selects the file.
        if (isChosen) {
            adapter.onFileChosen(file);
        }
    }
}
