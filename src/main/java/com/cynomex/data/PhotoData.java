/*
 * Holds one photo with its URLs, title, description, credit, year and a favourite flag, and can be
 * sent through a Parcel. writeToParcel and the Parcel constructor must keep the same field order,
 * with the flag stored as an int. copy() gives an independent photo, since every field is a String
 * or a Boolean.
 */
package com.cynomex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoData implements Parcelable {

    private String _title;
    private String _photoUrl;
    private String _thumbUrl;
    private String _description;
    private String _photoBy;
    private String _year;
    /**
     * A boxed Boolean that must hold a value before writeToParcel, because writing it unboxes it
     * and a null would throw.
     */
    private Boolean _isFavorited;

	/**
	 * Lets the platform rebuild photos from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<PhotoData> CREATOR = new Parcelable.Creator<PhotoData>() {
        @Override
        public PhotoData createFromParcel(Parcel source) {
            return new PhotoData(source);
        }

        @Override
        public PhotoData[] newArray(int size) {
            return new PhotoData[size];
        }
    };

    /**
     * Sets every String to empty and the flag to false, so a new photo never returns null from its
     * getters.
     */
    public PhotoData() {
    	_photoUrl = "";
    	_thumbUrl = "";
        _title = "";
        _description = "";
        _photoBy = "";
        _year = "";
        _isFavorited = false;
    }

    /**
     * Reads six strings in the order title, photo URL, thumbnail URL, description, credit and
     * year, then the flag, matching writeToParcel.
     */
    public PhotoData(Parcel parcel) {
        _title = parcel.readString();
        _photoUrl = parcel.readString();
        _thumbUrl = parcel.readString();
        _description = parcel.readString();
        _photoBy = parcel.readString();
        _year = parcel.readString();
        // The flag is written as 1 or 0; any value other than 1 reads back as false.
        _isFavorited = parcel.readInt() == 1 ? true : false;
    }

    public String photoUrl() {
        // Turns null into an empty string, for example after photoUrl(null); title and the other
        // text getters return null in that case.
        return (_photoUrl == null)? "": _photoUrl;
    }
    public void photoUrl(String url) {
        _photoUrl = url;
    }

    public String thumbUrl() {
        return (_thumbUrl == null)? "": _thumbUrl;
    }
    public void thumbUrl(String url) {
        _thumbUrl = url;
    }

    public String title() {
        return _title;
    }
    public void title(String title) {
        _title = title;
    }

    public String description() {
        return _description;
    }
    public void description(String description) {
        _description = description;
    }

    public String photoBy() {
        return _photoBy;
    }
    public void photoBy(String photoBy) {
        _photoBy = photoBy;
    }

    public String year() {
        return _year;
    }
    public void year(String year) {
        _year = year;
    }

    public Boolean isFavorited() {
        return _isFavorited;
    }
    /**
     * Accepts null, but a null flag then makes writeToParcel throw when it unboxes the value.
     */
    public void isFavorited(Boolean isFavorited) {
        _isFavorited = isFavorited;
    }

	/**
	 * Starts from the default constructor and then overwrites every field, so no field of the new
	 * photo keeps its default.
	 */
	public PhotoData copy() {
        PhotoData copy = new PhotoData();
        copy._photoUrl = _photoUrl;
        copy._thumbUrl = _thumbUrl;
        copy._description = _description;
        copy._title = _title;
        copy._photoBy = _photoBy;
        copy._year = _year;
        copy._isFavorited = _isFavorited;

        return copy;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_title);
        parcel.writeString(_photoUrl);
        parcel.writeString(_thumbUrl);
        parcel.writeString(_description);
        parcel.writeString(_photoBy);
        parcel.writeString(_year);
        parcel.writeInt(_isFavorited ? 1 : 0);
    }
}
