/*
 * Shows the song history for one stream mount. It fills a feed address with the mount id from the
 * intent, loads it through LoadHistoryTask, and shows the result in a HistoryRowAdapter list.
 * updateContent turns a positive error code into a toast; otherwise it builds the list or, when
 * the feed is empty, replaces the list with a centred message. Next and previous clicks move
 * pageNum, adjusted by the error counters, and reload the feed. The buy action looks a song up in
 * songList to open AmazonBuyList.
 */
package com.cynomex.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.HistoryRowAdapter;
import com.cynomex.data.SongInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryListView extends RadioPupActivity{

	private LinearLayout itemsHoldr;
	private ScrollView scrollHoldr;
	protected AsyncTask<String, Void, Bitmap> currentTask;

	private int pageNum;
	private String[] listImgUrls;
	private ImageView[]listImgViews;
	private LinearLayout articlesListHoldr;
	private LinearLayout mainHoldr;
	private RelativeLayout.LayoutParams thumbParams,titleParams,layoutParams,songInfoParams,bottomLineParam,buyBtnParams;

	/**
	 * Song history keyed by song name; onBuyClicked relies on that key to find the artist. It is
	 * set only when a non-empty feed arrives.
	 */
	private HashMap<String,SongInfo> songList;
	private String feedTitle;
	String feedUrl;
	ImageButton prevArrow,nextArrow;
	boolean boolNextClicked,boolPrevClicked;
	private HeaderBar headerHoldr;


	int rowid = 1;
	int thumbid =2;
	int descid =3;
	int dateid=4;
	int buyid = 5;
	int indx;
	View.OnClickListener onNextClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {


			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("SOURCE:", "ARTICLE NAV - NEXT");
			FlurryAgent.onEvent("SONG_HISTORY_VIEW",articleParams);


			boolNextClicked = true;
			// Moves forward one page plus nextErrorCount; for example, page 2 with one error
			// becomes page 4.
			pageNum++;
			pageNum += nextErrorCount;
			setNextPrev();
			loadFeed();

		}
	};





	View.OnClickListener onPrevClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("SOURCE:", "ARTICLE NAV - PREV");
			FlurryAgent.onEvent("SONG_HISTORY_VIEW",articleParams);


			boolPrevClicked = true;
			// Moves back one page plus prevErrorCount; for example, page 4 with one error becomes
			// page 2.
			pageNum--;
			pageNum -= prevErrorCount;
			setNextPrev();
			loadFeed();

		}
	};


	/**
	 * Both this listener and quitListener close the dialog and then finish the activity.
	 */
	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			HistoryListView.this.finish();
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("SONG_HISTORY_VIEW");
		pageNum = 1;

		Bundle extras = getIntent().getExtras(); 
		// The %mountid% placeholder is replaced, ignoring case, by the mountID extra; without
		// extras the address keeps the placeholder.
		feedUrl="http://playerservices.streamtheworld.com/public/nowplaying?mountName=%mountid%&numberToFetch=10&eventType=track";
		if (extras != null) {
			String id=extras.getString("mountID");

			Pattern p = Pattern.compile("%mountid%", Pattern.CASE_INSENSITIVE | Pattern.DOTALL );
			Matcher m = p.matcher(feedUrl);
			feedUrl = m.replaceAll(id);

		}

		setContentView(R.layout.radiopup_listview);

		loadFeed();




	}
	@Override
	protected void onResume() {

		super.onResume();
		if( songList != null)
			songList.size();

	}

	private void setNextPrev(){
		// Prev is hidden only on page 1 and keeps its space in the layout.
		nextArrow.setVisibility(View.VISIBLE);
		if(pageNum == 1)
			prevArrow.setVisibility(View.INVISIBLE);
		else
			prevArrow.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	int nextErrorCount = 0;
	int prevErrorCount = 0;
	boolean boolFeedError = false;

	private void loadFeed(){
		try{
			// A new task is started for each load and is given this activity; any throwable raised
			// while starting it is only logged.
			new LoadHistoryTask(this).execute(feedUrl);	 

		}catch (Throwable t) {
			Log.e("radioPup MainRSS", t.getMessage(), t);

		}
	}

	protected void updateContent(HashMap<String,SongInfo> feedData,int errorCode){
		// Positive codes are errors. Known ones show a toast and leave the current list as it is,
		// while an unknown positive code shows nothing. A code of zero or less means feedData is
		// to be shown.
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
		else{
			ListView listView = findViewById(R.id.radiopup_listview_row_holder);

			if(feedData.size()>0){
				songList = feedData;

				// Rows follow the order of the feed, newest first.
				listView.setAdapter(new HistoryRowAdapter(HistoryListView.this, HistoryListView.this, songList.values().toArray()));


			}else{

				// An empty result removes the list view from the main holder and puts a centred
				// single-line message in its place.
				RelativeLayout tempLayout = findViewById(R.id.radiopup_main_holder);
				tempLayout.removeView(listView);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				TextView tempText = new TextView(tempLayout.getContext());
				tempText.setMaxLines(1);
				tempText.setLines(1);
				tempText.setTextColor(Color.LTGRAY);
				tempText.setTextSize(20);
				tempText.setGravity(Gravity.CENTER);

				tempText.setTypeface(Typeface.DEFAULT);
				tempText.setSingleLine();
				tempText.setText("No Favorited Stations");

				tempLayout.addView(tempText,layoutParams);
			}

		}

	}

	protected void cancelTask() {
		if(currentTask != null){
			currentTask.cancel(true);

		}
	}

	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			HistoryListView.this.finish();
		}
	};


	/**
	 * tag is the song name, used both as the songList key and as the title passed on; songList
	 * must already hold that key.
	 */
	public void onBuyClicked(String tag) {
		Intent intent=new Intent(getApplicationContext(),AmazonBuyList.class);
		intent.putExtra("artist", songList.get(tag).artistName());
		intent.putExtra("songname", tag);
		startActivity(intent);
	}


}
