/*
 * Callback that receives a regex match's index together with its Matcher.
 */
package unnamed;

import java.util.regex.Matcher;

interface MatcherCallback {
    void onMatch(int matchIndex, Matcher matcher);
}
