/*
 * Finds a media file inside a downloaded archive. The archive's extension selects a FileSplitter
 * from a static registry, and that splitter unpacks the archive into a fresh directory beside it.
 * The unpacked files are scanned first for a media file. If there is none, the first registered
 * archive among them is unpacked the same way in turn. The search ends with the first media file
 * found, or with null when a level holds neither.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class ArchiveSubtitleExtractor {

    /**
     * Maps sets of lower-case extensions to the extractor that handles them. The key sets are
     * disjoint, so an extension matches at most one entry and HashMap iteration order does not
     * change which extractor is chosen.
     */
    private static final Map<Set<String>, FileSplitter> archiveExtractors = new HashMap<>();
    private static final String logTag = ArchiveSubtitleExtractor.class.getSimpleName();

    static {
        archiveExtractors.put(new HashSet<>(Arrays.asList("gz", "gzip")), new GzipExtractor());
        archiveExtractors.put(new HashSet<>(Arrays.asList("zip")), new ZipExtractor());
        archiveExtractors.put(new HashSet<>(Arrays.asList("rar")), new DirectoryCopier());
    }
    private ArchiveSubtitleExtractor() {}

    /**
     * Creates a sibling directory named by a UUID with its dashes removed, which is 32 hex
     * characters. Each extraction, including each nested level, gets its own folder next to the
     * archive being unpacked.
     */
    private static File createExtractDir(File file) {
        String parent = file.getParentFile().getAbsolutePath();
        String uuidDir = UUID.randomUUID().toString().replaceAll("-", "");
        String outputir = parent + File.separator + uuidDir;
        File dir = new File(outputir);
        dir.mkdir();
        return dir;
    }

    // Extracts the archive and recurses into nested archives until a subtitle file is found.
    final static File findSubtitle(File subtitleFile, SubtitleDownloadInfo downloadInfo)
            throws ArchiveExtractionException, UnsupportedArchiveException {
        List<File> subFiles = ArchiveSubtitleExtractor.extractArchive(subtitleFile, downloadInfo);
        File foundSub = ArchiveSubtitleExtractor.pickSubtitleFile(subFiles);
        // Media files win over nested archives at each level. Only the first nested archive is
        // followed, so an archive holding several inner archives is searched along a single path.
        if (foundSub != null) {
            String foundMessage = String.format("Subtitles File found: %s", foundSub);
            return foundSub;
        } else {
            File foundArchive = ArchiveSubtitleExtractor.pickArchiveFile(subFiles);
            if (foundArchive != null) {
                String innerMessage = String.format("Inner package file found: %s", foundArchive);
                return ArchiveSubtitleExtractor.findSubtitle(foundArchive, downloadInfo);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the first file, in list order, whose extension appears in any registry key, or null
     * if none does.
     */
    private static File pickArchiveFile(List<File> files) {
        Iterator archiveExtractor = files.iterator();

        while (archiveExtractor.hasNext()) {
            File file = (File) archiveExtractor.next();
            String ext = ArchiveSubtitleExtractor.getExtension(file);
            Iterator entryIterator = archiveExtractors.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                if (((Set) entry.getKey()).contains(ext)) {
                    return file;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first file whose name MediaExtensions.isMediaFile accepts, or null once the list
     * is exhausted.
     */
    private static File pickSubtitleFile(List<File> files) {
        Iterator fileIterator = files.iterator();

        File file;
        do {
            if (!fileIterator.hasNext()) {
                return null;
            }

            file = (File) fileIterator.next();
        } while (!MediaExtensions.isMediaFile(file.getName()));

        return file;
    }

    /**
     * Takes the text after the last dot, lower-cased, so "Movie.SRT" gives "srt". A name without a
     * dot gives the whole name, because lastIndexOf returns -1 and substring then starts at 0.
     */
    private static String getExtension(File file) {
        String name = file.getName();
        int index = name.lastIndexOf(".");
        String ext = name.substring(index + 1, name.length()).toLowerCase();
        return ext;
    }

    private static List<File> extractArchive(File file, SubtitleDownloadInfo downloadInfo)
            throws ArchiveExtractionException, UnsupportedArchiveException {
        String ext = getExtension(file);
        FileSplitter archiveExtractor = null;

        for (Map.Entry<Set<String>, FileSplitter> fileSplitterEntry : archiveExtractors.entrySet()) {
            if (fileSplitterEntry.getKey().contains(ext)) {
                archiveExtractor = fileSplitterEntry.getValue();
                break;
            }
        }

        // An unregistered extension fails with UnsupportedArchiveException carrying that
        // extension. I/O failures during extraction are rethrown as ArchiveExtractionException.
        if (archiveExtractor == null) {
            throw new UnsupportedArchiveException(ext);
        } else {
            try {
                List subFiles = archiveExtractor.process(file, ArchiveSubtitleExtractor.createExtractDir(file), downloadInfo);
                return subFiles;
            } catch (IOException e) {
                throw new ArchiveExtractionException(e);
            }
        }
    }
}
