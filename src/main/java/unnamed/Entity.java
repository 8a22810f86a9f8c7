package unnamed;

/**
 * What a parse rule found in a file name: the matched text (null when nothing matched) and how it
 * fills a ShowMovieInfo.
 */
abstract class Entity {
    private final String matchText;

    protected Entity(String matchText) {
        this.matchText = matchText;
    }

    public boolean isMatch() {
        return matchText != null;
    }

    public String getMatchText() {
        return matchText;
    }

    public abstract void apply(ShowMovieInfo info);
}
