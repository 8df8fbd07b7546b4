/*
 * Holds one radio station's details as mutable fields, each read and written through a same-named
 * accessor pair, with extra setters that take strings for the numeric location and play count and
 * parse them. Instances move between Android components as Parcels through writeToParcel and the
 * Parcel constructor, which must write and read the fields in the same order. They can also be
 * Java-serialized. copy returns an independent instance carrying every field, so a caller can
 * refill one template object and store snapshots of it.
 */
package com.cynomex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StationInfo implements Parcelable, Serializable {
	/**
	 * Parcelable, Serializable data object holding all the information for an individual Station.
	 */
	private static final long serialVersionUID = 1L;

	public final static String	PLAYABLE_STATION_TYPE = "PLAYABLE_STATION_TYPE";

	private String _streamURL;
	private String _stationID;
	private String _googleAdStationPrefix;
	private String _stationName;
	private String _mountID;
    private String _market;
    private String _tagLine;
    private String _descLong;
    private String _stationURL;
    private String _showInfo;
    private int    _location;
    private float  _latitude;
    private float  _longitude;
    private String _city;
    private String _stationImgSmall;
    private String _stationImgLarge;
    private String _dlFeed;
    private String _newsFeed;
    /**
     * Starts as false rather than null, because writeToParcel unboxes it when writing the flag.
     */
    private Boolean _isFavorited = false;
    private int 	_playcount;
    /**
     * Defaults to an empty string, so getDFPPath returns "" rather than null until it is set.
     */
    private String _dfpPath = "";
    
    public StationInfo(){
    	
    }
	   
	public String streamURL() {
		return _streamURL;
	}
	public void streamURL(String value) {
		_streamURL = value;
	}
	
	public String mountID() {
		return _mountID;
	}
	public void mountID(String value) {
		_mountID = value;
	}
	
	public String market() {
		return _market;
	}
	public void market(String value) {
		_market = value;
	}
	
	public String stationID() {
		return _stationID;
	}
	public void stationID(String value) {
		_stationID = value;
	}
	
	public String stationName() {
		return _stationName;
	}
	public void stationName(String value) {
		_stationName = value;
	}
	
	public String tagLine() {
		return _tagLine;
	}
	public void tagLine(String value) {
		_tagLine = value;
	}
	
	public String descLong() {
		return _descLong;
	}
	public void descLong(String value) {
		_descLong = value;
	}
	
	public String stationURL() {
		return _stationURL;
	}
	public void stationURL(String value) {
		_stationURL = value;
	}
	
	public String showInfo() {
		return _showInfo;
	}
	public void showInfo(String value) {
		_showInfo = value;
	}
	
	public int location() {
		return _location;
	}
	/**
	 * Parses a decimal string, so "12" stores 12. A non-numeric or null string makes
	 * Integer.parseInt throw NumberFormatException, and the field keeps its old value.
	 */
	public void location(String value) {
		_location = Integer.parseInt(value);
	}
	public void location(int value){
		_location = value;
	}
	
	public void city(String city){
		_city = city;
	}
	public String city(){
		return _city;
	}
	
	public Boolean isFavorited() {
		return _isFavorited;
	}
	public void isFavorited(Boolean value) {
		_isFavorited = value;
	}
	
	public String stationImgSmall() {
		return _stationImgSmall;
	}
	public void stationImgSmall(String value) {
		_stationImgSmall = value;
	}
	
	public String stationImgLarge() {
		return _stationImgLarge;
	}
	public void stationImgLarge(String value) {
		_stationImgLarge = value;
	}
	
	/**
	 * Follows the same parsing rule as location(String): "7" stores 7, and anything unparsable
	 * throws NumberFormatException.
	 */
	public void playCount(String value) {
		_playcount = Integer.parseInt(value);
	}
	public Integer playCount(){
		return _playcount;
	}
	public void playCount(int value){
		_playcount = value;
	}
	
	public String dlFeed() {
		return _dlFeed;
	}

	public void dlFeed(String value) {
		_dlFeed = value;
	}
	
	public String newsFeed() {
		return _newsFeed;
	}

	public void newsFeed(String value) {
		_newsFeed = value;
	}
	
	/**
	 * Copies all 21 fields one by one, including the ad prefix and the DFP path, which only have
	 * get/set accessors. Strings are shared rather than duplicated, which is harmless because they
	 * are immutable. Setting fields on the copy later never changes this instance.
	 */
	public StationInfo copy(){
		
		StationInfo si = new StationInfo();
		
		si._descLong         = this._descLong;
		si._location         = this._location;
		si._latitude		 = this._latitude;
		si._longitude		 = this._longitude;
		si._stationID        = this._stationID;
		si._googleAdStationPrefix = this._googleAdStationPrefix;
		si._stationURL       = this._stationURL;
		si._streamURL        = this._streamURL;
		si._tagLine          = this._tagLine;
		si._showInfo         = this._showInfo;
		si._stationName      = this._stationName;
		si._mountID          = this._mountID;
		si._market			 = this._market;
		si._isFavorited      = this._isFavorited;
		si._stationImgLarge  = this._stationImgLarge;
		si._stationImgSmall  = this._stationImgSmall;
		si._playcount		 = this._playcount;
		si._city			 = this._city;
		si._dlFeed			 = this._dlFeed;
		si._newsFeed		 = this._newsFeed;
		si._dfpPath = this._dfpPath;
		
		return si;
	}
	
	public String getGoogleAdStationPrefix(){
		return _googleAdStationPrefix;
	}
	
	public void setGoogleAdStationPrefix(String _googleAdStationPrefix) {
		this._googleAdStationPrefix = _googleAdStationPrefix;
	}
	
	/**
	 * @return the _dfpPath
	 */
	public String getDFPPath() {
		return _dfpPath;
	}

	/**
	 * @param _dfpPath the _dfpPath to set
	 */
	public void setDFPPath(String _dfpPath) {
		this._dfpPath = _dfpPath;
	}

	public float latitude(){
		return _latitude;
	}
	
	public void latitude(float latitude){
		_latitude = latitude;
	}
	
	public float longitude(){
		return _longitude;
	}
	
	public void longitude(float longitude){
		_longitude = longitude;
	}
	
    /**
     * Rebuilds a station from a Parcel filled by writeToParcel. Reads must follow the write order
     * exactly: strings, then location, latitude and longitude, then more strings, the favourite
     * flag, the play count, city and DFP path. Reading out of step puts values into the wrong
     * fields or misreads their types.
     */
    public StationInfo(Parcel p){
	   _streamURL        = p.readString();
	   _stationID        = p.readString();
	   _googleAdStationPrefix = p.readString();
	   _stationName      = p.readString();
	   _mountID          = p.readString();
	   _market			 = p.readString();
	   _tagLine          = p.readString();
	   _descLong         = p.readString();
	   _stationURL       = p.readString();
	   _showInfo         = p.readString();
	   _location         = p.readInt();
	   _latitude		 = p.readFloat();
	   _longitude		 = p.readFloat();
	   _stationImgSmall  = p.readString();
	   _stationImgLarge  = p.readString();
	   _dlFeed			 = p.readString();
	   _newsFeed		 = p.readString();
	   // The flag travels as an int, and only 1 counts as true; any other value gives false.
	   _isFavorited      = (p.readInt() == 1) ? true : false;
	   _playcount		 = p.readInt();
	   _city             = p.readString();
	   _dfpPath = p.readString();
   }
    
    @Override
	public int describeContents() {
		// Returning 0 declares that the parcel carries no file descriptors or other special
		// objects.
		return 0;
	}
    
    /**
     * Android looks up this static CREATOR field to rebuild StationInfo objects when unparcelling.
     * newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<StationInfo> CREATOR = new Parcelable.Creator<StationInfo>() {
		public StationInfo createFromParcel(Parcel in) {
		    return new StationInfo(in);
		}
		
		public StationInfo[] newArray(int size) {
		    return new StationInfo[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_streamURL);
		dest.writeString(_stationID);
		dest.writeString(_googleAdStationPrefix);
		dest.writeString(_stationName);
		dest.writeString(_mountID);
		dest.writeString(_market);
		dest.writeString(_tagLine);
		dest.writeString(_descLong);
		dest.writeString(_stationURL);
		dest.writeString(_showInfo);
		dest.writeInt(_location);
		dest.writeFloat(_latitude);
		dest.writeFloat(_longitude);
		dest.writeString(_stationImgSmall);
		dest.writeString(_stationImgLarge);
		dest.writeString(_dlFeed);
		dest.writeString(_newsFeed);
		dest.writeInt((_isFavorited) ? 1 : 0);
		dest.writeInt(_playcount);
		dest.writeString(_city);
		dest.writeString(_dfpPath);
	}
    
 
}
