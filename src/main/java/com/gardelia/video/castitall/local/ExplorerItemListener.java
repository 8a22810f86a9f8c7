package com.gardelia.video.castitall.local;

import com.gardelia.video.castitall.videolist.WebVideo;

import java.io.File;
import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * The playlist of a file in the explorer: the media files before and after it in the folder's
 * list. Folders and other files are skipped.
 */
class ExplorerItemListener implements WebVideo.Playlist {
    private final List<File> files;
    private final File file;

    ExplorerItemListener(List<File> files, File file) {
        this.files = files;
        this.file = file;
    }

    /**
     * The nearest media file in the given direction (1 or -1), or null when there is none.
     */
    private File findMediaFile(int direction) {
        int index = files.indexOf(file);
        if (index < 0) {
            return null;
        }
        for (int i = index + direction; i >= 0 && i < files.size(); i += direction) {
            File f = files.get(i);
            if (!f.isDirectory() && FileExplorerAdapter.isMediaFile(f)) {
                return f;
            }
        }
        return null;
    }

    @Override
    public Object getPreviousVideo(Continuation<? super WebVideo> continuation) {
        File f = findMediaFile(-1);
        return f == null ? null : FileExplorerAdapter.createMediaItem(files, f, null);
    }

    @Override
    public Object getNextVideo(boolean autoPlay, Continuation<? super WebVideo> continuation) {
        File f = findMediaFile(1);
        if (f == null) {
            return null;
        }
        WebVideo video = FileExplorerAdapter.createMediaItem(files, f, null);
        video.setAutoPlay(autoPlay);
        return video;
    }

    @Override
    public Object hasPrevious(Continuation<? super Boolean> continuation) {
        return findMediaFile(-1) != null;
    }

    @Override
    public Object hasNext(Continuation<? super Boolean> continuation) {
        return findMediaFile(1) != null;
    }
}
