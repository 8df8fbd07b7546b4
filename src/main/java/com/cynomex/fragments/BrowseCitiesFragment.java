/*
 * Lists the app's cities, or, while search text is set, the stations matching it. Tapping a city
 * opens CityStationList with that city's station IDs. The station adapter calls back into
 * openThisStation and favoriteThisStation through StationListListener. Arguments choose the layout
 * and a pick mode. In pick mode a chosen station goes back to the host activity as a result, and
 * the host finishes instead of opening the player. Favoriting a station updates the in-memory
 * station, the local database and the push channel subscriptions together.
 */
package com.cynomex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.parse.ParsePush;
import com.cynomex.R;
import com.cynomex.adapter.CityListAdapter;
import com.cynomex.adapter.StationListFavAdapter;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.StationListListener;
import com.cynomex.modules.CityStationList;
import com.cynomex.radio.RadioPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class BrowseCitiesFragment extends BaseFragment implements AdapterView.OnItemClickListener, StationListListener {

	/**
	 * When true, choices go back to the host through setResult and finish instead of starting
	 * activities.
	 */
	private boolean isForResult;
	
	/**
	 * Maps each city name to its station IDs and is read from appObj in onActivityCreated. Its
	 * keys fix the order of the city rows.
	 */
	private SortedMap<String, List<String>> cities;
	/**
	 * Built once from cities. Its positions match the CityListAdapter rows, which onItemClick
	 * relies on to turn a position into a city.
	 */
	private ArrayList<String> keyList;
	protected AsyncTask<String, Void, Bitmap> currentTask;
	private SharedPreferences shared;
	/**
	 * Defaults to 0 when the argument is missing. It is used both to start CityStationList and to
	 * match that activity's result.
	 */
	private int requestCode;
	private CityListAdapter adapter;
	private StationListFavAdapter stationListAdapter;
	private DBAdapter db;
	private int pageNum;
	/**
	 * Holds the current search results, rebuilt on each search by populateList.
	 */
	private List<StationInfo> stationList;
	private String searchTxt;
	private boolean showHeader = false;
	private ImageView selectedImage;
	int indx;
	private boolean isSearchMode;
	ImageButton nextArrow;
	ImageButton prevArrow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FlurryAgent.onEvent("BROWSE CITIES LIST VIEW");
		
		pageNum = 1;
		Bundle bundle = getArguments();
		if (bundle != null) {
			// With no arguments at all, showHeader keeps its false default. With arguments lacking
			// the key, it becomes true.
			showHeader = bundle.getBoolean("SHOW_HEADER", true);
			isForResult  = bundle.getBoolean("FOR_RESULT", false);
			requestCode = bundle.getInt("REQUEST_CODE");
		}
		if(showHeader){
			mView = inflater.inflate(R.layout.radiopup_listview, null);
		}else {
			mView = inflater.inflate(R.layout.radiopup_noheader_listview, null);
		}
		db = DBAdapter.sharedManager();
		return mView;
	}
	
	@Override
	public void filterList(String searchText) {	
		super.filterList(searchText);
		searchTxt = searchText;
		// searchText must not be null. Any non-empty text switches to the station results, and
		// empty text (as sent by resetFilter) restores the city list.
		isSearchMode = searchText.length() > 0 ? true: false;
		populateList();
	}
	
	@Override
	public void resetFilter() {
		super.resetFilter();
		filterList("");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// populateList needs cities to be non-null, so the list stays empty until the app has a
		// city list.
		cities = appObj.getCityList();
		if(cities!=null){
			populateList();
		}
	}

	protected void populateList() {
		// Needs mView from onCreateView.
		ListView list = mView.findViewById(R.id.radiopup_listview_row_holder);
		// For example, keys "Austin" and "Boston" give keyList ["Austin", "Boston"]. The list is
		// never rebuilt afterwards.
		if (keyList == null) {
			keyList = new ArrayList<String>();
			for (Map.Entry<String, List<String>> entry : cities.entrySet()) {
				String key = entry.getKey();
				keyList.add(key);
			}
		}
		
		// Each call builds a new adapter, so a cleared search redraws the full city list.
		if(!isSearchMode){
			adapter = new CityListAdapter(mView.getContext(), keyList);
			list.setOnItemClickListener(this);
			list.setAdapter(adapter);
		} else {
			// Results come from two passes. The first adds every station of each city whose name
			// contains the text, ignoring case. The second adds every other station whose own name
			// contains it.
			stationList = new ArrayList<StationInfo>();
			for (int y = 0; y < keyList.size(); y++) {
				// For example, "bos" matches "Boston" because "boston".indexOf("bos") is 0.
				// Station IDs missing from the station map are skipped.
				if (keyList.get(y).toLowerCase().indexOf(searchTxt.toLowerCase()) != -1) {
					List<String> cityStationIds = cities.get(keyList.get(y));
					if (cityStationIds != null && cityStationIds.size() > 0) {
						HashMap<String, StationInfo> stationMap = appObj.getStationsList();
						for (int p = 0; p < cityStationIds.size(); p++) {
							if (stationMap.get(cityStationIds.get(p)) != null) {
								stationList.add(stationMap.get(cityStationIds.get(p)));
							}
						}
					}
				}
			}
	
			HashMap<String, StationInfo> stationMap = appObj.getStationsList();
			// This pass follows HashMap iteration order. It skips stations the first pass already
			// added, as judged by List.contains.
			List<StationInfo> tempList = new ArrayList<StationInfo>(stationMap.values());
			for (int i = 0; i < tempList.size(); i++) {
				Log.i(LOG_TAG,"StationName:"+tempList.get(i).stationName()+" SearchText:"+searchTxt+" comp:"+tempList.get(i).stationName().toLowerCase().indexOf(searchTxt.toLowerCase()));
				if(tempList.get(i).stationName().toLowerCase().indexOf(searchTxt.toLowerCase()) != -1 && !stationList.contains(tempList.get(i))){
					stationList.add(tempList.get(i));
				}
			}
	
			// Passing this as the listener routes row actions back to openThisStation and
			// favoriteThisStation.
			stationListAdapter = new StationListFavAdapter(mView.getContext(), this,stationList.toArray(), true);
			list.setAdapter(stationListAdapter);
		}
	}

	/**
	 * Interrupts a running task, and does nothing when no task is set.
	 */
	protected void cancelTask() {
		if (currentTask != null)
			currentTask.cancel(true);
	}

	private void openThisStationList(String stationID) {
		
	}

	/**
	 * Marks a play-at-start choice. It unchecks the previously checked image, checks the new one
	 * and commits the station ID under playAtStartStationID.
	 */
	private void favoriteThisStation(int i, ImageView favoriteButton) {
		StationInfo stationInfo = stationList.get(i);
		if (selectedImage != null) {
			selectedImage.setImageResource(R.drawable.check_unselect);
		}
		selectedImage = favoriteButton;
		selectedImage.setImageResource(R.drawable.check_select);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("playAtStartStationID", stationInfo.stationID());
		editor.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The cast needs the city's stored list to be an ArrayList.
		List<String> stationArray = cities.get(keyList.get(position));
		Intent intent = new Intent(mView.getContext(), CityStationList.class);
		intent.putExtra("SHOW_HEADER", true);
		intent.putExtra("fromGenreOrPersonalities", true);
		intent.putStringArrayListExtra("stationArrayList", (ArrayList<String>) stationArray);
		intent.putExtra("FOR_RESULT", isForResult);
		intent.putExtra("REQUEST_CODE", requestCode);
		// In pick mode the favorite icon is hidden, and the chosen station comes back through
		// onActivityResult.
		if (isForResult) {
			intent.putExtra("SHOW_FAVICON", false);
			startActivityForResult(intent, requestCode);
		} else
			startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only in pick mode, a result for this request code that carries data is passed to the
		// host, which then finishes. Any other result sets RESULT_CANCELED but leaves the host
		// open. isAdded avoids getActivity() being null after detach.
		if (isForResult && requestCode == this.requestCode && data != null) {
			if (isAdded()) {
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		} else {
			if (isAdded()) {
				getActivity().setResult(Activity.RESULT_CANCELED, null);
			}
		}
	}

	@Override
	public void openThisStation(String stationID) {
		// Both branches dereference stationInfo, so stationID must be a key of the station map.
		StationInfo stationInfo =appObj.getStationsList().get(stationID);
		Map<String, String> map = new HashMap<String, String>();
		map.put("SOURCE:", "STATION LIST");
		FlurryAgent.onEvent("STATION_LIST_VIEW");
		
		// Records the station as current on appObj before starting RadioPlayer. The Parcelable
		// cast needs StationInfo to implement it.
		if(!isForResult){
			Intent intent = new Intent((getActivity()), RadioPlayer.class);
			intent.putExtra("selectedStationInfo", (Parcelable) stationInfo);
			appObj.setCurrentStationData(stationInfo);
			intent.putExtra("selectedMountID",stationInfo.mountID());
			intent.putExtra("fromStationList",true);
			intent.putExtra("isFromPlayedListView", false);
			startActivity(intent);
		} else {
			// Returns the station and its mount ID to the caller and closes the host.
			Intent intent = new Intent();
			intent.putExtra("selectedStationInfo", (Parcelable) stationInfo);
			intent.putExtra("selectedMountID", stationInfo.mountID());
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	@Override
	public void favoriteThisStation(String stationID, ImageView favorite) {
		// Toggles the favorite state. Push channel names are the mount ID, the market and each
		// genre listing this mount ID, trimmed and stripped of non-alphanumerics. For example,
		// "Rock & Roll" becomes "RockRoll".
		StationInfo stationInfo =appObj.getStationsList().get(stationID);
		// open and close bracket the database writes of a single toggle.
		db.open();
		if(!stationInfo.isFavorited()){
			stationInfo.isFavorited(true);
			appObj.getStationsList().get(stationInfo.mountID()).isFavorited(true);
			favorite.setImageResource(R.drawable.star_select);
			db.insertFavStation(stationInfo);
			ParsePush.subscribeInBackground(stationInfo.mountID().trim().replaceAll("[^A-Za-z0-9]", ""));
			ParsePush.subscribeInBackground(stationInfo.market().trim().replaceAll("[^A-Za-z0-9]", ""));
			if(appObj.getGenreList() != null) {
				for (Map.Entry<String, List<String>> entry : appObj.getGenreList().entrySet())
				{
				    List<String> stationsInThisGenre = entry.getValue();
					if(stationInfo != null && stationsInThisGenre.contains(stationInfo.mountID()) && entry.getKey().toString() != null) {
						ParsePush.subscribeInBackground(entry.getKey().toString().trim().replaceAll("[^A-Za-z0-9]", ""));
					}
				}
			}
			showToast("You have favorited this station");
			showToast("You have favorited this station");
			
		}else{
			stationInfo.isFavorited(false);
			appObj.getStationsList().get(stationInfo.mountID()).isFavorited(false);
			favorite.setImageResource(R.drawable.star_unselect);
			db.deleteFavStation(stationInfo.mountID());
			ParsePush.unsubscribeInBackground(stationInfo.mountID().trim().replaceAll("[^A-Za-z0-9]", ""));
			ParsePush.unsubscribeInBackground(stationInfo.market().trim().replaceAll("[^A-Za-z0-9]", ""));
			if(appObj.getGenreList() != null) {
				for (Map.Entry<String, List<String>> entry : appObj.getGenreList().entrySet())
				{
				    List<String> stationsInThisGenre = entry.getValue();
					if(stationInfo != null && stationsInThisGenre.contains(stationInfo.mountID()) && entry.getKey().toString() != null) {
						ParsePush.unsubscribeInBackground(entry.getKey().toString().trim().replaceAll("[^A-Za-z0-9]", ""));
					}
				}
			}
			// Unfavoriting clears the play-at-start setting to an empty string when it equals this
			// station's mount ID.
			String value=appObj.getSharedString("playAtStartStationID");
			if(stationInfo.mountID().equals(value)){
				appObj.setSharedData("playAtStartStationID", "");
			}
			showToast("You have unfavorited this station");
		}
		db.close();
	}
}
