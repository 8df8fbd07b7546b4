/*
 * Lists favourite stations from the database, lets one be marked as the station to play at start,
 * and opens a chosen station in the player. getFavStations cancels any load still running and
 * starts LoadStationDBData. onResume repeats the load when the application object asks for a
 * refresh, and onDestroy flags and cancels the running load. updateContent either binds a
 * MyFavAdapter over the stations with the saved play-at-start ID, or hides the list and puts a
 * centred message in its place. The public methods openThisStation(String) and defaultThisStation
 * look stations up by string key.
 */
package com.cynomex.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.MyFavAdapter;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.ActivityInterface;
import com.cynomex.radio.RadioPlayer;

import java.util.HashMap;

public class FavoriteStationList extends RadioPupActivity implements ActivityInterface {

	protected AsyncTask<String, Void, Bitmap> currentTask;
	/**
	 * Kept so that a newer load or onDestroy can cancel it.
	 */
	private AsyncTask<String, Void, HashMap<String,StationInfo>> loadStationTask;

	private DBAdapter db;
	
	/**
	 * Stations keyed by string; defaultThisStation looks the tapped station up by this key.
	 */
	private HashMap<String,StationInfo> stationList;
	/**
	 * Set true once onDestroy has run.
	 */
	private boolean isDestroyed;

	String feedUrl;
	int indx;
	ImageButton nextArrow;
	ImageButton prevArrow;

	DialogInterface.OnClickListener networkListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					finish();
				}
			};
	
	int rowid=1;
	int thumbid=2;
	int descid=3;
	int dateid=4;
	int buyid=5;

	DialogInterface.OnClickListener quitListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					finish();
				}
			};

			int nextErrorCount = 0;
			int prevErrorCount = 0;
			boolean boolFeedError = false ;
			/**
			 * The check image currently shown as selected, or null when none is;
			 * defaultThisStation toggles against it.
			 */
			private ImageView selectedImage;
			/**
			 * Message view added when no stations exist, kept so that a later update can remove it
			 * again.
			 */
			private TextView msgTV;

			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				FlurryAgent.onEvent("FAV_STATION_LIST_VIEW");
				setContentView(R.layout.myfav_noheader_listview);

				db = DBAdapter.sharedManager();
				getFavStations();

			}

			@Override
			protected void onResume()
			{
				super.onResume();
				// The flag is cleared after reloading, so each refresh request causes only one
				// reload.
				if(appObj.isRefreshFavStations())
				{
					getFavStations();
					appObj.setRefreshFavStations(false);
				}
			}

			@Override
			protected void onDestroy() {
				super.onDestroy();
				// The task's destoryed flag is set before cancelling. The cast holds because
				// getFavStations is the only place that assigns this field, and it always assigns
				// a LoadStationDBData.
				if(loadStationTask!=null)
				{
					((LoadStationDBData)loadStationTask).destoryed=true;
					loadStationTask.cancel(true);
				}
				isDestroyed=true;
			}


			private void getFavStations()
			{
				// A load that is still running is cancelled first, so loadStationTask only ever
				// holds the newest load.
				if(loadStationTask!=null)
				{
					loadStationTask.cancel(true);
				}
				loadStationTask = new LoadStationDBData(this).execute("");

			}

			protected void updateContent(HashMap<String,StationInfo> tempStationList){

				LinearLayout tickMsgLayout=findViewById(R.id.fav_stations_tick_message);

				if(tempStationList.size() > 0 ){

					// The tick-message row is shown only when there are stations.
					tickMsgLayout.setVisibility(View.VISIBLE);

					stationList = tempStationList;
					ListView list = findViewById(R.id.fav_stations_listview_row_holder);
					// An earlier empty load hid the list and put up the message in its place.
					list.setVisibility(View.VISIBLE);
					((RelativeLayout)findViewById(R.id.fav_stations_main_holder)).removeView(msgTV);
					// The saved play-at-start ID, or an empty string when none is saved, is passed
					// to the adapter along with the stations.
					String stationId=getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE).getString("playAtStartStationID", "");

					MyFavAdapter favAdapter=new MyFavAdapter(FavoriteStationList.this, this, stationList.values().toArray(), stationId);
					list.setAdapter(favAdapter );

				}else{


					tickMsgLayout.setVisibility(View.INVISIBLE);

					RelativeLayout main=findViewById(R.id.fav_stations_main_holder);
					ListView list = findViewById(R.id.fav_stations_listview_row_holder);
					// The list view is hidden and replaced by a centred one-line message, one at a time.
					list.setVisibility(View.GONE);
					main.removeView(msgTV);

					RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					msgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					// A new message view is built on each empty load, after the previous one has
					// been removed above.
					msgTV=new TextView(main.getContext());
					msgTV.setMaxLines(1);
					msgTV.setLines(1);
					msgTV.setTextColor(Color.LTGRAY);
					msgTV.setTextSize(20);
					msgTV.setGravity(Gravity.CENTER);
					msgTV.setTypeface(Typeface.DEFAULT);
					msgTV.setSingleLine();
					msgTV.setText("No Favorited Stations");
					main.addView(msgTV,msgParams);
				}
			}

			protected void cancelTask(){
				if(this.currentTask != null){
					this.currentTask.cancel(true);
				}
			}

			View.OnClickListener onItemClick = new View.OnClickListener() {

				public void onClick(View v) {
					RelativeLayout selelcetView = (RelativeLayout)v;
					openThisStation(Integer.parseInt(selelcetView.getTag().toString()));
				}
			};

			private void openThisStation(int index){
				HashMap<String,String> favStation=new HashMap<String, String>();
				favStation.put("SOURCE:","STATION LIST");
				FlurryAgent.onEvent("STATION_LIST_VIEW");
				Intent intent = new Intent(this, RadioPlayer.class);
				intent.putExtra("releaseSponsorImageCache", true);
				
				intent.putExtra("selectedStationInfo", (Parcelable)stationList.get(index));
				appObj.setCurrentStationData(stationList.get(index));
				intent.putExtra("selectedMountID", stationList.get(index).mountID());
				intent.putExtra("fromStationList", true);
				intent.putExtra("favoriteMode", true);
				startActivity(intent);
			}
			
			public void openThisStation(String mountID){
				// Nothing happens when checkNetwork returns false.
				if(checkNetwork())
				{
					Intent intent = new Intent(this, RadioPlayer.class);
					intent.putExtra("releaseSponsorImageCache", true);
					appObj.getStationsList();
					StationInfo info=stationList.get(mountID);

					// The station is taken from the application object's station list by mount ID,
					// not from stationList. If that list or the entry is missing, a toast is shown
					// instead of opening the player.
					if(appObj.getStationsList()!=null)
					{
						if(appObj.getStationsList().get(mountID)!=null)
						{
							intent.putExtra("selectedStationInfo", (Parcelable)appObj.getStationsList().get(mountID));
							appObj.setCurrentStationData(appObj.getStationsList().get(mountID));
							intent.putExtra("selectedMountID", appObj.getStationsList().get(mountID).mountID());
							intent.putExtra("fromStationList", true);
							intent.putExtra("isFromPlayedListView", false);
							intent.putExtra("favoriteMode", true);
							startActivity(intent);
						}
						else
						{	
							showToast("Unable to play this station now. Please try again later");
						}
					}
					else {

						showToast("Unable to play this station now. Please try again later");
					}
				}
				
			}

			View.OnClickListener onFavClick = new View.OnClickListener() {

				public void onClick(View v) {
					ImageView favCall = (ImageView)v;
					favoriteThisStation(favCall.getId(),favCall);
				}
			};

			private void favoriteThisStation(int index,ImageView selectedImage){
			}

			@Override
			public void cancelImgTask() {

			}
			
			/**
			 * Toggles the play-at-start choice. Example: A is selected and B is tapped, so A is
			 * unchecked, B is checked and B's mount ID is saved. Tapping B again unchecks it,
			 * clears selectedImage and saves an empty ID.
			 */
			public void defaultThisStation(String stationId,ImageView selectaImage){
				StationInfo stationInfo=stationList.get(stationId);
				
				// The previous check is cleared in both branches below, before the new state is
				// applied.
				if(this.selectedImage !=null)
					this.selectedImage.setImageResource(R.drawable.check_unselect);
				
				if(this.selectedImage != selectaImage )
				{   
					setSelectedStationImage(selectaImage);
					selectaImage.setImageResource(R.drawable.check_select);
					appObj.setSharedData("playAtStartStationID", stationInfo.mountID());
				}
				else
				{
					setSelectedStationImage(null);
					appObj.setSharedData("playAtStartStationID", "");
				}
			}
			/**
			 * Only records the image; what it shows is set by the caller.
			 */
			public void setSelectedStationImage(ImageView selectaImage){
				this.selectedImage=selectaImage;
			}

			@Override
			public void loadThisImage() {

			}

}
