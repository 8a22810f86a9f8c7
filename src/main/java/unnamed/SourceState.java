package unnamed;

/**
 * Whether a source has been checked. Nothing checks sources yet, so all stay UNKNOWN.
 */
public enum SourceState {
    UNKNOWN
}
