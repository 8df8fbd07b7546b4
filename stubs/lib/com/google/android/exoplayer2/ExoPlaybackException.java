// Stand-in for ExoPlayer r2.0.x's ExoPlaybackException: a playback failure, here always one of the source.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
