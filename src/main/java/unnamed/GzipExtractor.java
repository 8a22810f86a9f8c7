package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a gzip file into the destination directory, under the download's file name when it has
 * one, else under the archive's name without ".gz"/".gzip".
 */
class GzipExtractor implements FileSplitter {

    @Override
    public List<File> process(File gzipFile, File destDirectory, SubtitleDownloadInfo subtitleDownloadInfo)
            throws IOException {
        String name = subtitleDownloadInfo.hasFileName()
                ? new File(subtitleDownloadInfo.getFileName()).getName()
                : gzipFile.getName().replaceFirst("(?i)\\.gz(ip)?$", "");
        File targetFile = new File(destDirectory, name);
        InputStream fileIn = new FileInputStream(gzipFile);
        InputStream in;
        try {
            in = new GZIPInputStream(fileIn);
        } catch (IOException e) {
            fileIn.close();
            throw e;
        }
        try {
            StreamFileWriter.writeToFile(in, targetFile);
        } finally {
            in.close();
        }
        return Collections.singletonList(targetFile);
    }
}
