/*
 * Turns the whole matched line into a title: the "(.+)" pattern captures everything, and hasMore
 * is false, so there is a single pass.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

class TitleExtractor extends PatternParser<NamedLineRule> {

    @Override
    protected NamedLineRule createDefault() {
        return NamedLineRule.createEmpty();
    }

    @Override
    protected List<String> getPatterns() {
        return Collections.singletonList("(.+)");
    }

    @Override
    protected NamedLineRule parseMatch(Matcher matches){
        String lastMatch = matches.group(1);
        // For "My.Movie_2020-HD", dots, dashes and underscores become spaces, giving "My Movie
        // 2020 HD"; "A..B" becomes "A  B", and the next step collapses it to "A B".
        String title = lastMatch.replaceAll("[\\.\\-_]", " ");
        title = title.replaceAll("[\\s]+", " ").trim();
        return NamedLineRule.create(lastMatch, title);
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public String toString() {
        return "TitleExtractor";
    }
}
