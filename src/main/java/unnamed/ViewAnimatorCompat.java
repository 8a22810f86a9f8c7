/*
 * Wraps a View's ViewPropertyAnimator behind a weak reference, so chained setters can configure
 * duration, delay, translation, alpha, interpolator and listeners without keeping the view alive.
 * Each call does nothing once the view has been collected, and the setters return this for
 * chaining. Animator callbacks are adapted into ViewPropertyAnimatorListener calls that receive
 * the view. Below API 16, setListener2 stores the caller's listener in a view tag and installs
 * CompatListener, which runs one-shot start and end actions, restores a saved layer type, and then
 * forwards to the tagged listener.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;

import java.lang.ref.WeakReference;

public final class ViewAnimatorCompat {
    /**
     * One-shot actions that CompatListener runs and clears on start and on end, respectively.
     */
    Runnable startAction = null;
    Runnable endAction = null;
    /**
     * Layer type to restore when the animation ends; -1 means none is saved.
     */
    int layerType = -1;
    private WeakReference<View> viewRef;

    /**
     * Listener used before API 16: forwards the callbacks to the listener stored in the view's tag
     * and runs the pending start/end actions.
     */
    static class CompatListener implements ViewPropertyAnimatorListener {
        /**
         * Set once an end callback finishes and reset on start; below API 16 it stops a second end
         * callback from running the end action again.
         */
        boolean ended;
        ViewAnimatorCompat owner;

        CompatListener(ViewAnimatorCompat viewAnimatorCompat) {
            this.owner = viewAnimatorCompat;
        }

        @Override
        public void onAnimationStart(View view) {
            ViewPropertyAnimatorListener viewAnimatorListener;
            this.ended = false;
            // While a layer type is saved, the view is switched to layer type 2 for the length of
            // the animation.
            if (this.owner.layerType > -1) {
                view.setLayerType(2, null);
            }
            ViewAnimatorCompat viewAnimatorCompat = this.owner;
            Runnable runnable = viewAnimatorCompat.startAction;
            if (runnable != null) {
                // The action is cleared before it runs, so a repeated start cannot run it twice.
                viewAnimatorCompat.startAction = null;
                runnable.run();
            }
            // The caller's listener lives in this tag, put there by setListener2; a tag value of
            // any other type is ignored.
            Object tag = view.getTag(2113929216);
            if (tag instanceof ViewPropertyAnimatorListener) {
                viewAnimatorListener = (ViewPropertyAnimatorListener) tag;
            } else {
                viewAnimatorListener = null;
            }
            if (viewAnimatorListener != null) {
                viewAnimatorListener.onAnimationStart(view);
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewPropertyAnimatorListener viewAnimatorListener;
            // Puts back the saved layer type and clears it, so a later end does not restore it
            // again.
            if (this.owner.layerType > -1) {
                view.setLayerType(this.owner.layerType, null);
                this.owner.layerType = -1;
            }
            // Below API 16, an end that follows one already handled is dropped; the layer type has
            // still been restored above.
            if (Build.VERSION.SDK_INT < 16 && this.ended) {
                return;
            }
            ViewAnimatorCompat viewAnimatorCompat = this.owner;
            Runnable runnable = viewAnimatorCompat.endAction;
            if (runnable != null) {
                viewAnimatorCompat.endAction = null;
                runnable.run();
            }
            Object tag = view.getTag(2113929216);
            if (tag instanceof ViewPropertyAnimatorListener) {
                viewAnimatorListener = (ViewPropertyAnimatorListener) tag;
            } else {
                viewAnimatorListener = null;
            }
            if (viewAnimatorListener != null) {
                viewAnimatorListener.onAnimationEnd(view);
            }
            this.ended = true;
        }

        @Override
        public void onAnimationCancel(View view) {
            ViewPropertyAnimatorListener viewAnimatorListener;
            // Cancel only forwards; the end action and the ended flag are left to onAnimationEnd.
            Object tag = view.getTag(2113929216);
            if (tag instanceof ViewPropertyAnimatorListener) {
                viewAnimatorListener = (ViewPropertyAnimatorListener) tag;
            } else {
                viewAnimatorListener = null;
            }
            if (viewAnimatorListener != null) {
                viewAnimatorListener.onAnimationCancel(view);
            }
        }
    }

    ViewAnimatorCompat(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    public long getDuration2() {
        View view = this.viewRef.get();
        if (view != null) {
            return view.animate().getDuration();
        }
        // Returns 0 once the view has been collected, rather than any animator default.
        return 0L;
    }

    public ViewAnimatorCompat setDuration2(long j) {
        View view = this.viewRef.get();
        if (view != null) {
            view.animate().setDuration(j);
        }
        return this;
    }

    public ViewAnimatorCompat setStartDelay2(long j) {
        View view = this.viewRef.get();
        if (view != null) {
            view.animate().setStartDelay(j);
        }
        return this;
    }

    public ViewAnimatorCompat setTranslationY(float f) {
        View view = this.viewRef.get();
        if (view != null) {
            view.animate().translationY(f);
        }
        return this;
    }

    public ViewAnimatorCompat setAlpha(float f) {
        View view = this.viewRef.get();
        if (view != null) {
            view.animate().alpha(f);
        }
        return this;
    }

    public ViewAnimatorCompat setInterpolator2(Interpolator interpolator) {
        View view = this.viewRef.get();
        if (view != null) {
            view.animate().setInterpolator(interpolator);
        }
        return this;
    }

    /**
     * Adapts Animator callbacks to the given listener, passing the wrapped view instead of the
     * Animator; a null listener clears any listener on the view's animator.
     */
    private void bindListener(final View view, final ViewPropertyAnimatorListener viewAnimatorListener) {
        if (viewAnimatorListener != null) {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    viewAnimatorListener.onAnimationCancel(view);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    viewAnimatorListener.onAnimationEnd(view);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    viewAnimatorListener.onAnimationStart(view);
                }
            });
        } else {
            view.animate().setListener(null);
        }
    }

    public ViewAnimatorCompat setUpdateListener2(final ViewPropertyAnimatorUpdateListener viewUpdateListener) {
        final View view = this.viewRef.get();
        // Below API 19 this call does nothing; a null listener clears any existing update
        // listener.
        if (view != null && Build.VERSION.SDK_INT >= 19) {
            ValueAnimator.AnimatorUpdateListener animatorUpdateListener = null;
            if (viewUpdateListener != null) {
                animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        viewUpdateListener.onAnimationUpdate(view);
                    }
                };
            }
            view.animate().setUpdateListener(animatorUpdateListener);
        }
        return this;
    }

    public ViewAnimatorCompat setListener2(ViewPropertyAnimatorListener viewAnimatorListener) {
        View view = this.viewRef.get();
        if (view != null) {
            // From API 16 the listener is bound directly; below that, CompatListener sits in
            // between so the start and end actions and the layer type are handled.
            if (Build.VERSION.SDK_INT >= 16) {
                bindListener(view, viewAnimatorListener);
            } else {
                // A null listener is stored as well, which leaves CompatListener with nothing to
                // forward to.
                view.setTag(2113929216, viewAnimatorListener);
                bindListener(view, new CompatListener(this));
            }
        }
        return this;
    }

    public void start2() {
        View view = this.viewRef.get();
        if (view != null) {
            view.animate().start();
        }
    }

    public void cancel2() {
        View view = this.viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }
}
