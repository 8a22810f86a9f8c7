/*
 * Receives Glide's bitmap for one poster and applies it only while the holder still shows the row
 * the load began for. Otherwise it asks the adapter to re-bind that row. Load start and failure
 * both fall back to the placeholder under the same holder check.
 */
package com.gardelia.video.castitall.download;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.garvelin.android.utils.UiUtils;

import com.garvelin.android.utils.BitmapUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class PosterTarget extends SimpleTarget<Bitmap> {
    final DownloadsAdapter adapter;
    final AppCompatImageView view;
    final RecyclerView.ViewHolder holder;
    final int position;

    PosterTarget(DownloadsAdapter adapter, @NonNull AppCompatImageView view, @NonNull RecyclerView.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.view = view;
        this.holder = holder;
        this.position = position;
    }

    /**
     * A result for a holder that now shows another row is not drawn there. Instead the original
     * position is refreshed on the UI thread, and that rebind starts a fresh load.
     */
    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
        if (adapter.isHolderAtPosition(holder, position)) {
            Bitmap croppedBitmap = BitmapUtils.crop(bitmap, adapter.posterSize, adapter.posterSize);
            view.setImageBitmap(croppedBitmap);
        } else {
            UiUtils.runOnUiThread(new PosterRefreshTask(this));
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        adapter.showPlaceholder(view, holder, position);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        adapter.showPlaceholder(view, holder, position);
    }
}
