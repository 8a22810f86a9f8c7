package com.gardelia.video.castitall.local;

import android.database.Cursor;

import com.gardelia.video.castitall.videolist.WebVideo;

/**
 * The playlist of a local image: the rows before and after its row in the adapter's cursor. The
 * cursor is read when asked, so once it is closed there is no previous or next image.
 */
class LocalImageListener extends CursorRow {
    LocalImageListener(Cursor cursor, int position) {
        super(cursor, position);
    }

    @Override
    protected WebVideo createItem(String path, int row) {
        return LocalImagesAdapter.createVideoItem(path, new LocalImageListener(cursor, row));
    }
}
