// Stand-in for ExoPlayer r2.0.x's DefaultTrackSelector (the stand-in player has one stream to play).
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(Handler eventHandler, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
