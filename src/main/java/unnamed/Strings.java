/*
 * Blank checks: null, empty and whitespace-only strings count as blank.
 */
package unnamed;

final class Strings {

    static final boolean isBlank(String val) {
        return !isNotBlank(val);
    }

    static final boolean isNotBlank(String val) {
        return val != null && !val.trim().equals("");
    }
}
