/*
 * Shows one dialog that displays the encoded IP string from HttpClientUtils, upper-cased, along
 * with hidden debug and player-version choices. showWebReceiverDialog first dismisses any dialog
 * held in the static currentDialog. It then inflates the layout, fills the code view and wires
 * each radio group to a static setter on WebReceiverIOServlet before building and showing the
 * dialog. currentDialog is recorded only when showing succeeds, and the dismiss listener clears it
 * only if the closing dialog is still the recorded one.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.connectsdk.service.WebReceiverIOServlet;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.HttpClientUtils;

import unnamed.AppDialog;
import unnamed.DialogAction;
import unnamed.ResourceLayouts;
import unnamed.StreamServer;
import unnamed.StringResources;
import unnamed.ViewIds;

public class WebReceiverDialog {
	/**
	 * The dialog last shown successfully, or null; it is written by showWebReceiverDialog and
	 * cleared by that dialog's dismiss listener.
	 */
	private static AppDialog currentDialog;
	
	/**
	 * Does nothing when no dialog is recorded; the field itself is cleared only by the dismiss
	 * listener, not here.
	 */
	public static void dismissDialog() {
		if (currentDialog != null) {
			DialogUtils.dismissDialog(currentDialog);
		}
	}

	public static void showWebReceiverDialog(Activity act) {
		// Closing the earlier dialog first keeps at most one of these dialogs open through this
		// class.
		dismissDialog();
		final View inflate = act.getLayoutInflater().inflate(ResourceLayouts.web_receiver_dialog, null);
		TextView anInt = inflate.findViewById(ViewIds.tv_code);
		String encodedIp = HttpClientUtils.getEncodedIp();

		// A null or empty code shows an error string at 16sp instead of the code at 48sp.
		if (!TextUtils.isEmpty(encodedIp)) {
			// A server on a later port appends its port offset in base 36 to the code
			if (StreamServer.getPort() > StreamServer.getStartPort()) {
				// The suffix is the port minus 30000 in base 36; for port 30045 that is 45,
				// written "19", so a code "abc" is shown as "ABC.19".
				encodedIp = encodedIp + "." + Integer.toString(StreamServer.getPort() - 30000, Character.MAX_RADIX);
			}
			anInt.setText(encodedIp.toUpperCase());
			anInt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48.0f);
		} else {
			anInt.setText(StringResources.web_receiver_issue_getting_code);
			anInt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		}

		// Long-pressing the top icon reveals the hidden debug group; returning true consumes the
		// press.
		inflate.findViewById(ViewIds.top_icon).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				inflate.findViewById(ViewIds.debug_group).setVisibility(View.VISIBLE);
				return true;
			}
		});

		RadioGroup debugMode = inflate.findViewById(ViewIds.debug_mode_radio_group);
		// Any id other than the three debug buttons, such as -1 when the check is cleared, leaves
		// the current mode unchanged.
		debugMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == ViewIds.none_debug) {
					WebReceiverDialog.setDebugMode(WebReceiverIOServlet.DebugMode.NONE);
				} else if (checkedId == ViewIds.on_screen_debug) {
					WebReceiverDialog.setDebugMode(WebReceiverIOServlet.DebugMode.SCREEN);
				} else if (checkedId == ViewIds.remote_debug) {
					WebReceiverDialog.setDebugMode(WebReceiverIOServlet.DebugMode.REMOTE);
				}
			}
		});


        RadioGroup compatibilityMode = inflate.findViewById(ViewIds.compatibility_mode_group);
        // Maps each button to the version string "default", "6" or "5" on WebReceiverIOServlet;
        // other ids change nothing.
        compatibilityMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               if (checkedId == ViewIds.web_receiver_default) {
                   WebReceiverIOServlet.setVideoJSVersion("default");
               } else if (checkedId == ViewIds.web_receiver_6) {
                   WebReceiverIOServlet.setVideoJSVersion("6");
               } else if (checkedId == ViewIds.web_receiver_5) {
                   WebReceiverIOServlet.setVideoJSVersion("5");
               }
            }
        });

		AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(act);
		builder.setTitle(StringResources.web_receiver_dialog_title);
		builder.setNegativeButton(StringResources.dismiss_dialog_button);
		builder.setView(inflate, true);
		builder.setPositiveButton(new AppDialog.DialogButtonListener() {
			public void onClick(AppDialog dialog, DialogAction dialogAction) {

			}
		});
		// The one-element array lets the dismiss listener, created before build() returns, refer
		// to the dialog that is filled in afterwards.
		final AppDialog[] self = new AppDialog[1];
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialogInterface) {
				// The identity check keeps a late dismissal of an older dialog from clearing the
				// reference to a newer one.
				if (currentDialog == self[0]) {
					currentDialog = null;
				}
			}
		});
		AppDialog build = builder.build();
		self[0] = build;
		// When showing fails, currentDialog keeps its previous value instead of pointing at a
		// dialog that is not on screen.
		if (DialogUtils.showDialogSafely(build, act)) {
			currentDialog = build;
		}
	}

	/**
	 * Passes the selected mode straight to WebReceiverIOServlet.setDebbugingReceiver.
	 */
	private static void setDebugMode(WebReceiverIOServlet.DebugMode debugMode) {
		WebReceiverIOServlet.setDebbugingReceiver(debugMode);
	}
}
