/*
 * Continuation that receives a Boolean from a coroutine and decides whether a slideshow should
 * move on. If the result is false and the slideshow preference is off, it schedules another check;
 * otherwise it compares the time since imageStartTime with the timeout preference and, once that
 * has passed, calls isMediaFeatureEnabled, else it schedules another check. Both continuations use
 * the default dispatcher.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import android.util.Log;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

class SlideCheckCallback implements Continuation<Boolean> {
    final PlaybackController controller;

    SlideCheckCallback(PlaybackController cc) {
        controller = cc;
    }

    @Override
    public void resumeWith(Object result) {
        int secsTillNextImage = AppPreferences.getPrefs(controller.appContext).getInt("pref.slide.timeout", 5);
        boolean isSlideShowEnabled = AppPreferences.getPrefs(controller.appContext).getBoolean("pref.slide.enabled", false);
        // A true result proceeds to the timeout check even when the preference is off.
        if (!((Boolean) result) && !isSlideShowEnabled) {
            Log.d(PlaybackController.TAG, "SLIDE:not a slide show, checking again in case the option changes " + result + ":" + isSlideShowEnabled);
            controller.scheduleImageCheck();
        } else {
            Log.d(PlaybackController.TAG, "SLIDE: going to check timeout of " + secsTillNextImage);
            // With the default 5-second timeout and imageStartTime at 10,000, the slide moves on
            // only once the current time exceeds 15,000.
            if (controller.imageStartTime + secsTillNextImage * 1000 < System.currentTimeMillis()) {
                controller.isMediaFeatureEnabled(new Continuation<Boolean>() {
                    @Override
                    public void resumeWith(Object returnVal) {
                        Log.d(PlaybackController.TAG, "SLIDE: slide has next " + returnVal);
                        controller.setMediaFeatureEnabled(((Boolean) result).booleanValue());
                    }

                    @Override
                    public CoroutineContext getContext() {
                        return Dispatchers.getDefault();
                    }
                });
            } else {
                Log.d(PlaybackController.TAG, "SLIDE: slide not ready for next " + secsTillNextImage + " : " + System.currentTimeMillis() + " : " + controller.imageStartTime);
                controller.scheduleImageCheck();
            }
        }
    }

    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getDefault();
    }
}
