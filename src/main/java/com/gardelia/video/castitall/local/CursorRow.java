package com.gardelia.video.castitall.local;

import android.database.Cursor;

import com.gardelia.video.castitall.videolist.WebVideo;

import kotlin.coroutines.Continuation;

/**
 * The playlist of a local video: the rows before and after its row in the adapter's cursor. The
 * cursor is read when asked, so once it is closed there is no previous or next video.
 */
class CursorRow implements WebVideo.Playlist {
    protected final Cursor cursor;
    private final int position;

    CursorRow(Cursor cursor, int position) {
        this.cursor = cursor;
        this.position = position;
    }

    private boolean hasRow(int row) {
        return cursor != null && !cursor.isClosed() && row >= 0 && row < cursor.getCount();
    }

    private WebVideo videoAt(int row) {
        if (!hasRow(row)) {
            return null;
        }
        cursor.moveToPosition(row);
        return createItem(cursor.getString(0), row);
    }

    protected WebVideo createItem(String path, int row) {
        return LocalVideoAdapter.createVideoItem(path, new CursorRow(cursor, row));
    }

    @Override
    public Object getPreviousVideo(Continuation<? super WebVideo> continuation) {
        return videoAt(position - 1);
    }

    @Override
    public Object getNextVideo(boolean autoPlay, Continuation<? super WebVideo> continuation) {
        WebVideo video = videoAt(position + 1);
        if (video != null) {
            video.setAutoPlay(autoPlay);
        }
        return video;
    }

    @Override
    public Object hasPrevious(Continuation<? super Boolean> continuation) {
        return hasRow(position - 1);
    }

    @Override
    public Object hasNext(Continuation<? super Boolean> continuation) {
        return hasRow(position + 1);
    }
}
