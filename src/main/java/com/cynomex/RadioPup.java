/*
 * Holds state shared by the whole process: typed getters and setters over one SharedPreferences
 * file, plus plain fields for station indexes, the current station, the shared player, feed-reload
 * flags, article and gallery lists, and location results. onCreate has to run before any other
 * member, because it opens the prefs file, creates the main-thread Handler, sets up the database,
 * image loader and Parse, and starts listening for signal strength. saveStationData fills the
 * station indexes and dataStoreObj, and until it runs the station getters return null. A location
 * fix goes from initGPS or the LocationListener to setLocation, which looks up the city on a
 * background thread and then posts the result to the main thread for the one registered listener.
 */
package com.cynomex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cynomex.data.ArticleData;
import com.cynomex.data.Consts;
import com.cynomex.data.DataStore;
import com.cynomex.data.PhotoData;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.OnGPSUpdateAvailableListener;
import com.cynomex.parser.RadioPupFeedParser;
import com.cynomex.utils.Dimensions;
import com.cynomex.utils.Utitlity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.SortedMap;

/**
 * The application: state shared by all screens and services. Persistent settings live in the
 * SharedPreferences file radioPupPrefsFile; station data, player and hand-over lists live here
 * for the life of the process.
 */
public class RadioPup extends Application {
	private static final String TAG = "RadioPup";
	private static final String PREFS_NAME = "radioPupPrefsFile";

	/** Feed error codes; 0 means no error. */
	public static final int CONNECTION_ERR = 1;
	public static final int TIMEOUT_ERR = 2;
	public static final int PARSER_ERR = 3;
	public static final int URL_NOT_FOUND_ERR = 4;

	/**
	 * Static, so every screen and service shares one cast manager; it is created by the first
	 * getCastManager call.
	 */
	private static VideoCastManager mCastMgr;

	/** Made once; saveStationData fills this same object, since screens keep a reference. */
	public DataStore dataStoreObj = new DataStore();
	/**
	 * Public lists that other code assigns directly; each starts as null.
	 */
	public ArrayList<ArticleData> featuredList;
	public ArrayList<ArticleData> articleList;
	public LinkedHashMap<String, List<Integer>> topicsList;
	public ArrayList<HashMap<String, String>> entertainmentList;

	private SharedPreferences prefs;
	/**
	 * Starts as "" rather than null, so getAppState gives null only after setAppState(null); it
	 * lives in memory only and is lost with the process.
	 */
	private String appState = "";

	/**
	 * These indexes and the current station stay null until saveStationData or
	 * setCurrentStationData runs.
	 */
	private LinkedHashMap<String, StationInfo> stationsList;
	private LinkedHashMap<String, List<String>> genreList;
	private SortedMap<String, List<String>> cityList;
	private LinkedHashMap<String, List<String>> personalityList;
	private LinkedHashMap<String, List<String>> locationList;
	private StationInfo currentStationData;

	private SimpleExoPlayer mPlayer;
	private String playlistURL;

	/**
	 * Flags and lists kept in memory only: booleans start false, objects null, and all of them
	 * reset when the process restarts.
	 */
	private boolean reloadDLFeed;
	private boolean reloadNewsFeed;
	private boolean weatherUpdated;
	private String currentNewsFeedURL;
	private boolean favoriteArticleRefresh;
	private ArrayList<ArticleData> favoriteArticleList;
	private boolean favoriteImageRefresh;
	private List<PhotoData> galleryPhotos;
	private List<PhotoData> favoriteGalleryPhotos;
	private boolean refreshFavStations;
	private int webViewWidth;

	/**
	 * Written by the telephony callback and read by getSignalCinrStrength; it stays 0 until the
	 * first callback arrives.
	 */
	private int signalStrength;

	/**
	 * Bound to the main looper, so geocoding results from the worker thread are applied on the
	 * main thread.
	 */
	private Handler handler;
	private Location currentLocation;
	/**
	 * Set to true after the first successful lookup and never reset here.
	 */
	private boolean locationProcessed;
	/**
	 * Both stay "" until a lookup returns a city or zip; setZipCode can also change zipCode.
	 */
	private String cityLocation = "";
	private String zipCode = "";
	private OnGPSUpdateAvailableListener gpsUpdateListener;

	@Override
	public void onCreate() {
		super.onCreate();
		// Every getShared and setShared call uses prefs, so this assignment must come before
		// anything that reads settings.
		prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		handler = new Handler(Looper.getMainLooper());

		// Library setup happens here, before any activity or service starts, so that later callers
		// find them ready.
		DBAdapter.sharedManager().init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.server(getString(R.string.parse_server_url))
				.build());

		Dimensions.init(getResources().getDisplayMetrics());
		// Rounds the scaled density to whole sp pixels and never goes below 1: a density of 2.625
		// gives 3, and 0.4 would round to 0 and is raised to 1.
		Consts.sp = Math.max(1, Math.round(getResources().getDisplayMetrics().scaledDensity));

		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getSystemService can return null on a device without telephony, and in that case signal
		// tracking is skipped.
		if (telephony != null) {
			telephony.listen(new PhoneStateListener() {
				@Override
				public void onSignalStrengthsChanged(SignalStrength strength) {
					// Only the GSM value is kept, so the field holds the latest reading from that
					// callback.
					signalStrength = strength.getGsmSignalStrength();
				}
			}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	/**
	 * The cast manager shared by the player screens, made on first use.
	 */
	public static VideoCastManager getCastManager(Context context) {
		// Created on the first call and reused after that; the context given to any later call is
		// ignored.
		if (mCastMgr == null) {
			mCastMgr = VideoCastManager.initialize(context,
					context.getString(R.string.cast_app_id), null, null);
		}
		return mCastMgr;
	}

	/** "" when the key was never set. */
	public String getSharedString(String key) {
		return prefs.getString(key, "");
	}

	public boolean getSharedData(String key) {
		// Defaults are false for booleans and 0 for longs when a key was never written.
		return prefs.getBoolean(key, false);
	}

	public long getSharedLong(String key) {
		return prefs.getLong(key, 0);
	}

	public void setSharedData(String key, String value) {
		// apply updates the in-memory copy at once and writes to disk in the background, so a read
		// straight after a set already sees the new value.
		prefs.edit().putString(key, value).apply();
	}

	public void setSharedData(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void setSharedData(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	/** The master push switch. */
	public void setPush(boolean enabled) {
		setSharedData("SHAREDPREF_PUSH_ENABLED", enabled);
	}

	/** Kept in the prefs file, where RadioPlayer also reads it. */
	public boolean getServiceStarted() {
		// Uses the same "serviceStarted" key that setServiceStarted and setServiceStopped write.
		return prefs.getBoolean("serviceStarted", false);
	}

	public void setServiceStarted() {
		setSharedData("serviceStarted", true);
	}

	public void setServiceStopped() {
		setSharedData("serviceStarted", false);
	}

	public void setAppState(String state) {
		appState = state;
	}

	public String getAppState() {
		return appState;
	}

	/**
	 * Takes the map of RadioPupFeedParser.parseStationList: its station map and indexes, and its
	 * settings into dataStoreObj.
	 */
	@SuppressWarnings("unchecked")
	public void saveStationData(HashMap<String, Object> content) {
		// Unchecked casts: a missing key yields null, while a value of another type throws
		// ClassCastException here instead of in the screens.
		stationsList = (LinkedHashMap<String, StationInfo>) content.get("stations");
		genreList = (LinkedHashMap<String, List<String>>) content.get("genres");
		cityList = (SortedMap<String, List<String>>) content.get("cityList");
		personalityList = (LinkedHashMap<String, List<String>>) content.get("personalities");
		locationList = (LinkedHashMap<String, List<String>>) content.get("locationList");

		// Overwrites every setting, so a key missing from a new feed clears the old value to null.
		dataStoreObj.weatherBaseAPI = (String) content.get("weatherBaseAPI");
		dataStoreObj.weatherDLBaseAPI = (String) content.get("weatherDLBaseAPI");
		dataStoreObj.galleryAPI = (String) content.get("galleryAPI");
		dataStoreObj.videosAPI = (String) content.get("videosAPI");
		dataStoreObj.appStoreVersion = (String) content.get("appStoreVersion");
		dataStoreObj.forceUpdate = (String) content.get("forceUpdate");
		dataStoreObj.appAboutText = (String) content.get("appAboutText");
		dataStoreObj.nationalNewsfeedDefault = (String) content.get("nationalNewsfeedDefault");
		dataStoreObj.nationalDLfeedDefault = (String) content.get("nationalDLfeedDefault");
	}

	/** Stations by mountID; null until the station feed is loaded. */
	public LinkedHashMap<String, StationInfo> getStationsList() {
		return stationsList;
	}

	/** Genre name to mountIDs. */
	public LinkedHashMap<String, List<String>> getGenreList() {
		return genreList;
	}

	/** A-Z key to mountIDs. */
	public SortedMap<String, List<String>> getCityList() {
		return cityList;
	}

	public LinkedHashMap<String, List<String>> getPersonalityList() {
		return personalityList;
	}

	/** Zip code to mountIDs. */
	public LinkedHashMap<String, List<String>> getLocationList() {
		return locationList;
	}

	public void setCurrentStationData(StationInfo station) {
		currentStationData = station;
	}

	public StationInfo getCurrentStationData() {
		return currentStationData;
	}

	/** The player that StreamService made, or null. */
	public SimpleExoPlayer getmPlayer() {
		return mPlayer;
	}

	public void setmPlayer(SimpleExoPlayer player) {
		mPlayer = player;
	}

	public boolean isPlaying() {
		// True only when a player exists and playWhenReady is set, which means playing was
		// requested, even while the stream is still buffering.
		return mPlayer != null && mPlayer.getPlayWhenReady();
	}

	public String getPlaylistURL() {
		return playlistURL;
	}

	public void setPlaylistURL(String url) {
		playlistURL = url;
	}

	/** The installed versionName, dotted numbers. */
	public String getVersionNumber() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to "0" so that version comparisons still get a value.
			return "0";
		}
	}

	/** The store has a newer version than this one. */
	public boolean showNewVersionDialog() {
		String storeVersion = dataStoreObj.appStoreVersion;
		// A null or empty store version gives false, so no update dialog appears before the
		// station feed is loaded.
		return storeVersion != null && storeVersion.length() > 0
				&& Utitlity.versionCompare(storeVersion, getVersionNumber()) > 0;
	}

	/** The newer store version must be installed. */
	public boolean showForceUpdate() {
		// Boolean.parseBoolean accepts only "true" in any letter case, so null or any other text
		// means the update is optional.
		return showNewVersionDialog() && Boolean.parseBoolean(dataStoreObj.forceUpdate);
	}

	public boolean isNetworkAvailable() {
		// getActiveNetworkInfo returns null when there is no active network, which is counted as
		// unavailable.
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Type of the active network, e.g. "WIFI" or "MOBILE LTE". */
	public String getSignalType() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null) {
			return "NONE";
		}
		String subtype = info.getSubtypeName();
		// Example: type "MOBILE" with subtype "LTE" gives "MOBILE LTE", and "WIFI" with an empty
		// subtype gives just "WIFI".
		return (subtype == null || subtype.length() == 0) ? info.getTypeName() : info.getTypeName() + " " + subtype;
	}

	/** Last cell signal reported, 0 to 31 (99 unknown). */
	public int getSignalCinrStrength() {
		return signalStrength;
	}

	/**
	 * Only onLocationChanged does anything; provider status changes are ignored.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Takes the last known fix and asks for updates from the enabled providers. Runs once the
	 * location permission is granted.
	 */
	public void initGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// GPS is checked before network, so when both have a last fix the GPS one wins, because
		// setLocation sets currentLocation at once and the null check then skips the network fix.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (locationManager.isProviderEnabled(provider)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && currentLocation == null) {
					setLocation(last);
				}
				// Updates come at most every 60000 ms and only after a move of 100 m, from each
				// enabled provider.
				locationManager.requestLocationUpdates(provider, 60000, 100, locationListener);
			}
		}
	}

	/**
	 * Keeps the fix and looks up its city and zip in the background; the listener hears of it on
	 * the main thread.
	 */
	private void setLocation(Location location) {
		currentLocation = location;
		// Latitude and longitude go into the geocode format as strings, in that order.
		final String url = String.format(getString(R.string.geocode_url), getLatitude(), getLongitude());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The lookup uses the network, so it runs on a new thread, one for each fix; a
				// null result leaves city, zip and locationProcessed unchanged.
				final HashMap<String, String> result = new RadioPupFeedParser(url, RadioPup.this).parseReverseGeoCoding();
				if (result == null) {
					Log.e(TAG, "Reverse geocoding failed for " + url);
					return;
				}
				// Fields and the listener are touched only on the main thread, through handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A missing city or zip keeps the previous value instead of clearing it.
						if (result.get("city") != null) {
							cityLocation = result.get("city");
						}
						if (result.get("zip") != null) {
							zipCode = result.get("zip");
						}
						locationProcessed = true;
						if (gpsUpdateListener != null) {
							// The listener gets the city and the latitude, not the zip.
							gpsUpdateListener.OnGPSUpdateAvailable(cityLocation, getLatitude());
						}
					}
				});
			}
		}).start();
	}

	public boolean isGPSTurnedOn() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// True when either provider is enabled.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** A fix has been turned into a city. */
	public boolean isLocationProcessed() {
		return locationProcessed;
	}

	/** "YES" once there is a fix, else "NO". */
	public String getLocationStatus() {
		return currentLocation != null ? "YES" : "NO";
	}

	public String getLatitude() {
		// Both coordinate getters return "" when there is no fix.
		return currentLocation != null ? String.valueOf(currentLocation.getLatitude()) : "";
	}

	public String getLongitude() {
		return currentLocation != null ? String.valueOf(currentLocation.getLongitude()) : "";
	}

	public String getCityLocation() {
		return cityLocation;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zip) {
		zipCode = zip;
	}

	/** Metres from the fix to the point; with no fix, farther than any station. */
	public float getStationDistance(float latitude, float longitude) {
		if (currentLocation == null) {
			return Float.MAX_VALUE;
		}
		// distanceBetween writes the distance in metres into results[0]; a one-element array asks
		// for the distance only, without bearings.
		float[] results = new float[1];
		Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
				latitude, longitude, results);
		return results[0];
	}

	/** One listener: the last one set. */
	public void setOnGPSUpdateAvailableListener(OnGPSUpdateAvailableListener listener) {
		// Replaces any earlier listener; passing null stops the notifications.
		gpsUpdateListener = listener;
	}

	public boolean reloadDLFeed() {
		return reloadDLFeed;
	}

	public void setReloadDLFeed(boolean reload) {
		reloadDLFeed = reload;
	}

	public boolean reloadNewsFeed() {
		return reloadNewsFeed;
	}

	public void setReloadNewsFeed(boolean reload) {
		reloadNewsFeed = reload;
	}

	/** The chosen news station changed: its home and news feeds are loaded again. */
	public void setNewsSourceUpdated() {
		reloadDLFeed = true;
		reloadNewsFeed = true;
	}

	public boolean isWeatherUpdated() {
		return weatherUpdated;
	}

	public void weatherUpdated(boolean updated) {
		weatherUpdated = updated;
	}

	/** The news feed that articleList and topicsList hold. */
	public void setArticleData(String url, String title, LinkedHashMap<String, List<Integer>> topics,
			ArrayList<ArticleData> articles) {
		// URL, topics and articles are replaced together so that getCurrentNewsFeedURL always
		// describes the lists being held.
		currentNewsFeedURL = url;
		topicsList = topics;
		articleList = articles;
	}

	public String getCurrentNewsFeedURL() {
		return currentNewsFeedURL;
	}

	public void resetArticleData() {
		// All three are cleared together, so the URL and the lists never disagree.
		currentNewsFeedURL = null;
		topicsList = null;
		articleList = null;
	}

	public boolean getFavoriteArticleRefresh() {
		return favoriteArticleRefresh;
	}

	public void setFavoriteArticleRefresh(boolean refresh) {
		favoriteArticleRefresh = refresh;
	}

	public ArrayList<ArticleData> getFavoriteArtileList() {
		return favoriteArticleList;
	}

	public void setFavoriteArtileList(ArrayList<ArticleData> list) {
		favoriteArticleList = list;
	}

	public boolean getFavoriteImageRefresh() {
		return favoriteImageRefresh;
	}

	public void setFavoriteImageRefresh(boolean refresh) {
		favoriteImageRefresh = refresh;
	}

	public List<PhotoData> getGalleryPhotos() {
		return galleryPhotos;
	}

	public void setGalleryPhotos(List<PhotoData> photos) {
		galleryPhotos = photos;
	}

	public List<PhotoData> getFavoriteGalleryPhotos() {
		return favoriteGalleryPhotos;
	}

	public void setFavoriteGalleryPhotos(List<PhotoData> photos) {
		favoriteGalleryPhotos = photos;
	}

	public boolean isRefreshFavStations() {
		return refreshFavStations;
	}

	public void setRefreshFavStations(boolean refresh) {
		refreshFavStations = refresh;
	}

	/** Last known width of the help page, 0 when unknown. */
	public int getWebViewWidth() {
		return webViewWidth;
	}

	public void setWebViewWidth(int width) {
		webViewWidth = width;
	}

	/** There is no analytics service: screens and events are only logged. */
	public void setGAScreenTracking(String screenName) {
		Log.i(TAG, "Screen: " + screenName);
	}

	public void setGAEvent(String category, String action, String label) {
		// Example output: "Event: Player / Play / Morning" for category "Player", action "Play"
		// and label "Morning".
		Log.i(TAG, "Event: " + category + " / " + action + " / " + label);
	}
}
