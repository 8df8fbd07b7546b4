package com.cynomex.interfaces;

/**
 * Taps on the pages of the home screen's featured pager.
 */
public interface FeatureDLChangeListener {
	void onChangeSettingsClicked();
	void openWeatherView();
	/** index is the page position of the tapped image. */
	void openFeaturedArticle(int index);
}
