/*
 * Searches Subscene's release listing for a query and turns the result table into Subtitle
 * options. search fetches the page with the client's user agent and walks a fixed chain of
 * selectors down to the table rows. It parses each row into a SubsceneResult, then drops invalid
 * rows and, when the query has a language, rows that fail the language check. Network failures
 * surface as IOException from the fetch. Rows that lack expected cells still become results, with
 * those fields unset.
 */
package unnamed;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

class SubsceneSearcher {
    /**
     * Fills a result from one table row: the td.a1 link gives the detail URL, language and release
     * name, and the td.a3 cell gives the file count. Any missing element is skipped and leaves its
     * field unset, for isValid to judge later.
     */
    private SubsceneResult parseResult(Element result) {
        SubsceneResult opt = new SubsceneResult();
        Element td = result.selectFirst("td.a1");

        if (td != null) {
            Element a = td.selectFirst("a");
            if (a != null) {
                // jsoup returns an empty string rather than null for an absent attribute, so a
                // link without href gives the bare host as its detail URL.
                String href = a.attr("href");
                if (href != null) {
                    // The href is relative to the site, so it is trimmed and prefixed with the
                    // host, for example " /subtitles/x " becomes host + "/subtitles/x".
                    opt.setDetailUrl(SubtitleUrls.getSubsceneHost() + href.trim());
                }

                Element span = a.selectFirst("span.l");
                if (span != null) {
                    opt.setLanguage(span.text());
                    // The release text comes from the first element of span.siblingElements(), when there is
                    // one.
                    Element releaseSpan = span.siblingElements().first();
                    if (releaseSpan != null) {
                        opt.setName(releaseSpan.text());
                    }
                }
            }

        }

        td = result.selectFirst("td.a3");
        if (td != null) {
            opt.setNumberOfFiles(td.text());
        }


        return opt;
    }

    private String encodeQuery(SubtitleQuery query) throws UnsupportedEncodingException {
        // Diagnostic messages are built but not logged.
        String criteriaDetail = "Search Criteria: " + query;
        // Concatenating with an empty string turns a null name into the text "null". With name
        // "Show", season 1 and episode 2, the string becomes "Show S1E2", which encodes to
        // "Show+S1E2".
        String unencoded = "" + query.getName();
        if (query.hasSeasonAndEpisode()) {
            unencoded += " " + String.format("S%sE%s", query.getSeason(), query.getEpisode());
        }
        String unencodedDetail = "Parameters (not encoded): " + unencoded;
        // UTF-8 is a standard charset in Java, so the checked exception is declared only because
        // this URLEncoder overload requires it.
        String encoded = URLEncoder.encode(unencoded, "UTF-8");
        String encodedDetail = "Parameters (encoded): " + encoded;
        return encoded;
    }

    /**
     * Keeps the page's row order and produces one result per row, even for rows that parse to
     * nothing.
     */
    private List<SubsceneResult> parseResults(Elements results) {
        List<SubsceneResult> parsed = new ArrayList<>();
        for (Element result : results) {
            parsed.add(parseResult(result));
        }

        String resultsDetail = "Results: " + parsed;

        return parsed;
    }

    private List<Subtitle> filterOptions(List<SubsceneResult> results, boolean onlyInForeignLang, SubtitleLanguage lang) {
        List<Subtitle> filteredOptions = new ArrayList<>();

        for (SubsceneResult result : results) {

            if (result.isValid()) {
                // With no language requested, every valid result passes. With one requested, a
                // result passes only if isLanguage matches the language's name, and a null
                // language lets nothing through.
                if (!onlyInForeignLang || (lang != null && result.isLanguage(lang.name()))) {
                    filteredOptions.add(Subtitle.create(SubtitleSource.SUBSCENE, result.getName(), result.getDetailUrl(), result.getLanguage()));
                }
            } else {
                String discardedDetail = "Discarded Result: " + result;
            }
        }

        String optionsDetail = "Options from usable Results: " + filteredOptions;

        return filteredOptions;
    }

    private Document fetchDocument(
            SubtitleClient service,
            SubtitleQuery query
    ) throws IOException {
        String encodedQuery = encodeQuery(query);
        // The encoded query fills the %s placeholder, and r=true is always sent alongside it.
        String url = String.format(SubtitleUrls.getSubsceneHost() + "/subtitles/release?q=%s&r=true", encodedQuery);
        String urlDetail = "Query URL: " + url;
        // The request carries the client's user agent. get performs a blocking GET and parses the
        // HTML, throwing IOException on failure.
        Connection connection = Jsoup.connect(url);
        connection.userAgent(service.getUserAgent());
        return connection.get();
    }

    List<Subtitle> search(SubtitleClient service, SubtitleQuery query) throws IOException {

        Document document = fetchDocument(service, query);
        // Each select searches the descendants of the previous matches, so rows are found only
        // inside this exact nesting. A different page structure yields an empty list rather than
        // an error.
        Elements results = document.
                body().
                select("#content").
                select("div.subtitles").
                select("div.box").
                select("div.content").
                select("table").
                select("tbody").
                select("tr");

        List<SubsceneResult> parsedResults = parseResults(results);

        // hasLanguage decides whether language filtering applies at all.
        return filterOptions(parsedResults, query.hasLanguage(), query.getLanguage());
    }

}
