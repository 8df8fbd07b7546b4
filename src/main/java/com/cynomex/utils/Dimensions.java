package com.cynomex.utils;

import android.util.DisplayMetrics;

/**
 * Sizes in pixels for the screen in use. RadioPup calls init at start.
 */
public class Dimensions {
	public static int featuredRowHeight;
	public static int headerBarHeight;
	private static float density = 1;

	public static void init(DisplayMetrics metrics) {
		density = metrics.density;
		featuredRowHeight = getPixels(45);
		headerBarHeight = getPixels(44);
	}

	/** dp to pixels. */
	public static int getPixels(int dp) {
		return Math.round(dp * density);
	}

	/** A design size in dp, in pixels. */
	public static int getDimension(int dp) {
		return getPixels(dp);
	}
}
