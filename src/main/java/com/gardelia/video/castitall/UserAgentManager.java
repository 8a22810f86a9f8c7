/*
 * Chooses the user agent string for a URL. A selected profile wins when it differs from the
 * default profile. Otherwise the first preset whose matches accepts the URL supplies the string,
 * and null means no override. The selected profile is cached in a static field and loaded on first
 * use from the id saved in preferences. The default profile is built from the WebView's own user
 * agent the first time one is needed. The static block adds hosts to two presets before any
 * lookup.
 */
package com.gardelia.video.castitall;

import android.content.Context;
import android.webkit.WebView;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.Session2;
import com.gardelia.video.castitall.db.UserAgentPreset;
import com.crashlytics.android.Crashlytics;
import com.garvelin.android.utils.AppSupport;

import unnamed.ReportingConfig;

/**
 * Keeps track of the user agent used by the browser and persists the chosen one
 * in the settings so that it is retained when the app is restarted.
 */
public class UserAgentManager {


    /**
     * Null until it is loaded or set. Because getUserAgentForUrl checks for null on every call, a
     * missing profile makes each lookup read the stored id and query the database again.
     */
    private static Session2 currentProfile;

    static{
        UserAgentPreset.FIREFOX_56_ANDROID_8.addHost(".globo.com");
        UserAgentPreset.IPAD_IO12.addHost(".hgtv.com");
        UserAgentPreset.IPAD_IO12.addHost(".youtube.com");
        UserAgentPreset.IPAD_IO12.addHost(".youtube.be");
        UserAgentPreset.IPAD_IO12.addHost("ceskatelevize.cz");
        UserAgentPreset.IPAD_IO12.addHost("startv.com");
    }

    public static long getUserAgentId(Context context) {
        // Returns -1 when no id has been saved.
        return AppPrefs.getPreferences(context).getLong("webvideo.browser.useragent.id", -1L);
    }

    public static Session2 getCurrentProfile() {
        return currentProfile;
    }

    public static String getUserAgentForUrl(WebView webView, String url){
        // The default profile has to exist before the comparison below, which treats it as no
        // override.
        if(Session2.getInstance() == null){
            ensureDefaultProfile(webView, 0);
        }
        if(getCurrentProfile() == null) {
            long ua_id = getUserAgentId(AppSupport.getHost().getApplication());
            // a negative id means no user agent was chosen
            Session2 userAgent;

            if (ua_id >= 0) {
                userAgent = CastDatabase.getUserAgent(ua_id);
            }
            else {
                userAgent = null;
            }
            setCurrentProfile(userAgent);
        }
        // A profile equal to the default one falls through to preset matching, so choosing the
        // default behaves like choosing none.
        if(currentProfile != null && !currentProfile.equals(Session2.getInstance())){
            String ua = currentProfile.getUrl();
            return ua;
        } else {
            UserAgentPreset[] uaArray = UserAgentPreset.values();
            // Presets are tried in declaration order, and the first match wins.
            for(UserAgentPreset value : uaArray) {
                if(value.matches(url)){
                    String ua = value.getUserAgent();
                    return ua;
                }
            }
        }

        return null;
    }

    /**
     * Only persists the id and leaves the cached profile unchanged. getUserAgentForUrl reads
     * preferences only while no profile is cached, so the new id takes effect only once the cache
     * is empty.
     */
    public static void saveUserAgentId(Context context, long id){
        AppPrefs.edit2(context).putLong("webvideo.browser.useragent.id", id).apply();
    }

    /**
     * Creates the default profile once, with id -1 and the WebView's built-in user agent string. A
     * null WebView is reported along with tabID and creates nothing; getUserAgentForUrl passes 0
     * as tabID.
     */
    protected static void ensureDefaultProfile(WebView webView, int tabID){
        if(Session2.getInstance() == null && webView != null){
            final String defaultUserAgent = webView.getSettings().getUserAgentString();
            Session2.setInstance(new Session2(-1L, webView.getContext().getString(R.string.default_user_agent_for_application), defaultUserAgent, false));

            // The string is also attached to crash reports when reporting is enabled.
            if(defaultUserAgent != null && ReportingConfig.isEnabled()){
                Crashlytics.setString("UA", defaultUserAgent);
            }
        } else if(webView == null) {
            AppSupport.logException(new Exception("Webview was null " + tabID));
        }
    }

    /**
     * Reuses a stored profile whose user agent string equals the preset's; otherwise it asks the
     * database for the profile made for the preset. Either way the result becomes the current
     * profile without being saved to preferences.
     */
    public static void applyDeviceProfile(UserAgentPreset preset) {
        Session2 profile = CastDatabase.getUserAgentByString(preset.getUserAgent());
        if(profile != null){
            setCurrentProfile(profile);
        } else {
            profile = CastDatabase.getUserAgentFor(preset);
            setCurrentProfile(profile);
        }
    }

    public static void setCurrentProfile(Session2 currentProfile) {
        UserAgentManager.currentProfile = currentProfile;
    }
}
