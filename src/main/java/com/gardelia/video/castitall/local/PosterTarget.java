/*
 * Receives the Glide bitmap for one bind of a holder and applies it only while that holder still
 * shows the same row, cropped to a posterSize square. If the holder has moved on, it posts a
 * RefreshRunnable so the original row binds again. Load start and failure show the placeholder
 * under the same check.
 */
package com.gardelia.video.castitall.local;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.garvelin.android.utils.UiUtils;

import com.garvelin.android.utils.BitmapUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class PosterTarget extends SimpleTarget<Bitmap> {
    final LocalVideoAdapter adapter;
    final LocalVideoAdapter.VideoViewHolder holder;
    final int position;

    PosterTarget(LocalVideoAdapter adapter, LocalVideoAdapter.VideoViewHolder holder,
                 int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onResourceReady(Bitmap result, Transition<? super Bitmap> transition) {
        if (adapter.isPositionBound(holder, position)) {
            Bitmap bitmap = BitmapUtils.crop(result,
                    adapter.posterSize, adapter.posterSize);
            holder.poster.setImageBitmap(bitmap);
        } else {
            // The original row is notified again on the UI thread so it rebinds and starts a fresh
            // load.
            UiUtils.runOnUiThread(new RefreshRunnable(this));
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        adapter.showPlaceholder(holder, position);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        adapter.showPlaceholder(holder, position);
    }
}
