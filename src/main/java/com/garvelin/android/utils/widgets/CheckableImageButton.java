/*
 * An image button that can report checkable and checked drawable states, so a state-list drawable
 * can choose images for them, and that starts any frame animation the state list selects. Setting
 * either flag refreshes the drawable state. That rebuilds the state through onCreateDrawableState
 * and then runs drawableStateChanged, which starts the animation.
 */
package com.garvelin.android.utils.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

import com.garvelin.android.utils.AppSupport;

public class CheckableImageButton extends AppCompatImageButton implements Checkable {
    private static final String TAG = CheckableImageButton.class.getName();
    /**
     * Both flags start false. Checked is not gated by checkable, so setChecked and toggle still
     * work when the button is not checkable.
     */
    private boolean checked=false;
    private boolean checkable=false;

    /**
     * Single-entry arrays merged into the drawable state; onCreateDrawableState reserves one extra
     * slot for each of them.
     */
    private final static int[] CHECKED_STATE_SET   = {android.R.attr.state_checked};
    private final static int[] CHECKABLE_STATE_SET = {android.R.attr.state_checkable};

    public CheckableImageButton(Context context) {
        super(context);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged ()
    {
        super.drawableStateChanged();
        try {
            // Start the current state's animation if it is not running yet
            Drawable drawable = getDrawable();
            // Only a StateListDrawable is inspected, and its current child is the one matching the
            // state just computed. An animation that is already running is left alone, so it does
            // not restart on every state change.
            if(drawable instanceof StateListDrawable) {
                Drawable current = ((StateListDrawable) drawable).getCurrent();
                if (current != null && current instanceof AnimationDrawable) {
                    AnimationDrawable animation = (AnimationDrawable)current;
                    if(!animation.isRunning()) {
                        animation.start();
                    }
                }
            }
        }catch (Throwable t) {
            Log.w(TAG, "Unexpected excetion starting animation", t);
            AppSupport.logException(t);
        }
    }

    public boolean isCheckable ()
    {
        return checkable;
    }

    @Override public boolean isChecked ()
    {
        return checked;
    }

    @Override public int[] onCreateDrawableState (int extraSpace)
    {
        // Two extra slots are requested so mergeDrawableStates has room in the returned array for
        // the added states.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        // Up to two states are added, matching the reserved slots; when both flags are true
        // both checkable and checked are reported.
        if (isCheckable()) {
            mergeDrawableStates(drawableState, CHECKABLE_STATE_SET);
        }
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        refreshDrawableState();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        // Goes through setChecked so that the drawable state refresh happens as well.
        setChecked(!isChecked());
    }

}
