/*
 * Downloads and parses one gallery feed off the UI thread and hands the result to GalleryGridView.
 * onPreExecute shows a progress dialog that is also stored in main.loadDialog, doInBackground
 * parses the feed at the first URL argument, and onPostExecute populates the grid and then
 * dismisses the dialog.
 */
package com.cynomex.gallery;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.RadioPup;
import com.cynomex.data.GalleryData;
import com.cynomex.parser.FeedParser;
import com.cynomex.parser.RadioPupFeedParser;

class LoadGalleryTask extends AsyncTask<String, Void, GalleryData> {

	private GalleryGridView main;
    private int errorCode;
	ProgressDialog dialog;
	
	public LoadGalleryTask(GalleryGridView main) {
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
    	GalleryData data = parser.parseGallery(main);
    	//set the error
    	if (data == null) {
			// On failure the grid receives null data together with the parser's error code; on
			// success the code stays 0.
			errorCode = parser.getErrorCode();
		}
    	return data;
    	
	}

	@Override
	protected void onPostExecute(GalleryData data) 
	{
    	// The grid is populated before the dialog is dismissed, so the dialog stays up while the
    	// views are filled.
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
