/*
 * Acts as the splitter step by copying the whole source folder into the destination and returning
 * the destination's entries; the download info is not used.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

class DirectoryCopier implements FileSplitter {
    @Override
    public List<File> process(File sourceFolder, File destFolder, SubtitleDownloadInfo info) throws IOException {
        DirectoryUtils.copyDirectory(sourceFolder, destFolder);
        return Arrays.asList(destFolder.listFiles());
    }
}
