package com.gardelia.video.castitall.videolist;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardelia.video.castitall.AdSupportedActivity;
import com.gardelia.video.castitall.videolist.WebVideo.OtherSource;
import com.garvelin.android.utils.MediaUtils;

import unnamed.AsyncTaskRunner;
import unnamed.BitmapUtils;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import unnamed.ds;
import unnamed.is;

/**
 * Receives a loaded poster bitmap for one row and, if needed, starts a background lookup of that
 * row's video dimensions.
 */
class PosterTarget extends ds<Bitmap> {
     final VideoListAdapter adapter;
     final VideoListAdapter.VideoViewHolder holder;
     final int position;
     final boolean adaptive;
     final boolean inDatabase;
     final VideoListAdapter.VideoItem item;
     final OtherSource source;

    PosterTarget(VideoListAdapter videoListAdapter, VideoListAdapter.VideoViewHolder videoViewHolder, int adapterPosition, boolean isAdaptive, boolean inDb, VideoListAdapter.VideoItem videoItem, OtherSource otherSource) {
        super();
        adapter = videoListAdapter;
        holder = videoViewHolder;
        position = adapterPosition;
        adaptive = isAdaptive;
        inDatabase = inDb;
        item = videoItem;
        source = otherSource;
    }

    @Override
    public void a(@NonNull Bitmap resource, @Nullable is<? super Bitmap> transition) {
        // If the holder was recycled meanwhile, the row is rebound instead of drawing this bitmap
        // into another row's view. The bitmap is resized to a posterWidth square.
        if (holder.getAdapterPosition() == position) {
            holder.poster.setImageBitmap(BitmapUtils.resize(resource,
                    adapter.posterWidth,
                    adapter.posterWidth));
        } else {
            adapter.notifyItemChangedOnUi(position);
        }
        // Rows already adaptive or already in the database skip this. A database hit since bind
        // time only needs a rebind.
        if (!adaptive && !inDatabase) {
            if (item.loadDbState()) {

                adapter.notifyItemChangedOnUi(position);
            } else if (item.getDbEntry() == null && !item.isInDatabase() && item.group.getPoster() != null) {
                // Dimensions are probed on the IO scheduler and delivered on the main thread. The
                // observer is handed to the activity as a disposable.
                final String videoUrl = source.getSource();

                AsyncTaskRunner<MediaUtils.WidthHeight> runner =
                        AsyncTaskRunner.create(new VideoListAdapter.VideoSizeFetcher(videoUrl));
                AdSupportedActivity activity = adapter.activity;
                AsyncTaskRunner<MediaUtils.WidthHeight> subscribeOn = runner.runOn(IoScheduler.io());
                AsyncTaskRunner<MediaUtils.WidthHeight> observeOn = subscribeOn.deliverOn(MainThreadScheduler.mainThread());
                VideoSizeObserver observer = new VideoSizeObserver(this);
                observeOn.subscribeWith(observer);
                activity.addDisposable(observer);
            }
        }
    }

    @Override
    public void a(@Nullable Drawable errorDrawable) {
        super.a(errorDrawable);
        adapter.showPlaceholder(holder, position);
    }

    @Override
    public void c(@Nullable Drawable placeholder) {
        super.c(placeholder);
        adapter.showPlaceholder(holder, position);
    }
}
