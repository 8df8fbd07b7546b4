package com.cynomex.radio;

/** A callback interface for when we receive Metadata */

public interface PlayerCallback {
    /**
     * playerMetadata callback
     * @param key the metadata key
     * @param value the metadata value
     */
    public void playerMetadata(String key, String value);
}
