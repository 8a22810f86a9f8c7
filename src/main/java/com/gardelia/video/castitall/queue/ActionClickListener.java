package com.gardelia.video.castitall.queue;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Click listener that invokes the given function with the clicked view. */
final class ActionClickListener implements View.OnClickListener {
    /**
     * Called on every click; the value it returns is only null-checked, never used.
     */
    private final Function1 action;

    /**
     * @param action An action to perform when the view is clicked.
     */
    ActionClickListener(Function1 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // A null result from action fails this check, even though the value is discarded.
        Intrinsics.checkNotNullExpressionValue(action.invoke(view), "invoke(...)");
    }
}
