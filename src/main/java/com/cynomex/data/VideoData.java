/*
 * Holds one video post's ID, URLs, date, title, media URL and favourite flag. Every string getter
 * returns "" in place of null, and copy duplicates all eight fields into a new instance.
 */
package com.cynomex.data;

public class VideoData {
	/**
	 * Data object to store details for Video segments/posts pulled down from WordPress
	 */
	private String _videoID = "";
	private String _videoApiURL = "";
	private String _videoPostURL = "";
	private String _postDate = "";
	private String _thumbUrl = "";
	private String _title = "";
	private String _mediaUrl = "";
	private Boolean _isFavorited = false;
	
	public String videoID() {
        if(_videoID == null) return ""; else return _videoID;
    }
	public void videoID(String value) {
		_videoID = value;
	}
	
	public String apiUrl() {
        if(_videoApiURL == null) return ""; else return _videoApiURL;
    }
	public void apiUrl(String value) {
		_videoApiURL = value;
	}
	
	public String postUrl() {
        if(_videoPostURL == null) return ""; else return _videoPostURL;
    }
	public void postUrl(String value) {
		_videoPostURL = value;
	}
	
	public String postDate() {
        if(_postDate == null) return ""; else return _postDate;
    }
	public void postDate(String value) {
		_postDate = value;
	}
	
	public String thumbUrl() {
        if(_thumbUrl == null) return ""; else return _thumbUrl;
    }
	/**
	 * value must not be null, since indexOf is called on it. Everything from the first "?" onward
	 * is dropped, so "a.jpg?w=150" is stored as "a.jpg". A URL without "?" is stored unchanged.
	 */
	public void thumbUrl(String value) {
		
		// strip any url parameter attached to a thumbnail image url.
		if(value.indexOf("?")!=-1){
			value = value.substring(0, value.indexOf("?"));
			_thumbUrl = value;
			return;
		}
		
		_thumbUrl = value;
	}

	public String title() {
        if(_title == null) return ""; else return _title;
    }
	public void title(String value) {
		_title = value;
	}
	
	public String mediaUrl() {
        if(_mediaUrl == null) return ""; else return _mediaUrl;
    }
	public void mediaUrl(String value) {
		_mediaUrl = value;
	}
	
	/**
	 * Unlike the string getters, this one has no null guard and returns whatever Boolean was last
	 * set.
	 */
	public Boolean isFavorited() {
		return _isFavorited;
	}
	public void isFavorited(Boolean value) {
		_isFavorited = value;
	}
	
	/**
	 * The strings and the Boolean are shared references, which is fine because both types are
	 * immutable.
	 */
	public VideoData copy(){
		
		VideoData vd = new VideoData();
		
		vd._mediaUrl = this._mediaUrl;
		vd._postDate = this._postDate;
		vd._thumbUrl = this._thumbUrl;
		vd._title = this._title;
		vd._videoApiURL = this._videoApiURL;
		vd._videoID = this._videoID;
		vd._videoPostURL = this._videoPostURL;
		vd._isFavorited = this._isFavorited;
		
		return vd;
	}
}
