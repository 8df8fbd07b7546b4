/*
 * Holds metadata for one stream item, such as artist, title, album, item type, break and ad
 * fields, and a playlist URL. It can be built from a key–value map, where each field accepts
 * either of two key names, or rebuilt from a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. getType lowercases the stored type, so callers can compare
 * it against lowercase names.
 */
package com.cynomex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class MetadataVO implements Parcelable {
	private int time = 0;
	private String type = "";
	private String buyNowURL = "";
	private String label = "";
	private String imgurl = "";
	private String breakType = "";
	private int breakAdId = 0;
	private String artist = "";
	private String title = "";
	private String album = "";
	private String name = "";
	private int programID = 0;
	private String playlistUrl = "";
	/**
	 * Lets the platform rebuild instances by passing each Parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<MetadataVO> CREATOR = new Parcelable.Creator<MetadataVO>() {

		@Override
		public MetadataVO createFromParcel(Parcel parcel) {
			return new MetadataVO(parcel);
		}

		@Override
		public MetadataVO[] newArray(int size) {
			return new MetadataVO[size];
		}

	};

	/**
	 * Leaves every String field as an empty string and every int field as 0.
	 */
	public MetadataVO() {}

	/**
	 * Each field takes the capitalized key first and falls back to the alternate key. A key that
	 * is present with a null value sets the field to null rather than leaving the empty default,
	 * except Type, where a null value is treated as no Type key.
	 */
	public MetadataVO(Map<String, Object> data) {
		// Any exception here, such as a ClassCastException from a value that is not a String or a
		// NullPointerException from a null map, is swallowed, so fields set before it keep their
		// values and the rest keep their defaults. Only album, artist, title and type are read
		// from the map.
		try {
			if (data.containsKey("Album")) {
				album = (String) data.get("Album");
			} else if (data.containsKey("track_album_name")) {
				album = (String) data.get("track_album_name");
			}
			if (data.containsKey("Artist")) {
				artist = (String) data.get("Artist");
			} else if (data.containsKey("track_artist_name")) {
				artist = (String) data.get("track_artist_name");
			}

			if (data.containsKey("Title")) {
				title = (String) data.get("Title");
			} else if (data.containsKey("cue_title")) {
				title = (String) data.get("cue_title");
			}

			// With no Type value, a non-empty artist or title marks the entry as music. The null
			// checks are needed because map values may be null.
			if (data.get("Type") != null) {
				// Example: given {"cue_title":"News","Type":null}, title becomes "News", the Type
				// branch is skipped and type becomes "music"; given an empty map, type stays "".
				type = (String) data.get("Type");
			} else if (
					(artist != null && !artist.equals("")) ||
					(title != null && !title.equals(""))) {
				type = "music";
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads fields in the same order writeToParcel writes them: time as an int, five strings,
	 * breakAdId as an int, four strings, programID as an int, then playlistUrl. Changing the order
	 * in one method without the other would shift every value that follows.
	 */
	public MetadataVO(Parcel parcel) {
		time = parcel.readInt();
		type = parcel.readString();
		buyNowURL = parcel.readString();
		label = parcel.readString();
		imgurl = parcel.readString();
		breakType = parcel.readString();
		breakAdId = parcel.readInt();
		artist = parcel.readString();
		title = parcel.readString();
		album = parcel.readString();
		name = parcel.readString();

		programID = parcel.readInt();
		playlistUrl = parcel.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are parcelled, so no special contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(time);
		parcel.writeString(type);
		parcel.writeString(buyNowURL);
		parcel.writeString(label);
		parcel.writeString(imgurl);
		parcel.writeString(breakType);
		parcel.writeInt(breakAdId);
		parcel.writeString(artist);
		parcel.writeString(title);
		parcel.writeString(album);
		parcel.writeString(name);

		parcel.writeInt(programID);
		parcel.writeString(playlistUrl);
	}

	// Getters and setters
	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getType() {
		// Lowercases on each read, so "Music" is returned as "music"; type must not be null here,
		// for example after setType(null), or toLowerCase throws.
		return type.toLowerCase();
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBuyNowURL() {
		return buyNowURL;
	}

	public void setBuyNowURL(String buyNowURL) {
		this.buyNowURL = buyNowURL;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getBreakType() {
		return breakType;
	}

	public void setBreakType(String breakType) {
		this.breakType = breakType;
	}

	public int getBreakAdId() {
		return breakAdId;
	}

	public void setBreakAdId(int breakAdId) {
		this.breakAdId = breakAdId;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getProgramID() {
		return programID;
	}

	public void setProgramID(int programID) {
		this.programID = programID;
	}

	public String getPlaylistUrl() {
		return playlistUrl;
	}

	public void setPlaylistUrl(String playlistUrl) {
		this.playlistUrl = playlistUrl;
	}
}
