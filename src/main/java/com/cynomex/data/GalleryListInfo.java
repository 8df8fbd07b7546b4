/*
 * Holds the summary of one gallery as shown in a list: its API URL, post URL, thumbnail URL, title
 * and photo count.
 */
package com.cynomex.data;

public class GalleryListInfo {

	private String _apiUrl;
	private String _postUrl;
    private String _title;
    private String _thumbnailUrl;
	private int _photoCount;

	public String apiUrl() {
		return _apiUrl;
	}
	public void apiUrl(String url) {
		_apiUrl = url;
	}
	
	public String postUrl() {
		// Only postUrl() turns null into an empty string; every other getter returns the field as
		// stored, including null.
		return (_postUrl != null)? _postUrl: "";
	}
	public void postUrl(String url) {
		_postUrl = url;
	}
    
    public String thumbnailUrl() {
        return _thumbnailUrl;
    }
    public void thumbnailUrl(String url) {
        _thumbnailUrl = url;
    }
    
    public String title() {
        return _title;
    }
    public void title(String title) {
        _title = title;
    }
    
    public int photoCount() {
        return _photoCount;
    }
    public void photoCount(int photoCount) {
        _photoCount = photoCount;
    }
    
    /**
     * Each field is a String or an int, so the copy shares no mutable state, and later setter
     * calls on either object leave the other unchanged.
     */
    public GalleryListInfo copy() {
        GalleryListInfo copy = new GalleryListInfo();
        copy._apiUrl = _apiUrl;
        copy._photoCount = _photoCount;
        copy._postUrl = _postUrl;
        copy._thumbnailUrl = _thumbnailUrl;
        copy._title = _title;
        return copy;
    }
	
}
