/*
 * Holds the title, season, episode, year and resolution parsed for a show or movie, and decides
 * what to display. The parsed title is shown only when it is backed by season and episode or by a
 * displayable year; otherwise the fallback title given at construction is shown.
 */
package unnamed;

public class ShowMovieInfo {

    private String fallbackTitle;
    private String title;
    private Integer seasonNumber;
    private Integer episodeNumber;
    private String year;
    private String resolution;

    public ShowMovieInfo(String fallbackTitle) {
        this.fallbackTitle = fallbackTitle;
    }

    private boolean hasTitleText() {
        return Strings.isNotBlank(title);
    }
    private boolean hasYearText() {
        return Strings.isNotBlank(year);
    }

    public Integer getEpisodeNumber() {
        return episodeNumber;
    }
    public void setEpisodeNumber(Integer episodeNumber) {
        this.episodeNumber = episodeNumber;
    }
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
    public String getResolution() {
        return resolution;
    }
    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
    public String getYear() {
        return year;
    }
    public Integer getSeasonNumber() {
        return seasonNumber;
    }
    public void setYear(String year) {
        this.year = year;
    }

    public boolean hasEpisodeNumber() {
        return (getEpisodeNumber() != null);
    }
    public boolean hasSeasonNumber() {
        return (getSeasonNumber() != null);
    }
    public boolean hasYear() {
        return (getDisplayYear() != null);
    }

    public String getDisplayTitle () {
        // Example: title "Heat" with year "1995" shows "Heat". With neither a year nor both season
        // and episode, the fallback is shown.
        if (hasTitleText() && ((hasSeasonNumber() && hasEpisodeNumber()) || hasYear())) {
            return title;
        } else {
            return fallbackTitle;
        }
    }

    // May be null
    public String getDisplayYear() {
        // The two checks reduce to needing both non-blank title text and non-blank year text. A
        // year without a title is therefore hidden, and hasYear reports false.
        if (hasTitleText() || !hasYearText()) {
            if (hasYearText()) {
                return year;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "ShowMovieInfo [title=" + getDisplayTitle() + ", seasonNumber=" + getSeasonNumber() + ", episodeNumber="
                + getEpisodeNumber() + ", year=" + getDisplayYear() + ", resolution=" + getResolution() + "]";
    }
}
