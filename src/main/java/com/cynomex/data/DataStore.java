package com.cynomex.data;

/**
 * Settings of the station feed (the text children of its StationList root), filled by
 * RadioPup.saveStationData. One instance lives for the whole app: screens keep a reference to it.
 */
public class DataStore {
	/** Weather page base; "lat=..&lon=.." is appended. */
	public String weatherBaseAPI;
	/** Weather page of the home pager; "lat=..&lon=.." is appended. */
	public String weatherDLBaseAPI;
	/** Appended to a station's site URL. */
	public String galleryAPI;
	public String videosAPI;
	/** Newest version in the store, dotted numbers. */
	public String appStoreVersion;
	/** "true" when the store version must be installed. */
	public String forceUpdate;
	public String appAboutText;
	/** Appended to an entertainment site's URL. */
	public String nationalNewsfeedDefault;
	public String nationalDLfeedDefault;
}
