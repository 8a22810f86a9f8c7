/*
 * Handles a tap on a row of the folder chooser. A folder is listed and becomes
 * DownloadHelper.downloadDir before the same adapter is refilled, so the Download button then
 * saves into it. Any other row closes the chooser dialog.
 */
package com.gardelia.video.castitall.download;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.gardelia.video.castitall.R;

import java.util.ArrayList;

class FileItemClickListener implements View.OnClickListener {
    final FileListAdapter adapter;
    final DownloadHelper.FileEntry entry;


    FileItemClickListener(FileListAdapter adapter, DownloadHelper.FileEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        if (entry.isDirectory()) {
            // Only an unreadable folder with no parent is refused. An unreadable folder that has a
            // parent opens and shows just its back row.
            if (!entry.getFile().canRead() && entry.getFile().getParentFile() == null) {
                Toast.makeText(adapter.activity, R.string.unable_to_browse_folder_error_message, Toast.LENGTH_LONG).show();
            } else {
                ArrayList<DownloadHelper.FileEntry> files = DownloadHelper.listDirectory(entry.getFile().getAbsolutePath());
                DownloadHelper.downloadDir = entry.getFile().getAbsolutePath();
                ArrayAdapter<DownloadHelper.FileEntry> ada = adapter.asAdapter();
                DownloadHelper.populateFileList(files, ada, adapter.listView);

            }
        } else {
            adapter.dialog.dismiss();
        }
    }


}
