/*
 * Runnable posted to the UI thread that marks the target's original row as changed, so
 * RecyclerView rebinds it and starts a fresh thumbnail load.
 */
package com.gardelia.video.castitall.local;

class ThumbnailUpdateTask implements Runnable {
    final ThumbnailTarget target;

    ThumbnailUpdateTask(ThumbnailTarget target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.adapter.notifyItemChanged(target.position);
    }
}
