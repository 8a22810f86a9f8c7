/*
 * Implements OverlayHost by forwarding add and remove to the ViewOverlay of one View.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

// Adds and removes drawables on the view's overlay
class ViewOverlayWrapper implements OverlayHost
{
    private final ViewOverlay overlay;

    ViewOverlayWrapper(View view)
    {
        // Fetched once, so every later call acts on this same overlay, which draws over the view's
        // content.
        overlay = view.getOverlay();
    }

    @Override
    public void add(Drawable drawable)
    {
        overlay.add(drawable);
    }

    @Override
    public void remove(Drawable drawable)
    {
        overlay.remove(drawable);
    }
}
