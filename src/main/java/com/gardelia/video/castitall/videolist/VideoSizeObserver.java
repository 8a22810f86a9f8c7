/*
 * Receives the result of a VideoSizeFetcher started by a PosterTarget. Each emitted size makes the
 * adapter rebind that target's position, so the row picks up the new database entry; errors are
 * logged and reported, and completion does nothing.
 */
package com.gardelia.video.castitall.videolist;

import android.util.Log;

import androidx.annotation.NonNull;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.MediaUtils;

import io.reactivex.observers.DisposableObserver;

class VideoSizeObserver extends DisposableObserver<MediaUtils.WidthHeight> {
        final PosterTarget target;

        VideoSizeObserver(PosterTarget posterTarget) {
            this.target = posterTarget;
        }


        @Override
        public void onNext(@NonNull MediaUtils.WidthHeight widthHeight) {
            target.adapter.notifyItemChangedOnUi(target.position);
        }

        @Override
        public void onError(Throwable e) {
            Log.w(VideoListAdapter.TAG, e);
            AppSupport.logException(new Exception("videoadapter", e));
        }

        @Override
        public void onComplete() {
        }
    }
