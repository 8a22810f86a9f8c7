package com.garvelin.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class ImageCacheFiles {
    protected static File getCacheFile(Context context, String extension) {
        File imageCache = new File(context.getCacheDir(), "imageCastCache");
        // Trimming runs only when the dir already existed and happens before the new file is
        // written, so up to 21 files can remain.
        if (!imageCache.exists()) {
            imageCache.mkdirs();
        } else {
            trimOldCacheFiles(imageCache);
        }
        // The random name is not checked against existing files.
        String name = StringUtils.randomAlphanumeric(5);
        return new File(imageCache, name + "." + extension);
    }
    
    /**
     * Saves the byte array to a cache file and returns the file.
     * 
     * @param context the context
     * @param data the data to be saved
     * @param extension the extension for the file
     * @return the cached file
     * @throws IOException if the file cannot be saved to the cache
     */
    public static File saveToCacheFile(Context context, byte[] data, String extension) throws IOException {
        File saveTo = getCacheFile(context, extension);
        FileOutputStream fos = new FileOutputStream(saveTo);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
        return saveTo.getAbsoluteFile();
    }

    private static void trimOldCacheFiles(File imageCache) {
        File[] listFiles = imageCache.listFiles();
        int length = listFiles.length;
        int band = 20;
        if (length > band) {
            Arrays.sort(listFiles, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    // Sorts newest first by lastModified, so indices from band onward are the
                    // oldest files and get deleted.
                    return Long.valueOf(object2.lastModified()).compareTo(object1.lastModified());
                }
            });
            for (int i = band; i < listFiles.length; i++) {
                listFiles[i].delete();
            }
        }
    }

}
