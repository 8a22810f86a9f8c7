package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A pattern that a whole line must match, and what to do with the match.
 */
class LineRule {
    private final Pattern pattern;
    private final MatcherCallback callback;

    LineRule(String regex, MatcherCallback callback) {
        this.pattern = Pattern.compile(regex);
        this.callback = callback;
    }

    /**
     * Calls back and returns true when the line matches.
     */
    boolean match(int lineNumber, String line) {
        Matcher m = pattern.matcher(line);
        if (m.matches()) {
            callback.onMatch(lineNumber, m);
            return true;
        }
        return false;
    }
}
