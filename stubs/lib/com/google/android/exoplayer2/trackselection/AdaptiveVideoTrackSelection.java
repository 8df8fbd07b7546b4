// Stand-in for ExoPlayer r2.0.x's AdaptiveVideoTrackSelection (its Factory only; there is no video).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveVideoTrackSelection {
    private AdaptiveVideoTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
