/*
 * Serves thumbnails over HTTP for paths of the form size/path. service accepts GET (or forwarded
 * and included requests) in full and HEAD and OPTIONS as headers only, strips leading slashes,
 * adds back the query string, and calls serveThumbnail. serveThumbnail parses the size, looks up
 * local files in MediaStore as images, audio album art or video, and otherwise uses
 * ThumbnailLoader, routing remote URLs through the local proxy. A bitmap that is found is scaled
 * and streamed through ContentServer; every other outcome answers 404.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.CastItAllApplication;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.ThumbnailLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ThumbnailServlet extends HttpServlet {
	
	private static final String TAG = ThumbnailServlet.class.getName();

	/**
	 * Set once by the static block to the larger screen dimension, so a 1080x1920 screen gives
	 * 1920. It is the default size in URLs and the size passed to ThumbnailLoader.
	 */
	private static int maxThumbnailSize = -1;

	static {
		Point p = BitmapUtils.getScreenSize();
		maxThumbnailSize = Math.max(p.x, p.y);
	}

	public static int getMaxThumbnailSize() {
		return maxThumbnailSize;
	}



	/**
	 * Joins the server base, "/thumbnail/", the size and the path, then encodes the whole string.
	 * Before encoding, size 300 and "/sdcard/a.mp4" give ".../thumbnail/300//sdcard/a.mp4";
	 * serveThumbnail reduces the double slash.
	 */
	public static String buildThumbnailUrl(String path, int size, boolean isSecure) {
		String url = (isSecure ? StreamServer.getLocalUrl() : StreamServer.getServerUrl()) + "/thumbnail/" + size + "/" + path;
		return HttpClientUtils.encodeUrl(url);
	}

	public static String buildThumbnailUrl(String path, boolean isSecure) {
		return buildThumbnailUrl(path, maxThumbnailSize, isSecure);
	}

	/**
	 * Backslashes are escaped first so the backslashes added for % and _ are not doubled. With
	 * ESCAPE '\' the LIKE then matches the path literally, so "my_clip.mp4" becomes
	 * "my\_clip.mp4".
	 */
	private static String escapeLikePattern(String value) {
		return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	private void serveThumbnail(HttpServletRequest req, HttpServletResponse resp, boolean header_only, String path) throws IOException {
		// The size is the text before the first '/'. With no slash, a non-numeric prefix or a
		// negative number, size stays below 0 and the request ends in 404.
		int sizeEndIndex = path.indexOf("/");
		int size = -1;
		if (sizeEndIndex >= 0) {
			try {
				size = Integer.parseInt(path.substring(0, sizeEndIndex));
			} catch (NumberFormatException e) {
				Log.w(TAG, "Unable to parse size ", e);
				AppSupport.reportException(e);
			}
		}
		if (size >= 0) {
			if (!AppSettings.getDisableThumbnails()) {
				String tmpPath = path.substring(sizeEndIndex);
				if (tmpPath.startsWith("/http"))
					tmpPath = tmpPath.substring(1);
				if (tmpPath.startsWith("//"))
					tmpPath = tmpPath.substring(1);
				tmpPath = URLDecoder.decode(tmpPath, "UTF-8");
				
				String userAgent = req.getHeader("User-Agent");
				// The flag is true only when the User-Agent header equals this exact string; it is
				// passed to loadThumbnail.
				boolean thumbnailRequest = userAgent != null && userAgent.equals("ibthumbnailrequest");

				// For such requests to http URLs, a host ending in either listed suffix clears the
				// flag. A malformed URL leaves the flag as it was.
				if (thumbnailRequest && tmpPath.toLowerCase().startsWith("http")) {
					try {
						URL url = new URL(tmpPath);
						String host = url.getHost();
						if (host != null) {
							host = host.toLowerCase();
							if (host.endsWith("streamcloud.eu") || host.endsWith("vizplay.org")) {
								if (PermissionUtils.isDebug())
									Log.w(TAG, "Not creating thumbnail for " + tmpPath);
								thumbnailRequest = false;
							}
						}
					} catch (MalformedURLException e) {
						//do nothing
					}
				}

				// A path that still starts with '/' is a local file; bitmap starts null in either
				// case.
				boolean local = tmpPath.startsWith("/");
				ThumbnailLoader.Thumbnail bitmap = local ? null : null;
				
				if (local) {
					ContentResolver cr = AppSupport.getInstance().getContext().getContentResolver();
					if (MediaUtils.isImageFile(FileUtils.getFileExtension(tmpPath))) {
						// Finds the image's row by exact DATA path and takes the first row's id
						// for a MINI_KIND thumbnail decoded as RGB_565.
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " LIKE ? ESCAPE '\\'", new String[] {escapeLikePattern(tmpPath)}, null);
						try {
							if (cursor.moveToNext()) {
								long id = cursor.getLong(0);
								// Closes the cursor as soon as the id is read, before the bitmap
								// work; the finally block covers every other path.
								cursor.close();
								BitmapFactory.Options o = new BitmapFactory.Options();
								o.inPreferredConfig = Bitmap.Config.RGB_565;
								Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, o);
								if (thumb != null) {
									bitmap = new ThumbnailLoader.Thumbnail(null, thumb);
								}
							}
						} finally {
							if (cursor != null)
								cursor.close();
						}
					} else if (MediaUtils.isAudioFile(FileUtils.getFileExtension(tmpPath))) {
						// Reads album art through the albumart content URI for the row's album id
						// and closes the stream even if decoding throws. When no art exists,
						// openInputStream throws a FileNotFoundException, which service turns into
						// a 404.
						Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.DATA + " LIKE ? ESCAPE '\\'", new String[] {escapeLikePattern(tmpPath)}, null);
						try {
							if (cursor.moveToNext()) {
								long id = cursor.getLong(0);
								long albumId = cursor.getLong(1);
								cursor.close();
								BitmapFactory.Options o = new BitmapFactory.Options();
								o.inPreferredConfig = Bitmap.Config.RGB_565;
								InputStream is = cr.openInputStream(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId));
								Bitmap thumb;
								try {
									thumb = BitmapFactory.decodeStream(is, null, o);
								} finally {
									if (is != null)
										is.close();
								}
								if (thumb != null) {
									bitmap = new ThumbnailLoader.Thumbnail(null, thumb);
								}
							}
						} finally {
							if (cursor != null)
								cursor.close();
						}
					} else {
						// The RESOLUTION column is split on 'x', and only exactly two parts become
						// metadata, so "1920x1080" gives ("1920","1080"). An empty value or any
						// other shape leaves the metadata null.
						Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.RESOLUTION}, MediaStore.Video.VideoColumns.DATA + " LIKE ? ESCAPE '\\'", new String[] {escapeLikePattern(tmpPath)}, null);
						try {
							if (cursor.moveToNext()) {
								long id = cursor.getLong(0);
								String dimensions = cursor.getString(1);
								cursor.close();
								BitmapFactory.Options o = new BitmapFactory.Options();
								o.inPreferredConfig = Bitmap.Config.RGB_565;
								Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, o);
								if (thumb != null) {
									MediaUtils.WidthHeight wh = null;
									if (!TextUtils.isEmpty(dimensions)) {
										String[] dimen = dimensions.split("x");
										if (dimen.length == 2) {
											wh = new MediaUtils.WidthHeight(dimen[0], dimen[1]);
										}
									}
									bitmap = new ThumbnailLoader.Thumbnail(wh, thumb);
								}
							}
						} finally {
							if (cursor != null)
								cursor.close();
						}
					}
				} else {
					//the path is a remote url
					tmpPath = CastProxyConfig.makeLocalProxyUrl(tmpPath, false, null);
				}
				
				String itemUri = CastItAllApplication.getItemUri(tmpPath);
				
				// The loader always fetches at maxThumbnailSize; scaling to the requested size
				// happens below. A ThumbnailException marks the item bad and leaves bitmap null,
				// which leads to 404.
				if (bitmap == null) {
					try {
						bitmap = ThumbnailLoader.loadThumbnail(tmpPath, maxThumbnailSize, itemUri, thumbnailRequest);
					} catch (ThumbnailLoader.ThumbnailException e) {
						//In case of exception, delete it
						com.gardelia.video.castitall.db.CastDatabase.markBadVideo(itemUri);
					}
				}
				if (bitmap != null) {
					//if the dimension is not null save it
					if (bitmap.getMetadata() != null)
						com.gardelia.video.castitall.db.CastDatabase.saveVideoSizeFromStrings(itemUri, bitmap.getMetadata(), false);
					
					Bitmap thumbnailBitmap = bitmap.getBitmap();
					if (thumbnailBitmap != null) {
						// Scales so that neither side exceeds the requested size, and takes the
						// content length from the stream's available bytes.
						InputStream is = BitmapUtils.bitmapToStream(BitmapUtils.scaleBitmapMax(size, thumbnailBitmap));
						long contentLength = is.available();
						
						// Serves the image as image/jpeg with Range support. The last argument,
						// 30*24*60*60, is 2592000 seconds, or 30 days.
						ContentServer.serveContent(req, resp, header_only, is, contentLength, ContentServer.parseRange(req, contentLength), "image/jpeg", ContentServer.formatHttpDate(getCacheExpiryDate()), null, -1, contentLength, true, 30 * 24 * 60 * 60);
						return;
					}
				}
			}
		}
		// Reached when the size is invalid, thumbnails are disabled, or no bitmap was produced.
		ContentServer.sendErrorWithCors(resp, HttpServletResponse.SC_NOT_FOUND);
	}

	/**
	 * Returns the current time minus five days.
	 */
	private static Date getCacheExpiryDate() {
		Calendar c = new GregorianCalendar();
		c.add(Calendar.DATE, -5);
		return c.getTime();
	}

	/**
	 * service is overridden without calling super, so these handlers are never reached through it.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		//do nothing, handled in service
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
		//do nothing, handled in service
	}

	@Override
	protected void doHead(HttpServletRequest req, HttpServletResponse resp) {
		//do nothing, handled in service
	}

	@Override
	public void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		if (PermissionUtils.isDebug()) {
			Enumeration<String> names = req.getHeaderNames();
			while (names.hasMoreElements()) {
				String nextElement = names.nextElement();
				String header = "Header " + nextElement + ":" + req.getHeader(nextElement);
			}
		}

		boolean header_only = false;

		// GET, forwarded and included requests get a full response, HEAD and OPTIONS get headers
		// only, and every other method gets an unsupported-method response.
		if (req.getMethod().equalsIgnoreCase("get")
				|| req.getAttribute("javax.servlet.forward.request_uri") != null
				|| req.getAttribute("javax.servlet.include.request_uri") != null) {

		} else if (req.getMethod().equalsIgnoreCase("head") ||
				req.getMethod().equalsIgnoreCase("options")) {
			header_only = true;
		} else {
			ContentServer.sendUnsupported(resp, req.getMethod());
			return;
		}

		String path = req.getPathInfo();
		//path can begin with one or more /, remove them
		while (path.startsWith("/")) {
			path = path.substring(1, path.length());
		}
		
		String queryString = req.getQueryString();
		if (!TextUtils.isEmpty(queryString))
			path += "?" + queryString;

		try {
			serveThumbnail(req, resp, header_only, path);
		} catch (IOException e) {
			Log.w(TAG, "Unable to get read file " + path, e);
			ContentServer.sendErrorWithCors(resp, HttpServletResponse.SC_NOT_FOUND);
		} catch (Throwable t) {
			Log.w(TAG, t);
			AppSupport.reportException(t);
			throw t;
		}
	}
}
