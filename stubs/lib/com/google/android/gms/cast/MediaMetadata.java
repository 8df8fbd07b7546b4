// Stand-in for play-services-cast's MediaMetadata: nothing is cast, so nothing is kept.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";

    public MediaMetadata(int mediaType) {
    }

    /**
     * Unlike the real putString, a key whose value type is not String is not rejected.
     */
    public void putString(String key, String value) {
    }

    public void addImage(WebImage image) {
    }
}
