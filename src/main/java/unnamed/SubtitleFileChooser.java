/*
 * Shows a dialog for picking a subtitle file from device storage or from inside a zip archive.
 * showChooser lists the start folder, builds the dialog with a current-directory label and a list,
 * and fills a FileListAdapter through updateList. Later taps call listDirectory or listZipEntries
 * and then updateList again to replace the rows. The Context given to the constructor is shared
 * with the inner list items, which use it to format the back-to-parent label. Cancelling reports a
 * null selection to the callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvelin.android.utils.DialogUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SubtitleFileChooser {
    static final String TAG = "j60";
    final Context context;

    public SubtitleFileChooser(Context context) {
        this.context = context;
    }

    /**
     * Expects a name already lowercased by the caller; matching is by suffix only, so file content
     * is never checked.
     */
    private boolean isSubtitleFile(String name) {
        return name.endsWith(".srt") ||
                name.endsWith(".vtt") ||
                name.endsWith(".dfxp") ||
                name.endsWith(".ttml");
    }

    /**
     * Builds rows for one folder: directories first, then files, each group ordered by lowercase
     * name. It keeps all directories but only subtitle and .zip files, and puts a back entry for
     * the parent folder at the top. For a folder holding Movies/, B.srt, a.zip and notes.txt, the
     * result is back, Movies, a.zip, B.srt. If the folder cannot be listed, listFiles returns null
     * and only the back entry remains.
     */
    public ArrayList<ListItem> listDirectory(String directory) {
        File d = new File(directory);
        File[] children = d.listFiles();
        List<File> fileList;
        if (children != null) {
            fileList = Arrays.asList(children);
        } else {
            fileList = new ArrayList<>();
        }

        ArrayList<File> filesAtFirst = new ArrayList<>(fileList);
        Collections.sort(filesAtFirst, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Each comparison asks the file system whether the files are directories.
                if (f1.isDirectory() && !f2.isDirectory()) {
                    return -1;
                }
                if (f2.isDirectory() && !f1.isDirectory()) {
                    return 1;
                }
                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
            }
        });

        List<File> filesToDisplay = new ArrayList<>();
        for (File f : filesAtFirst) {
            //only subtitle and zip files are listed
            if (f.isFile()) {
                String lowerPath = f.getName().toLowerCase();
                if (isSubtitleFile(lowerPath) ||
                        lowerPath.endsWith(".zip")) {
                    filesToDisplay.add(f);
                } else if (lowerPath.endsWith(".vtt")) {
                    filesToDisplay.add(f);
                }
            } else {
                // Anything that is not a regular file, including every directory, is kept without
                // a name check.
                filesToDisplay.add(f);
            }
        }
        ArrayList<ListItem> items = new ArrayList<>(filesToDisplay.size());
        for (File f : filesToDisplay) {
            items.add(new FileItem(false, f));
        }

        File parent = d.getParentFile();
        // A root folder has no parent, so its listing has no back entry.
        if (parent != null) {
            //add parent..
            filesToDisplay.add(0, parent);
            items.add(0, new FileItem(true, parent));
        }
        return items;
    }

    /**
     * Rows keep the zip's own entry order, unsorted. Directory entries are skipped, but entries
     * inside folders of the archive are still listed under their full entry names. Each row shares
     * the one ZipFile. A non-null parentPath adds a back entry to that folder at the top.
     */
    public ArrayList<ListItem> listZipEntries(String parentPath, ZipFile zipFile) {
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        ArrayList<ListItem> displayedEntries = new ArrayList<>();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            if (!zipEntry.isDirectory()) {
                if (isSubtitleFile(zipEntry.getName().toLowerCase()))
                    displayedEntries.add(new ZipEntryItem(false, zipEntry, zipFile, parentPath));
            }
        }

        if (parentPath != null) {
            displayedEntries.add(0, new FileItem(true, new File(parentPath)));
        }
        return displayedEntries;
    }

    public void showChooser(String path, final SubtitlesManager.SubtitleCallback callback) {
        PlaybackController ac = PlaybackController.getInstance((PlaybackControl) null);
        int errorMessage = StringResources.not_connected_error_message_while_choosing_subtitles;
        // When playback cannot show subtitles, a toast gives a warning; the dialog is still built
        // and shown.
        if (!ac.supportsSubtitles()) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }

        if (path == null) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        List<ListItem> fileList = listDirectory(path);


        AlertDialogBuilder builder = new AlertDialogBuilder(context);

        builder.setTitle(StringResources.select_subtitles_file_dialog_title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View chooseView = inflater.inflate(ResourceLayouts.subtitles_file_chooser, null, false);

        builder.setView(chooseView);
        // Cancel calls the callback with null, null and false, so the caller hears back even when
        // nothing is chosen.
        builder.setNegativeButton(StringResources.cancel_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onSubtitleSelected(null, null, false);
            }
        });

        final AppCompatTextView currentDirectoryView = (AppCompatTextView) chooseView.findViewById(ViewIds.current_directory);
        currentDirectoryView.setText(new File(path).getAbsolutePath());

        final ListView mainList = (ListView) chooseView.findViewById(ViewIds.file_list);

        // The dialog is created before the adapter because the click listener dismisses it through
        // the adapter.
        final Dialog dialog = builder.create();
        inflater = LayoutInflater.from(context);

        final FileListAdapter adapter = new FileListAdapter(this, context, ResourceLayouts.subtitle_file_list_item, inflater, mainList, currentDirectoryView, dialog, callback);
        updateList(fileList, adapter.asArrayAdapter(), mainList);
        mainList.setAdapter(adapter);
        SubtitlesManager.getInstance().trackDialog(dialog);
        DialogUtils.showDialogSafely(dialog, context);
    }


    /**
     * Replaces all rows with the new listing and moves the selection to the first row after any
     * header, so each new folder starts at the top.
     */
    public void updateList(List<ListItem> files, ArrayAdapter<ListItem> adapter, ListView listView) {
        adapter.clear();
        adapter.addAll(files);
        listView.setSelectionAfterHeaderView();
    }

    abstract class ListItem {
        public abstract String getName();

        public abstract boolean isDirectory();

        public abstract boolean isParent();
    }

    /**
     * Row for one file inside a zip. listZipEntries passes false for isParent, and parentPath is
     * the folder holding the zip, which the click listener stores once an entry is chosen.
     */
    class ZipEntryItem extends ListItem {
        private final boolean isParent;
        private ZipEntry entry;
        private final ZipFile zipFile;
        private final String parentPath;

        public ZipEntryItem(boolean isParent, ZipEntry entry, ZipFile zipFile, String parentPath) {
            this.isParent = isParent;
            this.entry = entry;
            this.zipFile = zipFile;
            this.parentPath = parentPath;
        }

        @Override
        public String getName() {
            return entry.getName();
        }

        @Override
        public boolean isDirectory() {
            return entry.isDirectory();
        }

        @Override
        public boolean isParent() {
            return isParent;
        }

        /**
         * Each call opens a new stream from the shared ZipFile.
         */
        public InputStream openStream() throws IOException {
            return zipFile.getInputStream(entry);
        }

        public String getParentPath() {
            return parentPath;
        }
    }

    class FileItem extends ListItem {

        private final boolean isParent;
        private final File file;

        public FileItem(boolean isParent, File file) {
            this.isParent = isParent;
            this.file = file;
        }

        /**
         * For the back entry, the folder name goes into the back_to_parent_folder string. The root
         * folder has an empty name, so its absolute path is used instead, for example "/" rather
         * than "".
         */
        @Override
        public String getName() {
            String result = file.getName();
            if (isParent) {
                if (TextUtils.isEmpty(result)) {
                    result = file.getAbsolutePath();
                }
                result = context.getString(StringResources.back_to_parent_folder, result);
            }
            return result;
        }

        @Override
        public boolean isDirectory() {
            return file.isDirectory();
        }

        @Override
        public boolean isParent() {
            return isParent;
        }

        public File getFile() {
            return file;
        }

    }
}
