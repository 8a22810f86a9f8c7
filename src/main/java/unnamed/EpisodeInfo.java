package unnamed;

/**
 * Season and episode numbers found in a file name, such as "S01E02" or "1x02".
 */
class EpisodeInfo extends Entity {
    private final Integer season;
    private final Integer episode;

    private EpisodeInfo(String matchText, Integer season, Integer episode) {
        super(matchText);
        this.season = season;
        this.episode = episode;
    }

    static EpisodeInfo of(String matchText, Integer season, Integer episode) {
        return new EpisodeInfo(matchText, season, episode);
    }

    /**
     * No match: nothing is cut from the name and nothing is applied.
     */
    static EpisodeInfo none() {
        return new EpisodeInfo(null, null, null);
    }

    @Override
    public void apply(ShowMovieInfo info) {
        info.setSeasonNumber(season);
        info.setEpisodeNumber(episode);
    }
}
