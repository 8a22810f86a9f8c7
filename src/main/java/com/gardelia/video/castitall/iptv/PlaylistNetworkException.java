/*
 * Checked exception that carries a numeric code with its message and cause; toString shows only
 * the code.
 */
package com.gardelia.video.castitall.iptv;

class PlaylistNetworkException extends Exception {
    private final int code;

    public PlaylistNetworkException(String message, int code, Throwable throwable) {
        super(message, throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "PlayListNetworkError{" +
                "code=" + code +
                '}';
    }
}
