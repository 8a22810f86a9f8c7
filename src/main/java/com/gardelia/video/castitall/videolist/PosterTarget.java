/*
 * Receives the poster bitmap that Glide loads for one list row, and may start a background size
 * probe for that row's source. On success it crops the bitmap to a posterWidth square and shows it
 * if the holder still sits at the bound position; otherwise it asks the adapter to rebind that
 * position. For rows that were neither adaptive nor marked bad at bind time, it reloads the item's
 * database state. A newly found entry causes a rebind; a missing entry starts a VideoSizeFetcher
 * on the IO scheduler, observed on the main thread by a VideoSizeObserver that the activity keeps
 * as a disposable. Load start and failure show the placeholder through the adapter.
 */
package com.gardelia.video.castitall.videolist;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardelia.video.castitall.AdSupportedActivity;
import com.gardelia.video.castitall.videolist.WebVideo.OtherSource;
import com.garvelin.android.utils.MediaUtils;

import io.reactivex.Observable;
import com.garvelin.android.utils.BitmapUtils;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class PosterTarget extends SimpleTarget<Bitmap> {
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
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // position is the adapter position captured at bind time. A mismatch means the holder was
        // recycled for another row, so the bitmap is not drawn and this row is rebound instead.
        if (holder.getAdapterPosition() == position) {
            holder.poster.setImageBitmap(BitmapUtils.crop(resource,
                    adapter.posterWidth,
                    adapter.posterWidth));
        } else {
            adapter.notifyItemChangedOnUi(position);
        }
        // A database hit found now only needs a rebind. A fresh probe runs only when nothing is
        // stored and the group has a poster.
        if (!adaptive && !inDatabase) {
            if (item.loadDbState()) {

                adapter.notifyItemChangedOnUi(position);
            } else if (item.getDbEntry() == null && !item.isInDatabase() && item.group.getPoster() != null) {
                final String videoUrl = source.getSource();

                Observable<MediaUtils.WidthHeight> runner =
                        Observable.create(new VideoListAdapter.VideoSizeFetcher(videoUrl));
                AdSupportedActivity activity = adapter.activity;
                Observable<MediaUtils.WidthHeight> subscribeOn = runner.subscribeOn(IoScheduler.io());
                Observable<MediaUtils.WidthHeight> observeOn = subscribeOn.observeOn(MainThreadScheduler.mainThread());
                VideoSizeObserver observer = new VideoSizeObserver(this);
                observeOn.subscribeWith(observer);
                activity.addDisposable(observer);
            }
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        adapter.showPlaceholder(holder, position);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        adapter.showPlaceholder(holder, position);
    }
}
