package com.cynomex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one image and decodes it, on the calling thread (DownloadImg calls it from its
 * background work).
 */
public class ImageLoader {

	/**
	 * Returns null when the data is no image. Network failures throw.
	 */
	public Bitmap loadThis(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		InputStream is = connection.getInputStream();
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}
}
