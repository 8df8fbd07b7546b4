// Stand-in for ExoPlayer r2.0.x's DefaultBandwidthMeter (nothing is measured).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
