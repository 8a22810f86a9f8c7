/*
 * Extends Animatable and nests a base callback whose drawable-update hook does nothing by default.
 */
package unnamed;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public interface AnimationCallbacks extends Animatable {
    abstract class DrawableCallback {
        public void onDrawableUpdate(Drawable drawable) {
            // NOOP
        }
    }

}
