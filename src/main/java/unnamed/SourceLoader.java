package unnamed;

/**
 * Where a source was found. Sources are ordered by it.
 */
public interface SourceLoader extends Comparable<SourceLoader> {
}
