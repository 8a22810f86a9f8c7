/*
 * Fixed set of playback issue kinds; the constants carry no fields or behavior.
 */
package com.garvelin.android.utils;

/**
 * Kinds of playback issues.
 */
public enum PlaybackIssue {
    NONE, VIDEO_ERROR, BUFFERING, MISSING_STREAMING_DEVICE, VIDEO_SCAN, NO_SOUND, BAD_QUALITY, DISCONNECTING, SKIPPING, FORMAT, VIDEO_FAILED, VIDEO_ADS, ERROR_500
}
