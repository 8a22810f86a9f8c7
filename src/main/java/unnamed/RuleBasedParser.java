/*
 * Extracts show or movie details from a file name by running each rule in order over a working
 * string that shrinks as rules match. Each match records its result in a ShowMovieInfo and strips
 * its text so that later rules cannot see it.
 */
package unnamed;

public class RuleBasedParser {

    private RequestIterable rules;

    public RuleBasedParser() {
        this(new DefaultRuleCollection());
    }

    public RuleBasedParser(RequestIterable parseRules) {
        // A null rule source is rejected at construction, so parse never has to check it.
        if (parseRules == null) {
            throw new LibraryException("A Sequence must be provided");
        } else {
            rules = parseRules;
        }
    }

    private void log(String m) {
    }


    /**
     * Stops early once the working string is blank. The result always carries the original
     * filename, even if no rule matched.
     */
    public ShowMovieInfo parse(String filename) {
        log("==== " + filename + " =========");
        ShowMovieInfo showMovieInfo = new ShowMovieInfo(filename);
        String workingString = filename;
        for (ItemSource r : rules) {
            if (Strings.isBlank(workingString)) { //having an empty string at this point would be bad
                break;
            }

            log("Attempting with " + r);
            Entity entity = r.get(workingString);
            if (entity.isMatch()) {
                log(r + " found what it was looking for.");
                log("String before: " + workingString);
                // A rule with hasMore cuts the string at the first occurrence of its match text
                // and drops everything after it; otherwise every occurrence of the match text is
                // removed.
                if (r.hasMore()) {
                    workingString = workingString.substring(0, workingString.indexOf(entity.getMatchText()));
                } else {
                    workingString = workingString.replace(entity.getMatchText(), "");
                }
                log("String after: " + workingString);
                // Applied after the string is trimmed; the rule order decides which later details
                // can still be found.
                entity.apply(showMovieInfo);
            } else {
                log(r + " didn't find what it was looking for.");
            }
        }

        return showMovieInfo;
    }


}
