// Stand-in for com.google.android.exoplayer2.extractor.DefaultExtractorsFactory of ExoPlayer
// (exoplayer-core), which is not on Maven Central: the default set of container extractors.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
