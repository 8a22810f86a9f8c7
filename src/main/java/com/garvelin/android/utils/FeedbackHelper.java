/*
 * Groups the app's feedback screens: rating prompts, premium-upsell and already-premium dialogs,
 * and email feedback sent through an ACTION_SENDTO chooser. Mail goes out as a mailto URI whose
 * subject and optional body are query parameters, with the subject ending in a short app and OS
 * description. emailLogs gathers device and account diagnostics into the body and can attach log
 * files to the intent before sending. The rate and already-premium dialogs are shown only for a
 * live Activity, and their buttons dismiss the dialog before handing the click to listeners
 * supplied by the caller.
 */
package com.garvelin.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garvelin.android.utils.widgets.ContactUsDialog;

import java.io.IOException;

import unnamed.AlertDialogBuilder;
import unnamed.StreamServer;

public class FeedbackHelper
{
	private final static String TAG = "com.garvelin.android.utils.h";
	
	/**
	 * Example: address A, subject "Hi there" and body "x" give mailto:A?subject=Hi%20there&body=x;
	 * the second builder only yields the encoded query string that is appended to the first.
	 */
	private static Uri buildMailtoUri(String address, String body, String subject) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("mailto").opaquePart(address);

		Uri.Builder subjectUriBuilder = new Uri.Builder();
		subjectUriBuilder.appendQueryParameter("subject", subject);

		// A null or empty body is left out rather than sent as an empty parameter.
		if (!TextUtils.isEmpty(body)) {
			subjectUriBuilder.appendQueryParameter("body", body);
		}

		return Uri.parse(uriBuilder.toString()+ subjectUriBuilder.toString());
	}
	
	/**
	 * Create a desriptor includes basic information of the version of the app
	 * and the device
	 * 
	 * @param context
	 * @return Return the description of the app
	 */
	public static String describeApp(Context context)
	{
		// Example result: the app name, its version, " on ", then the Android release string.
		StringBuilder sb = new StringBuilder();
		sb.append(context.getString(StringResourceIds.app_name));
		sb.append(" ");
		sb.append(PermissionUtils.getAppVersion(context));
		sb.append(" on ");
		sb.append(Build.VERSION.RELEASE);
		return sb.toString();
	}
	
	
	/**
	 * Shown only while the Activity is alive; the support button opens a contact form that expects
	 * an email and takes its recipient from the host's flavor.
	 */
	public static void showAlreadyPremium(final Activity context) {
		if (UiUtils.isActivityAlive(context)) {

			// Show a dialogue
			AlertDialogBuilder ab = new AlertDialogBuilder(context);
			ab.setTitle(StringResourceIds.already_have_premium_dialog_title);
			ab.setMessage(context.getText(StringResourceIds.already_have_premium_dialog_message));
			ab.setPositiveButton(StringResourceIds.contact_support, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closed before the contact form opens so only the form stays on screen.
					dialog.dismiss();
					// Show contact us screen for premium question
					ContactUsDialog.ContactUsDialogBuilder contactUsDialogBuilder = new ContactUsDialog.ContactUsDialogBuilder(context, new ContactUsDialog.ResponseValidator() {
						
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public boolean isEmailExpected() {
							return true;
						}
					});
					contactUsDialogBuilder.setInputHintRes(StringResourceIds.email_address_text_field_hint);
					
					contactUsDialogBuilder.setEditTextLabelRes(
							StringResourceIds.email_address_field_description_for_premium_dialog);
					
					contactUsDialogBuilder.setRadioGroup1LabelRes(
							StringResourceIds.premium_issues_contact_us_question_1);
					
					contactUsDialogBuilder.setRadioGroup2LabelRes(
							StringResourceIds.premium_issues_contact_us_question_2);
					
					contactUsDialogBuilder.setRadioGroup3LabelRes(
							StringResourceIds.premium_issues_contact_us_question_3);
					
					contactUsDialogBuilder.setSubjectPrefix("Premium issues for");
					contactUsDialogBuilder.setRecipient(AppSupport.getHost().getFlavor());
					contactUsDialogBuilder.show();
				}
			});
			
			ab.setNegativeButton(StringResourceIds.close_dialog_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			ab.show();
		}
	}
	
	/**
	 * Send the email including the logs and permissions
	 * @param context
	 * @param address
	 * @param sendLogs
	 */
	public static void emailLogs(Activity context, String address, boolean sendLogs) {
		// Diagnostics go one per line: install id, IP address, stream server port, three
		// permission checks, battery, login and trial state, log flag and version.
		StringBuilder sb = new StringBuilder();
		sb.append(AppSupport.getHost().getInstallId())
		.append(" (").append(context.getString(StringResourceIds.unique_identifier_warning)).append(")\n\n")
		.append(HttpClientUtils.getIpAddress(true)).append("\n")
		.append(StreamServer.getPort()).append("\n")
		.append("Write:").append(PermissionUtils.checkPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)).append("\n")
		.append("Phone:").append(PermissionUtils.checkPermission(context,
				Manifest.permission.READ_PHONE_STATE)).append("\n")
        .append("Ac:").append(PermissionUtils.checkPermission(context,
					Manifest.permission.GET_ACCOUNTS)).append("\n")
		.append("Bat:").append(PermissionUtils.getBatteryStatus(context))
		.append("\n")
		.append("SV: ").append(AppSupport.getHost().isLoggedIn())
		.append("\n")
		.append("P: ").append(AppSupport.getHost().isTrialActive())
		.append("\n")
		.append("lc:").append(sendLogs)
		.append("\n")
		.append("UA: ").append(AppSupport.getVersion())
		;
		String logMessage = "Sending logs in this email: " + sendLogs;
		sb.append("\n\n\n");
		// The subject becomes "Logs for " plus the app description, and sendLogs decides whether
		// log files are attached.
		sendFeedbackEmailWithLogs(context, address, sb.toString(), "Logs for ", sendLogs);
	}
	
	public static void showRateDialog(Context context,
			DialogInterface.OnClickListener neutralListener, View.OnClickListener onRatePositiveListener,
			View.OnClickListener onSendReportListener, DialogInterface.OnShowListener onShowListener) {
		// Uses the standard rate layout, where the report listener drives the problem button and
		// the rate listener the rate button.
		buildRateDialog(context, onSendReportListener, onRatePositiveListener, neutralListener,
				onShowListener, LayoutIds.rate_us_layout);
	}
	
	/**
	 * Inflates the given layout, which must contain report_problem and rate_app views since their
	 * lookups are used without null checks; the two text views are optional. Each button logs a
	 * rate_app event, dismisses the dialog and then calls its listener.
	 */
	private static void buildRateDialog(Context context,
			final View.OnClickListener onSendReportListener, final View.OnClickListener onRatePositiveListener,
			DialogInterface.OnClickListener neutralListener, DialogInterface.OnShowListener onShowListener, int layoutResId) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(layoutResId, null);
		AlertDialogBuilder alertDialog = new AlertDialogBuilder(context);
		alertDialog.setTitle(context.getString(StringResourceIds.how_are_we_doing));
		alertDialog.setCancelable(true);
		alertDialog.setNegativeButton(StringResourceIds.close_dialog_button, neutralListener);
		alertDialog.setView(view);

		// Dynamic text
		TextView happyText = (TextView) view.findViewById(ViewIds.happy_text);
		if (happyText != null) {
			// These strings carry HTML markup that is rendered here.
			happyText.setText(Html.fromHtml(
					context.getString(StringResourceIds.rate_dialog_if_you_are_happy)));
		}

		TextView unhappyText = (TextView) view.findViewById(ViewIds.unhappy_text);
		if (unhappyText != null) {
			unhappyText.setText(Html.fromHtml(
					context.getString(StringResourceIds.rate_dialog_send_feedback)));
		}
		
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				// The caller's listener is called without a null check, so it must be non-null.
				onShowListener.onShow(dialog);
			}

		});
		final Dialog dialog = alertDialog.create();
		// With a non-Activity context or a finished Activity the dialog is built but never shown.
		if (context instanceof Activity && UiUtils.isActivityAlive((Activity)context)) {
			dialog.show();
		}

		// Wired after show() works because the buttons live in the view the dialog already holds.
		view.findViewById(ViewIds.report_problem).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppSupport.logEvent("rate_app_unhappy", null, null);
						DialogUtils.dismissDialog(dialog);
						onSendReportListener.onClick(v);
					}
				});

		view.findViewById(ViewIds.rate_app).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppSupport.logEvent("rate_app_happy", null, null);
						DialogUtils.dismissDialog(dialog);
						onRatePositiveListener.onClick(v);
					}
				});
	}
	
	public static void showAutoRateDialog(Context context, View.OnClickListener onRateNegativeListener,
			final View.OnClickListener onRatePositiveListener, DialogInterface.OnClickListener neutralListener,
			boolean useSimpleLayout, DialogInterface.OnShowListener showListener) {
		// useSimpleLayout picks between the two auto-rate layouts; the negative listener drives
		// the report button.
		buildRateDialog(context, onRateNegativeListener, onRatePositiveListener, neutralListener,
				showListener, (useSimpleLayout ? LayoutIds.auto_rate_simple_layout :
					LayoutIds.auto_rate_layout));
	}
	
	
	/**
	 * Upsell dialog: feature fills the text naming what needs premium, and the layout's buttons
	 * dismiss and then call their listeners. The already-have-premium button casts context to
	 * Activity, so context must be an Activity when it is pressed.
	 */
	public static void showPremiumRequiredDialog(final Context context,
			View.OnClickListener whatIsPremiumListener, View.OnClickListener getPremiumListener,
			View.OnClickListener trialListener,
			String source, String feature) {
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(LayoutIds.premium_required_layout, null);
		AlertDialogBuilder alertDialog = new AlertDialogBuilder(context);
		alertDialog.setTitle(StringResourceIds.premium_required_dialog_title);
		
		alertDialog.setPositiveButton(StringResourceIds.already_have_premium_dialog_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showAlreadyPremium((Activity)context);
					}
				});
		
		
		alertDialog.setCancelable(true);
		alertDialog.setNegativeButton(StringResourceIds.close_dialog_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setView(view);
		
		// Created before the buttons are wired so each click handler can capture and dismiss it.
		final Dialog dialog = alertDialog.create();
		TextView functionalityTextView = (TextView) view.findViewById(ViewIds
				.premium_required_functionality);
		functionalityTextView.setText(feature);
		view
		.findViewById(ViewIds.what_is_premium)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi) {
				DialogUtils.dismissDialog(dialog);
				whatIsPremiumListener.onClick(vi);
			}
		});
		
		view.findViewById(ViewIds.get_premium).
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.dismissDialog(dialog);
				getPremiumListener.onClick(v);
			}
		});
		
		view.findViewById(ViewIds.premium_no_thanks).
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.dismissDialog(dialog);
			}
		});
		
		View trialView = view.findViewById(ViewIds.premium_trial);
		trialView
		.setOnClickListener(vi -> {
			DialogUtils.dismissDialog(dialog);
			trialListener.onClick(vi);
		});
		
		
		// A NullPointerException from getInstance is caught and leaves remoteConfig null, which
		// turns the trial option off.
		FirebaseRemoteConfig remoteConfig = null;
		try {
			remoteConfig = FirebaseRemoteConfig.getInstance();
		} catch (NullPointerException e) {
			Log.w(TAG, e);
		}
		final boolean timelessTrial = remoteConfig != null ?
				Boolean.parseBoolean(remoteConfig.getString("android_trial_in_req")) : false;
		UiUtils.setVisibleOrGone(timelessTrial && trialListener != null, trialView);
		
		
		DialogUtils.showDialogSafely(dialog, context);
	}

	/**
	 * A null subject falls back to "Feedback for " plus describeApp; a null body is left out of
	 * the URI.
	 */
	public static void sendFeedbackEmail(final Context context,
			final String address, String subject, CharSequence emailBody) {
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setType("message/rfc822");
		String emailSubject = subject != null ? subject :
			"Feedback for " + describeApp(context);
		String body = emailBody != null ? emailBody.toString() : null;

		i.setData(buildMailtoUri(address, body, emailSubject));
		// Wrapped in a chooser so the user picks the mail app.
		context.startActivity(Intent.createChooser(i,
				context.getString(
						StringResourceIds.send_email)));
	}
	
	public static void sendFeedbackEmailWithLogs(final Context context,
			final String address, final String emailBody, String subjectPrefix,
			final boolean attachLogs) {
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setType("message/rfc822");
		String body = emailBody;
		// attachLogs adds the logs to the intent and returns a description that is appended to the
		// body; on IOException the error text goes into the body instead and the chooser still
		// opens.
		if (attachLogs) {
			try {
				body += "\n\n\nLog added: " + PermissionUtils.attachLogs(context, i);
			} catch (IOException e) {
				body += "\n\n\n" + e.toString();
				AppSupport.logException(e);
				Log.w(TAG, e);
			}
		}
		
		// A null prefix gives "Feedback for "; otherwise a space is added after the prefix before
		// describeApp.
		String subject = subjectPrefix == null ? "Feedback for " :
			subjectPrefix + " ";
		subject += describeApp(context);
		
		i.setData(buildMailtoUri(address, body, subject));
		context.startActivity(Intent.createChooser(i,
				context.getString(
						StringResourceIds.send_email)));
	}
	
	public static void openStorePage(Context context) {
		String url = PermissionUtils.getStoreUrl(context);
		PermissionUtils.openUrl(context, url, null);
	}

}
