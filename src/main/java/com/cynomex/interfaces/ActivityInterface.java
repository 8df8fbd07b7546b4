package com.cynomex.interfaces;

/**
 * A screen that DownloadImg (and DownloadImgSwitcher) load an image for: loadThisImage runs on the
 * download thread, postDownloadImage after the image is set, cancelImgTask when loading failed.
 */
public interface ActivityInterface {
	void cancelImgTask();
	void loadThisImage();
	void postDownloadImage();
}
