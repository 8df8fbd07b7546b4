// Stand-in for play-services-base's WebImage (nothing is cast, so the address is not kept).
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    public WebImage(Uri url) {
    }
}
