/*
 * Fades a view in or out as a Visibility transition by animating the view's transition alpha
 * through ViewUtils. captureStartValues stores the current transition alpha under a key, and
 * onAppear and onDisappear read it back through getStartAlpha to choose the start value.
 * createFadeAnimator then builds the ObjectAnimator and attaches two listeners. The animator
 * listener may put the view on a hardware layer while it runs. At the end, both listeners set the
 * transition alpha back to 1.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;
import androidx.transition.Visibility;

public class FadeTransition extends Visibility {

	/**
	 * Constructor using the fade mode.
	 */
	public FadeTransition(int fadeMode) {
		setMode(fadeMode);
	}

	/**
	 * Moves a view with overlapping rendering onto a hardware layer only while the animation runs.
	 * It records whether it made that change, so onAnimationEnd removes only a layer it set itself
	 * and leaves any layer set elsewhere in place.
	 */
	private static class HardwareLayerListener extends AnimatorListenerAdapter {
		private final View view;
		private boolean layerChanged = false;

		HardwareLayerListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			ViewUtils.setTransitionAlpha(view, 1f);
			if (layerChanged) {
				view.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}

		@Override
		public void onAnimationStart(Animator animator) {
			if (ViewCompat.hasOverlappingRendering(view)) {
				if (view.getLayerType() == View.LAYER_TYPE_NONE) {
					layerChanged = true;
					view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}
		}
	}

	/**
	 * Returns the alpha saved by captureStartValues, or the fallback when there are no start
	 * values or no saved entry.
	 */
	private static float getStartAlpha(TransitionValues startValues, float fallbackAlpha) {
		if (startValues != null) {
			Float startAlpha = (Float) startValues.values.get("android:fade:transitionAlpha");
			if (startAlpha != null) {
				return startAlpha;
			}
		}
		return fallbackAlpha;
	}

	private Animator createFadeAnimator(final View view, float startAlpha, float endAlpha) {
		// When the start and end alphas are equal, nothing animates and no listeners are attached.
		if (startAlpha == endAlpha) {
			// No change, return null
			return null;
		}

		// The start alpha must be set first, because ofFloat with a single value animates from the
		// property's current value to that value.
		ViewUtils.setTransitionAlpha(view, startAlpha);

		final ObjectAnimator animator = ObjectAnimator.ofFloat(view, ViewUtils.TRANSITION_ALPHA, endAlpha);

		animator.addListener(new FadeTransition.HardwareLayerListener(view));
		// Runs once for the whole transition: it restores full transition alpha, clears the saved
		// non-transition alpha, and then unregisters itself so later runs of this transition don't
		// repeat it.
		addListener(new NoOpJobListener() {
			@Override
			public void onTransitionEnd(Transition transition) {
				ViewUtils.setTransitionAlpha(view, 1f);
				ViewUtils.clearNonTransitionAlpha(view);
				transition.removeListener(this);
			}
		});

		return animator;
	}

	@Override
	public Animator onAppear(ViewGroup sceneRoot, final View view, TransitionValues startValues, TransitionValues endValues) {
		final float startAlpha = getStartAlpha(startValues, 0f);

		// A captured alpha of exactly 1 would make the fade a no-op, so it starts from 0 instead.
		// For example, 0.4 fades 0.4→1, 1 fades 0→1, and missing start values give 0→1.
		return createFadeAnimator(view, startAlpha == 1f ? 0f : startAlpha, 1f);
	}

	@Override
	public Animator onDisappear(ViewGroup sceneRoot, final View view, TransitionValues startValues, TransitionValues endValues) {
		// Saves the view's non-transition alpha before fading out; the transition-end listener
		// clears it.
		ViewUtils.saveNonTransitionAlpha(view);
		return createFadeAnimator(view, getStartAlpha(startValues, 1f), 0f);
	}

	@Override
	public void captureStartValues(TransitionValues transitionValues) {
		super.captureStartValues(transitionValues);
		transitionValues.values.put("android:fade:transitionAlpha",
				ViewUtils.getTransitionAlpha(transitionValues.view));
	}
}
