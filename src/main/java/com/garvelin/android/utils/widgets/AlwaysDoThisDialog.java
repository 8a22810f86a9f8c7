package com.garvelin.android.utils.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.LayoutIds;
import com.garvelin.android.utils.ViewIds;

import unnamed.AppDialog;

/**
 * Dialog with a message and an "always do this" checkbox whose state is passed to each button
 * listener.
 */
public class AlwaysDoThisDialog extends AppDialog {

    /**
     * buttonId is one of the AppDialog.BUTTON_* constants; checked is the checkbox state at the
     * moment of the click.
     */
    public interface ButtonClickListener {
        void onClick(DialogInterface dialog, int buttonId, boolean checked);
    }

    /**
     * Builder around a DialogBuilder; the custom view is inflated once in the constructor, and the
     * text setters write into it directly.
     */
    public static class AlwaysDoThisDialogBuilder {
        private final DialogBuilder dialogBuilder;
        private final TextView messageView;
        private final CheckBox checkBox;
        private final TextView checkBoxLabel;
        private ButtonClickListener positiveListener;
        private ButtonClickListener neutralListener;
        private ButtonClickListener negativeListener;

        public AlwaysDoThisDialogBuilder(Activity context) {
            dialogBuilder = new DialogBuilder(context);
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflated with no parent; setCustomView then attaches it to the dialog.
            View view = inflater.inflate(LayoutIds.always_do_this_dialog, null);
            messageView = view.findViewById(ViewIds.message);
            checkBox = view.findViewById(ViewIds.always_do_this);
            dialogBuilder.setCustomView(view, false);
            checkBoxLabel = view.findViewById(ViewIds.always_do_this_checkbox_label);
        }

        /**
         * The int is passed to setPositiveText as the button label; the listener is stored and
         * wired up only in create().
         */
        public AlwaysDoThisDialogBuilder setPositiveButton(int textViewId, ButtonClickListener onClickListener) {
            dialogBuilder.setPositiveText(textViewId);
            this.positiveListener = onClickListener;
            return this;
        }

        public AlwaysDoThisDialogBuilder setNegativeButton(int textViewId, ButtonClickListener onClickListener) {
            dialogBuilder.setNegativeText(textViewId);
            negativeListener = onClickListener;
            return this;
        }

        public AlwaysDoThisDialogBuilder setCancelable(boolean cancelable) {
            dialogBuilder.setCancelable(cancelable);
            return this;
        }
        public AlwaysDoThisDialogBuilder setCanceledOnTouchOutside(boolean cancelOut) {
            dialogBuilder.setCanceledOnTouchOutside(cancelOut);
            return this;
        }
        /**
         * Builds the dialog through create(), then sets its width for the builder's context.
         */
        public Dialog show() {
            Dialog dialog = create();
            DialogUtils.setDefaultDialogWidth(dialog);
            dialog.show();
            return dialog;
        }

        /**
         * The callback is installed here, so button listeners must be set before create() or
         * show() to be wired at all.
         */
        public Dialog create() {
            attachListeners();
            return new AlwaysDoThisDialog(dialogBuilder);
        }

        private void attachListeners() {
            // With neither a positive nor a negative listener no callback is installed, leaving
            // the DialogBuilder's default handling.
            if (positiveListener == null && negativeListener == null) {
                return;
            }
            // Each handler reads the listener field and the checkbox at click time, not at build
            // time.
            dialogBuilder.setCallback(new DialogEventListener() {
                @Override
                public void onNegative(AppDialog dialog) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog,
                                AppDialog.BUTTON_NEGATIVE,
                                checkBox.isChecked());
                    }
                }

                @Override
                public void onNeutral(AppDialog dialog) {
                    if (neutralListener != null) {
                        neutralListener.onClick(dialog,
                                AppDialog.BUTTON_NEUTRAL,
                                checkBox.isChecked());
                    }
                }

                @Override
                public void onPositive(AppDialog dialog) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog,
                                AppDialog.BUTTON_POSITIVE,
                                checkBox.isChecked());
                    }
                }
            });
        }

        public AlwaysDoThisDialogBuilder setTitle(int title) {
            dialogBuilder.setTitle(title);
            return this;
        }

        public AlwaysDoThisDialogBuilder setCheckBoxLabel(int label) {
            checkBoxLabel.setText(label);
            return this;
        }

        public AlwaysDoThisDialogBuilder setMessageRes(int textId) {
            messageView.setText(textId);
            return this;
        }

        public AlwaysDoThisDialogBuilder setMessage(CharSequence msg) {
            messageView.setText(msg);
            return this;
        }


    }

    protected AlwaysDoThisDialog(DialogBuilder builder) {
        super(builder);
    }

}
