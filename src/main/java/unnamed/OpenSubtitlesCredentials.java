/*
 * Wraps user credentials for OpenSubtitles, requiring a user agent and reporting a missing
 * username or password as an empty string.
 */
package unnamed;

public class OpenSubtitlesCredentials {
    private final UserCredentials credentials;

    OpenSubtitlesCredentials(UserCredentials credentials2) throws LinkedStringItem {
        // Throws LinkedStringItem when the credentials are null or have no user agent, so
        // getUserAgent always has a value afterwards.
        if (credentials2 == null) {
            throw new LinkedStringItem("Credencials not supplied");
        } else if (credentials2.hasUserAgent()) {
            this.credentials = credentials2;
        } else {
            throw new LinkedStringItem("Opensubtitles requires a User Agent");
        }
    }

    public String getUsername() {
        return this.credentials.hasUsername() ? this.credentials.getUsername() : "";
    }

    public String getUserAgent() {
        return this.credentials.getUserAgent();
    }

    public String getPassword() {
        return this.credentials.hasPassword() ? this.credentials.getPassword() : "";
    }

    /**
     * Compares through the getters, so a missing username or password equals an empty one.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OpenSubtitlesCredentials)) {
            return false;
        }
        OpenSubtitlesCredentials that = (OpenSubtitlesCredentials) o;
        if (!getUserAgent().equals(that.getUserAgent())) {
            return false;
        }
        if (!getPassword().equals(that.getPassword())) {
            return false;
        }
        if (!getUsername().equals(that.getUsername())) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Username and password are weighted alike, so swapping them leaves the hash unchanged;
        // equals still tells such objects apart.
        return getUserAgent().hashCode() + (31 * getPassword().hashCode()) + (31 * getUsername().hashCode());
    }
}
