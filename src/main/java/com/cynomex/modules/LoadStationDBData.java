package com.cynomex.modules;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;

import java.util.HashMap;

/**
 * The Class LoadStationDBData.
 */
class LoadStationDBData extends AsyncTask<String, Void, HashMap<String, StationInfo>> 
{
	
	/** The db. */
	private DBAdapter db = null;

	/** The main context. */
	FavoriteStationList mainContext = null;

	/**
	 * When true, onPostExecute neither updates the list nor dismisses the dialog.
	 */
	public boolean destoryed;
	/** The dialog. */
	ProgressDialog dialog = null;
	
	/** The errCode. */
	int errCode;

	/**
	 * Instantiates a new load station db data task.
	 *
	 * @param favoriteStationList the favorite station list
	 */
	public LoadStationDBData(FavoriteStationList favoriteStationList) 
	{
		mainContext = favoriteStationList;
		db = DBAdapter.sharedManager();
	}

	@Override
	protected void onPreExecute() 
	{
		// Shown on the UI thread before the read; dismissed only when destoryed is false.
		dialog = ProgressDialog.show(mainContext, "",
			"Loading Favorite Stations. Please wait...");
	}

	@Override
	protected HashMap<String, StationInfo> doInBackground(String... params) 
	{
		HashMap<String, StationInfo> station = null;
		// The shared adapter is opened only around this read; the map may be null.
		db.open();
		
		station = db.getAllFavStation();
		
		db.close();

		return station;
	}

	@Override
	protected void onPostExecute(HashMap<String, StationInfo> result) 
	{
		// Skips all UI work once the task is marked destoryed.
		if(!destoryed)
		{
			mainContext.updateContent(result);
	
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}
}
