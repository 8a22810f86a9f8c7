/*
 * Builds a support-contact dialog that collects an optional free-text answer and up to three
 * yes/no answers, then composes a feedback email. The constructor inflates the layout, wires the
 * three buttons and hides every optional field, and each label setter reveals its own field. Only
 * visible fields are validated and written into the email body. On send, validateInputs checks the
 * text first and then each radio group in order. Only when all of them pass is the body built, the
 * email sent through FeedbackHelper, the dialog dismissed and the validator's onSuccess called.
 */
package com.garvelin.android.utils.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.android.material.textfield.TextInputLayout;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FeedbackHelper;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.LayoutIds;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.StringResourceIds;
import com.garvelin.android.utils.StringUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.ViewIds;

import unnamed.AppDialog;
import unnamed.DialogAction;

public class ContactUsDialog extends AppDialog {
    private static final String TAG = ContactUsDialog.class.getSimpleName();

    /**
     * Protected; instances are made through ContactUsDialogBuilder.build().
     */
    protected ContactUsDialog(ContactUsDialogBuilder builder) {
        super(builder);
    }

    /**
     * Supplied by the caller. isEmailExpected is asked on every validation pass, and onSuccess
     * runs once the email has been handed off without an ActivityNotFoundException.
     */
    public interface ResponseValidator {
        boolean isEmailExpected();
        void onSuccess();
    }

    public static class ContactUsDialogBuilder extends DialogBuilder {
        private final TextInputLayout inputLayout;
        private final EditText inputField;
        private final TextView inputLabel;
        /**
         * Trimmed text from the last validation pass; it is written only while the input label is
         * visible.
         */
        private String inputText;
        private final TextView radio1Label;
        private final TextView radio1Error;
        private final AppCompatRadioButton radio1Yes;
        private final AppCompatRadioButton radio1No;
        private final TextView radio2Label;
        private final TextView radio2Error;
        private final AppCompatRadioButton radio2Yes;
        private final AppCompatRadioButton radio2No;
        private final TextView radio3Label;
        private final TextView radio3Error;
        private final AppCompatRadioButton radio3Yes;
        private final AppCompatRadioButton radio3No;
        /**
         * Optional first line of the email body; null or empty gives a blank first line.
         */
        private String headerText;
        /**
         * Null means the host app name is used as the recipient at send time.
         */
        private String recipient = null;
        /**
         * Starts the subject line, so it needs to be set before the send button can be pressed.
         */
        private String subjectPrefix;
        private final ScrollView scrollContainer;

        public ContactUsDialogBuilder(Activity activity, ResponseValidator validator) {
            super(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(LayoutIds.contact_us_dialog, null);
            setCustomView(view, false);
            scrollContainer = view.findViewById(ViewIds.scrollView);
            TextView messageView = view.findViewById(ViewIds.message);
            inputField = view.findViewById(ViewIds.edit_text_1);
            inputLabel = view.findViewById(ViewIds.edit_text_1_label);
            inputLayout = view.findViewById(ViewIds.edit_text_1_error);
            radio1Label = view.findViewById(ViewIds.radio_buttons_1_label);
            radio2Label = view.findViewById(ViewIds.radio_buttons_2_label);
            radio3Label = view.findViewById(ViewIds.radio_buttons_3_label);
            radio1Error = view.findViewById(ViewIds.radio_buttons_1_error);
            radio2Error = view.findViewById(ViewIds.radio_buttons_2_error);
            radio3Error = view.findViewById(ViewIds.radio_buttons_3_error);
            radio1Yes = view.findViewById(ViewIds.radio_button_1_yes);
            radio1No = view.findViewById(ViewIds.radio_button_1_no);
            radio2Yes = view.findViewById(ViewIds.radio_button_2_yes);
            radio2No = view.findViewById(ViewIds.radio_button_2_no);
            radio3Yes = view.findViewById(ViewIds.radio_button_3_yes);
            radio3No = view.findViewById(ViewIds.radio_button_3_no);
            setTitle(StringResourceIds.contact_us_dialog_title);
            // The dialog cannot be cancelled, and each button listener below calls dismiss itself,
            // so the send button can leave the dialog open when validation or sending fails.
            setCancelable(false);
            autoDismiss(false);
            setPositiveText(StringResourceIds.send_email_contact_us_dialog_button);
            setNegativeText(StringResourceIds.cancel_dialog_button);
            setNeutralText(StringResourceIds.faq_dialog_button);
            onPositive(new DialogButtonListener() {
                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    if (validateInputs(validator)) {
                        // Example: the prefix Help gives the subject Help, a space, then
                        // FeedbackHelper's description of the app.
                        String subject = subjectPrefix + " " + FeedbackHelper.describeApp(getContext());
                        String bodyText;
                        bodyText = (TextUtils.isEmpty(headerText) ? "" : headerText) + "\r\n";
                        if (UiUtils.isVisible(inputField)) {
                            // The answer is named by the input layout's hint, not by the separate
                            // label text.
                            bodyText = bodyText + "\r\n" + inputLayout.getHint() + ": " + inputField.getText();
                        }
                        if (UiUtils.isVisible(radio1Label)) {
                            // Records whether Yes was chosen; validation has already made sure
                            // that one of the two buttons is checked.
                            bodyText = bodyText + "\r\n" + radio1Label.getText() + ": " + radio1Yes.isChecked();
                        }
                        if (UiUtils.isVisible(radio2Label)) {
                            bodyText = bodyText + "\r\n" + radio2Label.getText() + ": " + radio2Yes.isChecked();
                        }
                        if (UiUtils.isVisible(radio3Label)) {
                            bodyText = bodyText + "\r\n" + radio3Label.getText() + ": " + radio3Yes.isChecked();
                        }

                        // The diagnostic lines come after a blank line: storage write permission,
                        // battery status, the host's logged-in and trial flags, and the version
                        // string when it is not empty.
                        bodyText = bodyText + "\r\n\r\n" + "Write:" +  PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        bodyText = bodyText + "\r\n" + "Bat:" +  PermissionUtils.getBatteryStatus(activity);

                        bodyText = bodyText + "\r\n" + "SV: " + AppSupport.getHost().isLoggedIn();

                        bodyText = bodyText + "\r\n" + "P: " + AppSupport.getHost().isTrialActive();

                        String ua = AppSupport.getVersion();
                        if (!TextUtils.isEmpty(ua)) {
                            bodyText = bodyText + "\r\n" + "UA:" + ua;
                        }

                        bodyText = bodyText + "\r\n\r\n\r\n";

                        try {
                            String recipientToUse;
                            if (recipient == null) {
                                recipientToUse = AppSupport.getHost().getAppName();
                            } else {
                                recipientToUse = recipient;
                            }
                            // If no activity can handle the email, the exception skips both
                            // dismiss and onSuccess. The dialog stays open and an error dialog is
                            // shown.
                            FeedbackHelper.sendFeedbackEmail(getContext(), recipientToUse, subject, bodyText);
                            dialog.dismiss();
                            validator.onSuccess();
                        } catch (ActivityNotFoundException anfe) {
                            AppSupport.logException(anfe);
                            Log.w(TAG, anfe);
                            DialogUtils.showErrorDialog(getContext(), StringResourceIds.generic_error_dialog_title,
                                    StringResourceIds.no_email_app_found);
                        }
                    }
                }
            });
            onNeutral(new DialogButtonListener() {
                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    // Dismisses first, then asks the host to show its activity dialog, passing
                    // null as the second argument.
                    dialog.dismiss();
                    AppSupport.getHost().showActivityDialog(activity, null);
                }
            });
            onNegative(new DialogButtonListener() {
                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });

            // Every optional field and error label starts hidden. The label setters reveal them,
            // and both validation and the email body depend on that visibility. The input layout
            // itself is not in this list.
            UiUtils.setVisibilityAll(View.GONE, inputLabel, inputField, inputField,
                    radio1Label, radio1Yes, radio1No, radio1Error,
                    radio2Label, radio2Yes, radio2No, radio2Error,
                    radio3Label, radio3Yes, radio3No, radio3Error);
        }

        /**
         * Returns true only when every visible field passes. Checks stop at the first failure,
         * which shows its error and scrolls it into view. The text checks run in a fixed order:
         * empty, not an email where one is expected, an email where none is expected, numeric,
         * IPv4. Hidden fields are skipped and count as passing.
         */
        private boolean validateInputs(ResponseValidator validator) {
            if (UiUtils.isVisible(inputLabel)) {
                // Visibility is tested on the label, which setEditTextLabel shows together with
                // the field.
                inputText = inputField.getText().toString().trim();
                if (TextUtils.isEmpty(inputText)) {
                    inputLayout.setError(getContext().getString(StringResourceIds.empty_field_error_message));
                    inputLayout.setErrorEnabled(true);
                    UiUtils.scrollToBottom(inputLayout, scrollContainer);
                    return false;
                } else {
                    // Example: with isEmailExpected true, an entry that fails isValidEmail gets
                    // the email-only error. An entry that passes it still goes on to the numeric
                    // and IPv4 checks.
                    if (validator.isEmailExpected() && !StringUtils.isValidEmail(inputText)) {
                        inputLayout.setError(getContext().getString(StringResourceIds.please_only_enter_an_email_address));
                        inputLayout.setErrorEnabled(true);
                        UiUtils.scrollToBottom(inputLayout, scrollContainer);
                        return false;
                    } else if (!validator.isEmailExpected() && StringUtils.isValidEmail(inputText)) {
                        inputLayout.setError(getContext().getString(StringResourceIds.an_email_address_is_not_a_valid_answer));
                        inputLayout.setErrorEnabled(true);
                        UiUtils.scrollToBottom(inputLayout, scrollContainer);
                        return false;
                    } else if (StringUtils.isNumeric(inputText)) {
                        inputLayout.setError(getContext().getString(StringResourceIds.a_number_is_not_valid_response));
                        inputLayout.setErrorEnabled(true);
                        UiUtils.scrollToBottom(inputLayout, scrollContainer);
                        return false;
                    } else if (HttpClientUtils.isIpv4(inputText)) {
                        inputLayout.setError(getContext().getString(StringResourceIds.an_ip_is_not_valid_response));
                        inputLayout.setErrorEnabled(true);
                        UiUtils.scrollToBottom(inputLayout, scrollContainer);
                        return false;
                    } else {
                        // Clears an error left over from an earlier failed attempt.
                        inputLayout.setErrorEnabled(false);
                    }
                }
            }

            // Groups are checked in the order 1, 2, 3, so each press shows an error only for the
            // first unanswered visible group.
            if (!validateRadioGroup(radio1Label, radio1Yes, radio1No, radio1Error)) {
                return false;
            }

            if (!validateRadioGroup(radio2Label, radio2Yes, radio2No, radio2Error)) {
                return false;
            }

            if (!validateRadioGroup(radio3Label, radio3Yes, radio3No, radio3Error)) {
                return false;
            }

            return true;
        }

        /**
         * A hidden group always passes. A visible group passes when either of its buttons is
         * checked; otherwise its error label shows the unselected-option message and is scrolled
         * into view.
         */
        private boolean validateRadioGroup(TextView radioGroupLabel,
                                           AppCompatRadioButton yesRB,
                                           AppCompatRadioButton noRB,
                                           TextView errorLabel) {
            if (UiUtils.isVisible(radioGroupLabel)) {
                // Make sure they have selected something
                if (!(yesRB.isChecked() || noRB.isChecked())) {
                    errorLabel.setVisibility(View.VISIBLE);
                    errorLabel.setText(StringResourceIds.unselected_option_error_message);
                    UiUtils.scrollToBottom(errorLabel, scrollContainer);
                    return false;
                } else {
                    // Hides any error shown on an earlier attempt.
                    errorLabel.setVisibility(View.GONE);
                }
            }
            return true;
        }

        /**
         * The hint is also the name given to the answer in the email body.
         */
        public ContactUsDialogBuilder setInputHint(String hint) {
            inputLayout.setHint(hint);
            return this;
        }

        @Override
        public AppDialog show() {
            return super.show();
        }

        /**
         * Making the label visible is what turns on the text validation and adds the answer line
         * to the email.
         */
        public ContactUsDialogBuilder setEditTextLabel(String label) {
            inputLabel.setText(label);
            UiUtils.setVisibilityAll(View.VISIBLE, inputField, inputLabel);
            return this;
        }

        public ContactUsDialogBuilder setHeaderText(String text) {
            headerText = text;
            return this;
        }

        @Override
        public AppDialog build() {
            return new ContactUsDialog(this);
        }

        /**
         * The label text also names this answer in the email body, and making the label visible
         * turns on this group's validation.
         */
        public ContactUsDialogBuilder setRadioGroup1Label(String label) {
            radio1Label.setText(label);
            UiUtils.setVisibilityAll(View.VISIBLE, radio1Yes, radio1No, radio1Label);
            return this;
        }

        public ContactUsDialogBuilder setRadioGroup2Label(String label) {
            radio2Label.setText(label);
            UiUtils.setVisibilityAll(View.VISIBLE, radio2Yes, radio2No, radio2Label);
            return this;
        }

        public ContactUsDialogBuilder setRadioGroup3Label(String label) {
            radio3Label.setText(label);
            UiUtils.setVisibilityAll(View.VISIBLE, radio3Yes, radio3No, radio3Label);
            return this;
        }

        public ContactUsDialogBuilder setRecipient(String recipient) {
            this.recipient = recipient;
            return this;
        }

        public ContactUsDialogBuilder setSubjectPrefix(String subjectPrefix) {
            this.subjectPrefix = subjectPrefix;
            return this;
        }

        /**
         * The resource variants resolve the string through the builder's context and then call the
         * String setter, so they have the same visibility side effects.
         */
        public ContactUsDialogBuilder setInputHintRes(int hint) {
            setInputHint(getContext().getString(hint));
            return this;
        }

        public ContactUsDialogBuilder setEditTextLabelRes(int label) {
            setEditTextLabel(getContext().getString(label));
            return this;
        }

        public ContactUsDialogBuilder setRadioGroup1LabelRes(int label) {
            setRadioGroup1Label(getContext().getString(label));
            return this;
        }

        public ContactUsDialogBuilder setRadioGroup2LabelRes(int label) {
            setRadioGroup2Label(getContext().getString(label));
            return this;
        }

        public ContactUsDialogBuilder setRadioGroup3LabelRes(int label) {
            setRadioGroup3Label(getContext().getString(label));
            return this;
        }
    }
}
