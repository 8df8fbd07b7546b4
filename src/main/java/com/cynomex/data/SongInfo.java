/*
 * Holds song details such as IDs, name, station, artist, album, four image URLs, a track list and
 * a summary, and can be serialized. Setting the summary removes anchor tags but keeps the text
 * between them. copy() returns a snapshot of every field and then clears this object, so the same
 * instance can be filled again for the next song.
 */
package com.cynomex.data;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

public class SongInfo  implements Serializable{

	private String _songID;
	private String _songName;
	private String _stationName;
	private String _artistName;
	private String _albumTitle;
	private String _albumID;
	private String _songImgSmall;
	private String _songImgMedium;
	private String _songImgLarge;
	private String _songImgXLarge;
	private List<String> _tracks;
	/**
	 * Starts as an empty string, so summary() returns "" until a value is set, not null.
	 */
	private String _summary = "";
    private Boolean _showRadioPupLogo = false;

	public String songID() {
		return _songID;
	}
	public void songID(String value) {
		_songID = value;
	}
	
	public String songName() {
		// Turns null into an empty string; artistName() does the same, while the other getters
		// return fields as stored.
		return _songName == null ? "" : _songName;
	}
	public void songName(String songName) {
		this._songName = songName;
	}
	
	public String stationName() {
		return _stationName;
	}
	public void stationName(String stationName) {
		this._stationName = stationName;
	}
	
	public String artistName() {
		return _artistName == null ? "" : _artistName;
	}
	public void artistName(String artists) {
		this._artistName = artists;
	}
	
	public String albumTitle() {
		return _albumTitle;
	}
	public void albumTitle(String albumTitle) {
		this._albumTitle = albumTitle;
	}
	
	public String albumID() {
		return _albumID;
	}
	public void albumID(String albumId) {
		this._albumID = albumId;
	}
	
	public String songImgSmall() {
		return _songImgSmall;
	}
	public void songImgSmall(String songImgSmall) {
		this._songImgSmall = songImgSmall;
	}
	
	public String songImgMedium() {
		return _songImgMedium;
	}
	public void songImgMedium(String songImgMedium) {
		this._songImgMedium = songImgMedium;
	}	
	
	public String songImgLarge() {
		return _songImgLarge;
	}
	public void songImgLarge(String songImgLarge) {
		this._songImgLarge = songImgLarge;
	}
	
	public String songImgXLarge() {
		return _songImgXLarge;
	}
	public void songImgXLarge(String songImgXLarge) {
		this._songImgXLarge = songImgXLarge;
	}
		
	public List<String> tracks() {
		return _tracks;
	}
	public void tracks(List<String> tracks) {
		this._tracks = tracks;		
	}
		
	public String summary() {
		return _summary;
	}
	/**
	 * summary must not be null, since indexOf is called on it before anything else.
	 */
	public void summary(String summary) {
		
		// strip anchor tags from the summary
		if(summary.indexOf("<a") != -1){
			// Removes each opening tag from "<a" to its nearest '>', keeping the link text; for
			// example, "<A HREF='u'>x" becomes "x".
			String temp = Pattern.compile("<a.*?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(summary).replaceAll("");
			// The non-greedy match removes each closing tag up to its own first '>'. For example,
			// "See <a href='u'>here</a> now" becomes "See here now", and "x</a> y<br>z" keeps "x y<br>z".
			temp = Pattern.compile("</(a|A)(.)*?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(temp).replaceAll("");
			summary = temp;
		}
		
		this._summary = summary;
	}

    public Boolean showRadioPupLogo() {
        return _showRadioPupLogo;
    }
    public void showRadioPupLogo(Boolean isShow) {
        this._showRadioPupLogo = isShow;
    }
	

	public SongInfo copy() {
		SongInfo copy = new SongInfo();
        copy._songID = _songID;
        copy._songName = _songName;
        copy._artistName = _artistName;
        copy._albumTitle = _albumTitle;
        copy._albumID = _albumID;
        copy._songImgSmall = _songImgSmall;
        copy._songImgMedium = _songImgMedium;
        copy._songImgLarge = _songImgLarge;
        copy._songImgXLarge = _songImgXLarge;
        // The track list is passed by reference, so the copy keeps the same list, and this object
        // then drops its own reference below.
        copy._tracks = _tracks;
        copy._summary = _summary;
        copy._stationName = _stationName;
        copy._showRadioPupLogo = _showRadioPupLogo;

        // reset values
        _songID = "";
        _songName = "";
        _artistName = "";
        _albumTitle = "";
        _albumID = "";
        _songImgSmall = "";
        _songImgMedium = "";
        _songImgLarge = "";
        _songImgXLarge = "";
        _tracks = null;
    	_summary = "";
        _stationName = "";
        _showRadioPupLogo = false;
	
		return copy;
	}
		
}
