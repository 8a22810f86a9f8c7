/*
 * Row-tap listener for the downloaded-subtitles list. A tap anywhere on the row selects its file
 * through the adapter, just as checking the row's radio button does.
 */
package unnamed;

import android.view.View;

import java.io.File;

class DownloadedSubtitleClickListener implements View.OnClickListener {
    private final DownloadedSubtitlesAdapter adapter;
    private final File file;

    DownloadedSubtitleClickListener(DownloadedSubtitlesAdapter downloadedSubtitlesAdapter, File file) {
        adapter = downloadedSubtitlesAdapter;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        adapter.onFileChosen(file);
    }
}
