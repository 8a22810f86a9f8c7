/*
 * Drives the download flow from a chosen video source to the folder chooser dialog. startDownload
 * checks the source and shows an optional warning. queueDownload checks storage permission and
 * asks how to save HLS streams. showFileChooser builds the dialog whose list is filled by
 * listDirectory and populateFileList and whose Download button is handled by
 * DownloadButtonListener. Static fields hold shared state: downloadDir is the folder being
 * browsed, read and written across the chooser classes, and the pending fields keep one download
 * waiting for permission until resumePendingDownload replays it.
 */
package com.gardelia.video.castitall.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelia.video.castitall.AppPrefs;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.StringUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.widgets.AlwaysDoThisDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AlertDialogBuilder;
import unnamed.AppDialog;
import unnamed.CastProxyConfig;
import unnamed.DialogAction;
import unnamed.HlsServlet;

public class DownloadHelper {

    static final String TAG = "h";
    /**
     * This is set from preferences each time showFileChooser opens, changed by
     * FileItemClickListener while browsing, and read by DownloadButtonListener to build the target
     * path.
     */
    static String downloadDir;
    private static DownloadType pendingType;
    /**
     * A non-null value marks a download waiting for storage permission; the other pending fields
     * only matter while it is set.
     */
    public static String pendingUrl = null;
    private static String pendingMimeType = null;
    private static String pendingCookies = null;
    private static String pendingTitle = null;
    private static String pendingPageUrl = null;

    /**
     * One row of the folder list; parent marks the row that leads up one level.
     */
    static class FileEntry {
        private final boolean parent;
        private final File file;

        public FileEntry(boolean parentEntry, File f) {
            parent = parentEntry;
            file = f;
        }

        public File getFile() {
            return file;
        }

        public String getDisplayName(Context context) {
            String displayName = file.getName();
            if (parent) {
                // A root folder such as "/" has an empty name, so its absolute path is shown
                // instead.
                if (TextUtils.isEmpty(displayName)) {
                    displayName = file.getAbsolutePath();
                }
                displayName = context.getString(R.string.back_to_parent_folder, displayName);
            }
            return displayName;
        }

        public boolean isDirectory() {
            return file.isDirectory();
        }

        public boolean isParent() {
            return parent;
        }


    }

    public static void startDownload(final Activity activity, final WebVideo vi, final String
            url, final DownloadType type) {
        // Cached videos are refused with an error dialog, and a URL that matches no other source
        // of the video does nothing.
        if (vi.getCached()) {
            DialogUtils.showErrorDialog(activity, R.string.not_authorized_error_dialog_title,
                    R.string.not_authorized_to_use_url_dialog_message);
        } else {
            WebVideo.OtherSource otherSource = vi.findOtherSource(url);
            if (otherSource != null) {
                final String mimeType = otherSource.getMime();
                // Images skip the warning, and so does every request once the stored permission
                // preference is true.
                if (AppPrefs.getPreferences(activity).getBoolean("pref_download_permission", false) || type == DownloadType.IMAGE) {
                    queueDownload(activity, url, type, mimeType, vi.getPageUrl(), vi.getUserAgent(), vi.getReferrer());
                } else {
                    AlwaysDoThisDialog.AlwaysDoThisDialogBuilder dialogBuilder = new
                            AlwaysDoThisDialog.AlwaysDoThisDialogBuilder(activity);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setCanceledOnTouchOutside(true);
                    dialogBuilder.setTitle(R.string.download_warning_dialog_title);
                    dialogBuilder.setMessageRes(R.string.download_Warning_dialog_message);
                    dialogBuilder.setPositiveButton(R.string.yes_dialog_button, new AlwaysDoThisDialog.ButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean
                                optionSelected) {
                            // The checkbox state is stored each time. Ticking it makes later calls
                            // queue directly, while leaving it unticked stores false and the
                            // warning shows again.
                            AppPrefs.putBoolean(activity, "pref_download_permission",
                                    optionSelected);
                            queueDownload(activity, url, type, mimeType, vi.getPageUrl(), vi.getUserAgent(), vi.getReferrer());
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.no_dialog_button, new AlwaysDoThisDialog.ButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean
                                optionSelected) {
                        }
                    });
                    // When the activity is no longer alive, no dialog is shown and the request
                    // ends here.
                    if (UiUtils.isActivityAlive(activity)) {
                        dialogBuilder.show();
                    }
                }
            }
        }
    }

    /**
     * Without storage permission, it is asked for and the arguments are kept for resumePendingDownload. Only one
     * download is kept, so a later call overwrites an earlier one. HLS streams first ask whether
     * to save a .ts file or the playlist itself.
     */
    public static void queueDownload(final Activity activity, final String url, final DownloadType
            type, final String mimeType, final String pageUrl, final String userAgent, final String title) {
        if (PermissionUtils.checkStoragePermission(activity)) {
            // The resolved URL decides HLS detection and feeds both HLS choices, while the non-HLS
            // branch keeps the original url.
            final String resolvedUrl = CastItAllApplication.resolveMediaUrl(url);
            if (isHlsStream(mimeType, resolvedUrl)) {
                AppDialog.DialogBuilder highPriorityDialogBuilder =
                        new AppDialog.DialogBuilder(activity);
                highPriorityDialogBuilder.setTitle(R.string.download_m3u8_dialog_title);
                highPriorityDialogBuilder.setMessage(R.string.download_m3u8_dialog_message);
                highPriorityDialogBuilder.setNegativeText(R.string.dont_download_m3u8_as_ts);
                highPriorityDialogBuilder.setNegativeListener(new AppDialog
                        .DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction action) {
                    }
                });
                highPriorityDialogBuilder.setPositiveText(R.string.download_m3u8_as_ts);
                highPriorityDialogBuilder.setPositiveListener(new AppDialog
                        .DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction action) {
                        // The ts choice builds its URL from the resolved URL through
                        // CastProxyConfig and HlsServlet, and the suggested file name is parsed
                        // from that built URL.
                        String localHlsUrl = HlsServlet.buildStreamTsUrl(CastProxyConfig.makeServerProxyUrl(resolvedUrl,
                                false, null), null);
                        String fileName = FileUtils.parseFileName(localHlsUrl);
                        showFileChooser(activity, localHlsUrl, fileName, type,
                                pageUrl, userAgent, title);
                    }
                });
                highPriorityDialogBuilder.setNeutralText(R.string.download_m3u8_as_m3u8);
                highPriorityDialogBuilder.setNeutralListener(new AppDialog
                        .DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction action) {
                        String fileName = FileUtils.parseFileName(resolvedUrl);
                        showFileChooser(activity, resolvedUrl, fileName, type,
                                pageUrl, userAgent, title);
                    }
                });
                if (UiUtils.isActivityAlive(activity)) {
                    highPriorityDialogBuilder.show();
                }
            } else {
                String fileName = FileUtils.parseFileName(url);
                showFileChooser(activity, url, fileName, type,
                        pageUrl, userAgent, title);
            }
        } else {
            // pendingCookies receives the userAgent argument, and resumePendingDownload passes it
            // back in the same argument position.
            pendingUrl = url;
            pendingType = type;
            pendingMimeType = mimeType;
            pendingCookies = userAgent;
            pendingTitle = title;
            pendingPageUrl = pageUrl;
        }
    }

    public static void populateFileList(List<FileEntry> homeDirFiles,
                                        ArrayAdapter<FileEntry> fileListAdapter, ListView fileList) {
        // Clearing and refilling replaces the whole list when another folder is opened, and the
        // selection call moves back to the first row.
        fileListAdapter.clear();
        fileListAdapter.notifyDataSetChanged();
        fileListAdapter.addAll(homeDirFiles);
        fileListAdapter.notifyDataSetChanged();
        fileList.setSelectionAfterHeaderView();
    }

    /**
     * Replays the saved download through queueDownload, which checks permission again, then clears
     * every pending field. It returns true whenever a download was pending.
     */
    public static boolean resumePendingDownload(final Activity activity, int requestCode, String[] permissions, int[] grantResults, boolean finishActivityOnSaveFinished) {
        boolean retval = false;
        if (pendingUrl != null) {
            queueDownload(activity, pendingUrl, pendingType, pendingMimeType, pendingPageUrl, pendingCookies, pendingTitle);
            pendingMimeType = null;
            pendingCookies = null;
            pendingTitle = null;
            pendingPageUrl = null;
            pendingUrl = null;
            pendingType = null;
            retval = true;
        }
        return retval;
    }

    /**
     * Returns true when the MIME type is HLS or the extension is m3u8. An extension ending in m3u8
     * in any case counts only when a MIME type is given. With a null MIME type, as isM3u8Url
     * passes, the extension must equal "m3u8" exactly: "a.m3u8" is true, while "a.M3U8" depends on
     * the exact-match test below.
     */
    protected static boolean isHlsStream(String mime, String filePath) {
        String fileExtension = FileUtils.getFileExtension(filePath);
        boolean mimeHls = false;
        if (mime != null && (MediaUtils.isHlsMime(mime) || fileExtension != null && fileExtension.toLowerCase().endsWith("m3u8"))) {
            mimeHls = true;
            if (fileExtension == null || !"m3u8".equals(fileExtension)) {
                fileExtension = "m3u8";
            }
        }

        boolean m3u8 = "m3u8".equals(fileExtension);
        return mimeHls || m3u8;
    }


    /**
     * Lists the sub-folders of a directory, sorted by name, with a parent entry first when one
     * exists; regular files are left out. A missing or unreadable directory gives only the parent
     * entry. For example, /a holding b/, c.mp4 and d/ gives [parent "/", b, d].
     */
    public static ArrayList<FileEntry> listDirectory(String directory) {
        File dir = new File(directory);
        File[] files = dir.listFiles();

        List<File> fileList = null;
        if (files != null) {
            fileList = Arrays.asList(files);
        } else {
            fileList = new ArrayList<File>();
        }


        // The sort works on this separate list rather than on a view of the array.
        fileList = new ArrayList<File>(fileList);
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {

                // Folders sort before non-folders, then by name with String.compareTo, which is
                // case-sensitive, so "Z" comes before "a".
                if (lhs.isDirectory() && !rhs.isDirectory()) {
                    return -1;
                } else if (rhs.isDirectory() && !lhs.isDirectory()) {
                    return 1;
                } else {
                    return lhs.getName().compareTo(rhs.getName());
                }

            }
        });
        List<File> dirList = new ArrayList<File>();
        for (File f : fileList) {
            // Only entries that are not regular files are kept, so the chooser shows folders and
            // the file name comes from the text field.
            if (!f.isFile()) {
                dirList.add(f);
            }
        }

        ArrayList<FileEntry> entries = new ArrayList<FileEntry>(dirList.size());

        for (File f : dirList) {
            entries.add(new FileEntry(false, f));
        }

        File parentDir = dir.getParentFile();
        // A root folder has no parent, so it gets no back row.
        if (parentDir != null) {
            dirList.add(0, parentDir);
            entries.add(0, new FileEntry(true, parentDir));
        }
        return entries;
    }

    static void enqueueSystemDownload(Activity activity, String url,
                                      String path) {

        Uri uri = Uri.parse(url);

        try {

            // DownloadManager.Request throws IllegalArgumentException for URIs that are not http
            // or https, and the catch below turns that into an error dialog.
            DownloadManager.Request request = new DownloadManager
                    .Request(uri);

            request.setDescription(uri.getHost() + " - " + (url == null ? "" : url));

            request.setTitle("Web Video Caster download");
            // Cookies the WebView holds for this URL are sent with the system download as a Cookie
            // header.
            String cookies = CookieManager.getInstance().getCookie(uri.toString());
            if (!TextUtils.isEmpty(cookies)) {
                request.addRequestHeader("Cookie", cookies);
            }

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request
                    .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The name is parsed from the URL. A name over 254 characters is cut to its first 250
            // plus the extension; for example, a 300-character name with extension mp4 becomes 250
            // + 1 + 3 = 254 characters.
            String fileName = FileUtils.parseFileName(url);
            if (fileName != null && fileName.length() > 254) {
                String fileExtension =
                        FileUtils.getFileExtension(fileName);
                fileName = fileName.substring(0, 250) + (fileExtension == null ? "" : "." + fileExtension);
            }
            // An empty name falls back to "wvc-video-" plus four random alphanumeric characters
            // and ".mp4" in the public Downloads folder.
            request.setDestinationInExternalPublicDir
                    (Environment.DIRECTORY_DOWNLOADS, TextUtils.isEmpty(fileName) ?
                            ("wvc-video-" + StringUtils.randomAlphanumeric(4) + ".mp4") : fileName);

            DownloadManager manager =
                    (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

            manager.enqueue(request);
            AppSupport.logEvent("Download", "AndroidDM", null);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Error queueing download " + uri, e);
            String errorMessage = activity.getString(R.string.bad_path_for_download_message) + " " + e;
            DialogUtils.showErrorDialogSafely(activity, activity.getString(R.string.bad_path_for_download_title), errorMessage, null);
        }

    }

    static void showFileChooser(final Activity activity, final String url, String fileName, final DownloadType type,
                                final String pageUrl, final String cookies, final String title) {
        // The folder is reloaded from preferences on every open, defaulting to the public
        // Downloads folder. A folder browsed to in a cancelled chooser is therefore not kept.
        DownloadHelper.downloadDir = AppPrefs.getPreferences(activity)
                .getString("webvideo.download.dir",
                        Environment.getExternalStoragePublicDirectory
                                (Environment.DIRECTORY_DOWNLOADS).
                                getAbsolutePath());
        final ArrayList<FileEntry> files = listDirectory(downloadDir);
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
        alertDialogBuilder.setTitle(R.string.downloads_file_chooser_title);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View custom = inflater.inflate(R.layout.download_file_chooser, null, false);
        alertDialogBuilder.setView(custom);
        final TextView nameView = (TextView) custom.findViewById(R.id.filename);

        nameView.setText(fileName);
        alertDialogBuilder
                .setNegativeButton(R.string.cancel_dialog_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // The listener holds the TextView itself and reads it only when pressed, so edits made
        // after the dialog opens are used.
        alertDialogBuilder.setPositiveButton(R.string.download_button_title,
                new DownloadButtonListener(nameView, fileName, activity, url, type, pageUrl, cookies, title));

        ListView fileList = (ListView) custom.findViewById(R.id.file_list);


        // The dialog is created before the adapter because FileListAdapter keeps it, so that
        // tapping a non-folder row can dismiss it.
        Dialog alertDialog = alertDialogBuilder.create();

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        ArrayAdapter<FileEntry> fileListAdapter = new FileListAdapter(activity, R.layout.download_file_chooser_item, layoutInflater, activity, fileList, alertDialog);

        populateFileList(files, fileListAdapter, fileList);

        fileList.setAdapter(fileListAdapter);


        // show it
        if (UiUtils.isActivityAlive(activity)) {
            // A DialogShowException is logged here rather than passed to the caller.
            try {
                alertDialog.show();
            } catch (AppDialog.DialogShowException destroyed) {
                AppSupport.logException(destroyed);
                Log.w(TAG, destroyed);
            }
        }

    }

    protected static boolean isM3u8Url(String url) {
        return isHlsStream(null, url);
    }

}
