/*
 * Shows an alert dialog with a username field, filled in with the given name, and a password
 * field, and three buttons. Login saves the trimmed username and the password through
 * SubtitlesManager, then opens the OnlineSearchTask dialog with the search arguments; Anonymous
 * opens that search without saving. Cancel dismisses and tells the callback that nothing was
 * selected. Every search dialog that is actually shown is registered with
 * SubtitlesManager.trackDialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;

/**
 * Asks for the OpenSubtitles username and password before the search of the login flow. Logging
 * in stores them (encrypted) and opens the search; the anonymous choice opens the search without
 * storing anything.
 */
class SubtitleLoginDialog {
    /**
     * Used to build the views, show the toast and create the search dialog.
     */
    private final Context context;

    SubtitleLoginDialog(Context context) {
        this.context = context;
    }

    /**
     * The arguments after username are handed to the search dialog as they are. Returns the shown
     * dialog, or null when it could not be shown.
     */
    Dialog createDialog(final SubtitlesManager.SubtitleCallback callback, String username, final String title,
                        final Integer season, final Integer episode, final String year, final long fileSize,
                        final String hash) {
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        // Final so the click listener reads the field's text when the button is pressed, not when
        // the dialog is built.
        final EditText usernameField = new EditText(context);
        usernameField.setHint(StringResources.username_input_password);
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT);
        usernameField.setText(username);
        form.addView(usernameField);
        final EditText passwordField = new EditText(context);
        passwordField.setHint(StringResources.password_input_title);
        // The password variation only takes effect together with the text class, and it hides the
        // typed characters.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(passwordField);

        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(StringResources.open_subtitles_login_dialog_title);
        builder.setView(form);
        builder.setPositiveButton(StringResources.login_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // Only the username is trimmed; the password is saved exactly as typed, spaces
                    // included.
                    SubtitlesManager.getInstance().saveCredentials(usernameField.getText().toString().trim(),
                            passwordField.getText().toString());
                } catch (Exception e) {
                    Log.w(SubtitlesManager.TAG, "Unable to save the login", e);
                    AppSupport.logException(e);
                    Toast.makeText(context, StringResources.error_saving_login_info_for_opensubtitles_dialog_message,
                            Toast.LENGTH_LONG).show();
                }
                // Outside the try, so the search opens whether or not saving the login worked.
                openSearch(callback, title, season, episode, year, fileSize, hash);
            }
        });
        builder.setNeutralButton(StringResources.login_anonymous_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openSearch(callback, title, season, episode, year, fileSize, hash);
            }
        });
        builder.setNegativeButton(StringResources.cancel_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Null arguments with false let the caller know the flow ended without a subtitle.
                callback.onSubtitleSelected(null, null, false);
            }
        });
        Dialog dialog = builder.create();
        // When showing fails, null is returned and the dialog is neither shown nor kept.
        return DialogUtils.showDialogSafely(dialog, context) ? dialog : null;
    }

    private void openSearch(SubtitlesManager.SubtitleCallback callback, String title, Integer season, Integer episode,
                            String year, long fileSize, String hash) {
        Dialog search = new OnlineSearchTask(context).createDialog(callback, title, season, episode, year, fileSize, hash);
        // Only a search dialog that was shown is tracked.
        if (search != null) {
            SubtitlesManager.getInstance().trackDialog(search);
        }
    }
}
