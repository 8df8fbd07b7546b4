// Stand-in for ExoPlayer r2.0.x's LoadControl (a type only).
package com.google.android.exoplayer2;

public interface LoadControl {
}
