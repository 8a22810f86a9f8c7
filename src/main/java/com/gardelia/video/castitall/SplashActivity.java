/*
 * Launch router: on the first run it records that the intro was shown and opens Intro, on later
 * runs it goes straight to bookmarks or the browser, and it finishes itself either way.
 */
package com.gardelia.video.castitall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gardelia.video.castitall.bookmarks.BookmarksActivity;
import com.gardelia.video.castitall.intro.Intro;

public class SplashActivity extends AppCompatActivity {


    /**
     * Opens BookmarksActivity when AppSettings.getStartOnBookmarks() is set, otherwise WebBrowser,
     * and finish() then removes the calling activity from the back stack.
     */
    public static void startNextScreen(Activity act) {
        if (AppSettings.getStartOnBookmarks()) {
            Intent intent = new Intent(act, BookmarksActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            act.startActivity(intent);
            act.finish();
        } else {
            Intent intent = new Intent(act, WebBrowser.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            act.startActivity(intent);
            act.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = AppPrefs.getPreferences(this);
        boolean shown = prefs.getBoolean("pref.intro.shown", false);
        if (!shown) {
            // The flag is stored before Intro starts, so an interrupted intro is not shown again
            // on the next launch.
            AppPrefs.putBoolean(this, "pref.intro.shown", true);
            Intent intro = new Intent(this, Intro.class);
            startActivity(intro);
            finish();
        } else {
            startNextScreen(this);
        }
    }
}
