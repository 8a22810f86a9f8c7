/*
 * Builds the two dialog kinds of a connection troubleshooter: question dialogs listing answers,
 * and answer dialogs with a title, details and a contact-support button. A question's picks reach
 * an AnswerListener, whose onSelect may call isDeviceEnabled before opening an answer dialog. Each
 * answer dialog's back button calls its ActivityDialogCallback, which reopens the question it came
 * from. The preference key connect_troubleshooter_use_time is written when a question dialog
 * appears and removed when a device check has to enable a type.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.DeviceItem;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.DialogAction;
import unnamed.AppDialog;
import unnamed.ResourceLayouts;
import unnamed.StringResources;
import unnamed.ViewIds;

public class TroubleshooterDialogs {
    /**
     * Keys of answerChoices are answer label string ids and values match the response codes the
     * listeners' onSelect switches test. Returns the dialog, or null when
     * DialogUtils.showDialogSafely did not show it.
     */
    public static AppDialog showQuestionDialog(
            final Activity hostActivity,
            final int questionAsked,
            final Map<Integer, Integer> answerChoices,
            final AnswerListener answerListener
    ) {
        final AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(hostActivity);
        LayoutInflater inflater = hostActivity.getLayoutInflater();
        View dialogContent = inflater.inflate(ResourceLayouts.connect_troubleshooting_question_dialog, null);
        builder.customView(dialogContent, false);

        builder.positiveText(StringResources.close_dialog_button);
        // Close only dismisses; the back button is the one that involves the listener.
        builder.onPositive(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(
                    AppDialog appDialog,
                    DialogAction dialogAction
            ) {
                appDialog.dismiss();
            }
        });

        builder.negativeText(StringResources.back_dialog_button);
        // Back defers to the listener: DeviceQuestionListener dismisses, SmartTvQuestionListener
        // opens the streaming-device question.
        builder.onNegative(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(
                    AppDialog appDialog,
                    DialogAction dialogAction
            ) {
                answerListener.onClose(appDialog);
            }
        });

        TextView questionText = (TextView) dialogContent.findViewById(ViewIds.troubleshooting_question);
        questionText.setText(questionAsked);

        RecyclerView answersList = (RecyclerView) dialogContent.findViewById(ViewIds.troubleshooting_answers);

        // Built before the adapter is bound because the adapter is given the finished dialog.
        AppDialog createdDialog = builder.build();

        bindAnswerList(hostActivity, answersList, createdDialog, answerListener, answerChoices);

        // The use time is stored only when the dialog actually appeared, and a dialog that failed
        // to show is returned as null.
        boolean wasShown = DialogUtils.showDialogSafely(createdDialog, hostActivity);
        if (wasShown) {
            AppPreferences.putLong(hostActivity, "connect_troubleshooter_use_time", System.currentTimeMillis());
        }
        if (!wasShown) {
            createdDialog = null;
        }

        return createdDialog;
    }

    /**
     * Wraps the answers in a TroubleshootingAnswerAdapter holding the dialog and listener, and
     * sets it on the RecyclerView.
     */
    private static void bindAnswerList(
            Activity hostActivity,
            RecyclerView answersList,
            Dialog contextDialog,
            AnswerListener answerListener,
            Map<Integer, Integer> answerChoices
    ) {
        TroubleshootingAnswerAdapter adapter = new TroubleshootingAnswerAdapter(hostActivity, contextDialog, answerListener, answerChoices);
        answersList.setAdapter(adapter);
    }

    /**
     * Shows an answer with title and extra-details text from the given string ids. Unlike
     * showQuestionDialog it returns nothing and writes no preference. If the activity is no longer
     * alive, the dialog is built but never shown.
     */
    static void showAnswerDialog(
            final Activity hostActivity,
            int troubleshootingTitle,
            int descriptionCheck,
            final ActivityDialogCallback returnCallback
    ) {

        final AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(hostActivity);
        LayoutInflater inflater = hostActivity.getLayoutInflater();
        View dialogContent = inflater.inflate(ResourceLayouts.connect_troubleshooting_answer_dialog, null);
        builder.customView(dialogContent, false);

        builder.positiveText(StringResources.close_dialog_button);
        builder.onPositive(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(
                    AppDialog appDialog,
                    DialogAction dialogAction
            ) {
                appDialog.dismiss();
            }
        });

        builder.negativeText(StringResources.back_dialog_button);
        // Dismissing before onDialog removes this answer before the callback opens the previous
        // question, so the two dialogs are not stacked.
        builder.onNegative(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(
                    AppDialog appDialog,
                    DialogAction dialogAction
            ) {
                appDialog.dismiss();
                returnCallback.onDialog(appDialog);
            }
        });

        // Final so the contact-support listener below can capture it.
        final AppDialog createdDialog = builder.build();

        TextView troubleshootTitle = (TextView) dialogContent.findViewById(ViewIds.troubleshooting_answer_dialog_title);
        troubleshootTitle.setText(troubleshootingTitle);

        TextView extraDetails = (TextView) dialogContent.findViewById(ViewIds.troubleshooting_answer_dialog_extra_details);
        extraDetails.setText(descriptionCheck);

        View contactSupportAnswerButton = dialogContent.findViewById(ViewIds.troubleshooting_answer_dialog_contact_support);
        // Contact support goes to onDialogResult, which shows ConnectDialogHelper's scan-failed
        // dialog; this answer dialog is not dismissed here.
        contactSupportAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCallback.onDialogResult(createdDialog);
            }
        });

        if (UiUtils.isActivityAlive(hostActivity)) {
            createdDialog.show();
        }
    }

    /**
     * Receives the answer dialog when its back button is pressed, after that dialog has been
     * dismissed.
     */
    public interface DialogCallback {
        void onDialog(Dialog createdDialog);
    }

    /**
     * Base for every per-device handler: subclasses supply onDialog, and the stored activity
     * serves only onDialogResult.
     */
    public static abstract class ActivityDialogCallback implements DialogCallback {
        private final Activity hostActivity;

        public ActivityDialogCallback(Activity hostActivity) {
            this.hostActivity = hostActivity;
        }

        public void onDialogResult(Dialog createdDialog) {
            ConnectDialogHelper.showScanFailedDialog(hostActivity);
        }
    }

    public interface AnswerListener {
        void onClose(Dialog appDialog);

        void onSelect(Dialog appDialog,
                      int troubleshooterResponse);
    }

    public static void showStreamingDeviceQuestion(
            final Activity hostActivity,
            final ConnectDialogHelper.DialogRefresher troubleshootingDialogRefresher
    ) {
        // LinkedHashMap keeps insertion order, so Vewd (code 12) comes right after Roku despite
        // having the highest code. Each key must be a distinct string id, since a repeated key
        // would overwrite the earlier answer.
        Map<Integer, Integer> deviceItems = new LinkedHashMap<>();
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_google_cast, 0);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_xbox, 1);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_samsung_tv, 2);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_lg_tv, 3);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_roku, 4);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_vewd, 12);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_smart_tv, 5);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_anycast, 6);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_other_dlna, 7);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_fire_tv, 8);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_apple_tv, 9);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_ps, 10);
        deviceItems.put(StringResources.troubleshooter_streaming_device_question_vizio, 11);
        // A fresh DeviceQuestionListener carries the activity and refresher so answer handlers can
        // reopen this question later.
        showQuestionDialog(hostActivity, StringResources.troubleshooter_streaming_device_question, deviceItems, new DeviceQuestionListener(hostActivity, troubleshootingDialogRefresher));
    }

    /**
     * Single-type form: the type is both the one required and the one enabled on failure;
     * isDeviceEnabled(a, r, Roku) becomes isAnyDeviceEnabled(a, r, Roku, Roku).
     */
    static boolean isDeviceEnabled(Activity hostActivity, ConnectDialogHelper.DialogRefresher refresher, DeviceItem checkItem) {
        return isAnyDeviceEnabled(hostActivity, refresher, checkItem, checkItem);
    }

    // When none of the required types is enabled, enables displayItem and tells the user about it.
    static boolean isAnyDeviceEnabled(
            Activity hostActivity,
            ConnectDialogHelper.DialogRefresher troubleshootingDialogRefresher,
            DeviceItem displayItem,
            DeviceItem... enablementRequirements
    ) {
        // One match among the requirements is enough, and the loop stops at the first. If no
        // requirements are passed, enabled stays false and the failure branch runs.
        List<DeviceItem> enabledTypes = DeviceItem.getEnabledTypes();
        boolean enabled = false;
        for (DeviceItem checkEnabled : enablementRequirements) {
            if (enabledTypes.contains(checkEnabled)) {
                enabled = true;
                break;
            }
        }
        if (enabled) {
            return true;
        } else {
            // Enables the type through the PlaybackController instance obtained from the
            // application, which is cast to PlaybackControl.
            PlaybackController.getInstance((PlaybackControl) hostActivity.getApplication()).setServiceTypeEnabled(displayItem, true);
            DialogUtils.showErrorDialogSafely(
                    hostActivity,
                    hostActivity.getString(StringResources.device_not_enabled_title),
                    hostActivity.getString(StringResources.device_not_enabled_message, displayItem.getTitle()),
                    null
            );
            // Asks the refresher to refresh after the change, then clears the use time that
            // showQuestionDialog stored.
            troubleshootingDialogRefresher.refresh();
            AppPreferences.removePref(hostActivity, "connect_troubleshooter_use_time");
            // False tells the caller to skip its answer dialog, so the user sees only the error.
            return false;
        }
    }

    /**
     * Builds the four-answer smart-TV sub-question with codes 0 to 3, handled by a new
     * SmartTvQuestionListener over the same activity and refresher.
     */
    static void showSmartTvQuestion(
            Activity hostActivity,
            ConnectDialogHelper.DialogRefresher troubleshootingDialogRefresher
    ) {
        LinkedHashMap<Integer, Integer> responses = new LinkedHashMap<>();
        responses.put(StringResources.troubleshooter_smart_tv_question_google_cast, 0);
        responses.put(StringResources.troubleshooter_smart_tv_question_roku, 1);
        responses.put(StringResources.troubleshooter_smart_tv_question_dlna, 2);
        responses.put(StringResources.troubleshooter_smart_tv_question_other, 3);
        showQuestionDialog(hostActivity, StringResources.troubleshooter_smart_tv_question, responses, new SmartTvQuestionListener(hostActivity, troubleshootingDialogRefresher));
    }

}
