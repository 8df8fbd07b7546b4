/*
 * Loads the video feed for VideosGridView in the background, behind a modal progress dialog, by
 * handing the first URL given to execute to RadioPupFeedParser. On the UI thread the result list
 * and an error code go to populateGallery, and the dialog is dismissed after that.
 */
package com.cynomex.videos;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.RadioPup;
import com.cynomex.data.VideoData;
import com.cynomex.parser.FeedParser;
import com.cynomex.parser.RadioPupFeedParser;

import java.util.LinkedList;

class LoadVideosTask extends AsyncTask<String, Void, LinkedList<VideoData>> {

	private VideosGridView main;
	ProgressDialog dialog;
	private int errorCode;
	
	public LoadVideosTask(VideosGridView mainContext) {
		main = mainContext;
	}


    @Override
    protected void onPreExecute()
    {
    	dialog = ProgressDialog.show(main, "", 
                "Loading Videos. Please wait...");
    }
	
	@Override
	protected LinkedList<VideoData> doInBackground(String... params) {
		LinkedList<VideoData> data = null;
		String url = params[0];
		FeedParser  parser =  new RadioPupFeedParser(url, (RadioPup)main.getApplication());
		
		data = parser.parseVideosGallery(main);
		if(data == null){
			// This is read only on failure, so errorCode stays 0 on success, and populateGallery
			// takes 0 as no error.
			errorCode = parser.getErrorCode();
		}
		return data;
	}

	@Override
	protected void onPostExecute(LinkedList<VideoData> result) {
		
	
		main.populateGallery(result, errorCode);
		 if (dialog != null && dialog.isShowing()) {
		        dialog.dismiss();
		    }
	}
}
