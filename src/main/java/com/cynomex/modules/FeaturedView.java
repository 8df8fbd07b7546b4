/*
 * Builds the home screen: a column of menu rows that open other screens, above a swipeable pager
 * of featured articles with a caption bar. On creation it loads the station list first if the app
 * holds none, then the featured feed. Each loader shows a progress dialog and starts an async
 * task; updateStationContent and updateGalleryContent take the results, dismiss the dialog and
 * pick the next step. Dialog and sub-screen results come back through onActivityResult, keyed on
 * the returned intent's action, which chains retries, the push prompt and default-station
 * playback. featuredArticles and iList stay index-aligned with the pager pages, and the last page
 * is a weather page.
 */
package com.cynomex.modules;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.cynomex.CustomDialog.SettingsView;
import com.cynomex.CustomDialog.WhatsNewDialog;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.FeaturedViewAdapter;
import com.cynomex.data.ArticleData;
import com.cynomex.data.Consts;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.FeatureDLChangeListener;
import com.cynomex.modules.articles.RadioPupWebView;
import com.cynomex.modules.tabviews.ArticleTabView;
import com.cynomex.modules.tabviews.BrowseCitiesTabView;
import com.cynomex.modules.tabviews.FavoriteTabView;
import com.cynomex.radio.RadioPlayer;
import com.cynomex.utils.Dimensions;
import com.cynomex.utils.Utitlity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeaturedView extends RadioPupActivity implements FeatureDLChangeListener {

	private ViewPager galleryView;
	private Context context;
	/**
	 * Holds the running featured-feed load so onDestroy can cancel it.
	 */
	private AsyncTask<String, Void, ArrayList<ArticleData>> asyncTask;
	/**
	 * Holds the running station-list load; loadFeed cancels it before starting another.
	 */
	private  AsyncTask<String, Void, HashMap<String, Object>> loadStationTask;
	private FeaturedViewAdapter galleryAdapter;
	private LinearLayout featuredLayout;
	private TextView featuredDesc;
	/**
	 * One image URL per pager page, in the same order as featuredArticles; weather pages are
	 * stored with a "WEATHER:" prefix instead of an image URL.
	 */
	private List<String> iList;
	private ArrayList<ArticleData> featuredArticles;
	private boolean isCreated;
	private RelativeLayout.LayoutParams layoutParams, descParams, thumbParams,bottomLineParam;
	/**
	 * Only descid gets an initializer here; createRow sets all three ids on every call anyway.
	 */
	private int rowid, thumbid, descid = 0;
	/**
	 * Shared by both loaders, so whichever result arrives dismisses the dialog currently showing.
	 */
	ProgressDialog dialog;
	/**
	 * Copied from the shared "FromStatusBar" flag, which is cleared right after reading so each
	 * status-bar launch is acted on once.
	 */
	private boolean isFromStatusBar = false;
	/**
	 * Last page whose caption was shown, so onResume can redraw that caption after a weather
	 * change.
	 */
	private int currentGalleryIndex;
	/**
	 * Counts loadFeed calls; updateStationContent offers a retry while it is below 4, so the
	 * fourth failed attempt shows the quit dialog instead.
	 */
	private int feedLoadTries = 0;
	private static final String LOG_TAG = "radioPup FeaturedView";

	private DBAdapter db;
	
	/**
	 * Runs each time the screen returns to the front: honours a pending quit, syncs the "Now
	 * Playing" row with playback, and refreshes the featured data or just its favorite flags.
	 */
	@Override
	protected void onResume() {
		Log.i("radioPup Featured View ",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onResume");
		super.onResume();
		if(appObj !=null){
			
				appObj.setAppState("true");
		}
		// Another screen sets QUIT to close the app; the flag is cleared before finishing so the
		// next launch is not closed too.
		if(appObj.getSharedData("QUIT")){
			
				appObj.setSharedData("QUIT", false);				
                finish();		
            return;

		}
		Bundle extras = getIntent().getExtras();
		isFromStatusBar = appObj.getSharedData("FromStatusBar");
		appObj.setSharedData("FromStatusBar", false);
		Log.i("radioPup FEATUREDVIEW", "FromStatusBar : : :" + (isFromStatusBar ? "true" : "false"));
		Log.i("radioPup FEATUREDVIEW", "QUIT :" + appObj.getSharedData("QUIT"));
		if(appObj.getSharedData("QUIT")){
			quitTheApp();
			return;
		}
		Log.i("radioPup Resumed", "Now Playing:" + appObj.isPlaying());
		LinearLayout scrollView = findViewById(R.id.featuredview_row_holder);
		// onCreate builds 8 fixed rows, plus "Now Playing" at index 0 when playing. The row is
		// added only when exactly 8 children exist and removed only when exactly 9 exist, so
		// repeated resumes never add or remove it twice.
		if(appObj.isPlaying()){
			if(scrollView.getChildCount() == 8){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layoutParams  =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Dimensions.featuredRowHeight); 
				RelativeLayout tempRelView = (RelativeLayout) inflater.inflate(R.layout.row_holder_arrow_left, null);
				String tempKey = "Now Playing";
				tempRelView.setTag(tempKey);
				TextView rowTitle = tempRelView.findViewById(R.id.arrow_row_text);
				rowTitle.setText("Now Playing");
				// add click listener
				tempRelView.setOnClickListener(onItemClick);
				tempRelView.setClickable(true);
				tempRelView.setFocusable(true);
				tempRelView.setLayoutParams(layoutParams);
				scrollView.addView(tempRelView,0);
			}
		}else{
			if(scrollView.getChildCount() == 9){
				scrollView.removeViewAt(0);
			}
		}
		
		// A launch from the notification goes to checkAndPlayDefaultStation, which reopens the
		// player when the service is running and playing.
		if(isFromStatusBar){
			checkAndPlayDefaultStation();
			isFromStatusBar = false;
		}
		
		// A reload request fetches the featured feed again; otherwise only the favorite state of
		// the articles already held is refreshed.
		if(appObj.reloadDLFeed()){
			loadDLFeed();
		}
		else{
			checkForFavoriteUpdate();
		}
		
		// After a weather settings change, the last pager entry and its caption are rebuilt, then
		// the adapter and the visible caption are redrawn.
		if(appObj.isWeatherUpdated()){
			appObj.weatherUpdated(false);
			updateFeaturedWeatherUrl();
			if(galleryAdapter != null){
				galleryAdapter.notifyDataSetChanged();
			}
			if(featuredArticles != null)
				updateDescription(currentGalleryIndex);
		}
	}
	/**
	 * Sets each featured article's favorite flag from the database, looked up by post URL; the
	 * database is opened and closed around the loop even when there are no articles.
	 */
	public void checkForFavoriteUpdate(){
		db.open();
		if(featuredArticles != null){
			for(int i=0; i<featuredArticles.size(); i++){
				boolean isFavorite = db.getIsFavoriteArticle(featuredArticles.get(i).postUrl());
				featuredArticles.get(i).isFavorited(isFavorite);
			}
		}
		db.close();
	}
	
	/**
	 * Menu rows carry their label as the view tag; the label is the key onRowClick matches on.
	 */
	View.OnClickListener onItemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RelativeLayout row = (RelativeLayout)v;
			String key = row.getTag().toString();
			onRowClick(key);
				
		}
	};
	
	
	/**
	 * Marks the app as stopped; onStart, onRestart and onResume set the state back to "true".
	 */
	@Override
	protected void onPause() {		
		super.onPause();
		if(appObj!=null)
		{
			appObj.setAppState("stop");	
		}
	}

	@Override
	protected void onDestroy() {
		Log.i("radioPup Featured View",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onDestroy");
        // Cleared before super.onDestroy, and the featured load is cancelled so a late result is
        // not applied to a destroyed screen.
        isCreated = false;
		super.onDestroy();
		if(asyncTask!=null){
			asyncTask.cancel(true);
		}
    }

	@Override
	protected void onStart() {	
		Log.i("radioPup Featured View",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onStart");
       super.onStart();
       if(appObj!=null)
       {
        	appObj.setAppState("true");
       }
       
    }
    @Override
	 protected void onRestart() {
    	 Log.i("radioPup Featured View",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onRestart");
		 super.onRestart();
    	if(appObj!=null)
        {
        		appObj.setAppState("true");
        }
    	
	}

	
	 /**
	  * Honours a pending quit, builds the menu rows, then chooses how much data must be fetched.
	  */
	 public void onCreate(Bundle savedInstanceState) {
		 Log.i("radioPup Featured View---- on create", "featured view ---");
		 super.onCreate(savedInstanceState);
		 this.appObj.setGAScreenTracking("Home Screen");
		 if(appObj.getSharedData("QUIT")){
			    appObj.setSharedData("QUIT", false);
			    finish();
	            return;

			}
		 
		 @SuppressWarnings("deprecation")
		int width = getWindowManager().getDefaultDisplay().getWidth();
		
		db = DBAdapter.sharedManager();

		FlurryAgent.onEvent("FEATURED VIEW");
		 isCreated = true;
		 context = this;
		 Bundle extras = getIntent().getExtras();
		isFromStatusBar = appObj.getSharedData("FromStatusBar");
		appObj.setSharedData("FromStatusBar", false);
		Log.i("FromStatusBar : : :",(isFromStatusBar ? "true" : "false"));
		
		setContentView(R.layout.featuredview);
		
		galleryView = findViewById(R.id.featuredview_viewpager);
		featuredLayout = findViewById(R.id.featuredview_featured_bottom_bar);
		featuredLayout.setVisibility(View.INVISIBLE);
		featuredDesc = findViewById(R.id.featuredview_dl_text);

		
		LinearLayout scrollView = findViewById(R.id.featuredview_row_holder);
		// Eight labels by default; when playing, "Now Playing" is put first, giving the 8 and 9
		// child counts that onResume checks.
		String[] list_items = new String[] {"Alarm",
											"New Stations",
											"My Favorites",
											"My News",
											"Browse A-Z",
											"Stations Near Me",
											"Genres","Weather"};

		if(appObj.isPlaying()){
			list_items = new String[] {"Now Playing","Alarm",
					"New Stations",
					"My Favorites",
					"My News",
					"Browse A-Z",
					"Stations Near Me",
					"Genres","Weather"};
		}
		
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		layoutParams  =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Dimensions.featuredRowHeight); 
		
		for(int j = 0; j < list_items.length;j++){
			RelativeLayout tempRelView = (RelativeLayout) inflater.inflate(R.layout.row_holder_arrow_left, null);
			String tempKey = list_items[j];
			tempRelView.setTag(tempKey);
			TextView rowTitle = tempRelView.findViewById(R.id.arrow_row_text);
			rowTitle.setText(Html.fromHtml(list_items[j]));
			
			
			if(tempKey.equals("Alarm")){
				
			}
			
			// add click listener
			tempRelView.setOnClickListener(onItemClick);
			tempRelView.setClickable(true);
			tempRelView.setFocusable(true);
			scrollView.addView(tempRelView,layoutParams);
		}
	
		// No station list: loadFeed, whose success leads on to loadDLFeed. Stations but no cached
		// featured list: loadDLFeed only. Both cached: the stored list is shown again with error
		// code 0, with no network call.
		if (appObj.getStationsList() == null) {
			loadFeed();
		}else{
			if(appObj.featuredList == null){
				loadDLFeed();
			}else{
				updateGalleryContent(appObj.featuredList, 0);
			}
		}
	}
	
	/**
	 * Writes the station fields to the private preferences file under the keys that
	 * checkAndPlayDefaultStation reads back when reopening the player from the status bar.
	 */
	private void saveStationData(StationInfo stationInfo){
		SharedPreferences settings = getSharedPreferences("radioPupPrefsFile",MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putString("streamURL", stationInfo.streamURL());
		editor.putString("stationID", stationInfo.stationID());
		editor.putString("stationName", stationInfo.stationName());
		editor.putString("mountID", stationInfo.mountID());
		editor.putString("tagLine", stationInfo.tagLine());
		editor.putString("descLong", stationInfo.descLong());
		editor.putString("stationURL", stationInfo.stationURL());
		editor.putString("stationImgSmall", stationInfo.stationImgSmall());
		editor.putString("stationImgBig", stationInfo.stationImgLarge());
		editor.putString("showInfo", stationInfo.showInfo());
		editor.commit();	
	}
	
	/**
	 * Builds one list row: an arrow image, a bold two-line title ellipsized at the end, and a 1px
	 * bottom divider. The title's RIGHT_OF rule names thumbid, so the arrow must carry that same
	 * id. The tag is the Integer position, not a label.
	 */
	private RelativeLayout createRow(final String key, final int position){
		
		rowid = 100;
		thumbid = 200;
		descid = 300;
		
		thumbParams  =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				 RelativeLayout.LayoutParams.WRAP_CONTENT);
		thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		descParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);
		descParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
		
		descParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		descParams.leftMargin=10;
		descParams.topMargin = 30;
		
		bottomLineParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,1);
		bottomLineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
			RelativeLayout rLayout = new RelativeLayout(this);
			rLayout.setId(rowid);
		    rLayout.setTag(position);
		    rLayout.setBackgroundResource(R.drawable.list_btn);
			
			ImageView logo = new ImageView(rLayout.getContext());
			logo.setBackgroundResource(R.drawable.article_arrow);
			logo.setId(thumbid);
			rLayout.addView(logo, thumbParams);
			
			TextView rowTitle = new TextView(rLayout.getContext());
			rowTitle.setId(descid);
			rowTitle.setMaxLines(2);
			rowTitle.setLines(2);
			rowTitle.setGravity(Gravity.CENTER_VERTICAL);
			rowTitle.setTextColor(0xffcecece);
			rowTitle.setTextSize(20);
			rowTitle.setTypeface(Typeface.DEFAULT_BOLD);
			rowTitle.setEllipsize(TextUtils.TruncateAt.END);
			rowTitle.setText(key);
			rLayout.addView(rowTitle, descParams);
		
		    LinearLayout outLine = new LinearLayout(rLayout.getContext());
			outLine.setOrientation(LinearLayout.HORIZONTAL);
			outLine.setBackgroundColor(0xFF252525);
			rLayout.addView(outLine,bottomLineParam);
			 
			// add click listener
			rLayout.setOnClickListener(onItemClick);
			rLayout.setClickable(true);
			rLayout.setFocusable(true);
			
			rLayout.setPadding(10, 0, 10, 0);

		    return rLayout;
	}
	
	/**
	 * Turns a menu label into the screen to open. Labels with no matching branch, or branches that
	 * only show a dialog, leave intent null, so nothing is started. The rest start with request
	 * code 0, so their returned action reaches onActivityResult.
	 */
	private void onRowClick(String key){
		Intent intent = null;
		// Without a genre map there is nothing to list yet, so the station feed is fetched again
		// instead of opening the screen.
		if(key.equals("New Stations")){
			LinkedHashMap<String, List<String>> genreStaionMap = appObj.getGenreList(); 
			if(genreStaionMap != null){
				List<String> newStations = genreStaionMap.get("New Stations");
				this.appObj.setGAScreenTracking("New Stations Screen");
				Intent stationsIntent = new Intent(this,GenreStationList.class);
				stationsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				stationsIntent.putExtra("SHOW_HEADER", true);
				stationsIntent.putExtra("fromGenreOrPersonalities", true);
				stationsIntent.putStringArrayListExtra("stationArrayList",(ArrayList<String>) newStations);
				startActivity(stationsIntent);
			}
			else{
				loadFeed();
			}
		}
		else if(key.equals("Now Playing")){
			intent = new Intent(this, RadioPlayer.class);
			intent.putExtra("releaseSponsorImageCache", false);
			intent.putExtra("FromStatusBar", true);
				
		}
		else if(key.equals("My Favorites")){
			new SubActivity(new Intent(this, FavoriteTabView.class));
			intent = new Intent(this, FavoriteTabView.class);

		}
		else if(key.equals("Recently Played Stations")){
			intent = new Intent(this,LocalStationList.class);
			intent.putExtra("releaseSponsorImageCache", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("SHOW_HEADER", true);
			intent.putExtra("playedStations", true);
		}
		else if(key.equals("Stations Near Me")){
			intent = new Intent(this, LocalStationList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("location", true);
		}
		else if(key.equals("Genres")){
			this.appObj.setGAScreenTracking("Genres Stations Screen");
			intent = new Intent(this, GenreListView.class);
			intent.putExtra("SHOW_HEADER", true);
		}
		else if(key.equals("Browse A-Z")){
			intent = new Intent(this, BrowseCitiesTabView.class);
		}
		else if(key.equals("Send Feedback")){
			showAlertDialog("Feedback", "May we include your device specifications with this feedback message to help resolve any technical issue you are having with the app?", "share_device_settings" , "Yes", true, "No, Thanks", false);
			return;
			
		}
		else if(key.equals("My News")){
			// An empty local station setting means there is no news source, so a dialog pointing
			// to settings is shown instead.
			if(this.appObj.getSharedString("settingslocalstationurl").equals("")){
				showAlertDialog("My News", "Choose your radio station or news source by changing your settings.", "news_change_your_settings" , "Change Settings Now", false,"",false);
			}else{
				intent = new Intent(this, ArticleTabView.class);
			}
		}
		else if(key.equals("Weather")){	
			if(this.appObj.getSharedString("settingsweatherlocation").equals("")){
				showAlertDialog("My Weather", "Choose your weather source by changing your settings.", "RA_WEATHER_SHOW_SETTINGS" , "Change Settings Now", false,"",false);
			}
			else{
				
				
				intent = new Intent(this, RadioPupWebView.class);	
				// Fills the two placeholders from saved settings; for example, latitude "40.7" and
				// longitude "-74.0" give "lat=40.7&lon=-74.0".
				String param = "lat=%latitude%&lon=%longitude%".replace("%latitude%", appObj.getSharedString("settingsweatherlatitude")).replace("%longitude%", appObj.getSharedString("settingsweatherlongitude"));
				intent.putExtra("linkUrl", param);
				intent.putExtra("mode","weather");
			}
		}
		else if(key.equals("Alarm")){
			intent =new Intent(this,AlarmListActivity.class);
		}
					
		if(intent!=null)
		{
			startActivityForResult(intent, 0);
		}	
		
	}
	
	/**
	 * Wraps an intent and resolves a string resource from its "subactivity_id" extra, which
	 * defaults to -1 when the extra is absent.
	 */
	private class SubActivity {
		
		private final Intent startIntent;
		
		private SubActivity(Intent intent) {
			startIntent = intent;
		}
		public String toString() {
			int	strId = startIntent.getIntExtra("subactivity_id", -1);
			return getString(strId);
		}
	}

	/**
	 * Restarts the station-list download: counts the attempt, cancels any earlier task, and
	 * replaces any visible dialog with a new progress dialog.
	 */
	private void loadFeed(){
		feedLoadTries ++;
		if(loadStationTask !=null)
		{
			loadStationTask.cancel(true);
		}
		try {
			// Dismiss errors are swallowed so a stale dialog cannot stop the reload.
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();	
			}
			
		} catch(Exception e){}
		
		try {
			dialog = ProgressDialog.show(this, "", "Loading Stations. Please wait...");
			loadStationTask = new LoadStaionListTask(this).execute("http://mobile.stationfeed.example/api2/?device=android");
			
		}catch(Throwable e){
			Log.e("radioPup FeaturedXML",e.getMessage(), e);
		}
	}

	/**
	 * Routes returned results by the intent's action. A null intent goes straight to super; a null
	 * action or "Main" returns before super is called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			String action = data.getAction();
			if(action == null){
				return;
			}
			if(action.equals("QUIT")){
				quitTheApp();
			}
			else if(action.equals("dialog_retry_station_feed")){
				if(resultCode == RESULT_OK){
					loadFeed();
				}
			}
			else if(action.equals("dialog_whats_new")){
				if(!appObj.getSharedData("SHAREDPREF_PUSH_ENABLED")){
					showAlertDialog("Push Notification", "radioPup would like to send you push notifications", "dialog_push_notification", "Yes", true, "No");
				}else{
					checkAndPlayDefaultStation();
				}
			}
			else if(action.equals("dialog_push_notification")){
				if(resultCode == RESULT_OK){
					appObj.setPush(true);
					Intent settingsIntent = new Intent(getApplicationContext(), SettingsView.class);
					settingsIntent.putExtra("action", "settings_view");
					settingsIntent.putExtra("setPushForFirstTime", true);
					settingsIntent.putExtra("currentView", "Push Notifications");
					startActivityForResult(settingsIntent, 0);
				}else{
					appObj.setPush(false);
					checkAndPlayDefaultStation();
				}
			}
			else if(action.equals("dialog_show_app_store")){
				if(resultCode == RESULT_OK){
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse("market://details?id=com.cynomex"));
					startActivity(marketIntent);
				}
			}
			else if(action.equals("Main")){
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the station-list result: dismisses the dialog, stops if there is no network, and
	 * treats the load as good only when there is no parser error and a non-empty "stations" map.
	 */
	public void updateStationContent(HashMap<String, Object> content, int errorCode){
		
		try {
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();	
			}
			
		} catch(Exception e){}
		if(!checkNetwork()){
			return;
		}
		LinkedHashMap<String, StationInfo> staionList = null;
		if(content != null){
			 staionList = (LinkedHashMap<String, StationInfo>) content.get("stations");
		}
		if(errorCode != RadioPup.PARSER_ERR && staionList != null && staionList.size()>0){
			// The whole content map is kept in the app object and also serialized to a private
			// file; write failures are only logged and do not stop the featured load that follows.
			appObj.saveStationData(content);
			
			try {
		        FileOutputStream fos = context.openFileOutput("stationData", Context.MODE_PRIVATE);
		        ObjectOutputStream os = new ObjectOutputStream(fos);
		        os.writeObject(content);
		        os.close();
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
			loadDLFeed();
		}else{
			// With the count raised at the start of each loadFeed, the first three failures offer
			// a retry and the fourth shows only a quit dialog.
			if(feedLoadTries<4){
				showAlertDialog("radioPup", "Unable to retrieve station data due to Network issues. Do you want to try again?", "dialog_retry_station_feed", "Retry", true, "Cancel");
			}else{
				showAlertDialog("radioPup", "Exceeded tries to load Stations. Please check your internet connection and try again later.", "QUIT", "Quit");
			}
		}
	}
	
	
	/**
	 * True while the feed being loaded is the user's own feed from settings, so a failure can fall
	 * back once to the default feed.
	 */
	public boolean loadingStationDL = false;
	/**
	 * Loads the featured feed, using the feed saved in settings when it is non-empty and the
	 * default feed otherwise.
	 */
	private void loadDLFeed(){
		loadingStationDL = false;
         String loadURL = "http://mobile.stationfeed.example/api2/?device=android&data=dl";
         
         if(!appObj.getSharedString("settingsdefaultLocalDLFeed").equals("")){
        	 loadingStationDL = true;
        	 loadURL = appObj.getSharedString("settingsdefaultLocalDLFeed");
         }
		try {
			dialog = ProgressDialog.show(this, "", "Loading Featured Data. Please wait...");
			asyncTask = new LoadFeaturedTask(this).execute(loadURL);
		}catch(Throwable e){
			
			Log.e("radioPup FeaturedXML",e.getMessage(), e);
			
		}
	}
	
	/**
	 * Applies a featured-feed result. The dialog reference is always cleared in finally, so a new
	 * dialog can be shown later. Any positive error code ends here after its handling; codes not
	 * listed below return silently.
	 */
	protected void updateGalleryContent(ArrayList<ArticleData> items,int errorCode) {
		
		try {
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();	
			}
			
		} catch(Exception e){}
		finally{
			dialog = null;
		}
		
		if(errorCode>0){
			
			if(errorCode == RadioPup.CONNECTION_ERR){
					showToast("Internet not available.");
			}else if(errorCode == RadioPup.TIMEOUT_ERR 
					|| errorCode == RadioPup.PARSER_ERR
					|| errorCode == RadioPup.URL_NOT_FOUND_ERR){
				// A failed custom feed is retried once with the default feed; clearing the flag
				// first stops a second failure from retrying again.
				if(this.loadingStationDL){
					loadingStationDL = false;
					Log.e(LOG_TAG, "Station DL Feed failed .. Trying to load National DL");
					try {
						dialog = ProgressDialog.show(this, "", "Loading Featured Data. Please wait...");
						asyncTask = new LoadFeaturedTask(this).execute("http://mobile.stationfeed.example/api2/?device=android&data=dl");
					}catch(Throwable e){
						
						Log.e("radioPup FeaturedXML",e.getMessage(), e);
						
					}
				}else{
					// Clearing the reload flag stops onResume from refetching a feed that keeps
					// failing.
					this.appObj.setReloadDLFeed(false);
					showToast("Top stories temporarily unavailable");					
				}
				
			}
			return;
		}
		
		//add weather view to the end gallery
		TextView errorText = findViewById(R.id.featured_errorText);
		// An empty or missing list hides the pager and caption bar and shows the error text.
		if(items == null || items.size() == 0){
			errorText.setVisibility(View.VISIBLE);
			featuredLayout.setVisibility(View.INVISIBLE);
			galleryView.setVisibility(View.INVISIBLE);
			this.appObj.setReloadDLFeed(false);
			showToast("Top stories temporarily unavailable");
			return;
		}
		errorText.setVisibility(View.INVISIBLE);
		featuredLayout.setVisibility(View.VISIBLE);
		galleryView.setVisibility(View.VISIBLE);
		
		// Weather page entry: a bare "WEATHER" thumbnail with an empty title when no location is
		// set, otherwise the weather API address with coordinates and a forecast title.
		ArticleData articleData = new ArticleData();
		articleData.thumbnail("WEATHER");
		articleData.title("");
		if(!this.appObj.getSharedString("settingsweatherlocation").equals("")){
			String weatherUrlParam = "lat=%latitude%&lon=%longitude%".replace("%latitude%", this.appObj.getSharedString("settingsweatherlatitude")).replace("%longitude%", this.appObj.getSharedString("settingsweatherlongitude"));
			articleData.thumbnail("WEATHER:"+dataObj.weatherDLBaseAPI+weatherUrlParam);
			articleData.title("Check Out Today's Forecast");
		}
		
		// The list can come back from appObj.featuredList, which already ends in a weather item,
		// so a second one is added only when the last thumbnail lacks "WEATHER".
		ArticleData lastArticleData =  items.get((items.size()-1));
		if(lastArticleData.thumbnail().indexOf("WEATHER") == -1){
			items.add(articleData);
		}
		
		// Both fields hold the same list, so later changes such as the weather title are seen
		// through either field.
		featuredArticles = items;
		appObj.featuredList = items;
		// The URL list is created together with the first adapter and refilled in place on later
		// loads.
		if(galleryAdapter == null){
			iList = new ArrayList<String>();
		}
		else{
			iList.clear();
		}

		
	    @SuppressWarnings("deprecation")
	    int width = getWindowManager().getDefaultDisplay().getWidth();
	    int height = galleryView.getHeight();
	    
		
		for (int i = 0; i < items.size(); i++) {
				String thumbUrl = items.get(i).thumbnail();
				 if(!thumbUrl.startsWith("WEATHER")){
			    	 // Swaps the case-insensitive "%iPhone%" placeholder for "android" and adds
			    	 // size parameters. For example, "img_%iphone%.jpg" with width 480 and pager
			    	 // height 300 becomes "img_android.jpg?w=480&h=300&zc=1&s=0&a=t&q=89".
			    	 Pattern replacepatterns = Pattern.compile("%iPhone%", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			    	 Matcher m = replacepatterns.matcher(thumbUrl);
			    	 String constructedUrl = m.replaceAll("android");
			    	 constructedUrl = constructedUrl+"?w="+width+"&h="+height+"&zc=1&s=0&a=t&q=89";
			    	 iList.add(constructedUrl);
				 }else{
					// Weather entries are rebuilt from the current settings rather than copied
					// from the item's thumbnail.
					if(appObj.getSharedString("settingsweatherlocation").equals("")){
						iList.add("WEATHER:");
					}else{
						String weatherUrlParam = "lat=%latitude%&lon=%longitude%".replace("%latitude%", this.appObj.getSharedString("settingsweatherlatitude")).replace("%longitude%", this.appObj.getSharedString("settingsweatherlongitude"));
						iList.add("WEATHER:"+dataObj.weatherDLBaseAPI+weatherUrlParam);
					}
				 }
				
			}
		
			// The first load creates the adapter, registers this screen for its callbacks, and
			// keeps the caption in step with the selected page. Later loads raise the adapter's
			// update-all flag only around notifyDataSetChanged.
			if(galleryAdapter == null){
				ViewPager mViewPager = findViewById(R.id.featuredview_viewpager);
				galleryAdapter = new FeaturedViewAdapter(getSupportFragmentManager(),iList);
				galleryAdapter.setWeatherChangeListener(this);
				mViewPager.setAdapter(galleryAdapter);
				
				 mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

		             @Override public void onPageScrollStateChanged(int state) {}
		             @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		             @Override
		             public void onPageSelected(int index) {
		            	 updateDescription(galleryView.getCurrentItem());
	                     
		             }
		         });
				
			     mViewPager.setCurrentItem(0);
			     updateDescription(0);
			}else{
				 galleryAdapter.setUpdateAllcontents(true);
				 
				galleryAdapter.notifyDataSetChanged();
				galleryAdapter.setUpdateAllcontents(false);
				 updateDescription(galleryView.getCurrentItem());
			}
			
			
			featuredDesc.setVisibility(View.VISIBLE);
			
			// A requested reload clears its flag and skips the version check, so the update and
			// what's-new dialogs run only on a normal load.
			if(appObj.reloadDLFeed()){
				
				appObj.setReloadDLFeed(false);
			}else{
				checkForVersion();
			}
			
			
	}
	
	/**
	 * Replaces the last URL entry with one built from the current weather settings and sets the
	 * last article's title. Because lastIndex is taken before the removal, it still points at the
	 * weather slot: 5 entries give lastIndex 4, the removal leaves 4, and the add puts the weather
	 * back at index 4.
	 */
	private void updateFeaturedWeatherUrl(){
		if(iList != null){
			int lastIndex = iList.size()-1;
			if(iList.get(iList.size()-1).indexOf("WEATHER:") != -1){
				iList.remove(lastIndex);
			}
			
			String onlyURL = "lat=%latitude%&lon=%longitude%";
			if(appObj.getSharedString("settingsweatherlocation").equals("")){
				iList.add("WEATHER:");
			}else{
				onlyURL=  onlyURL.replace("%latitude%", this.appObj.getSharedString("settingsweatherlatitude")).replace("%longitude%", this.appObj.getSharedString("settingsweatherlongitude"));
				iList.add("WEATHER:"+dataObj.weatherDLBaseAPI+onlyURL);
			}
			ArticleData lastArticleData =  featuredArticles.get((lastIndex));
			lastArticleData.title(appObj.getSharedString("settingsweatherlocation").equals("") ? "" : "Check out today's forecast");
		}
	}
	
	/**
	 * Called from the pager's weather page; opens settings on the weather section, and onResume
	 * rebuilds the weather page when the app reports the weather as updated.
	 */
	@Override
	public void onChangeSettingsClicked() {
		Intent intent = new Intent(this, SettingsView.class);
		intent.putExtra("action", "nothing");
		intent.putExtra("currentView", "Weather");
		startActivityForResult(intent, Consts.RETURN_CODE);
	}
	
	@Override
	public void openWeatherView() {
	}
	
	/**
	 * Runs after the featured data loads; exactly one branch runs. A stored version that is absent
	 * or empty counts as "0", so the first run always shows the what's-new dialog. Otherwise a
	 * forced update, then an optional update, then default-station playback is chosen.
	 */
	private void checkForVersion(){
		String previousVersionNumber ="0";
		if(appObj.getSharedString("previousversion") != null && appObj.getSharedString("previousversion").length() > 0 ){
			previousVersionNumber = appObj.getSharedString("previousversion");
		}
		
		String currentVersion = appObj.getVersionNumber();
		
		if(Utitlity.versionCompare(currentVersion, previousVersionNumber) > 0){
			
			// The current version is saved before the dialog opens, so the what's-new dialog
			// appears once per upgrade.
			appObj.setSharedData("previousversion",
					appObj.getVersionNumber());
			
			Intent intentVersionPopup = new Intent(this, WhatsNewDialog.class);
			startActivityForResult(intentVersionPopup, 1);
		}
		
		else 	if(appObj.showForceUpdate()){
			showAlertDialog("v"+ dataObj.appStoreVersion +" Now Available","Important update available. Please upgrade today to ensure that you continue to receive the latest features and content.", "dialog_show_app_store", "UPDATE", false, "CLOSE",true);
		}else if(appObj.showNewVersionDialog()){
			showAlertDialog("v"+ dataObj.appStoreVersion +" Now Available","Please upgrade today to ensure that you continue to receive the latest features and content.", "dialog_show_app_store", "UPDATE", true, "CLOSE");
		}else{
			checkAndPlayDefaultStation();
		}
	}
	

	
	/**
	 * Two start paths. A status-bar launch while the service runs and plays reopens the player
	 * from the saved station preferences. Otherwise, if a play-at-start station is saved and
	 * nothing plays, that station is started from the loaded station list.
	 */
	private void checkAndPlayDefaultStation() throws NullPointerException{
			
			if(isFromStatusBar && appObj.getServiceStarted() && appObj.isPlaying()){
				Intent playerIntent = new Intent(this, RadioPlayer.class);
				SharedPreferences settings = getSharedPreferences("radioPupPrefsFile",MODE_PRIVATE);
				playerIntent.putExtra("releaseSponsorImageCache", true);
				playerIntent.putExtra("streamURL", settings.getString("streamURL", ""));
				playerIntent.putExtra("stationID", settings.getString("stationID", ""));
				playerIntent.putExtra("stationName", settings.getString("stationName", ""));
				playerIntent.putExtra("mountIDal", settings.getString("mountID", ""));
				playerIntent.putExtra("tagLine", settings.getString("tagLine", ""));
				playerIntent.putExtra("descLong", settings.getString("descLong", ""));
				playerIntent.putExtra("stationURL", settings.getString("stationURL", ""));
				playerIntent.putExtra("stationImgSmall", settings.getString("stationImgSmall", ""));
				playerIntent.putExtra("stationImgBig", settings.getString("stationImgBig", ""));
				playerIntent.putExtra("showInfo", settings.getString("showInfo", ""));
				playerIntent.putExtra("showInfo", settings.getBoolean("isFavorite", false));
				playerIntent.putExtra("location", settings.getInt("location", 0));
				playerIntent.putExtra("playcount", settings.getInt("playcount", 0));
				playerIntent.putExtra("city", settings.getString("city", ""));
				playerIntent.putExtra("FromStatusBar", true);
				
				startActivity(playerIntent);
			}
			else{
			String defaultStation = "";
			SharedPreferences sharedPrefs = getSharedPreferences("radioPupPrefsFile",MODE_PRIVATE);
			defaultStation = sharedPrefs.getString("playAtStartStationID", "");
			
			// An empty play-at-start setting means no default station, so nothing starts.
			if(!defaultStation.equals("") && !appObj.isPlaying()){
				Intent i = new Intent(this, RadioPlayer.class);
				i.putExtra("releaseSponsorImageCache", true);
				StationInfo stationInfo = appObj.getStationsList().get(defaultStation);
				if(appObj.getStationsList() != null && appObj.getStationsList().get(defaultStation) != null){
					i.putExtra("selectedStationInfo", (Parcelable) appObj.getStationsList().get(defaultStation));
					appObj.setCurrentStationData(appObj.getStationsList().get(defaultStation));
					i.putExtra("selectedMountID", appObj.getStationsList().get(defaultStation).mountID());
				}
				i.putExtra("fromStationList", true);
				i.putExtra("isFromPlayedListView",false);
				startActivity(i);
			}
			}
		
	}
	
	/**
	 * Opens the tapped featured item. An http or https post URL opens in the web view; any other
	 * value is read as a station path, and its last segment is the station id.
	 */
	@Override
	public void openFeaturedArticle(int index){
		String postUrl = featuredArticles.get(index).postUrl();
		if(postUrl != null && postUrl.length() > 0){
			if(postUrl.matches("((http(s?))\\://){1}\\S+"))
		    {
				Intent intent = new Intent(FeaturedView.this, RadioPupWebView.class);
				intent.putExtra("linkUrl", postUrl);
				startActivity(intent);
			}else{
				// For example, "station/42" gives "42"; an id missing from the station list
				// returns without opening anything.
				String stationId = postUrl.substring(postUrl.lastIndexOf("/") + 1);
				Intent i = new Intent(FeaturedView.this, RadioPlayer.class);
				i.putExtra("releaseSponsorImageCache", true);
				StationInfo stationInfo = appObj.getStationsList().get(stationId);
				if(stationInfo == null)
					return;
				i.putExtra("selectedStationInfo", (Parcelable) appObj.getStationsList().get(stationId));
				appObj.setCurrentStationData(appObj.getStationsList().get(stationId));
				i.putExtra("selectedMountID", appObj.getStationsList().get(stationId).mountID());
				i.putExtra("fromStationList", true);
				i.putExtra("isFromPlayedListView",false);
				startActivity(i);
			}
			
		}
	}
	
	/**
	 * Records the page and shows its title in the caption bar; an empty title, such as the weather
	 * page with no location set, hides the bar.
	 */
	private void updateDescription(int index){
		currentGalleryIndex = index;
		if(!featuredArticles.get(index).title().equals("")){
			featuredLayout.setVisibility(View.VISIBLE);
			featuredDesc.setText(featuredArticles.get(index).title());
		}
		else{
			featuredLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Has an empty body, so any list passed in is ignored.
	 */
	public void updateContent(List<HashMap<String, String>> content,
			int errorCode) {
		
	}
	
}
