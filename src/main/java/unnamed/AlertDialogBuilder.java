package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** androidx AlertDialog.Builder under the name its callers use, plus a show listener for the created dialog. */
public class AlertDialogBuilder extends AlertDialog.Builder {
    private DialogInterface.OnShowListener showListener;

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder setOnShowListener(DialogInterface.OnShowListener listener) {
        showListener = listener;
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (showListener != null) {
            dialog.setOnShowListener(showListener);
        }
        return dialog;
    }
}
