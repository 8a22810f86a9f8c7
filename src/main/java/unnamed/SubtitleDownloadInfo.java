/*
 * Holds an immutable description of one downloadable subtitle: the chosen option plus its download
 * URL, file name, format, size and download count. Instances come only from the two of factories.
 * The one-argument form leaves URL, name and format null and both counts at zero.
 */
package unnamed;

public class SubtitleDownloadInfo {
    private final String downloadUrl;
    private final SubtitleFormat format;
    private final String fileName;
    private final int fileSize;
    private final int downloadCount;
    private final Subtitle option;

    private SubtitleDownloadInfo(Subtitle option,
                                String downloadUrl, String fileName, SubtitleFormat format, int fileSize, int downloadCount) {
        this.option = option;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.format = format;
        this.fileSize = fileSize;
        this.downloadCount = downloadCount;
    }

    /**
     * Used when only the option is known, so callers should check getDownloadUrl and hasFileName
     * before relying on them.
     */
    public static final SubtitleDownloadInfo of(Subtitle subOption) {
        return new SubtitleDownloadInfo(subOption, null, null, null, 0, 0);
    }
    public static final SubtitleDownloadInfo of(Subtitle subOption, String downloadUrl, String fileName, SubtitleFormat format,
                                                int fileSize, int downloadCount) {
        return new SubtitleDownloadInfo(subOption, downloadUrl, fileName, format, fileSize, downloadCount);
    }

    /**
     *
     * @return The URL from which the subtitle can be downloaded, or null if none was given.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }


    public SubtitleFormat getFormat() {
        return format;
    }

    public Subtitle getOption() {
        return option;
    }

    /**
     * Delegates to the option, so this throws if the option was null.
     */
    public SubtitleSource getSite(){
        return getOption().getSource();
    }

    /**
     * Treats blank names as absent: null, "" and "   " all give false.
     */
    public boolean hasFileName() {
        return fileName != null && !fileName.trim().equals("");
    }

    @Override
    public String toString() {
        return "SubtitlesDownloadInfo{" +
                "option=" + option +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", format=" + format +
                ", fileName=" + fileName +
                ", fileSize=" + fileSize +
                ", downloadCount=" + downloadCount +
                '}';
    }
}
