/*
 * Shows a one-level directory listing in a dialog and reports either a chosen file or a cancel to
 * a FileSelectionListener. browse resolves a start folder (the argument, then the saved
 * preference, then the public downloads folder), lists and sorts its entries, and builds two
 * position-aligned lists: File objects for click handling and display strings for the adapter.
 * Tapping a folder dismisses the dialog and calls browse again on that folder, so navigation is a
 * chain of fresh dialogs. Tapping a file stores its folder in preferences, so a later browse with
 * an empty start path reopens there.
 */
package com.garvelin.android.utils.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvelin.android.utils.LayoutIds;
import com.garvelin.android.utils.PrefsUtils;
import com.garvelin.android.utils.StringResourceIds;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AlertDialogBuilder;

public class FileChooser {

    /**
     * Receives the absolute path of a chosen file, or onCancel when the dialog's Cancel button is
     * pressed.
     */
    public interface FileSelectionListener {
        void onFileSelected(String path);

        void onCancel();
    }

    private final Context context;

    /**
     * The context must be an Activity, because browse casts it to Activity before showing the
     * dialog.
     */
    public FileChooser(Context c) {
        this.context = c;
    }

    /**
     * Each call builds and shows a new dialog; the listener is captured by the click handlers and
     * passed on to the recursive calls made for subfolders.
     */
    public void browse(final String startPath, final FileSelectionListener listener) {
        String path = startPath;
        File finalDirectory;
        ArrayList fileObjectArray;
        if (TextUtils.isEmpty(path)) {
            // Default to the last used location.
            path = PrefsUtils.getPrefs(context).getString("pref.utils.file.chooser.path",
                    null);
            if (TextUtils.isEmpty(path)) {
                // Nothing saved. Go to the public downloads folder.
                finalDirectory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                path = finalDirectory.getAbsolutePath();
            }
        }
        finalDirectory = new File(path);
        File[] files = finalDirectory.listFiles();
        String extension;
        // listFiles returns null when the path is not a readable directory, so such a path gives
        // an empty listing rather than an exception.
        List<File> filesReducedList = (files != null) ? Arrays.asList(files) : new ArrayList();
        fileObjectArray = new ArrayList(filesReducedList);
        // Directories first, then case-insensitive name: b.txt, a folder Zip and A.txt sort as
        // Zip, A.txt, b.txt.
        Collections.sort(fileObjectArray, new Comparator<File>() {
            public int compare(File f1, File f2) {
                if (f1.isDirectory() && !f2.isDirectory()) {
                    return -1;
                }
                if (f2.isDirectory() && !f1.isDirectory()) {
                    // Directory before non-directory
                    return 1;
                }
                // Alphabetic order otherwise
                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
            }
        });
        // fileList and the name list built next must keep the same order, because the click
        // handler maps a list position straight to fileList.get(i).
        List<File> fileList = new ArrayList<>();
        for (File f : (ArrayList<File>) fileObjectArray) {
            if (f.isFile()) {
                extension = f.getName().toLowerCase();
                fileList.add(f);
            } else {
                ((List) fileList).add(f);
            }
        }
        fileObjectArray = new ArrayList(fileList.size());
        for (File f : fileList) {
            fileObjectArray.add(f.getName());
        }
        // The parent entry goes in at index 0 of both lists so positions stay aligned; at the
        // filesystem root getParentFile is null and no parent entry is shown.
        if (finalDirectory.getParentFile() != null) {
            fileList.add(0, finalDirectory.getParentFile());
            String currentDirectoryName = finalDirectory.getParentFile().getName();
            // A parent that is the root "/" has an empty name, so its absolute path "/" is used in
            // the label instead.
            if (TextUtils.isEmpty(currentDirectoryName)) {
                currentDirectoryName = finalDirectory.getParentFile().getAbsolutePath();
            }
            fileObjectArray.add(0,
                    context.getString(StringResourceIds.back_to_parent_folder, currentDirectoryName));
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(StringResourceIds.select_a_file_dialog_title);
        // The inflated layout must contain the current_directory text view and the file_list list
        // view looked up below.
        View titleView = LayoutInflater.from(context).inflate(LayoutIds.file_chooser, null, false);
        builder.setView(titleView);
        builder.setNegativeButton(StringResourceIds.cancel_dialog_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onCancel();
                    }
                });
        AppCompatTextView currentDirectory = (AppCompatTextView) titleView.findViewById(ViewIds.current_directory);
        currentDirectory.setText(finalDirectory.getAbsolutePath());
        ListView fileList_ = (ListView) titleView.findViewById(ViewIds.file_list);
        final Dialog dialog = builder.create();
        fileList_.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismissed first so the dialog opened by a recursive browse does not stack on top
                // of this one.
                dialog.dismiss();
                File designedFile = (File) fileList.get(i);
                String designatedFileAddress = designedFile.getAbsolutePath();
                File parentFile = designedFile.getParentFile();
                if (designedFile.isDirectory()) {
                    if (designedFile.canRead()) {
                        browse(designatedFileAddress, listener);
                    } else {
                        Toast.makeText(context, StringResourceIds.unable_to_browse_folder_error_message, Toast.LENGTH_LONG).show();
                        // For an unreadable folder the listing falls back to its parent, or to
                        // startPath when it has no parent, so the user stays inside a listing.
                        browse(parentFile == null ? startPath : parentFile.getAbsolutePath(), listener);
                    }
                } else {
                    // Save the path for the next time
                    PrefsUtils.putString(context, "pref.utils.file.chooser.path", parentFile.getAbsolutePath());
                    listener.onFileSelected(designatedFileAddress);
                }
            }
        });
        ArrayAdapter<String> fileArrayAdapter = new ArrayAdapter<String>(context, LayoutIds.file_chooser_item,
                (String[]) fileObjectArray.toArray(new String[]{}));
        fileList_.setAdapter(fileArrayAdapter);
        // When UiUtils.isActivityAlive reports the activity as not alive, the dialog is dropped
        // and the listener gets no callback.
        if (UiUtils.isActivityAlive((Activity) context))
            dialog.show();
    }
}
