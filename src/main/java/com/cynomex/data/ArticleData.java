/*
 * ArticleData holds one article's text fields, its comment count and a favourite flag, each with a
 * getter and setter pair named after the field. To cross screens it is written by writeToParcel
 * and rebuilt by the Parcel constructor through CREATOR, and those two must handle the fields in
 * the same order. copy gives a field-by-field duplicate.
 */
package com.cynomex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news article from an RSS item, a featured lead or a favourites row. Parcelable, so that a
 * list of them can be handed to the article pager.
 */
public class ArticleData implements Parcelable {

	private String _title;
	private String _postUrl;
	private String _thumbnail;
	private String _commentsUrl;
	private String _publishDate;
	private String _publishArticleDate;
	private String _publishTimeDiff;
	private String _author;
	private String _description;
	private String _content;
	/**
	 * Not set by the no-argument constructor, so it starts at the int default 0 until commentCount
	 * is called.
	 */
	private int _commentCount;
	private String _enclosureUrl;
	private String _thumbCredits;
	private String _descriptionHTML;
	/**
	 * Must not be set to null: writeToParcel unboxes it to pick 1 or 0.
	 */
	private Boolean _isFavorited = false;

	/**
	 * Android finds this field by its name CREATOR when it rebuilds ArticleData objects from a
	 * parcel, for example from a parcelled list.
	 */
	public static final Parcelable.Creator<ArticleData> CREATOR = new Parcelable.Creator<ArticleData>() {
		@Override
		public ArticleData createFromParcel(Parcel source) {
			return new ArticleData(source);
		}

		@Override
		public ArticleData[] newArray(int size) {
			return new ArticleData[size];
		}
	};

	/**
	 * Every text field starts as "", so callers can call equals or indexOf on a field that the
	 * feed left out.
	 */
	public ArticleData() {
		_title = "";
		_postUrl = "";
		_thumbnail = "";
		_commentsUrl = "";
		_publishDate = "";
		_publishArticleDate = "";
		_publishTimeDiff = "";
		_author = "";
		_description = "";
		_content = "";
		_enclosureUrl = "";
		_thumbCredits = "";
		_descriptionHTML = "";
	}

	/**
	 * Reads back in exactly the order writeToParcel wrote: thirteen strings, with the comment
	 * count as an int between content and enclosureUrl, then the flag. A string that was null when
	 * written comes back null here, not "".
	 */
	public ArticleData(Parcel parcel) {
		_title = parcel.readString();
		_postUrl = parcel.readString();
		_thumbnail = parcel.readString();
		_commentsUrl = parcel.readString();
		_publishDate = parcel.readString();
		_publishArticleDate = parcel.readString();
		_publishTimeDiff = parcel.readString();
		_author = parcel.readString();
		_description = parcel.readString();
		_content = parcel.readString();
		_commentCount = parcel.readInt();
		_enclosureUrl = parcel.readString();
		_thumbCredits = parcel.readString();
		_descriptionHTML = parcel.readString();
		// Only 1 reads as favourited; 0 or any other value gives false.
		_isFavorited = parcel.readInt() == 1;
	}

	/**
	 * Null turns into "" here, so a title that was set to null or parcelled as null still reads as
	 * an empty string.
	 */
	public String title() {
		return (_title == null) ? "" : _title;
	}
	public void title(String value) {
		_title = value;
	}

	public String postUrl() {
		// Unlike title and thumbnail, this getter hands back null as it is, for example after
		// postUrl(null).
		return _postUrl;
	}
	public void postUrl(String value) {
		_postUrl = value;
	}

	public String thumbnail() {
		// A missing thumbnail reads as an empty string, so callers never get null here.
		return (_thumbnail == null) ? "" : _thumbnail;
	}
	public void thumbnail(String value) {
		_thumbnail = value;
	}

	public String commentsUrl() {
		return _commentsUrl;
	}
	public void commentsUrl(String value) {
		_commentsUrl = value;
	}

	public String publishDate() {
		return _publishDate;
	}
	public void publishDate(String value) {
		_publishDate = value;
	}

	/**
	 * Only a setter exists; the value is still kept by copy and carried through the parcel.
	 */
	public void publishArticleDate(String value) {
		_publishArticleDate = value;
	}

	public String publishTimeDiff() {
		return _publishTimeDiff;
	}
	public void publishTimeDiff(String value) {
		_publishTimeDiff = value;
	}

	public String author() {
		return _author;
	}
	public void author(String value) {
		_author = value;
	}

	public String description() {
		return _description;
	}
	public void description(String value) {
		_description = value;
	}

	public String content() {
		return _content;
	}
	public void content(String value) {
		_content = value;
	}

	public int commentCount() {
		return _commentCount;
	}
	public void commentCount(int value) {
		_commentCount = value;
	}

	public String enclosureUrl() {
		return _enclosureUrl;
	}
	public void enclosureUrl(String value) {
		_enclosureUrl = value;
	}

	public String thumbCredits() {
		return _thumbCredits;
	}
	public void thumbCredits(String value) {
		_thumbCredits = value;
	}

	public String descriptionHTML() {
		return _descriptionHTML;
	}
	public void descriptionHTML(String value) {
		_descriptionHTML = value;
	}

	public Boolean isFavorited() {
		return _isFavorited;
	}
	public void isFavorited(Boolean value) {
		_isFavorited = value;
	}

	/**
	 * Fields are copied directly, not through the getters, so a null title or thumbnail stays null
	 * in the copy. The "" values set by the constructor are all overwritten.
	 */
	public ArticleData copy() {
		ArticleData copy = new ArticleData();
		copy._title = _title;
		copy._postUrl = _postUrl;
		copy._thumbnail = _thumbnail;
		copy._commentsUrl = _commentsUrl;
		copy._publishDate = _publishDate;
		copy._publishArticleDate = _publishArticleDate;
		copy._publishTimeDiff = _publishTimeDiff;
		copy._author = _author;
		copy._description = _description;
		copy._content = _content;
		copy._commentCount = _commentCount;
		copy._enclosureUrl = _enclosureUrl;
		copy._thumbCredits = _thumbCredits;
		copy._descriptionHTML = _descriptionHTML;
		copy._isFavorited = _isFavorited;
		return copy;
	}

	@Override
	public int describeContents() {
		// 0 means the parcelled content has no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Any field added, removed or moved here must change at the same place in the Parcel
		// constructor, or later fields are read into the wrong members.
		parcel.writeString(_title);
		parcel.writeString(_postUrl);
		parcel.writeString(_thumbnail);
		parcel.writeString(_commentsUrl);
		parcel.writeString(_publishDate);
		parcel.writeString(_publishArticleDate);
		parcel.writeString(_publishTimeDiff);
		parcel.writeString(_author);
		parcel.writeString(_description);
		parcel.writeString(_content);
		parcel.writeInt(_commentCount);
		parcel.writeString(_enclosureUrl);
		parcel.writeString(_thumbCredits);
		parcel.writeString(_descriptionHTML);
		// Parcelled as 1 or 0, because Parcel carries the flag as an int.
		parcel.writeInt(_isFavorited ? 1 : 0);
	}
}
