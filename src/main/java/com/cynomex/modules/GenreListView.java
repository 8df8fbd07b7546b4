/*
 * Shows the genres held by the application object as a list, and opens a station list for the
 * genre the user picks. onCreate fetches the genre map and, only when it is not null, populateList
 * passes its keys to a ListRowAdapter with this activity as the ListViewInterface. A row selection
 * comes back through onClickRow, or through the onItemClick listener, to openThisStation. That
 * method looks up the genre's station list and sends it to GenreStationList in the intent extras.
 */
package com.cynomex.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.ListRowAdapter;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.ListViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GenreListView extends RadioPupActivity implements ListViewInterface {

	private LinearLayout itemsHoldr;
	private ScrollView scrollHoldr;
	protected AsyncTask<String, Void, Bitmap> currentTask;

	private int pageNum;
	private LinearLayout articlesListHoldr;
	private LinearLayout mainHoldr;
	private String feedTitle;
	private boolean isPlayedListView = false;

	/**
	 * Maps each genre name to its station entries. It is null until onCreate runs, and stays null
	 * if the application object has none, in which case no list is built.
	 */
	private HashMap<String,List<String>> genres; 
	private DBAdapter db;

	private ImageView temparrow,tempstar;
	int indx;
	boolean boolFeedError = false;
	private HeaderBar headerHoldr;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("GENRE LIST VIEW");
		appObj.setGAScreenTracking("Genres Screen");
		pageNum = 1;
		boolean isHeaderShow = true;
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			isHeaderShow = extras.getBoolean("SHOW_HEADER");
		}

		setContentView(R.layout.radiopup_listview);

		genres = appObj.getGenreList();
		if(genres!= null)
			populateList();


	}

	private void populateList(){
		ListView listView = findViewById(R.id.radiopup_listview_row_holder);
		
		// The adapter receives only the genre names, in the map's key order. Each row later
		// reports one of these names, and openThisStation uses it as the map key.
		listView.setAdapter(new ListRowAdapter(GenreListView.this,GenreListView.this,genres.keySet().toArray()));

	}

	@Override
	protected void onResume() {

		super.onResume();

		if( genres != null)
			genres.size();


	}

	protected void updateContent(List<StationInfo> feedData,int errorCode){
		if(errorCode > 0){
			if(errorCode == RadioPup.CONNECTION_ERR)
				showToast("Internet not available.");
			else if (errorCode == RadioPup.TIMEOUT_ERR){
				showToast("Page not found. Retaining previous page.");
			}
			else if (errorCode == RadioPup.PARSER_ERR || errorCode == RadioPup.URL_NOT_FOUND_ERR ){
				showToast("Service not available");
			}


		}

	}

	protected void cancelTask() {
		if(currentTask != null){
			currentTask.cancel(true);

		}
	}




	private void openThisStation(String feedTitle){

		// The stored list must really be an ArrayList, because the cast below fails at runtime for
		// any other List type.
		List<String> feed = genres.get(feedTitle);
		
		Intent intent = new Intent(GenreListView.this, GenreStationList.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("SHOW_HEADER", true);
		intent.putExtra("fromGenreOrPersonalities", true);
		intent.putStringArrayListExtra("stationArrayList", (ArrayList<String>) feed);
		
		startActivity(intent);
	}
	View.OnClickListener onItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Assumes the clicked view is a RelativeLayout whose tag holds the genre name; a view
			// with no tag would throw on toString.
			RelativeLayout tempRelative = (RelativeLayout)v;
			String feedTitle = tempRelative.getTag().toString();
			openThisStation(feedTitle);


		}
	};

	@Override
	public void onClickRow(String result) {
		openThisStation(result);
	}

	@Override
	public void cancelImgTask() {
		
		
	}

}
