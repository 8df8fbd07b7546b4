/*
 * Keeps the app's favorites and history in one local SQLite database: favorite stations, songs,
 * articles and images, recently played stations, and alarms together with a snapshot of their
 * station. Callers get the single instance from sharedManager, call init with a Context once, and
 * then bracket their work with open and close, because every data method uses the db field that
 * open sets. The nested helper creates the six tables and migrates older versions. Each table has
 * its own insert, delete and read methods that map rows to and from StationInfo, SongInfo,
 * ArticleData, PhotoData and AlarmVO. insertFavStation and deleteFavStation also keep the favorite
 * flag in played_stations in step with fav_stations.
 */
package com.cynomex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cynomex.data.AlarmVO;
import com.cynomex.data.ArticleData;
import com.cynomex.data.PhotoData;
import com.cynomex.data.SongInfo;
import com.cynomex.data.StationInfo;
import com.cynomex.utils.Utitlity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DBAdapter{
	private static final String TAG = "Radio Pup - DBAdapter";	
	
	/**
	 * Lazily created by sharedManager and shared by every caller, so the open counter and the db
	 * handle are shared too.
	 */
	private static DBAdapter instance=null;

	public static final String KEY_ISBN = "isbn";
	public static final String KEY_TITLE = "title";
	public static final String KEY_PUBLISHER = "publisher";
	private static final String KEY_PHOTOURL = "photoUrl";
	private static final String KEY_POSTURL = "posturl";
	private static final String KEY_PHOTOBY = "photoBy";
	private static final String KEY_PHOTOYEAR = "photoYear";
	private static final String KEY_PHOTOTITLE = "photoTitle";
	private static final String KEY_PHOTODESC = "photoDescription";
	/**
	 * Rows here are keyed by photoUrl; the title and posturl columns hold the keyword and story
	 * link passed to insertFavImage.
	 */
	private static final String DATABASE_FAV_IMAGES_TABLE = "fav_images";
	
	private static final String KEY_STREAMURL = "streamURL";
	private static final String KEY_STATIONID = "stationID";
	private static final String KEY_STATIONNAME = "stationName";
	private static final String KEY_MOUNTID = "mountID";
	private static final String KEY_TAGLINE = "tagLine";
	private static final String KEY_DESCLONG = "descLong";
	private static final String KEY_STATIONURL = "stationURL";
	private static final String KEY_STATIONIMGSMALL = "stationImgSmall";
	private static final String KEY_STATIONIMGBIG = "stationImgBig";
	private static final String KEY_SHOWINFO = "showInfo";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_FAVORITE = "favorite";
	public static final String KEY_ROWID = "_id";
	/**
	 * Rows here are keyed by mountID, so each mount can be stored as a favorite only once.
	 */
	private static final String DATABASE_FAV_STATIONS_TABLE = "fav_stations";
	
	private static final String KEY_ARTISTNAME = "artistName";
	private static final String KEY_SONGIMGSMALL = "songImgSmall";
	private static final String KEY_SONGNAME = "songName";
	private static final String KEY_SONGID = "songID";
	private static final String DATABASE_SONGS_TABLE = "fav_songs";
	
	/**
	 * played_stations has stationID as its primary key, but the favorite flag updates and the
	 * trimming deletes match rows by mountID.
	 */
	private static final String DATABASE_PLAYED_STATIONS_TABLE = "played_stations";
	
	private static final String KEY_AUTHOR = "author";
	private static final String KEY_COMMENTSURL = "commentsUrl";
	private static final String KEY_PUBLISHDATE = "publishDate";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_THUMBNAIL = "thumbnail";
	private static final String KEY_THUMBCREDITS = "thumbcredits";
	private static final String KEY_ENCLOSUREURL = "encolosureurl";
	private static final String KEY_COMMENTCOUNT = "commentCount";
	private static final String KEY_DESCRIPTIONHTML = "descriptionHTML";
	private static final String DATABASE_FAV_ARTICLES_TABLE = "fav_articles";
	
	private static final String KEY_ALARMKEY = "alarmKey";
	private static final String KEY_TIME = "alarmTime";
	private static final String KEY_ALARMLABEL = "alarmLabel";
	private static final String KEY_SOUNDRESID = "alarmSoundResID";
	private static final String KEY_REPEATOPTIONS = "alarmRepeatOptions";
	private static final String KEY_SNOOZE = "alarmSnoze";
	private static final String KEY_STATIONMOUNT = "alarmStationMountID";
	private static final String KEY_ALARMENABLED = "alarmEnabled";
	private static final String KEY_SOUND = "alarmSound";
	private static final String KEY_HOUR = "alarmHour";
	private static final String KEY_MIN = "alarmMin";
	private static final String KEY_AMPM = "alarmAMPM";
	/**
	 * alarm_table has no key constraint; alarmKey is the value that updates, lookups and deletes
	 * match on.
	 */
	private static final String DATABASE_ALARM_TABLE = "alarm_table";
	private static final String KEY_GOOGLEADSTATIONPREFIX = "GOOGLEADSTATIONPREFIX";
	private static final String KEY_DLFEED = "DLFEED";
	private static final String KEY_NEWSFEED = "NEWSFEED";
	private static final String KEY_CITY = "CITY";
	private static final String KEY_DFPPATH = "DFPPATH";
	
	/**
	 * Built by init; open cannot run before init has set it.
	 */
	private DatabaseHelper DBHelper;
	/**
	 * Set by open and used by every data method; it stays null until the first open.
	 */
	private SQLiteDatabase db;
	private Context context;

	private static final String DATABASE_NAME = "favorites";
	/**
	 * Raising this number makes the helper run onUpgrade on existing installs the next time a
	 * writable database is requested.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Holds each alarm's settings plus a copy of the station columns, so getAlarmStationInfo can
	 * rebuild the station without the favorites or played tables.
	 */
	private static final String DATABASE_ALARM_CREATE = "create table if not exists alarm_table (alarmKey int , alarmTime text , "
			+ "alarmLabel text , alarmStationMountID text , alarmSnoze int , " 
			+ "alarmRepeatOptions text , alarmEnabled int ,alarmSound int ," 
			+ "alarmSoundResID int ,alarmHour int ," 
			+ "alarmMin int ,alarmAMPM int ," 
			+ "streamURL text ," 
			+ "stationID text ," 
			+ "stationName text ," 
			+ "mountID text ," 
			+ "tagLine text ," 
			+ "descLong text ," 
			+ "stationURL text ," 
			+ "stationImgSmall text ," 
			+ "stationImgBig text ," 
			+ "showInfo text ,"
			+ "location text ,"
			+ "favorite text ," 
			+ "GOOGLEADSTATIONPREFIX text ,"
			+ "DLFEED text ,"
			+ "NEWSFEED text ,"
			+ "CITY text ,"
			+ "DFPPATH text" + ");";
	
	private static final String DATABASE_FAVIMAGES_CREATE = "create table if not exists " + 
			DATABASE_FAV_IMAGES_TABLE + " (" + 
			KEY_PHOTOURL + " text primary key, " +
			KEY_PHOTOTITLE + " text , " +
			KEY_PHOTODESC + " text , " +
			KEY_TITLE + " text , " +
			KEY_POSTURL + " text , " +
			KEY_PHOTOBY + " text , " +
			KEY_PHOTOYEAR + " text);";
	
	private static final String DATABASE_FAVSTATIONS_CREATE = "create table if not exists " + 
			DATABASE_FAV_STATIONS_TABLE + " (" +
			KEY_STATIONID + " text not null, " +
			KEY_STATIONNAME + " text not null, " +
			KEY_MOUNTID + " text not null primary key, " +
			KEY_STREAMURL + " text not null," +
			KEY_STATIONURL + " text, " +
			KEY_STATIONIMGSMALL + " text, " +
			KEY_STATIONIMGBIG + " text, " +
			KEY_TAGLINE + " text, " +
			KEY_DESCLONG + " text, " +
			KEY_SHOWINFO + " text, " +
			KEY_LOCATION + " int);";
	
	private static final String DATABASE_FAVSONGS_CREATE = "create table if not exists " + 
			DATABASE_SONGS_TABLE + " (" +
			KEY_SONGNAME + " text primary key, " +
			KEY_SONGID + " text , " +
			KEY_ARTISTNAME + " text not null, " +
			KEY_STATIONNAME + " text not null, " +
			KEY_SONGIMGSMALL + " text );";
	
	/**
	 * Mirrors fav_stations with an extra favorite column that holds 1 or 0, kept up to date by
	 * insertFavStation and deleteFavStation.
	 */
	private static final String DATABASE_PLAYED_STATIONS_CREATE = "create table if not exists " + 
			DATABASE_PLAYED_STATIONS_TABLE + " (" +
			KEY_STATIONID + " text not null primary key , " +
			KEY_STATIONNAME + " text not null, " +
			KEY_MOUNTID + " text not null, " +
			KEY_STREAMURL + " text not null," +
			KEY_STATIONURL + " text, " +
			KEY_STATIONIMGSMALL + " text, " +
			KEY_STATIONIMGBIG + " text, " +
			KEY_TAGLINE + " text, " +
			KEY_DESCLONG + " text, " +
			KEY_SHOWINFO + " text, " +
			KEY_LOCATION + " int, " +
			KEY_FAVORITE + " int);";
	
	private static final String DATABASE_FAVARTICLES_CREATE = "create table if not exists " + 
			DATABASE_FAV_ARTICLES_TABLE + " (" +
			KEY_POSTURL + " text primary key, " +
			KEY_TITLE + " text , " +
			KEY_AUTHOR + " text , " +
			KEY_COMMENTSURL + " text , " +
			KEY_PUBLISHDATE + " text , " +
			KEY_DESCRIPTION + " text , " +
			KEY_CONTENT + " text , " +
			KEY_THUMBNAIL + " text , " +
			KEY_THUMBCREDITS + " text , " +
			KEY_ENCLOSUREURL + " text , " +
			KEY_COMMENTCOUNT + " int , " +
			KEY_DESCRIPTIONHTML + " text );";
	
	/**
	 * Opens the database file named by DATABASE_NAME; SQLiteOpenHelper calls onCreate for a new
	 * file and onUpgrade when the stored version is lower than DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every statement uses "if not exists", so onUpgrade can call this method again on an
			// existing database. The first statement that fails skips the ones after it, and the
			// exception is only logged, not rethrown.
			try	{
				db.execSQL(DATABASE_ALARM_CREATE);
				db.execSQL(DATABASE_FAVIMAGES_CREATE);
				db.execSQL(DATABASE_FAVSTATIONS_CREATE);
				db.execSQL(DATABASE_FAVSONGS_CREATE);
				db.execSQL(DATABASE_PLAYED_STATIONS_CREATE);
				db.execSQL(DATABASE_FAVARTICLES_CREATE);
			}
			catch (SQLException e){
				Log.e("Radio Pup - DATABASE EXCEPTION", e.getMessage() != null?e.getMessage() : "");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			Log.w(TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// Existing tables are kept. Running the create statements again only adds the tables
			// an older version lacks, such as the alarm table.
			db.execSQL(DATABASE_ALARM_CREATE);
			onCreate(db);
			// For versions before 3, fav_stations is rebuilt under the current schema, in which
			// mountID is the primary key.
			if(oldVersion < 3){
				// rebuild fav_stations through a copy table
				try{
					db.execSQL("create table if not exists fav_stations_test (" +
							KEY_STATIONID + " text not null, " +
							KEY_STATIONNAME + " text not null, " +
							KEY_MOUNTID + " text not null primary key, " +
							KEY_STREAMURL + " text not null," +
							KEY_STATIONURL + " text, " +
							KEY_STATIONIMGSMALL + " text, " +
							KEY_STATIONIMGBIG + " text, " +
							KEY_TAGLINE + " text, " +
							KEY_DESCLONG + " text, " +
							KEY_SHOWINFO + " text, " +
							KEY_LOCATION + " int);");
					
					// "select *" copies the columns by position, so the old table must have the
					// same eleven columns in this order. If the insert fails, the drop and rename
					// are skipped and the old table stays.
					db.execSQL("insert into fav_stations_test select * from fav_stations;");
					db.execSQL("drop table fav_stations;");
					db.execSQL("alter table fav_stations_test rename to fav_stations;");
				}
				catch (SQLException e){
					Log.e("Radio Pup - DATABASE EXCEPTION", e.getMessage() != null?e.getMessage() : "");
				}
			}
		}
	}

	/**
	 * Counts how many open calls have not yet been matched by close; open and close change it
	 * under the object lock.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	
	/**
	 * Creates the instance on the first call only; init still has to be called on it before open.
	 */
	public static DBAdapter sharedManager(){
		if(instance==null){
			instance= new DBAdapter();
		}
		return instance;
	}
	/**
	 * Must run before the first open, since open gets the connection through the helper built
	 * here.
	 */
	public void init(Context ctx){
		context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	/**
	 * The writable connection is obtained only when the counter moves from 0 to 1;
	 * getWritableDatabase is also where onCreate or onUpgrade runs. Each open counts a user, and
	 * the connection closes when the last one closes; a closed db is opened again.
	 */
	public synchronized DBAdapter open() throws SQLException {
	        if(mOpenCounter.incrementAndGet() == 1 || db == null || !db.isOpen()) {
	            // opening new database
	            db = DBHelper.getWritableDatabase();
	        }
		return this;
	}

	/**
	 * The helper closes only when the count drops back to 0. The db field keeps pointing at the
	 * closed connection until the next open replaces it.
	 */
	public synchronized void close() {
        if(mOpenCounter.decrementAndGet() == 0) {
            // closing connection
        	DBHelper.close();
        }
	}

	// ---insert a station into the favorites---
	public  long insertFavStation(StationInfo station) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_FAVORITE, 1);
		db.update(DATABASE_PLAYED_STATIONS_TABLE, initialValues, KEY_MOUNTID + "=?",
				new String[] { String.valueOf(station.mountID()) });
		
		initialValues = new ContentValues();
		initialValues.put(KEY_STREAMURL, station.streamURL());
		initialValues.put(KEY_STATIONID, station.stationID());
		initialValues.put(KEY_STATIONNAME, station.stationName());
		initialValues.put(KEY_MOUNTID, station.mountID());
		initialValues.put(KEY_TAGLINE, station.tagLine());
		initialValues.put(KEY_DESCLONG, station.descLong());
		initialValues.put(KEY_STATIONURL, station.stationURL());
		initialValues.put(KEY_STATIONIMGSMALL, station.stationImgSmall());
		initialValues.put(KEY_STATIONIMGBIG, station.stationImgLarge());
		initialValues.put(KEY_SHOWINFO, station.showInfo());
		initialValues.put(KEY_LOCATION, Integer.valueOf(station.location()));
		return db.insert(DATABASE_FAV_STATIONS_TABLE, null, initialValues);
	}

	// ---deletes a particular station---
	public boolean deleteFavStation(String mountID) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FAVORITE, 0);
		db.update(DATABASE_PLAYED_STATIONS_TABLE, initialValues, KEY_MOUNTID + "=?",
				new String[] { String.valueOf(mountID) });
 
		return db.delete(DATABASE_FAV_STATIONS_TABLE, KEY_MOUNTID
				+ "=?", new String[] { String.valueOf(mountID) }) > 0;
	}

	// ---retrieves all the favoritedStations---
	public  HashMap<String,StationInfo> getAllFavStation() {
		HashMap<String,StationInfo> retStationsInfo = new HashMap<String,StationInfo>();
		StationInfo stationInfo = new StationInfo();
		ArrayList<String> stationGeoTags = new ArrayList<String>();
		try{
			Cursor c = db.query(DATABASE_FAV_STATIONS_TABLE, new String[] { KEY_STREAMURL,
					KEY_STATIONID, KEY_STATIONNAME, KEY_MOUNTID,
					KEY_TAGLINE, KEY_DESCLONG, KEY_STATIONURL, 
					KEY_STATIONIMGSMALL, KEY_STATIONIMGBIG, KEY_SHOWINFO, 
					KEY_LOCATION}, null, null,
					null, null, null);
			// moveToFirst on an empty result leaves the cursor after the last row, so the
			// isAfterLast check skips the loop when nothing is stored.
			c.moveToFirst();
			if (!c.isAfterLast()) {
				do {
					
					stationInfo.streamURL(c.getString(0));
					stationInfo.stationID(c.getString(1));
					stationInfo.stationName(c.getString(2));
					stationInfo.mountID(c.getString(3));
					stationInfo.tagLine(c.getString(4));
					stationInfo.descLong(c.getString(5));
					stationInfo.stationURL(c.getString(6));
					stationInfo.stationImgSmall(c.getString(7));
					stationInfo.stationImgLarge(c.getString(8));
					stationInfo.showInfo(c.getString(9));
					stationInfo.location(Integer.toString(c.getInt(10)));
					
					retStationsInfo.put(stationInfo.mountID(),  stationInfo.copy());
				} while (c.moveToNext());
			}
			c.close();	
		}
		catch (SQLException e){
			Log.e("Radio Pup - DB ERROR", "getAllFavStation : " + e.toString());
			e.printStackTrace();
		}
		
		return retStationsInfo;
	}

	/**
	 * Returns true when at least one fav_stations row has this mountID. currentMountID keeps its
	 * initial "" literal when no row matches or the query fails, and the comparison then returns
	 * false.
	 */
	public Boolean getIsFavorite(String mountID) throws SQLException {
		
		String currentMountID = "";
		try{

			Cursor mCursor = db.query(true, DATABASE_FAV_STATIONS_TABLE, new String[] { KEY_MOUNTID,
					KEY_STATIONNAME}, 
					KEY_MOUNTID + "= ?", new String[] { String.valueOf(mountID) }, null, null, null, null);
			mCursor.moveToFirst();
					
			if (!mCursor.isAfterLast()) {
				do{
					currentMountID = mCursor.getString(0);
					
				} while (mCursor.moveToNext());
			}
			mCursor.close();	
		}
		catch(SQLException e){
			
			Log.e("Radio Pup - DB ERROR", "getIsFavorite : " + e.toString());
			e.printStackTrace();
		
		}
		
		if(currentMountID == ""){
			return false;
		}
		else{
			return true;
		}
	}
	
	// ---insert a favorited song into the database---
	public  long insertSong(SongInfo song) {
		// Returns the new row id; a song name already stored throws SQLiteConstraintException.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SONGID, song.songID());
		initialValues.put(KEY_SONGNAME, song.songName());
		initialValues.put(KEY_ARTISTNAME, song.artistName());
		initialValues.put(KEY_STATIONNAME, song.stationName());
		initialValues.put(KEY_SONGIMGSMALL, song.songImgSmall());
		return db.insertOrThrow(DATABASE_SONGS_TABLE, null, initialValues);
	}

	// ---deletes a particular song---
	public boolean deleteSong(String song) {
		// The name is spliced straight into the where clause, so each single quote is doubled to
		// keep the literal intact: for example Don't Stop becomes 'Don''t Stop'. Returns true if
		// any row was removed.
		if(song.contains("'")){
			song = song.replaceAll("'", "''");
		}
		return db.delete(DATABASE_SONGS_TABLE, KEY_SONGNAME
				+ "='" + song + "'", null) > 0;
	}

	// ---retrieves all the favorited songs---
	public  HashMap<String, SongInfo> getAllSongs() {
		HashMap<String, SongInfo> retSongsInfo = new HashMap<String, SongInfo>();
		SongInfo songInfo = new SongInfo();
		try{
		
		
			Cursor c = db.query(DATABASE_SONGS_TABLE, new String[] {KEY_SONGID,
					KEY_SONGNAME, KEY_ARTISTNAME, KEY_STATIONNAME, KEY_SONGIMGSMALL }, null, null,
					null, null, null);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				do {
					
					songInfo.songID(c.getString(0));
					songInfo.songName(c.getString(1));
					songInfo.artistName(c.getString(2));
					songInfo.stationName(c.getString(3));
					songInfo.songImgSmall(c.getString(4));
					if (songInfo.songName() != null && songInfo.songName().length() > 0) {
						retSongsInfo.put(songInfo.songName(), songInfo.copy());
					}
					
				} while (c.moveToNext());
			}
			c.close();	
		}
		catch (SQLException e){
			Log.e("Radio Pup - DB ERROR", "getAllSongs : " + e.toString());
			e.printStackTrace();
		}
		return retSongsInfo;
	}

	// ---insert a station into the played stations---
	public  long insertPlayedStation(StationInfo station) {
		long rowId = 0;
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_STREAMURL, station.streamURL());
			initialValues.put(KEY_STATIONID, station.stationID());
			initialValues.put(KEY_STATIONNAME, station.stationName());
			initialValues.put(KEY_MOUNTID, station.mountID());
			initialValues.put(KEY_TAGLINE, station.tagLine());
			initialValues.put(KEY_DESCLONG, station.descLong());
			initialValues.put(KEY_STATIONURL, station.stationURL());
			initialValues.put(KEY_STATIONIMGSMALL, station.stationImgSmall());
			initialValues.put(KEY_STATIONIMGBIG, station.stationImgLarge());
			initialValues.put(KEY_SHOWINFO, station.showInfo());
			initialValues.put(KEY_LOCATION, Integer.valueOf(station.location()));
			initialValues.put(KEY_FAVORITE, station.isFavorited()?1:0);
			rowId = db.insert(DATABASE_PLAYED_STATIONS_TABLE, null, initialValues);
		}
		catch (Exception e){
			
		}
		return rowId;
	}

	// ---checks whether any played station is stored---
	public Boolean hasPlayedStations(){
		Boolean hasRows = false;
		try{
			Cursor c = db.query(DATABASE_PLAYED_STATIONS_TABLE, new String[] { KEY_STREAMURL,
					KEY_STATIONID, KEY_STATIONNAME, KEY_MOUNTID,
					KEY_TAGLINE, KEY_DESCLONG, KEY_STATIONURL, 
					KEY_STATIONIMGSMALL, KEY_STATIONIMGBIG, KEY_SHOWINFO, 
					KEY_LOCATION, KEY_FAVORITE}, null, null,
					null, null, null);
			c.moveToFirst();
			
			if (!c.isAfterLast()) {
				hasRows = true;
			}
			
			c.close();
		}
		catch (SQLException e){
			Log.e("Radio Pup - DB ERROR", "hasPlayedStations : " + e.toString());
			e.printStackTrace();
		}
		return hasRows;
	}
	// ---retrieves all the played stations, keeping at most 10---
	public  HashMap<String, StationInfo> getAllPlayedStation() {
		HashMap<String, StationInfo> retStationsInfo = new HashMap<String, StationInfo>();
	
		StationInfo stationInfo = new StationInfo();
		ArrayList<String> stationGeoTags = new ArrayList<String>();
		try{
			Cursor c = db.query(DATABASE_PLAYED_STATIONS_TABLE, new String[] { KEY_STREAMURL,
					KEY_STATIONID, KEY_STATIONNAME, KEY_MOUNTID,
					KEY_TAGLINE, KEY_DESCLONG, KEY_STATIONURL, 
					KEY_STATIONIMGSMALL, KEY_STATIONIMGBIG, KEY_SHOWINFO, 
					KEY_LOCATION, KEY_FAVORITE}, null, null,
					null, null, null);
			c.moveToFirst();
	
			if (!c.isAfterLast()) {
				do {
					stationInfo.streamURL(c.getString(0));
					stationInfo.stationID(c.getString(1));
					stationInfo.stationName(c.getString(2));
					stationInfo.mountID(c.getString(3));
					stationInfo.tagLine(c.getString(4));
					stationInfo.descLong(c.getString(5));
					stationInfo.stationURL(c.getString(6));
					stationInfo.stationImgSmall(c.getString(7));
					stationInfo.stationImgLarge(c.getString(8));
					stationInfo.showInfo(c.getString(9));
					stationInfo.location(Integer.toString(c.getInt(10)));
					stationInfo.isFavorited(c.getInt(11) == 1);
					
					retStationsInfo.put(stationInfo.mountID(),  stationInfo.copy());
				} while (c.moveToNext());
			}
			c.close();
		}
		catch (SQLException e){
			Log.e("Radio Pup - DB ERROR", "getAllPlayedStation : " + e.toString());
			e.printStackTrace();
		}
		// Trims both the map and the table to 10 entries. Each pass deletes the first key in the
		// map's iteration order, which follows hashing rather than when the station was played.
		// For example, 13 rows lead to three passes and three deletes.
		if(retStationsInfo.size() > 10){
			
			Object[] guidKeySet = retStationsInfo.keySet().toArray();
			do{
				guidKeySet = retStationsInfo.keySet().toArray(); 
				db.delete(DATABASE_PLAYED_STATIONS_TABLE, KEY_MOUNTID + "=?",
						new String[] { String.valueOf(guidKeySet[0]) });
				retStationsInfo.remove(guidKeySet[0]);
				
			}while(retStationsInfo.size() > 10);
			
		}
		return retStationsInfo;
	}
	
	/**
	 * posturl is the primary key, so insert returns -1 when the same article URL is already
	 * stored.
	 */
	public  long insertFavArticle(ArticleData article) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_TITLE, article.title());
		initialValues.put(KEY_POSTURL, article.postUrl());
		initialValues.put(KEY_AUTHOR, article.author());
		initialValues.put(KEY_COMMENTSURL, article.commentsUrl());
		initialValues.put(KEY_PUBLISHDATE, article.publishDate());
		initialValues.put(KEY_DESCRIPTION, article.description());
		initialValues.put(KEY_CONTENT, article.content());
		initialValues.put(KEY_THUMBNAIL, article.thumbnail());
		initialValues.put(KEY_THUMBCREDITS, article.thumbCredits());
		initialValues.put(KEY_ENCLOSUREURL, article.enclosureUrl());
		initialValues.put(KEY_COMMENTCOUNT, article.commentCount());
		initialValues.put(KEY_DESCRIPTIONHTML, article.descriptionHTML());
		return db.insert(DATABASE_FAV_ARTICLES_TABLE, null, initialValues);
	}
	
	// ---deletes a particular article---
	public boolean deleteFavArticle(String articleURL) {
		return db.delete(DATABASE_FAV_ARTICLES_TABLE, KEY_POSTURL
				+ "=?", new String[] { String.valueOf(articleURL) }) > 0;
	}
	
	/**
	 * True when a fav_articles row matches the URL. If the table is missing, it is created and the
	 * method returns false. Any other SQLException falls through to the final check, which returns
	 * false while storedUrl still holds its initial literal.
	 */
	public Boolean getIsFavoriteArticle(String articleURL) throws SQLException {
		String storedUrl = "";
		try{
			Cursor mCursor = db.query(true, DATABASE_FAV_ARTICLES_TABLE, new String[] { KEY_POSTURL}, 
					KEY_POSTURL + "= ?", new String[] { String.valueOf(articleURL) }, null, null, null, null);
			mCursor.moveToFirst();
			
			if (!mCursor.isAfterLast()) {
				do{
					storedUrl = mCursor.getString(0);
				} while (mCursor.moveToNext());
			}

			mCursor.close();
		}
		catch(SQLException e){
			
			Log.e("Radio Pup - DB ERROR",
					"getIsFavoriteArticle : " + (e.getMessage() != null ? e.getMessage() : ""));
			if (e.getMessage().contains("no such table")) { // create the table if it is missing
				try{
					db.execSQL(DATABASE_FAVARTICLES_CREATE);
				}
				catch (SQLException t){
					Log.e("Radio Pup - DB Error",
							"getIsFavoriteArticle DATABASE EXCEPTION : " + (t.getMessage() != null ? t.getMessage() : ""));
				}
				return false;
			}
		}
		return (storedUrl == "") ?  false: true;
	}
	
	// ---retrieves all the favorited articles---
	public List<ArticleData> getAllFavoritedArticles() {
		
		List<ArticleData> articleList = new ArrayList<ArticleData>();
		ArticleData articleData = new ArticleData();
		try{
			Cursor c = db.query(DATABASE_FAV_ARTICLES_TABLE, new String[] { KEY_TITLE,
						KEY_POSTURL, KEY_AUTHOR, KEY_COMMENTSURL,
						KEY_PUBLISHDATE, KEY_DESCRIPTION, KEY_CONTENT, KEY_THUMBNAIL, KEY_THUMBCREDITS, KEY_ENCLOSUREURL, 
						KEY_COMMENTCOUNT, KEY_DESCRIPTIONHTML}, null, null,
					null, null, null);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					do {
					
						articleData.title(c.getString(0));
						articleData.postUrl(c.getString(1));
						articleData.author(c.getString(2));
						articleData.commentsUrl(c.getString(3));
						String pubDate = c.getString(4);
						articleData.publishDate(pubDate);
						// The parsed publish time and the time difference are worked out on every
						// read from the stored date string, so the time difference reflects the
						// moment of reading.
						articleData.publishArticleDate(Utitlity.getPublishTime(pubDate));
						articleData.publishTimeDiff(Utitlity.getTimeDiff(pubDate));
						articleData.description(c.getString(5));
						articleData.content(c.getString(6));
						articleData.thumbnail(c.getString(7));
						articleData.thumbCredits(c.getString(8));
						articleData.enclosureUrl(c.getString(9));
						articleData.commentCount(c.getInt(10));
						articleData.descriptionHTML(c.getString(11));
						articleData.isFavorited(true);
						articleList.add(articleData.copy());
					} while (c.moveToNext());
				}
				c.close();
		}
		catch (SQLException e){
			Log.e("Radio Pup - DB Error",
					"getAllFavoritedArticles : " + (e.getMessage() != null ? e.getMessage() : ""));
			// If the table is missing, it is created and an empty list is returned, so the next
			// call finds the table.
			if (e.getMessage().contains("no such table")) { // create the table if it is missing
				try{
					db.execSQL(DATABASE_FAVARTICLES_CREATE);
				}
				catch (SQLException t){
					Log.e("Radio Pup - DB Error",
							"getAllFavoritedArticles DATABASE EXCEPTION : " + (t.getMessage() != null ? t.getMessage() : ""));
				}
			}
			else{
				e.printStackTrace();
			}
		}
		
		return articleList;
	}

	// ---insert an image into the favorites---
	public  long insertFavImage(PhotoData photo, String keyWord, String storyLink) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_PHOTOURL, photo.photoUrl());
		initialValues.put(KEY_PHOTOTITLE, photo.title());
		initialValues.put(KEY_PHOTODESC, photo.description());
		initialValues.put(KEY_PHOTOBY, photo.photoBy());
		initialValues.put(KEY_PHOTOYEAR, photo.year());
		initialValues.put(KEY_TITLE, keyWord);
		initialValues.put(KEY_POSTURL, storyLink);
		return db.insert(DATABASE_FAV_IMAGES_TABLE, null, initialValues);
	}
	
	// ---deletes a particular image---
	public boolean deleteFavImage(String photoUrl) {
		return db.delete(DATABASE_FAV_IMAGES_TABLE, KEY_PHOTOURL
				+ "=?", new String[] { String.valueOf(photoUrl) }) > 0;
	}
	
	// ---checks whether an image is favorited---
	public Boolean getIsFavoriteImage(String photoUrl) throws SQLException {
		String photoURL = "";
		try{
			Cursor mCursor = db.query(true, DATABASE_FAV_IMAGES_TABLE, new String[] { KEY_PHOTOURL}, 
					KEY_PHOTOURL + "= ?", new String[] { String.valueOf(photoUrl) }, null, null, null, null);
			mCursor.moveToFirst();
			
			if (!mCursor.isAfterLast()) {
				do{
					photoURL = mCursor.getString(0);
				} while (mCursor.moveToNext());
			}

			mCursor.close();
		}
		catch(SQLException e){
			
			Log.e("Radio Pup - DB ERROR",
					"getIsFavoriteImage : " + (e.getMessage() != null ? e.getMessage() : ""));
			if (e.getMessage().contains("no such table")) { // create the table if it is missing
				try{
					db.execSQL(DATABASE_FAVIMAGES_CREATE);
				}
				catch (SQLException t){
					Log.e("Radio Pup - DB Error",
							"DATABASE EXCEPTION : " + (t.getMessage() != null ? t.getMessage() : ""));
				}
				return false;
			}
		}
		return (photoURL == "") ?  false: true;
	}

	// ---retrieves all the favorited images---
	public List<PhotoData> getAllFavoritedImages() {
		List<PhotoData> photosList = new ArrayList<PhotoData>();
		PhotoData photosData = new PhotoData();
		
		try{
			Cursor c = db.query(DATABASE_FAV_IMAGES_TABLE, new String[] { KEY_PHOTOURL,
					KEY_PHOTOBY, KEY_PHOTOYEAR, KEY_PHOTOTITLE,
					KEY_PHOTODESC}, null, null,
					null, null, null);
			c.moveToFirst();
	
			if (!c.isAfterLast()) {
				do {
					photosData.photoUrl(c.getString(0));
					photosData.photoBy(c.getString(1));
					photosData.year(c.getString(2));
					photosData.title(c.getString(3));
					photosData.description(c.getString(4));
					photosData.isFavorited(true);
					photosList.add(photosData.copy());
				} while (c.moveToNext());
			}
			c.close();
		}
		catch (SQLException e){
		
			Log.e("Radio Pup - DB Error",
				"getAllFavoritedImages : " + (e.getMessage() != null ? e.getMessage() : ""));
			if (e.getMessage().contains("no such table")) { // create the table if it is missing
				try{
					db.execSQL(DATABASE_FAVIMAGES_CREATE);
				}
				catch (SQLException t){
					Log.e("Radio Pup - DB Error",
							"DATABASE EXCEPTION : " + (t.getMessage() != null ? t.getMessage() : ""));
				}
			}
			else{
				e.printStackTrace();
			}
		}
		return photosList;
	}

	// ---insert or update an alarm---
	public  long insertAlarm(AlarmVO alarm, StationInfo station, boolean update) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ALARMKEY, alarm.getAlarmKey());
		initialValues.put(KEY_TIME, alarm.getAlarmTime() + "");
		initialValues.put(KEY_ALARMLABEL, alarm.getAlarmLabel());
		initialValues.put(KEY_STATIONNAME, alarm.getStationName());
		initialValues.put(KEY_STATIONMOUNT, alarm.getAlarmStationMountID());
		initialValues.put(KEY_SNOOZE, alarm.getAlarmSnooze());
		// Turns the repeat list's toString form into a bare comma list. For example, [1, 3, 5]
		// loses its brackets and spaces and becomes "1,3,5", and an empty list becomes "".
		String repeat = alarm.getAlarmRepeatOptions().toString(); 
		initialValues.put(KEY_REPEATOPTIONS, repeat.substring(1, repeat.length() - 1).replaceAll(" ", ""));
		initialValues.put(KEY_ALARMENABLED, alarm.isAlarmEnabled()?1:0);
		initialValues.put(KEY_SOUND, alarm.getAlarmSound());
		initialValues.put(KEY_SOUNDRESID, alarm.getAlarmSoundID());
		initialValues.put(KEY_HOUR, alarm.getHours());
		initialValues.put(KEY_MIN, alarm.getMins());
		initialValues.put(KEY_AMPM, alarm.getAmpm());
		if(station != null){
			initialValues.put(KEY_STREAMURL, station.streamURL());
			initialValues.put(KEY_STATIONID, station.stationID());
			initialValues.put(KEY_STATIONNAME, station.stationName());
			initialValues.put(KEY_MOUNTID, station.mountID());
			initialValues.put(KEY_TAGLINE, station.tagLine());
			initialValues.put(KEY_DESCLONG, station.descLong());
			initialValues.put(KEY_STATIONURL, station.stationURL());
			initialValues.put(KEY_STATIONIMGSMALL, station.stationImgSmall());
			initialValues.put(KEY_STATIONIMGBIG, station.stationImgLarge());
			initialValues.put(KEY_SHOWINFO, station.showInfo());
			initialValues.put(KEY_GOOGLEADSTATIONPREFIX, station.getGoogleAdStationPrefix());
			initialValues.put(KEY_DLFEED, station.dlFeed());
			initialValues.put(KEY_NEWSFEED, station.newsFeed());
			initialValues.put(KEY_CITY, station.city());
			initialValues.put(KEY_DFPPATH, station.getDFPPath());
		}
		// The key is a number spliced into the where clause, so every row carrying that alarmKey
		// is updated.
		if(update){
			return db.update(DATABASE_ALARM_TABLE, initialValues, KEY_ALARMKEY + "=" + alarm.getAlarmKey(), null);
		}
		else{
			return db.insert(DATABASE_ALARM_TABLE, null, initialValues);
		}
		
	}

	// ---retrieves all the alarms---
	public  ArrayList<AlarmVO> getAllAlarms() {
		ArrayList<AlarmVO> alarmList = new ArrayList<AlarmVO>();
			
		Cursor alarmCursor = null;
		try{
			alarmCursor = db.query(DATABASE_ALARM_TABLE, new String[] { KEY_ALARMKEY, KEY_TIME, KEY_ALARMLABEL, KEY_STATIONNAME,
					KEY_STATIONMOUNT, KEY_SNOOZE, KEY_REPEATOPTIONS, KEY_SOUND, KEY_SOUNDRESID,
					KEY_ALARMENABLED, KEY_HOUR, KEY_MIN, KEY_AMPM }, null,
					null, null, null, null);
			alarmCursor.moveToFirst();
			
			if (!alarmCursor.isAfterLast()) {
				do {
					AlarmVO data = new AlarmVO();
					data.setAlarmKey(alarmCursor.getInt(0));
					// The time was stored as text by insertAlarm and is read back with getLong, so
					// "90000" returns 90000.
					data.setAlarmTime(alarmCursor.getLong(1));
					data.setAlarmLabel(alarmCursor.getString(2));
					data.setStationName(alarmCursor.getString(3));
					data.setAlarmStationMountID(alarmCursor.getString(4));
					data.setAlarmSnooze(alarmCursor.getInt(5));
					String stringArray = alarmCursor.getString(6);
					// "".split(",") yields one empty item, which Integer.parseInt would reject;
					// the equals check keeps an empty string from adding any entry, so no repeat
					// days gives an empty list.
					String[] items = stringArray.split(",");
					ArrayList<Integer> repeatedArray = new ArrayList<Integer>();
					if(!stringArray.equals("")){
						for (int i = 0; i < items.length; i++) {
							repeatedArray.add(Integer.parseInt(items[i]));
						}
					}
					data.setAlarmRepeatOptions(repeatedArray);
					data.setAlarmSound(alarmCursor.getInt(7));
					data.setAlarmSoundID(alarmCursor.getInt(8));
					data.setAlarmEnabled(alarmCursor.getInt(9) == 1);
					data.setHours(alarmCursor.getInt(10));
					data.setMins(alarmCursor.getInt(11));
					data.setAmpm(alarmCursor.getInt(12));
					// Called after the repeat options are set, since it is meant to build the
					// display string from the list just loaded.
					data.setRepeatString();
					alarmList.add(data);
				} while (alarmCursor.moveToNext());
			}
			alarmCursor.close();
		} 
		catch (SQLException e){
			Log.e("Radio Pup - DB Error",
					"getAllAlarms : " + (e.getMessage() != null ? e.getMessage() : ""));
				if (e.getMessage().contains("no such table")) { // create the table if it is missing
						try{
							db.execSQL(DATABASE_ALARM_CREATE);
						}
						catch (SQLException t){
							Log.e("Radio Pup - DB Error",
									"DATABASE EXCEPTION : " + (t.getMessage() != null ? t.getMessage() : ""));
						}
				}
				else{
					e.printStackTrace();
				}
			}
		return alarmList;
	}

	/**
	 * If several rows share the key, the loop leaves the values of the last one. If none match,
	 * the AlarmVO comes back with whatever values its no-argument constructor sets.
	 */
	public  AlarmVO getAlarmInfo(int alarmKey) {
		AlarmVO alarmInfo = new AlarmVO();
		Cursor alarmCursor = null;
		try{
			alarmCursor = db.query(DATABASE_ALARM_TABLE, new String[] { KEY_ALARMKEY, KEY_TIME, KEY_ALARMLABEL, KEY_STATIONNAME,
					KEY_STATIONMOUNT, KEY_SNOOZE, KEY_REPEATOPTIONS, KEY_SOUND, KEY_SOUNDRESID,
					KEY_ALARMENABLED, KEY_HOUR, KEY_MIN, KEY_AMPM }, KEY_ALARMKEY + " = " + " " + alarmKey, null,
					null, null, null);
			alarmCursor.moveToFirst();
	
			if (!alarmCursor.isAfterLast()) {
				do {
					alarmInfo.setAlarmKey(alarmCursor.getInt(0));
					alarmInfo.setAlarmTime(alarmCursor.getLong(1));
					alarmInfo.setAlarmLabel(alarmCursor.getString(2));
					alarmInfo.setStationName(alarmCursor.getString(3));
					alarmInfo.setAlarmStationMountID(alarmCursor.getString(4));
					alarmInfo.setAlarmSnooze(alarmCursor.getInt(5));
					String stringArray = alarmCursor.getString(6);
					String[] items = stringArray.split(",");
					ArrayList<Integer> repeatedArray = new ArrayList<Integer>();
					if(!stringArray.equals("")){
						for (int i = 0; i < items.length; i++) {
							repeatedArray.add(Integer.parseInt(items[i]));
						}
					}
					alarmInfo.setAlarmRepeatOptions(repeatedArray);
					alarmInfo.setAlarmSound(alarmCursor.getInt(7));
					alarmInfo.setAlarmSoundID(alarmCursor.getInt(8));
					alarmInfo.setAlarmEnabled(alarmCursor.getInt(9) == 1);
					alarmInfo.setHours(alarmCursor.getInt(10));
					alarmInfo.setMins(alarmCursor.getInt(11));
					alarmInfo.setAmpm(alarmCursor.getInt(12));
					alarmInfo.setRepeatString();
					
				} while (alarmCursor.moveToNext());
			}
			alarmCursor.close();
		}
		catch (SQLException e){
			Log.e("Radio Pup - DB Error",
					"getAlarmInfo : " + (e.getMessage() != null ? e.getMessage() : ""));
			if (e.getMessage().contains("no such table")) { // create the table if it is missing
				try{
					db.execSQL(DATABASE_ALARM_CREATE);
				}
				catch (SQLException t){
					Log.e("Radio Pup - DB Error",
							"DATABASE EXCEPTION : " + (t.getMessage() != null ? t.getMessage() : ""));
				}
			}
			else{
				e.printStackTrace();
			}
		}
			
		return alarmInfo;
	}
	
	/**
	 * Rebuilds the station snapshot stored with the alarm. Columns that were never written come
	 * back null; with no matching row, a fresh StationInfo is returned unchanged.
	 */
	public  StationInfo getAlarmStationInfo(int alarmKey) {
		StationInfo stationInfo = new StationInfo();
		Cursor stationCursor = null;
		try{
			stationCursor = db.query(DATABASE_ALARM_TABLE, new String[] { KEY_STREAMURL, KEY_STATIONID, KEY_STATIONNAME,KEY_MOUNTID,
					KEY_TAGLINE, KEY_DESCLONG, KEY_STATIONURL, KEY_STATIONIMGSMALL, KEY_STATIONIMGBIG, KEY_SHOWINFO, 
					KEY_GOOGLEADSTATIONPREFIX, KEY_DLFEED, KEY_NEWSFEED, KEY_CITY, KEY_DFPPATH}, 
					KEY_ALARMKEY + " = " + " " + alarmKey, null,
					null, null, null);
			stationCursor.moveToFirst();
	
			if (!stationCursor.isAfterLast()) {
				do {
					stationInfo.streamURL(stationCursor.getString(0));
					stationInfo.stationID(stationCursor.getString(1));
					stationInfo.stationName(stationCursor.getString(2));
					stationInfo.mountID(stationCursor.getString(3));
					stationInfo.tagLine(stationCursor.getString(4));
					stationInfo.descLong(stationCursor.getString(5));
					stationInfo.stationURL(stationCursor.getString(6));
					stationInfo.stationImgSmall(stationCursor.getString(7));
					stationInfo.stationImgLarge(stationCursor.getString(8));
					stationInfo.showInfo(stationCursor.getString(9));
					stationInfo.setGoogleAdStationPrefix(stationCursor.getString(10));
					stationInfo.dlFeed(stationCursor.getString(11));
					stationInfo.newsFeed(stationCursor.getString(12));
					stationInfo.city(stationCursor.getString(13));
					stationInfo.setDFPPath(stationCursor.getString(14));
					
				} while (stationCursor.moveToNext());
			}
			stationCursor.close();
		}
		catch (SQLException e){
			Log.e("Radio Pup - DB Error",
					"get Alarm Station : " + (e.getMessage() != null ? e.getMessage() : ""));
			if (e.getMessage().contains("no such table")) { // create the table if it is missing
				try{
					db.execSQL(DATABASE_ALARM_CREATE);
				}
				catch (SQLException t){
					Log.e("Radio Pup - DB Error",
							"DATABASE EXCEPTION : " + (t.getMessage() != null ? t.getMessage() : ""));
				}
			}
			else{
				e.printStackTrace();
			}
		}
			
		return stationInfo;
	}
	
	// ---deletes a particular alarm---
	public boolean removeAlarm(int alarmKey) {
		return db.delete(DATABASE_ALARM_TABLE, KEY_ALARMKEY
				+ "=" + alarmKey, null) > 0;
	}
}
