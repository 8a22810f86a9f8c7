/*
 * Re-binds the row at the target's position so its poster load is started again.
 */
package com.gardelia.video.castitall.download;

import androidx.annotation.NonNull;

class PosterRefreshTask implements Runnable {
    final PosterTarget target;

    PosterRefreshTask(@NonNull PosterTarget target) {
        this.target = target;
    }
    @Override
    public void run() {
        target.adapter.notifyItemChanged(target.position);
    }
}
