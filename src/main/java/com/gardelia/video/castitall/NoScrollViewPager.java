/*
 * ViewPager whose pages cannot be changed by swiping: it neither intercepts nor consumes touch
 * events, so touches reach the page's children and page changes come only from code. An
 * IllegalArgumentException thrown while drawing is logged and reported instead of propagating.
 */
package com.gardelia.video.castitall;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.garvelin.android.utils.AppSupport;

public class NoScrollViewPager extends ViewPager {

	private static final String logTag = NoScrollViewPager.class.getSimpleName();
	
	public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NoScrollViewPager(Context context) {
    	super(context);
	}

	/**
	 * Returning false leaves every gesture to the child views.
	 */
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never allow swiping to switch between pages
        return false;
    }

    /**
     * false means the pager never consumes a touch itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Never allow swiping to switch between pages
        return false;
    }

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (IllegalArgumentException e) {
			AppSupport.logException(e);
			Log.w(logTag, e);
		}
	}
}
