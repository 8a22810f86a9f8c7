/*
 * Asks a list of ImageHeaderParser objects, in list order, for an image's type or orientation and
 * returns the first answer that is not the "unknown" result (UNKNOWN, or -1 for orientation). The
 * stream variants mark the stream once and reset it after every parser, so each parser reads from
 * the same marked position whatever the previous one consumed. A null input or an empty parser
 * list yields the unknown result.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class f {

  /**
   * Later parsers are asked only while earlier ones return UNKNOWN, so list order decides which
   * answer wins.
   */
  public static ImageHeaderParser.ImageType a(
      List<ImageHeaderParser> parsers, ByteBuffer byteBuffer) throws IOException {
    if (byteBuffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    int size = parsers.size();
    for (int i = 0; i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType result = parser.getType(byteBuffer);
      if (result != ImageHeaderParser.ImageType.UNKNOWN) {
        return result;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  public static ImageHeaderParser.ImageType b(
      List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }

    int size = parsers.size();
    // Wrap the InputStream so that parsers can call mark without knowing whether or not the wrapped
    // stream supports it.

    // Need to mark the stream so that we can reset it back to the beginning for each parser.
    is.mark(5242880);
    for (int i = 0; i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        ImageHeaderParser.ImageType type = parser.getType(is);
        if (type != ImageHeaderParser.ImageType.UNKNOWN) {
          return type;
        }
      } finally {
        // Runs in finally, so the stream is rewound after an UNKNOWN answer, after a found type,
        // and when getType throws; e.g. p1 reads some bytes and returns UNKNOWN, reset rewinds to
        // the mark, and p2 starts again from there.
        is.reset();
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * Same scheme as the stream type lookup but for orientation: -1 stands for both "no stream" and
   * "no parser found one", and the first other value is returned.
   */
  public static int a(
      List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return -1;
    }

    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }

    int size = parsers.size();
    // Marks with a read limit of 5242880 bytes, as the type lookup does; the finally block below
    // rewinds to this mark after each parser.
    is.mark(5242880);
    for (int i = 0; i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        int orientation = parser.getOrientation(is, byteArrayPool);
        if (orientation != -1) {
          return orientation;
        }
      } finally {
        is.reset();
      }
    }

    return -1;
  }
}
