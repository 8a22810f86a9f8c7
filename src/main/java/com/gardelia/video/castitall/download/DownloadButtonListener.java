/*
 * Handles the Download button of the folder chooser dialog. It turns the typed name into a path
 * inside DownloadHelper.downloadDir and then picks a route. The Android download manager is used
 * when the setting asks for it. Otherwise an existing file brings up a warning whose closing
 * reopens the chooser. A URL starting with "/" is copied as a local file on a background thread
 * and recorded as complete. A download already known to both DownloadManager2 and CastDatabase
 * only gets a toast, and anything else is recorded as queued and started.
 */
package com.gardelia.video.castitall.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelia.video.castitall.AppPrefs;
import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import unnamed.AlertDialogBuilder;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;

final class DownloadButtonListener implements DialogInterface.OnClickListener {

    /**
     * These fields are package-visible so FileExistsDismissListener can read them to reopen the
     * chooser with the same download details.
     */
    final TextView nameView;
    final String suggestedName;
    final Activity activity;
    final String url;
    final DownloadType type;
    final String pageUrl;
    final String cookies;
    final String title;

    DownloadButtonListener(TextView nameView,
                           String suggestedName, Activity activity, String url, DownloadType type, String pageUrl, String cookies,
                           String title) {
        this.nameView = nameView;
        this.suggestedName = suggestedName;
        this.activity = activity;
        this.url = url;
        this.type = type;
        this.pageUrl = pageUrl;
        this.cookies = cookies;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chooser closes before any branch runs; the file-exists branch later reopens a new
        // one through FileExistsDismissListener.
        dialog.dismiss();
        String fileName = nameView.getText().toString();
        String fileExtension = FileUtils.getFileExtension(fileName);
        // A typed name without an extension borrows the suggested name's extension. For example,
        // typed "clip" with suggested "video.mp4" gives "clip.mp4". If the suggested name has no
        // extension either, the typed name is used unchanged.
        if (TextUtils.isEmpty(fileExtension)) {
            fileExtension = FileUtils.getFileExtension(suggestedName);
            if (!TextUtils.isEmpty(fileExtension)) {
                fileName += "." + fileExtension;
            }
        }
        // downloadDir is the static folder last set by showFileChooser or by browsing in
        // FileItemClickListener, so the file lands in the folder the list currently shows.
        File fileToSave = new File(DownloadHelper.downloadDir, fileName);
        final String path = fileToSave.getAbsolutePath();
        if (AppSettings.getDownloadManagerAndroid()) {
            DownloadHelper.enqueueSystemDownload(activity, url, path);
        } else {
            // The folder is remembered only on this route, so the next chooser opens where this
            // one left off.
            AppPrefs.putString(activity, "webvideo.download.dir", DownloadHelper.downloadDir);
            if (fileToSave.exists()) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                alertDialogBuilder.setTitle(R.string.file_already_exists_dialog_title);
                alertDialogBuilder
                        .setMessage(R.string.file_already_exists_dialog_message)
                        .setCancelable(true)
                        .setNegativeButton(R.string.close_dialog_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                // The dismiss listener fires on any close of the warning, including the close
                // button and cancel. It reopens the chooser with the typed name so another name or
                // folder can be picked.
                alertDialogBuilder.setOnDismissListener(new FileExistsDismissListener(this, fileName));

                Dialog alertDialog = alertDialogBuilder.create();

                // show it
                if (!activity.isFinishing()) {
                    alertDialog.show();
                }
            } else if (url.startsWith("/")) {
                // A URL starting with "/" is treated as a local file path. It is copied to the
                // target path on the IO scheduler and recorded as COMPLETE, and no download task
                // is started.
                Observable.create(new ObservableOnSubscribe<DownloadItem>() {
                    @Override
                    public void subscribe(ObservableEmitter<DownloadItem> e) {
                        try {
                            FileUtils.copyFile(new File(url), new File(path));
                            e.onNext(CastDatabase.insertDownload(path, url,
                                    type, pageUrl, cookies,
                                    title, DownloadStatus.COMPLETE));
                        } catch (IOException | IllegalArgumentException e1) {
                            // Copy or insert failures reach onError below, which logs them and
                            // shows a generic error dialog on the main thread.
                            e.onError(e1);
                        }
                        e.onComplete();
                    }
                }).subscribeOn(IoScheduler.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(new Observer<DownloadItem>() {
                            @Override
                            public void onSubscribe(Disposable observer) {

                            }

                            @Override
                            public void onNext(DownloadItem downloadItem) {
                                String added = "Download: added " + downloadItem.getUrl();
                                Toast.makeText(activity,
                                        R.string.file_added_to_download_queue, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.w(DownloadHelper.TAG, e);
                                AppSupport.logException(new Exception("downloadlocation", e));
                                DialogUtils.showErrorDialog(activity,
                                        R.string.generic_error_dialog_title,
                                        R.string.generic_error_contact_support);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else if (DownloadManager2.
                    getInstance(activity.getApplication()).hasDownloadTask(url, path) && CastDatabase.hasDownloadForFile(path)) {
                // Both checks must hold: a DownloadManager2 task for this URL and path, and a
                // database record for the path. If only one of them exists, the download is
                // recorded and started again below.
                Toast.makeText(activity,
                        R.string.file_already_in_download_queue, Toast.LENGTH_LONG)
                        .show();
            } else {
                // The record is inserted as QUEUED first, so startDownload receives the stored
                // item.
                DownloadItem download =
                        CastDatabase.insertDownload(path, url,
                                type, pageUrl, cookies,
                                title, DownloadStatus.QUEUED);
                DownloadManager2.getInstance(activity.getApplication()).startDownload(download);
                Toast.makeText(activity,
                        R.string.file_added_to_download_queue, Toast.LENGTH_LONG).show();
            }
        }

    }
}
