/*
 * Handles a tap on one chooser row according to its kind. A directory is listed and becomes the
 * shown path. A .zip file is opened and its subtitle entries are listed in its place. A zip entry
 * is copied into the subtitle cache directory and sent, and any other file is sent directly.
 * Sending dismisses the dialog, stores the containing folder under pref_sub_dir and passes the
 * file with the adapter's callback to SubtitlesManager. Read or copy failures are logged and shown
 * in an error dialog, and the chooser dialog stays open.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipFile;

class ItemClickListener implements View.OnClickListener {
    final FileListAdapter adapter;
    final SubtitleFileChooser.ListItem item;

    ItemClickListener(FileListAdapter fileListAdapter, SubtitleFileChooser.ListItem item) {
        this.adapter = fileListAdapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (item.isDirectory()) {
            // The cast expects directory rows to be FileItems; listZipEntries lists no directory
            // entries, so zip rows do not reach this branch.
            SubtitleFileChooser.FileItem fileItem = ((SubtitleFileChooser.FileItem) item);
            fileItem.getFile().canRead();
            //update the list with the contents
            ArrayList<SubtitleFileChooser.ListItem> fileList = adapter.chooser.listDirectory(fileItem.getFile().getAbsolutePath());
            adapter.chooser.updateList(fileList, adapter.asArrayAdapter(), adapter.listView);
            //set the new path
            adapter.currentDirectoryView.setText(fileItem.getFile().getAbsolutePath());
        } else {
            //if it is a zip then show the contents on the list, otherwise dismiss dialog
            if (item instanceof SubtitleFileChooser.FileItem &&
                    ((SubtitleFileChooser.FileItem) item).getFile().getName().toLowerCase().endsWith(".zip")) {
                try {
                    File file = ((SubtitleFileChooser.FileItem) item).getFile();
                    // The ZipFile stays open after listing, since each listed ZipEntryItem reads
                    // its content from it when chosen.
                    ZipFile zipFile = new ZipFile(file.getAbsoluteFile());
                    //update the list with the contents
                    ArrayList<SubtitleFileChooser.ListItem> fileList = adapter.chooser.listZipEntries(
                            ((SubtitleFileChooser.FileItem) item).getFile().getParentFile().getAbsolutePath(),
                            zipFile);
                    adapter.chooser.updateList(fileList, adapter.asArrayAdapter(), adapter.listView);
                    //set the new path
                    adapter.currentDirectoryView.setText(file.getAbsolutePath());
                } catch (IOException | IllegalArgumentException ex) {
                    Log.w(SubtitleFileChooser.TAG, ex);
                    DialogUtils.showErrorDialogSafely(adapter.chooser.context,
                            adapter.chooser.context.getString(StringResources.generic_error_dialog_title),
                            ex.getMessage(), null);
                }
            } else if (item instanceof SubtitleFileChooser.ZipEntryItem) {
                SubtitleFileChooser.ZipEntryItem zipItem = (SubtitleFileChooser.ZipEntryItem) item;
                String fileName = FileUtils.parseFileName(zipItem.getName());
                File newFile = new File(SubtitlesManager.getSubtitleCacheDir(), fileName);
                try {
                    // An earlier copy with the same name is deleted so the new one replaces it;
                    // otherwise the cache directory is created if needed.
                    if (newFile.exists()) {
                        newFile.delete();
                    } else {
                        newFile.getParentFile().mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(newFile);
                    FileUtils.copyStream(zipItem.openStream(), fos);
                    // Dismissal comes only after the copy succeeds; on an IOException the dialog
                    // stays open with the error shown.
                    adapter.dialog.dismiss();
                    //remember the current path
                    AppPreferences.putString(adapter.chooser.context, "pref_sub_dir", zipItem.getParentPath());
                    SubtitlesManager.getInstance().sendConvertedSubtitle(newFile, adapter.chooser.context, adapter.callback);
                } catch (IOException e) {
                    Log.w(SubtitleFileChooser.TAG, e);
                    DialogUtils.showErrorDialogSafely(adapter.chooser.context,
                            adapter.chooser.context.getString(StringResources.generic_error_dialog_title),
                            e.getMessage(), null);
                }
            } else {
                final SubtitleFileChooser.FileItem fi = (SubtitleFileChooser.FileItem) item;
                adapter.dialog.dismiss();
                //remember the current path
                AppPreferences.putString(adapter.chooser.context, "pref_sub_dir", fi.getFile().getParentFile().getAbsolutePath());
                SubtitlesManager.getInstance().sendConvertedSubtitle(fi.getFile(), adapter.chooser.context, adapter.callback);
            }
        }
    }
}
