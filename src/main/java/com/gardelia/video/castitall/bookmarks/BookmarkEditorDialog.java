/*
 * Shows one dialog for adding or editing a bookmark and reports the entered title and address back
 * through SaveCallback. Fields start with the values given, and null shows as empty text. OK saves
 * only when both fields hold text and otherwise shows an error dialog on the host, while Cancel
 * closes without a callback. The caller decides what saving means, such as inserting a new record
 * or one that keeps an existing id.
 */
package com.gardelia.video.castitall.bookmarks;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gardelia.video.castitall.R;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.UiUtils;

import unnamed.AlertDialogBuilder;

public class BookmarkEditorDialog {
    public interface SaveCallback {
        void onSave(String name, String value);
    }

    public static void show(Activity host, String url, String title,
                            SaveCallback callback) {
        LayoutInflater layoutInflater = host
                .getLayoutInflater();

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(
                host);

        dialogBuilder.setTitle(R.string.add_bookmark_dialog_title);

        // Inflated with no parent because the dialog supplies the container.
        View addBookmarkLayout = layoutInflater.inflate(
                R.layout.bookmark_add, null);
        dialogBuilder.setView(addBookmarkLayout);
        TextView titleView = (TextView) addBookmarkLayout
                .findViewById(R.id.bookmark_title);
        TextView addressView = (TextView) addBookmarkLayout
                .findViewById(R.id.bookmark_address);

        titleView.setText(title);
        addressView.setText(url);

        dialogBuilder.setPositiveButton(R.string.ok_dialog_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Both fields must be non-empty. Whitespace alone still counts as text, so
                        // a title of a single space is accepted.
                        if (!TextUtils.isEmpty(titleView.getText())
                                && !TextUtils.isEmpty(addressView.getText())) {
                            // The title is passed first and the address second.
                            callback.onSave(titleView.getText().toString(), addressView.getText()
                                    .toString());

                        } else {
                            DialogUtils.showErrorDialogSafely(host, host
                                            .getString(R.string.generic_error_dialog_title),
                                    host.getString(R.string.bookmark_error), null);
                        }
                    }
                });
        dialogBuilder.setNegativeButton(R.string.cancel_dialog_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Skipped when UiUtils reports the host is no longer alive; in that case nothing is shown
        // and the callback never runs.
        if (UiUtils.isActivityAlive(host)) {
            dialogBuilder.create().show();
        }
    }

}
