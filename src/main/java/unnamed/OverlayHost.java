package unnamed;

import android.graphics.drawable.Drawable;

/**
 * An overlay that drawables are added to and removed from.
 */
interface OverlayHost {
    void add(Drawable drawable);

    void remove(Drawable drawable);
}
