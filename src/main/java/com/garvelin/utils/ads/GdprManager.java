/*
 * Tracks GDPR consent for ads and analytics by caching, in a private preferences file, whether
 * GDPR applies and whether consent was done. It then decides between loading an ad at once and
 * running a consent dialog, and wakes registered callbacks when consent is ready.
 * initAdsAndAnalytics is the entry point: with stored consent or a stored "does not apply" it
 * loads an ad, and otherwise, on an Activity, it makes sure the MoPub SDK is initialized and calls
 * resolveGdprStatus. resolveGdprStatus polls the SDK's GDPR flag, re-entering initAdsAndAnalytics
 * every 100 ms with a higher try count until the flag reads true or the tries run out, and then
 * shows the consent flow, whose callback re-enters initAdsAndAnalytics once more. The static flags
 * analyticsInitialized and consentReady are shared by all these calls, and notifyReadyListeners
 * sets consentReady before calling back.
 */
package com.garvelin.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

public class GdprManager {
    private static final String TAG = "g";

    /**
     * Run by notifyReadyListeners, possibly more than once, since each notify calls every live
     * listener again.
     */
    public interface ReadyCallback {
        void onReady();
    }

    /**
     * Held weakly, so a callback kept alive only by this list can be collected and is then
     * silently skipped; callers must hold their own reference. Insertion order is kept and
     * duplicates are allowed.
     */
    private static final List<WeakReference<ReadyCallback>> readyListeners = new ArrayList<>();

    /**
     * Set only by markAnalyticsInitialized; together with consentReady it lets initAdsAndAnalytics
     * skip the whole flow.
     */
    public static boolean analyticsInitialized = false;
    /**
     * Set only inside notifyReadyListeners and never reset here, so once it is true the dialog and
     * retry paths notify listeners again.
     */
    public static boolean consentReady = false;


    /**
     * A null flag is ignored, so an earlier stored answer survives while the SDK has not decided
     * yet.
     */
    public static void storeGdprApplies(Context context, Boolean gdprApplies) {
        if(gdprApplies != null) {
            savePrefBoolean(context, GDPR_APPLIES_KEY, gdprApplies);
        }
    }

    private static void showConsentFlow(final Context context, final String adUnitId, final AdController adController, final boolean isDebug, final int numberOfTries) {

        // Runs when the user answers the dialog: configures the controller, lets MoPub show its
        // own consent dialog if it asks for one, then re-enters initAdsAndAnalytics with the same
        // try count.
        GdprDialog.ConsentCallback consentCallback = new GdprDialog.ConsentCallback() {
            @Override
            public void onResult(boolean allowAdPersonalization, boolean allowAnalytics, boolean allowLimitDataOnly) {
                adController.configure(context, allowAdPersonalization, allowAnalytics, allowLimitDataOnly);

                final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();

                // Create a consent listener instance
                if (personalInformationManager.shouldShowConsentDialog()) {
                    // Loading is asynchronous, so initAdsAndAnalytics below runs without waiting
                    // for this dialog.
                    personalInformationManager.loadConsentDialog(new ConsentDialogListener() {
                        @Override
                        public void onConsentDialogLoaded() {
                            if (personalInformationManager != null) {
                                personalInformationManager.showConsentDialog();
                                AppSupport.logEvent("GDPR_MoPub", "true", null);
                            } else {
                                AppSupport.logEvent("GDPR_MoPub", "null", null);
                            }
                            // Listeners are notified after the MoPub dialog only if consentReady
                            // was already set elsewhere.
                            if (consentReady) {
                                notifyReadyListeners();
                            }
                        }

                        @Override
                        public void onConsentDialogLoadFailed(MoPubErrorCode errorCode) {
                            Log.w(TAG, "Failed to show consent dialog " + errorCode);
                            // A failed load only logs; the flow still continues through the call
                            // below.
                            AppSupport.logEvent("GDPR_MoPub", "fail", errorCode.toString());
                        }
                    });
                }

                // The last argument, allowLimitDataOnly, reaches initializeMoPub as
                // forceNonPersonalizedAds on the paths that initialize the SDK.
                initAdsAndAnalytics(context, adUnitId, isDebug, adController, numberOfTries, allowLimitDataOnly);
            }
        };
        // The cast needs an Activity context; within this class the flow is reached only from the
        // Activity branch of initAdsAndAnalytics. The dialog gets the controller's own ad unit id,
        // and isDebug here carries resolveGdprStatus's forceNonPersonalizedAd argument.
        GdprDialog.showGdprDialog((Activity) context, adController.getAdUnitId(), isDebug, consentCallback);
    }

    /**
     * Initialization is asynchronous: sdkInitializationListener is called when MoPub finishes, and
     * the Google Play Services adapter receives the "npa" extra built from
     * forceNonPersonalizedAds.
     */
    public static void initializeMoPub(Context context, String adUnit, SdkInitializationListener sdkInitializationListener, boolean forceNonPersonalizedAds) {
        final Map<String, String> extras = new HashMap<>();
        extras.put("npa", forceNonPersonalizedAds ? "0" : "1");
        final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnit)
                .withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), extras)
                .build();
        MoPub.initializeSdk(context, sdkConfiguration, sdkInitializationListener);
    }

    /**
     * Keys in the private ib_gdpr_pref file, kept apart from the default preferences that
     * saveConsentStatus writes the IAB keys to.
     */
    private static final String GDPR_IB_PREF = "ib_gdpr_pref";
    private static final String GDPR_PREF_KEY = "gdpr_consent_done";
    private static final String GDPR_APPLIES_KEY = "gdpr_applies";

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following read in this process sees the new value.
     */
    protected static void savePrefBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(GDPR_IB_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * The two near-identical flags differ: forceNonPersonalizedAd is passed to showConsentFlow as
     * isDebug, while forceNonPersonalizedAds is only forwarded to later initAdsAndAnalytics calls.
     */
    protected static void resolveGdprStatus(final Context context,
                                            final String adUnit,
                                            final boolean forceNonPersonalizedAd,
                                            final AdController adController,
                                            final int numberOfTries,
                                            final boolean forceNonPersonalizedAds) {
        // Also stores a non-null answer, so the next pass of initAdsAndAnalytics can read it
        // through getSavedGdprApplies.
        Boolean gdprApplies = fetchGdprApplies(context);
        // after too many tries, fall back to the device locale
        if(numberOfTries > MAX_TRIES_GET_GDPR && gdprApplies == null) {
            // The locale answer is only logged, ten seconds later on the main thread; at this try
            // count control already goes to the consent flow below.
            final Boolean fromLocale = getGdprFromLocale(context);
            gdprApplies = fromLocale;
            Log.w(TAG, "Got gdpr from locale? " + fromLocale);
            UiUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Locale locale = Locale.getDefault();
                    AppSupport.logEvent("GDPR_LOCALE",
                            fromLocale == null ? "null" : String.valueOf(fromLocale),
                            locale != null ? locale.toString() : "null");
                }
            },10000);
        }
        // Example: starting at 0 with no answer, tries 0 to 20 each post a retry 100 ms apart, and
        // at try 21 the else branch shows the consent flow, about two seconds later. A stored
        // false does not come back here, because needsGdprConsent then sends the next pass to
        // loadAd, while true goes straight to the consent flow.
        if (numberOfTries <= MAX_TRIES_GET_GDPR &&
                (gdprApplies == null || !gdprApplies)) {
            //wait and try again
            UiUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initAdsAndAnalytics(context, adUnit, forceNonPersonalizedAd, adController, numberOfTries + 1, forceNonPersonalizedAds);
                    // The retry notifies listeners only when consent was already marked ready.
                    if (consentReady) {
                        notifyReadyListeners();
                    }
                }
            }, 100);
        } else {
            showConsentFlow(context, adUnit, adController, forceNonPersonalizedAd, numberOfTries);
        }
    }

    /**
     * Runs on the host executor, so the writes land after this call returns; it writes the IAB
     * keys into the app's default preferences and sets the Google consent status.
     */
    public static void saveConsentStatus(final Context context, final boolean isSignedIn, final Boolean gdprApplies) {
        AppSupport.getHost().getExecutor().execute(() -> {
            final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = appPrefs.edit();

            final Map<String, ?> allPrefs = appPrefs.getAll();
            // a boolean stored under this key is replaced by a string below
            final String KEY_GDPR_SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";
            if (appPrefs.contains(KEY_GDPR_SUBJECT_TO_GDPR) && allPrefs.get(KEY_GDPR_SUBJECT_TO_GDPR) instanceof Boolean) {
                editor.remove(KEY_GDPR_SUBJECT_TO_GDPR);
            }

            // Store the gdpr applies
            editor.putString(KEY_GDPR_SUBJECT_TO_GDPR, (gdprApplies != null && gdprApplies) ? "1" : "0");


            //Store the consent
            if (gdprApplies != null && gdprApplies) {
                // Written only when GDPR applies, with "1" or "0" taken from isSignedIn.
                editor.putString("IABConsent_ConsentString", (isSignedIn ? "1" : "0"));
            }

            editor.apply();
            // Set whatever gdprApplies is: PERSONALIZED when signed in, NON_PERSONALIZED
            // otherwise.
            ConsentInformation.getInstance(context).setConsentStatus(isSignedIn ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);

        });

    }

    /**
     * Disposes the controller once analytics is up; together with consentReady this flag makes
     * initAdsAndAnalytics short-circuit.
     */
    public static void markAnalyticsInitialized(AdController adController) {
        analyticsInitialized = true;
        if(adController != null) {
            adController.dispose();
        }
    }

    /**
     * Adding the same callback twice makes it run twice per notify; removeReadyListener drops
     * every copy.
     */
    public static void addReadyListener(ReadyCallback readyCallback) {
        readyListeners.add(new WeakReference<>(readyCallback));
    }

    /**
     * False until markGdprConsentDone has run.
     */
    public static boolean hasGdprConsent(Context context) {
        return context.getSharedPreferences(GDPR_IB_PREF, Context.MODE_PRIVATE).getBoolean(GDPR_PREF_KEY, false);
    }

    /**
     * Whole-string, case-insensitive match that returns on the first hit; countryCode must not be
     * null.
     */
    private static boolean containsAnyIgnoreCase(String countryCode, String... vals) {
        boolean result = false;
        for(String val : vals) {
            if(countryCode.equalsIgnoreCase(val)) {
                return true;
            }
        }

        return result;
    }

    /**
     * Iterates a copy, so a callback may add or remove listeners during notification without
     * breaking the loop; cleared references are skipped but not pruned here.
     */
    public static void notifyReadyListeners() {
        consentReady = true;
        for(WeakReference<ReadyCallback> cbr : new ArrayList<>(readyListeners)) {
            ReadyCallback callback = cbr.get();
            if(callback != null) {
                callback.onReady();
            }
        }
    }

    private static final int MAX_TRIES_GET_GDPR = 20;

    /**
     * numberOfTries counts GDPR polls, so starting at 0 allows 21 polls before the consent flow;
     * the two force flags are split as described at resolveGdprStatus.
     */
    public static void initAdsAndAnalytics(final Context context, final String adUnit, final boolean forceNonPersonalizedAd, final AdController adController, final int numberOfTries, final boolean forceNonPersonalizedAds) {
        // With both flags set nothing is left to resolve, so the controller is released and
        // listeners are woken again.
        if (analyticsInitialized && consentReady) {
            adController.dispose();
            notifyReadyListeners();
        } else {
            final Boolean gdprApplies = getSavedGdprApplies(context);
            // True when consent is recorded or GDPR is stored as not applying; the ad then loads
            // directly with the stored flag, which may be null.
            if (needsGdprConsent(context)) {
                if (adController == null) {
                    // Precondition for this branch: adController must not be null.
                    throw new NullPointerException("analyticsAndAdsInitializedListener is null");
                }
                adController.loadAd(context, adUnit, adController, gdprApplies);

            } else if(context instanceof Activity) {
                // If MoPub is already up, resolution starts now; otherwise it starts from the
                // SDK's initialization callback, which also notifies listeners.
                if (MoPub.isSdkInitialized()) {
                    resolveGdprStatus(context, adUnit, forceNonPersonalizedAd, adController, numberOfTries, forceNonPersonalizedAds);
                }
                else {
                    final SdkInitializationListener initListener = new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            resolveGdprStatus(context, adUnit, forceNonPersonalizedAd, adController, numberOfTries, forceNonPersonalizedAds);
                            notifyReadyListeners();
                        }
                    };
                    initializeMoPub(context, adUnit, initListener, forceNonPersonalizedAds);

                }
            } else {
                // A non-Activity context never reaches the dialog, so this path only initializes
                // MoPub, caches the GDPR flag and notifies listeners.
                initializeMoPub(context, adUnit, new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        fetchGdprApplies(context);
                        notifyReadyListeners();
                    }
                }, forceNonPersonalizedAds);
            }
        }
    }

    /**
     * Matches by identity and also prunes references whose callbacks were collected.
     */
    public static void removeReadyListener(ReadyCallback readyCallback) {
        List<WeakReference<ReadyCallback>> toRemove = new ArrayList<>();
        for(WeakReference<ReadyCallback> cbr : readyListeners) {
            ReadyCallback callback = cbr.get();
            if(callback != null) {
                if(callback == readyCallback) {
                    toRemove.add(cbr);
                }
            } else {
                toRemove.add(cbr);
            }
        }

        readyListeners.removeAll(toRemove);
    }

    /**
     * Returns true when consent was recorded or GDPR is stored as not applying, which is when
     * initAdsAndAnalytics loads an ad directly. Example: a fresh install with nothing stored gives
     * false.
     */
    public static boolean needsGdprConsent(Context context) {
        boolean gdprConsentGiven = hasGdprConsent(context);
        final Boolean gdprApplies = getSavedGdprApplies(context);
        return gdprConsentGiven || (gdprApplies != null && !gdprApplies.booleanValue());
    }

    /**
     * Three-valued: null when the key was never written, which storeGdprApplies ensures for a null
     * SDK answer.
     */
    public static Boolean getSavedGdprApplies(Context context) {
        Boolean gdprApplies = null;
        SharedPreferences prefs = context.getSharedPreferences(GDPR_IB_PREF, Context.MODE_PRIVATE);

        if(prefs.contains(GDPR_APPLIES_KEY)) {
            gdprApplies = prefs.getBoolean(GDPR_APPLIES_KEY, false);
        }
        return gdprApplies;
    }

    /**
     * Returns null when resources, configuration or locale is missing. getISO3Country throws
     * MissingResourceException for a country with no three-letter code, which gives null. A locale with no country
     * gives an empty code and so false. Example: fr_FR gives "FRA", which is true, and en_US gives
     * "USA", which is false.
     */
    public static Boolean getGdprFromLocale(Context context) {
        Boolean ret = null;

        Resources resources = context.getResources();
        if(resources != null) {
            Configuration configuration = resources.getConfiguration();
            if(configuration != null) {
                Locale locale = configuration.locale;
                if(locale != null) {
                    String countryCode;
                    try {
                        countryCode = locale.getISO3Country();
                    } catch (MissingResourceException e) {
                        countryCode = null;
                    }
                    if(countryCode != null) {
                        // EU member states as ISO 3166-1 alpha-3 codes
                        ret = containsAnyIgnoreCase(countryCode, "AUT", "BEL", "BGR", "HRV", "CYP", "CZE", "DNK", "EST", "FIN", "FRA", "DEU", "GRC", "HUN", "IRL", "ITA", "LVA", "LTU", "LUX", "MLT", "NLD", "POL", "PRT", "ROU", "SVK", "SVN", "ESP", "SWE");
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Nothing in this class clears this flag, so once set it keeps needsGdprConsent true.
     */
    public static void markGdprConsentDone(Context context) {
        savePrefBoolean(context, GDPR_PREF_KEY, true);
    }

    /**
     * The SDK may answer null before it knows; only a non-null result is stored.
     */
    public static Boolean fetchGdprApplies(final Context context) {
        Boolean gdprApplies = MoPub.getPersonalInformationManager().gdprApplies();
        storeGdprApplies(context, gdprApplies);
        return gdprApplies;
    }
}
