// Stand-in for ExoPlayer r2.0.x's DefaultLoadControl (the stand-in player reads as fast as data comes).
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
