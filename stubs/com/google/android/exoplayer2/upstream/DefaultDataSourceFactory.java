// Stand-in for com.google.android.exoplayer2.upstream.DefaultDataSourceFactory of ExoPlayer
// (exoplayer-core), which is not on Maven Central: reads local files and other non-HTTP URIs.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
