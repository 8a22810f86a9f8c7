/*
 * Unpacks a zip archive into a destination directory and returns the files written, in archive
 * order. Entries are read one at a time from a single ZipInputStream. Directory entries are
 * created but not listed, and StreamFileWriter copies each file entry's bytes from the stream's
 * current position to its target. The stream is closed in finally even when extraction throws.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipExtractor implements FileSplitter {

    @Override
    public List<File> process(File zipFile, File destDirectory, SubtitleDownloadInfo subtitleDownloadInfo)
            throws IOException {
        final List<File> files = new ArrayList<>();
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String filePath = destDirectory.getAbsolutePath() + File.separator + entry.getName();
                File targetFile = new File(filePath);
                // Skip entries that would land outside the destination directory
                if (!targetFile.getCanonicalPath().startsWith(destDirectory.getCanonicalPath() + File.separator)) {
                    // For destination /d, an entry named ../x resolves to /x and is skipped.
                    // Appending the separator to the prefix also rejects a sibling such as /d2/x.
                    continue;
                }
                if (entry.isDirectory()) {
                    targetFile.mkdirs();
                    continue;
                }
                StreamFileWriter.writeToFile(zipInputStream, targetFile);
                files.add(targetFile);
            }
        } finally {
            if (zipInputStream != null) {
                zipInputStream.close();
            }
        }
        return files;
    }

}
