/*
 * Keeps a local SQLite store of stations. A private SQLiteOpenHelper creates or recreates the
 * tables, and the adapter uses them to insert StationInfo lists, delete by station ID, read every
 * row back as StationInfo objects and check whether a mount ID has a row. Callers must call open()
 * before any other method, because only open() assigns db, and should call close() when done. Only
 * the stations table is read or written in this class; the genres and personalities tables are
 * created but not otherwise used.
 */
package com.cynomex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cynomex.data.StationInfo;

import java.util.ArrayList;
import java.util.List;

public class StationDBAdapter {

	public static final String KEY_ISBN = "isbn";
	public static final String KEY_TITLE = "title";
	public static final String KEY_PUBLISHER = "publisher";
	public static final String KEY_ROWID = "_id";

	private static final String TAG = "Radio Pup - StationDBAdapter";

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	private static final String DATABASE_NAME = "mainstationadta";
	private static final String DATABASE_STATIONS_TABLE = "stations";
	private static final String DATABASE_GENRES_TABLE = "genres";
	private static final String DATABASE_PERSONALITIES_TABLE = "personalities";
	private static final int DATABASE_VERSION = 1;

	private static final String KEY_STATIONID = "stationID";
	private static final String KEY_MOUNTID = "mountID";
	private static final String KEY_STREAMURL = "streamURL";
	private static final String KEY_STATIONURL = "stationURL";
	private static final String KEY_STATIONNAME = "stationName";
	private static final String KEY_STATIONIMGSMALL = "stationImgSmall";
	private static final String KEY_STATIONIMGBIG = "stationImgBig";
	private static final String KEY_TAGLINE = "tagLine";
	private static final String KEY_DESCLONG = "descLong";
	private static final String KEY_SHOWINFO = "showInfo";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_CITY = "location";
	private static final String KEY_GENRES = "genres";
	private static final String KEY_PERSONALITY = "personality";
	private static final String KEY_STATIONIDS = "stationIDS";
	
	   /**
     * Database creation sql statement
     */
    private static final String DATABASE_STATIONS_CREATE =
    		"create table " + DATABASE_STATIONS_TABLE + " (" + KEY_STATIONID + " text not null primary key , " + KEY_STATIONNAME +
    		" text not null" + ", " + KEY_MOUNTID + " text not null"+ ", " + KEY_STREAMURL +
    		" text not null" + "," + KEY_STATIONURL + " text"+ ", " + KEY_STATIONIMGSMALL +
    		" text" + ", " + KEY_STATIONIMGBIG + " text"+ ", " + KEY_TAGLINE +
    		" text" + ", " + KEY_DESCLONG + " text"+ ", " + KEY_SHOWINFO +
    		" text" + ", " + KEY_LOCATION + " int" +");";

    private static final String DATABASE_GENRES_CREATE =
    		"create table " + DATABASE_GENRES_TABLE + " (" + KEY_GENRES + " text not null primary key ," + KEY_STATIONIDS +
    		" text not null);";

    private static final String DATABASE_PERSONALITIES_CREATE =
    		"create table " + DATABASE_PERSONALITIES_TABLE + " (" + KEY_GENRES + " text not null primary key " +
    		");";

    
    private final Context context;

    /**
     * Opens the database file named by DATABASE_NAME at version 1. Android calls onCreate when the
     * file does not exist yet, and onUpgrade once DATABASE_VERSION is raised above the stored
     * version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME , null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	
        	// All three CREATE statements share one try block. If one throws, the later ones are
        	// skipped, the earlier tables remain, and the failure is only logged, with an empty
        	// message when the exception has none.
        	try {
        		db.execSQL(DATABASE_STATIONS_CREATE);
        		db.execSQL(DATABASE_GENRES_CREATE);
        		db.execSQL(DATABASE_PERSONALITIES_CREATE);
        	} catch (SQLException e) {
        		Log.e("Radio Pup - DATABASE EXCEPTION",e.getMessage()==null ? "" : e.getMessage());
        	}
        	
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Drops all three tables before recreating them, so every stored station is lost on a
            // version change.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_STATIONS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_GENRES_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_PERSONALITIES_TABLE);
            onCreate(db);
        }
    }    
    
    public StationDBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    //---opens the database---
    public StationDBAdapter open() throws SQLException 
    {
        // The first call creates the file or runs onUpgrade. Returning this lets a caller chain
        // new StationDBAdapter(ctx).open().
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        DBHelper.close();
    }

    //---inserts stations into the database---
    public void insertStations(List<StationInfo> sInfo) 
    {
        // One ContentValues object is reused for every station and cleared at the start of each
        // pass, so no value from the previous station leaks in. Latitude, longitude, city, the
        // favourite flag and the other unlisted fields are not stored.
        ContentValues cv = new ContentValues();
        
        for(int i = 0; i < sInfo.size(); i++){
        	
        	cv.clear();
        	
        	cv.put(KEY_STREAMURL, sInfo.get(i).streamURL());
        	cv.put(KEY_STATIONID, sInfo.get(i).stationID());
        	cv.put(KEY_STATIONNAME, sInfo.get(i).stationName());
        	cv.put(KEY_MOUNTID, sInfo.get(i).mountID());
        	cv.put(KEY_TAGLINE, sInfo.get(i).tagLine());
        	cv.put(KEY_DESCLONG, sInfo.get(i).descLong());
        	cv.put(KEY_STATIONURL, sInfo.get(i).stationURL());
        	cv.put(KEY_STATIONIMGSMALL, sInfo.get(i).stationImgSmall());
        	cv.put(KEY_STATIONIMGBIG, sInfo.get(i).stationImgLarge());
        	cv.put(KEY_SHOWINFO, sInfo.get(i).showInfo());
        	cv.put(KEY_LOCATION, sInfo.get(i).location());

        	// Each station is a separate insert. stationID is the primary key, and stationName,
        	// mountID and streamURL are NOT NULL. A duplicate ID or a null in one of those columns
        	// therefore makes insert return -1, and the loop moves on to the next station.
        	db.insert(DATABASE_STATIONS_TABLE, null, cv);
        	
        }
                
    }
    
    //---deletes a particular station---
    public boolean deleteStation(String stationID) 
    {
        // Returns true when at least one row was removed. String.valueOf turns a null ID into the
        // text "null", which then only matches a row stored with that text as its ID.
        return db.delete(DATABASE_STATIONS_TABLE, KEY_STATIONID + "=?", new String[] { String.valueOf(stationID) }) > 0;
    }
    
  //---retrieves all the stations---
	public List<StationInfo> getAllStation() {
		List<StationInfo> stations = new ArrayList<StationInfo>();
		// A single StationInfo is refilled for every row, and the list receives a copy each time,
		// so the entries are distinct objects. Every selected column is overwritten on each row,
		// so no value carries over from the previous row.
		StationInfo si = new StationInfo();
		List<String> stationIds = new ArrayList<String>();

		try {
			Cursor c = db.query(DATABASE_STATIONS_TABLE, new String[] {
					KEY_STREAMURL, KEY_STATIONID, KEY_STATIONNAME, KEY_MOUNTID,
					KEY_TAGLINE, KEY_DESCLONG, KEY_STATIONURL,
					KEY_STATIONIMGSMALL, KEY_STATIONIMGBIG, KEY_SHOWINFO, KEY_LOCATION }, null, null,
					null, null, null);
			// On an empty result, moveToFirst leaves the cursor after the last row, so the
			// isAfterLast check skips the loop and an empty list is returned.
			c.moveToFirst();
			if (!c.isAfterLast()) {
				do {
					si.streamURL(c.getString(0));
					si.stationID(c.getString(1));
					si.stationName(c.getString(2));
					si.mountID(c.getString(3));
					si.tagLine(c.getString(4));
					si.descLong(c.getString(5));
					si.stationURL(c.getString(6));
					si.stationImgSmall(c.getString(7));
					si.stationImgLarge(c.getString(8));
					si.showInfo(c.getString(9));
					// The int column is read as a string and parsed by location(String); for
					// example, 5 comes back as "5" and is stored as 5.
					si.location(c.getString(10));

					stations.add(si.copy());
					
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLException e) {
			Log.e("Radio Pup - DB ERROR", e.toString());
			e.printStackTrace();
		}

		return stations;
	}

	// a station counts as a favorite when a row with its mount ID is stored
	public Boolean getIsFavorite(String mountID) throws SQLException {
		String ret = "";
		try {

			// Runs a distinct query on mountID. Only whether any row matches matters; the selected
			// station name is never read.
			Cursor c = db.query(true, DATABASE_STATIONS_TABLE, new String[] {
					KEY_MOUNTID, KEY_STATIONNAME }, KEY_MOUNTID + "= ?",
					new String[] { String.valueOf(mountID) }, null, null, null, null);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				do {
					ret = c.getString(0);
				} while (c.moveToNext());
			} else
				ret = "";

			c.close();

		} catch (SQLException e) {

			Log.e("Radio Pup - DB ERROR", e.toString());
			e.printStackTrace();

		}

		// ret still holds the initial empty literal when no row matched or the query threw
		// SQLException, which gives false. A matched row replaces ret with the string read from
		// the cursor, which gives true.
		if (ret == "")
			return false;

		else
			return true;
	}
}
