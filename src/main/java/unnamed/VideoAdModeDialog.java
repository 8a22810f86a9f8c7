/*
 * Shows a confirm or cancel dialog with four mode buttons (no mode and modes 1 to 3), preselects
 * the mode the callback reports, and on confirm writes the checked button's mode back through it.
 * One shared change listener keeps at most one button checked by unchecking the other three.
 * Tapping a mode's text view checks its button, which then goes through the same listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.gardelia.video.castitall.R;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;

public class VideoAdModeDialog {
    /**
     * Reads and stores the selected mode, with 0 for no mode and 1 to 3 for the other buttons.
     */
    public interface ModeCallback {
        int getMode();
        void setMode(int newMode);
    }
    /**
     * context must be an Activity, because it is cast before showing. The views are wired up even
     * when the dialog is not shown.
     */
    public void show(Context context, ModeCallback callback) {
        // Inflated with no parent, so the root layout params from the XML are not applied until
        // the dialog attaches the view.
        View v = LayoutInflater.from(context).inflate(R.layout.video_ad_mode, null);
        final AppCompatRadioButton noModeRadio = v.findViewById(R.id.video_ad_mode_no_mode);
        final AppCompatRadioButton mode1Radio = v.findViewById(R.id.video_ad_mode_mode_1);
        final AppCompatRadioButton mode2Radio = v.findViewById(R.id.video_ad_mode_mode_2);
        final AppCompatRadioButton mode3Radio = v.findViewById(R.id.video_ad_mode_mode_3);
        View noModeText = v.findViewById(R.id.video_ad_mode_no_mode_text);
        View mode1Text = v.findViewById(R.id.video_ad_mode_1_text);
        View mode2Text = v.findViewById(R.id.video_ad_mode_2_text);
        View mode3Text = v.findViewById(R.id.video_ad_mode_3_text);

        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.video_ad_mode_dialog_title);
        builder.setPositiveButton(com.connectsdk.R.string.confirm_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Buttons are checked in order from no mode to mode 3. If none is checked, an
                // exception is logged, setMode is not called, and the dialog is still dismissed.
                if (noModeRadio.isChecked()) {
                    callback.setMode(0);
                } else if (mode1Radio.isChecked()) {
                    callback.setMode(1);
                } else if (mode2Radio.isChecked()) {
                    callback.setMode(2);
                } else if (mode3Radio.isChecked()) {
                    callback.setMode(3);
                } else {
                    com.garvelin.android.utils.AppSupport.logException(new Exception("No mode was selected"));
                }
            }
        });

        builder.setNegativeButton(com.connectsdk.R.string.cancel_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(v);

        // A non-Activity context throws ClassCastException here; a finishing or destroyed activity
        // simply gets no dialog.
        if (UiUtils.isActivityAlive((Activity) context))
            builder.show();

        //select the current mode
        noModeRadio.setChecked(false);
        // All buttons are cleared first, so only the current mode ends up checked.
        mode1Radio.setChecked(false);
        mode2Radio.setChecked(false);
        mode3Radio.setChecked(false);



        // The listener is attached later, so these calls do not trigger it. A mode outside 0 to 3
        // leaves every button unchecked, and confirming would then only log.
        switch(callback.getMode()) {
            case 0:
                noModeRadio.setChecked(true);
                break;
            case 1:
                mode1Radio.setChecked(true);
                break;
            case 2:
                mode2Radio.setChecked(true);
                break;
            case 3:
                mode3Radio.setChecked(true);
                break;
        }



        // Only checking acts: it unchecks the other three buttons. Those unchecks call back into
        // this listener with isChecked false, which does nothing, so there is no loop.
        CompoundButton.OnCheckedChangeListener l = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (buttonView == noModeRadio) {
                        mode1Radio.setChecked(false);
                        mode2Radio.setChecked(false);
                        mode3Radio.setChecked(false);
                    } else if (buttonView == mode1Radio) {
                        mode2Radio.setChecked(false);
                        noModeRadio.setChecked(false);
                        mode3Radio.setChecked(false);
                    } else if (buttonView == mode2Radio) {
                        mode1Radio.setChecked(false);
                        noModeRadio.setChecked(false);
                        mode3Radio.setChecked(false);
                    } else if (buttonView == mode3Radio) {
                        mode1Radio.setChecked(false);
                        mode2Radio.setChecked(false);
                        noModeRadio.setChecked(false);
                    }
                }
            }
        };


        noModeRadio.setOnCheckedChangeListener(l);
        mode1Radio.setOnCheckedChangeListener(l);
        mode2Radio.setOnCheckedChangeListener(l);
        mode3Radio.setOnCheckedChangeListener(l);


        // Each text view is a larger tap target; setChecked(true) fires the shared listener, which
        // clears the other buttons.
        mode1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode1Radio.setChecked(true);
            }
        });
        mode2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode2Radio.setChecked(true);
            }
        });
        noModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noModeRadio.setChecked(true);
            }
        });
        mode3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode3Radio.setChecked(true);
            }
        });
    }
}
