/*
 * A lazily created singleton. Searching builds credentials, keeps or replaces the cached client
 * strategy, then hands the query to it; downloads go to SubtitleDownloader.
 */
package unnamed;

import java.io.File;
import java.util.List;

public class ProxyManager implements SubtitleProvider {

    private static ProxyManager instance;

    /**
     * Null until the first search; kept between calls and replaced only when it rejects new
     * credentials.
     */
    private ResourceLoader strategy;

    private ProxyManager() {
    }

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static final ProxyManager getInstance() {
        if (instance == null) {
            instance = new ProxyManager();
        }

        return instance;
    }

    // Replaces the current strategy when there is none or when it does not match the new credentials
    private void selectStrategy(UserCredentials config) throws LinkedStringItem {
        OpenSubtitlesCredentials credentials = new OpenSubtitlesCredentials(config);
        if (strategy == null || !strategy.accepts(credentials)) {
            strategy = new OpenSubtitlesClient(credentials);
        }
    }

    @Override
    public File downloadSubtitle(SubtitleClient client, SubtitleDownloadInfo downloadInfo, File file)
            throws DownloadException {
        return SubtitleDownloader.download(client, downloadInfo, file);
    }

    @Override
    public List<Subtitle> searchSubtitles(UserCredentials config, SubtitleClient subtitlesClient, SubtitleQuery query)
            throws LinkedStringItem, ResourceException {
        // Must run first, because it guarantees strategy is non-null before resolve.
        selectStrategy(config);
        return strategy.resolve(query);
    }

    @Override
    public SubtitleDownloadInfo createDownloadInfo(SubtitleClient client, Subtitle subtitle) {
        // Passes the subtitle itself together with six of its fields.
        return SubtitleDownloadInfo.of(
                subtitle,
                subtitle.getId(),
                subtitle.getName(),
                subtitle.getFormat(),
                subtitle.getSize(),
                subtitle.getDownloads()
        );
    }
}
