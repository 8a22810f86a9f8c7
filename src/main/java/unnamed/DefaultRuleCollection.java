package unnamed;

/**
 * The rules of a plain RuleBasedParser: season and episode first (the rest of the name after them is
 * cut), then the title from what is left.
 */
class DefaultRuleCollection extends RequestList {
    DefaultRuleCollection() {
        super(new SeasonEpisodeExtractor(), new TitleExtractor());
    }
}
