/*
 * Interface for objects that supply a View on request.
 */
package com.gardelia.video.castitall;

import android.view.View;

public interface  ViewProvider {

    View getView();
}
