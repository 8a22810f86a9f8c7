/*
 * Contract that maps a source file and download info to a list of files.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.List;

interface FileSplitter {
    List<File> process(File rootDir, File canonicalFrom, SubtitleDownloadInfo toDownload) throws IOException;
}
