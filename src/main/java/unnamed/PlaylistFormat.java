/*
 * Lists three playlist formats: M3U, RSS and W3U.
 */
package unnamed;

public enum PlaylistFormat {
    M3U,
    RSS,
    W3U
}
