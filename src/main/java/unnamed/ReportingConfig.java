package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.gardelia.video.castitall.R;
import com.garvelin.android.utils.AppSupport;

/**
 * Whether error reports may be sent: on unless the user turned on "disable error reporting".
 */
public class ReportingConfig {

    public static boolean isEnabled() {
        Context context = AppSupport.getHost().getApplication();
        return !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_key_disable_error_reporting), false);
    }
}
