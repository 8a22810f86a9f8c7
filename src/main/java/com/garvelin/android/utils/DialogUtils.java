/*
 * Builds, shows and resizes the app's standard dialogs. The permission flow pairs two dialogs. The
 * rationale dialog's positive button asks PermissionUtils for the permission again, and its
 * negative button reports denial to the caller's callback. The permanent-denial dialog opens the
 * app's system settings page and returns through startActivityForResult with the caller's request
 * code. Error dialogs are built and shown by buildErrorDialog through showDialogSafely, so they
 * appear only for an Activity context that UiUtils reports alive. Width helpers resize either at
 * once or from an OnShowListener, and dismissal helpers wrap dismiss() in a Runnable handed to
 * UiUtils.runOnUiThreadSafely.
 */
package com.garvelin.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import unnamed.AlertDialogBuilder;
import unnamed.AppDialog;
import unnamed.DialogAction;

public class DialogUtils {
    /**
     * Tag for every warning this class writes to Log.
     */
    private static final String logTag = "com.garvelin.android.utils.k";

    /**
     * rationaleMessage is a string resource id, resolved here. Cancel dismisses and calls
     * callback.onDenied(). The positive button dismisses and re-requests the same permission with
     * the same requestCode, and callback is not called on that path.
     */
    public static void showPermissionRationaleDialog(final Activity activity,
                                                     int rationaleMessage,
                                                     final String permission,
                                                     final int requestCode,
                                                     final PermissionUtils.PermissionCallback callback) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(StringResourceIds.permission_denied_dialog_title);
        // The caller's rationale and the generic grant-access text are joined with a single space.
        builder.setMessage(activity.getString(rationaleMessage) +
                " " + activity.getString(StringResourceIds.ask_user_to_grant_access_dialog_message));
        builder.setNegativeButton(StringResourceIds.cancel_dialog_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onDenied();
            }
        });
        builder.setPositiveButton(StringResourceIds.request_permission_again_dialog_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PermissionUtils.requestPermission(activity, permission, requestCode);
            }
        });
        // For a finishing Activity nothing is shown, and callback is never invoked.
        if (!activity.isFinishing()) {

            // A DialogException from show() is reported through AppSupport.logException and
            // logged, not rethrown to the caller.
            try {
                builder.show();
            } catch (AppDialog.DialogException e) {
                AppSupport.logException(e);
                Log.w(logTag, e);
            }
        }
    }

    public static void showPermanentlyDeniedDialog(final Activity activity, String permission, final int requestCode, String permissionName) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(StringResourceIds.permission_denied_dialog_title);
        // permissionName fills the format argument of the message resource.
        builder.setMessage(activity.getString(StringResourceIds.permission_denied_permanently_dialog_message, permissionName));
        builder.setNegativeButton(StringResourceIds.cancel_dialog_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(StringResourceIds.open_settings_dialog_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Targets the system app-details screen for this package. The data URI has scheme
                // "package" and the package name as its scheme-specific part, for example
                // package:com.example.app.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                // Using requestCode lets the Activity recognise the return from settings in
                // onActivityResult.
                activity.startActivityForResult(intent, requestCode);
            }
        });
        // Unlike the rationale dialog, a DialogException from show() here is not caught and
        // reaches the caller.
        if (!activity.isFinishing())
            builder.show();
    }

    /**
     * 392 dp, deferred until the dialog is shown and limited to tablets, through setDialogWidth
     * and setWidthOnShow with isTablet true.
     */
    public static void setDefaultDialogWidth(final Dialog dialog) {
        setDialogWidth(dialog, 392);
    }

    public static void setDialogWidth(final Dialog dialog, final int widthDp) {
        setWidthOnShow(dialog, widthDp, true);
    }

    /**
     * Same 392 dp tablet-only width as setDefaultDialogWidth, but applied to the window
     * immediately instead of at show time.
     */
    public static void applyDefaultDialogWidth(final Dialog dialog) {
        applyDialogWidth(dialog, 392, true);
    }

    /**
     * @param isTablet if set true checks if device is tablet
     * @param widthDp  applied only when the screen is wider than this width
     */
    public static void applyDialogWidth(final Dialog dialog, final int widthDp, boolean isTablet) {
        // With isTablet false the tablet check is skipped, and the width applies on any device.
        if (isTablet) {
            Context context = dialog.getContext();
            if (!UiUtils.isTablet(context)) {
                return;
            }
        }
        int widthInPixels = UiUtils.dpToPx(widthDp);
        // Resources.getSystem() metrics describe the whole display, not the dialog context's
        // configuration.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        // Strictly greater: if dpToPx gives 784 px, a 720 px or 784 px wide display keeps the
        // window's width, while a 1200 px display gets 784 px.
        if (displayMetrics.widthPixels > widthInPixels) {
            // The current attributes are edited and written back, so only the width changes.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            params.width = widthInPixels;
            dialog.getWindow().setAttributes(params);
        }
    }


    /**
     * Both resource ids are resolved on the calling thread, before the Runnable is scheduled.
     */
    public static void showErrorDialog(final Context context, int titleResource, int messageResource) {
        showErrorDialogSafely(context, context.getString(titleResource), context.getString(messageResource), null);
    }

    /**
     * The Dialog built inside the Runnable is discarded, so callers get no handle to it and
     * onDismissListener is their only hook.
     */
    public static void showErrorDialogSafely(final Context context, final CharSequence title, final CharSequence message, final DialogInterface.OnDismissListener onDismissListener) {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                buildErrorDialog(context, title, message, onDismissListener);
            }
        });
    }

    /**
     * The 0.87 alpha is also used by setNeutralButtonColor and setPositiveButtonColor, so
     * recoloured buttons match.
     */
    public static void setNegativeButtonColor(AppDialog dialog, int color) {
        TextView button = dialog.getButton(DialogAction.NEGATIVE);
        button.setTextColor(color);
        button.setAlpha(0.87f);
    }

    /**
     * Returns true only when show() completed without a DialogException. Any non-Activity context,
     * such as an Application context, returns false without showing, because liveness cannot be
     * checked.
     */
    public static boolean showDialogSafely(Dialog dialog, Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
            if (activity != null && !UiUtils.isActivityAlive(activity)) {
                return false;
            }
        } else {
            //Not possible to validate
            return false;
        }

        try {

            // Exceptions other than DialogException are not caught here and propagate.
            dialog.show();
        } catch (AppDialog.DialogException wde) {
            Log.w(logTag, wde);
            return false;
        }
        return true;
    }


    /**
     * Runs on the caller's thread and returns the shown dialog, or null if it could not be shown.
     */
    public static Dialog createErrorDialog(Context context, int titleResourceId, int messageResourceId) {
        return buildErrorDialog(context, context.getString(titleResourceId), context.getString(messageResourceId), null);
    }

    /**
     * Besides building, this also shows the dialog: it returns it only when showDialogSafely
     * succeeded, otherwise null. Any Throwable, such as a failed resource lookup, is logged and
     * reported with the title, then null is returned.
     */
    public static Dialog buildErrorDialog(Context context, CharSequence title, CharSequence message, final DialogInterface.OnDismissListener onDismissListener) {
        try {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            // Back press, the single Close button and a non-null onDismissListener all end in
            // dismissal.
            builder.setCancelable(true);
            builder.setNegativeButton(context.getString(StringResourceIds.close_dialog_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            if (onDismissListener != null) {
                builder.setOnDismissListener(onDismissListener);
            }
            Dialog alert = builder.create();
            if (showDialogSafely(alert, context)) {
                return alert;
            } else {
                return null;
            }


        } catch (Throwable t) {
            Log.w(logTag, "Error displaying error dialog", t);
            AppSupport.logException(new Exception("Unable to display error dialog for title " + title, t));
        }
        return null;

    }

    /**
     * setOnShowListener keeps one listener, so this replaces any earlier one, and a later call
     * drops the width change. Call it before show() for the first show to be resized.
     */
    public static void setWidthOnShow(final Dialog dialog, final int widthDp, final boolean isTablet) {
        dialog.setOnShowListener(new Dialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface i) {
                applyDialogWidth(dialog, widthDp, isTablet);
            }
        });
    }

    public static void setNeutralButtonColor(AppDialog dialog, int color) {
        TextView button = dialog.getButton(DialogAction.NEUTRAL);
        button.setTextColor(color);
        button.setAlpha(0.87f);
    }

    /**
     * Null is rejected before scheduling here, while dismissDialogOnUiThread checks inside the
     * Runnable. Both report any Throwable from dismiss() instead of throwing.
     */
    public static void dismissDialog(final Dialog dialog) {
        if (dialog == null) {
            return;
        }
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                dialog.dismiss();
            } catch (Throwable t) {
                Log.w(logTag, "Error dismissing dialog", t);
                AppSupport.logException(t);
            }
        });
    }

    /**
     * Same colour and alpha treatment as the negative and neutral buttons.
     */
    public static void setPositiveButtonColor(AppDialog dialog, int color) {
        TextView button = dialog.getButton(DialogAction.POSITIVE);
        button.setTextColor(color);
        button.setAlpha(0.87f);
    }

    public static void dismissDialogOnUiThread(final Dialog mDialog) {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                if (mDialog == null)
                    return;
                try {
                    mDialog.dismiss();
                } catch (Throwable t) {
                    Log.w(logTag, "Error dismissing dialog", t);
                    AppSupport.logException(t);
                }
            }
        });
    }
}
