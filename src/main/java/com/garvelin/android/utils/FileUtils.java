/*
 * Static helpers that derive file names, titles and extensions from local paths, URIs and URLs,
 * and that copy files and streams. parseFileName does most of the work. It treats input with a
 * leading slash as a local path. Otherwise it parses the input as a URI and falls back to
 * java.net.URL when that fails. getFileExtension and getTitleFromUrl build on it through
 * getFileName and removeExtension. The copy helpers close what they open, and copyStream also
 * closes both caller-supplied streams.
 */
package com.garvelin.android.utils;

import java.io.Closeable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;

import lombok.SneakyThrows;

public class FileUtils {
	private static final String TAG = FileUtils.class.getName();

	/**
	 * Only the URL's path is used, so the query and fragment never reach the name.
	 */
	public static String getFileNameFromUrl(URL url) {
		return getFileName(url.getPath());
	}

	/**
	 * Given a string this method tries to decode the file name
	 * 
	 * @param link the path or address to take the file name from
	 * @return The name of the file
	 */
	public static String parseFileName(String link) {
		String name = null;
		if (link == null)
			return name;

		// Input with a leading slash skips URI parsing, so characters a URI would reject, such as
		// spaces, still yield a name.
		if (link.startsWith("/")) {
			return new File(link).getName();
		}
		
		try {
			URI uri = new URI(link);
			String linkPath = uri.getPath();
			if (linkPath == null) {
				// Thrown on purpose so that a URI with no path takes the same URL fallback as
				// malformed input.
				throw new URISyntaxException(link, "No path on uri");
			} else {
				name = FileUtils.getFileName(linkPath);
				// Trims trailing "&..." pieces that come after the last dot: "clip.mp4&x=1&y=2"
				// becomes "clip.mp4&x=1" and then "clip.mp4". A name with no dot, or with "&" only
				// before the dot, is left whole.
				if (name.contains("&")) {
					int indexOfDot = name.lastIndexOf(".");
					if (indexOfDot >= 0 && indexOfDot < name.lastIndexOf("&")) {
						while (name.lastIndexOf("&") > indexOfDot) {
							name = name.substring(0, name.lastIndexOf("&"));
						}
					}
				}

			}
		} catch (URISyntaxException e) {
			// The raw link stays the result if the URL fallback below also fails.
			name = link;
			Log.w(TAG, "Unable to parse, trying again for " + link, e);
			try {
				name = getFileNameFromUrl(new URL(link));
			} catch (MalformedURLException e1) {
				Log.w(TAG, "Video src unparsable " + link, e1);
				AppSupport.logException(e1);
			}
		}
		return name;
	}

	public static void copyFile(File src, File dst) throws IOException {
		// Without this check, deleting the destination below would delete the source itself.
		if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
			//Nothing to do, return
			return;
		}
		// An existing destination is deleted and recreated empty, and a new one gets its parent
		// directories created first.
		if (dst.exists()) {
			dst.delete();
			dst.createNewFile();
		} else {
			dst.getParentFile().mkdirs();
			dst.createNewFile();
		}

		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inStream = new FileInputStream(src);
			inChannel = inStream.getChannel();
			outStream = new FileOutputStream(dst);
			outChannel = outStream.getChannel();
			// Copies the source's whole size, measured at this moment, into the destination
			// starting at offset 0.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		} catch (IOException e) {
			AppSupport.logException(e);
			Log.w(TAG, e);
			// Logged and then rethrown so callers still see the failure.
			throw e;
		} finally {
			// Whichever channels were obtained before a failure are closed here.
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}

	/**
	 * Lets an IOException from read, write or close propagate without a throws clause.
	 */
	@SneakyThrows
	public static void copyStream(InputStream input, OutputStream output) {
		try {
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			// Copies in 1024-byte chunks until read reports the end of the stream with -1.
			while ((bytesRead = input.read(buffer)) > 0) {
				output.write(buffer, 0, bytesRead);
			}
		} finally {
			// The nested finally closes the input even if closing the output throws.
			try {
				output.close();
			} finally {
				input.close();
			}
		}
	}

	public static String getFileName(final String fileLocation) {
		if (fileLocation == null) {
			return null;
		}
		// File.getName keeps the part after the last separator, so "/a/b/c.txt" gives "c.txt".
		return new File(fileLocation).getName();
	}

	public static String removeExtension(String name) {
		int lastIndexOf = name.lastIndexOf(".");
		// Requiring the index to be above 0 keeps a leading-dot name such as ".nomedia" whole,
		// while "song.mp3" becomes "song".
		if (lastIndexOf > 0) {
			try {
				return name.substring(0, lastIndexOf);
			} catch (IndexOutOfBoundsException e) {
				Log.w(TAG, "Error getting name for " + name);
				AppSupport.logException(e);
			}
		}

		return name;
	}

	public static String getFileExtension(String name) {
		if (name == null) {
			return null;
		}
		// Inputs starting with "http" are first reduced to a file name, so the query string is not
		// read as the extension.
		if (name.startsWith("http")) {
			name = parseFileName(name);
		}
		int lastIndexOf = name.lastIndexOf(".");
		if (lastIndexOf > 0) {
			try {
				// Takes what follows the last dot with dots removed, so "clip.mp4" gives "mp4".
				String extension = name.substring(lastIndexOf, name.length())
						.replace(".", "");
				// An extension longer than 10 characters with "|" at index 2 or later is cut at
				// the "|". For example, "mp4|abcdefgh" (12 characters, "|" at index 3) gives
				// "mp4".
				if (extension.length() > 10 && extension.indexOf("|") >= 2) {
					extension = extension.substring(0, extension.indexOf("|"));
				}
				// An extension containing "~" falls through to null.
				if (extension != null && !extension.contains("~")) {
					return extension;
				}
			} catch (IndexOutOfBoundsException e) {
				Log.w(TAG, "Error getting extension for " + name);
				AppSupport.logException(e);
			}
		}
		return null;
	}

	/** Closes c, ignoring null and any IOException. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** The file name of a URL without its extension, e.g. "list" for http://host/list.m3u. */
	public static String getTitleFromUrl(String url) {
		String name = parseFileName(url);
		// Null from parseFileName is passed on as null rather than handed to removeExtension.
		return name == null ? null : removeExtension(name);
	}
}
