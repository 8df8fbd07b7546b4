/*
 * Shows a list of radio stations, choosing its source from intent extras: recently played stations
 * from the database, a passed list of mount IDs, every station ordered by play count, or stations
 * near the device. Every branch fills the same ListView with a StationListFavAdapter. The
 * openThisStation, favoriteThisStation and onResume paths all read from stationList, keyed by
 * mount ID. When nothing can be shown, a CustomOKDialog is started for result, and
 * onActivityResult acts on the action string it returns. Picking a station either opens
 * RadioPlayer or hands the station back as this activity's result. Tapping the star toggles
 * favorite state in memory, in the database and in push subscriptions.
 */
package com.cynomex.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.parse.ParsePush;
import com.cynomex.CustomDialog.CustomOKDialog;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.StationListFavAdapter;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.StationListInterface;
import com.cynomex.interfaces.StationListListener;
import com.cynomex.modules.tabviews.BrowseCitiesTabView;
import com.cynomex.radio.RadioPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StationListBaseView extends RadioPupActivity implements StationListInterface, StationListListener {

	/**
	 * Set from the "playedStations" extra; selects the database-backed list and is passed on to
	 * RadioPlayer.
	 */
	private boolean isPlayedListView					= false;
	/**
	 * Decides where "show all stations" and the Back key lead: outside a tab they leave this
	 * screen, inside a tab they stay or relaunch the city browser.
	 */
	private boolean isFromTab							= false;
	private boolean isFromParsedList;
	/**
	 * Nearby-stations mode; while set, onResume does not rebuild the list.
	 */
	private boolean location							= false;
	

	private LinearLayout itemsHoldr;
	private ScrollView 	scrollHoldr;
	private LinearLayout articlesListHoldr;
	private LinearLayout mainHoldr;
	
	private HeaderBar headerHoldr;
	
	/**
	 * Mount ID to station for the current screen; openThisStation and favoriteThisStation look up
	 * tapped rows here, so a row's mount ID must be a key.
	 */
	private HashMap<String, StationInfo> stationList;
	
	private int pageNum;
	int indx;
	
	private boolean showFavIcon;
	/**
	 * When true, choosing a station returns it through setResult instead of starting the player.
	 */
	private boolean isForResult;
	
	private int requestCode;
	
	private String feedTitle;
	
	private DBAdapter db;
	
	
	/**
	 * cancelTask checks this for null, so it may stay unset when no download was started.
	 */
	protected AsyncTask<String,Void,Bitmap> currentTask;
	
	@Override
  	public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	
    	
    
    	pageNum = 1;
    	
    	// Defaults used when the intent has no extras: header and star shown, no mode selected, so
    	// no list is loaded.
    	Boolean showHeader 	= true;
    	showFavIcon			= true;
    	boolean showPopularStations = false; 
    	ArrayList<String> stationArrayList = null;
    	Bundle extras 			= getIntent().getExtras();
    	
    	if (extras != null) {
    		showHeader		= extras.getBoolean("SHOW_HEADER", true);
    		isForResult		= extras.getBoolean("FOR_RESULT", false);
    		requestCode		= extras.getInt("REQUEST_CODE");
    		showFavIcon		= extras.getBoolean("SHOW_FAVICON", true);
    		isPlayedListView = extras.getBoolean("playedStations", false);
    		isFromParsedList = extras.getBoolean("fromGenreOrPersonalities", false);
    		isFromTab		= extras.getBoolean("fromTab", false);
    		// The ID list is read only in this mode; otherwise it stays null.
    		if(isFromParsedList){
    			stationArrayList = extras.getStringArrayList("stationArrayList");
    		}
    		location 		= extras.getBoolean("location", false);
    		showPopularStations = extras.getBoolean("popular", false);
    	
    	}
    	
    	
    	feedUrl = "http://mobile.stations.example/api2/?device=android";
    	// The layout must be set before the loaders below call findViewById on the list.
    	if(showHeader)
    		setContentView(R.layout.radiopup_listview);
    	else
    		setContentView(R.layout.radiopup_noheader_listview);
    	
    	
    	db = DBAdapter.sharedManager();
    	
    	
    	// Modes are tested in this order and only the first true one runs; with both
    	// "playedStations" and "popular" set, only the played list appears.
    	if(isPlayedListView){
    		
    		// The database is opened just for this read and closed before the list is built.
    		db.open();
    		HashMap<String, StationInfo> playedStations = db.getAllPlayedStation();
    		db.close();
    		loadFeedData(playedStations);
    	}
    	else if (isFromParsedList) {
    			// A null or empty ID list leads to the dialog whose "go_back" action finishes this
    			// activity in onActivityResult.
    			if(stationArrayList != null && stationArrayList.size() > 0){
    				loadPassedlist(stationArrayList);
				}
				else {
					showGoBackDialog();
				}
    	}
    	else if (showPopularStations) {
			// showing stations sorted by play count
			displaySortedStations();
    	}
    	else if(location){
    		
    		//check if GPS is on
    		Boolean isGPSOn = appObj.isGPSTurnedOn();
    		// With GPS off, the dialog's "show_all_stations" action sends the user to the full
    		// station list instead.
    		if(isGPSOn){
    			getNearByStations();
    		}
    		else{
    			Intent intent = new Intent(getApplicationContext(), CustomOKDialog.class);
		    	intent.putExtra("showNo", false);
		    	intent.putExtra("title", "radioPup");
		    	intent.putExtra("message", "Location services is not turned on.  Please click \"Ok\" to browse cities from A-Z");
		    	intent.putExtra("OkLabel", "Ok");
		    	intent.putExtra("action", "show_all_stations");
		    	
		    	// Every dialog here uses request code 0; onActivityResult tells them apart only by
		    	// the returned action.
		    	startActivityForResult(intent, 0);
    		}
    		
    	}
	}
	
	/**
	 * Keeps stations whose getStationDistance value is at most 40234; a value of exactly 40234 is
	 * kept.
	 */
	private void getNearByStations(){
		Log.i(LOG_TAG, "getNearByStations");
		// stationList becomes the whole shared map, not just the nearby subset, so lookups by
		// mount ID from any shown row still succeed.
		stationList = appObj.getStationsList();
		
	      ArrayList<StationInfo> siList;
	      ArrayList<StationInfo> resultList = new ArrayList<StationInfo>();
	    
	      // verify the possibly valid list of stations
	      if (stationList != null && stationList.size() > 0){
	    	  // Copied into a list so stations can be read by index.
	    	  siList = new ArrayList<StationInfo>(stationList.values());
	          for(int i=0; i< siList.size(); i++){
	        	  // keep only stations within the search radius
	        	  if(appObj.getStationDistance(siList.get(i).latitude(), siList.get(i).longitude()) <= 40234){
	        		  resultList.add(siList.get(i));
	        	  }
	        	  
	        	  // Logged once per station examined, showing the running count of matches.
	        	  Log.i(LOG_TAG, "resultSize : "+resultList.size());
	          }
	      }
	      

	      // fill the listview
	      if(resultList.size() > 0){
	    	  
	    	  ListView listView = findViewById(R.id.radiopup_listview_row_holder);
	    	  
	    	  listView.setAdapter(new StationListFavAdapter(StationListBaseView.this, this, resultList.toArray(), showFavIcon));
	    	  
	      }
	      else {
	    	  // The empty list is hidden before the dialog offers browsing all cities.
	    	  findViewById(R.id.radiopup_listview_row_holder).setVisibility(View.GONE);
	    	  
	    	  Intent intent = new Intent(getApplicationContext(), CustomOKDialog.class);
		    	intent.putExtra("showNo", false);
		    	intent.putExtra("title", "radioPup");
		    	intent.putExtra("message", "No stations found in your area.  Please click \"Ok\" to browse cities from A-Z");
		    	intent.putExtra("OkLabel", "Ok");
		    	intent.putExtra("action", "show_all_stations");
		    	
		    	startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * Dialog returning action "go_back", which makes onActivityResult finish this activity.
	 */
	private void showGoBackDialog() {
		Intent intent = new Intent(getApplicationContext(), CustomOKDialog.class);
    	intent.putExtra("showNo", false);
    	intent.putExtra("title", "radioPup");
    	intent.putExtra("message", "No Stations found for this category. Try again later.");
    	intent.putExtra("action", "go_back");
    	intent.putExtra("OkLabel", "OK");
    	startActivityForResult(intent, 0);
	}
	
	/**
	 * Display all stations in descending order of play count.
	 */
	private void displaySortedStations() {
		
		HashMap<String, StationInfo> baseList = appObj.getStationsList();
		
		ArrayList<StationInfo> temp = new ArrayList<StationInfo>(baseList.values());
		
		ArrayList<StationInfo> actual = new ArrayList<StationInfo>(baseList.values());
		// Sorts a copy, so the shared station map is untouched. Descending compareTo puts the most
		// played first: counts 5, 1, 3 show as 5, 3, 1.
		Collections.sort(actual, new Comparator<StationInfo>(){

			public int compare(StationInfo object1,
					StationInfo object2) {
				return object2.playCount().compareTo(object1.playCount());
			}
		});
		
		// Kept in the sorted order for the click handlers and the rebuild in onResume.
		stationList = new LinkedHashMap<String, StationInfo>();
		for (StationInfo station : actual)
			stationList.put(station.mountID(), station);
		
		ListView listView = findViewById(R.id.radiopup_listview_row_holder);
		
		// The adapter gets the sorted list directly, so rows appear in play-count order.
		listView.setAdapter(new StationListFavAdapter(StationListBaseView.this, this, actual.toArray(), showFavIcon));
	}
	
	private void loadPassedStationID(ArrayList<String> arrayList) {
		
	}
	
	/**
	 * Shows the stations whose mount IDs are passed in.
	 */
	private void loadPassedlist(ArrayList<String> arrayList) {
		
		// Each passed ID is resolved against the shared map; unknown IDs are logged with their
		// index and skipped, and repeated IDs collapse to one entry. For IDs [A, X, B] with X
		// unknown, the result is {A, B} and index 1 is logged. The result is a HashMap, so the
		// passed order is not kept.
		HashMap<String, StationInfo> baseList = appObj.getStationsList();
		
		if(baseList != null && baseList.size() > 0){
			HashMap<String, StationInfo> stationsArray = new HashMap<String, StationInfo>();
			for(int i=0; i<arrayList.size(); i++){
				if(baseList.get(arrayList.get(i)) != null)
					stationsArray.put(arrayList.get(i), baseList.get(arrayList.get(i)));
				else
					Log.e("StationListBaseView : loadPassedlist : Error", "null in the for loop : "+i);
			}
			
			
			// Zero matches, or an empty or missing shared map below, both end in the go-back
			// dialog.
			if(stationsArray.size() > 0)
				loadFeedData(stationsArray);
			else{
				Log.e("StationListBaseView : loadPassedlist : Error", "filtered station list is null or length is 0");
				
				showGoBackDialog();
			}
		}
		else{
			
			Log.e("StationListBaseView : loadPassedlist : Error", "baseList is null");
			showGoBackDialog();
		}
		
		
	}

	/**
	 * A non-empty map becomes stationList and fills the list in the map's iteration order. A null
	 * or empty map removes the ListView and puts a centred white "No Stations Found." text in its
	 * place.
	 */
	private void loadFeedData(HashMap<String, StationInfo> map) {
	      ListView listView = findViewById(R.id.radiopup_listview_row_holder);
	      
	      if(map != null && map.size() > 0){
	    	  stationList = map;
	    	  listView.setAdapter(new StationListFavAdapter(StationListBaseView.this, this, stationList.values().toArray(), showFavIcon));
	      } else {
	    	  RelativeLayout mainHolder = findViewById(R.id.radiopup_main_holder);
	    	  mainHolder.removeView(listView);
	    	  RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	  textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	    	  TextView textView = new TextView(mainHolder.getContext());
	    	  textView.setText("No Stations Found.");
	    	  textView.setTextSize(20.0f);
	    	  textView.setTextColor(Color.WHITE);
	    	  textView.setLayoutParams(textParams);
		      mainHolder.addView(textView);
	      }
	      
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Builds a fresh adapter from stationList whenever the activity resumes, so the rows show
		// the current flags of its entries. Skipped in nearby mode and when stationList is null or
		// empty.
		if(!location){
			if(stationList!= null && stationList.size() >0){
				ListView listView = findViewById(R.id.radiopup_listview_row_holder);
				// Old row views are dropped before the new adapter is set.
				listView.removeAllViewsInLayout();
				listView.setAdapter(new StationListFavAdapter(StationListBaseView.this, this, stationList.values().toArray(), showFavIcon));
			}
		}
		
	}

	

	
	private String[] listImgUrls;
	private ImageView[] listImgViews;
	private ImageView tempstar;
	private ImageView temparrow;
	
	int nextErrorCount =0;
	int prevErrorCount =0;
	boolean boolFeedError = false;
	boolean boolNextClicked, boolPrevClicked;
	String feedUrl;
    ImageButton prevArrow, nextArrow;
    /**
     * The next arrow is always shown; the previous arrow is hidden only on page 1.
     */
    private void setNextPrev(){
    	// turn on next btn
    	nextArrow.setVisibility(View.VISIBLE);
    	
    	// turn off prev button if feed is new
    	if(pageNum == 1){
    		prevArrow.setVisibility(View.INVISIBLE);
    	}
    	else {
    		prevArrow.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Moves forward one page plus nextErrorCount; from page 2 with a count of 1, pageNum becomes
     * 4. The arrows are updated before the feed reloads.
     */
    View.OnClickListener onNextClick = new View.OnClickListener(){
    	public void onClick(View v){
    		Map<String, String> params = new HashMap<String, String>();
    		
    		params.put("SOURCE:", "ARTICLE NAV - NEXT");
    		FlurryAgent.onEvent("SONG_HISTORY_VIEW", params);
    		
	  		boolNextClicked=true;
	  		pageNum++;
	  		pageNum +=nextErrorCount;
	  		setNextPrev();
	  		loadFeed();
    	}
    };
    
    /**
     * Moves back one page minus prevErrorCount; from page 4 with a count of 1, pageNum becomes 2.
     */
    View.OnClickListener onPrevClick = new View.OnClickListener(){
    	public void onClick(View v){
    		Map<String, String> params = new HashMap<String, String>();
    		
    		params.put("SOURCE:", "ARTICLE NAV - PREV");
    		FlurryAgent.onEvent("SONG_HISTORY_VIEW", params);
    		
	  		boolPrevClicked = true;
	  		pageNum--;
	  		pageNum = pageNum - prevErrorCount;
	  		setNextPrev();
	  		loadFeed();
    	}
    };
    
    /**
     * Hides the item holder and scrolls back to the top before reading feedUrl; any Throwable is
     * only logged.
     */
    private void loadFeed(){
   	 	itemsHoldr.setVisibility(View.INVISIBLE);
	    scrollHoldr.scrollTo(0, 0);
	    try {
	        String urlString = this.feedUrl; 
		 	}
		 	catch (Throwable tx) {
		      Log.e("radioPup StationListRSS", tx.getMessage(), tx);
		 	}
	}
	    
    /**
     * Closes the dialog, then finishes this activity.
     */
    DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
             dialog.cancel();
             finish();
        }
    };
    
    int rowid=1; int thumbid=2; int descid=3, dateid=4, buyid=5;
       
    /**
     * Same behaviour as networkListener: cancel the dialog, then finish.
     */
    DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
             dialog.cancel();
             finish();
        }
    };
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	finish();    
    }
    
    /**
     * Cancels with interruption allowed; does nothing when no task was stored.
     */
    protected void cancelTask() {
    	if (currentTask != null) {
    		currentTask.cancel(true);
    	}
    	
    }
    
    /**
     * A null result intent skips all handling except super. For "show_all_stations", outside a tab
     * the city browser opens and this activity finishes; inside a tab the full shared station map
     * loads into this list. "go_back" just finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
	
    	if (data != null) {
    		String actionType = data.getAction();
    		if (data.getAction().equals("show_all_stations")) {
    			// Main BrowseCities View
    			if(!isFromTab){
    				startActivity(new Intent(this, BrowseCitiesTabView.class));
    				finish();
    			}
    			else {
    				loadFeedData(appObj.getStationsList());
				}
    			
    		}
    		else if(actionType.equals("go_back")){
    			finish();
    		}
    	}	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed: outside a tab this activity finishes, inside a tab the city browser is
    	// started. Other keys return false with no further handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (!isFromTab) {
    			finish();
    		}
    		else {
    			startActivity(new Intent(this, BrowseCitiesTabView.class));
    		}
    		return true;
    	}
    	return false;
    }
    
    View.OnClickListener onItemClick = new View.OnClickListener(){
    	public void onClick(View v){
    		// The row RelativeLayout is the clicked view's grandparent, and its tag holds the
    		// mount ID.
    		RelativeLayout row = (RelativeLayout) v.getParent().getParent();
    		openThisStation(row.getTag().toString());
    	}
    };
    
    View.OnClickListener onFavClick = new View.OnClickListener(){
    	public void onClick(View v){
    		
    		// The star's tag holds the mount ID of its station.
    		ImageView star = (ImageView) v;
    		favoriteThisStation((String) star.getTag(), star);
    	}
    };
    
    
	@Override
	public void openThisStation(String mid) {
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("SOURCE:", "STATION LIST");
		FlurryAgent.onEvent("STATION_LIST_VIEW");
		
		
		// For a normal launch, the station is stored as appObj's current station and passed to
		// RadioPlayer as a Parcelable with its mount ID. When started for result, the same two
		// extras come back with RESULT_OK and the activity finishes.
		if(!isForResult){
			Intent intent = new Intent(this,RadioPlayer.class);
			intent.putExtra("selectedStationInfo", (Parcelable) stationList.get(mid));
			appObj.setCurrentStationData(stationList.get(mid));
			intent.putExtra("selectedMountID", stationList.get(mid).mountID());
			intent.putExtra("fromStationList", true);
			intent.putExtra("isFromPlayedListView", isPlayedListView);
			startActivity(intent);
		}
		else {
			Intent intent = new Intent();
			intent.putExtra("selectedStationInfo", (Parcelable) stationList.get(mid));
			intent.putExtra("selectedMountID", stationList.get(mid).mountID());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	/**
	 * Toggles on the entry's current flag and sets the same flag on the matching entry in appObj's
	 * station map. The database stays open from here until the close at the end, so both branches
	 * run between open and close.
	 */
	@Override
	public void favoriteThisStation(String mid, ImageView star) {
		
		StationInfo station = stationList.get(mid);
		db.open();
		if(!station.isFavorited()){
			station.isFavorited(true);
			appObj.getStationsList().get(station.mountID()).isFavorited(true);
			star.setImageResource(R.drawable.star_select);
			db.insertFavStation(station);
			
			//subscribe for parse push notifications based on station info
			ParsePush.subscribeInBackground(station.mountID().trim().replace(" ", "_").replaceAll("[^A-Za-z0-9]", ""));
			// Channel names are built by trimming, turning spaces into underscores and then
			// removing every non-alphanumeric character, the new underscores included; " Rock FM-1
			// " becomes "RockFM1".
			ParsePush.subscribeInBackground(station.market().trim().replace(" ", "_").replaceAll("[^A-Za-z0-9]", ""));
			
			//Subscribe to the genres that list this station.
			
			if(appObj.getGenreList() != null){
			// Every genre whose ID list contains this station's mount ID also gets a subscription.
			Iterator<Map.Entry<String, List<String>>> iter = appObj.getGenreList().entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, List<String>> entry = iter
						.next();
				List<String> ids = entry.getValue();

				if (station != null) {
					if (ids.contains(station.mountID())) {
						if (entry.getKey().toString() != null) {

							Log.i("StationListView", "SAM GENRE: "
									+ entry.getKey().toString());
							// Genre channels only lose non-alphanumerics, so "Hip Hop" becomes
							// "HipHop".
							ParsePush
									.subscribeInBackground(entry.getKey()
											.toString().trim()
											.replaceAll("[^A-Za-z0-9]", ""));
						}
					}
				}
			}
			}
			
			showToast("You have favorited this station");
		}
		else {
			station.isFavorited(false);
			appObj.getStationsList().get(station.mountID()).isFavorited(false);
			star.setImageResource(R.drawable.star_unselect);
			// Removes the database record by mount ID, the reverse of the insert above.
			db.deleteFavStation(station.mountID());
			
			//unsubscribe for parse push notifications based on station info
			ParsePush.unsubscribeInBackground(station.mountID().trim().replace(" ", "_").replaceAll("[^A-Za-z0-9]", ""));
			// Names are built the same way as when subscribing, so the same channels are dropped.
			ParsePush.unsubscribeInBackground(station.market().trim().replace(" ", "_").replaceAll("[^A-Za-z0-9]", ""));
			
			
			//Unsubscribe from the genres that list this station.
			
			if(appObj.getGenreList() != null){
			// Mirrors the genre subscription loop, unsubscribing each genre that lists this
			// station.
			Iterator<Map.Entry<String, List<String>>> iter = appObj.getGenreList().entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, List<String>> entry = iter
						.next();
				List<String> ids = entry.getValue();

				if (station != null) {
					if (ids.contains(station.mountID())) {
						if (entry.getKey().toString() != null) {
							ParsePush
									.unsubscribeInBackground(entry.getKey()
											.toString().trim()
											.replaceAll("[^A-Za-z0-9]", ""));
						}
					}
				}
			}
			}
			
			// If this station was stored as the station to play at start, that preference is
			// cleared to an empty string.
			String playStartID = appObj.getSharedString("playAtStartStationID");
			if(station.mountID().equals(playStartID))
				appObj.setSharedData("playAtStartStationID", "");
			
			showToast("You have unfavorited this station");
			
		}
		db.close();
		
	}

	/**
	 * The zip code is stored in appObj before any check, even when it is empty.
	 */
	@Override
	public void setZipResult(String zipCode) {
		Log.i("StationListView", "Got the Zip Code : "+zipCode);
		appObj.setZipCode(zipCode);
		// A null or empty zip code shows the "browse cities" dialog right away.
		if(zipCode == null || zipCode.equals("")){

			Intent intent = new Intent(getApplicationContext(), CustomOKDialog.class);
	    	intent.putExtra("showNo", false);
	    	intent.putExtra("title", "radioPup");
	    	intent.putExtra("message", "No stations found in your area.  Please click \"Ok\" to browse cities from A-Z");
	    	intent.putExtra("OkLabel", "Ok");
	    	intent.putExtra("action", "show_all_stations");
	    	
	    	startActivityForResult(intent, 0);
		}
		else{
			Log.i("StationListView", "Trying to load the stations with zip code");
			try {

				// The location map gives the station IDs for a zip code; an unknown code yields
				// null and so the dialog.
				ArrayList<String> stationArrayList = (ArrayList<String>) appObj
						.getLocationList().get(zipCode.toString());

				if (stationArrayList == null || stationArrayList.size() == 0) {

					Intent intent = new Intent(getApplicationContext(),
							CustomOKDialog.class);
					intent.putExtra("showNo", false);
					intent.putExtra("title", "radioPup");
					intent.putExtra("message",
							"No stations found in your area.  Please click \"Ok\" to browse cities from A-Z");
					intent.putExtra("OkLabel", "Ok");
					intent.putExtra("action", "show_all_stations");

					startActivityForResult(intent, 0);
				} else {
					loadPassedlist(stationArrayList);
				}
			} catch (Exception e) {
				setZipResult("");
			}
		}
		
	} 
	
	
}
