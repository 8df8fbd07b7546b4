/*
 * Holds one photo gallery: its post URL, title, photo count and a list of photos. Adding a photo
 * keeps the count equal to the list size, and copy() gives a new holder that shares the same photo
 * list.
 */
package com.cynomex.data;

import java.util.ArrayList;

public class GalleryData {
	private String _postUrl;
    private String _title;
	private int _photoCount;
	private ArrayList<PhotoData> _photos;
	
	public String postUrl() {
		// A null post URL reads back as an empty string, while title() can still return null.
		return (_postUrl != null)? _postUrl: "";
	}
	public void postUrl(String postUrl) {
		_postUrl = postUrl;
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
	public void photoCount(int c) {
		_photoCount = c;
	}
		
	/**
	 * Returns null until addPhotos has been called once, because the list is created lazily.
	 */
	public ArrayList<PhotoData> getPhotos() {
		return _photos;
	}
	
	/**
	 * Creates the list on first use and then resets the count to the list size, which overwrites
	 * any value set through photoCount(int).
	 */
	public void addPhotos(PhotoData p) {
		if (_photos == null) {
			_photos = new ArrayList<PhotoData>();
		}
		_photos.add(p);
		_photoCount = _photos.size();
	}	
	
	public GalleryData copy() {
		GalleryData copy = new GalleryData();
		copy._photoCount = _photoCount;
		copy._postUrl = _postUrl;
		// Only the reference is copied, so a photo added to either gallery also appears in the
		// other.
		copy._photos = _photos;
        copy._title = _title;
		return copy;
	}
}
