/*
 * Shows a warning dialog that cannot be cancelled. It asks the user either to open the system
 * battery optimization settings or to ignore the warning. The positive button calls
 * openBatterySettings, which turns a stored encoded string into an intent action and shows an
 * error dialog when that fails. Each button press is logged as an analytics event, and the
 * caller's dismiss listener is attached to the dialog. A tutorial button inside the inflated
 * layout loads an image from an encoded address into the same layout, with a spinner placeholder,
 * and scrolls it into view.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.StringUtils;
import com.garvelin.android.utils.UiUtils;

import java.io.UnsupportedEncodingException;

import unnamed.AppDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ColorResolver;
import unnamed.ColorValues;
import unnamed.DialogAction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import unnamed.StringResources;
import unnamed.ResourceLayouts;
import unnamed.ViewIds;

public class BatteryWarnings {

    /**
     * Decodes the stored action, trims it and starts it as an implicit intent. Two failures are
     * handled the same way: no activity can handle the action, or StringUtils.base64Decode reports
     * an encoding error. Each is reported to AppSupport, logged under LOG_TAG and shown to the
     * user as one error dialog, and the method then returns normally.
     */
    protected static void openBatterySettings(Activity activity) {
        try {
            String opt = "YW5kcm9pZC5zZXR0aW5ncy5JR05PUkVfQkFUVEVSWV9PUFRJTUlaQVRJT05fU0VUVElOR1M=";

            String decodedReleaseExecute = StringUtils.base64Decode(opt);
            // Trimming removes any whitespace around the decoded text, which would otherwise
            // become part of the action name and keep it from matching an activity.
            decodedReleaseExecute = decodedReleaseExecute.trim();
            Intent intent = new Intent(decodedReleaseExecute);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppSupport.logException(e);
            Log.w(LOG_TAG, e);
            //Let the user know we won't be able to open the system settings
            DialogUtils.showErrorDialog(activity, StringResources.optimization_settings_not_found_title, StringResources.optimization_settings_not_found_message);
        } catch (UnsupportedEncodingException e) {
            AppSupport.logException(e);
            Log.w(LOG_TAG, e);
            //Let the user know we won't be able to open the system settings
            DialogUtils.showErrorDialog(activity, StringResources.optimization_settings_not_found_title, StringResources.optimization_settings_not_found_message);
        }
    }

    private static final String LOG_TAG = "l0";

    /**
     * Base64 text of the tutorial image address. It is decoded and trimmed again on every tutorial
     * click rather than kept in decoded form.
     */
    private static String encodedTutorialImage = "aHR0cHM6Ly9kZWxuYTc2ZWl5ZWNtLmNsb3VkZnJvbnQubmV0L3d2Y19maWxlcy93dmNfYmF0dGVyeS5naWYK";

    /**
     * isAfterIdle only chooses which message the layout's text view shows. The listener runs
     * whenever the dialog is dismissed, which includes the ignore button's explicit dismiss.
     */
    public static void showBatteryWarning(Activity activity, boolean isAfterIdle, DialogInterface.OnDismissListener listener) {
        // Inflated without a parent because the builder takes it as the custom view. The same
        // reference is used later to find the message text, the tutorial image and the scroll
        // container.
        final View batteryDialogLayout = activity.getLayoutInflater().inflate(ResourceLayouts.battery_warning_dialog, null);

        AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
        builder.setTitle(StringResources.warning_dialog_title);
        builder.setCancelable(false);
        builder.setCustomView(batteryDialogLayout, true);
        builder.setPositiveButton(StringResources.disable_battery_optimizations_button);
        builder.setPositiveListener(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog dialog, DialogAction which) {
                // Unlike the negative listener, this one does not call dismiss itself before
                // logging.
                BatteryWarnings.openBatterySettings(activity);
                AppSupport.logEvent("doze_warning", "disable", null);
            }
        });
        builder.setNegativeButton(StringResources.ignore_battery_optimizations_button);
        builder.setNegativeListener(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog dialog, DialogAction which) {
                dialog.dismiss();
                AppSupport.logEvent("doze_warning", "ignore", null);
            }
        });
        builder.setOnDismissListener(listener);
        
        // The text is looked up in the inflated layout itself, so the message can be chosen before
        // any dialog exists.
        TextView tv = (TextView) batteryDialogLayout.findViewById(ViewIds.after_idle_mode_message);
        if (isAfterIdle) {
            tv.setText(StringResources.battery_optimizations_warning_after_phone_went_idle);
        } else {
            tv.setText(StringResources.battery_optimization_warning_line_1);
        }
        // The dialog is shown and its buttons colored only while the activity is alive. A build
        // failure is logged, not rethrown.
        if (UiUtils.isActivityAlive(activity)) {
            try {
                AppDialog batteryDialog = builder.show();
                DialogUtils.setNegativeButtonColor(batteryDialog, ColorResolver.getColor(activity, ColorValues.red_400));
                DialogUtils.setPositiveButtonColor(batteryDialog, ColorResolver.getColor(activity, ColorValues.green_400));
            } catch (AppDialog.DialogException e) {
                Log.w(LOG_TAG, e);
            }
        }
        // This listener is attached to the inflated layout even when the activity was not alive
        // and no dialog was shown.
        batteryDialogLayout.findViewById(ViewIds.videoTutorialButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Placeholder spinner shown in the image view while Glide loads. Stroke width and
                // center radius are given in pixels, and the single colour comes from the accent
                // colour.
                CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(activity);
                circularProgressDrawable.setStrokeWidth(5.0f);
                circularProgressDrawable.setStyle(0);
                circularProgressDrawable.setCenterRadius(30.0f);
                circularProgressDrawable.setColorSchemeColors(new int[]{
                        ColorResolver.getColor(activity, ColorValues.color_accent)
                });
                circularProgressDrawable.start();
                try {
                    ImageView imageView = (ImageView) batteryDialogLayout.findViewById(ViewIds.videoTutorial);
                    // The parent is read when the button is clicked, after the dialog has placed
                    // the layout. Scrolling happens only when that direct parent is a ScrollView.
                    ViewParent parent = batteryDialogLayout.getParent();
                    imageView.setVisibility(View.VISIBLE);
                    RequestBuilder<?> imageRequest = Glide.with(activity)
                            .load(StringUtils.base64Decode(encodedTutorialImage).trim())
                            .diskCacheStrategy(DiskCacheStrategy.DATA);
                    imageRequest
                            .placeholder(circularProgressDrawable).into(imageView);
                    if (parent instanceof ScrollView) {
                        UiUtils.scrollToBottom(imageView, (ScrollView) parent);
                    }
                } catch (UnsupportedEncodingException e) {
                    // A decoding failure here is rethrown unchecked from the click handler, unlike
                    // openBatterySettings, which shows an error dialog instead.
                    throw new RuntimeException("Error making gif ", e);
                }
            }
        });
        
    }
    
    
    
}
