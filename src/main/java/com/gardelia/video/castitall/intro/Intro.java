/*
 * Runs the first-launch walkthrough as an AppIntro activity. onCreate builds six slides in a fixed
 * order and styles the skip and done buttons. Skip, done and any other call to finish() all lead
 * through openSplash, which sets the static PermissionUtils.introFinished flag and then calls
 * SplashActivity.startNextScreen. finish() reads that same flag: an activity closed before the
 * flag is set goes through onDonePressed first, and one closed after it does not repeat that step.
 */
package com.gardelia.video.castitall.intro;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.SplashActivity;
import com.garvelin.android.utils.PermissionUtils;

import unnamed.ColorResolver;

public class Intro extends com.github.paolorotolo.appintro.AppIntro {

    /**
     * Each slide is kept in its own field after onCreate. Nothing else in this class reads these
     * fields back.
     */
    private Fragment findVideosSlide;
    private Fragment browseSlide;
    private Fragment startVideoSlide;
    private Fragment connectSlide;
    private Fragment subtitlesSlide;
    private Fragment supportSlide;

    /**
     * Both the onSkipPressed and onDonePressed overrides end here, so either way out of the intro continues through
     * SplashActivity.startNextScreen.
     */
    private void openSplash() {
        // The flag is set before startNextScreen runs. If the next screen leads to finish() on
        // this activity, finish() already sees the flag and does not call onDonePressed again.
        PermissionUtils.introFinished = true;
        SplashActivity.startNextScreen(this);
    }

    @Override
    public void onSlideChanged(Fragment currentFragment, Fragment nextFragment) {
        super.onSlideChanged(currentFragment, nextFragment);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        openSplash();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        openSplash();
    }

    @Override
    public void finish() {
        // While PermissionUtils.introFinished is still unset, closing the activity by any path
        // runs onDonePressed(null) before super.finish().
        if (!PermissionUtils.introFinished) {
            // This class's onDonePressed never reads currentFragment itself; the null is only
            // handed on to super.onDonePressed before openSplash runs.
            onDonePressed(null);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved once and reused as the two white color arguments of every slide.
        int white = ColorResolver.resolve(this, R.color.white);
        // Arguments run as title, description, image, four colors, then a final string. The first
        // and last slides put their text in the second argument with null last. The four middle
        // slides pass null second and their text last. This title is also formatted with the app
        // name.
        findVideosSlide = com.gardelia.video.castitall.intro.IntroSlideFactory.builder.build(
                getString(R.string.welcome_to_message_start_screen, getString(R.string.app_name)),
                getString(R.string.intro_description_find_videos_on_the_web),
                R.drawable.slide01,
                ColorResolver.resolve(this, R.color.blue_800),
                white,
                white,
                ColorResolver.resolve(this, R.color.blue_900), null);
        // Slides appear in the order addSlide is called, so moving these calls reorders the
        // walkthrough.
        addSlide(findVideosSlide);

        browseSlide = com.gardelia.video.castitall.intro.IntroSlideFactory.builder.build(
                getString(R.string.intro_title_browse),
                null,
                R.drawable.onboarding_1,
                ColorResolver.resolve(this, R.color.deep_purple_500),
                white,
                white,
                ColorResolver.resolve(this, R.color.deep_purple_700),
                getString(R.string.intro_description_go_to_site));
        addSlide(browseSlide);

        startVideoSlide = com.gardelia.video.castitall.intro.IntroSlideFactory.builder.build(
                getString(R.string.intro_title_start_video),
                null,
                R.drawable.onboarding_2,
                ColorResolver.resolve(this, R.color.teal_300),
                white,
                white,
                ColorResolver.resolve(this, R.color.teal_700),
                getString(R.string.intro_description_play_video));
        addSlide(startVideoSlide);

        connectSlide = com.gardelia.video.castitall.intro.IntroSlideFactory.builder.build(
                getString(R.string.intro_title_connect),
                null,
                R.drawable.onboarding_3,
                ColorResolver.resolve(this, R.color.blue_800),
                white,
                white,
                ColorResolver.resolve(this, R.color.blue_900),
                getString(R.string.intro_description_send_it));
        addSlide(connectSlide);

        subtitlesSlide = com.gardelia.video.castitall.intro.IntroSlideFactory.builder.build(
                getString(R.string.intro_title_subtitles),
                null,
                R.drawable.onboarding_4,
                ColorResolver.resolve(this, R.color.deep_purple_500),
                white,
                white,
                ColorResolver.resolve(this, R.color.deep_purple_700),
                getString(R.string.intro_description_playback));
        addSlide(subtitlesSlide);

        supportSlide = com.gardelia.video.castitall.intro.IntroSlideFactory.builder.build(
                getString(R.string.intro_title_support),
                getString(R.string.intro_description_support),
                R.drawable.slide03,
                ColorResolver.resolve(this, R.color.teal_300),
                white,
                white,
                ColorResolver.resolve(this, R.color.teal_700), null);
        addSlide(supportSlide);

        // Hides the status bar while the intro is on screen.
        showStatusBar(false);
        setSkipText(getText(R.string.intro_skip));
        setDoneText(getText(R.string.intro_done));
    }
}
