/*
 * Downloads and parses the list of galleries off the UI thread and passes it to
 * GalleryListGridView. onPreExecute shows a progress dialog that is also stored in
 * main.loadDialog, doInBackground parses the feed at the first URL argument, and onPostExecute
 * populates the grid with the list and an error code, then dismisses the dialog.
 */
package com.cynomex.gallery;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.RadioPup;
import com.cynomex.data.GalleryListInfo;
import com.cynomex.parser.FeedParser;
import com.cynomex.parser.RadioPupFeedParser;

import java.util.List;

class LoadGalleryListTask extends AsyncTask<String, Void, List<GalleryListInfo>>{
	private GalleryListGridView main;
    private int errorCode;
    ProgressDialog dialog;

	public LoadGalleryListTask(GalleryListGridView main) {
		this.main = main;
	}
	
	@Override
	protected void onPreExecute() {
        dialog = main.loadDialog = ProgressDialog.show(main, "", 
           	"Loading Gallery. Please wait...");
	}
	
	@Override
	protected List<GalleryListInfo> doInBackground(String... urls) 
	{

		// Only the first argument is used; the task must be executed with at least one URL.
		String url = urls[0];
    	FeedParser parser = new RadioPupFeedParser(url,
    	        (RadioPup) main.getApplication());
    	List<GalleryListInfo> list = parser.parseGalleryList();
    	//set the error
    	if (list == null) {
			errorCode = parser.getErrorCode();
		}
    	return list;
	}

	@Override
	protected void onPostExecute(List<GalleryListInfo> list)
	{
  		main.populateGallery(list, errorCode);
  		
  		if(dialog != null)
  		{
    		if(dialog.isShowing())
    		{
    			dialog.dismiss();
    		}
  		}

	}

}
