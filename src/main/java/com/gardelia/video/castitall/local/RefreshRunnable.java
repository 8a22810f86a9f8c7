/*
 * Marks a PosterTarget's original row as changed, so the adapter binds it again.
 */
package com.gardelia.video.castitall.local;

class RefreshRunnable implements Runnable {
    final PosterTarget target;

    RefreshRunnable(PosterTarget target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.adapter.notifyItemChanged(target.position);
    }
}
