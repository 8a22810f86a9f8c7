package unnamed;

/** The three dialog buttons. */
public enum DialogAction { POSITIVE, NEUTRAL, NEGATIVE }
