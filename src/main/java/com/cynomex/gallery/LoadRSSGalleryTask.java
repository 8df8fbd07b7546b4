/*
 * Loads one gallery from an RSS feed off the UI thread and hands the result to GalleryGridView.
 * onPreExecute shows a progress dialog that is also stored in main.loadDialog, doInBackground
 * parses the feed at the first URL argument with the RSS parser, and onPostExecute populates the
 * grid and then dismisses the dialog.
 */
package com.cynomex.gallery;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.RadioPup;
import com.cynomex.data.GalleryData;
import com.cynomex.parser.FeedParser;
import com.cynomex.parser.RadioPupFeedParser;

class LoadRSSGalleryTask extends AsyncTask<String, Void, GalleryData> {

	private GalleryGridView main;
    private int errorCode;
	ProgressDialog dialog;
	
	public LoadRSSGalleryTask(GalleryGridView main) {
		this.main = main;
	}
	
	@Override
	protected void onPreExecute() 
	{	
    	dialog = main.loadDialog = ProgressDialog.show(main, "", 
       	"Loading Gallery. Please wait...");
	}
	
	/*
	 * will be run on a worker thread
	 */
	@Override
	protected GalleryData doInBackground(String... urls) 
	{

		String url = urls[0];
    	FeedParser parser = new RadioPupFeedParser(url,
    	        (RadioPup) main.getApplication());
    	// Uses parseRSSGallery, passing the activity in; on a null result the parser's error code
    	// is kept for populateGallery.
    	GalleryData data = parser.parseRSSGallery(main);
    	//set the error
    	if (data == null) {
			errorCode = parser.getErrorCode();
		}
    	return data;
    	
	}

	@Override
	protected void onPostExecute(GalleryData data) 
	{
    	// The grid gets null data and the error code on failure, 0 as the code on success; the
    	// dialog is dismissed afterwards.
    	main.populateGallery(data, errorCode);
    	if(dialog != null)
  		{
    		if(dialog.isShowing())
    		{
    			dialog.dismiss();
    		}
  		}
		
	}

}
