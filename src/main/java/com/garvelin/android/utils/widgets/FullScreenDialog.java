/*
 * Dialog in the full-screen style that fills itself from a layout id and closes through a back
 * button in that layout, then calls the overridable onBackButtonClicked hook.
 */
package com.garvelin.android.utils.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.StyleIds;
import com.garvelin.android.utils.ViewIds;

public class FullScreenDialog extends AppCompatDialog {

    private final int layoutId;

    public FullScreenDialog(Activity activity, int layoutId) {
        super(activity, StyleIds.FullScreenDialog);
        this.layoutId = layoutId;
    }

    /**
     * Hook for subclasses, run after the back button has dismissed the dialog; empty by default.
     */
    protected void onBackButtonClicked() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);

        applyFullScreenFlags();

        // The layout given to the constructor must contain a view with ViewIds.back_button, or
        // setting the listener throws.
        View backButton = findViewById(ViewIds.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap arriving after the dialog is already closed does not run the hook a second
                // time.
                if (isShowing()) {
                    dismiss();
                    onBackButtonClicked();
                }
            }
        });
    }

    private void applyFullScreenFlags() {
        // Turn off fullscreen so the status bar stays visible.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps every other window flag as the theme set it.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        boolean immersiveModeSupported = PermissionUtils.immersiveModeSupported;
    }

}
