/*
 * A linear layout manager that turns off predictive item animations and catches
 * index-out-of-bounds errors from layout and vertical scrolling, logging them without rethrowing.
 * The context is kept only so the logged messages identify the screen.
 */
package com.garvelin.android.utils.widgets;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvelin.android.utils.AppSupport;

    public class RecyclerViewLinearLayout extends LinearLayoutManager {

        private final static String TAG = RecyclerViewLinearLayout.class.getSimpleName();
        private final Context context;

        public RecyclerViewLinearLayout(Context context) {
            super(context);
            this.context = context;
        }


        @Override
        public boolean supportsPredictiveItemAnimations() {
            // With predictive animations off, RecyclerView does not run the extra pre-layout pass
            // for them.
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // When the index error is caught, this layout pass ends after logging, so children
                // may stay partly laid out until the next pass.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException exception) {
                AppSupport.logMessage("Got IndexOutOfBoundsException with context " + context);
                Log.e(TAG, "met a IOOBE in RecyclerView", exception);
                AppSupport.logException(exception);
            }
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                return super.scrollVerticallyBy(dy, recycler, state);
            } catch (IndexOutOfBoundsException exception) {
                Log.e(TAG, "met an IOOBE in RecyclerView", exception);
                AppSupport.logMessage("Got IndexOutOfBoundsException with context " + context);
                AppSupport.logException(exception);
            } catch (IllegalStateException exception) {
                String message = "Got illegal state exception with context " + context;
                AppSupport.logMessage(message);
                // Illegal-state errors are not absorbed; they are rethrown with the context in the
                // message so the report identifies the screen.
                throw new IllegalStateException(message, exception);
            }
            // Reached only after an index error; returning 0 tells RecyclerView that no distance
            // was scrolled.
            return 0;
        }
    }
