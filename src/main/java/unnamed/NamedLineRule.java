/*
 * A keyed entity whose apply writes its value, not its key, as the title of a ShowMovieInfo;
 * createEmpty gives both null.
 */
package unnamed;

class NamedLineRule extends Entity
{
    private String value;

    private NamedLineRule(String key, String value)
    {
        super(key);
        this.value = value;
    }

    static final NamedLineRule create(String key, String value)
    {
        return new NamedLineRule(key, value);
    }

    static final NamedLineRule createEmpty()
    {
        return new NamedLineRule(null, null);
    }

    @Override
    public void apply(ShowMovieInfo info)
    {
        info.setTitle(value);
    }
}
