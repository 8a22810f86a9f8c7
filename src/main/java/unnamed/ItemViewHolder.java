/*
 * Wraps a container as a ViewOverlayBase and keeps overlayGroup in step with the view lifecycle,
 * adding each view as it attaches and removing it when it detaches.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

class ItemViewHolder extends ViewOverlayBase implements ViewLifecycleListener {

    ItemViewHolder(
            final Context context,
            final ViewGroup container,
            final View view
    ) {
        super(context, container, view);
    }

    static ItemViewHolder wrap(final ViewGroup parent) {
        // The cast throws ClassCastException if ViewOverlayBase.from returns some other subtype
        // for this parent.
        return (ItemViewHolder) ViewOverlayBase.from(parent);
    }

    @Override
    public void onViewAttached(final View view) {
        overlayGroup.add(view);
    }

    @Override
    public void onViewDetached(final View view) {
        overlayGroup.remove(view);
    }

}
