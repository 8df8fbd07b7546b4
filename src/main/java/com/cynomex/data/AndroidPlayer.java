/*
 * Holds only a nested enum of player lifecycle states, from IDLE through PREPARED and STARTED to
 * RELEASED.
 */
package com.cynomex.data;

public class AndroidPlayer {
    public enum PlayerState {
        RELEASED,
        ERROR,
        IDLE,
        INITIALIZED,
        PLAYBACK_COMPLETED,
        PREPARED,
        PREPARING,
        STARTED,
        STOPPED
    }
}
