/*
 * Holds the three values unchanged. The has methods treat null and "" alike, so a caller checks
 * them before using a getter, which may return either.
 */
package unnamed;

import android.text.TextUtils;

/**
 * User agent, username and password for a subtitle site; each may be missing (null or empty).
 */
class UserCredentials {
    private final String userAgent;
    private final String username;
    private final String password;

    UserCredentials(String userAgent, String username, String password) {
        this.userAgent = userAgent;
        this.username = username;
        this.password = password;
    }

    boolean hasUserAgent() {
        return !TextUtils.isEmpty(userAgent);
    }

    boolean hasUsername() {
        return !TextUtils.isEmpty(username);
    }

    boolean hasPassword() {
        return !TextUtils.isEmpty(password);
    }

    String getUserAgent() {
        return userAgent;
    }

    String getUsername() {
        return username;
    }

    String getPassword() {
        return password;
    }
}
