/*
 * Computes a CRC32 over a zip file's central directory rather than its whole content.
 * findEndOfCentralDirectory scans backwards from the file end for the end-of-central-directory
 * record and reads the directory's size and offset. computeCrc then seeks there and checksums
 * exactly that many bytes. The File entry point opens the file, chains the two steps, closes it,
 * and rethrows any failure unchecked.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipCrc {

    static class EndOfCentralDirectory {
        long centralDirOffset;
        long centralDirSize;
    }

    static long computeCrc(File f) {
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(f, "r");
            try {
                EndOfCentralDirectory eocd = findEndOfCentralDirectory(randomAccessFile);
                return computeCrc(randomAccessFile, eocd);
            } finally {
                randomAccessFile.close();
            }
        } catch (Throwable t) {
            // Checked IOException or ZipException escapes here unwrapped, although this method
            // declares none.
            throw sneakyThrow(t);
        }
    }

    static long computeCrc(RandomAccessFile raf, EndOfCentralDirectory eocd) throws IOException {
        final long BUF_SIZE = 16384;

        CRC32 crc = new CRC32();

        long toRead = eocd.centralDirSize;

        raf.seek(eocd.centralDirOffset);
        byte[] buf = new byte[(int) BUF_SIZE];
        // Reads at most 16384 bytes per pass, so a 40000-byte directory is read as 16384, 16384
        // and 7232; the loop ends when toRead reaches zero or the file ends early, and a zero size
        // gives the CRC of no bytes.
        int nRead = raf.read(buf, 0, (int) Math.min(BUF_SIZE, toRead));

        while (nRead != -1) {
            crc.update(buf, 0, nRead);

            toRead -= nRead;
            if (toRead == 0) {
                break;
            }
            nRead = raf.read(buf, 0, (int) Math.min(BUF_SIZE, toRead));
        }

        return crc.getValue();
    }

    static EndOfCentralDirectory findEndOfCentralDirectory(RandomAccessFile raf)
            throws IOException {
        final int END_SIG = 0x06054b50;
        final short EOCD_LEN = 22;
        final int MAX_SIZE = 1 << 16;

        // The record is at least 22 bytes and may be followed by a comment of up to 65535 bytes,
        // so the scan starts 22 bytes before the end and goes back at most 65536 positions.
        long scanOffset = raf.length() - EOCD_LEN;
        if (scanOffset < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }

        long stopOffset = scanOffset - MAX_SIZE;

        if (stopOffset < 0) {
            stopOffset = 0;
        }
        while (true) {
            raf.seek(scanOffset);
            // readInt is big-endian while zip fields are little-endian, so the signature is
            // byte-reversed before comparing.
            if (raf.readInt() == Integer.reverseBytes(END_SIG)) {
                break;
            }

            scanOffset--;
            if (scanOffset < stopOffset) {
                throw new ZipException("End Of Central Directory signature not found");
            }
        }
        // The signature has already been read; skip the disk numbers and the entry counts.
        raf.skipBytes(2);
        raf.skipBytes(2);
        raf.skipBytes(2);
        raf.skipBytes(2);

        EndOfCentralDirectory result = new EndOfCentralDirectory();
        // Size and offset are unsigned little-endian 32-bit fields; masking keeps values at or
        // above 2^31 positive.
        result.centralDirSize = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
        result.centralDirOffset = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;

        return result;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type parameter is unchecked, so the throwable leaves as-is; the
        // return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
