/*
 * An image view that clips its drawing to a rounded rectangle covering the whole view.
 */
package com.garvelin.android.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.garvelin.android.utils.UiUtils;

public class RoundedCornersImageView extends AppCompatImageView {
    /**
     * Shared by every instance. A negative value means unset, and the first draw replaces it with
     * 2 dp, so a value set before that first draw is used by all of these views.
     */
    public static float cornerRadius = -1.0f;

    public RoundedCornersImageView(Context context) {
        super(context);
    }

    public RoundedCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCornersImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius < 0) {
            cornerRadius = UiUtils.dpToPx(2);
        }
        // The path is rebuilt on every draw so it always matches the view's current size.
        final Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
