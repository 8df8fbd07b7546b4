package com.cynomex.lazyloading;

import android.content.Context;

/**
 * Loader that GalleryListRowAdapter creates and keeps. Its rows load their thumbnails through
 * RemoteImageView, so nothing is loaded here.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
