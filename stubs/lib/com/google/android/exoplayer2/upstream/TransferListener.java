// Stand-in for ExoPlayer r2.0.x's TransferListener (the app passes none).
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
