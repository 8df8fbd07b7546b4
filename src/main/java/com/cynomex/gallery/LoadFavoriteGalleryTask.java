/*
 * Loads every favorited photo from the local database off the UI thread and hands the list to
 * GalleryGridView. onPreExecute shows a progress dialog and stores it in main.loadDialog as well,
 * doInBackground opens, queries and closes the shared DBAdapter, and onPostExecute populates the
 * gallery before dismissing the dialog if it is still showing.
 */
package com.cynomex.gallery;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.data.PhotoData;
import com.cynomex.database.DBAdapter;

import java.util.List;

class LoadFavoriteGalleryTask extends AsyncTask<String, Void, List<PhotoData>>{
	private GalleryGridView main;
    private int errorCode;
    ProgressDialog dialog;

	public LoadFavoriteGalleryTask(GalleryGridView main) {
		this.main = main;
	}
	
	@Override
	protected void onPreExecute() {
        dialog = main.loadDialog = ProgressDialog.show(main, "", 
           	"Retreiving Gallery. Please wait...");
	}
	
	@Override
	protected List<PhotoData> doInBackground(String... urls) 
	{
    	DBAdapter db = DBAdapter.sharedManager();
    	db.open();
    	List<PhotoData> list = db.getAllFavoritedImages();
    	db.close();
    	return list;
	}

	@Override
	protected void onPostExecute(List<PhotoData> list)
	{
  		main.populateFavoriteGallery(list);
  		
  		if(dialog != null)
  		{
    		if(dialog.isShowing())
    		{
    			dialog.dismiss();
    		}
  		}

	}

}
