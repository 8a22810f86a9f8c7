/*
 * Callbacks for a view being attached or detached, added to OverlayHost.
 */
package unnamed;

import android.view.View;

interface ViewLifecycleListener extends OverlayHost {
    void onViewAttached(View view);

    void onViewDetached(View view);
}
