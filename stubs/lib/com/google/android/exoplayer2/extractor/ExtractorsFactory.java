// Stand-in for ExoPlayer r2.0.x's ExtractorsFactory (a type only).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
