package com.cynomex.modules;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.data.SongInfo;
import com.cynomex.database.DBAdapter;

import java.util.HashMap;

/**
 * The Class LoadSongDBData.
 */
class LoadSongDBData extends AsyncTask<String, Void, HashMap<String, SongInfo>> {
	
	/** The db. */
	private DBAdapter db = null;

	/** The main context. */
	FavoriteSongList mainContext = null;

	/** The dialog. */
	ProgressDialog dialog = null;

	/** The err code. */
	int errCode;

	/**
	 * Instantiates a new load song db data task.
	 * 
	 * @param favoriteSongList
	 *            the favorite song list
	 */
	public LoadSongDBData(FavoriteSongList favoriteSongList) {
		mainContext = favoriteSongList;
		db = DBAdapter.sharedManager();
	}

	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before the database read; onPostExecute dismisses it.
		dialog = ProgressDialog.show(mainContext, "",
				"Loading Favorite Songs. Please wait...");
	}

	@Override
	protected HashMap<String, SongInfo> doInBackground(String... params) {
		HashMap<String, SongInfo> songs = null;
		// The shared adapter is opened only around this read; a null map is passed on unchanged.
		db.open();

		songs = db.getAllSongs();

		db.close();

		return songs;
	}

	@Override
	protected void onPostExecute(HashMap<String, SongInfo> result) {
		mainContext.updateContent(result);

		// The list is updated first; dismiss errors are ignored and the dialog reference is always
		// cleared.
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
		} finally {
			dialog = null;
		}

	}

}
