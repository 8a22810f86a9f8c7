/*
 * Pairs each download state with a fixed integer code.
 */
package com.gardelia.video.castitall.download;

import com.garvelin.android.utils.AppSupport;

public enum DownloadStatus {
    PAUSED(0),
    COMPLETE(1),
    FAILED(2),
    QUEUED(3),
    DOWNLOADING(4);

    private final int code;

    DownloadStatus(int codeVal) {
        this.code = codeVal;
    }

    /**
     * Scans all five values; an unknown code is logged as an exception and yields null, which
     * callers must handle.
     */
    public static DownloadStatus fromCode(int code) {
        for (DownloadStatus type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        AppSupport.logException(new Exception("Got bad status code " + code));
        return null;
    }

    public int getCode() {
        return this.code;
    }
}
