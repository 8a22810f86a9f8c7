package unnamed;

import java.io.File;
import java.util.List;

/**
 * A subtitle site: searches it, describes a result's download, and downloads it.
 */
public interface SubtitleProvider {
    File downloadSubtitle(SubtitleClient client, SubtitleDownloadInfo downloadInfo, File file) throws DownloadException;

    List<Subtitle> searchSubtitles(UserCredentials config, SubtitleClient subtitlesClient, SubtitleQuery query)
            throws LinkedStringItem, ResourceException;

    SubtitleDownloadInfo createDownloadInfo(SubtitleClient client, Subtitle subtitle);
}
