/*
 * Regex-driven item source. get tries each pattern from getPatterns in list order and hands the
 * first match of the whole input to parseMatch. When no pattern matches, or the list is empty,
 * createDefault supplies the result.
 */
package unnamed;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class PatternParser<T extends Entity> implements ItemSource<T> {

    @Override
    public T get(String input) {
        for (String pattern : getPatterns()) {
            // Each call to get compiles every pattern it tries again, and nothing is cached
            // between calls.
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(input);
            // matches() needs the entire input to fit the pattern, so a match on only part of the
            // input does not count.
            if (m.matches()) {
                return parseMatch(m);
            }
        }
        return createDefault();
    }

    protected abstract T parseMatch(Matcher m);

    protected abstract T createDefault();

    protected abstract List<String> getPatterns();

}
