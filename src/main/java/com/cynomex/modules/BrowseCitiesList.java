/*
 * Lists city names from the application's city map and opens the stations of a chosen city in
 * CityStationList. onCreate reads SHOW_HEADER, FOR_RESULT and REQUEST_CODE from the extras, picks
 * a layout with or without a header, and builds the list only when getCityList returns a map. The
 * map's keys, in its sorted order, become keyList, so a row position leads back to its stations
 * through cities.get(keyList.get(position)). In result mode the station screen is started for a
 * result, and onActivityResult passes its answer back up the chain before finishing.
 */
package com.cynomex.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.CityListAdapter;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class BrowseCitiesList extends RadioPupActivity implements AdapterView.OnItemClickListener{
    private LinearLayout mainHoldr, itemsHoldr,articlesListHoldr;
    private LinearLayout messageHolder;
    private ScrollView scrollHoldr;
    private HeaderBar headerHoldr;
    protected AsyncTask<String, Void, Bitmap> currentTask;
    private DBAdapter db;
    private String[] listImgUrls;
    private ImageView[] listImgViews;
    String feedUrl;
    private String feedTitle;
    private ImageView tempstar;
    private ImageView selectedImage;
	private ImageView  temparrow;
	private List<StationInfo> stationList;
	ImageButton nextArrow;
	ImageButton prevArrow;
	private int selectedIndex;
	private int pageNum;
	int indx;
	private boolean isForResult;
	private int requestCode;
	private SharedPreferences shared;
	/**
	 * Keys are city names kept in sorted order, and each value is that city's list of station
	 * strings.
	 */
	private SortedMap<String, List<String>> cities;
	private CityListAdapter adapter;
	private ArrayList<String> keyList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("BROWSE CITIES LIST VIEW");
		pageNum = 1;
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			// Without extras, showHeader keeps its field default of false, so the layout without a
			// header is used.
			showHeader=extras.getBoolean("SHOW_HEADER", true);
			isForResult=extras.getBoolean("FOR_RESULT", false);
			// getInt gives 0 when REQUEST_CODE is absent.
			requestCode=extras.getInt("REQUEST_CODE");
		}

		if(showHeader){
			setContentView(R.layout.radiopup_listview);
		}else{
			setContentView(R.layout.radiopup_noheader_listview);

		}
		cities = appObj.getCityList();
		if(cities!=null)
			populateList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (stationList != null) {
			stationList.size();
		}
	}

	/**
	 * The next arrow is always shown, and the previous arrow is only visible past page 1.
	 */
	private void setNextPrev() {
		nextArrow.setVisibility(View.VISIBLE);
		if (pageNum == 1) {
			prevArrow.setVisibility(View.INVISIBLE);
		} else {
			prevArrow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private boolean showHeader = false;
	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) { 
            dialog.cancel();
        }
    };
    int rowid=1,thumbid=2, descid=3, dateid=4, buyid=5;
	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) { 
            dialog.cancel();
        }
    };
    int nextErrorCount = 0;
    int prevErrorCount = 0;
    boolean boolFeedError = false;

    protected void populateList(){
    	// keyList is rebuilt on each call, so calling again does not duplicate rows; row N shows
    	// the Nth key in sorted order.
    	keyList = new ArrayList<String>();
    	for(Map.Entry<String,List<String>> entry : cities.entrySet() ) {
    	    keyList.add(entry.getKey());
    	}
    	ListView listView=findViewById(R.id.radiopup_listview_row_holder);
		adapter=new CityListAdapter( this,keyList);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
    }

    protected void cancelTask(){
        if ( currentTask != null ) {
            currentTask.cancel(true);
        }
    }

	/**
	 * Moves the single checkmark to the given button, resets the previous one, and stores the
	 * station's ID under playAtStartStationID with a synchronous commit.
	 */
	private void favoriteThisStation(int idx, ImageView button) {
		StationInfo station = stationList.get(idx);
		if (selectedImage != null) {
			selectedImage.setImageResource(R.drawable.check_unselect);
		}

		selectedImage = button;
		selectedIndex = idx;
		selectedImage.setImageResource(R.drawable.check_select);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("playAtStartStationID", station.stationID());
		editor.commit();

	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<String> stationArrayList=cities.get(keyList.get(position));
		
		Intent i = new Intent(this, CityStationList.class);
		i.putExtra("SHOW_HEADER", true);
		i.putExtra("fromGenreOrPersonalities", true);
		// The cast needs each map value to be an ArrayList; any other List type throws
		// ClassCastException here.
		i.putStringArrayListExtra("stationArrayList", (ArrayList<String>) stationArrayList);
		i.putExtra("FOR_RESULT", isForResult);
		i.putExtra("REQUEST_CODE", requestCode);
		// In result mode the favourite icon is hidden and the caller's request code is reused for
		// the child, which onActivityResult then matches.
		if (isForResult) {
			i.putExtra("SHOW_FAVICON", false);
			startActivityForResult(i, requestCode);
		} else {
			startActivity(i);
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the child's data as RESULT_OK and closes, so the chain returns to the original
		// caller. Any other non-cancel result closes with RESULT_CANCELED.
		if (requestCode == this.requestCode && data != null) {
			setResult(RESULT_OK, data);
			finish();
		} else if (resultCode != RESULT_CANCELED) {
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}
	
	private void openThisStationList(String checkSumId){
		
	}
	
	
}
