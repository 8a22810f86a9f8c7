/*
 * Abstract MediaInfo for cast sessions: subclasses supply subtitle, audio track and duration
 * details plus four asynchronous hooks, while this base keeps the playback position itself. The
 * hooks take a Kotlin Continuation and return Object, which is the Java form of Kotlin suspend
 * functions, so Kotlin subclasses can implement them as suspend funs.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public abstract class BaseMediaInfo extends MediaInfo {

    public BaseMediaInfo(String url, String mimeType, MediaInfo.MediaType type,
                         String title, String description,
                         List<? extends ImageInfo> allImages) {
        // The raw List cast lets a list of any ImageInfo subtype reach the superclass constructor.
        super(url, mimeType, type, title, description, (List) allImages);
    }

    /**
     * Stays -1 until setPosition is called.
     */
    private long position = -1;

    public abstract Integer getSubtitleIndex();

    public abstract String getSubtitleUrl();

    public abstract String getSubtitlePath();

    public abstract String getSubtitleLabel();

    public abstract long getDuration();

    public abstract void setDuration(long duration);

    public abstract Integer getTrackIndex();

    public final long getPosition() {
        return position;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    public abstract Object prepareAsync(Continuation<? super Unit> callback);

    public abstract Object setPlaying(boolean playing, Continuation<? super Unit> callback);

    public abstract Object checkCached(Continuation<? super Boolean> callback);

    public abstract Object checkReady(Continuation<? super Boolean> callback);
}
