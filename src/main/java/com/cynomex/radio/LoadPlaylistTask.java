package com.cynomex.radio;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.cynomex.RadioPup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//Loads a playlist file and reads its key=value lines into a HashMap.
class LoadPlaylistTask extends AsyncTask<String, Void, List<HashMap<String,String>>> {

	RadioPlayer mainContext;
	private ProgressDialog dialog;
	private int errorCode = 0; 


	public LoadPlaylistTask(RadioPlayer base) {
		mainContext = base;
	}

	// can use UI thread here
	protected void onPreExecute() {
		// The dialog is shown on the UI thread before doInBackground starts and is dismissed in
		// onPostExecute.
		this.dialog =ProgressDialog.show(mainContext, "", 
				"Loading Playlist. Please wait...");
	}

	// automatically done on worker thread (separate from UI thread)
	protected List<HashMap<String,String>> doInBackground(final String... args) {
		URL stationURL = null;
		HttpURLConnection myConnection = null;
		ArrayList<HashMap<String,String>> playlist = new ArrayList<HashMap<String,String>>();

		HashMap<String,String> station = new HashMap<String,String>();
		String stationLine = "";

		//test the station URL
		try
		{
			stationURL = new URL(args[0]);
		}
		catch (MalformedURLException mue)
		{
			//check for Malformed Url	    	
			Log.e("GETSTREAM EXCEPTION" , mue.getMessage() != null ? mue.getMessage() : "");  
			return playlist;
		}

		//Read the playlist
		try
		{
			myConnection  = (HttpURLConnection)stationURL.openConnection();

			//read through the file
			BufferedReader br = new BufferedReader(
								new InputStreamReader(myConnection.getInputStream()	));
			int lineCount = 0;
			final int MAX_PLAYLIST_COUNT = 10;
			// Reads at most 10 lines. The first is skipped as a header, so the map gets at most 9
			// entries.
			while(lineCount < MAX_PLAYLIST_COUNT && (stationLine = br.readLine()) != null){
				lineCount++;
				// Splits at the first "=", so "title=a=b" gives key "title" and value "a=b". A
				// repeated key keeps the last value, and a line without "=" is skipped.
				if (lineCount > 1 && stationLine.indexOf("=") != -1)
				{
					//everything after first line is HashMap.
					station.put(stationLine.substring(0, stationLine.indexOf("=")), stationLine.substring(stationLine.indexOf("=")+1));
				}
			}

			// clone so that the object reference is reusable
			playlist.add((HashMap<String, String>) station.clone());

			br.close();
			myConnection.disconnect();
		}
		catch(IOException ex)
		{

			this.errorCode =RadioPup.URL_NOT_FOUND_ERR;
			Log.e("GETSTREAM IOException" , ex.getMessage() != null ? ex.getMessage() : "");
		}
		// The result is never null. It is empty if the read failed before the map was added,
		// otherwise it holds one map.
		return playlist;
	}

	// can use UI thread here
	protected void onPostExecute(List<HashMap<String,String>> streams) {
		// dismiss() is called only on a dialog that was created and is still on screen.
		if (this.dialog != null) {
			if (dialog.isShowing()) {
				this.dialog.dismiss();
			}
		}	
	}
}
