// Stand-in for ExoPlayer r2.0.x's TrackSelector (a type only: the stand-in player has one stream).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
