/*
 * Builds the app's settings screen from an XML preference resource and keeps related checkboxes
 * consistent with each other and with stored settings. onCreatePreferences inflates the screen,
 * retrying once if the forward or rewind keys hold Int values, then loads current values and
 * attaches click and change listeners. onResume and onPause register and unregister this fragment
 * as a shared-preference listener and as an application listener, so onSharedPreferenceChanged
 * reloads AppSettings only while the screen is in the foreground. Ad-block options are gated
 * behind a premium prompt, and the call-pause options behind a runtime permission. Companion
 * functions wipe WebView cache, form data, history, SSL preferences, web storage, cookies and the
 * stored SSL ignores, and the reset-browser confirmation dialog calls them.
 */
package com.gardelia.video.castitall

import android.app.Activity
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.ValueCallback
import android.webkit.WebStorage
import androidx.fragment.app.FragmentActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.gardelia.video.castitall.db.CastDatabase
import com.garvelin.android.utils.AppSupport
import com.garvelin.android.utils.DialogUtils
import com.garvelin.android.utils.PermissionUtils
import com.garvelin.android.utils.UiUtils
import com.garvelin.android.utils.WebViews
import com.garvelin.cast.util.connectsdkhelper.ui.ConvertPreferences
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl
import unnamed.AlertDialogBuilder
import unnamed.AppDialog
import unnamed.DialogAction
import unnamed.PremiumPrompt

/**
 * Acts as its own SharedPreferences listener and PlaybackControl listener; both registrations are
 * made in onResume and removed in onPause.
 */
class SettingsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener,
    PlaybackControl.PlaybackListener {

    /**
     * Casts the host activity's application on every access; a null activity fails the cast, so
     * this is only usable while the fragment is attached.
     */
    private val castApplication
        get() = activity?.application as CastItAllApplication

    private var pauseOnAnsweredCallPreference: CheckBoxPreference? = null
    /**
     * Set when the user ticks answered-call pausing without the permission;
     * onRequestPermissionsResult copies it onto the checkbox once the permission is granted.
     */
    private var answeredCallPending = false
    private var pauseOnIncomingCallPreference: CheckBoxPreference? = null
    private var incomingCallPending = false

    /**
     * Kept as fields so updateConvertPreferences can ensure that "always" and "never" are not both
     * checked.
     */
    private var convertM3u8AlwaysPreference: CheckBoxPreference? = null
    private var convertM3u8NeverPreference: CheckBoxPreference? = null

    /**
     * The never-cast checkbox is enabled only while the never-ask checkbox is checked; see
     * syncNeverCastVideoAdsState.
     */
    private var neverCastVideoAdsPreference: CheckBoxPreference? = null
    private var neverAskCastVideoAdsPreference: CheckBoxPreference? = null

    /**
     * Disables the target while the monitor is checked and re-enables it otherwise; does nothing
     * if either preference is missing. Example: with automatic tab restore checked, the
     * restore-tabs dialog option is greyed out.
     */
    private fun syncCheckBoxes(monitorCheckbox: CheckBoxPreference?, targetCheckbox: CheckBoxPreference?) {
        if (monitorCheckbox != null && targetCheckbox != null) {
            if (monitorCheckbox.isChecked) {
                targetCheckbox.isEnabled = false
            } else {
                targetCheckbox.isEnabled = true
            }
        }
    }

    /**
     * Normalises the two convert checkboxes and optionally persists them. Pass false when the
     * values have just been loaded from ConvertPreferences, so nothing is written back; pass true
     * after a user click.
     */
    private fun updateConvertPreferences(updateConvertChoice: Boolean) {
        val alwaysCB = convertM3u8AlwaysPreference
        val neverCB = convertM3u8NeverPreference


        if (alwaysCB != null && neverCB != null) {

            // "Always" is tested first, so it wins: if both were checked, "never" is cleared and
            // disabled and "always" stays. If only "never" is checked, "always" is disabled, and
            // if neither is checked both are enabled again.
            if (alwaysCB.isChecked) {
                neverCB.isChecked = false
                neverCB.isEnabled = false
            } else if (neverCB.isChecked) {
                alwaysCB.isEnabled = false
                alwaysCB.isChecked = false
            } else {
                alwaysCB.isEnabled = true
                neverCB.isEnabled = true
            }

            if (updateConvertChoice) {
                ConvertPreferences.saveConvertChoice(
                    activity,
                    alwaysCB.isChecked, neverCB.isChecked
                )
            }
        }
    }

    /**
     * Returns early when the never-cast checkbox is absent; a missing never-ask checkbox counts as
     * unchecked and so disables never-cast.
     */
    private fun syncNeverCastVideoAdsState() {
        val neverCB = neverCastVideoAdsPreference ?: return
        val askCB = neverAskCastVideoAdsPreference
        neverCB.isEnabled = askCB?.isChecked ?: false
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        try {
            // If inflation throws, the stored values are inspected, and only Int values under the
            // forward and rewind keys are treated as recoverable.
            setPreferencesFromResource(R.xml.preferences, rootKey)
        } catch (re: RuntimeException) {
            Log.w(this.javaClass.simpleName, re)
            val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            val all = defaultPrefs.all

            // Integer values stored for the forward and rewind keys are removed and the
            // preferences are inflated again

            val forwardCurrentValue = all.get(getString(R.string.pref_key_forward))
            val rewindCurrentValue = all.get(getString(R.string.pref_key_rewind))

            var fixed = false

            if (forwardCurrentValue is Int) {
                // apply() updates the in-memory preference map at once, so the re-inflation below
                // no longer sees the removed values.
                defaultPrefs.edit().remove(getString(R.string.pref_key_forward)).apply()
                fixed = true
            }

            if (rewindCurrentValue is Int) {
                defaultPrefs.edit().remove(getString(R.string.pref_key_rewind)).apply()
                fixed = true
            }
            // When neither key held an Int, every stored key, value and type is logged and joined
            // into the message of a new exception that wraps the original, so the failure still
            // propagates.
            if (!fixed) {

                var logStr = ""
                for (k in all.keys) {
                    val currentValue = all.get(k)
                    logStr += "$k:${currentValue}:${currentValue?.javaClass?.simpleName} "
                    AppSupport.logMessage(
                        "$k:${currentValue}:${currentValue?.javaClass?.simpleName}"
                    )
                }
                throw RuntimeException(logStr, re)
            } else {
                // Second inflation after the bad keys are removed; an exception here is not
                // caught.
                addPreferencesFromResource(R.xml.preferences)
            }


        }

        val autoRestoreTabsCheckbox = preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_restore_tabs_automatic_key))
        val restoreTabsCheckbox = preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_restore_tabs_dialog_key))

        if (autoRestoreTabsCheckbox != null && restoreTabsCheckbox != null) {
            // androidx toggles a checkbox before calling its click listener, so listeners like
            // this one see the new checked state. Returning false leaves any further click
            // handling to the framework.
            autoRestoreTabsCheckbox.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    syncCheckBoxes(autoRestoreTabsCheckbox, restoreTabsCheckbox)
                    //Do not consume
                    false
                }
            // Runs once at creation so the dialog option's enabled state matches the stored
            // automatic-restore value before any click.
            syncCheckBoxes(autoRestoreTabsCheckbox, restoreTabsCheckbox)
        }


        preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_use_old_chromecast_sdk))
            ?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // The checkbox has already saved its new value; the dialog only offers to restart so
            // that the change takes effect.
            showRestartDialog()
            false
        }

        preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_enable_proxy_key))
            ?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            showRestartDialog()
            false
        }

        preferenceScreen.findPreference<CheckBoxPreference>(getString(R.string.pref_key_capture_android_logs))

        preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_ad_block_key))
            ?.onPreferenceClickListener = Preference.OnPreferenceClickListener {

            // For non-premium users the click has already ticked the box, so it is forced back to
            // unchecked before the premium prompt is shown with the "pref_ad_block" source tag.
            if (!CastItAllApplication.isPremium(context)) {
                getPreferenceScreen().findPreference<CheckBoxPreference>(getString(R.string.pref_ad_block_key))?.isChecked =
                    false
                showDialog(
                    getString(R.string.ad_block_requires_premium),
                    "pref_ad_block",
                    object : PremiumPrompt.Listener {
                        // Inverts the current state; because it was forced to false above, a grant
                        // leaves the option checked.
                        override fun onPremiumGranted() {
                            getPreferenceScreen().findPreference<CheckBoxPreference>(getString(R.string.pref_ad_block_key))?.isChecked =
                                !(getPreferenceScreen().findPreference<CheckBoxPreference>(getString(R.string.pref_ad_block_key))?.isChecked
                                    ?: false)
                        }
                    }
                )

                // Returning true marks the click as handled.
                return@OnPreferenceClickListener true
            }
            false
        }

        preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_redirect_ad_block_key))
            ?.onPreferenceClickListener = Preference.OnPreferenceClickListener {

            if (!CastItAllApplication.isPremium(context)) {
                getPreferenceScreen().findPreference<CheckBoxPreference>(getString(R.string.pref_redirect_ad_block_key))?.isChecked =
                    false
                showDialog(
                    getString(R.string.ad_block_requires_premium),
                    "pref_ad_redirect",
                    object : PremiumPrompt.Listener {
                        override fun onPremiumGranted() {
                            getPreferenceScreen().findPreference<CheckBoxPreference>(getString(R.string.pref_redirect_ad_block_key))?.isChecked =
                                getPreferenceScreen().findPreference<CheckBoxPreference>(getString(R.string.pref_redirect_ad_block_key))?.isChecked
                                    ?: false
                        }
                    }
                )

                return@OnPreferenceClickListener true
            }
            false
        }

        // Captured once at creation and reused by the permission checks and the reset-browser
        // listener below.
        val hostActivity = activity

        pauseOnAnsweredCallPreference = preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_key_pause_on_answered_call))

        pauseOnAnsweredCallPreference?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { pref ->
                val checkbox = pref as CheckBoxPreference
                val checked = checkbox.isChecked
                // Only turning the option on needs the permission. Without it the tick is undone,
                // the pending flag is set, and the permission result later restores the tick.
                if (checked && !PermissionUtils.hasPermission(hostActivity)) {
                    checkbox.isChecked = false
                    // Restored in onRequestPermissionsResult() once the permission is granted
                    answeredCallPending = true

                    return@OnPreferenceClickListener false
                }
                return@OnPreferenceClickListener true
            }

        pauseOnIncomingCallPreference = preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_key_pause_on_incoming_call))

        pauseOnIncomingCallPreference?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { pref ->
                val checkbox = pref as CheckBoxPreference
                val checked = checkbox.isChecked
                if (checked && !PermissionUtils.hasPermission(hostActivity)) {
                    checkbox.isChecked = false
                    // Restored in onRequestPermissionsResult() once the permission is granted
                    incomingCallPending = true

                    return@OnPreferenceClickListener false
                }
                return@OnPreferenceClickListener true
            }


        convertM3u8AlwaysPreference = preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_convert_m3u8_always))

        convertM3u8NeverPreference = preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_convert_m3u8_never))

        // The convert checkboxes take their state from ConvertPreferences rather than their own
        // keys, then are normalised without saving.
        convertM3u8AlwaysPreference?.isChecked =
            ConvertPreferences.isConvertAlways(context)

        convertM3u8NeverPreference?.isChecked =
            ConvertPreferences.isDontConvertAlways(context)

        updateConvertPreferences(false)

        convertM3u8AlwaysPreference?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                updateConvertPreferences(true)
                true
            }

        convertM3u8NeverPreference?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                updateConvertPreferences(true)
                true
            }

        // Forces the register-browser checkbox on when the browser is enabled; it is never
        // unchecked here.
        if (castApplication.isBrowserEnabled()) {
            preferenceScreen
                .findPreference<CheckBoxPreference>(getString(R.string.pref_browser_register_key))
                ?.apply {
                    isChecked = true
                }
        }

        val searchEngineListPref = findPreference<ListPreference>(
            getString(R.string.pref_key_search_engine)
        )

        val se = AppSettings.getSearchEngine()

        // The list is updated only when both a current search engine and the list preference
        // exist; its name must match one of the list's entry values.
        if (se != null && searchEngineListPref != null) {
            searchEngineListPref.value = se.name
        }

        findPreference<Preference>(
            getString(R.string.pref_reset_browser_key)
        )?.apply {
            // Clicking reset opens a yes/no confirmation; the data is cleared only after "yes".
            onPreferenceClickListener = ResetBrowserListener(hostActivity)
        }


        neverCastVideoAdsPreference = preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_never_cast_video_ads))

        neverAskCastVideoAdsPreference = preferenceScreen
            .findPreference<CheckBoxPreference>(getString(R.string.pref_never_ask_cast_video_ads))

        // Sets the initial enabled state before any click; both click listeners below re-run the
        // same check.
        syncNeverCastVideoAdsState()

        neverCastVideoAdsPreference?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                syncNeverCastVideoAdsState()
                true
            }

        neverAskCastVideoAdsPreference?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                syncNeverCastVideoAdsState()
                true
            }


        val darkModeValue =
            preferenceScreen
                .findPreference<ListPreference>(getString(R.string.pref_key_dark_mode))

        // ListPreference stores strings, so the numeric theme mode value is written as text.
        darkModeValue?.value =
            AppSettings.getThemeMode().value.toString()

        // Parses the chosen entry back to an Int; non-numeric text is logged and falls back to 0.
        // Returning true lets the list save the new value.
        darkModeValue?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->

                val darkMode = try {
                    (newValue as String).toInt()
                } catch (nfe: NumberFormatException) {
                    Log.w(this.javaClass.simpleName, nfe)
                    AppSupport.logException(nfe)
                    0
                }

                AppSettings.setThemeMode(activity, (ThemeMode.Companion as ThemeMode.Companion).fromValue(darkMode))
                true
            }

    }

    /**
     * Wraps PremiumPrompt.show with the host activity; its trailing callback forwards to
     * onPlaybackChanged.
     */
    fun showDialog(message: String, buttonClicked: String, listener: PremiumPrompt.Listener) {
        PremiumPrompt.show(
            activity,
            buttonClicked,
            listener,
            message
        ) {

            onPlaybackChanged()
        }
    }

    /**
     * Emptied in onDestroyView so that no entries outlive the fragment's views.
     */
    private val viewCache = HashMap<Any?, Any?>()
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Does nothing without a host activity, and shows the dialog only while that activity is still
     * alive. "Restart" asks the application to restart from the activity, and "later" just
     * dismisses.
     */
    protected fun showRestartDialog() {
        val hostActivity: Activity? = activity

        if (hostActivity != null) {
            val builder = AppDialog.DialogBuilder(hostActivity)
            builder.setTitle(R.string.restart_required_title)
            builder.setMessage(R.string.restart_required_for_this_change)
            builder.setPositiveButtonText(R.string.restart_dialog_button)
            val activity: Activity = hostActivity
            builder.setPositiveButton(object : AppDialog.DialogButtonListener {
                override fun onClick(dialog: AppDialog, which: DialogAction) {
                    castApplication.restartApplication(activity)
                }
            })

            builder.setNegativeButtonText(R.string.restart_later_dialog_button)

            builder.setNegativeButton(DismissListener)

            if (UiUtils.isActivityAlive(hostActivity)) {
                builder.show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with the registration in onResume, so preference changes made
        // while paused are not handled by this fragment.
        preferenceScreen.sharedPreferences
            ?.unregisterOnSharedPreferenceChangeListener(this)
        castApplication.removeListener(this)
    }

    /**
     * Delegates to PermissionUtils. On a grant, both call checkboxes are set from their pending
     * flags. Example: if only incoming-call pausing was requested, incoming becomes checked and
     * answered becomes unchecked.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(
            activity,
            object : PermissionUtils.PermissionCallback() {
                override fun onResult(result: Boolean) {
                    if (result) {
                        pauseOnAnsweredCallPreference?.isChecked = answeredCallPending
                        pauseOnIncomingCallPreference?.isChecked = incomingCallPending
                    }
                }
            }, requestCode, permissions, grantResults
        )
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences
            ?.registerOnSharedPreferenceChangeListener(this)
        castApplication.addListener(this)
    }

    /**
     * Reacts to any key by reloading every setting from storage through AppSettings.loadSettings.
     */
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String?
    ) {

        // Read before the reload so that log capture starts only on an off-to-on change; switching
        // it off does not stop capture here.
        val captureLogsBefore = AppSettings.getCaptureAndroidLogs()
        AppSettings.loadSettings(castApplication)

        if (!captureLogsBefore && AppSettings.getCaptureAndroidLogs()) {
            castApplication.initLogCapture()
        }

        val disableVideoDomainsCheckbox = preferenceScreen
            .findPreference<CheckBoxPreference>(
                getString(R.string.pref_key_disable_video_domain_reporting)
            )

        disableVideoDomainsCheckbox?.run {
            // The reporting checkbox stays editable only while AppSettings reports that it has not
            // been initialised.
            isEnabled = !AppSettings.getInitialized()
        }

        // Runs on every preference change, not only for browser-related keys.
        castApplication.updateBrowserComponent()

    }

    /**
     * Shows the error code and message through the purchase error text inside a generic error
     * dialog.
     */
    override fun onPlaybackError(errorCode: Int, message: String?) {
        DialogUtils.showErrorDialogSafely(
            activity, getString(R.string.generic_error_dialog_title),
            getString(R.string.purchase_error_message, "$errorCode", message), null
        )
    }

    override fun onPlaybackChanged() {

    }

    /**
     * Holds the activity passed at creation, which may be null; in that case the click shows
     * nothing but still returns true.
     */
    private class ResetBrowserListener(private val activity: FragmentActivity?) : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            val hostActivity = activity
            if (hostActivity != null) {

                val builder = AlertDialogBuilder(hostActivity)

                builder.run {
                    setMessage(R.string.reset_browser_confirm_message)
                    setPositiveButton(R.string.yes_dialog_button, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog?.dismiss()
                            // Dismisses first, then clears synchronously on the click thread,
                            // passing no cookie callback.
                            clearBrowserData(hostActivity, null)
                        }
                    })
                    setNegativeButton(R.string.no_dialog_button, DismissClickListener)
                    if (UiUtils.isActivityAlive(hostActivity)) {
                        show()
                    }
                }
            }
            return true
        }

        /**
         * Shared stateless listener that only dismisses the dialog, used by the "no" button.
         */
        private object DismissClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Stateless "later" button handler for the restart dialog.
     */
    private object DismissListener : AppDialog.DialogButtonListener {
        override fun onClick(dialog: AppDialog, which: DialogAction) {
            dialog.dismiss()
        }
    }

    /**
     * Runs cookie removal on the application's cached executor. If the call throws
     * IllegalStateException, the same removal is retried through UiUtils.runOnUiThread.
     */
    private class ClearCookiesRunnable(private val callback: ValueCallback<Boolean>?) : Runnable {
        override fun run() {
            try {
                removeAllCookies2(callback)
            } catch (e: IllegalStateException) {
                Log.w(SettingsFragment.Companion.javaClass.simpleName, e)
                UiUtils.runOnUiThread(object : Runnable {
                    override fun run() {
                        removeAllCookies2(callback)
                    }
                })
            }
        }

    }

    companion object {
        /**
         * Older cookie path: the sync manager is created and started, all cookies and then session
         * cookies are removed, and it is stopped and synced so the removal is persisted.
         */
        fun clearCookies(context: Activity) {
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }

        /**
         * A temporary WebView clears the cache (including disk files, because of true), form data,
         * history and SSL preferences, and is destroyed afterwards. Web storage is then deleted
         * and cookies are removed either on the executor or inline. The cookie callback is passed
         * on only in the executor path. Stored SSL ignores are cleared last.
         */
        fun clearBrowserData(context: Activity, cookieCallback: ValueCallback<Boolean>?) {

            val webView = WebViews.createWebView(context)
            if (webView != null) {
                webView.clearCache(true);
                webView.clearFormData()
                webView.clearHistory()
                webView.clearSslPreferences()
                WebViews.destroyWebView(webView);
            }
            WebStorage.getInstance().deleteAllData();
            if (PermissionUtils.useCookieExecutor) {
                this.javaClass.simpleName
                CastItAllApplication.cachedExecutor.execute(ClearCookiesRunnable(cookieCallback))
            } else {
                clearCookies(context)
            }

            CastDatabase.clearSslIgnores()
        }

        /**
         * Without callback support, the blocking removeAllCookie is used. Otherwise
         * removeAllCookies runs asynchronously and reports through the callback, and flush writes
         * the cookie store to disk.
         */
        fun removeAllCookies2(cookieCallback: ValueCallback<Boolean>?) {
            if (!PermissionUtils.hasCookieCallback) {
                CookieManager.getInstance().removeAllCookie()
            } else {
                CookieManager.getInstance().removeAllCookies(cookieCallback)
                CookieManager.getInstance().flush();
            }
        }
    }
}
