package com.gardelia.video.castitall.queue;

import android.view.View;

import unnamed.NullChecks;
import unnamed.OneArgFunction;

/** Click listener that invokes the given function with the clicked view. */
final class ActionClickListener implements View.OnClickListener {
    /**
     * Called on every click; the value it returns is only null-checked, never used.
     */
    private final OneArgFunction action;

    /**
     * @param action An action to perform when the view is clicked.
     */
    ActionClickListener(OneArgFunction action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // A null result from action fails this check, even though the value is discarded.
        NullChecks.checkResultNotNull(action.invoke(view), "invoke(...)");
    }
}
