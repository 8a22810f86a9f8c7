package unnamed;

import com.garvelin.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Copies a directory's contents, subdirectories included, into another directory. A source that
 * is not a directory copies nothing.
 */
final class DirectoryUtils {
    private DirectoryUtils() {
    }

    static void copyDirectory(File sourceFolder, File destFolder) throws IOException {
        File[] children = sourceFolder.listFiles();
        if (children == null) {
            return;
        }
        destFolder.mkdirs();
        for (File child : children) {
            File target = new File(destFolder, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target);
            } else {
                FileUtils.copyFile(child, target);
            }
        }
    }
}
