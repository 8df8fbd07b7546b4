// Stand-in for ExoPlayer r2.0.x's BandwidthMeter (a type only).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
