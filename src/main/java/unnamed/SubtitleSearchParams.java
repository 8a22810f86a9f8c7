package unnamed;

/**
 * What the OpenSubtitles search of the login flow looks for. A season, episode or year of -1 is
 * unknown; file size and movie hash are set only when known.
 */
class SubtitleSearchParams {
    private final String query;
    private final int season;
    private final int episode;
    private final int year;
    private final String language;
    private long fileSize = -1;
    private String movieHash;

    SubtitleSearchParams(String query, int season, int episode, int year, String language) {
        this.query = query;
        this.season = season;
        this.episode = episode;
        this.year = year;
        this.language = language;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    void setMovieHash(String movieHash) {
        this.movieHash = movieHash;
    }

    /**
     * As search criteria. The search has no year filter, so the year is left out; an unknown
     * language code leaves the language unset.
     */
    SubtitleQuery toQuery() {
        SubtitleQuery criteria = new SubtitleQuery();
        criteria.setName(query);
        if (season >= 0) {
            criteria.setSeason(String.valueOf(season));
        }
        if (episode >= 0) {
            criteria.setEpisode(String.valueOf(episode));
        }
        criteria.setLanguage(SubtitleLanguage.fromCode(language, false));
        if (fileSize >= 0) {
            criteria.setMovieByteSize(fileSize);
        }
        criteria.setMovieHash(movieHash);
        return criteria;
    }

    @Override
    public String toString() {
        return "SubtitleSearchParams{query='" + query + "', season=" + season + ", episode=" + episode
                + ", year=" + year + ", language='" + language + "', fileSize=" + fileSize
                + ", movieHash='" + movieHash + "'}";
    }
}
