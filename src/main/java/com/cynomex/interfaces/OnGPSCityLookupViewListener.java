package com.cynomex.interfaces;

/**
 * Receives the city chosen in a GPSCityLookupView, for the settings menu it belongs to.
 */
public interface OnGPSCityLookupViewListener {
	void setSharedData(String settingsMenu, String cityName, String latitude, String longitude);
}
