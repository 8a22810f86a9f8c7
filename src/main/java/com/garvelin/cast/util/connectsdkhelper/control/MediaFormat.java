/*
 * Media formats, each with a bit flag for combining into an int mask; JPG and JPEG share 32, so a
 * mask cannot tell them apart. fromName matches case-insensitively and returns UNKNOWN for null or
 * unmatched names.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

public enum MediaFormat {

    UNKNOWN(1),
    MP4(2),
    M3U8(4),
    WEBM(8),
    MPD(16),
    JPG(32),
    JPEG(32),
    PNG(64),
    WEBP(128),
    GIF(256),
    MP3(512),
    TS(1024);

    private final int flag;

    MediaFormat(final int flag) {
        this.flag = flag;
    }

    public static MediaFormat fromName(String formatName) {
        MediaFormat format = UNKNOWN;
        if (formatName != null) {
            MediaFormat[] values = MediaFormat.values();
            for (MediaFormat type :
                    values) {
                if (type.toString().equalsIgnoreCase(formatName)) {
                    format = type;
                    break;
                }
            }
        }

        return format;
    }

    /**
     * For mask 6 (MP4|M3U8), MP4 gives true and WEBM false.
     */
    public boolean hasFlag(final int check) {
        return ((check & flag) == flag);
    }

    public int getValue() {
        return flag;
    }
}
