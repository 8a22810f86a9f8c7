package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * The movie hash that the OpenSubtitles search matches files by: the file size plus the sums of
 * the first and the last 64 KiB read as little-endian 64-bit words, as 16 hex digits.
 */
final class OpenSubtitlesHasher {
    private static final int CHUNK = 64 * 1024;

    private OpenSubtitlesHasher() {
    }

    static String computeHash(File file) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            long size = in.length();
            int chunk = (int) Math.min(CHUNK, size);
            long hash = size + sum(in, 0, chunk) + sum(in, Math.max(0, size - CHUNK), chunk);
            return String.format(Locale.US, "%016x", hash);
        } finally {
            in.close();
        }
    }

    private static long sum(RandomAccessFile in, long position, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.seek(position);
        in.readFully(bytes);
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        while (buffer.remaining() >= 8) {
            sum += buffer.getLong();
        }
        return sum;
    }
}
