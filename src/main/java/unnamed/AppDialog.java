/*
 * Builds the whole dialog view tree in code inside the constructor, reading the package-private
 * fields that a DialogBuilder collected through its alias setters. The layout is one vertical
 * LinearLayout stacking a title, message, custom view, input field, progress bar and button row.
 * Each part is added only when its builder field is set. The dialog keeps a reference to the
 * builder, not a copy: the views reflect the builder as it was at construction, but onButtonClick
 * reads the builder's listeners at click time. show() turns a window token failure into this
 * class's own exception type.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

/**
 * Dialog with an optional title, message, custom view, input field or progress bar and up to three
 * buttons (neutral on the left, negative and positive on the right), made by DialogBuilder. A button
 * click calls the builder's DialogEventListener, the button's listener and the any-button listener,
 * hands the input text to the InputCallback on POSITIVE (an input dialog gets an OK button if it has no
 * positive text), then dismisses unless autoDismiss(false).
 */
public class AppDialog extends AppCompatDialog {
    /**
     * Shared with the caller's builder; later builder changes affect click handling but not the
     * views already built.
     */
    protected final DialogBuilder builder;
    /**
     * Indexed by DialogAction ordinal, like the builder's button arrays, so each of the three
     * actions needs an ordinal below 3.
     */
    private final Button[] buttons = new Button[3];
    private EditText inputField;

    protected AppDialog(DialogBuilder builder) {
        // A null or non-LIGHT theme passes 0, which leaves the theme choice to AppCompatDialog and
        // the context.
        super(builder.context, builder.theme == DialogTheme.LIGHT ? androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert : 0);
        this.builder = builder;
        Context context = getContext();
        // The title is drawn as a TextView inside root, so the window's own title is removed.
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // dp() converts by screen density, e.g. 24 at density 1.5 gives 36 px. The bottom padding
        // is only dp(8), because the button row adds its own top padding.
        int pad = dp(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        if (builder.backgroundColorRes != 0) {
            root.setBackgroundColor(ContextCompat.getColor(context, builder.backgroundColorRes));
        }
        // A title set through a resource id of 0 is null here, so no title view is added.
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, dp(16));
            if (builder.titleColorRes != 0) {
                title.setTextColor(ContextCompat.getColor(context, builder.titleColorRes));
            }
            root.addView(title);
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (builder.contentColorRes != 0) {
                content.setTextColor(ContextCompat.getColor(context, builder.contentColorRes));
            }
            root.addView(content);
        }
        if (builder.customView != null) {
            View custom = builder.customView;
            if (builder.wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(custom);
                custom = scroll;
            }
            // Height 0 with weight 1 makes the custom view take only the space left after the
            // other parts, which keeps the button row on screen. The view must not already have a
            // parent, since addView throws in that case.
            root.addView(custom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // An inputType alone is enough to create the field, even without a callback. -1 is the
        // builder's marker for no type given, which leaves the EditText default.
        if (builder.inputCallback != null || builder.inputType != -1) {
            inputField = new EditText(context);
            inputField.setHint(builder.inputHint);
            inputField.setText(builder.inputPrefill);
            if (builder.inputType != -1) {
                inputField.setInputType(builder.inputType);
            }
            root.addView(inputField);
        }
        // The horizontal style is needed for a determinate bar. A plain ProgressBar is a spinner.
        if (builder.progress) {
            ProgressBar bar = builder.indeterminate ? new ProgressBar(context)
                    : new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setIndeterminate(builder.indeterminate);
            bar.setMax(builder.progressMax);
            // Half the side padding, e.g. 24 px when pad is 48.
            bar.setPadding(0, pad / 2, 0, 0);
            root.addView(bar);
        }
        LinearLayout row = new LinearLayout(context);
        // With END gravity and weight 1 on the neutral button, the neutral button fills the left
        // side and pushes negative and positive to the right.
        row.setGravity(Gravity.END);
        row.setPadding(0, dp(8), 0, 0);
        // The add order is the on-screen order from left to right.
        for (DialogAction which : new DialogAction[]{DialogAction.NEUTRAL, DialogAction.NEGATIVE, DialogAction.POSITIVE}) {
            Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
            CharSequence text = builder.buttonText[which.ordinal()];
            // The OK fallback applies only when an InputCallback is set. A field created by
            // inputType alone with no positive text leaves the positive button hidden.
            if (text == null && which == DialogAction.POSITIVE && builder.inputCallback != null) {
                text = context.getText(android.R.string.ok);
            }
            button.setText(text);
            if (builder.buttonColorRes[which.ordinal()] != 0) {
                button.setTextColor(ContextCompat.getColor(context, builder.buttonColorRes[which.ordinal()]));
            }
            // Buttons without text are still created and stored, only hidden, so getButton returns
            // a Button for each of the three actions.
            button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            button.setOnClickListener(v -> onButtonClick(which));
            buttons[which.ordinal()] = button;
            row.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, which == DialogAction.NEUTRAL ? 1f : 0f));
        }
        root.addView(row);
        // The initial state follows the prefill, e.g. prefill "abc" starts the positive button
        // enabled. This runs after the row is built because it needs the positive Button.
        if (inputField != null && !builder.inputAllowEmpty) {
            Button positive = buttons[DialogAction.POSITIVE.ordinal()];
            positive.setEnabled(inputField.length() > 0);
            inputField.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override public void afterTextChanged(Editable s) { positive.setEnabled(s.length() > 0); }
            });
        }
        setContentView(root);
        setCancelable(builder.cancelable);
        // setCancelable(false) also blocks cancel on an outside touch, whatever
        // setCanceledOnTouchOutside was given.
        setCanceledOnTouchOutside(builder.cancelable && builder.canceledOnTouchOutside);
        setOnDismissListener(builder.dismissListener);
        setOnShowListener(builder.showListener);
        setOnCancelListener(builder.cancelListener);
    }

    private int dp(int value) {
        // The cast truncates, e.g. 8 at density 2.625 gives 21, not 21.0 rounded.
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * All listeners run before any dismiss, so they can still read the input field and change the
     * views. With autoDismiss off, closing the dialog is left to them.
     */
    private void onButtonClick(DialogAction which) {
        if (builder.callback != null) {
            if (which == DialogAction.POSITIVE) builder.callback.onPositive(this);
            else if (which == DialogAction.NEGATIVE) builder.callback.onNegative(this);
            else builder.callback.onNeutral(this);
        }
        if (builder.listeners[which.ordinal()] != null) {
            builder.listeners[which.ordinal()].onClick(this, which);
        }
        if (builder.anyListener != null) {
            builder.anyListener.onClick(this, which);
        }
        if (which == DialogAction.POSITIVE && builder.inputCallback != null) {
            // inputField is non-null here, because the constructor creates it whenever
            // inputCallback is set. The callback receives the field's live Editable.
            builder.inputCallback.onInput(this, inputField.getText());
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    public Button getButton(DialogAction which) {
        return buttons[which.ordinal()];
    }

    /**
     * Null when neither an input callback nor an input type was given.
     */
    public EditText getInputField() {
        return inputField;
    }

    /** Throws DialogException where the window cannot be added (e.g. the activity is gone). */
    @Override
    public void show() {
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            // DialogShowException descends from BadTokenException, so callers that already catch
            // BadTokenException still catch it. Only the message is carried over.
            throw new DialogShowException(e.getMessage());
        }
    }

    /** Builder used in three styles: setX..., MaterialDialog-like short names, and mixes of both. */
    public static class DialogBuilder {
        protected final Context context;
        CharSequence title;
        CharSequence content;
        View customView;
        boolean wrapInScrollView;
        /**
         * The arrays buttonText, listeners and buttonColorRes are all indexed by DialogAction
         * ordinal.
         */
        final CharSequence[] buttonText = new CharSequence[3];
        final DialogButtonListener[] listeners = new DialogButtonListener[3];
        DialogButtonListener anyListener;
        DialogEventListener callback;
        CharSequence inputHint;
        CharSequence inputPrefill;
        /**
         * Stays true unless the four-argument input() turns it off. The three-argument form keeps
         * whatever was set before.
         */
        boolean inputAllowEmpty = true;
        int inputType = -1;
        InputCallback inputCallback;
        boolean progress;
        boolean indeterminate;
        int progressMax;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        boolean autoDismiss = true;
        DialogInterface.OnDismissListener dismissListener;
        DialogInterface.OnShowListener showListener;
        DialogInterface.OnCancelListener cancelListener;
        /**
         * Null by default, which the dialog treats as not LIGHT.
         */
        DialogTheme theme;
        /** Color resource ids; 0 keeps the theme's color. */
        int titleColorRes;
        int contentColorRes;
        int backgroundColorRes;
        final int[] buttonColorRes = new int[3];

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public final Context getContext() {
            return context;
        }

        private CharSequence text(int resId) {
            // A resource id of 0 yields null, so positiveText(0) clears the positive text and
            // hides that button.
            return resId == 0 ? null : context.getText(resId);
        }

        private DialogBuilder button(DialogAction which, CharSequence text) {
            buttonText[which.ordinal()] = text;
            return this;
        }

        private DialogBuilder listener(DialogAction which, DialogButtonListener listener) {
            listeners[which.ordinal()] = listener;
            return this;
        }

        /**
         * Every title alias ends in title(CharSequence), so the last call wins. The same holds for
         * content, button text and listener aliases.
         */
        public DialogBuilder title(CharSequence title) { this.title = title; return this; }
        public DialogBuilder title(int title) { return title(text(title)); }
        public DialogBuilder setTitle(CharSequence title) { return title(title); }
        public DialogBuilder setTitle(int title) { return title(text(title)); }
        public DialogBuilder setTitleRes(int title) { return title(text(title)); }
        public DialogBuilder titleRes(int title) { return title(text(title)); }

        public DialogBuilder content(CharSequence content) { this.content = content; return this; }
        public DialogBuilder content(int content) { return content(text(content)); }
        public DialogBuilder setMessage(CharSequence content) { return content(content); }
        public DialogBuilder setMessage(int content) { return content(text(content)); }
        public DialogBuilder setContent(int content) { return content(text(content)); }
        public DialogBuilder contentRes(int content) { return content(text(content)); }

        public DialogBuilder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }
        public DialogBuilder setCustomView(View view, boolean wrapInScrollView) { return customView(view, wrapInScrollView); }
        public DialogBuilder setView(View view, boolean wrapInScrollView) { return customView(view, wrapInScrollView); }

        public DialogBuilder positiveText(CharSequence text) { return button(DialogAction.POSITIVE, text); }
        public DialogBuilder positiveText(int text) { return button(DialogAction.POSITIVE, text(text)); }
        public DialogBuilder negativeText(CharSequence text) { return button(DialogAction.NEGATIVE, text); }
        public DialogBuilder negativeText(int text) { return button(DialogAction.NEGATIVE, text(text)); }
        public DialogBuilder neutralText(int text) { return button(DialogAction.NEUTRAL, text(text)); }
        public DialogBuilder setPositiveText(int text) { return positiveText(text); }
        public DialogBuilder setNegativeText(int text) { return negativeText(text); }
        public DialogBuilder setNeutralText(int text) { return neutralText(text); }
        public DialogBuilder setPositiveButtonText(int text) { return positiveText(text); }
        public DialogBuilder setNegativeButtonText(int text) { return negativeText(text); }
        public DialogBuilder setPositiveButton(int text) { return positiveText(text); }
        public DialogBuilder setNegativeButton(int text) { return negativeText(text); }
        public DialogBuilder setPositiveLabel(int text) { return positiveText(text); }
        public DialogBuilder setNegativeLabel(int text) { return negativeText(text); }
        public DialogBuilder setNeutralLabel(int text) { return neutralText(text); }
        public DialogBuilder positiveTextRes(int text) { return positiveText(text); }
        public DialogBuilder negativeTextRes(int text) { return negativeText(text); }
        public DialogBuilder neutralTextRes(int text) { return neutralText(text); }
        /** Text of the single (positive) button; pair with onButtonClick. */
        public DialogBuilder setButtonText(int text) { return positiveText(text); }

        /**
         * One listener per button; setting it again through any alias replaces the earlier one.
         */
        public DialogBuilder onPositive(DialogButtonListener l) { return listener(DialogAction.POSITIVE, l); }
        public DialogBuilder onNegative(DialogButtonListener l) { return listener(DialogAction.NEGATIVE, l); }
        public DialogBuilder onNeutral(DialogButtonListener l) { return listener(DialogAction.NEUTRAL, l); }
        public DialogBuilder setPositiveListener(DialogButtonListener l) { return onPositive(l); }
        public DialogBuilder setNegativeListener(DialogButtonListener l) { return onNegative(l); }
        public DialogBuilder setNeutralListener(DialogButtonListener l) { return onNeutral(l); }
        public DialogBuilder setPositiveButtonListener(DialogButtonListener l) { return onPositive(l); }
        public DialogBuilder setNegativeButtonListener(DialogButtonListener l) { return onNegative(l); }
        /**
         * Overloads setPositiveButton(int); the argument type decides whether text or a listener
         * is set.
         */
        public DialogBuilder setPositiveButton(DialogButtonListener l) { return onPositive(l); }
        public DialogBuilder setNegativeButton(DialogButtonListener l) { return onNegative(l); }
        public DialogBuilder setNeutralButton(DialogButtonListener l) { return onNeutral(l); }
        public DialogBuilder setOnPositive(DialogButtonListener l) { return onPositive(l); }
        public DialogBuilder setOnNegative(DialogButtonListener l) { return onNegative(l); }
        /** Called for a click on any button, after that button's own listener. */
        public DialogBuilder onButtonClick(DialogButtonListener l) { anyListener = l; return this; }
        public DialogBuilder setCallback(DialogEventListener callback) { this.callback = callback; return this; }

        public DialogBuilder cancelable(boolean cancelable) { this.cancelable = cancelable; return this; }
        public DialogBuilder setCancelable(boolean cancelable) { return cancelable(cancelable); }
        public DialogBuilder setCanceledOnTouchOutside(boolean cancel) { canceledOnTouchOutside = cancel; return this; }
        /** With false, a button click leaves the dialog open; the listeners dismiss it themselves. */
        public DialogBuilder autoDismiss(boolean autoDismiss) { this.autoDismiss = autoDismiss; return this; }

        public DialogBuilder dismissListener(DialogInterface.OnDismissListener l) { dismissListener = l; return this; }
        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener l) { return dismissListener(l); }
        public DialogBuilder showListener(DialogInterface.OnShowListener l) { showListener = l; return this; }
        public DialogBuilder setOnShowListener(DialogInterface.OnShowListener l) { return showListener(l); }
        public DialogBuilder cancelListener(DialogInterface.OnCancelListener l) { cancelListener = l; return this; }

        /** Input field with a hint and prefilled text; callback gets its text on POSITIVE. */
        public DialogBuilder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }
        /** Without allowEmpty the positive button is disabled while the input is empty. */
        public DialogBuilder input(CharSequence hint, CharSequence prefill, boolean allowEmpty, InputCallback callback) {
            // Set before delegating, since input(hint, prefill, callback) does not touch
            // inputAllowEmpty.
            inputAllowEmpty = allowEmpty;
            return input(hint, prefill, callback);
        }
        public DialogBuilder setInput(int hint, int prefill, boolean allowEmpty, InputCallback callback) {
            // A hint or prefill id of 0 becomes null, giving the field no hint or no prefilled
            // text.
            return input(text(hint), text(prefill), allowEmpty, callback);
        }
        /**
         * Takes an android.text.InputType value. -1 restores the no-type marker.
         */
        public DialogBuilder inputType(int type) { inputType = type; return this; }
        public DialogBuilder setInputType(int type) { return inputType(type); }

        /** A progress bar: a spinner when indeterminate, else a horizontal bar up to max. */
        public DialogBuilder progress(boolean indeterminate, int max) {
            progress = true;
            this.indeterminate = indeterminate;
            // Passed to setMax for both styles.
            progressMax = max;
            return this;
        }
        public DialogBuilder setProgress(boolean indeterminate, int max) { return progress(indeterminate, max); }

        public DialogBuilder setTheme(DialogTheme theme) { this.theme = theme; return this; }

        /** Colors, each given as a color resource id. */
        public DialogBuilder titleColorRes(int color) { titleColorRes = color; return this; }
        public DialogBuilder contentColorRes(int color) { contentColorRes = color; return this; }
        public DialogBuilder backgroundColorRes(int color) { backgroundColorRes = color; return this; }
        public DialogBuilder positiveColorRes(int color) { buttonColorRes[DialogAction.POSITIVE.ordinal()] = color; return this; }
        public DialogBuilder setPositiveColor(int color) { return positiveColorRes(color); }
        public DialogBuilder setNegativeColor(int color) { buttonColorRes[DialogAction.NEGATIVE.ordinal()] = color; return this; }
        public DialogBuilder setNeutralColor(int color) { buttonColorRes[DialogAction.NEUTRAL.ordinal()] = color; return this; }

        /**
         * Each call makes a new dialog tied to this same builder.
         */
        public AppDialog build() {
            return new AppDialog(this);
        }

        public AppDialog create() {
            return build();
        }

        /**
         * Can throw DialogShowException, in which case no dialog is returned.
         */
        public AppDialog show() {
            AppDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /** The builder under its other name. */
    public static class Builder extends DialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }

    public interface DialogButtonListener {
        void onClick(AppDialog dialog, DialogAction which);
    }

    /**
     * Same contract as DialogButtonListener under another name.
     */
    public interface ButtonCallback extends DialogButtonListener {
    }

    public interface InputCallback {
        void onInput(AppDialog dialog, CharSequence input);
    }

    /**
     * Same contract as InputCallback under another name.
     */
    public interface InputListener extends InputCallback {
    }

    /** Per-button callback set with setCallback; override the buttons you need. */
    public abstract static class DialogEventListener {
        /**
         * The three methods do nothing by default, so a subclass overrides only the buttons it
         * handles.
         */
        public void onPositive(AppDialog dialog) {
        }

        public void onNegative(AppDialog dialog) {
        }

        public void onNeutral(AppDialog dialog) {
        }
    }

    /**
     * Extends BadTokenException, so existing catch blocks for that type also catch this type.
     */
    public static class DialogException extends WindowManager.BadTokenException {
        public DialogException(String message) {
            super(message);
        }
    }

    /** Thrown by show() when the dialog's window cannot be added. */
    public static class DialogShowException extends DialogException {
        public DialogShowException(String message) {
            super(message);
        }
    }
}
