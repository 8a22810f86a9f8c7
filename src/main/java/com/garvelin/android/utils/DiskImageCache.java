/*
 * Stores and retrieves bitmaps in a size-bounded DiskLruCache, one value per key, compressed with
 * the format and quality given at construction. put compresses through an Editor and commits only
 * when compression succeeds, while get and containsKey open a Snapshot on value index 0 and close
 * it afterwards. Every method uses the cache opened in the constructor, so construction must
 * succeed first.
 */
package com.garvelin.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.jakewharton.disklrucache.DiskLruCache;

/**
 * Disk cache for bitmaps
 */
public class DiskImageCache {
    private DiskLruCache diskCache;
    /**
     * Default values; the only constructor replaces both.
     */
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 70;

    public DiskImageCache(
            Context context,
            String uniqueName,
            int diskCacheSize,
            Bitmap.CompressFormat compressFormat,
            int quality
    ) throws IOException {
        // The directory comes from uniqueName as a path, with app version 1 and one value per
        // entry, so each key has a single stream at index 0; diskCacheSize is the byte limit.
        diskCache = DiskLruCache.open(new File(uniqueName), 1, 1, diskCacheSize);
        this.compressFormat = compressFormat;
        this.quality = quality;
        if(diskCache == null){
            throw new NullPointerException("Unable to create mDiskCache");
        }
    }

    /**
     * Compresses into stream 0 of the editor and returns the result of compress; the stream is
     * closed in finally even when compress throws.
     */
    private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor)
            throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
            return bitmap.compress(compressFormat, quality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public void put(String key, Bitmap data) {
        DiskLruCache.Editor editor = null;
        try {
            // edit gives null while another edit on the same key is open, and put then does
            // nothing.
            editor = diskCache.edit(key);
            if (editor == null) {
                return;
            }

            // Commit happens only when compress reported success; otherwise abort discards the
            // partial entry.
            if (writeBitmap(data, editor)) {
                diskCache.flush();
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * Opens a snapshot only to test presence, and closes it in finally; an IOException counts as
     * absent.
     */
    public boolean containsKey(String key) {
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(key);
            contained = snapshot != null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return contained;

    }

    /**
     * Returns null on a miss, on an IOException, or when decodeStream cannot decode the data; the
     * snapshot stays open until decoding has read its stream.
     */
    public Bitmap get(String key) {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;

        try {
            snapshot = diskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BufferedInputStream buffIn = new BufferedInputStream(in, 8192);
                bitmap = BitmapFactory.decodeStream(buffIn);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return bitmap;
    }
}
