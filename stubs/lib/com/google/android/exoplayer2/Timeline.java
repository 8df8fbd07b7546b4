// Stand-in for ExoPlayer r2.0.x's Timeline (a type only: a live stream has none).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
