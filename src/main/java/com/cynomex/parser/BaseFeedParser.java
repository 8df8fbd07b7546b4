package com.cynomex.parser;

import android.util.Log;

import com.cynomex.RadioPup;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Abstract base class for parsers: handles the work of getting the InputStream, 
 * Abstract because it doesn't do the parsing per se.
 */
public abstract class BaseFeedParser implements FeedParser {

	// XML namespaces and tag names
	static final String NAMESPACE = "http://purl.org/dc/elements/1.1/";
	static final String PROPERTY = "property";
	static final String DC_NAMESPACE = "http://purl.org/dc/elements/1.1/";
	static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";
	static final String CONTENT_NAMESPACE = "http://purl.org/rss/1.0/modules/content/";
	static final String SLASH_NAMESPACE = "http://purl.org/rss/1.0/modules/slash/";
	static final String NOWPLAYINGINFO = "nowplaying-info";
	private String feedUrl ="";
	
	private final URL url; //The feed URL, fixed at construction.
	/**
	 * Starts at 0 and is not reset between requests. It holds the code of the last failure.
	 */
	protected int errCode;
	private final RadioPup appObj;
	
	/**
	 * A malformed URL is rethrown unchecked, so construction fails at once and url is always set.
	 */
	protected BaseFeedParser(String feedUrl, RadioPup appObj){
		try {
			this.feedUrl = feedUrl;
			this.url = new URL(feedUrl); //Receives a string (feedUrl) and throws MalformedURLException if no protocol is specified
			this.appObj = appObj;
			this.errCode = 0;
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Network failures do not throw. The method returns null and sets errCode instead.
	 * SocketTimeoutException is an IOException, so it must be caught before IOException.
	 */
	protected InputStream getInputStream() throws IOException, Exception { //Throws an IOException or another type of exception
		//Check the network availability
		String errMsg = "";
		
		// A null appObj skips the availability check, and the connection is tried anyway.
		if ((appObj != null) ? !appObj.isNetworkAvailable() : false){
			errCode = RadioPup.CONNECTION_ERR;
			return null;
		}
		
		try{
			URLConnection urlConnection = url.openConnection(); 
			// 15 s limit each for connecting and reading. Exceeding either one sets TIMEOUT_ERR.
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);
			return urlConnection.getInputStream();
		} catch (SocketTimeoutException e) {
			errCode = RadioPup.TIMEOUT_ERR;
			Log.e("BaseFeedParser", "SocketException" + ((e.getMessage()!= null) ? e.getMessage() : errMsg ));
			return null;
		} catch (IOException e) {
			Log.e("BaseFeedParser", "IOException" + ((e.getMessage()!= null) ? e.getMessage() : errMsg ));
			errCode = RadioPup.URL_NOT_FOUND_ERR;
			return null;
		}catch(Exception e){
			errCode = RadioPup.PARSER_ERR;
			Log.e("BaseFeedParser", "Exception" + ((e.getMessage()!= null) ? e.getMessage() : errMsg ));
			return null;
		}
	}
	
	protected String getFeedUrl(){
		return feedUrl;
	}
}
