/*
 * Posted to the UI thread when a poster bitmap arrives for a holder that has moved on; it asks the
 * adapter to rebind the row the load was meant for.
 */
package com.gardelia.video.castitall.recentvideos;

class PosterRefreshRunnable implements Runnable {
    final PosterTarget target;

    PosterRefreshRunnable(PosterTarget posterTarget) {
        this.target = posterTarget;
    }

    @Override
    public void run() {
        PosterTarget posterTarget = this.target;
        posterTarget.adapter.notifyItemChanged(posterTarget.position);
    }
}
