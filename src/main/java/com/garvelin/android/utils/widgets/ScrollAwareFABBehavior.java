/*
 * A floating action button behavior for CoordinatorLayout that hides the button while content
 * scrolls down and shows it again when the scroll stops or reverses. Both nested scroll and fling
 * callbacks drive it. A hidden button is set to INVISIBLE, so it keeps receiving the callbacks
 * that bring it back.
 */
package com.garvelin.android.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    private static final String TAG = ScrollAwareFABBehavior.class.getSimpleName();

    /** Keeps the hidden button INVISIBLE rather than GONE so it still receives nested scrolls. */
    private static final FloatingActionButton.OnVisibilityChangedListener HIDE_INVISIBLE =
            new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fab.setVisibility(View.INVISIBLE);
                }
            };

    /**
     * The (Context, AttributeSet) signature lets CoordinatorLayout create the behavior from a
     * layout attribute; both arguments are ignored.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts the scroll when the axes equal exactly the vertical flag or when the parent
        // behavior accepts; this equality test does not match a combined vertical and horizontal
        // mask.
        boolean isVertical = nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
        boolean superResult = super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
        Log.w(TAG, "prescroll " + isVertical + superResult);
        return (isVertical || superResult);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        Log.w(TAG, "consumed " + dyConsumed);
        // Example: a dyConsumed of 12 hides a visible button, while 0 or -5 shows a hidden one, so
        // a scroll event that consumes nothing vertically also brings the button back.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(HIDE_INVISIBLE);
        } else if (dyConsumed <= 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, float velocityX, float velocityY, boolean consumed) {
        Log.w(TAG, "fling " + velocityY);
        // A zero vertical velocity changes nothing here, and the parent's result is returned in
        // every case.
        if (velocityY > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(HIDE_INVISIBLE);
        } else if (velocityY < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {

        // Only a NestedScrollView counts as a dependency, so changes to any other sibling do not
        // trigger dependent-view callbacks.
        if (dependency instanceof NestedScrollView) {
            return true;
        }

        return false;
    }



}
