/*
 * Installs a bundled playercorefactory.xml into Kodi's userdata folder. It climbs two levels up
 * from this app's external files directory to the shared parent, then descends into the Kodi
 * package path. If that folder exists, a yes/no dialog asks first. On yes, any existing file is
 * renamed to a timestamped backup and the raw resource is copied in. If the folder cannot be
 * found, an error dialog is shown instead.
 */
package com.garvelin.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AppDialog;
import unnamed.DialogAction;

public class KodiPlayerCoreInstaller {

    private static final String tag = KodiPlayerCoreInstaller.class.getSimpleName();

    /**
     * context must be an Activity; the cast before showing the dialog throws ClassCastException
     * otherwise.
     */
    public static void installKodiPlayerCoreFactory(final Context context) {
        File externalDir = context.getExternalFilesDir(null);
        File externalFilesDir = null;
        if (externalDir != null) {
            // The first parent of the app's files directory is its package folder; the second
            // parent, taken below, holds every app's folder.
            externalFilesDir = externalDir.getParentFile();
        } else {
            Log.w(tag, "Unable to find  external files dir");
        }
        if (externalFilesDir != null) {
            File parent = externalFilesDir.getParentFile();
            if (parent != null) {
                parent = new File(parent, "org.xbmc.kodi/files/.kodi/userdata");
            } else {
                Log.w(tag, "Unable to find parent of (second parent) " + externalFilesDir.getAbsolutePath());
            }
            // Null here when either parent lookup failed, which routes control to the "not found"
            // branch.
            externalFilesDir = parent;
        } else {
            Log.w(tag, "Unable to find parent of " + externalDir);
        }
        if (externalFilesDir != null && externalFilesDir.exists()) {
            Log.w(tag, "Kodi dir exists at " + externalFilesDir.getAbsolutePath());
            final File playerCoreFile = new File(externalFilesDir, "playercorefactory.xml");
            final boolean fileExists = playerCoreFile.exists();
            if (fileExists) {
                Log.w(tag, "Kodi file exists at " + playerCoreFile.getAbsolutePath());
            } else {
                Log.w(tag, "Kodi file doesn't exist at " + playerCoreFile.getAbsolutePath());
            }
            // Captured as a final local so the anonymous listener can use it.
            final File kodiDir = externalFilesDir;
            AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(context);
            builder.content(StringResourceIds.kodi_ask_to_replace_file)
                    .positiveText(StringResourceIds.yes_dialog_button)
                    .negativeText(StringResourceIds.no_dialog_button)
                    .onNegative(new AppDialog.DialogButtonListener() {
                        @Override
                        public void onClick(AppDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .onPositive(new AppDialog.DialogButtonListener() {
                        @Override
                        public void onClick(AppDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            try {
                                if (fileExists) {
                                    // The millisecond timestamp keeps repeated installs from
                                    // overwriting earlier backups.
                                    File dest = new File(kodiDir, "playercorefactory." + System.currentTimeMillis() + ".xml.old");
                                    playerCoreFile.renameTo(dest);
                                }
                                // false truncates, so the resource fully replaces any content
                                // still present.
                                FileOutputStream os = new FileOutputStream(playerCoreFile, false);
                                InputStream is = context.getResources().openRawResource(RawResources.playercorefactory);
                                FileUtils.copyStream(is, os);
                                // Success is reported through the same safe dialog helper used for
                                // errors, with an "operation finished" title.
                                DialogUtils.showErrorDialogSafely(context, context.getString(StringResourceIds.generic_dialog_title_for_operation_finished), context.getString(StringResourceIds.kodi_file_installed_message), null);
                            } catch (IOException e) {
                                Log.w(tag, e);
                                DialogUtils.showErrorDialogSafely(context, context.getString(StringResourceIds.generic_error_dialog_title), e.getMessage(), null);
                            }
                        }
                    });
            // Skips showing the dialog when the activity is no longer alive.
            if (UiUtils.isActivityAlive((Activity) context)) {
                builder.show();
            }
        } else {
            // This branch also runs when the external files directory was null, so the logged path
            // may be null.
            Log.w(tag, "Kodi dir doesn't exist at " + externalFilesDir);
            DialogUtils.showErrorDialog(context, StringResourceIds.generic_error_dialog_title, StringResourceIds.kodi_dir_not_found);
        }
    }
}
