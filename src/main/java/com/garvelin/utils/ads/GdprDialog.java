/*
 * Shows a GDPR consent dialog with allow and disallow button pairs for error reporting, domain
 * reporting and personalized ads. The domain reporting pair can be hidden. Each button press
 * records a choice in a static map and restyles the pair. Done checks that every visible category
 * has a choice, while Allow all sets all three to true. Both paths go through finishConsent, which
 * marks consent as done, dismisses the dialog and passes the choices to the callback.
 */
package com.garvelin.utils.ads;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.gardelia.video.castitall.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppDialog;
import unnamed.ColorResolver;
import unnamed.DialogAction;
import androidx.core.view.ViewCompat;

public class GdprDialog {
    public interface ConsentCallback {
        void onResult(boolean errorReporting, boolean domainReporting, boolean personalizedAds);
    }
    
    /**
     * Keyed by "errorReporting", "domainReporting" and "personalizedAds". The map is static, so
     * choices made in an earlier showing in the same process stay in it.
     */
    private static Map<String, Boolean> consentChoices = new HashMap<>();

    public static void showGdprDialog(final Activity activity, final String privacyPolicyUrl, final boolean hideDomainReportingOnDialog, final ConsentCallback callback) {
        // Inflated with no parent, because the dialog builder attaches it as a custom view.
        View dialog = activity.getLayoutInflater().inflate(R.layout.gdpr_dialog, (ViewGroup) null);

        TextView privacyLinkView = (TextView) dialog.findViewById(R.id.privacy_link);

        // Wraps the localized text in <u> tags so Html.fromHtml shows it underlined, like a link.
        String underline = "<u>" + activity.getString(R.string.gdpr_click_here_for_privacy_policy) + "</u>";
        privacyLinkView.setText(Html.fromHtml(underline));

        privacyLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openUrl(activity, privacyPolicyUrl);
            }
        });

        AppCompatButton errorReportingAllow = (AppCompatButton) dialog.findViewById(R.id.error_reporting_allow);
        AppCompatButton errorReportingDisallow = (AppCompatButton) dialog.findViewById(R.id.error_reporting_disallow);
        
        View domainReportingParagraph = dialog.findViewById(R.id.domain_reporting_paragraph);
        View domainReportingTitle = dialog.findViewById(R.id.domain_reporting_title);
        AppCompatButton domainReportingAllow = (AppCompatButton) dialog.findViewById(R.id.domain_reporting_allow);
        AppCompatButton domainReportingDisallow = (AppCompatButton) dialog.findViewById(R.id.domain_reporting_disallow);

        // Hides the domain reporting title, text and buttons. The Done check then expects two
        // choices instead of three.
        if (hideDomainReportingOnDialog) {
            UiUtils.setVisibleOrGone(false, domainReportingAllow, domainReportingDisallow,
                    domainReportingParagraph, domainReportingTitle);
        }
        
        AppCompatButton personalAdsReportingAllow = (AppCompatButton) dialog.findViewById(R.id.personalized_ads_reporting_allow);
        AppCompatButton personalAdsReportingDisallow = (AppCompatButton) dialog.findViewById(R.id.personalized_ads_reporting_disallow);
        
        // Function to handle button clicks
        setupToggle("errorReporting", errorReportingAllow, errorReportingDisallow);
        setupToggle("domainReporting", domainReportingAllow, domainReportingDisallow);
        setupToggle("personalizedAds", personalAdsReportingAllow, personalAdsReportingDisallow);
        
        AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
        builder.title(
                R.string.gdpr_dialog_title);
        builder.positiveText(R.string.done_dialog_button);
        builder.onPositive(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog dialog, DialogAction which) {
                // Uses the map's size to check completeness. For example, with the domain section
                // hidden, choosing error reporting and personalized ads gives a size of 2, which
                // passes. With it shown, the same two choices give a size below 3, and an error
                // dialog appears.
                if ((!hideDomainReportingOnDialog && consentChoices.size() < 3) || (hideDomainReportingOnDialog && consentChoices.size() < 2)) {
                    DialogUtils.showErrorDialog(activity, R.string.gdpr_dialog_implete_error_title, R.string.gdpr_dialog_implete_error_message);
                } else {
                    finishConsent(dialog, callback);
                }
            }
        });
        builder.neutralText(R.string.allow_all_dialog_button);
        builder.onNeutral(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog dialog, DialogAction which) {
                consentChoices.put("errorReporting", true);
                consentChoices.put("domainReporting", true);
                consentChoices.put("personalizedAds", true);

                finishConsent(dialog, callback);
            }
        });
        builder.customView(dialog, true);
        // Not cancelable and no auto dismiss, so the dialog can only close through finishConsent,
        // after Done passes its check or after Allow all.
        builder.cancelable(false);
        builder.autoDismiss(false);
        
        // Skips showing the dialog if the activity is no longer alive. In that case the callback
        // never runs.
        if (UiUtils.isActivityAlive(activity)) {
            AppDialog showDialog = builder.show();
            DialogUtils.setNeutralButtonColor(showDialog, ColorResolver.getColor(activity, R.color.green_400));
        }

    }

    protected static void finishConsent(AppDialog dialog, ConsentCallback callback) {
        Boolean errorReporting = consentChoices.get("errorReporting");
        Boolean domainReporting = consentChoices.get("domainReporting");
        Boolean personalizedAds = consentChoices.get("personalizedAds");

        GdprManager.markGdprConsentDone(dialog.getContext());
        dialog.dismiss();
        // A missing domain reporting entry, as when that section was hidden and never chosen, is
        // passed as false.
        callback.onResult(errorReporting, domainReporting != null && domainReporting, personalizedAds);
    }

    /**
     * The key must match one of the keys read in finishConsent. Pressing the other button of a
     * pair overwrites the earlier choice.
     */
    private static void setupToggle(final String key, final AppCompatButton allowButton, final AppCompatButton disallowButton) {
        allowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                consentChoices.put(key, true);
                updateButtonStyles(allowButton, disallowButton);
            }
        });

        disallowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                consentChoices.put(key, false);
                updateButtonStyles(disallowButton, allowButton);
            }
        });
    }

    // Update button styles based on selection
    private static void updateButtonStyles(AppCompatButton selectedButton, AppCompatButton otherButton) {
        // The selected button is tinted grey_300 and its partner white, so only the latest choice
        // in a pair looks pressed.
        ViewCompat.setBackgroundTintList(selectedButton, ColorStateList.valueOf(ColorResolver.getColor(selectedButton.getContext(), R.color.grey_300)));

        ViewCompat.setBackgroundTintList(otherButton, ColorStateList.valueOf(ColorResolver.getColor(selectedButton.getContext(), R.color.white)));
    }
}
