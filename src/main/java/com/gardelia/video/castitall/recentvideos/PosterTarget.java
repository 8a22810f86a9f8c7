package com.gardelia.video.castitall.recentvideos;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.garvelin.android.utils.UiThreadUtils;

import unnamed.BitmapScaler;
import unnamed.ds;
import unnamed.is;

/**
 * Image load target tied to one holder and one item index; results apply only while the holder
 * still shows that index.
 */
class PosterTarget extends ds<Bitmap> {
    final RecentVideosAdapter adapter;
    final RecentVideosAdapter.VideoViewHolder holder;
    final int position;

    PosterTarget(RecentVideosAdapter recentVideosAdapter, RecentVideosAdapter.VideoViewHolder videoViewHolder, int i) {
        this.adapter = recentVideosAdapter;
        this.holder = videoViewHolder;
        this.position = i;
    }

    @Override
    public void a(Bitmap bitmap, is<? super Bitmap> transition) {
        // The holder may have been recycled for another item meanwhile
        if (this.adapter.isAtPosition(this.holder, this.position)) {
            // Scaled to the square posterSize fixed when the adapter was built.
            Bitmap scaled = BitmapScaler.scale(bitmap, this.adapter.posterSize, this.adapter.posterSize);
            this.holder.posterView.setImageBitmap(scaled);
            return;
        }
        // Otherwise the row is rebound on the UI thread, which starts a new load for whichever
        // holder shows it now.
        UiThreadUtils.runOnUiThread(new PosterRefreshRunnable(this));
    }

    @Override
    public void a(Drawable drawable) {
        super.a(drawable);
        // Restores the placeholder only if the holder still shows this item.
        this.adapter.resetPlaceholder(this.holder, this.position);
    }

    @Override
    public void c(Drawable drawable) {
        super.c(drawable);
        // Same position check as above before restoring the placeholder.
        this.adapter.resetPlaceholder(this.holder, this.position);
    }
}
