// Stand-in for ExoPlayer r2.0.x's SimpleExoPlayer: a player with no audio output. prepare opens the
// DataSource that the source's factory makes and keeps reading it on its own thread, discarding the
// bytes. The listeners hear, on the thread that made the player, BUFFERING, then READY once bytes
// arrive, ENDED at the end of the data, and on an IOException onPlayerError then IDLE.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<EventListener>();
    /** The source being read; a loader whose source is no longer this one stops and reports nothing. */
    private volatile DataSource dataSource;
    private volatile boolean released;
    private volatile boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private float volume = 1f;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final ExtractorMediaSource source) {
        closeSource();
        final DataSource source0 = source.dataSourceFactory.createDataSource();
        dataSource = source0;
        setState(STATE_BUFFERING);
        new Thread("ExoPlayer:Loader") {
            @Override
            public void run() {
                load(source0, source.uri);
            }
        }.start();
    }

    private void load(DataSource source, Uri uri) {
        try {
            source.open(new DataSpec(uri));
            byte[] buffer = new byte[4096];
            boolean ready = false;
            while (dataSource == source) {
                int read = source.read(buffer, 0, buffer.length);
                if (read == C.RESULT_END_OF_INPUT) {
                    if (dataSource == source) {
                        setState(STATE_ENDED);
                    }
                    break;
                }
                if (read > 0 && !ready) {
                    ready = true;
                    setState(STATE_READY);
                }
            }
        } catch (final IOException e) {
            if (dataSource == source) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            for (EventListener listener : listeners) {
                                listener.onPlayerError(new ExoPlaybackException(e));
                            }
                        }
                    }
                });
                setState(STATE_IDLE);
            }
        } catch (RuntimeException e) {
            // A stop() may close the source under a pending read, which then fails in its own way.
            if (dataSource == source) {
                throw e;
            }
        } finally {
            closeQuietly(source);
        }
    }

    private void setState(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && playbackState != state) {
                    playbackState = state;
                    notifyState();
                }
            }
        });
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        notifyState();
                    }
                }
            });
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void stop() {
        closeSource();
        setState(STATE_IDLE);
    }

    public void release() {
        closeSource();
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Lets go of the source being read: as ExoPlayer's loader does, the loading thread sees it after
     * its current read and closes the source itself (OkHttp's streams take no close from another thread).
     */
    private void closeSource() {
        dataSource = null;
    }

    private static void closeQuietly(DataSource source) {
        try {
            source.close();
        } catch (IOException e) {
            // Nothing more is read from it.
        }
    }
}
