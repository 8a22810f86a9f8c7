/*
 * Reopens the folder chooser when the file-exists warning closes. It reuses the download details
 * held by the DownloadButtonListener and the name that was typed, so another name or folder can be
 * picked.
 */
package com.gardelia.video.castitall.download;

import android.content.DialogInterface;

class FileExistsDismissListener implements DialogInterface.OnDismissListener {
    private final DownloadButtonListener downloadButtonListener;
    private final String fileName;

    FileExistsDismissListener(DownloadButtonListener downloadButtonListener, String fileName) {
        this.downloadButtonListener = downloadButtonListener;
        this.fileName = fileName;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DownloadHelper.showFileChooser(downloadButtonListener.activity, downloadButtonListener.url, fileName,
                downloadButtonListener.type, downloadButtonListener.pageUrl, downloadButtonListener.cookies, downloadButtonListener.title);
    }
}
