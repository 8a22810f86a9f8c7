package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Entry point of the subtitle sites: search, the download details of a result, and the download.
 * Each returns an Observable that does its network work on the io scheduler when subscribed;
 * failures while it runs reach the subscriber's error consumer.
 */
final class SubtitleApi {
    /**
     * The user agent the OpenSubtitles search is sent with.
     */
    static final String OPENSUBTITLES_USER_AGENT = "TemporaryUserAgent";

    /**
     * Most downloaded first.
     */
    private static final Comparator<Subtitle> BY_DOWNLOADS = new Comparator<Subtitle>() {
        @Override
        public int compare(Subtitle a, Subtitle b) {
            return Integer.compare(b.getDownloads(), a.getDownloads());
        }
    };

    private SubtitleApi() {
    }

    /**
     * Searches every requested site in turn and gives all results in one list.
     */
    static Observable<SortedItemList> search(final Set<SubtitleSearchRequest> requests, final SubtitleQuery query)
            throws BaseException {
        return Observable.fromCallable(new Callable<SortedItemList>() {
            @Override
            public SortedItemList call() throws Exception {
                List<Subtitle> found = new ArrayList<>();
                for (SubtitleSearchRequest request : requests) {
                    SubtitleClient client = new SubtitleClient(request.getHeaders());
                    switch (request.getProvider()) {
                        case SUBSCENE:
                            found.addAll(new SubsceneSearcher().search(client, query));
                            break;
                        case OPENSUBTITLES:
                            found.addAll(ProxyManager.getInstance().searchSubtitles(
                                    new UserCredentials(OPENSUBTITLES_USER_AGENT, null, null), client, query));
                            break;
                    }
                }
                return new SortedItemList(found, BY_DOWNLOADS);
            }
        }).subscribeOn(IoScheduler.io());
    }

    /**
     * A Subscene result's detail page is read for its download link; an OpenSubtitles result
     * already carries it.
     */
    static Observable<SubtitleDownloadInfo> getDownloadInfo(final Map<String, String> headers, final Subtitle option)
            throws BaseException {
        return Observable.fromCallable(new Callable<SubtitleDownloadInfo>() {
            @Override
            public SubtitleDownloadInfo call() throws Exception {
                SubtitleClient client = new SubtitleClient(headers);
                if (option.getSource() == SubtitleSource.OPENSUBTITLES) {
                    return ProxyManager.getInstance().createDownloadInfo(client, option);
                }
                Element link = Jsoup.connect(option.getId()).headers(withoutNullValues(headers)).get()
                        .selectFirst("div.download a");
                if (link == null) {
                    throw new DownloadException("No download link in " + option.getId());
                }
                return SubtitleDownloadInfo.of(option, link.absUrl("href"), null, SubtitleFormat.UNKNOWN, 0, 0);
            }
        }).subscribeOn(IoScheduler.io());
    }

    /**
     * Downloads into outputFolder and gives the subtitle file, unpacked from an archive if needed.
     */
    static Observable<File> download(final Map<String, String> headers, final SubtitleDownloadInfo info,
                                     final File outputFolder) throws LinkedStringItem, DownloadException {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                SubtitleClient client = new SubtitleClient(headers);
                if (info.getSite() == SubtitleSource.OPENSUBTITLES) {
                    return ProxyManager.getInstance().downloadSubtitle(client, info, outputFolder);
                }
                return SubtitleDownloader.download(client, info, outputFolder);
            }
        }).subscribeOn(IoScheduler.io());
    }

    /**
     * A header whose value is null (no cookie yet) is left out.
     */
    static Map<String, String> withoutNullValues(Map<String, String> headers) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                result.put(header.getKey(), header.getValue());
            }
        }
        return Collections.unmodifiableMap(result);
    }
}
