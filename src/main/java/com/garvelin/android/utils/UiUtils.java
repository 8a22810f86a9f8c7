/*
 * Static helpers for Android views: dp and px conversion, visibility and enabled state across many
 * views, keyboard hiding, ripple flashing, and running work on the main thread. A main-looper
 * Handler, created on first use, is shared by the posting helpers; when IS_DEBUG is set, posted
 * work is wrapped to log how long it ran together with a stack frame captured at the call site.
 * isTablet stores its first answer in a static field for the life of the process.
 */
package com.garvelin.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.snackbar.Snackbar;

public class UiUtils {

    /**
     * Read once at class load; it decides whether the runOnUiThread helpers time their runnables.
     */
    public static final boolean IS_DEBUG = PermissionUtils.isDebug();

    private static final String LOG_TAG = UiUtils.class.getSimpleName();

    /**
     * Created on the first getMainHandler call and reused after that.
     */
    private static Handler mainHandler = null;

    /**
     * Null until isTablet is called with a non-null context, then fixed.
     */
    private static Boolean tabletCache = null;

    private UiUtils() {}

    /**
     * Return the px value for the given dp in the current screen density
     * @param px the number of dp to convert to pixels
     * @return the number of px for the given number of dp
     */
    public static int dpToPx(int px) {
        // Uses the system display density, not a context's; the result is truncated, e.g. 10 dp at
        // density 2.625 gives 26.25, returned as 26.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px * density);
    }

    /**
     * Return the number of pixels between y in the window or top of parent and child
     * @param parent the parent view
     * @param child the child view
     * @return the distance along the y axis between the parent and child view
     */
    public static int verticalOffset(View parent, View child) {
        int[] parentCoordinates = getWindowLocation(parent);
        int[] childCoordinates = getWindowLocation(child);

        // Both positions are in window coordinates, so the result is negative when the child's top
        // lies above the parent's.
        return childCoordinates[1] - parentCoordinates[1];
    }

    /**
     * titleID and descriptionID are string resources; the target is shown with fixed white colors,
     * a shadow, tinting and radius 60, and the shown view is returned.
     */
    public static TapTargetView showTapTarget(Activity activity, View itemView, int titleID, int descriptionID, TapTargetView.Listener listener) {
        TapTarget targetView = TapTarget.forView(itemView, activity.getString(titleID), activity.getString(descriptionID));
        targetView.targetCircleColor(android.R.color.white);
        targetView.textColor(android.R.color.white);
        targetView.drawShadow(true);
        targetView.cancelable(true);
        targetView.tintTarget(true);
        targetView.transparentTarget(false);
        targetView.targetRadius(60);
        return TapTargetView.showFor(activity, targetView, listener);
    }

    /**
     * Throw if the calling thread is not the UI thread. Logs an event if it is not the UI thread
     * @throws IllegalStateException if the calling thread is not the UI thread
     */
    public static void checkUiThread() {
        // The exception and event are logged before the throw, so a report exists even if the
        // caller catches it.
        if(!isOnUiThread()) {
            RuntimeException ex = new IllegalStateException("Call requires that you call it from the UI thread. ");
            AppSupport.logException(ex);
            AppSupport.logEvent("ui_thread_ex", PermissionUtils.getThreadInfo(null), null);
            throw ex;
        }
    }

    /**
     * Null entries are skipped.
     */
    public static void setVisibilityAll(int visibility, View... views){
        for(View v: views){
            if(v != null){
                v.setVisibility(visibility);
            }
        }
    }

    /**
     * Uses the window token of the focused view; with no focused view nothing is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //Nothing to hide from if no view currently has focus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public static void hideKeyboardFromWindow(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Every view must be non-null; each one gets the same listener.
     */
    public static void setOnClickListeners(View.OnClickListener listener, View ... views) {
        for(View view : views) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Shows the pressed ripple, then clears the state after 300 ms; new Handler() binds to the
     * calling thread's looper, and any failure is only logged.
     */
    @SuppressLint("NewApi")
    public static void flashRipple(View relativeLayout) {
        try {
            Drawable background = relativeLayout.getBackground();
            // Only backgrounds that are RippleDrawables, on versions where ripples are supported,
            // are touched.
            if(PermissionUtils.SUPPORTS_RIPPLE && background instanceof RippleDrawable){
                final RippleDrawable ripple = (RippleDrawable) background;
                ripple.setState(new int[] {android.R.attr.state_pressed,android.R.attr.state_enabled});
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ripple.setState(new int[] {});
                    }
                }, 300);
            }
        } catch (Throwable e) {
            Log.w(LOG_TAG, "Error starting ripple", e);
            AppSupport.logException(e);
        }
    }

    @SuppressLint("NewApi") @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable background){
        if(view != null) {
            // The PermissionUtils flag picks between setBackground and the older
            // setBackgroundDrawable; a null view is only logged.
            if (PermissionUtils.SUPPORTS_SET_BACKGROUND) {
                view.setBackground(background);
            } else {
                view.setBackgroundDrawable(background);
            }
        } else{
            AppSupport.logException(new Exception("Keep trying to set background on null view"));
        }
    }

    public static void scrollToBottom(final View footerView, final ScrollView root){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The footer's bottom is read when the runnable runs on the main thread, not at
                // call time.
                root.smoothScrollTo(0, footerView.getBottom());
            }
        });
    }

    /**
     * A marquee only scrolls while the view is focused and selected, hence both calls.
     */
    public static void enableMarquee(TextView textView){
        textView.setClickable(true);
        textView.setFocusable(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.requestFocus();
        textView.setSelected(true);
    }

    public static void ellipsizeSnackbar(Snackbar snackbar){
        // Both the action button and the message text are cut to one line ending in an ellipsis.
        TextView button = snackbar.getView().findViewById(ViewIds.snackbar_action);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setMaxLines(1);
        TextView textView = snackbar.getView().findViewById(ViewIds.snackbar_text);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
    }

    /**
     * Always posts, even from the main thread, so the runnable runs after the current message is
     * handled.
     */
    public static void runOnUiThread(Runnable runnable){
        if(! IS_DEBUG) {
            getMainHandler().post(runnable);
        } else{
            // Stack captured on the calling thread so the log names a frame near the caller, not
            // the main looper; the frame at index 3 is used.
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    logRunnableTime(runnable, stackTrace[3]);
                }
            });
        }
    }

    /**
     * Runs the runnable synchronously, measures wall-clock milliseconds, and logs them with the
     * frame's class, method and line; an exception from the runnable skips the log.
     */
    protected static void logRunnableTime(Runnable runnable, StackTraceElement stackTraceElement) {
        long start = System.currentTimeMillis();
        runnable.run();
        long fin = System.currentTimeMillis() - start;
        String message = "UIThread took " + stackTraceElement.getClassName() + "." +
                stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber() + " = " + fin;
        Log.d(LOG_TAG, message);
    }

    /**
     * Updates every descendant depth-first, but not vg itself.
     */
    public static void setEnabledRecursive(boolean isEnabled, ViewGroup vg){
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(isEnabled);
            if (child instanceof ViewGroup) {
                setEnabledRecursive(isEnabled, (ViewGroup) child);
            }
        }
    }

    public static void setVisibleOrGone(boolean b, View ...views) {
        int visibility = b ? View.VISIBLE : View.GONE;
        setVisibilityAll(visibility, views);
    }

    public static boolean isTablet(Context context)
    {
        if(tabletCache == null && context != null) {
            // Cached on first call: smallestScreenWidthDp 600 gives true, 599 gives false; a null
            // context before caching returns false without caching.
            tabletCache = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }
        return tabletCache != null ? tabletCache : false;
    }

    public static boolean isLandscape(Resources resources)
    {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int pxToDp(int px) {
        // Inverse of dpToPx, also truncated: 26 px at density 2.625 is 9.9, returned as 9, so a
        // round trip can lose a unit.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density);
    }

    public static Handler getMainHandler(){
        if(mainHandler == null){
            // Bound to the main looper, so posted work runs on the main thread whatever thread
            // posts it.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Runs inline when already on the main thread, otherwise posts; the debug branch does the same
     * but timed.
     */
    public static void runOnUiThreadSafely(final Runnable runnable) {
        if(! IS_DEBUG) {
            if (isOnUiThread()) {
                runnable.run();
            } else {
                runOnUiThread(runnable);
            }
        } else{
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (isOnUiThread()) {
                logRunnableTime(runnable, stackTrace[3]);
            } else {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        logRunnableTime(runnable, stackTrace[3]);
                    }
                });
            }
        }
    }

    /**
     * Check if an activity is still alive. Most appropriate when dealing with ui code from background threads.
     * @param activity activity to check status
     * @return true if the activity is neither finishing nor destroyed
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }
        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        return !(activity.isFinishing()
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && activity.isDestroyed()));
    }

    private static int[] getWindowLocation(View parent) {
        int[] parentCoordinates = new int[2];
        parent.getLocationInWindow(parentCoordinates);
        return parentCoordinates;
    }

    public static boolean isOnUiThread() {
        // A thread without a looper gets null from myLooper and so counts as not the UI thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isVisible(View view) {
        // INVISIBLE and GONE both give false; parent visibility is not checked.
        return view.getVisibility() == View.VISIBLE;
    }
}
