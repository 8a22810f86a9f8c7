package unnamed;

/**
 * A marker for calendar specifications, with no members (CalendarSpec extends it).
 */
public interface CalendarMarker {
}
