/*
 * Shows a dialog with a code built from the device's encoded IP address and the stream server
 * port, along with a support form and radio groups that set static debug and compatibility
 * settings on WebReceiverIOServlet. showDialog closes any dialog still held in the static
 * currentDialog, builds and fills the layout, then shows the new dialog and stores it there.
 * dismissDialog closes the stored dialog, and the dismiss listener clears the field when that same
 * dialog closes.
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
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.ContactUsDialog;

import unnamed.AppDialog;
import unnamed.DialogAction;
import unnamed.ResourceLayouts;
import unnamed.StreamServer;
import unnamed.StringResources;
import unnamed.ViewIds;

public class ReceiverCodeDialog
{
	/**
	 * Holds the dialog from the last successful showDialog; it is set to null when that dialog's
	 * own dismiss listener runs.
	 */
	private static AppDialog currentDialog;
	/**
	 * Does not clear currentDialog itself; only the dismiss listener registered in showDialog does
	 * that.
	 */
	public static void dismissDialog()
	{
		if (currentDialog != null)
		{
			DialogUtils.dismissDialog(currentDialog);
		}
	}
	
	public static void showDialog(final Activity activity)
	{
		// Closing the previous dialog first means repeated calls do not stack several tracked
		// dialogs.
		dismissDialog();
		
		View layout = activity.getLayoutInflater().inflate(ResourceLayouts.tv_app_receiver_dialog, null);
		
		TextView codeText = (TextView)layout.findViewById(ViewIds.tv_code);
		TextView codeTextTitle = (TextView)layout.findViewById(ViewIds.tv_code_title);
		
		layout.findViewById(ViewIds.contact_support).setOnClickListener((v) -> {
			// The validator expects no email and does nothing on success, so the form is used only
			// for its three radio questions and message field.
			ContactUsDialog.ContactUsDialogBuilder cb = new ContactUsDialog.ContactUsDialogBuilder(activity, new ContactUsDialog.ResponseValidator()
			{
				@Override
				public boolean isEmailExpected()
				{
					return false;
				}
	
				@Override
				public void onSuccess()
				{
				}
			});
			cb.setRadioGroup1LabelRes(StringResources.is_this_an_lg_tv);
			cb.setRadioGroup2LabelRes(StringResources.is_this_a_samsung_tizen_tv);
			cb.setRadioGroup3LabelRes(StringResources.is_this_a_vewd_tv);
			cb.setEditTextLabelRes(StringResources.smart_tv_message_contact_us_message);
			cb.setInputHintRes(StringResources.smart_tv_message_contact_us_hint);
			cb.setSubjectPrefix("Smart TV Feedback for");
			cb.show();
		});
		String ip = HttpClientUtils.getEncodedIp();
		// The warning group is visible only when the device's IP address is not a private address.
		UiUtils.setVisibleOrGone(!HttpClientUtils.isPrivateIp(HttpClientUtils.getIpAddress(true)), layout.findViewById(ViewIds.ip_warning_group));
		if (!TextUtils.isEmpty(ip))
		{
			// Above the start port, the port minus 30000 is appended: port 30100 gives 100, which
			// is "2s" in base 36, so the code is ip + ".2s" before uppercasing. At the start port,
			// only the IP is shown.
			boolean hasPort = StreamServer.getPort() > StreamServer.getStartPort();
			String codeToUse = ip;
			if (hasPort)
			{
				// the port offset is appended in base 36
				codeToUse = ip + "." + Integer.toString(StreamServer.getPort() - 30000, 36);
			}
			
			// Both text views get the same uppercased code at 32sp, while the failure branch shows
			// a message at 16sp.
			codeToUse = codeToUse.toUpperCase();
			codeText.setText(codeToUse);
			codeTextTitle.setText(codeToUse);

			codeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			codeTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		} else
		{
			codeText.setText(StringResources.web_receiver_issue_getting_code);
			codeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			codeTextTitle.setText(StringResources.web_receiver_issue_getting_code);
			codeTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		
		RadioGroup debugModeGroup = (RadioGroup)layout.findViewById(ViewIds.debug_mode_radio_group);
		
		// Each checked id maps to one debug mode, and an id that matches none of them changes
		// nothing.
		debugModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId == ViewIds.none_debug)
			{
				setDebugMode(WebReceiverIOServlet.DebugMode.NONE);
			} else
			if (checkedId == ViewIds.on_screen_debug)
			{
				setDebugMode(WebReceiverIOServlet.DebugMode.SCREEN);
			} else
			if (checkedId == ViewIds.remote_debug)
			{
				setDebugMode(WebReceiverIOServlet.DebugMode.REMOTE);
			}
			
		});
		
		RadioGroup compatMode = (RadioGroup)layout.findViewById(ViewIds.compatibility_mode_group);
		
		// The version is passed to the servlet as a string label: "default", "6" or "5".
		compatMode.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId == ViewIds.web_receiver_default)
			{
				WebReceiverIOServlet.setVideoJSVersion("default");
			} else
			if (checkedId == ViewIds.web_receiver_6)
			{
				WebReceiverIOServlet.setVideoJSVersion("6");
			} else
			if (checkedId == ViewIds.web_receiver_5)
			{
				WebReceiverIOServlet.setVideoJSVersion("5");
			}
			
		});
	
		AppDialog.DialogBuilder db = new AppDialog.DialogBuilder(activity);
		// A one-element array lets the dismiss listener, which is created before build, compare
		// against the dialog that build returns.
		final AppDialog[] thisDialog = new AppDialog[1];
		
		db.positiveText(StringResources.dismiss_dialog_button);
		db.customView(layout, false);
		db.onPositive(new AppDialog.DialogButtonListener(){
			@Override
			public void onClick(AppDialog dialog, DialogAction action)
			{
				
			}
		});
		db.dismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Clears the reference, if it still points to this dialog, so a later dismissDialog
				// does not act on a closed dialog.
				if (currentDialog == thisDialog[0])
				{
					currentDialog = null;
				}
			}
		});
		AppDialog createdDialog = db.build();
		thisDialog[0] = createdDialog;
		
		// currentDialog is set only when showDialogSafely reports success, so a dialog that failed
		// to show is never tracked.
		if (DialogUtils.showDialogSafely(createdDialog, activity)) {
			currentDialog = createdDialog;
		}
	}
	
	private static void setDebugMode(WebReceiverIOServlet.DebugMode _debugMode)
	{
		// Forwards the selected mode unchanged to the servlet's static setting.
		WebReceiverIOServlet.setDebbugingReceiver(_debugMode);
	}
}
