package com.gardelia.video.castitall.intro;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Builds the intro's slides. A slide shows a title, an image, and up to two texts (either may be
 * null), over its background colour; its status bar colour is applied while it is shown.
 */
public class IntroSlideFactory {

    public static final IntroSlideFactory builder = new IntroSlideFactory();

    public Fragment build(CharSequence title, CharSequence description, int imageRes, int bgColor,
                          int titleColor, int descriptionColor, int statusBarColor, CharSequence note) {
        Bundle args = new Bundle();
        args.putCharSequence(IntroSlide.ARG_TITLE, title);
        args.putCharSequence(IntroSlide.ARG_DESCRIPTION, description);
        args.putCharSequence(IntroSlide.ARG_NOTE, note);
        args.putInt(IntroSlide.ARG_IMAGE, imageRes);
        args.putInt(IntroSlide.ARG_BG_COLOR, bgColor);
        args.putInt(IntroSlide.ARG_TITLE_COLOR, titleColor);
        args.putInt(IntroSlide.ARG_DESCRIPTION_COLOR, descriptionColor);
        args.putInt(IntroSlide.ARG_STATUS_BAR_COLOR, statusBarColor);
        IntroSlide slide = new IntroSlide();
        slide.setArguments(args);
        return slide;
    }
}
