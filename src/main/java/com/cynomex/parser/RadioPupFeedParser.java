/*
 * Turns downloaded feeds into maps, lists and data objects: the station list, song history,
 * featured leads, RSS articles and galleries, video sets, sponsor ads, product search results,
 * geocoding replies, two JSON track lookups and a JSONP city lookup. Most methods build an
 * android.sax element tree and attach listeners that fill one reusable holder object, which is
 * copied into the result when its element closes. Each then runs Xml.parse over the base class's
 * getInputStream(). Parse failures are logged, set errCode to RadioPup.PARSER_ERR and return null,
 * and callers read the code back through getErrorCode. parseStationList, parseGallery,
 * parseRSSGallery and parseArticleList also open the shared DBAdapter to mark favorites, and close
 * it on each path out.
 */
package com.cynomex.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.cynomex.RadioPup;
import com.cynomex.data.AmazonInfo;
import com.cynomex.data.ArticleData;
import com.cynomex.data.Consts;
import com.cynomex.data.GalleryData;
import com.cynomex.data.GalleryListInfo;
import com.cynomex.data.PhotoData;
import com.cynomex.data.SongInfo;
import com.cynomex.data.StationInfo;
import com.cynomex.data.VideoData;
import com.cynomex.database.DBAdapter;
import com.cynomex.modules.FeaturedView;
import com.cynomex.utils.Utitlity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;

/**
 * State shared between listeners lives partly in instance fields: the station maps, the geocoding
 * flags, captured attribute names and the article counter. Values set in one call therefore stay
 * on the instance for the next call. Per-call result holders are local finals captured by the
 * anonymous listeners.
 */
public class RadioPupFeedParser extends BaseFeedParser
{


	// names of the XML tags
	static final String ROOT = "nowplaying-info-list";
	/**
	 * city_geo, cityLongName, stringzip, zip and the two flags below carry state between the
	 * listeners of parseReverseGeoCoding.
	 */
	String city_geo;
	/**
	 * Holds the prefix for station image paths, taken from the imagebaseUrl element. The station
	 * image listeners prepend whatever it holds at that moment, so imagebaseUrl must come before
	 * the Station elements or the images get the empty prefix.
	 */
	String imagebaseurl = "";
	String cityLongName;//Reverse Geocoding
	/**
	 * Buffers the HTML table rows built from the current station's schedule events.
	 * parseStationList empties it at the start, and the stationSchedule end listener hands it to
	 * the station and empties it again.
	 */
	String showString = "";
	/**
	 * Holds finished stations keyed by mountID, in feed order. Each value is a copy of
	 * currentStation taken when its Station element ends. A repeated mountID replaces the earlier
	 * copy but keeps the original position in the LinkedHashMap.
	 */
	public LinkedHashMap<String, StationInfo> stations = new LinkedHashMap<String, StationInfo>();
	/**
	 * The one mutable holder that the Station child listeners fill field by field. It is copied
	 * into stations at each Station end, and only its DFP path is cleared between stations.
	 */
	StationInfo currentStation = new StationInfo();
	
	/**
	 * Maps each genre name to the mountIDs of the stations that list it, in order of first
	 * appearance, with no duplicate IDs within one genre.
	 */
	public LinkedHashMap<String, List<String>> genres = new LinkedHashMap<String, List<String>>();
	/**
	 * Maps each personality name to mountIDs, built the same way as genres from
	 * stationSearchData/personalities/personality/name.
	 */
	public LinkedHashMap<String, List<String>> personalities = new LinkedHashMap<String, List<String>>();
	/**
	 * Maps each trimmed browse A-to-Z key to mountIDs. The TreeMap keeps keys in String order
	 * whatever the feed order, so "Boston" comes before "Chicago".
	 */
	public SortedMap<String, List<String>> cityList = new TreeMap<String, List<String>>();
	/**
	 * Holds the same keys as cityList, in the order they were first seen; a key is appended only
	 * when it is new to cityList.
	 */
	public ArrayList<String> cities = new ArrayList<String>();
	/**
	 * Maps each location text to mountIDs. An empty location is stored on the station but never
	 * becomes a key here.
	 */
	public LinkedHashMap<String, List<String>> locationList = new LinkedHashMap<String, List<String>>();

	/**
	 * While false, each long_name overwrites cityLongName in parseReverseGeoCoding; a locality
	 * type sets it true and freezes the city. Only the constructor sets it back to false.
	 */
	Boolean isLocation;
	/**
	 * While false, each long_name overwrites stringzip; a postal_code type sets it true and
	 * freezes the zip. Only the constructor sets it back to false.
	 */
	Boolean isPostalCode;
	/**
	 * Holds the last long_name seen before a postal_code type froze it; that value goes into zip
	 * and into the result map.
	 */
	String stringzip = "";
	String zip = null;
	private String albumImageType = "";
	/**
	 * Assigned by the summary listener in parseArtistInfo, which returns it once parsing ends.
	 */
	private String artistSummary = "";
	/**
	 * Zero-based index of the item being parsed in parseArticleList. It is set to -1 at the rss
	 * start and incremented at each item start, so the first item is 0, matching its position in
	 * the article list.
	 */
	private int articleId = 0;
	

	/**
	 * Passes the feed URL and app object to the base constructor and starts both geocoding flags
	 * at false.
	 */
	public RadioPupFeedParser(String feedUrl,RadioPup r)
	{
		super(feedUrl,r);

		// The Boolean wrapper fields would otherwise be null, and unboxing them in the geocoding
		// listeners would throw.
		isLocation = isPostalCode = false;
	}
	


	/**
	 * Holds the mountID of the station being parsed. The search-data listeners index stations
	 * under this value, so mountID must appear before stationSearchData inside each Station.
	 */
	String currentStationID = "";
	/**
	 * Parses a StationList document. Top-level settings go straight into the result as raw strings
	 * under their own element names. Each Station is assembled in currentStation and copied into
	 * stations. At the root end, the four index maps and stations are added under "locationList",
	 * "cityList", "genres", "personalities" and "stations". Returns null when there is no stream
	 * or parsing fails.
	 */
	@Override
	public HashMap<String, Object> parseStationList(FeaturedView v)
	{
		final HashMap<String, Object> myResult = new HashMap<String, Object>();

		/**
		 * Create a new RootElement and define its children.
		 */
		RootElement rootElement = new RootElement("StationList");
		// android.sax matches by exact path, so these names count only as direct children of
		// StationList; the same tags deeper in the tree are ignored.
		Element streamURL = rootElement.getChild("streamBaseURL");
		Element encodingFormat = rootElement.getChild("encodingFormat");

		Element station = rootElement.getChild("Station");
		
		// Starts the schedule buffer empty so text left on the instance by an earlier call is not
		// put before the first station's rows.
		showString = "";
		// The database stays open for the whole parse because the mountID listener queries it for
		// each station's favorite flag; each exit below closes it.
		final DBAdapter db = DBAdapter.sharedManager();
		db.open();
		rootElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				
			}
		});
		streamURL.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("streamBaseURL", s);		
			}
		});
		
		encodingFormat.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("encodingFormat", s);		
			}
		});
		// Besides going into the result, the value is kept in imagebaseurl for the station image
		// listeners further down.
		Element imgBaseUrl = rootElement.getChild("imagebaseUrl");
		imgBaseUrl.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("imagebaseUrl", s);		
				imagebaseurl = s;
			}
		});
		
		Element weatherBaseAPI = rootElement.getChild("weatherBaseAPI");
		weatherBaseAPI.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("weatherBaseAPI", s);		
			}
		});
		
		Element weatherDLBaseAPI = rootElement.getChild("weatherDLBaseAPI");
		weatherDLBaseAPI.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("weatherDLBaseAPI", s);		
			}
		});
		
		Element galleryAPI = rootElement.getChild("galleryAPI");
		galleryAPI.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("galleryAPI", s);		
			}
		});
		
		Element videosAPI = rootElement.getChild("videosAPI");
		videosAPI.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("videosAPI", s);		
			}
		});
		
		Element audioAPI = rootElement.getChild("audioAPI");
		audioAPI.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("audioAPI", s);		
			}
		});
		
		Element topicsAPI = rootElement.getChild("topicsAPI");
		topicsAPI.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("topicsAPI", s);		
			}
		});
		
		Element showCss = rootElement.getChild("showCSS");
		showCss.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("showCSS", s);		
			}
		});
		
		Element hideCss = rootElement.getChild("hideCSS");
		hideCss.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("hideCSS", s);		
			}
		});
		
		Element nationalDLFeedDefault = rootElement.getChild("nationalDLfeedDefault");
		nationalDLFeedDefault.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("nationalDLfeedDefault", s);		
			}
		});
		
		Element nationalNewsFeedDefault = rootElement.getChild("nationalNewsfeedDefault");
		nationalNewsFeedDefault.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("nationalNewsfeedDefault", s);		
			}
		});
		
		Element appStoreVersion = rootElement.getChild("appStoreVersion");
		appStoreVersion.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("appStoreVersion", s);		
			}
		});
		
		Element appAboutText = rootElement.getChild("appAboutText");
		appAboutText.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("appAboutText", s);		
			}
		});
		
		Element googleAdPrefix = rootElement.getChild("googleAdPrefix");
		googleAdPrefix.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("googleAdPrefix", s);		
			}
		});
		
		Element forceUpdate = rootElement.getChild("forceUpdate");
		forceUpdate.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String s) {
				myResult.put("forceUpdate", s);		
			}
		});

		Element mountID = station.getChild("mountID");
		mountID.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String mountID) {
				// Sets the ID that the index listeners below file this station under, and looks up
				// its favorite flag by the same ID.
				currentStationID = mountID;
				currentStation.mountID(currentStationID);
				currentStation.isFavorited(db.getIsFavorite(currentStationID));
				
			}
		});
		
		Element market = station.getChild("market");
		market.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String market) {
				currentStation.market(market);
			}
		});

		Element streamUrl = station.getChild("streamURL");
		streamUrl.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String streamURL) {
				currentStation.streamURL(streamURL);
			}
		});

		Element stationID = station.getChild("stationID");
		stationID.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String stationID) {
				currentStation.stationID(stationID);
				
			}
		});
		
		Element stationGoogleAdPrefix = station.getChild("googleAdStationPrefix");
		stationGoogleAdPrefix.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String pref) {
				currentStation.setGoogleAdStationPrefix(pref);
				
			}
		});


		Element stationName = station.getChild("stationName");
		stationName.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String stationName) {
				currentStation.stationName(stationName);
			}
		});


		Element stationTag = station.getChild("stationTagline");
		stationTag.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String tagline) {
				currentStation.tagLine(tagline);
				
			}
		});

		Element stationDescLong = station.getChild("stationDescLong");
		stationDescLong.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String longDesc) {
				currentStation.descLong(longDesc);
				
				
			}
		});

		Element stationDfeed = station.getChild("dlfeed");
		stationDfeed.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String dFeed) {
				currentStation.dlFeed(dFeed);
				
				
			}
		});

		Element stationNfeed = station.getChild("newsfeed");
		stationNfeed.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String nFeed) {
				currentStation.newsFeed(nFeed);
				
				
			}
		});

		Element stationUrl = station.getChild("stationURL");
		stationUrl.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String stationUrl) {
				currentStation.stationURL(stationUrl);
				
			}
		});

		Element stationImgSmall = station.getChild("stationImgSmall");
		stationImgSmall.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String stationImage) {
				// Image paths in the feed are relative: a base of "B/" and a path of "logo.png"
				// give "B/logo.png".
				currentStation.stationImgSmall(imagebaseurl + stationImage);
				
			}
		});

		Element stationImgBig = station.getChild("stationImgBig");
		stationImgBig.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String stationImageLarge) {
				currentStation.stationImgLarge(imagebaseurl + stationImageLarge);
				
			}
		});

		Element stationPlayCount = station.getChild("playCount");
		stationPlayCount.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String playCount) {
				currentStation.playCount(playCount);
				
			}
		});
		
		Element stationDFPpath = station.getChild("DFPpath");
		stationDFPpath.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String path) {
				currentStation.setDFPPath(path);
				
			}
		});
		Element stationLocation = station.getChild("stationSearchData").getChild("location");
		stationLocation.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String location) {
				currentStation.location(location);
				// An empty location is still set on the station above but is not indexed.
				if(location.equals(""))
					return;
				// Adds the station once per location, so two stations sharing a location give that
				// key a list of both mountIDs, and a repeated tag within one station adds nothing.
				if(locationList.containsKey(location))
				{
					List<String> location_List = locationList.get(location);
					if(!location_List.contains(currentStationID))
						location_List.add(currentStationID);
				}
				else
				{
					List<String> location_List = new ArrayList<String>();
					location_List.add(currentStationID);
					locationList.put(location, location_List);
				}
				
			}
		});
		
		Element stationLatitude = station.getChild("stationSearchData").getChild("latitude");
		stationLatitude.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String latitude) {
				// Float.parseFloat throws on empty or non-numeric text. The exception leaves
				// Xml.parse and reaches the catch blocks below, so the whole call returns null.
				currentStation.latitude(Float.parseFloat(latitude));
			}
		});
		
		Element stationLongitude = station.getChild("stationSearchData").getChild("longitude");
		stationLongitude.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String longitude) {
				currentStation.longitude(Float.parseFloat(longitude));
			}
		});
		
		Element stationCity = station.getChild("stationSearchData").getChild("city");
		stationCity.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String city) {
				currentStation.city(city);
			}
		});
		
		Element sAtoZ = station.getChild("stationSearchData").getChild("browseatoz").getChild("atoz");
		sAtoZ.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String city) {
				// Keys are trimmed first, so " Boston " and "Boston" share one entry; blank keys
				// are skipped.
				city = city.trim();
				if(city.equals(""))
					return;
				if(cityList.containsKey(city))
				{
					List<String> cities_List= cityList.get(city);
					if(!cities_List.contains(currentStationID))
						cities_List.add(currentStationID);
				}
				else
				{
					List<String> cities_List= new ArrayList<String>();
					cities_List.add(currentStationID);
					cityList.put(city, cities_List);
					// cities gets the key only on this branch, so it lists each A-to-Z key once,
					// in first-seen order.
					cities.add(city);
				}
			}
		});
		
		Element sSchedule = station.getChild("stationSchedule").getChild("scheduleEvent");
		sSchedule.setStartElementListener(new StartElementListener()
		{

			public void start(Attributes att) {
				// Each scheduleEvent becomes one table row: this opens it, the timeSlot and
				// showName listeners add cells, and the end listener below closes it.
				showString+="<tr>";
			}
		});
		
		Element sTime = station.getChild("stationSchedule").getChild("scheduleEvent").getChild("timeSlot");
		sTime.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String time) {
				// replaceFirst drops the first colon and the two characters after it, so "7:30 PM"
				// becomes "7 PM" and the cell reads "7 PM: ".
				showString+="<td class='time' valign='top'>"+time.replaceFirst(":..(0-9)*","")+": </td>";
			}
		});
		
		Element sShowName = station.getChild("stationSchedule").getChild("scheduleEvent").getChild("showName");
		sShowName.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String showName) {
				showString+="<td class='show'>"+showName+"</td>";
				
			}
		});
		
		Element scheduleEventEnd = station.getChild("stationSchedule").getChild("scheduleEvent");
		scheduleEventEnd.setEndElementListener(new EndElementListener()
		{

			public void end() {
				showString+="</tr>";
				
			}
		});
		
		Element station_SS = station.getChild("stationSchedule");
		station_SS.setEndElementListener(new EndElementListener()
		{

			public void end() {				
				// showInfo receives this station's rows; the next station's schedule starts empty.
				currentStation.showInfo(showString);
				showString = "";
			}
		});
		
		Element sGGenre = station.getChild("stationSearchData").getChild("genres").getChild("genre");
		sGGenre.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String genre) {
				if(genre.equals(""))
					return;
				// Uses the same add-once indexing as locations: two stations listing "Rock" give
				// "Rock" a list of both mountIDs.
				if(genres.containsKey(genre))
				{
					List<String> genre_List = genres.get(genre);
					if(!genre_List.contains(currentStationID))
						genre_List.add(currentStationID);
				}
				else
				{
					List<String> genre_List = new ArrayList<String>();
					genre_List.add(currentStationID);
					genres.put(genre, genre_List);
				}

				
			}
		});
		
		
		// Only the name child of each personality is indexed.
		Element sPPersonality= station.getChild("stationSearchData").getChild("personalities").getChild("personality").getChild("name");
		sPPersonality.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String personality) {
				if(personality.equals(""))
					return;
				if(personalities.containsKey(personality))
				{
					List<String> personality_List = personalities.get(personality);
					if(!personality_List.contains(currentStationID))
						personality_List.add(currentStationID);
				}
				else
				{
					List<String> personality_List = new ArrayList<String>();
					personality_List.add(currentStationID);
					personalities.put(personality, personality_List);
				}
			}
		});

		

		station.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() {

				// A station without DFPpath gets a built path. Market "New York" and stationID
				// "WXYZ" give "/"+DFP_PUBLISHERID+"/radioPup/Local/New York/WXYZ/", and replaceAll
				// then removes every space, leaving ".../Local/NewYork/WXYZ/". A given path is
				// only prefixed with "/" and the publisher ID.
				if(currentStation.getDFPPath().equals(""))
				{
					String filepath = currentStation.market()+"/"+currentStation.stationID();
					String dfpPath = "/"+Consts.DFP_PUBLISHERID + "/radioPup/Local/" + filepath+"/";
					dfpPath = dfpPath.replaceAll(" ", "");
					currentStation.setDFPPath(dfpPath);
				}
				else
				{
					String filepath = "/"+Consts.DFP_PUBLISHERID + currentStation.getDFPPath();
					currentStation.setDFPPath(filepath);
				}
				// Stores a copy because currentStation is reused for the next Station.
				stations.put(currentStationID, currentStation.copy());	
				// The next station starts without a path, so one without DFPpath gets its own.
				currentStation.setDFPPath("");
				
			}
		});

		rootElement.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() {
				// These are put only when StationList closes. They are the instance fields
				// themselves, so the returned map refers to the same objects the parser keeps
				// filling on later calls.
				myResult.put("locationList", locationList);
				myResult.put("cityList", cityList);
				myResult.put("genres", genres);
				myResult.put("personalities", personalities);
				myResult.put("stations", stations);
			}
		});
		
		// get XML and start the parsing
		try
		{
			// A null stream returns null without touching errCode, unlike a parse failure.
			InputStream is = this.getInputStream();
			if (is == null)
			{
				db.close();
				return null;
			}
			// Listeners fire in document order during this call, so all result maps are complete
			// when it returns normally.
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} catch (AssertionError e)
		{
			Log.e ("RadioPup Station List parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			db.close();
			return null;
		}
		catch (Exception e)
		{
			Log.e ("RadioPup Station List parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			db.close();
			return null;
		}

		db.close();
		return myResult;
	}
	
	String historyPropertyAttribute = "";
	/**
	 * Parses a now-playing list. Within each nowplaying-info, property elements are told apart by
	 * their name attribute: cue_title fills the song name and track_artist_name fills the artist.
	 * The song is stored when the entry ends.
	 */
	@Override
	public HashMap<String, SongInfo> parseStreamHistory()
	{
		// Songs are keyed by title, newest first as the feed lists them; a title played twice keeps
		// its first place.
		final HashMap <String, SongInfo>songList= new LinkedHashMap <String, SongInfo>();
		// One SongInfo is reused for every entry and copied at each entry's end, so stored entries
		// do not share the holder.
		final SongInfo song = new SongInfo();
		
		/**
		 * Create a new RootElement and define its children.
		 */
		RootElement rootElement = new RootElement(ROOT);
		Element nowPlaying = rootElement.getChild("nowplaying-info");
		nowPlaying.setEndElementListener(new EndElementListener() {
			public void end() {
				songList.put(song.songName(), song.copy());
			}
		});
		
		Element property = nowPlaying.getChild("property");
		property.setStartElementListener(new StartElementListener()
		{

			public void start(Attributes attributes) {
				// The start listener records the name attribute so the text listener, which
				// receives only the body, knows which field the text belongs to.
				historyPropertyAttribute = attributes.getValue("name");
			}
		});
		property.setEndTextElementListener(new EndTextElementListener()
		{

			public void end(String body) {
				if (historyPropertyAttribute.equals("cue_title")) {
					song.songName(body);
				}
				else if (historyPropertyAttribute.equals("track_artist_name")) {
					song.artistName(body);
				}
			}
		});

		// get XML and start the parsing
		try
		{
			InputStream is = this.getInputStream();
			if (is == null)
				return null;
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		}
		catch (AssertionError e)
		{
			Log.e ("RadioPup Song History parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		catch (Exception e)
		{
			Log.e ("RadioPup Song History parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}

		return songList;
	}


	/**
	 * Reads a dynamicLeads document into ArticleData entries in feed order, one per lead. imageUrl
	 * becomes the thumbnail, linkUrl the post URL and caption the title.
	 */
	@Override
	public ArrayList<ArticleData> parseFeaturedData()
	{
		final ArrayList <ArticleData> featuredArticles = new ArrayList<ArticleData> ();
		final ArticleData article = new ArticleData();

		/** Create a new RootElement and define its children. */
		RootElement rootElement = new RootElement("dynamicLeads");
		Element lead = rootElement.getChild("lead");
		lead.setEndElementListener(new EndElementListener() {
			public void end() {
				// Copied because the same holder is filled again by the next lead.
				featuredArticles.add(article.copy());
			}
		});

		Element imageUrl = lead.getChild("imageUrl");
		imageUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				article.thumbnail(value);
			}
		});

		Element linkUrl = lead.getChild("linkUrl");
		linkUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				article.postUrl(value);
			}
		});

		Element caption = lead.getChild("caption");
		caption.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				article.title(value);
			}
		});
		
		try {
			InputStream is = this.getInputStream();
			if (is == null)
				return null;
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} catch (AssertionError e) {
			Log.e ("RadioPup Featured XML parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		} catch (Exception e) {
			Log.e ("RadioPup Featured XML parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}

		return featuredArticles;
	}
	/**
	 * Turns RSS items into maps with the keys "imageurl", "url" and "title". The map is cleared at
	 * each item start and a shallow clone is appended at its end, so no item inherits another
	 * item's keys.
	 */
	@Override
	public List <HashMap<String, String>> parseRSSFeaturedData()
	{
		final List <HashMap<String, String>> featuredList = new ArrayList<HashMap<String, String>> ();
		final HashMap<String, String> map = new HashMap<String, String>();

		/** Create a new RootElement and define its children. */
		RootElement rootElement = new RootElement("rss");
		Element item = rootElement.getChild("channel").getChild ("item");
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				featuredList.add((HashMap<String, String>)map.clone());
			}
		});
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				map.clear();
			}
		});
		// The media-namespace thumbnail carries its URL in the url attribute, so it is read at
		// element start and its file name is passed through encodeUrl.
		Element thumbnail = item.getChild("http://search.yahoo.com/mrss/", "thumbnail");
		thumbnail.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				map.put("imageurl", encodeUrl(attributes.getValue("url")));
			}
		});

		Element link = item.getChild("link");
		link.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				map.put("url", value);
			}
		});

		Element title = item.getChild("title");
		title.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				map.put("title", value);
			}
		});

		try
		{
			InputStream is = this.getInputStream();
			if (is == null)
				return null;
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		}
		catch (AssertionError e)
		{
			Log.e ("RadioPup RSS Featured XML parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		catch (Exception e)
		{
			Log.e ("RadioPup RSS Featured XML parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}


		return featuredList;

	}
	
	/**
	 * Collects each site of a nationalSites document as a map with "siteName" and "linkUrl", using
	 * the same clear-at-start, clone-at-end pattern as the RSS featured list.
	 */
	@Override
	public ArrayList<HashMap<String, String>> parseEntertainmentFeed()
	{
		final ArrayList <HashMap<String, String>> eList = new ArrayList<HashMap<String, String>> ();
		final HashMap<String, String> map = new HashMap<String, String>();

		/** Create a new RootElement and define its children. */
		RootElement rootElement = new RootElement("nationalSites");
		Element site = rootElement.getChild("site");
		site.setStartElementListener(new StartElementListener() {
			public void start(Attributes attribute) {
				map.clear();
			}
		});
		site.setEndElementListener(new EndElementListener() {
			public void end() {
				eList.add((HashMap<String, String>)map.clone());
			}
		});
		
		Element siteName = site.getChild("siteName");
		siteName.setEndTextElementListener(new EndTextElementListener() {
			public void end(String name) {
				map.put("siteName", name);
			}
		});

		Element linkUrl = site.getChild("linkUrl");
		linkUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String url) {
				map.put("linkUrl", url);
			}
		});
		
		try
		{
			InputStream is = this.getInputStream();
			if (is == null)
				return null;
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		}
		catch (AssertionError e) {
			Log.e ("RadioPup Entertainment List XML parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		catch (Exception e)
		{
			Log.e ("RadioPup Entertainment List XML parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		return eList;
	}
	/**
	 * Reads the whole stream as UTF-8 text, parses it as JSON and fills a SongInfo from the first
	 * element of the "results" array. org.json getters throw JSONException for a missing key or an
	 * empty array. Such a reply therefore ends in the catch below with PARSER_ERR and null.
	 */
	@Override
	public SongInfo parseTrackInfo()
	{
		final SongInfo song = new SongInfo();
		JSONObject rslt;
		try
		{
			InputStream is = this.getInputStream();
			if (is == null)
				return null;

			BufferedReader reader = new BufferedReader(
	                   new InputStreamReader(is, "UTF-8"));

	        StringBuilder sb = new StringBuilder();
            String line = null;
            // Lines are joined without their line breaks, which JSON does not need between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            rslt = new JSONObject(sb.toString());
            if(rslt.getJSONArray("results")!=null)
            {
            	JSONArray  arr = rslt.getJSONArray("results");
            	if(arr.getJSONObject(0)!= null)
            	{
            		JSONObject track = arr.getJSONObject(0);
            		if(track.get("trackId")!=null)
            		{
            			song.songID(track.get("trackId").toString());
            		}
            		if(track.get("trackName")!=null)
            		{
            			song.songName(track.get("trackName").toString());
            		}
            		if(track.get("artistName")!=null)
            		{
            			song.artistName(track.get("artistName").toString());
            		}
            		if(track.get("collectionName")!=null)
            		{
            			song.albumTitle(track.get("collectionName").toString());
            		}
            		if(track.get("collectionId")!=null)
            		{
            			song.albumID(track.get("collectionId").toString());
            		}
            		if(track.get("artworkUrl60")!=null)
            		{
            			song.songImgSmall(track.get("artworkUrl60").toString());
            		}
            		
            		if(track.get("artworkUrl100")!=null)
            		{
            			song.songImgMedium(track.get("artworkUrl100").toString());
            			// The large image reuses the 100-pixel artwork URL with its size token
            			// rewritten, so ".../100x100bb.jpg" becomes ".../360x360bb.jpg". A URL
            			// without "100x100" is stored unchanged.
            			song.songImgLarge(track.get("artworkUrl100").toString().replace("100x100", "360x360"));
            		}
            	}           	
            }
		}
		catch (AssertionError e)
		{
			Log.e ("RadioPup Station SongInfo parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		catch (Exception e)
		{
			Log.e ("RadioPup Station SongInfo parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		return song;
	}
	
	/**
	 * Returns the text of lfm/artist/bio/summary, or null when there is no stream or parsing
	 * fails.
	 */
	@Override
	public String parseArtistInfo()
	{
		/** Create a new RootElement and define its children. */
		RootElement rootElement = new RootElement("lfm");
		Element artist = rootElement.getChild("artist");
		Element bio = artist.getChild("bio");
		Element description = bio.getChild("summary");
		description.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				artistSummary = value;
			}
		});
		
		try {
			InputStream is = this.getInputStream();
			if (is == null)
				return null;
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} catch (AssertionError e) {
			Log.e ("RadioPup Artist Info parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		} catch (Exception e) {
			Log.e ("RadioPup Artist Info parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		return artistSummary;
	}

	/**
	 * Collects the trackName of each "results" entry whose wrapperType is "track", in array order;
	 * entries of other wrapper types are skipped. getString throws when an entry lacks
	 * wrapperType, or a track entry lacks trackName, and then the whole call returns null.
	 */
	@Override
	public List<String> parseAlbumInfo() {
		JSONObject rslt;
		List<String> tracks = new ArrayList<String>();
		try
		{
			InputStream is = this.getInputStream();
			if (is == null)
				return null;

			BufferedReader reader = new BufferedReader(
	                   new InputStreamReader(is, "UTF-8"));

	        StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            rslt = new JSONObject(sb.toString());
            if(rslt.getJSONArray("results")!=null)
            {
            	JSONArray  arr = rslt.getJSONArray("results");
            	for(int i = 0;i<arr.length();i++)
            	{
            		JSONObject entry = arr.getJSONObject(i);
            		if(entry!= null && entry.getString("wrapperType")!=null &&entry.getString("wrapperType").equals("track") && entry.getString("trackName")!=null)
            		  tracks.add(entry.getString("trackName"));
            		
            	}           	
            }
            Log.d("RADIOPUP TRACKS JSON", rslt.toString());
		}
		catch (AssertionError e)
		{
			Log.e ("RadioPup Station SongInfo parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		catch (Exception e)
		{
			Log.e ("RadioPup Station SongInfo parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		return tracks;
	}


	/**
	 * Picks the postal code and city out of a GeocodeResponse by pairing each address_component's
	 * long_name with the type elements that follow it. The result map gets "zip" and "city" only
	 * when a component of that type is found.
	 */
	@Override
	public HashMap<String, String> parseReverseGeoCoding() {
		
		/** Create a new RootElement and define its children. */
		RootElement rootElement = new RootElement("GeocodeResponse");
		final HashMap<String,String> locationData = new HashMap<String,String>();

		Element status = rootElement.getChild("status");
		status.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				if (value.equals("OK"))
				{
				}
			}
		});
		
		Element result = rootElement.getChild("result");
		Element addrComps = result.getChild("address_component");		
		
		Element longName = addrComps.getChild("long_name");
		longName.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				// Each long_name becomes the candidate for both zip and city until the matching
				// flag is set. Components "Main St" (route), "Springfield" (locality) and "12345"
				// (postal_code) freeze the city at Springfield and the zip at 12345; the street
				// name is overwritten before either type appears.
				if (!isPostalCode)
					stringzip = value;
				if (!isLocation) 
					cityLongName = value;
			}
		});
				
		
		Element type = addrComps.getChild("type");
		type.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				// Relies on long_name preceding type within an address_component, so that the text
				// listener above has already stored the candidate.
				if (value.equals("postal_code")) {
					zip = stringzip;
					locationData.put("zip",stringzip);
					isPostalCode = true;
				
				} else if (value.equals("locality")) {
					city_geo = cityLongName;
					locationData.put("city",city_geo);
					isLocation = true;
				}

			}
		});
		
		try {
			InputStream is = this.getInputStream();
			if (is == null)
				return null;
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} catch (AssertionError e) {
			Log.e ("RadioPup REVERSE GEOCODING parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		} catch (Exception e) {
			Log.e ("RadioPup REVERSE GEOCODING parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		return locationData;
	}

	/**
	 * Reads a sponsors document into one flat map with "MountID", "sponsorLogo", "sponsorUrl" and
	 * "caption". With several sponsor elements, each put replaces the key, so the last sponsor's
	 * values win.
	 */
	@Override
	public HashMap<String, String> parseADXML()
	{

		/** Create a new RootElement and define its children. */
		RootElement rootElement = new RootElement("sponsors");
		final HashMap<String,String> adDataMap = new HashMap<String,String>();

		rootElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				
			}
		});
		
		Element MountID = rootElement.getChild("MountID");
		MountID.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				adDataMap.put("MountID", value);		
			}
		});
		
		Element sponsor = rootElement.getChild("sponsor");
		Element sponsorLogo = sponsor.getChild("sponsorLogo");
		sponsorLogo.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				adDataMap.put("sponsorLogo", value);		
			}
		});
		
		Element sponsorUrl = sponsor.getChild("sponsorUrl");
		sponsorUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				adDataMap.put("sponsorUrl", value);		
			}
		});
		
		Element caption = sponsor.getChild("caption");
		caption.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				adDataMap.put("caption", value);
			}
		});
		
		// get XML and start the parsing
		try {
			InputStream is = this.getInputStream();
			if (is == null)
				return null;
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} catch (AssertionError e) {
			Log.e ("RadioPup AD XML parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		} catch (Exception e) {
			Log.e ("RadioPup AD XML parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		return adDataMap;
	}


	/**
	 * Parses a namespaced ItemSearchResponse into one info object per Item: small and medium image
	 * URLs, Creator as the artist, Title as the song name, the lowest new price text and the ASIN.
	 * Unlike most XML methods here, a null stream also sets PARSER_ERR.
	 */
	@Override
	public List<AmazonInfo> parseAmazonSongData()
	{
		// Every element below is matched in this namespace, so the same tags in another namespace
		// or in none are ignored.
		String NAMESPACE_ = "http://webservices.amazon.com/AWSECommerceService/2011-08-01";
		RootElement rootElement = new RootElement (NAMESPACE_,"ItemSearchResponse" );
		final List <AmazonInfo> amazonList = new ArrayList<AmazonInfo> ();
		final AmazonInfo info = new AmazonInfo();

		rootElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
			}
		});
		Element items = rootElement.getChild(NAMESPACE_, "Items");
		Element item = items.getChild(NAMESPACE_, "Item");
		Element smallImg = item.getChild(NAMESPACE_, "SmallImage");
		Element smallImgUrl = smallImg.getChild(NAMESPACE_, "URL");
		smallImgUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				info.songImgSmall(value);
			}
		});

		Element medImg = item.getChild(NAMESPACE_, "MediumImage");
		Element medImgUrl = medImg.getChild(NAMESPACE_, "URL");
		medImgUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				info.songImgMedium(value);
			}
		});

		Element itemAttribs = item.getChild(NAMESPACE_, "ItemAttributes");
		Element artistName = itemAttribs.getChild(NAMESPACE_, "Creator");
		artistName.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				info.artistName(value);
			}
		});

		Element albumTitle = itemAttribs.getChild(NAMESPACE_, "Title");
		albumTitle.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				info.songName(value);
			}
		});

		Element offerSum = item.getChild(NAMESPACE_, "OfferSummary");
		Element lowNPrice = offerSum.getChild(NAMESPACE_, "LowestNewPrice");
		Element fPrice = lowNPrice.getChild(NAMESPACE_, "FormattedPrice");
		fPrice.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				info.price(value);

			}
		});

		
		Element ASIN = item.getChild(NAMESPACE_, "ASIN");
		ASIN.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				info.ASIN(value);
			}
		});
		

		// Copied because the one holder is refilled by the next Item.
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				amazonList.add(info.copy());

			}
		});
		try {
			InputStream is = this.getInputStream();
			if (is == null)
			{
                errCode = RadioPup.PARSER_ERR;
				return null;
			}
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} catch (AssertionError e) {
			Log.e ("RadioPup AD XML parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		} catch (Exception e) {
			Log.e ("RadioPup AD XML parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		return amazonList;
	}


	/**
	 * Lists the galleries of a gallery-set, copying a gallery only when its photo-count is above
	 * zero. A count that is not a number is treated as 0, so that gallery is left out.
	 */
	@Override
	public List <GalleryListInfo> parseGalleryList()
	{
		final RootElement rootElement = new RootElement("gallery-set");
		final List <GalleryListInfo> galleryList = new ArrayList<GalleryListInfo> ();
		final GalleryListInfo galleryInfo = new GalleryListInfo();
		
		Element gallery = rootElement.getChild("gallery");
		rootElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
			}
		});
	

		Element gApiUrl = gallery.getChild("gallery_api_url");
		gApiUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				galleryInfo.apiUrl(value);
			}
		});
	
		Element pTitle = gallery.getChild("post-title");
		pTitle.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				galleryInfo.title(value);
			}
		});
		
		Element pUrl = gallery.getChild("post-url");
		pUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				galleryInfo.postUrl(value);
			}
		});
		
		Element pThumbUrl = gallery.getChild("post-thumbnail");
		pThumbUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				// Stores the thumbnail with its file name encoded by encodeUrl; the other URLs are
				// stored as given.
				galleryInfo.thumbnailUrl(encodeUrl(value));
			}
		});
		
		Element pCount = gallery.getChild("photo-count");
		pCount.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				try {
					galleryInfo.photoCount(Integer.parseInt(value));
				} catch (Exception e) {
					galleryInfo.photoCount(0);				
				}
			}
		});
			

		
			gallery.setEndElementListener(new EndElementListener() {
			public void end() {
				if (galleryInfo.photoCount() > 0)
					galleryList.add(galleryInfo.copy());
			}
		});
		
		try 
		{
			InputStream is = this.getInputStream();
			if (is == null)
			{
				return null;
			}
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} 
		catch (AssertionError e) 
		{
			Log.e ("RadioPup Gallery List parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		} catch (Exception e) {
			Log.e ("RadioPup Gallery List parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		
		return galleryList;
	}

	// URL-encodes the file name part of the URL, keeping the base path and query string as they are
	protected String encodeUrl(String inUrl) {
		// "a/b/my photo.jpg?w=1" splits into "a/b/", "my photo.jpg" and "?w=1". URLEncoder.encode
		// turns the name into "my+photo.jpg", giving "a/b/my+photo.jpg?w=1". Without a "/",
		// lastIndexOf returns -1, so the base is empty and the whole string up to any "?" is
		// encoded.
		String baseUrl = inUrl.substring(0, inUrl.lastIndexOf("/") + 1);
		String fileName;
		String fileAppendix = "";

		if (inUrl.indexOf("?") != -1) {
			fileAppendix = inUrl.substring(inUrl.indexOf("?"));
			fileName = URLEncoder.encode(inUrl.substring(inUrl
					.lastIndexOf("/") + 1, inUrl.indexOf("?")));
		} else
			fileName = URLEncoder.encode(inUrl
					.substring(inUrl.lastIndexOf("/") + 1));

		return baseUrl + fileName + fileAppendix;
	}	
	

	/**
	 * Builds one GalleryData from the gallery element: its title and post URL, plus one PhotoData
	 * per photo in feed order. Each photo is marked as favorite or not from the database, which
	 * stays open until the method exits.
	 */
	@Override
	public GalleryData parseGallery(Context c)
	{
		RootElement rootElement = new RootElement("gallery-set");
		final GalleryData gallery = new GalleryData();
		final PhotoData photo = new PhotoData();
		Element gallerySet = rootElement.getChild("gallery");
		Element photoSet = gallerySet.getChild("photo-set");
		Element photoElement = photoSet.getChild("photo");
		final DBAdapter db = DBAdapter.sharedManager();
		db.open();
		rootElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {

			}
		});
		Element title = gallerySet.getChild("post-title");
		title.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				gallery.title(value);
			}
		});
		Element postUrl = gallerySet.getChild("post-url");
		postUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				gallery.postUrl(value);

			}
		});
		Element purl = photoElement.getChild("photo-url");
		purl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				// The same encoded string is both the full and the thumbnail URL and serves as the
				// favorites lookup key.
				String tempPURL = encodeUrl(value);
				photo.photoUrl(tempPURL);
				photo.thumbUrl(tempPURL);
				photo.isFavorited(db.getIsFavoriteImage(tempPURL));
			}
		});
		Element photoTitle = photoElement.getChild("photo-title");
		photoTitle.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				photo.title(value);
			}
		});
		Element pDesc = photoElement.getChild("photo-description");
		pDesc.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				String pDesc,pCredit;
				// Cleared first, so a photo without a credit does not keep the previous one's.
				photo.photoBy("");
				// The credit is split off only when "(Photo by" appears after the first character.
				// "Sunset (Photo by Staff)" gives the description "Sunset " and the credit "Photo
				// by Staff", with the substring from 1 to length-1 cutting the outer parentheses.
				// Text that starts with the marker stays whole as the description.
				if(value.indexOf("(Photo by") > 0)
				{
					pCredit = value.substring(value.indexOf("(Photo"));
					pDesc = value.substring(0,value.indexOf("(Photo"));
					pCredit = pCredit.substring(1, (pCredit.length() - 1));
					photo.photoBy(pCredit);
				}
				else
					pDesc = value;
				photo.description(pDesc);
			}
		});
		
		photoElement.setEndElementListener(new EndElementListener() {
			public void end() {
				
				// Copied because the photo holder is refilled by the next photo element.
				gallery.addPhotos(photo.copy());
			}
		});
		try
		{
			InputStream is = this.getInputStream();
			if (is == null)
			{
				db.close();
				return null;
			}
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		}
		catch (AssertionError e)
		{
			Log.e ("RadioPup Gallery XML parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			db.close();
			return null;
		}
		catch (Exception e)
		{
			Log.e ("RadioPup Gallery XML parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			db.close();
			return null;
		}

		db.close();

		return gallery;
	}
	String rssCreditRole = "";
	/**
	 * Builds a GalleryData from RSS items using media-namespace elements. The content url becomes
	 * the full photo and the favorites key, the thumbnail url becomes the thumb, and the media
	 * description is kept. A credit is kept only when its role attribute is "owner". A null stream
	 * here also sets PARSER_ERR.
	 */
	@Override
	public GalleryData parseRSSGallery(Context c)
	{
		RootElement rootElement = new RootElement("rss");
		final GalleryData gallery = new GalleryData();
		final PhotoData photo = new PhotoData();
		final DBAdapter db = DBAdapter.sharedManager();
		db.open();
		Element channel = rootElement.getChild("channel");
		Element item = channel.getChild("item");

		rootElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				Log.i("AA","AA");
			}
		});
		
		Element fullPhotoUrl = item.getChild("http://search.yahoo.com/mrss/", "content");
		
		fullPhotoUrl.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The url is read from the attribute at element start, encoded, and then used both
				// as the photo URL and as the favorites key.
				String pUrl = attributes.getValue("url");
				pUrl = encodeUrl(pUrl);
				photo.photoUrl(pUrl);
				photo.isFavorited(db.getIsFavoriteImage(pUrl));
				
			}
		});
		
		Element thumbPhotoUrl = item.getChild("http://search.yahoo.com/mrss/", "thumbnail");
		thumbPhotoUrl.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				photo.thumbUrl(encodeUrl(attributes.getValue("url")));	
			}
		});
		
		Element photoTitle = item.getChild("title");
		photoTitle.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				photo.title(value);
			}
		});
		
		Element desc = item.getChild("http://search.yahoo.com/mrss/", "description");
		desc.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				photo.description(value);
			}
		});
		
		Element rssCredit = item.getChild("http://search.yahoo.com/mrss/", "credit");
		rssCredit.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The role is captured at start because the text listener sees only the body.
				rssCreditRole = attributes.getValue("role");
				
			}
		});
		rssCredit.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				// Comparing from the literal side means a missing role attribute, which
				// Attributes.getValue reports as null, does not throw.
				if("owner".equals(rssCreditRole))
				photo.photoBy(value);
			}
		});
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				
				gallery.addPhotos(photo.copy());
				// Cleared, so an item without an owner credit does not keep the previous one's.
				photo.photoBy("");
			}
		});
		
		try
		{
			InputStream is = this.getInputStream();
			if (is == null)
			{
				db.close();
				errCode = RadioPup.PARSER_ERR;
				return null;
			}
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		}
		catch (AssertionError e)
		{
			db.close();
			Log.e ("RadioPup Gallery XML parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		catch (Exception e)
		{
			db.close();
			Log.e ("RadioPup Gallery XML parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		db.close();
		return gallery;
	}

	/**
	 * Returns the code left by the last failure. The methods here only ever set it to
	 * RadioPup.PARSER_ERR and never reset it.
	 */
	@Override
	public int getErrorCode() {
		return errCode;
	}

	/**
	 * Parses an RSS channel into a map. "Title" is the channel title, and "ArticleList" holds the
	 * items as ArticleData in feed order. "Topics" maps each category to the indexes of the items
	 * that carry it. Each article's favorite flag comes from the database, keyed by its link.
	 */
	@Override
	public HashMap<String, Object> parseArticleList(final Context c) {
		final HashMap<String,Object> output = new HashMap<String,Object>();
		final ArrayList <ArticleData> aList = new ArrayList<ArticleData> ();
		final LinkedHashMap<String, List<Integer>> topicsList = new LinkedHashMap<String, List<Integer>>();
		final ArticleData article = new ArticleData();

		/** Create a new RootElement and define its children. */
		RootElement rootElement = new RootElement("rss");
		final DBAdapter db = DBAdapter.sharedManager();
		db.open();
		rootElement.setStartElementListener(new StartElementListener() {
			
			public void start(Attributes attributes) {
				// Topics is put in at the start as the same map the category listener later fills,
				// so the key is present even when the channel has no items.
				output.put("Topics", topicsList);
				articleId = -1;			
			}
		});
		
		Element channel = rootElement.getChild("channel");
		
		Element title = channel.getChild("title");
		title.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				output.put("Title", value);
			}
		});
		
		Element item = channel.getChild("item");	
		
		item.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				articleId++;			
			}
		});
		
		Element articleTitle = item.getChild("title");
		articleTitle.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				article.title(value);
			}
		});
		
		Element postUrl = item.getChild("link");
		postUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
			article.postUrl(value);
			// The favorite lookup uses the raw link text as its key.
			article.isFavorited(db.getIsFavoriteArticle(value));
			}
		});
		
		Element commentsUrl = item.getChild("comments");
		commentsUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
			article.commentsUrl(value);
			}
		});
				
		Element pubDate = item.getChild("pubDate");
		pubDate.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
			// The raw pubDate text is stored as is and also passed to the two Utitlity helpers for
			// the publish time and time-difference fields.
			article.publishArticleDate(Utitlity.getPublishTime(value));
			article.publishTimeDiff(Utitlity.getTimeDiff(value));
			article.publishDate(value);
			}
		});
		
		Element author = item.getChild("http://purl.org/dc/elements/1.1/", "creator");
		author.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
			article.author(value);
			}
		});
		
		
		Element category = item.getChild("category");
		category.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) 
			{
				// Categories index articles by articleId: items 0 and 2 both tagged "Music" give
				// "Music" a list of 0 and 2. A category repeated within one item is listed once.
				if(value.equals(""))
				return;
				if(topicsList.containsKey(value))
				{
					List<Integer> article_List = topicsList.get(value);
				if(!article_List.contains(articleId))
					article_List.add(articleId);
				}
				else
				{
					List<Integer> article_List = new ArrayList<Integer>();
					article_List.add(articleId);
					topicsList.put(value, article_List);
				}		
						
			}
		});
		
		Element articleText = item.getChild("description");
		articleText.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
			article.description(value);
			}
		});
		
		Element fullArticleText = item.getChild("http://purl.org/rss/1.0/modules/content/", "encoded");
		
		fullArticleText.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
			article.content(value);
			}
		});
		
		Element articlecommentCount = item.getChild("http://purl.org/rss/1.0/modules/slash/", "comments");
		articlecommentCount.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
			// Empty counts are skipped; other non-numeric text makes Integer.parseInt throw and
			// ends the parse with null.
			if(!value.equals(""))
			article.commentCount(Integer.parseInt(value));
			}
		});
		
		Element enclosureUrl = item.getChild("enclosure");
		enclosureUrl.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				article.enclosureUrl(attributes.getValue("url"));				
			}
		});
		
		Element thumb = item.getChild("http://search.yahoo.com/mrss/", "thumbnail");
		thumb.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The thumbnail URL is stored as given, without encodeUrl.
				article.thumbnail(attributes.getValue("url"));				
			}
		});
		
		Element thumbCredits = item.getChild("http://search.yahoo.com/mrss/", "description");
		thumbCredits.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
			// The media-namespace description is stored as thumbnail credits, separate from the
			// plain description element above.
			article.thumbCredits(value);
			}
		});

		item.setEndElementListener(new EndElementListener() {
			public void end() {
				// Copied because the one article holder is reused for the next item.
				aList.add(article.copy());
			}
		});
				
	
		rootElement.setEndElementListener(new EndElementListener() {
			public void end() {
				output.put("ArticleList", aList);
			}
		});
		
		// get XML and start the parsing
		try 
		{
			InputStream is = this.getInputStream();
			if (is == null)
			{
				db.close();
				return null;
			}
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} 
		catch (AssertionError e) 
		{
			Log.e ("RadioPup Article List parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			db.close();
			return null;
		} 
		catch (Exception e) 
		{
			Log.e ("RadioPup Article List parse error", e.getMessage() != null ? e.getMessage() : "");			
			errCode = RadioPup.PARSER_ERR;
			db.close();
			return null;
		}
		db.close();
		return output;
	}


	/**
	 * Lists each video of a video-set as VideoData in feed order, with ID, API URL, title, post
	 * URL, date, media URL and an encoded thumbnail URL. No video is filtered out.
	 */
	@Override
	public LinkedList<VideoData> parseVideosGallery(Context c) {
		final RootElement rootElement = new RootElement("video-set");
		final LinkedList <VideoData> videoList = new LinkedList<VideoData> ();
		final VideoData videoInfo = new VideoData();
		
		Element video = rootElement.getChild("video");
		rootElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
			}
		});
		
		Element videoID = video.getChild("id");
		videoID.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				videoInfo.videoID(value);
			}
		});
		
		Element videoApiUrl = video.getChild("video_api_url");
		videoApiUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				videoInfo.apiUrl(value);
			}
		});
	
		Element pTitle = video.getChild("post-title");
		pTitle.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				videoInfo.title(value);
			}
		});
		
		Element pUrl = video.getChild("post-url");
		pUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				videoInfo.postUrl(value);
			}
		});
		
		Element postDate = video.getChild("post-date");
		postDate.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				videoInfo.postDate(value);
			}
		});
		
		Element pThumbUrl = video.getChild("post-thumbnail");
		pThumbUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) {
				videoInfo.thumbUrl(encodeUrl(value));
			}
		});
		
		Element mediaURL = video.getChild("media-url");
		mediaURL.setEndTextElementListener(new EndTextElementListener() {
			public void end(String value) 
			{
				videoInfo.mediaUrl(value);
			}
		});
			

		
			video.setEndElementListener(new EndElementListener() {
			public void end() 
			{
				videoList.add(videoInfo.copy());
			}
		});
		
		try 
		{
			InputStream is = this.getInputStream();
			if (is == null)
			{
				return null;
			}
			Xml.parse(is, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} 
		catch (AssertionError e) 
		{
			Log.e ("RadioPup video List parse error AssertionError", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		} catch (Exception e) {
			Log.e ("RadioPup video List parse error", e.getMessage() != null ? e.getMessage() : "");
			errCode = RadioPup.PARSER_ERR;
			return null;
		}
		
		return videoList;
	}


	/**
	 * Posts to the feed URL, reads the reply as a string, strips the JSONP wrapper and returns
	 * results.locations.location as a JSONArray. JSON and I/O failures are printed and yield null,
	 * and errCode is not set here.
	 */
	@Override
	public JSONArray parseCityLookUpFeed() {
		JSONArray locations = null;
		 try 
	     {
             HttpURLConnection urlConnection = null;
			URL url = new URL (getFeedUrl());
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("User-Agent", "");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream is = urlConnection.getInputStream();
            String rslt = Utitlity.convertStreamToString(is);
            Log.d("RadioPup","CityLookup result " + rslt);
            if(rslt!=null)
            {
            	// startIdx skips the 16 characters of "androidcallback(", so the JSON text starts
            	// right after the opening parenthesis.
            	try
            	{
            		// strip the JSONP "androidcallback(...)" wrapper
            		int startIdx = rslt.indexOf("androidcallback(") + 16;
            		int endIdx = rslt.lastIndexOf(")") + 2;
            		rslt = rslt.substring(startIdx, endIdx);
	            	JSONObject root = new JSONObject(rslt);
	            	if(root!=null)
	            	{
	            		// getJSONObject and getJSONArray throw when a key is missing, which lands
	            		// in the inner catch and leaves locations null.
	            		JSONObject results = root.getJSONObject("results");
	            		if(results!=null)
	            		{
	            			JSONObject level2 = results.getJSONObject("locations");
	            			if(level2!=null)
	            			{
	            				locations = level2.getJSONArray("location");
	            				if(locations!=null)
	            				{
	            					locations.length();
	            				}
	            			}
	            		}
	            	}
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            }
            is.close();
	         
		}
		catch (IOException e)
		{
			
			e.printStackTrace();
		}
		return locations;
	}

}
