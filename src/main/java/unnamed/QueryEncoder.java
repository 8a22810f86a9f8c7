package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns search criteria into the path of an OpenSubtitles search: "name-value" segments joined by
 * "/", in alphabetical order of name, with only the fields the criteria have. For example name
 * "The Show", season 1, episode 2 and English give "episode-2/query-the%20show/season-1/sublanguageid-eng".
 */
final class QueryEncoder {
    private QueryEncoder() {
    }

    static String encode(SubtitleQuery criteria) throws UnsupportedEncodingException {
        StringBuilder path = new StringBuilder();
        if (criteria.hasEpisode()) {
            append(path, "episode", criteria.getEpisode());
        }
        if (criteria.hasImdbId()) {
            append(path, "imdbid", criteria.getImdbId());
        }
        if (criteria.hasMovieByteSize()) {
            append(path, "moviebytesize", String.valueOf(criteria.getMovieByteSize()));
        }
        if (criteria.hasMovieHash()) {
            append(path, "moviehash", criteria.getMovieHash());
        }
        if (criteria.hasName()) {
            append(path, "query", criteria.getName().toLowerCase());
        }
        if (criteria.hasSeason()) {
            append(path, "season", criteria.getSeason());
        }
        if (criteria.hasLanguage()) {
            append(path, "sublanguageid", criteria.getLanguage().getCode());
        }
        return path.toString();
    }

    private static void append(StringBuilder path, String name, String value) throws UnsupportedEncodingException {
        if (path.length() > 0) {
            path.append('/');
        }
        path.append(name).append('-').append(URLEncoder.encode(value.trim(), "UTF-8").replace("+", "%20"));
    }
}
