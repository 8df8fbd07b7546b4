package com.cynomex.interfaces;

/**
 * Called by RadioPup on the main thread once a location fix has been turned into a city.
 */
public interface OnGPSUpdateAvailableListener {
	void OnGPSUpdateAvailable(String cityLocation, String cityLat);
}
