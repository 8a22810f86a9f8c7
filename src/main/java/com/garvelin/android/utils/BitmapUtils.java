/*
 * Static helpers for Android bitmaps: picking the nearest RGB color, scaling, copying and rounding
 * bitmaps, reading the screen size, measuring bitmap memory, and downloading and rewriting image
 * files. Remote images enter through downloadImageToCache, which fetches a URL with a per-call
 * OkHttp client, decodes the body and re-encodes it through saveBitmapToCache into a fresh file
 * from ImageCacheFiles.getCacheFile. cacheScaledImage and applyImageAdjustments start from that
 * cached path and then rewrite it or save further cache files. No mutable state is shared between
 * calls; only the log tag is static.
 */
package com.garvelin.android.utils;

import android.media.ThumbnailUtils;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BitmapUtils {
	private static final String tag = BitmapUtils.class.getSimpleName();
	
	/**
	 * Straight-line distance in RGB space over the three channel differences. Black to white gives
	 * sqrt(3 * 255²) ≈ 441.7.
	 */
	private static double colorDistance(double[] pixel, double[] otherPixel) {
		double result = 0;

		double rDiff = pixel[0] - otherPixel[0];
		double gDiff = pixel[1] - otherPixel[1];
		double bDiff = pixel[2] - otherPixel[2];

		result = Math.sqrt(rDiff * rDiff + gDiff * gDiff + bDiff * bDiff);

		return result;
	}

	/**
	 * Bits 16–23 are red, 8–15 green and 0–7 blue; alpha is dropped. For example, 0xFF336699
	 * becomes [51, 102, 153].
	 */
	protected static double[] colorToRgbArray(int color) {
		double[] result = null;

		result = new double[3];
		result[0] = (color >> 16) & 0xFF;
		result[1] = (color >> 8) & 0xFF;
		result[2] = color & 0xFF;

		return result;
	}

	public static int alphaOf(int color) {
		// The mask undoes sign extension from the arithmetic shift: 0x80000000 >> 24 is
		// 0xFFFFFF80, and & 0xFF leaves 128.
		return (color >> 24) & 0xFF;
	}

	/**
	 * Linear scan that ignores alpha. The strict < keeps the earliest candidate on a tie, and an
	 * empty in_colors returns 0.
	 */
	public static int nearestColor(int color, int... in_colors) {
		int result = 0;

		double minDistance = Double.MAX_VALUE;
		double[] pixelColor = colorToRgbArray(color);

		for (int nextColor : in_colors) {
			double[] wallColor = colorToRgbArray(nextColor);
			double distance = colorDistance(pixelColor, wallColor);

			if (distance < minDistance) {
				result = nextColor;
				minDistance = distance;
			}
		}

		return result;
	}

	/**
	 * Scales the bitmap down so that the largest dimension of width and height
	 * is at most number
	 */
	public static Bitmap scaleBitmapMax(int number, Bitmap bitmap) {
	    return scaleBitmapMaxOrCopy(number, bitmap, false);
	}

	/**
	 * One factor, number / longest side, keeps the aspect ratio. For example, 4000x3000 with
	 * number 1000 gives 0.25 and 1000x750. If rounding makes a side zero (5000x2 to 100 gives
	 * height round(0.04) = 0), nothing is scaled. An unscaled result is the same instance unless
	 * copy asks for a mutable copy.
	 */
	public static Bitmap scaleBitmapMaxOrCopy(int number, Bitmap bitmap, boolean copy) {
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    int max = Math.max(width, height);
	    boolean scale = false;
	    if (max > number) {
	        float factor = (float)number / max;
	        int newWidth = Math.round(width * factor);
	        int newHeight = Math.round(height * factor);
	        if (newWidth > 0 && newHeight > 0) {
	            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	            scale = true;
	        }
	    }
	    if (!scale && copy) {
	        bitmap = copyBitmap(bitmap);
	    }
	    return bitmap;
	}
	
	public static Bitmap copyBitmap(Bitmap bitmap) {
	    // getConfig can be null for configs Bitmap cannot describe, so ARGB_8888 is used then. The
	    // true argument makes each copy mutable.
	    Bitmap.Config configBmp = bitmap.getConfig();
	    if (configBmp != null) {
	        return bitmap.copy(configBmp, true);
	    } else {
	        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	    }
	}

	protected static Bitmap scaleBitmapByFactor(Bitmap bitmap, float factor) {
	    int originalWidth = bitmap.getWidth();
	    int originalHeight = bitmap.getHeight();
	    // The target size is rounded first and the scale is recomputed from those integers, so the
	    // drawing fills the new bitmap exactly. For example, 101x50 at 0.5 gives 51x25 with scaleX
	    // 51/101 ≈ 0.505.
	    int width = Math.round(originalWidth * factor);
	    int height =  Math.round(originalHeight * factor);
	    Bitmap newBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
	    float scaleX = (float) width / bitmap.getWidth();
	    float scaleY = (float) height / bitmap.getHeight();
	    Matrix metrix = new Matrix();
	    metrix.setScale(scaleX, scaleY, 0f, 0f);
	    Canvas canvas = new Canvas(newBitmap);
	    canvas.setMatrix(metrix);
	    canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
	    return newBitmap;
	}

	/**
	 * Draws an opaque rounded rectangle, then draws the source with SRC_IN. SRC_IN keeps source
	 * pixels only where the destination has alpha, so the corners stay transparent. cornerRadius
	 * is in dp and is converted to pixels.
	 */
	public static Bitmap roundBitmapCorners(Bitmap bitmap, int cornerRadius) {
        Bitmap.Config config = bitmap.getConfig();
        if (config ==  null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(output);

        // Under SRC_IN only this color's full alpha matters; its RGB never reaches the output.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = UiUtils.dpToPx(cornerRadius);

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas so that everything outside the rounded rectangle
        // ends up clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static Display getScreenDisplay() {
        return ((WindowManager)AppSupport.getHost().getApplication().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
    }

	public static String getImageDimensions(File file) {
		Bitmap b = decodeBitmapFile(file.getAbsolutePath());

		return b.getWidth() + "x" + b.getHeight();
	}
    /*
     * Downloads the image into the cache unless the path already points there.
     * Returns the cached path, or null on a bad response code.
     */
    private static String downloadImageToCache(String imgPath) throws IOException {
        File cacheDir = AppSupport.getCacheDir2();
        // A path already inside the cache directory counts as downloaded and comes back unchanged;
        // any other string is used as the request URL.
        if (!imgPath.startsWith(cacheDir.getAbsolutePath())) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HttpClientUtils.configureClient(builder);

            if (AppSupport.getHost().isPremium()) {
				builder.proxy(Proxy.NO_PROXY);
			}
            File cacheFile = new File(cacheDir, "okhttp_cache");
            cacheFile.mkdirs();
            // A 5 MiB OkHttp response cache in its own subdirectory. It is opened here and closed
            // in the finally block on every call.
            Cache cache = new Cache(cacheFile, 5 * 1024 * 1024);
            builder.cache(cache);
            final Request request = new Request.Builder()
                    .get()
                    .url(imgPath)
                    .build();

			OkHttpClient client = builder.build();
			Call call = client.newCall(request);

            Response response = null;
            try {
                response = call.execute();
                // Only 200 is accepted; any other code yields null. The body is decoded first so
                // that non-image data returns null instead of being saved, and the bitmap is then
                // re-encoded as JPEG into a new cache file.
                if (response.code() == 200) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					byte[] bitmapBytes = response.body().bytes();
					Bitmap myBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
					if (myBitmap == null) {
						Log.w(tag, "Could not decode image");
						return null;
					}
                    File bitmapFile = ImageCacheFiles.getCacheFile(AppSupport.getHost().getApplication(), "jpg");
                    imgPath = saveBitmapToCache(bitmapFile.getAbsolutePath(), myBitmap);
                } else {
                    Log.w(tag, "Got bad code " + response.code());
                    imgPath = null;
                }
            } catch (IOException e) {
                Log.w(tag, e);
                throw e;
            } finally {
                if (response != null) {
                    response.close();
                }
                client.connectionPool().evictAll();
                cache.close();
            }
        }
        return imgPath;
    }
    
    /**
     * Shrinks the cached image to fit inside w x h, using the smaller of the two ratios so both
     * sides fit. For example, 2000x1000 into 500x500 gives min(0.5, 0.25) = 0.25 and 500x250. A
     * scaled image is saved to a new cache file whose path is returned; otherwise the cached path
     * comes back as is.
     */
    public static String cacheScaledImage(String imgPath, int w, int h) throws IOException {
        
        imgPath = downloadImageToCache(imgPath);
        
        Bitmap bitmap = decodeBitmapFile(imgPath);
        if (bitmap != null) {
            int inWidth = bitmap.getWidth();
            int inHeight = bitmap.getHeight();
            boolean save = false;
            if (inWidth > w || inHeight > h) {
                float factor = Math.min((float) h/ inHeight, (float) w/inWidth);
                int newWidth = Math.round(inWidth * factor);
                int newHeight = Math.round(inHeight * factor);
                if (newWidth > 0 && newHeight > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    save = true;
                }
            }
            if (save) {
                bitmap = copyBitmap(bitmap);
                imgPath = saveBitmapToCache(imgPath, bitmap);
            }
        }
        return imgPath;

	}

    /**
     * Returns the cached path, or null after a non-200 response, in which case no file is
     * rewritten.
     */
    public static String applyImageAdjustments(String imgPath, Integer newBrightness, Float newContrast) throws IOException {
    	String path = downloadImageToCache(imgPath);

    	if (path != null) {
			if (newBrightness != null) {
				rotateImageFile(path, -1 * newBrightness);
			}
			if (newContrast != null) {
				scaleImageFile(path, 1 + newContrast);
			}
		}

    	return path;
	}
    /**
     * Scales the image file by the given factor and saves it back as JPEG.
     */
    protected static void scaleImageFile(String imgPath, float factor) throws IOException {
        Bitmap bitmap = decodeBitmapFile(imgPath);

        bitmap = scaleBitmapByFactor(bitmap, factor);

        saveBitmapAsJpeg(imgPath, bitmap);
    }

    /**
     * Rotation with filtering; for angles other than multiples of 180, createBitmap enlarges the
     * output to the rotated bounds. The result overwrites the same path as JPEG.
     */
    public static void rotateImageFile(String imgPath, final int degrees) throws IOException {
        Matrix matrix = new Matrix();

        matrix.postRotate(degrees);

        Bitmap bitmap = decodeBitmapFile(imgPath);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        saveBitmapAsJpeg(imgPath, bitmap);
    }

	protected static void saveBitmapAsJpeg(String imgPath, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(imgPath);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100 /*ignored for PNG*/, out);
		out.close();
	}

	/**
	 * The factor is toFit over the longer side, so small images are enlarged as well. For example,
	 * 800x400 with toFit 200 gives 0.25 and 200x100.
	 */
	public static Bitmap scaleBitmapToSize(int toFit, Bitmap toScale) {
		float scale = (float)(toFit / ((float) Math.max(toScale.getWidth(), toScale.getHeight())));
		return scaleBitmapByFactor(toScale, scale);
	}
	
	protected static Bitmap decodeBitmapFile(String imgPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
		return bitmap;
	}
    
    public static Point getScreenSize() {
        Display display = getScreenDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
    /**
     * The whole JPEG is held in memory. ByteArrayOutputStream.toByteArray returns a copy, so
     * resetting and closing the output stream leaves the returned stream intact.
     */
    public static InputStream bitmapToStream(Bitmap bitmap) throws IOException {
   		ByteArrayOutputStream stream = new ByteArrayOutputStream();
   		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
   		InputStream is = new ByteArrayInputStream(stream.toByteArray());
   		stream.reset();
   		stream.close();
   		return is;
   	}
    
    /**
     * The given path supplies only the extension; the bitmap goes to a new randomly named cache
     * file whose absolute path is returned. A failure while closing the stream is logged, not
     * thrown.
     */
    protected static String saveBitmapToCache(String imgPath, Bitmap bitmap) throws FileNotFoundException {
        File bitmapFile = ImageCacheFiles.getCacheFile(
                AppSupport.getHost().getApplication(),
                FileUtils.getFileExtension(imgPath));
        FileOutputStream out = new FileOutputStream(bitmapFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.w(tag, e);
            }
        }
        return bitmapFile.getAbsolutePath();
    }

	public static int getBitmapByteSize(Bitmap bitmap) {
		if (bitmap == null) {
			return -1;
		}

		// Returns -1 for null. When the flag is set it uses the allocation size; below
		// HONEYCOMB_MR1 it uses rowBytes * height; otherwise getByteCount. For example, a 100x100
		// ARGB_8888 bitmap has 400-byte rows, giving 40000.
		return PermissionUtils.useAllocationByteCount ? getAllocationByteCount(bitmap) : Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap.getByteCount();
	}

	/**
	 * getAllocationByteCount exists from KITKAT on; keeping the call in its own method confines it
	 * to the branch chosen by the flag.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static int getAllocationByteCount(Bitmap bitmap) {
		return bitmap.getAllocationByteCount();
	}

	/** Scales bitmap to cover width x height and cuts the middle out. */
	public static Bitmap crop(Bitmap bitmap, int width, int height) {
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}
}
