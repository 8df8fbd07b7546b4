package com.cynomex.interfaces;

/**
 * A station list that shows the stations of a zip code.
 */
public interface StationListInterface {
	void setZipResult(String zipCode);
}
