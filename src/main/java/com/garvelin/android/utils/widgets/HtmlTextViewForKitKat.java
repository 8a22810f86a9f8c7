/*
 * A text view that parses its text as HTML on versions from KitKat up to but not including
 * Lollipop, and dims itself to 54% opacity on anything older than Lollipop.
 */
package com.garvelin.android.utils.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvelin.android.utils.PermissionUtils;

public class HtmlTextViewForKitKat extends AppCompatTextView {
    public HtmlTextViewForKitKat(Context context) {
        super(context);
    }

    public HtmlTextViewForKitKat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextViewForKitKat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The text is turned into a String before parsing, so any spans it already had are dropped
        // in that version range.
        if (PermissionUtils.isKitKatOrNewer && !PermissionUtils.isLollipopOrNewer) {
            super.setText(Html.fromHtml(text.toString()), type);
        } else {
            super.setText(text, type);
        }
        // The alpha is applied again on every setText call, not just once.
        if (!PermissionUtils.isLollipopOrNewer) {
            setAlpha((float) 0.54);
        }
    }
}
