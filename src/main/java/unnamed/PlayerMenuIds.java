/*
 * Holds three int constants for player menus; playback_rate_menu is assigned in the static block
 * rather than inline.
 */
package unnamed;

public final class PlayerMenuIds {
    public static final int cast_player_menu = 2131558402;

    public static final int playback_rate_menu;

    public static final int playing_menu =
            2131558414;

    static {
        playback_rate_menu = 2131558413;
    }
}
