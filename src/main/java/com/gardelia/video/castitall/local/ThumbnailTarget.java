/*
 * Glide target that receives one thumbnail bitmap for a holder and cursor row, and hands it to the
 * adapter only while that holder still shows that row. If the holder has been rebound, the bitmap
 * is not drawn. Instead, a ThumbnailUpdateTask on the UI thread asks the adapter to rebind the
 * original row, which starts a new load into whichever holder now shows it.
 */
package com.gardelia.video.castitall.local;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.garvelin.android.utils.UiUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class ThumbnailTarget extends SimpleTarget<Bitmap> {
    final LocalImagesAdapter adapter;
    final LocalImagesAdapter.ImageViewHolder holder;
    final int position;

    ThumbnailTarget(LocalImagesAdapter adapter, LocalImagesAdapter.ImageViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        //check if holder is associated with the position
        if (adapter.isHolderAtPosition(holder, position)) {
            adapter.showThumbnail(resource, holder);
        } else {
            UiUtils.runOnUiThread(new ThumbnailUpdateTask(this));
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        adapter.showPlaceholder(holder, position);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        adapter.showPlaceholder(holder, position);
    }
}
