package com.cynomex.parser;

import android.content.Context;

import com.cynomex.data.AmazonInfo;
import com.cynomex.data.ArticleData;
import com.cynomex.data.GalleryData;
import com.cynomex.data.GalleryListInfo;
import com.cynomex.data.SongInfo;
import com.cynomex.data.VideoData;
import com.cynomex.modules.FeaturedView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * Interface implemented by all the Parsers.
 */

public interface FeedParser {
	
	/**
	 * Parse the feed.
	 * @return the data parsed from the XML  and/or it's status code
	 */
	ArrayList<HashMap<String, String>> parseEntertainmentFeed();
	
	/**
	 * Parse the station list feed
	 * @param contextFeaturedView instance
	 * @return the list data
	 */
	HashMap<String, Object> parseStationList(FeaturedView contextFeaturedView);
	
	/**
	 * Parse the Featured Feed.
	 * @return the data parsed from the XML  and/or it's status code
	 */
	ArrayList<ArticleData> parseFeaturedData();
	
	/**
	 * Parse the ArticleList Feed.
	 * @return the data parsed from the XML  and/or it's status code
	 */
	HashMap<String, Object> parseArticleList(Context context);
	
	/**
	 * Parse the City Look Up Feed.
	 * @return the data parsed from the json  and/or it's status code
	 */
	JSONArray parseCityLookUpFeed();
	
	/**
	 * Parse the ReverseGeoCoding Feed.
	 * @return the data parsed from the xml  and/or it's status code
	 */
	HashMap<String,String> parseReverseGeoCoding();
	
	/**
	 * Parse the ADXMLURL Feed.
	 * @return the data parsed from the xml  and/or it's status code
	 */
	HashMap<String,String> parseADXML();
	
	/**
	 * Get the error code of the last request
	 * @return the error code
	 */
	int getErrorCode();
	
	/**
	 * Parse the SlideshowURL Feed.for PhotoGallery
	 * @return the data parsed from the xml  and/or it's status code
	 */
	GalleryData parseGallery(Context context);
	
	/**
	 * Parse the SlideshowURL Feed for PhotoGallery
	 * @return the data parsed from the xml  and/or it's status code
	 */
	GalleryData parseRSSGallery(Context context);
	
	/**
	 * Parse the SlideshowURL Feed for Video Gallery
	 * @return the data parsed from the xml  and/or it's status code
	 */
	LinkedList<VideoData> parseVideosGallery(Context context);
	
	/**
	 * Parse the Stream History for fetching current playing Data
	 * @return the data parsed from the json  and/or it's status code
	 */
	HashMap<String,SongInfo> parseStreamHistory();
	
	/**
	 * Parse the Track Info feed for fetching current playing Data
	 * @return the data parsed from the json  and/or it's status code
	 */
	SongInfo parseTrackInfo();
	
	/**
	 * Parse the Artistry Feed to get Artistry ID
	 * @return the data parsed from the json  and/or it's status code
	 */
	String parseArtistInfo();
	
	/**
	 * Parse the Data Feed to get Album Info
	 * @return the data parsed from the json  and/or it's status code
	 */
	List<String> parseAlbumInfo();
	
	/**
	 * Parse the AmazonInfo list from AmazonFeed
	 * @return the data parsed from the json  and/or its status code
	 */
	List<AmazonInfo> parseAmazonSongData();
	
	/**
	 * Parse the Rss Feed for Gallery
	 * @return the data parsed from xml  and/or its status code
	 */
	List<HashMap<String,String>> parseRSSFeaturedData();
	
	/**
	 * Parse the SlideshowURL Feed.for GalleryList
	 * @return the data parsed from the xml  and/or it's status code
	 */
	List<GalleryListInfo> parseGalleryList();
	
}
