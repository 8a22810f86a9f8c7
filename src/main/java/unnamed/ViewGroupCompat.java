/*
 * Picks a ViewGroup helper by Android version: API 18 and above use the Api18 classes, while older
 * versions fall back to ItemViewHolder.wrap and ViewGroupSuppressLegacy.
 */
package unnamed;

import android.os.Build;
import android.view.ViewGroup;

class ViewGroupCompat {

    static ViewLifecycleListener getOverlay(ViewGroup viewGroup) {
        // API 18 is the level where ViewGroup.getOverlay became available, so older devices need
        // the wrapper.
        if (Build.VERSION.SDK_INT >= 18) {
            return new ViewGroupOverlayApi18(viewGroup);
        } else {
            return ItemViewHolder.wrap(viewGroup);
        }
    }

    static void setSuppressLayout(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 18) {
            ViewGroupSuppressApi18.setSuppressLayout(viewGroup, suppress);
        } else {
            ViewGroupSuppressLegacy.setSuppressLayout(viewGroup, suppress);
        }
    }
}
