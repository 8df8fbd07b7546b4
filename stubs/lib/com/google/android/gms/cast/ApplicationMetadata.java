// Stand-in for play-services-cast's ApplicationMetadata (a type only: no cast device is ever found).
package com.google.android.gms.cast;

public final class ApplicationMetadata {
    private ApplicationMetadata() {
    }
}
