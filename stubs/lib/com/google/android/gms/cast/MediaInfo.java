// Stand-in for play-services-cast's MediaInfo and its Builder: nothing is cast, so nothing is kept.
package com.google.android.gms.cast;

public final class MediaInfo {
    public static final int STREAM_TYPE_LIVE = 2;

    private MediaInfo() {
    }

    public static class Builder {
        public Builder(String contentId) {
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo();
        }
    }
}
