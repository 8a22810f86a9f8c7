/*
 * Coordinates choosing, fetching and preparing subtitles for the connected playback receiver.
 * Static fields hold the key and IV that encrypt the stored credentials. The single eagerly
 * created instance tracks the one open dialog and a request that is waiting for storage
 * permission. reopenSubtitles, handleSubtitleRequest and showDownloadedSubtitles dismiss the
 * tracked dialog, and new dialogs are registered through trackDialog. prepareSubtitleFile converts
 * or copies a subtitle into the cache dir to match the formats the receiver supports, and
 * sendConvertedSubtitle runs it before reporting the path to the callback.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.AlwaysDoThisDialog;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;
import com.garvelin.cast.util.connectsdkhelper.control.BaseMediaInfo;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class SubtitlesManager {
    /**
     * Created once in the static block; the constructor is private, so getInstance always returns
     * this object.
     */
    private static SubtitlesManager instance;
    /**
     * Used by every encrypt and decrypt of the stored username (osu) and password (osp); it stays
     * null if key generation fails on first use.
     */
    public static SecretKey secretKey;
    public static byte[] initVector;

    static {
        // Runs the constructor before configuring SubtitleConverter. TAG is a compile-time
        // constant, so the constructor can log with it even though TAG is declared later.
        // secretKey and initVector have no initializers, so nothing resets the values the
        // constructor assigns.
        instance = new SubtitlesManager();
        // Converter debug mode follows the playback control's isDebug flag, read once when the
        // class loads.
        SubtitleConverter.configure(PlaybackController.getInstance((PlaybackControl) null).getPlaybackControl().isDebug());
    }

    private SubtitlesManager() {
        new SubtitleStyleHelper();
        Application app = AppSupport.getHost().getApplication();
        // Restore the secret key or create a new one
        if (TextUtils.isEmpty(AppPreferences.getPrefs(app).getString("subs_sk", null)) || TextUtils.isEmpty(AppPreferences.getPrefs(app).getString("subs_vect", null))) {
            // Key and IV are regenerated together when either stored string is missing or empty,
            // so they are written as a pair under subs_sk and subs_vect. A throw stops at that
            // step: values stored and assigned before it stay, and later ones are skipped.
            try {
                SecretKey secretKey = CryptoUtils.generateKey();
                String key = CryptoUtils.encodeKey(secretKey);
                AppPreferences.edit(app).putString("subs_sk", key).apply();
                SubtitlesManager.secretKey = secretKey;
                byte[] v = CryptoUtils.generateIv();
                String vectString = CryptoUtils.encodeBytes(v);
                AppPreferences.edit(app).putString("subs_vect", vectString).apply();
                SubtitlesManager.initVector = v;
            } catch (GeneralSecurityException e) {
                Log.w(TAG, "Error generating keys ", e);
                AppSupport.logException(e);
            }
        } else {
            // On later starts both strings are decoded back, so the same key and IV can decrypt
            // credentials saved in earlier sessions.
            SubtitlesManager.secretKey = CryptoUtils.decodeKey(AppPreferences.getPrefs(app).getString("subs_sk", null));
            SubtitlesManager.initVector = CryptoUtils.decodeBytes(AppPreferences.getPrefs(app).getString("subs_vect", null));
        }
        // Only a missing key is reported, through a long toast.
        if (secretKey == null) {
            showToast(app, StringResources.error_starting_subtitles_manager);
        }
    }

    static final String TAG = "m60";
    /**
     * Set by searchSubtitles and used by downloadSubtitle, so a download relies on an earlier
     * search in this process.
     */
    OpenSubtitlesClient2 downloader = null;


    /**
     * Returns -1 for null, empty or non-numeric text: "3" gives 3, while "S03" gives -1 after
     * logging. searchSubtitles uses it so a missing season, episode or year reaches
     * SubtitleSearchParams as -1.
     */
    private int parseIntSafe(String s) {
        int val = -1;
        if (!TextUtils.isEmpty(s)) {
            try {
                val = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Unable to convert string to int" + s, e);
                AppSupport.logException(e);
            }
        }
        return val;
    }
    /**
     * Reorders the arguments for PlaybackController.setSubtitleStyle, which takes the colours
     * before the scale.
     */
    private void applySubtitleStyle(float scale, int bgColor, int foregroundColor, boolean isBold,
                                    int windowStyle, int fontFamily, int edgeType, int edgeColor) {
        PlaybackController.getInstance((PlaybackControl) null).setSubtitleStyle(bgColor, foregroundColor, scale, isBold, windowStyle, fontFamily, edgeType, edgeColor);
    }

    /**
     * Opens the search dialog when both username and password decrypt from preferences, otherwise
     * the login dialog. The username is loaded first, so if only the password fails, the login
     * dialog still receives the username. The embedded-subtitle arguments are passed through
     * unchanged.
     */
    protected void showLoginOrSearch(Context context, final SubtitleCallback callback, String embeddedSubtitleLabel, Integer embeddedSubtitleIndex, Integer embeddedTrackIndex, final String embeddedSubtitlePath, long embeddedDuration, String embeddedSubtitleUrl) {
        String osUsername = null;
        String osPassword = null;
        try {
            osUsername = loadStoredUsername();
            osPassword = loadStoredPassword();
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException
                | NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException
                | InvalidAlgorithmParameterException e) {
            Log.w(TAG, "Unable to get username or password", e);
            AppSupport.logException(e);
        }
        if (osUsername != null && osPassword != null) {
            OnlineSearchTask ost = new OnlineSearchTask(context);
            Dialog d = ost.createDialog(callback, embeddedSubtitleLabel, embeddedSubtitleIndex, embeddedTrackIndex, embeddedSubtitlePath, embeddedDuration, embeddedSubtitleUrl);
            // createDialog may return null; only a real dialog is tracked.
            if (d != null) {
                trackDialog(d);
            }
        } else {
            showOnlineSubtitleDialog(context, callback, osUsername, embeddedSubtitleLabel, embeddedSubtitleIndex, embeddedTrackIndex, embeddedSubtitlePath, embeddedDuration, embeddedSubtitleUrl);
        }
    }

    private void showOnlineSubtitleDialog(Context context, final SubtitleCallback callback, String username, String label, final Integer embeddedSubtitleIndex, Integer embeddedTrackIndex, String embeddedSubtitlePath, long embeddedDuration, String embeddedSubtitleUrl) {
        SubtitleLoginDialog ost = new SubtitleLoginDialog(context);
        Dialog d = ost.createDialog(callback, username, label, embeddedSubtitleIndex, embeddedTrackIndex, embeddedSubtitlePath, embeddedDuration, embeddedSubtitleUrl);
        // There is no null check here; trackDialog accepts null and then simply clears the tracked
        // dialog.
        trackDialog(d);
    }

    /**
     * Converts the old index-based colour prefs into explicit colour prefs and alpha prefs on a
     * 0-100 scale. Each old key is removed before the new values are written, so each migration
     * runs at most once. Old background 0 becomes black at 100, 1 becomes white at 100, and 2
     * becomes black at 1; old foreground 0 becomes white and 1 becomes black. Any other index only
     * drops the old key, which leaves applySubtitlePreferences' defaults of black at 100 and white
     * text.
     */
    private void migrateLegacyPrefs(Context context) {
        SharedPreferences prefs = AppPreferences.getPrefs(context);
        // Handle legacy pref migration
        if (prefs.contains("subs_bg")) {
            int oldVal = prefs.getInt("subs_bg", 0);
            prefs.edit().remove("subs_bg").apply();
            switch (oldVal) {
                case 1:
                    prefs.edit().putInt("subs_bg_color", Color.WHITE).apply();
                    prefs.edit().putInt("subs_bg_alpha", 100).apply();
                    break;
                case 2:
                    prefs.edit().putInt("subs_bg_color", Color.BLACK).apply();
                    prefs.edit().putInt("subs_bg_alpha", 1).apply();
                    break;
                case 0:
                    prefs.edit().putInt("subs_bg_color", Color.BLACK).apply();
                    prefs.edit().putInt("subs_bg_alpha", 100).apply();
                    break;
            }
        }
        if (prefs.contains("subs_fg")) {
            int foregroundIndex = prefs.getInt("subs_fg", 0);
            prefs.edit().remove("subs_fg").apply();
            switch (foregroundIndex) {
                case 0:
                    prefs.edit().putInt("subs_fg_color", Color.WHITE).apply();
                    break;
                case 1:
                    prefs.edit().putInt("subs_fg_color", Color.BLACK).apply();
                    break;
            }
        }
    }

    /**
     * Used by the constructor and by prepareSubtitleFile; messageId is a string resource id.
     */
    private void showToast(Context ctx, int messageId) {
        UiUtils.runOnUiThreadSafely(() -> Toast.makeText(ctx, messageId, Toast.LENGTH_LONG).show());

    }

    /**
     * Lists .srt and .vtt files from the cache dir, with the extension checked case-insensitively,
     * newest first, in a dialog whose Cancel button only dismisses it. getSubtitleCacheDir may
     * delete old files before the listing is taken.
     */
    void showDownloadedSubtitles(final Context ctx, final SubtitleCallback callback) {
        File[] subtitles = getSubtitleCacheDir().listFiles();
        List<File> filteredSubtitles = new ArrayList<>();
        for (File f : subtitles) {
            String name = f.getName();
            name = name.toLowerCase();
            boolean isValid = name.endsWith(".srt") || name.endsWith(".vtt");
            if (isValid) {
                filteredSubtitles.add(f);
            }
        }
        // Comparing o2 before o1 sorts by modification time in descending order: files modified at
        // 200 and 100 come out as 200, then 100.
        Collections.sort(filteredSubtitles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });

        long now = System.currentTimeMillis();

        ListView positionList = new ListView(ctx);
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
        builder.setView(positionList);
        builder.setTitle(StringResources.downloaded_subs_dialog_title);
        builder.setNegativeButton(StringResources.cancel_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final Dialog d = builder.create();

        // The adapter holds the dialog, so picking a row dismisses it before the callback runs.
        ArrayAdapter<File> adapter = new DownloadedSubtitlesAdapter(this, ctx, ResourceLayouts.webpage_subtitles_item, filteredSubtitles, inflater, d, callback);
        positionList.setAdapter(adapter);
        // The previously tracked dialog, usually the main menu, is dismissed only after the new
        // one shows, and the new one is tracked afterwards. The order matters because
        // dismissDialogSafely acts on whatever is tracked at that moment.
        if (DialogUtils.showDialogSafely(d, ctx)) {
            dismissDialogSafely();
            SubtitlesManager.getInstance().trackDialog(d);
        }
    }

    /**
     * ctx must be an Activity because it is cast for the permission check. With storage
     * permission, the tracked dialog is closed and a file chooser opens at the folder remembered
     * in pref_sub_dir, or at the media's own folder if that folder holds subtitles. Without
     * permission, the callback is stored and pendingShow is set so that resumePendingRequest can
     * retry later.
     */
    final void handleSubtitleRequest(Context ctx, SubtitleCallback callback, MediaInfo mediaInfo) {

        Activity fullscreenActivity = (Activity) ctx;
        if (PermissionUtils.isStoragePermissionGranted(fullscreenActivity)) {
            dismissDialogSafely();
            String lastUsedFolder = AppPreferences.getPrefs(ctx).getString("pref_sub_dir", null);
            if (mediaInfo != null) {
                String url = mediaInfo.getUrl();
                if (url != null) {
                    PlaybackController cer = PlaybackController.getInstance((PlaybackControl) (fullscreenActivity.getApplication()));
                    String proxiedUrl = cer.getPlaybackControl().resolveProxyUrl(url);
                    // Only a proxy-resolved URL that is an absolute local path is treated as a
                    // file. For example, /storage/movies/film.mp4 with film.srt beside it makes
                    // the chooser start in /storage/movies.
                    if (proxiedUrl.startsWith("/")) {
                        File mediaFolder = new File(proxiedUrl).getParentFile();
                        if (mediaFolder.exists() && mediaFolder.canRead()) {
                            File[] subs = mediaFolder.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    String lowercaseFile = name.toLowerCase();
                                    boolean isSubtitle = lowercaseFile.endsWith(".srt") || lowercaseFile.endsWith(".vtt");
                                    return isSubtitle;
                                }
                            });
                            // A folder with no .srt or .vtt file leaves the remembered folder in
                            // place.
                            if (subs.length > 0) {
                                lastUsedFolder = mediaFolder.getAbsolutePath();
                            }
                        }
                    }
                }
            }
            showSubtitleSearch(ctx, lastUsedFolder, callback);
        } else {
            pendingCallback = callback;
            pendingShow = true;
        }
    }

    /**
     * Callback saved by handleSubtitleRequest while permission is missing; clearPending resets it.
     */
    private SubtitleCallback pendingCallback;
    /**
     * Embedded subtitle details are read only from a BaseMediaInfo; any other or null MediaInfo
     * passes nulls to SubtitleSearcher. A returned dialog is tracked so later entry points can
     * dismiss it.
     */
    private void showMediaSubtitleDialog(Context context, final SubtitleCallback callback) {
        MediaInfo mediaInfo = callback.getMediaInfo();
        String embeddedSubtitleLabel = null;
        Integer embeddedSubtitleIndex = null;
        Integer embeddedTrackIndex = null;
        String embeddedSubtitlePath = null;
        if (mediaInfo instanceof BaseMediaInfo) {
            BaseMediaInfo bmi = (BaseMediaInfo) mediaInfo;
            embeddedSubtitleLabel = bmi.getSubtitleLabel();
            embeddedSubtitleIndex = bmi.getSubtitleIndex();
            embeddedTrackIndex = bmi.getTrackIndex();
            embeddedSubtitlePath = bmi.getSubtitlePath();
        }
        SubtitleSearcher searcher = new SubtitleSearcher(context);
        Dialog d = searcher.showDialog(callback, mediaInfo, embeddedSubtitleLabel,
                embeddedSubtitleIndex, embeddedTrackIndex, embeddedSubtitlePath);
        if (d != null) {
            trackDialog(d);
        }
    }
    /**
     * Extracts the same fields as showMediaSubtitleDialog, plus the duration (-1 when absent) and
     * the subtitle URL, then takes the login-or-search path. getInstance() is this same object,
     * because only one instance is ever created.
     */
    private void downloadFromMediaInfo(final Context context, final SubtitleCallback callback) {
        MediaInfo mediaInfo = callback.getMediaInfo();
        String embeddedSubtitleLabel = null;
        Integer embeddedSubtitleIndex = null;
        Integer embeddedTrackIndex = null;
        String embeddedSubtitlePath = null;
        long embeddedDuration = -1l;
        String embeddedSubtitleUrl = null;
        if (mediaInfo instanceof BaseMediaInfo) {
            BaseMediaInfo bmi = (BaseMediaInfo) mediaInfo;
            embeddedSubtitleLabel = bmi.getSubtitleLabel();
            embeddedSubtitleIndex = bmi.getSubtitleIndex();
            embeddedTrackIndex = bmi.getTrackIndex();
            embeddedSubtitlePath = bmi.getSubtitlePath();
            embeddedDuration = bmi.getDuration();
            embeddedSubtitleUrl = bmi.getSubtitleUrl();
        }
        getInstance().showLoginOrSearch(context, callback, embeddedSubtitleLabel,
                embeddedSubtitleIndex, embeddedTrackIndex, embeddedSubtitlePath, embeddedDuration, embeddedSubtitleUrl);
    }
    /**
     * Closes the tracked dialog, then goes straight to the remembered search mode or asks which
     * one to use.
     */
    final void reopenSubtitles(final Context ctx, final SubtitleCallback callback) {
        dismissDialogSafely();
        showSearchModeChoice(ctx, callback);
    }

    /**
     * Does nothing when no dialog is tracked or it is not showing; any Throwable from dismiss is
     * logged and swallowed. The tracked field itself is cleared by the dismiss listener that
     * trackDialog installs.
     */
    private void dismissDialogSafely() {
        if (isDialogShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable t) {
                Log.w(TAG, "Error dismissing dialog", t);
            }
        }
    }

    /**
     * Shows the playback control's recorded subtitle entries, each with how long ago it was
     * recorded and its URL. Unlike showDownloadedSubtitles, this dialog is not tracked and the
     * previous dialog is not dismissed.
     */
    final void showWebpageSubtitles(final Context ctx, final SubtitleCallback callback) {
        PlaybackController cer = PlaybackController.getInstance((PlaybackControl) null);

        List<HistoryEntry> subs = cer.getPlaybackControl().getSubtitleEntries();

        // Captured once, so every row's age is measured from when the dialog was built, not from
        // when the row is drawn.
        long now = System.currentTimeMillis();

        ListView positionList = new ListView(ctx);
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
        builder.setView(positionList);
        builder.setTitle(StringResources.webpage_subs_dialog_title);
        builder.setNegativeButton(StringResources.cancel_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final Dialog d = builder.create();

        ArrayAdapter<HistoryEntry> adapter = new ArrayAdapter<HistoryEntry>(ctx, ResourceLayouts.webpage_subtitles_item, subs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HistoryEntry item = getItem(position);
                if (convertView == null) {
                    convertView = inflater.inflate(ResourceLayouts.webpage_subtitles_item, null);
                }
                TextView timeText = (TextView) convertView.findViewById(ViewIds.webpage_sub_time);
                TextView addressText = (TextView) convertView.findViewById(ViewIds.webpage_sub_address);
                RadioButton selector = (AppCompatRadioButton) convertView.findViewById(ViewIds.webpage_sub_selector);
                // Long division truncates before Math.round, so an entry 150000 ms old shows 2
                // minutes, not 3.
                int minutes = (int) Math.round((now - item.getTimestamp()) / 60000l);
                timeText.setText(ctx.getString(StringResources.how_long_ago_was_the_subtitle_found, minutes));
                addressText.setText(item.getUrl());
                selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            onEntryChosen(item);
                        }
                    }
                });
                // A long press copies the URL and returns true, which consumes the press so the
                // click listener below does not also choose the entry.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PermissionUtils.copyToClipboard(ctx, item.getUrl());
                        return true;
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEntryChosen(item);
                    }
                });
                return convertView;
            }

            // A case-insensitive "http" prefix, which also matches https, sends the URL to
            // downloadSubtitleAsync with the controller's current media info. Anything else is
            // passed on as a local path with label "na" and runConvert false.
            public void onEntryChosen(HistoryEntry item) {
                d.dismiss();
                String u = item.getUrl();
                if (u.toLowerCase().startsWith("http")) {
                    downloadSubtitleAsync(ctx, u, PlaybackController.getInstance((PlaybackControl) null).getMediaInfo(), callback);
                } else {
                    callback.onSubtitleSelected("na", u, false);
                }
            }
        };
        positionList.setAdapter(adapter);
        DialogUtils.showDialogSafely(d, ctx);
    }

    /**
     * Returns null when osp is absent or empty; otherwise it decrypts the value with the shared
     * key and IV and lets any crypto exception reach the caller.
     */
    private String loadStoredPassword() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Application app = AppSupport.getHost().getApplication();
        String osEncryptedPw = AppPreferences.getPrefs(app).getString("osp", null);
        String osPassword = null;
        if (!TextUtils.isEmpty(osEncryptedPw)) {
            osPassword = CryptoUtils.decrypt(secretKey, initVector, osEncryptedPw);
        }
        return osPassword;
    }

    /**
     * Returns a "subtitles" folder inside the app cache dir and creates it if missing. When the
     * folder already holds more than 30 entries, each entry older than the cutoff is deleted; at
     * 30 or fewer, nothing is removed whatever its age. Delete results are not checked.
     */
    public static File getSubtitleCacheDir() {
        File cache = AppSupport.getHost().getApplication().getCacheDir();
        File subtitleCache = new File(cache, "subtitles");
        if (!subtitleCache.exists()) {
            subtitleCache.mkdirs();
        } else {
            File[] children = subtitleCache.listFiles();
            if (children != null && children.length > 30) {
                // 24 * 60 * 60 * 2000 * 10 = 1,728,000,000 ms, which is 20 days before now; the
                // leading 24l makes the arithmetic long.
                long cutoff = System.currentTimeMillis() - (24l * 60 * 60 * 2000 * 10);
                for (File child : children) {
                    if (child.lastModified() < cutoff) {
                        child.delete();
                    }
                }
            }
        }
        return subtitleCache;
    }

    /**
     * Works like loadStoredPassword, but for the username stored under osu.
     */
    private String loadStoredUsername() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Application app = AppSupport.getHost().getApplication();
        String osEncryptedUsername = AppPreferences.getPrefs(app).getString("osu", null);
        String osUsername = null;
        if (!TextUtils.isEmpty(osEncryptedUsername)) {
            osUsername = CryptoUtils.decrypt(secretKey, initVector, osEncryptedUsername);
        }
        return osUsername;
    }

    /**
     * Receives subtitle choices. In this code, a chosen file arrives as a label ("na" or "NA")
     * plus its path with runConvert false, the main dialog's back button sends null, null, false,
     * and the no-subtitles row sends null, null, true. getMediaInfo supplies the media that the
     * search flows use.
     */
    public interface SubtitleCallback {
        void onSubtitleSelected(String embeddedSubLabel, String subtitlePath, boolean runConvert);
        void onSubtitleError(Throwable t);
        MediaInfo getMediaInfo();
    }

    public static SubtitlesManager getInstance() {
        return instance;
    }


    /**
     * Entry point for the main menu. It migrates legacy style prefs, clears the pending-permission
     * flag, and falls back to the controller's current media when mediaInfo is null. ctx must be
     * an Activity because it becomes the dialog owner. Returns the dialog, after tracking it, only
     * if it was shown; otherwise returns null.
     */
    public Dialog showSubtitlesDialog(Context ctx, SubtitleCallback callback, MediaInfo mediaInfo) {

        migrateLegacyPrefs(ctx);
        pendingShow = false;

        PlaybackController controller = PlaybackController.getInstance((PlaybackControl) null);

        if (mediaInfo == null) {
            mediaInfo = controller.getMediaInfo();
        }

        Dialog d = new SubtitlesMainDialog(
                this,
                (Activity) ctx,
                ResourceLayouts.subtitles_main_dialog,
                controller,
                mediaInfo,
                ctx,
                callback
        );


        if (DialogUtils.showDialogSafely(d, ctx)) {
            trackDialog(d);
            return d;
        } else {
            return null;
        }
    }

    /**
     * Returns a path the receiver can load, or null if conversion fails. With WebVTT support only,
     * .srt and .ttml/.dfxp become .vtt and a .vtt loses its byte-order mark. With SRT support
     * only, .vtt and .ttml/.dfxp become .srt and a .srt is re-encoded. When both or neither format
     * is supported, nothing is transformed, and with backup the file is only copied into the cache
     * dir.
     */
    public String prepareSubtitleFile(File subtitleFile, boolean backup) {
        String subtitlePath;
            subtitlePath = subtitleFile.getAbsolutePath();
            boolean vttSupported = PlaybackController.getInstance((PlaybackControl) null).supportsWebVtt();
            boolean srtSupported = PlaybackController.getInstance((PlaybackControl) null).supportsSrtSubtitles();
            // The two conversion modes exclude each other, and so do the extensions, so at most
            // one of the six flags below is true for any file.
            boolean convertSrtToVtt = srtSupported == false && vttSupported;
            boolean convertVttToSrt = vttSupported == false && srtSupported;
            String subName = subtitleFile.getName();
            subName = subName.toLowerCase();
            boolean subConvSrt2Vtt = subName.endsWith(".srt") && convertSrtToVtt;
            boolean subConvVtt2Srt = subName.endsWith(".vtt") && convertVttToSrt;
            //TTML
            boolean subConvTTML2Srt = (subName.endsWith(".ttml") || subName.endsWith(".dfxp")) && convertVttToSrt;
            boolean subConvTTML2Vtt = (subName.endsWith(".ttml") || subName.endsWith(".dfxp")) && convertSrtToVtt;

            //Remove BOM
            boolean subVttRemoveBom = subName.endsWith(".vtt") && convertSrtToVtt;

            boolean srtToQuestionMarks = subName.endsWith(".srt") && convertVttToSrt;

            if (subConvSrt2Vtt || subConvVtt2Srt || subConvTTML2Srt || subConvTTML2Vtt || subVttRemoveBom || srtToQuestionMarks) {
                ByteArrayOutputStream bos = null;
                FileInputStream fileInputStream = null;
                try {
                    bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int read = 0;
                    fileInputStream = new FileInputStream(subtitlePath);
                    // Reads the whole file into memory in 4 KB chunks until read returns -1.
                    // Because everything is read before writing, the output can overwrite a source
                    // file that already sits in the cache dir under the same name.
                    while ((read = fileInputStream.read(buf, 0, buf.length)) >= 0) {
                        bos.write(buf, 0, read);
                    }
                    buf = bos.toByteArray();
                    // The useLegacyEncoding setting is passed as the transliterate flag to each
                    // conversion that produces SRT.
                    boolean transliterate = PlaybackController.getInstance((PlaybackControl) null)
                            .getPlaybackControl().useLegacyEncoding();
                    if (srtToQuestionMarks) {
                        buf = SubtitleConverter.reencodeSrt(buf, transliterate);
                    } else if (subConvSrt2Vtt) {
                        buf = SubtitleConverter.srtToVtt(buf);
                    } else if (subConvVtt2Srt) {
                        buf = SubtitleConverter.vttToSrt(buf, transliterate);
                    } else if (subConvTTML2Srt) {
                        buf = SubtitleConverter.ttmlToSrt(buf, transliterate);
                    } else if (subConvTTML2Vtt) {
                        buf = SubtitleConverter.ttmlToVtt(buf);
                    } else if (subVttRemoveBom) {
                        if (SrtParser2.hasBom(buf)) {
                            // The mark removed here is three bytes long, so the copy starts at
                            // index 3.
                            buf = Arrays.copyOfRange(buf, 3, buf.length);
                        }
                    }
                    File subDir = getSubtitleCacheDir();
                    subDir.mkdirs();
                    String finalSubName;
                    // Renaming replaces only a trailing extension, case-insensitively: "Film.SRT"
                    // becomes "Film.vtt". For TTML both patterns run, but at most one can match.
                    if (subConvSrt2Vtt) {
                        finalSubName = subtitleFile.getName().replaceAll("(?i)\\.srt$",
                                ".vtt"); //Make sure the new file ends with the appropriate extension
                    } else if (subConvVtt2Srt) {
                        finalSubName = subtitleFile.getName().replaceAll("(?i)\\.vtt$",
                                ".srt"); //Make sure the new file ends with the appropriate extension
                    } else if (subConvTTML2Srt) {
                        finalSubName = subtitleFile.getName()
                                .replaceAll("(?i)\\.ttml$", ".srt")
                                .replaceAll("(?i)\\.dfxp$", ".srt");
                    } else if (subConvTTML2Vtt) {
                        finalSubName = subtitleFile.getName()
                                .replaceAll("(?i)\\.ttml$", ".vtt")
                                .replaceAll("(?i)\\.dfxp$", ".vtt");
                    } else {
                        finalSubName = subtitleFile.getName();
                    }

                    File newSubFile = new File(subDir, finalSubName);
                    FileOutputStream fos = new FileOutputStream(newSubFile);
                    try {
                        fos.write(buf, 0, buf.length);
                        fos.close();
                    } finally {
                        FileUtils.closeQuietly(fos);
                    }
                    subtitlePath = newSubFile.getAbsolutePath();
                } catch (IOException | DownloadException e) {
                    // On failure, the source is logged line by line, the exception is logged, a
                    // toast is shown and null is returned; the finally block still closes both
                    // streams.
                    Log.w(TAG, "Error converting subtitle", e);
                    try (BufferedReader reader = new BufferedReader(new FileReader(subtitlePath))) {
                        String line = reader.readLine();
                        while (line != null) {
                            AppSupport.logMessage(line);
                            line = reader.readLine();
                        }
                    } catch (IOException ex) {
                        Log.w(TAG, ex);
                    }
                    AppSupport.logException(e);
                    showToast(AppSupport.getHost().getApplication(), StringResources.error_converting_subtitle_message);
                    return null;
                } finally {
                    FileUtils.closeQuietly(bos);
                    FileUtils.closeQuietly(fileInputStream);
                }
            } else {
                // Without a needed conversion, the original path is returned unless backup is set;
                // a failed copy is logged and the original path is kept.
                if (backup) { //Create a copy just in case
                    File subDir = getSubtitleCacheDir();
                    subDir.mkdirs();
                    File newSubFile = new File(subDir, subtitleFile.getName());
                    try {
                        FileUtils.copyFile(subtitleFile, newSubFile);
                        subtitlePath = newSubFile.getAbsolutePath();
                    } catch (IOException e) {
                        Log.w(TAG, "Unable to copy subtitle to " + newSubFile.getAbsolutePath(), e);
                        AppSupport.logException(e);
                    }
                }
            }
        return subtitlePath;
    }

    /**
     * Decrypts the stored username and saves it again, encrypted with the current key and IV,
     * while the password is removed.
     */
    public void restoreCredentials() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String name = loadStoredUsername();
        // A null password removes the stored one
        String password = null;
        saveCredentials(name, password);
    }

    /**
     * Retries a request that handleSubtitleRequest deferred, with null media info so the chooser
     * starts at the remembered folder. clearPending runs afterwards in every case, so a request
     * deferred again during the retry is not kept.
     */
    public void resumePendingRequest(Activity a) {
        if (pendingShow) {
            handleSubtitleRequest(a, pendingCallback, null);
        }
        clearPending();
    }

    /**
     * Makes d the tracked dialog and replaces any dismiss listener d already had. The listener
     * clears the field only if d is still the tracked dialog, so dismissing an older dialog does
     * not forget a newer one. A null d just clears tracking.
     */
    protected void trackDialog(Dialog d) {
        if (d != null) {
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog == SubtitlesManager.this.dialog) {
                        SubtitlesManager.this.dialog = null;
                    }
                }
            });
        }
        dialog = d;
    }

    /**
     * Reads the style prefs, migrating legacy ones first, and pushes them to the receiver through
     * applySubtitleStyle.
     */
    public void applySubtitlePreferences(Context ctx) {
        SharedPreferences prefs = AppPreferences.getPrefs(ctx);
        if (prefs.contains("subs_bg")) {
            migrateLegacyPrefs(ctx);
        }
        float scale = prefs.getFloat("subs_scale", 1.0f);
        int bgColor = prefs.getInt("subs_bg_color", Color.BLACK);
        int fgColor = prefs.getInt("subs_fg_color", Color.WHITE);
        boolean isBold = prefs.getBoolean("subs_bold", false);
        int alphaValue = prefs.getInt("subs_bg_alpha", 100);
        // Percent alpha becomes 0-255 by integer division: 100 gives 255, 50 gives 127, and 0
        // gives 0, which is then raised to 1 so the background alpha is never zero.
        alphaValue = (int) (alphaValue * 255 / 100);
        if (alphaValue == 0) {
            alphaValue = 1;
        }
        int bgAlpha = alphaValue << 24;
        // Forces full alpha, then masks it down to bgAlpha while keeping the RGB bits: black at 50
        // percent gives 0x7F000000.
        bgColor = (0xFF000000 | bgColor) & (bgAlpha | 0xFFFFFF);

        // Window style, font family and edge style default to -1 when never set, and the edge
        // colour defaults to the text colour.
        int windowStyle = prefs.getInt("subs_window_style", -1);
        int fontFamily = prefs.getInt("subs_font_family", -1);
        int textEdgeStyle = prefs.getInt("subs_text_edge_style", -1);
        int textEdgeColor = prefs.getInt("subs_text_edge_color", fgColor);

        applySubtitleStyle(scale, bgColor, fgColor, isBold, windowStyle, fontFamily, textEdgeStyle, textEdgeColor);
    }

    /**
     * Reads WebVTT support on the calling thread. Then, in the runnable given to
     * UiUtils.runOnUiThreadSafely, it shows a progress dialog and runs a SubtitleDownloadTask on
     * the playback control's executor; the task receives that dialog and the callback.
     */
    public void downloadSubtitleAsync(Context context, String subtitleUrl, MediaInfo mediaInfo, final SubtitleCallback callback) {

        final Context ctx = context;
        final boolean vttSupported = PlaybackController.getInstance((PlaybackControl) null).supportsWebVtt();
        UiUtils.runOnUiThreadSafely(() -> {
            AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(ctx);
            builder.setTitle(StringResources.downloading_subtitle);
            builder.setMessage(StringResources.please_wait);
            builder.setProgress(true, 0);
            final AppDialog adb = builder.create();
            DialogUtils.showDialogSafely(adb, context);
            SubtitleDownloadTask n = new SubtitleDownloadTask(SubtitlesManager.this, subtitleUrl, mediaInfo, vttSupported, context, callback, adb);
            PlaybackController.getInstance((PlaybackControl) null).getPlaybackControl().getExecutor().execute(n);
        });
    }

    /**
     * When pref_sub_use_new_search is true, the new search opens directly. Otherwise a dialog
     * asks: Yes saves the checkbox state as that pref and opens the new search, while No removes
     * the pref and takes the login-or-search path. context must be an Activity.
     */
    protected void showSearchModeChoice(Context context, SubtitleCallback callback) {
        boolean alwaysUseNewSearch = AppPreferences.getPrefs(context).getBoolean("pref_sub_use_new_search", false);
        if (alwaysUseNewSearch) {
            showMediaSubtitleDialog(context, callback);
        } else {
            final Activity activity = (Activity) context;
            AlwaysDoThisDialog.AlwaysDoThisDialogBuilder builder = new AlwaysDoThisDialog.AlwaysDoThisDialogBuilder(activity);
            builder.setTitle(StringResources.experimental_subtitles_dialog_title);
            builder.setMessageRes(StringResources.experimental_subtitles_dialog_message);
            builder.setCheckBoxLabel(StringResources.experimental_subtitles_dialog_always_do_this_label);
            builder.setPositiveButton(StringResources.yes_dialog_button, new AlwaysDoThisDialog.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    AppPreferences.putBoolean(activity, "pref_sub_use_new_search", isChecked);
                    showMediaSubtitleDialog(context, callback);
                }
            });
            builder.setNegativeButton(StringResources.no_dialog_button, new AlwaysDoThisDialog.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    AppPreferences.removePref(activity, "pref_sub_use_new_search");
                    downloadFromMediaInfo(context, callback);
                }
            });
            DialogUtils.showDialogSafely(builder.create(), context);
        }
    }

    /**
     * lastUsedFolder may be null when no folder was remembered or found.
     */
    private void showSubtitleSearch(Context context, String lastUsedFolder, SubtitleCallback callback) {
        SubtitleFileChooser chooser = new SubtitleFileChooser(context);
        chooser.showChooser(lastUsedFolder, callback);
    }

    /**
     * Always converts or copies the file into the cache dir before reporting. On a null path only
     * an exception is logged, and the callback is not called.
     */
    protected void sendConvertedSubtitle(File convertedSubFile, Context context, SubtitleCallback callback) {
        String path = prepareSubtitleFile(convertedSubFile, true);
        if (path != null) {
            callback.onSubtitleSelected("NA", path, false);
        } else {
            AppSupport.logException(new Exception("Subtitle file is null after convert " + convertedSubFile.getAbsolutePath()));
        }
    }

    /**
     * A null password removes osp. The username is always encrypted with the shared key and IV and
     * written to osu, replacing any earlier value.
     */
    protected void saveCredentials(String name, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (password == null) {
            AppPreferences.edit(AppSupport.getHost().getApplication()).remove("osp").apply();
        } else {
            String encryptedPw = CryptoUtils.encrypt(secretKey, initVector, password);
            AppPreferences.putString(AppSupport.getHost().getApplication(),
                    "osp", encryptedPw);
        }
        name = CryptoUtils.encrypt(secretKey, initVector, name);
        AppPreferences.putString(AppSupport.getHost().getApplication(),
                "osu", name);
    }

    /**
     * Downloads one search result into the cache dir through the downloader that searchSubtitles
     * created. The result's file name is joined to the cache dir, and it is rejected when it
     * resolves outside that dir, as "../x.srt" would.
     */
    public void downloadSubtitle(SubtitleInfo info, boolean type) {
        String out = "Going to download " + info;
        boolean srtSupported = PlaybackController.getInstance((PlaybackControl) null).
                supportsSrtSubtitles();
        File dir = getSubtitleCacheDir();
        String filename = info.getFileName();
        File fileDir = new File(dir.getAbsolutePath());

        fileDir.mkdirs();
        File destination = new File(fileDir, filename);
        if (!isInsideDir(fileDir, destination)) {
            Log.w(TAG, "Subtitle file name resolves outside of cache dir: " + filename);
            return;
        }

        String destPath = destination.getAbsolutePath();
        downloader.download(info, destPath, srtSupported, type);
        out = "Downloaded " + info;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
     * stops a sibling such as subtitles2 from matching a base of subtitles. Any IOException counts
     * as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Log.w(TAG, "Unable to resolve subtitle path", e);
            return false;
        }
    }

    /**
     * Returns false only when the stored credentials cannot be decrypted. Otherwise it builds a
     * new client with the listener and credentials, and builds the params with season, episode and
     * year as -1 when missing or unparsable. File size is added only when non-negative and the
     * hash only when non-null, and then the search starts.
     */
    public boolean searchSubtitles(final String query, String season, String episode, String year,
                                   long fileSize, String hash, OpenSubtitlesClient2.Listener listener, String language) {
        String osPassword = null;
        String osUsername = null;
        try {
            osPassword = loadStoredPassword();
            osUsername = loadStoredUsername();
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException
                | NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException
                | InvalidAlgorithmParameterException e) {
            Log.w(TAG, "Error getting user info");
            AppSupport.logException(e);
            return false;
        }


        try {
            Application context = AppSupport.getHost().getApplication();
            downloader = new OpenSubtitlesClient2(context, listener, osUsername, osPassword);
        } catch (MalformedURLException e) {
            Log.w(TAG, "Error getting subtitles", e);
            AppSupport.logException(e);
        }


        SubtitleSearchParams params = new SubtitleSearchParams(query, parseIntSafe(season),
                parseIntSafe(episode),
                parseIntSafe(year), language);
        if (fileSize >= 0) {
            params.setFileSize(fileSize);
        }
        if (hash != null) {
            params.setMovieHash(hash);
        }
        downloader.setSearchParams(params);
        downloader.search();
        return true;
    }

    /**
     * Dialog currently tracked through trackDialog; dismissDialogSafely and closeDialog act on it.
     */
    private Dialog dialog = null;
    /**
     * True while a file-chooser request waits for storage permission; showSubtitlesDialog and
     * clearPending reset it.
     */
    private boolean pendingShow = false;

    /**
     * Clears the field directly as well as through the dismiss listener, so tracking ends even if
     * no dismiss event fires.
     */
    public void closeDialog() {
        DialogUtils.dismissDialog(dialog);
        dialog = null;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Resets both parts of the deferred request; resumePendingRequest calls it after every retry
     * attempt.
     */
    public void clearPending() {
        pendingShow = false;
        pendingCallback = null;
    }
}
