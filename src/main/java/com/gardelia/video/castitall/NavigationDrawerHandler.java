/*
 * Drives the app's navigation drawer by mapping each selected menu item to an activity launch, a
 * dialog or an action, and then closing the drawer. It keeps the header and the visibility of the
 * rate, premium and downloads items in step with stored preferences and the cached premium state.
 * Backup and restore turn the database into a Base64 file in the public Downloads folder on an I/O
 * thread and report the outcome in dialogs on the main thread. When storage permission is missing,
 * the backup and installer items set a pending flag, and onPermissionResult resumes that action
 * for request code 3. Exit-and-clear wipes the database, then the history DAO, then browser
 * storage, and only then signals shutdown through the activity.
 */
package com.gardelia.video.castitall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gardelia.video.castitall.about.AboutActivity;
import com.gardelia.video.castitall.bookmarks.BookmarksActivity;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.download.DownloadsActivity;
import com.gardelia.video.castitall.history.HistoryActivity;
import com.gardelia.video.castitall.iptv.IPTVListsActivity;
import com.gardelia.video.castitall.local.LocalActivity;
import com.gardelia.video.castitall.mostvisited.MostVisitedActivity;
import com.gardelia.video.castitall.queue.PlaylistsListActivity;
import com.gardelia.video.castitall.recentvideos.RecentVideosActivity;
import com.gardelia.video.castitall.videolist.VideoCache;
import com.gardelia.video.castitall.videolist.VideoListActivity;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.google.android.material.navigation.NavigationView;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.ChangeLogDialog;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FeedbackHelper;
import com.garvelin.android.utils.KodiPlayerCoreInstaller;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.PlaybackIssue;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.StringUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.ContactUsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AlertDialogBuilder;
import unnamed.AppDialog;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import kotlin.coroutines.Continuation;
import unnamed.DialogAction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import kotlin.coroutines.CoroutineContext;
import kotlin.Unit;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import kotlinx.coroutines.Dispatchers;

public class NavigationDrawerHandler
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Log tag used only by the backup and restore error paths.
     */
    private static final String logTag = "c2";
    private NavigationView navigationView = null;
    /**
     * Host activity; several actions test it against WebBrowser or AdSupportedActivity to turn on
     * extra behaviour.
     */
    private BaseDrawerActivity activity;
    /**
     * Built lazily in setupHeader and reused each time the header is rebuilt, so the vector is
     * inflated at most once per handler.
     */
    private VectorDrawableCompat headerBackground;
    /**
     * Set when backup/restore is chosen without storage permission; onPermissionResult then opens
     * the backup dialog and clears it.
     */
    private boolean pendingBackup = false;
    /**
     * Set when the nav_kodi item is chosen without storage permission; onPermissionResult then
     * runs requestStoragePermission and clears it.
     */
    private boolean pendingRestore = false;
    private final DrawerLayout drawerLayout;


    /**
     * The NavigationView must already hold its menu, because updateRateMenu looks up nav_rate_us
     * with no null check; updatePremiumMenu also builds the first header here.
     */
    public NavigationDrawerHandler(BaseDrawerActivity activity, NavigationView navigationView,
                                   ActionBarDrawerToggle toggle, DrawerLayout drawerLayout) {
        this.activity = activity;

        this.navigationView = navigationView;

        this.drawerLayout = drawerLayout;

        navigationView.setNavigationItemSelectedListener(this);


        // getSupportActionBar returns null when the activity has no action bar, so the host theme
        // must supply one for these calls.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Aligns the drawer indicator with the drawer's current open or closed state once the home
        // button is enabled.
        toggle.syncState();
        updateRateMenu();
        updatePremiumMenu();
    }

    /**
     * Replaces header 0 with a fresh inflation of layout, so repeated calls (for example when
     * premium state changes) don't stack headers; addDrawable decides whether the banner
     * background is applied.
     */
    private void setupHeader(int layout, boolean addDrawable) {
        View headerView = navigationView.getHeaderView(0);
        if (headerView != null) {
            navigationView.removeHeaderView(headerView);
        }
        headerView = navigationView.inflateHeaderView(layout);

        TextView versionLabel = (TextView) headerView.findViewById(R.id.version_label);
        // A long press on the version label emails the device logs, and whether system logs are
        // captured follows the AppSettings flag.
        versionLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FeedbackHelper.emailLogs(activity, "feedback@mail.example", AppSettings.getCaptureAndroidLogs());
                return true;
            }
        });
        versionLabel.setText(PermissionUtils.getVersionLabel((Context) activity));
        if (addDrawable) {
            // With useBannerResource the banner is set as a plain resource; otherwise the cached
            // VectorDrawableCompat, built against the activity theme, is reused.
            if (PermissionUtils.useBannerResource) {
                headerView.findViewById(R.id.nav_drawer_header_main_layout).setBackgroundResource(R.drawable.ic_nav_banner);
            } else {
                if (headerBackground == null) {
                    headerBackground = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_nav_banner, activity.getTheme());
                }
                headerView.findViewById(R.id.nav_drawer_header_main_layout).setBackground(headerBackground);
            }
        }
    }

    /**
     * Static so other screens can call it; the validator does not expect an email and does nothing
     * on success, and the subject gets a fixed prefix.
     */
    public static void showFeedbackDialog(Activity activity) {
        ContactUsDialog.ContactUsDialogBuilder builder = new ContactUsDialog.ContactUsDialogBuilder(activity, new ContactUsDialog.ResponseValidator() {
            @Override
            public boolean isEmailExpected() {
                return false;
            }

            @Override
            public void onSuccess() {

            }
        });
        builder.setInputHintRes(R.string.faq_contact_us_user_message_label);
        builder.setEditTextLabelRes(R.string.faq_contact_us_user_message_long_description);
        builder.setSubjectPrefix("User Feedback for");
        builder.show();
    }

    /**
     * With a null pageTag the list opens with no key.page.tag extra; otherwise the tag's token is
     * passed under that key. Each call also logs an analytics event.
     */
    public static void openVideoList(Activity activity, VideoCache.PageTag pageTag) {
        Intent intent = new Intent(activity, VideoListActivity.class);
        if (pageTag != null) {
            intent.putExtra("key.page.tag", pageTag.getToken());
        }
        activity.startActivity(intent);
        AppSupport.logEvent("f_showVideoListCalled", null, null);
    }

    public static void openVideoListWithItems(Activity activity, List<WebVideo> list) {
        // The tag is keyed by the current time in milliseconds, registered in the shared
        // VideoCache, filled with list, and its token is then handed to the list screen through
        // openVideoList.
        VideoCache.PageTag pageTag = new VideoCache.PageTag(System.currentTimeMillis());
        VideoCache.getInstance().addTag(pageTag);
        VideoCache.getInstance().addVideosToTag(pageTag, list);
        openVideoList(activity, pageTag);
    }

    private void startActivityOf(Class<? extends Activity> clazz) {
        Intent intent = new Intent(activity, clazz);
        activity.startActivity(intent);
    }

    /**
     * Forwards to onAdsShutdown only when the host is an AdSupportedActivity and does nothing
     * otherwise; the exit item calls it with true, and the end of exit-and-clear calls it with
     * false.
     */
    void setDrawerExitEnabled(boolean enabled) {
        if (activity instanceof AdSupportedActivity) {
            ((AdSupportedActivity) activity).onAdsShutdown(enabled);
        }
    }

    /**
     * Runs in three stages: synchronous database clears, then the history DAO's suspend clear,
     * then browser storage clearing on the UI thread. Exit is signalled only from the last stage.
     */
    private void clearDataAndExit() {
        if (activity instanceof WebBrowser) {
            ((WebBrowser) activity).loadAdmobInterstitial();
        }
        // These five CastDatabase clears run on the calling thread before the DAO work starts.
        CastDatabase.clearPlayHistory();
        CastDatabase.clearWebViews();
        CastDatabase.clearHistory();
        CastDatabase.clearMostVisited();
        CastDatabase.clearDownloads();
        // Calls the Kotlin suspend function from Java with a hand-written Continuation; resumeWith
        // receives the Result but never inspects it, so success and failure both lead to the
        // UI-thread step.
        CastItAllApplication.getHistoryDao().clearAllItemsSuspend(new Continuation<Unit>() {
            @Override
            public void resumeWith(Object obj) {
                // Posts to the UI thread because the continuation may be resumed off the main
                // thread on Dispatchers.Default.
                UiUtils.runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        // WebStorageClearCallback calls setDrawerExitEnabled(false) when
                        // clearBrowserData reports back through it. With useBannerResource that is
                        // the only exit signal; without it, the exit is also signalled right away
                        // below.
                        SettingsFragment.Companion.clearBrowserData(activity, new WebStorageClearCallback(NavigationDrawerHandler.this));
                        if (!PermissionUtils.useBannerResource) {
                            setDrawerExitEnabled(false);
                        }
                    }
                });
            }

            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getDefault();
            }
        });
    }

    /**
     * Hands the activity to the installer helper; it is reached from the nav_kodi item directly,
     * or later through onPermissionResult.
     */
    private void requestStoragePermission() {
        KodiPlayerCoreInstaller.installKodiPlayerCoreFactory(activity);
    }

    /**
     * Passes the current tab's URL and title only when the host is a WebBrowser with a current
     * tab; the title is added only with a non-null URL, so the bookmarks screen never gets a title
     * without a URL.
     */
    private void openBookmarks() {
        WebViewController tab;
        String url = null;
        String title = null;
        if (activity instanceof WebBrowser &&
                (tab = ((WebBrowser) activity).getCurrentTab()) != null) {
            url = tab.getCurrentUrl();
            title = tab.fetchTitle(false);
        }
        Intent intent = new Intent(activity, BookmarksActivity.class);
        if (url != null) {
            intent.putExtra("current_url", url);
            if (title != null) {
                intent.putExtra("current_title", title);
            }
        }
        activity.startActivity(intent);
    }

    /**
     * Shows a radio-group dialog for the theme; the radios can be set after showing because the
     * custom view is already part of the built dialog.
     */
    private void showDarkModeDialog() {
        LayoutInflater li = activity.getLayoutInflater();
        View drawerView = li.inflate(R.layout.dark_mode_dialog, null);
        AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
        builder.title(activity.getString(R.string.dark_mode_dialog_title));
        builder.customView(drawerView, true);
        builder.negativeTextRes(R.string.dismiss_dialog_button);
        builder.onNegative(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog dialog, DialogAction which) {
                dialog.dismiss();
            }

        });
        AppDialog dialog = builder.build();
        DialogUtils.showDialogSafely(dialog, activity);
        RadioGroup group = (RadioGroup) drawerView.findViewById(R.id.darkModeGroup);
        ThemeMode currentMode = AppSettings.getThemeMode();
        // The current mode is checked before the listener is attached, so this first selection
        // neither saves a theme nor dismisses the dialog.
        switch (currentMode) {
            case DARK:
                ((RadioButton) drawerView.findViewById(R.id.dark)).setChecked(true);
                break;
            case LIGHT:
                ((RadioButton) drawerView.findViewById(R.id.light)).setChecked(true);
                break;
            case SYSTEM:
                ((RadioButton) drawerView.findViewById(R.id.system)).setChecked(true);
                break;
            default:

        }
        // Any change the user makes saves the chosen mode and closes the dialog at once; an
        // unknown id falls back to the current mode, which setThemeMode then saves unchanged.
        group.setOnCheckedChangeListener((group1, checkedId) -> {
            ThemeMode newMode = AppSettings.getThemeMode();
            switch (checkedId) {
                case R.id.dark:
                    newMode = ThemeMode.DARK;
                    break;
                case R.id.light:
                    newMode = ThemeMode.LIGHT;
                    break;
                case R.id.system:
                    newMode = ThemeMode.SYSTEM;
                    break;
            }
            AppSettings.setThemeMode(activity, newMode);
            dialog.dismiss();
        });
    }

    /**
     * Once the neutral "don't ask again" button has stored the flag, this branch skips the dialog
     * and clears straight away.
     */
    private void confirmExitAndClear() {
        SharedPreferences pref = AppPrefs.getPreferences(activity);
        if (pref.getBoolean("pref_exist_and_clear_always", false)) {
            clearDataAndExit();
        } else {
            AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
            builder.titleRes(R.string.exit_and_clear);
            builder.contentRes(R.string.exit_and_clear_message);
            builder.positiveTextRes(R.string.yes_dialog_button);
            builder.negativeTextRes(R.string.no_dialog_button);
            builder.neutralTextRes(R.string.yes_and_dont_ask_again);
            builder.onNegative(new AppDialog.DialogButtonListener() {
                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }

            });
            builder.onPositive(new AppDialog.DialogButtonListener() {
                          @Override
                          public void onClick(AppDialog dialog, DialogAction which) {
                              clearDataAndExit();
                          }

                      }
            );
            // Stores pref_exist_and_clear_always before clearing, so later calls take the
            // no-dialog branch above.
            builder.onNeutral(new AppDialog.DialogButtonListener() {
                          @Override
                          public void onClick(AppDialog dialog, DialogAction which) {
                              AppPrefs.putBoolean(activity, "pref_exist_and_clear_always", true);
                              clearDataAndExit();
                          }

                      }
            );
            // When the activity is no longer alive no dialog is shown and nothing is cleared.
            if (UiUtils.isActivityAlive(activity)) {
                builder.show();
            }
        }
    }

    /**
     * Checks the item with this id if the menu has it; unknown ids are ignored.
     */
    public void selectMenuItem(int id) {
        MenuItem item = navigationView.getMenu().findItem(id);
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * Closes the drawers only when the activity's hideBanner returns true, and returns that same
     * value to the caller.
     */
    public boolean closeDrawerIfOpen() {
        boolean retValue = activity.hideBanner();
        if (retValue) {
            drawerLayout.closeDrawers();
        }
        return retValue;
    }

    /**
     * Resumes at most one pending action per call for request code 3. Backup comes first, so if
     * both flags are set the restore flag stays for a later call. Returns true when it acted, and
     * false for other codes or when nothing is pending.
     */
    public boolean onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (pendingBackup) {
                showBackupRestoreDialog();
                pendingBackup = false;
                return true;
            }
            if (pendingRestore) {
                requestStoragePermission();
                pendingRestore = false;
                return true;
            }
        }
        return false;
    }

    public CastItAllApplication getApp() {
        return (CastItAllApplication) activity.getApplication();
    }

    /**
     * True only for request code 3 while either pending flag is set, which are the cases
     * onPermissionResult acts on.
     */
    public boolean hasPendingPermission(int requestCode) {
        if ((pendingBackup || pendingRestore) &&
                requestCode == 3) {
            return true;
        }
        return false;
    }

    /**
     * Backup and restore share this fixed path in the public Downloads directory, so a new backup
     * overwrites the last one and restore reads whatever backup was written last.
     */
    public File getBackupFile() {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File f = new File(downloadsDir, "wvc_backup.bck");
        return f;
    }

    /**
     * Builds a dialog with backup and restore buttons; each button dismisses it and starts its
     * work on the I/O scheduler, with results and errors delivered on the main thread.
     */
    public void showBackupRestoreDialog() {
        LayoutInflater li = LayoutInflater.from(activity);
        final View backupView = li.inflate(R.layout.backup_restore_dialog, null);
        final AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.backup_restore_dialog_title);
        builder.setView(backupView);
        builder.setPositiveButton(R.string.close_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final View backupButton = backupView.findViewById(R.id.backup);
        final View restoreButton = backupView.findViewById(R.id.restore);
        final Dialog dialog = builder.create();
        // The listeners below close over this created dialog so each button can dismiss it before
        // its work starts.
        DialogUtils.setDefaultDialogWidth(dialog);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Database JSON is Base64-encoded and written over the backup file; the file's
                // absolute path is emitted for the success dialog.
                Observable.fromCallable(new Callable<String>() {
                    public String call() throws IOException {
                        String backup = CastDatabase.backupToJson();
                        File f = getBackupFile();
                        FileOutputStream out = null;
                        try {
                            // append=false truncates any earlier backup.
                            out = new FileOutputStream(f, false);
                            PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));
                            writer.print(StringUtils.base64Encode(backup));
                            // The OutputStreamWriter buffers encoded text, so it must be flushed
                            // into out before out is closed, or the tail of the backup would be
                            // lost.
                            writer.flush();
                            out.close();
                        } catch (IllegalArgumentException | IOException e) {
                            Log.w(logTag, "Error saving file " + f.getAbsolutePath(), e);
                            getApp().logException(e);
                            throw e;
                        } finally {
                            // Also closes the stream when writing throws before out.close() is
                            // reached.
                            FileUtils.closeQuietly(out);
                        }
                        return f.getAbsolutePath();
                    }
                }).observeOn(MainThreadScheduler.get()).subscribeOn(IoScheduler.get()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String absolutePath) {
                                DialogUtils.showErrorDialogSafely(activity, activity.getString(R.string.backup_saved_dialog_title), activity.getString(R.string.backup_saved_dialog_message, absolutePath), null);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Expected failures become a dialog for the user; any other
                                // throwable is wrapped and rethrown from the error consumer.
                                if (throwable instanceof IllegalArgumentException ||
                                        throwable instanceof IOException) {
                                    DialogUtils.showErrorDialogSafely(activity, activity.getString(R.string.generic_error_dialog_title), activity.getString(R.string.backup_generic_error), null);
                                } else {
                                    throw new Exception("Making backup", throwable);
                                }
                            }

                        });
            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Observable.fromCallable(new Callable<Boolean>() {
                    public Boolean call() throws IOException {
                        File f = getBackupFile();
                        // This check sits outside the try, so a missing file is not logged or
                        // reported; it only becomes the file-not-found dialog, with the path as
                        // the message.
                        if (!f.exists()) {
                            throw new FileNotFoundException(f.getAbsolutePath());
                        }
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(f);
                            InputStreamReader reader = new InputStreamReader(in);
                            // Reads the whole file in 4096-char chunks until read returns -1; for
                            // example, a 10,000-char file could arrive as 4096, 4096 and 1808
                            // chars.
                            char[] buffer = new char[4096];
                            StringBuffer all = new StringBuffer();
                            int amount = 0;
                            while ((amount = reader.read(buffer)) >= 0) {
                                all.append(buffer, 0, amount);
                            }
                            in.close();
                            // The Base64 text is decoded back to JSON, and restoreFromJson's
                            // boolean chooses between the restored dialog and the restore-error
                            // dialog.
                            return CastDatabase.restoreFromJson(StringUtils.base64Decode(all.toString()));
                        } catch (IllegalArgumentException | IOException e) {
                            Log.w(logTag, "Error reading file " + f.getAbsolutePath(), e);
                            getApp().logException(e);
                            throw e;
                        } finally {
                            FileUtils.closeQuietly(in);
                        }
                    }
                }).observeOn(MainThreadScheduler.get()).subscribeOn(IoScheduler.get()).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean state) {
                                if (state.booleanValue()) {
                                    DialogUtils.showErrorDialogSafely(activity, activity.getString(R.string.backup_restored_dialog_title), activity.getString(R.string.backup_restored_dialog_message), null);
                                } else {
                                    DialogUtils.showErrorDialogSafely(activity, activity.getString(R.string.generic_error_dialog_title), activity.getString(R.string.backup_restore_error), null);
                                }

                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // FileNotFoundException is an IOException, so it is tested first
                                // to show the message naming the missing path instead of the
                                // generic restore error.
                                if (throwable instanceof FileNotFoundException) {
                                    DialogUtils.showErrorDialogSafely(activity, activity.getString(R.string.generic_error_dialog_title), activity.getString(R.string.backup_restore_error_file_not_found, throwable.getMessage()), null);
                                    return;
                                }
                                if (throwable instanceof IllegalArgumentException ||
                                        throwable instanceof IOException) {
                                    DialogUtils.showErrorDialogSafely(activity, activity.getString(R.string.generic_error_dialog_title), activity.getString(R.string.backup_restore_error), null);
                                } else {
                                    throw new Exception("Restoring backup", throwable);
                                }
                            }

                        });
            }
        });
        // The dialog is shown only while the activity is alive.
        if (UiUtils.isActivityAlive(activity)) {
            dialog.show();
        }
    }

    public void openSettings() {
        Intent intent = new Intent(activity, SettingsActivity.class);

        activity.startActivity(intent);
    }

    /**
     * Builds the invite from localized strings and hands it to the application's sendInvite.
     */
    public void recommendApp() {
        String genericInstallButtonText =
                activity.getString(R.string.invitation_install_button_generic);
        String subjectTitle =
                activity.getString(R.string.invitation_window_title);
        getApp().sendInvite(activity, activity.getString(R.string.invitation_app_recommend_message_short),
                genericInstallButtonText,
                subjectTitle, null);
    }

    /**
     * Hides the downloads item when the Android download manager setting is on and shows it
     * otherwise; returns quietly if the view or menu is missing.
     */
    protected void updateDownloadsMenu() {
        if (navigationView == null) {
            return;
        }
        Menu m = navigationView.getMenu();
        if (m == null) {
            return;
        }
        MenuItem item = m.findItem(R.id.nav_downloads);
        if (AppSettings.getDownloadManagerAndroid()) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
    }

    /**
     * With premium cached, the premium item shows only once checkTrialExpired is true, try-premium
     * is hidden and the premium header is used without the banner. Otherwise both items show and
     * the standard header gets the banner.
     */
    public void updatePremiumMenu() {
        if (navigationView == null) {
            return;
        }
        Menu m = navigationView.getMenu();
        if (m == null) {
            return;
        }
        MenuItem premiumItem = m.findItem(R.id.nav_premium);
        MenuItem tryPremiumItem = m.findItem(R.id.nav_try_premium);
        if (getApp().isPremiumCached()) {
            premiumItem.setVisible(CastItAllApplication.checkTrialExpired(activity));
            tryPremiumItem.setVisible(false);
            setupHeader(R.layout.nav_drawer_header_premium, false);
        } else {
            premiumItem.setVisible(true);
            tryPremiumItem.setVisible(true);
            setupHeader(R.layout.nav_drawer_header, true);
        }
    }

    /**
     * Stores webvideo.rate_used and refreshes the rate item so it disappears.
     */
    public void markRated() {
        SharedPreferences.Editor editor = AppPrefs.edit2(activity);
        editor.putBoolean("webvideo.rate_used", true);
        editor.apply();
        updateRateMenu();
    }

    /**
     * Unlike the other update methods this one has no null guard, so navigationView and its
     * nav_rate_us item must exist.
     */
    public void updateRateMenu() {
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_rate_us);
        if (isRateUsed()) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
    }

    /**
     * Wires three actions into the shared rate dialog: contact us opens the feedback dialog,
     * rating marks the app rated and opens the store page, and the negative button only dismisses.
     * The show listener does nothing.
     */
    protected void showRateDialog() {
        View.OnClickListener showContactUsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog(activity);
            }
        };
        View.OnClickListener markRatedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markRated();
                FeedbackHelper.openStorePage(activity);
                updateRateMenu();
            }
        };
        android.content.DialogInterface.OnClickListener negativeClick = new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnShowListener dismissListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        };
        FeedbackHelper.showRateDialog(activity, negativeClick, markRatedListener, showContactUsListener, dismissListener);
    }

    protected void openMostVisited() {
        startActivityOf(MostVisitedActivity.class);
    }

    /**
     * Defaults to false, so the rate item stays visible until markRated runs.
     */
    protected boolean isRateUsed() {
        SharedPreferences pref = AppPrefs.getPreferences(activity);
        return pref.getBoolean("webvideo.rate_used", false);
    }

    /**
     * foundItem is left false for dialog items, downloads, the installer item and unknown ids; for
     * these an AdSupportedActivity host may show an interstitial. The method always closes the
     * drawers and returns true, which tells the NavigationView to show the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        getApp().isPremiumCached();
        // Handle navigation view item clicks here.
        boolean foundItem = true;
        int itemId = item.getItemId();
        if (itemId == R.id.nav_browser) {
            Intent intent = new Intent(activity, WebBrowser.class);
            activity.startActivity(intent);
        } else if (itemId == R.id.nav_local_media) {
            startActivityOf(LocalActivity.class);
        } else if (itemId == R.id.nav_whats_new) {
            ChangeLogDialog.showAlways(activity);
            foundItem = false;
        } else if (itemId == R.id.nav_most_visited) {
            openMostVisited();
        } else if (itemId == R.id.nav_bookmarks) {
            openBookmarks();
        } else if (itemId == R.id.nav_downloads) {
            startActivityOf(DownloadsActivity.class);
            foundItem = false;
        } else if (itemId == R.id.nav_recent_videos) {
            startActivityOf(RecentVideosActivity.class);
        } else if (itemId == R.id.nav_playlist) {
            startActivityOf(PlaylistsListActivity.class);
        } else if (itemId == R.id.nav_history) {
            startActivityOf(HistoryActivity.class);
        } else if (itemId == R.id.nav_iptv) {
            startActivityOf(IPTVListsActivity.class);
        } else if (itemId == R.id.nav_exit) {
            // Only an AdSupportedActivity host receives the shutdown signal; other hosts are
            // unaffected.
            setDrawerExitEnabled(true);
        } else if (itemId == R.id.nav_settings) {
            openSettings();
        } else if (itemId == R.id.nav_kodi) {
            // With storage permission the installer runs now; otherwise pendingRestore defers it
            // until onPermissionResult.
            if (PermissionUtils.hasStoragePermission(activity)) {
                requestStoragePermission();
            } else {
                pendingRestore = true;
            }
            foundItem = false;
        } else if (itemId == R.id.nav_community) {
            PermissionUtils.openExternalUrl(activity, "https://www.reddit.com/r/WVC/");
        } else if (itemId == R.id.nav_recommend) {
            recommendApp();
        } else if (itemId == R.id.darkMode) {
            showDarkModeDialog();
            foundItem = false;
        } else if (itemId == R.id.nav_beta) {
            PermissionUtils.openExternalUrl(activity, "https://play.google.com/apps/testing/com.gardelia.video.castitall");
        } else if (itemId == R.id.nav_backup_restore) {

            // Same deferral as the installer item, but through pendingBackup.
            if (PermissionUtils.hasStoragePermission(activity)) {
                showBackupRestoreDialog();
            } else {
                pendingBackup = true;
            }
            foundItem = false;
        } else if (itemId == R.id.nav_rate_us) {
            // The rate item stays visible here; it is hidden only once markRated records a rating.
            updateRateMenu();
            showRateDialog();
        } else if (itemId == R.id.nav_exit_and_clear) {
            confirmExitAndClear();
        } else if (itemId == R.id.nav_premium) {
            // Once the premium dialog is dismissed, the activity refreshes its UI.
            getApp().showPremiumDialog(activity, "menu_item", "nav_drawer", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.refreshUi();
                }
            }, null);
        } else if (itemId == R.id.nav_try_premium) {
            activity.showTrialDialog();
        } else if (itemId == R.id.nav_about) {
            startActivityOf(AboutActivity.class);
        } else if (itemId == R.id.nav_faq) {
            CastItAllApplication.openFaq(activity, PlaybackIssue.NONE);
        } else {
            foundItem = false;
        }
        // The interstitial is offered only for items left with foundItem false.
        if (!foundItem && activity instanceof AdSupportedActivity) {
            ((AdSupportedActivity) activity).maybeShowInterstitial();
        }
        drawerLayout.closeDrawers();
        return true;
    }
}
