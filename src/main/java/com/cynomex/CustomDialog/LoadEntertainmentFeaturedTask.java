/*
 * Loads the entertainment feed off the main thread for SettingsView and shows a progress dialog
 * until the parsed rows and an error code are handed back to it.
 */
package com.cynomex.CustomDialog;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.RadioPup;
import com.cynomex.parser.FeedParser;
import com.cynomex.parser.RadioPupFeedParser;

import java.util.ArrayList;
import java.util.HashMap;

class LoadEntertainmentFeaturedTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
	/**
	 * Used for the progress dialog, for the application object and for the result callback.
	 */
	SettingsView mainContext;
	ProgressDialog dialog;
	/**
	 * Set from the parser only when parsing returns null; otherwise it keeps its default of 0.
	 */
	int errCode;

	public LoadEntertainmentFeaturedTask(SettingsView context){
		mainContext = context;
	}
	
	@Override 
	protected void onPreExecute() { 
		dialog = ProgressDialog.show(mainContext, "", "Loading Entertainment List. Please wait..."); 
	}

	@Override
	protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
		
		// params[0] is the first argument passed to execute; it goes to the parser together with
		// the application.
		FeedParser parser = new RadioPupFeedParser(params[0], (RadioPup) mainContext.getApplication());
		ArrayList<HashMap<String, String>> entertainmentList = parser.parseEntertainmentFeed();
		
		if (entertainmentList == null)
			errCode = parser.getErrorCode();
		
		return entertainmentList;
	}
	
	@Override
	protected void onPostExecute(ArrayList<HashMap<String, String>> entertainmentList){
		// The callback runs before the dialog is dismissed, and any exception thrown while
		// dismissing is swallowed.
		mainContext.updateEntertainmentFeedContent(entertainmentList, errCode);
		
		try { 
			if ((dialog != null) && (dialog.isShowing())){
				dialog.dismiss(); 
			} 
		} catch (Exception e) {} // ignore error
	}
}
