/*
 * A ViewPager whose draw catches IllegalArgumentException, reports it through
 * AppSupport.logException and logs a warning, so that frame is left undrawn instead of crashing
 * the app.
 */
package com.gardelia.video.castitall.local;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.garvelin.android.utils.AppSupport;

public class LocalVideosPager extends ViewPager {

    private static final String TAG = LocalVideosPager.class.getSimpleName();

    public LocalVideosPager(Context context) {
        super(context);
    }

    public LocalVideosPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // Report and log drawing errors instead of crashing
        try {
            // Only IllegalArgumentException is caught; any other exception thrown while drawing
            // still propagates.
            super.draw(canvas);
        } catch (IllegalArgumentException e) {
            AppSupport.logException(e);
            Log.w(TAG, e);
        }
    }
}
