/*
 * Keeps a view's own alpha in a view tag so a transition alpha can be applied and read back as a
 * factor of it. It also sets view bounds directly and builds matrices between a view's coordinates
 * and those of its topmost View ancestor. The alpha getters and setters scale by whatever
 * saveAlpha stored, and clearSavedAlpha drops that value.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

/**
 * Helpers for transition alpha, view frames and view matrices.
 */
class ViewTransformHelper {

    /**
     * The saved value is dropped only for a VISIBLE view; an INVISIBLE or GONE view keeps it.
     */
    public void clearSavedAlpha(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setTag(ViewIds.save_non_transition_alpha, null);
        }
    }

    /**
     * With a saved alpha of 0.8, a transition alpha of 0.5 gives a view alpha of 0.4; without a
     * saved value the view alpha is 0.5.
     */
    public void setTransitionAlpha(final View view, final float alpha) {
        Float saveAlpha = (Float) view.getTag(ViewIds.save_non_transition_alpha);
        if (saveAlpha != null) {
            view.setAlpha(saveAlpha * alpha);
        } else {
            view.setAlpha(alpha);
        }
    }

    public void setFrame(final View view, final int left, final int top, final int right,
                         final int bottom) {
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }

    /**
     * Recurses to the top ancestor first, so the matrix is built outermost first and maps points
     * in this view to that ancestor. For a view at left 10 inside a parent scrolled right by 5,
     * local x 0 maps to parent x 5.
     */
    public void getMatrixToAncestor(final View view, final Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            getMatrixToAncestor(parentView, matrix);
            // Undo the scrolling that the child sees relative to the parent.
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        Matrix childMatrix = view.getMatrix();
        if (!childMatrix.isIdentity()) {
            matrix.preConcat(childMatrix);
        }
    }

    /**
     * Undoes the factor set by setTransitionAlpha: a view alpha of 0.4 with a saved 0.8 reads back
     * as 0.5.
     */
    public float getTransitionAlpha(final View view) {
        Float savedAlpha = (Float) view.getTag(ViewIds.save_non_transition_alpha);
        if (savedAlpha != null) {
            // Divide out the saved non-transition alpha
            return  view.getAlpha() / savedAlpha;
        } else {
            return view.getAlpha();
        }
    }

    /**
     * Maps the other way: it subtracts the offsets and concatenates the inverse of each view matrix. A
     * matrix that cannot be inverted is skipped.
     */
    public void postTransformMatrix(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            postTransformMatrix(parentView, matrix);
            matrix.postTranslate(parentView.getScrollX(), parentView.getScrollY());
        }
        matrix.postTranslate(-view.getLeft(), -view.getTop());
        Matrix childMatrix = view.getMatrix();
        if (!childMatrix.isIdentity()) {
            Matrix inverse = new Matrix();
            if (childMatrix.invert(inverse)) {
                matrix.postConcat(inverse);
            }
        }
    }

    /**
     * Only the first call stores the alpha, so later calls do not save a value already scaled by a
     * transition.
     */
    public void saveAlpha(final View view) {
        if (view.getTag(ViewIds.save_non_transition_alpha) == null) {
            view.setTag(ViewIds.save_non_transition_alpha, view.getAlpha());
        }
    }

}
