// Stand-in for com.google.android.exoplayer2.source.dash.DefaultDashChunkSource of ExoPlayer
// (exoplayer-dash), which is not on Maven Central: only its factory, handed to DashMediaSource.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
    private DefaultDashChunkSource() {
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
