/*
 * Produces scaled thumbnails for images and media and caches them in a DiskImageCache under the
 * app cache directory. The cache key is derived from the original source and size. loadThumbnail
 * checks the cache first. On a miss, when loading is allowed, it either downloads image files with
 * OkHttp or pulls embedded art or a frame through MediaMetadataRetriever. It then scales the
 * bitmap with BitmapUtils and stores it under the same key. The static initializer builds the
 * cache once, after deleting a legacy thumbnails directory. If that fails, the cache stays null:
 * lookups miss and puts are skipped.
 */
package com.garvelin.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ThumbnailLoader {
    private static final String logTag = "com.garvelin.android.utils.j0";
    /**
     * Stays null if initCache fails, and every access checks for null, so a failure only disables
     * caching.
     */
    private static DiskImageCache imageCache = null;

    /**
     * RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, but has no alpha.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    static {
        initCache();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * A null key, a null cache, an absent entry, or any Throwable from the cache (logged and
     * reported) all return null, which callers treat as a miss.
     */
    private static Bitmap getCachedBitmap(String source) {
        try {
            if (imageCache != null && source != null) {
                Bitmap bitmap = null;
                if (imageCache.containsKey(source)) {
                    bitmap = imageCache.get(source);
                }

                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (Throwable t) {
            Log.w(logTag, "Error getting cached file ", t);
            AppSupport.logException(t);
        }
        return null;
    }


    /**
     * Prefers an embedded picture decoded with RGB_565, else the frame at time -1, which lets the
     * retriever pick a representative frame. Width and height are read from the same retriever.
     */
    public static Thumbnail extractThumbnail(String source, int minDimension) throws ThumbnailException {
        if (source == null)
            return null;
        Bitmap bitmap = null;
        MediaUtils.WidthHeight retVal = null;
        MediaMetadataRetriever mmr = null;
        try {
            mmr = MediaUtils.createRetriever();
            // Any source starting with "http", including https, gets the cookies HttpClientUtils
            // holds for it as a Cookie header, unless cookies are disabled.
            if (source.startsWith("http")) {
                HashMap<String, String> headers = new HashMap<>();

                if (!PermissionUtils.cookiesDisabled) {
                    String cookies = HttpClientUtils.getCookies(source);
                    if (!TextUtils.isEmpty(cookies)) {
                        headers.put("Cookie", cookies);
                    }
                }
                mmr.setDataSource(source, headers);
            } else {
                mmr.setDataSource(source);
            }
            byte[] art = mmr.getEmbeddedPicture();

            if (art != null) {
                bitmap = BitmapFactory.decodeByteArray(art, 0, art.length, decodeOptions);

            } else {
                bitmap = mmr.getFrameAtTime(-1);
            }

            retVal = MediaUtils.extractWidthHeight(mmr);

        } catch (IllegalArgumentException ex) {
            Log.w(logTag, "Error getting thumbnail for " + source, ex);
        } catch (RuntimeException ex) {
            Log.w(logTag, "Error getting thumbnail for " + source, ex);
            String message = ex.getMessage();
            // Only a RuntimeException whose message contains this code becomes a
            // ThumbnailException for the caller. Others yield null.
            if (message != null && message.contains("0x80000000")) {
                throw new ThumbnailException(source, ex);
            }
        } finally {
            // Runs on every path, including when ThumbnailException is thrown.
            MediaUtils.releaseRetriever(mmr);
        }

        if (bitmap == null) {
            return null;
        }
        // If scaling returns null, the method returns null even though a frame was decoded.
        Bitmap scaledBitmap = BitmapUtils.scaleBitmapMax(minDimension, bitmap);

        if (scaledBitmap != null && PermissionUtils.isDebug()) {
            Log.w(logTag, "size " + BitmapUtils.getBitmapByteSize(scaledBitmap) + " for " + scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight());
        }
        if (scaledBitmap != null)
            return new Thumbnail(retVal, scaledBitmap);
        return null;
    }

    /**
     * The key uses originalSource and minDimension, not source, so different fetch locations for
     * one original share an entry per size. With load false, a miss returns null without I/O.
     * Cache hits carry null metadata, since width and height are not cached.
     */
    public static Thumbnail loadThumbnail(String source, int minDimension, String originalSource, boolean load) throws ThumbnailException {
        String key = cacheKey(minDimension, originalSource);
        Bitmap inMemory = getCachedBitmap(key);
        if (inMemory != null) {
            return new Thumbnail(null, inMemory);
        } else {
            if (!load) {
                return null;
            }
            String name = FileUtils.getFileExtension(source);
            Thumbnail thumb;
            // The choice depends only on the extension of source: image extensions are downloaded,
            // everything else goes through MediaMetadataRetriever.
            if (MediaUtils.isImageFile(name)) {
                thumb = downloadThumbnail(source, minDimension);
            } else {
                thumb = extractThumbnail(source, minDimension);
            }
            if (thumb != null && thumb.getBitmap() != null) {
                putCachedBitmap(key, thumb.getBitmap());
            }
            return thumb;
        }
    }

    /**
     * Points to /<package>/thumbnails, under external storage when it is mounted and under the
     * app's files directory otherwise. initCache only uses it to delete the old directory.
     */
    private static File thumbnailDir() {
        String fileNameStart = "/" + PermissionUtils.getPackageName(AppSupport.getHost().getApplication()) + "/thumbnails";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(Environment.getExternalStorageDirectory() + fileNameStart);
        } else {
            return new File(AppSupport.getHost().getApplication().getFilesDir() + fileNameStart);
        }
    }

    private static String cacheKey(int minDimension, String originalSource) {
        // Hashing "<originalSource>#<minDimension>", for example "video.mp4#200", gives a fixed
        // 32-character hex key whatever characters the source contains.
        return StringUtils.md5(originalSource + "#" + minDimension);
    }

    /**
     * The argument is used as the key directly, so loadThumbnail finds the bitmap only if the
     * argument equals the md5 key it computes.
     */
    public static void putCachedBitmap(String originalSource, Bitmap bitmap) {
        if (bitmap != null && imageCache != null) {
            imageCache.put(originalSource, bitmap);
        }
    }

    /**
     * Builds a new OkHttpClient per call with the shared HttpClientUtils settings and no proxy for
     * premium hosts. The HTTP cache is 5,242,880 bytes in okhttp_cache.
     */
    private static Thumbnail downloadThumbnail(String imageUrl, int minDimension) {
        Bitmap toScale = null;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpClientUtils.configureClient(builder);

        if (AppSupport.getHost().isPremium()) {
            builder.proxy(Proxy.NO_PROXY);
        }
        File httpCacheDirectory = new File(AppSupport.getCacheDir2(), "okhttp_cache");
        httpCacheDirectory.mkdirs();
        Cache cache = new Cache(httpCacheDirectory, 5 * 1024 * 1024); //5mb
        builder.cache(cache);
        OkHttpClient client = builder.build();
        Request req = new Request.Builder().get().url(imageUrl).build();
        Call call = client.newCall(req);
        try {
            // The whole body is read into memory. Only IOException is caught, and undecodable
            // bytes give a null bitmap and so a null thumbnail.
            byte[] res = call.execute().body().bytes();
            // Decode bytes to bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            toScale = BitmapFactory.decodeByteArray(res, 0, res.length, bmOptions);

        } catch (IOException e) {
            Log.w(logTag, e);
        }


        if (toScale == null) {
            return null;
        }
        Bitmap scaledBitmap = BitmapUtils.scaleBitmapMax(minDimension, toScale);

        // Downloaded images carry no width or height metadata.
        return new Thumbnail(null, scaledBitmap);
    }


    /**
     * Synchronized and null-checked, so the cache is created at most once. Any Throwable leaves
     * imageCache null.
     */
    private static synchronized void initCache() {
        try {
            if (imageCache == null) {
                // Find the dir to save cached images
                File cacheDir = new File(AppSupport.getHost().getApplication().getCacheDir(), "thumbnails");
                //Legacy
                File thumbnailDir = thumbnailDir();
                if (thumbnailDir.exists()) {
                    File[] listFiles = thumbnailDir.listFiles();
                    // Deletes only the directory's direct entries before removing the directory
                    // itself.
                    for (File file : listFiles != null ? listFiles : new File[0]) {
                        file.delete();
                    }
                    String deleteResult = "Deleted old cache " + thumbnailDir.delete();
                }


                cacheDir.mkdirs();
                imageCache = new DiskImageCache(AppSupport.getHost().getApplication(), cacheDir.getAbsolutePath(), 20000000, Bitmap.CompressFormat.JPEG, 80);

            }
        } catch (Throwable t) {
            Log.w(logTag, "Error init cache", t);
            AppSupport.logException(t);
        }
    }


    /**
     * Pairs the scaled bitmap with optional width and height, which only extractThumbnail fills
     * in.
     */
    public static class Thumbnail {

        private MediaUtils.WidthHeight metadata = null;

        private Bitmap bitmap = null;


        public Thumbnail(MediaUtils.WidthHeight metadata, Bitmap bitmap) {
            super();
            this.metadata = metadata;
            this.bitmap = bitmap;

        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public MediaUtils.WidthHeight getMetadata() {
            return metadata;
        }
    }

    /**
     * Extends Throwable, not Exception, so it is checked, and a catch of Exception does not
     * intercept it. The RuntimeException becomes its cause.
     */
    public static class ThumbnailException extends Throwable {
        public ThumbnailException(String source, RuntimeException illegalArgumentException) {
            super(illegalArgumentException);
        }
    }
}
