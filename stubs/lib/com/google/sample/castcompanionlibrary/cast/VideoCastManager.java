// Stand-in for the Cast Companion Library's VideoCastManager: no cast device is ever found, so it is
// never connected, and every call that needs a connection throws NoConnectionException.
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

public class VideoCastManager {
    private static VideoCastManager instance;

    private VideoCastManager() {
    }

    public static synchronized VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        if (instance == null) {
            instance = new VideoCastManager();
        }
        return instance;
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
    }

    /**
     * Returns the button unchanged; the real manager sets its route selector on it, so here the
     * button finds no routes.
     */
    public MediaRouteButton addMediaRouterButton(MediaRouteButton button) {
        return button;
    }

    /**
     * Always false, even when a cast device is in reach.
     */
    public boolean isConnected() {
        return false;
    }

    public String getDeviceName() {
        return null;
    }

    public boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void sendDataMessage(String message) throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void setDeviceVolume(double volume)
            throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void incrementVolume(double delta)
            throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public double getDeviceVolume() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    /**
     * Consumers are not kept, so none is ever called back; the real manager stores them.
     */
    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
    }

    public void incrementUiCounter() {
    }

    public void decrementUiCounter() {
    }

    public void clearContext(Context context) {
    }
}
