/*
 * Declares no members of its own, so implementers take on only what CalendarMarker requires.
 */
package unnamed;

public interface CalendarSpec extends CalendarMarker {
}
