/*
 * Robolectric tests that drive the app through AppHost, which finds views by shown text or id and
 * acts on them. They check that a FAQ answer expands on click, that the contact form refuses
 * empty, email and number answers and otherwise starts a mailto chooser, and that opening the FAQ
 * for a playback issue shows its answer already expanded. They also check the About links'
 * intents, that three watched videos bring the automatic rate dialog, and that rating hides the
 * drawer's rate item.
 */
package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.help.FAQActivity;
import com.gardelia.video.castitall.host.AppHost;
import com.google.android.material.navigation.NavigationView;
import com.garvelin.android.utils.PlaybackIssue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** About, the FAQ with its expanding answers, the contact form and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AboutTest {
    /** Clicks the shown view and returns what was started (before the host resolves it: a web link would open in the app's own browser, which is registered for links). */
    private static Intent clickForIntent(AppHost host, String key) {
        // The found view may be a label inside a row, so the walk goes up the parents to the first
        // clickable one.
        View v = host.find(key);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // Returns the intent Robolectric recorded for the click; each call takes the next recorded
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void faqAnswersExpandAndTheContactFormSendsAnEmail() throws Exception {
        AppHost host = SettingsTest.startAt("Help");
        assertTrue(host.current() instanceof FAQActivity);
        // No answer is shown until its question is clicked.
        assertNull(host.find("answer"));
        host.act("click The video stops to buffer");
        assertNotNull(host.find("answer"));

        host.act("click contact_us");
        // Sending with an empty field must show the error instead of starting a mail.
        host.act("click Send");
        assertEquals("This field cannot be empty.", String.valueOf(((android.widget.TextView) host.find("textinput_error")).getText()));
        host.act("type edit_text_1 The video on my site does not play");
        Intent chooser = clickForIntent(host, "Send");
        // Send starts a chooser, and the mail intent itself travels inside it as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The subject and the typed text both ride in the mailto address's query.
        assertTrue(mail.getDataString(), mail.getData().getSchemeSpecificPart().startsWith("feedback@mail.example?subject=FAQ Feedback for"));
        assertTrue(mail.getDataString(), mail.getData().getSchemeSpecificPart().contains("The video on my site does not play"));
        assertNull(host.dialog());
    }

    @Test
    public void askedQuestionOpensExpandedAndEmailOrNumberAnswersAreRefused() throws Exception {
        AppHost host = SettingsTest.startAt("Help");
        // Opening the FAQ for BUFFERING shows the screen with that question's answer already
        // expanded; settle runs the pending work first.
        CastItAllApplication.openFaq(host.current(), PlaybackIssue.BUFFERING);
        host.settle();
        assertTrue(host.screen(), host.screen().contains("[answer]"));

        host.act("click contact_us");
        host.act("type edit_text_1 someone@mail.example");
        host.act("click Send");
        assertEquals("An email address is not a valid answer here.", String.valueOf(((android.widget.TextView) host.find("textinput_error")).getText()));
        host.act("type edit_text_1 12345");
        host.act("click Send");
        assertEquals("A number is not a valid answer here.", String.valueOf(((android.widget.TextView) host.find("textinput_error")).getText()));
        Activity faq = host.current();
        host.act("click FAQ");
        // Clicking FAQ opens a new FAQActivity instead of returning the current one.
        assertTrue(host.current() instanceof FAQActivity && host.current() != faq);
    }

    @Test
    public void aboutLinksOpenWatchedVideosBringTheAutoRateDialogAndRatingHidesTheRateItem() throws Exception {
        AppHost host = SettingsTest.startAt("About");
        assertEquals("https://www.app.example/privacypolicy", clickForIntent(host, "Privacy policy").getDataString());
        // The other-app link goes to the store through a market: address.
        assertEquals("market", clickForIntent(host, "Our other app").getData().getScheme());
        for (int i = 0; i < 3; i++) { // three videos watched: the app asks for a rating itself
            CastDatabase.savePlayHistory("Video " + i, "http://example.com/" + i + ".mp4", null, null, null, null, 0, 70000, 100000, null, null, null, null, false);
        }
        host.act("back"); // to a new browser screen
        // The rate dialog comes after asynchronous work, so this polls up to 50 times, 20 ms
        // apart, for its report_problem button.
        for (int i = 0; i < 50 && host.find("report_problem") == null; i++) {
            Thread.sleep(20);
            host.settle();
        }
        host.act("click report_problem");
        assertNotNull(host.find("Contact us"));
        host.act("click Cancel");

        Activity browser = host.current();
        // The automatic dialog records in the preferences that it was shown.
        assertTrue(AppPrefs.getPreferences(browser).getBoolean("webvideo.auto_rate_shown", false));
        NavigationView nav = browser.findViewById(R.id.nav_drawer_items);
        // Opens the rate dialog from the drawer item directly.
        nav.getMenu().performIdentifierAction(R.id.nav_rate_us, 0);
        host.settle();
        Intent store = clickForIntent(host, "rate_app");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // After rating, the drawer's rate item is hidden.
        assertFalse(nav.getMenu().findItem(R.id.nav_rate_us).isVisible());
    }
}
