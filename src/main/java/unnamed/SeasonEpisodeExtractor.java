/*
 * Finds a season and episode in a name by trying three regular expressions supplied to
 * PatternParser: "S01E02" forms, "Season 1 Episode 2" forms and "1x02" forms. Spaces, dashes,
 * underscores or dots may separate the parts. Group 1 holds the matched text and groups 2 and 3
 * hold the numbers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

class SeasonEpisodeExtractor extends PatternParser<EpisodeInfo> {
    /**
     * Zero or more separators, so "S01E02", "s01.e02" and "S 01 - E 02" all match the first
     * pattern.
     */
    private static final String subPattern = "[\\s\\-_\\.]*";

    @Override
    protected EpisodeInfo parseMatch(Matcher m) {
        String toReturn = m.group(1);
        Integer season;
        Integer episode;
        try {
            season = Integer.valueOf(m.group(2));
            episode = Integer.valueOf(m.group(3));
        } catch (NumberFormatException nfe) {
            return EpisodeInfo.none();
        }
        // Both numbers must be 99 or less; for example, "2016x05" gives season 2016 and falls
        // through to none.
        if (season.compareTo(Integer.valueOf(99))<=0 &&
                episode.compareTo(Integer.valueOf(99))<=0) {
            return EpisodeInfo.of(toReturn, season, episode);
        }

        return EpisodeInfo.none();
    }

    @Override
    public boolean hasMore() {
        return true;
    }

    @Override
    protected EpisodeInfo createDefault() {
        return EpisodeInfo.none();
    }

    @Override
    protected List<String> getPatterns() {
        List<String> toReturn = new ArrayList<String>();
        toReturn.add(String.format("(?:.*?)([sS]%s([0-9]+)%s[eE]%s([0-9]+))(?:.*)",
                subPattern, subPattern, subPattern));
        toReturn.add(String.format("(?:.*?)([sS]eason%s([0-9]+)%s[eE]pisode%s([0-9]+))(?:.*)",
                subPattern, subPattern, subPattern));
        // Matches forms like 1x02
        toReturn.add(String.format("(?:.*?)(([0-9]+)%s[xX]%s([0-9]+))(?:.*)",
                subPattern, subPattern));
        return toReturn;
    }

    @Override
    public String toString() {
        return "SeasonEpisodeExtractor";
    }
}
