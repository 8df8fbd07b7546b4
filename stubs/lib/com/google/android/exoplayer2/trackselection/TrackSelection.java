// Stand-in for ExoPlayer r2.0.x's TrackSelection (its Factory as a type only).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
