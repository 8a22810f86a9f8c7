/*
 * Glide bitmap target for one poster load, holding the adapter, holder and list position captured
 * at bind time. Each callback first asks the adapter whether the holder still shows that position.
 * On a match, the holder gets the cropped bitmap or the placeholder. A bitmap that arrives late
 * for a reused holder instead schedules a rebind of its original row.
 */
package com.gardelia.video.castitall.recentvideos;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.garvelin.android.utils.UiUtils;

import com.garvelin.android.utils.BitmapUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class PosterTarget extends SimpleTarget<Bitmap> {
    final RecentVideosAdapter adapter;
    final RecentVideosAdapter.VideoViewHolder holder;
    final int position;

    PosterTarget(RecentVideosAdapter recentVideosAdapter, RecentVideosAdapter.VideoViewHolder videoViewHolder, int i) {
        this.adapter = recentVideosAdapter;
        this.holder = videoViewHolder;
        this.position = i;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // The holder may have been recycled for another item meanwhile
        if (this.adapter.isAtPosition(this.holder, this.position)) {
            // Crops to a square of posterSize pixels, the edge the adapter chose from its layout
            // manager when it was constructed.
            Bitmap scaled = BitmapUtils.crop(bitmap, this.adapter.posterSize, this.adapter.posterSize);
            this.holder.posterView.setImageBitmap(scaled);
            return;
        }
        UiUtils.runOnUiThread(new PosterRefreshRunnable(this));
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        super.onLoadFailed(drawable);
        this.adapter.resetPlaceholder(this.holder, this.position);
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        super.onLoadStarted(drawable);
        this.adapter.resetPlaceholder(this.holder, this.position);
    }
}
