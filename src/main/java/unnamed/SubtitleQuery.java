/*
 * A mutable set of criteria for a subtitle search, with has methods that tell callers which
 * criteria are usable.
 */
package unnamed;

public class SubtitleQuery {

    private String name;
    private String season;
    private String episode;
    private SubtitleLanguage language;
    private String imdbId;
    private long movieByteSize;
    private String movieHash;

    /**
     * Null, empty and whitespace-only strings all count as absent, because trim reduces "  " to
     * the empty string.
     */
    private boolean isNotBlank(String s) {
        return s != null && !s.trim().equals("");
    }

    public String getEpisode() {
        return this.episode;
    }

    public void setMovieByteSize(long movieByteSize) {
        this.movieByteSize = movieByteSize;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setLanguage(SubtitleLanguage language) {
        this.language = language;
    }

    public String getImdbId() {
        return this.imdbId;
    }

    public void setMovieHash(String movieHash) {
        this.movieHash = movieHash;
    }

    public SubtitleLanguage getLanguage() {
        return this.language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getMovieByteSize() {
        return this.movieByteSize;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getMovieHash() {
        return this.movieHash;
    }

    public String getName() {
        return this.name;
    }

    public String getSeason() {
        return this.season;
    }

    public boolean hasEpisode() {
        return isNotBlank(this.episode);
    }

    public boolean hasImdbId() {
        return isNotBlank(this.imdbId);
    }

    /**
     * Language counts as present as soon as it is non-null; no further check is made.
     */
    public boolean hasLanguage() {
        return this.language != null;
    }

    /**
     * Zero, the default for an unset size, and negative values both count as no size.
     */
    public boolean hasMovieByteSize() {
        return this.movieByteSize > 0L;
    }

    public boolean hasMovieHash() {
        return isNotBlank(this.movieHash);
    }

    public boolean hasName() {
        return isNotBlank(this.name);
    }

    public boolean hasSeason() {
        return isNotBlank(this.season);
    }

    /**
     * Season and episode are usable only together, so a season "2" with a blank episode gives
     * false.
     */
    public boolean hasSeasonAndEpisode() {
        return hasSeason() && hasEpisode();
    }

    /**
     * Prints the raw fields, including nulls and a zero size, under the label
     * SubtitlesSearchCriteria rather than the class name.
     */
    @Override
    public String toString() {
        return "SubtitlesSearchCriteria{name='" + this.name + '\'' + ", season='"
                + this.season + '\'' + ", episode='" + this.episode + '\''
                + ", language=" + this.language + ", imdbId='" + this.imdbId + '\''
                + ", movieByteSize=" + this.movieByteSize + ", movieHash='"
                + this.movieHash + '\'' + '}';
    }
}
