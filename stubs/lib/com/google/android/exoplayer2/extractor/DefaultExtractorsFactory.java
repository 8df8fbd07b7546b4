// Stand-in for ExoPlayer r2.0.x's DefaultExtractorsFactory (the stand-in player decodes nothing).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
