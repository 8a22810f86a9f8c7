/*
 * Pairs the two download kinds with integer codes; fromCode maps 0 to VIDEO, 1 to IMAGE, and any
 * other code to null without logging.
 */
package com.gardelia.video.castitall.download;

public enum DownloadType {
    VIDEO(0),
    IMAGE(1);

    private final int code;

    DownloadType(int codeVal) {
        this.code = codeVal;
    }

    public static DownloadType fromCode(int code) {
        for (DownloadType type : values()) {
            if (code == type.getCode()) {
                return type;
            }
        }
        return null;
    }

    public int getCode() {
        return this.code;
    }
}
