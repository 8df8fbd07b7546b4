/*
 * Shows the application's topics as a list, and each topic opens a TopicExpandedList.
 * updateContent takes the topic map held by the application object, keeps a reference to it, and
 * fills the list with its keys and index lists in insertion order. When the map is null or empty
 * it shows No Topics Found instead. onResume rebuilds when the application holds a different map
 * object, and results with the Now Playing action are passed up or start RadioPlayer.
 */
package com.cynomex.modules.articles;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.TopicsListAdapter;
import com.cynomex.interfaces.ListViewInterface;
import com.cynomex.radio.RadioPlayer;

import java.util.LinkedHashMap;
import java.util.List;

public class TopicsList extends RadioPupActivity implements ListViewInterface {

	protected AsyncTask<String, Void, Bitmap> currentTask;

	private SharedPreferences shared;
	private LinkedHashMap<String, List<Integer>> topicsList;
	private PublisherAdView adView;
	private boolean fromRadioView = false;
	boolean boolFeedError = false;

	View.OnClickListener onItemClick = new View.OnClickListener() {
		public void onClick(View view) {
			RelativeLayout rl = (RelativeLayout) view;
		}
	};

	int indx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FlurryAgent.onEvent("FLURRY TOPICS LIST VIEW");
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromRadioView = extras.getBoolean("fromRadioView", false);
		}
		
		setContentView(R.layout.radiopup_noheader_listview);
		updateContent();

	}
	
	@Override
	public void cancelImgTask() {
	};

	/**
	 * Same banner logic as the expanded topic list: the sponsor area stays hidden unless an ad
	 * loads from the station path plus /news.
	 */
	private void loadDFPBannerAD() {

		findViewById(R.id.sponsorlayout).setVisibility(View.GONE);
		
		String stationpath = appObj
				.getSharedString("SETTINGS_LOCAL_STATION_DFPPATH");
		stationpath = stationpath + "/news";
		Log.i(LOG_TAG, "ADUNITID : " + stationpath);

		adView = new PublisherAdView(TopicsList.this);
		adView.setAdUnitId(stationpath);
		adView.setAdSizes(AdSize.BANNER);
		((RelativeLayout) findViewById(R.id.sponsorlayout)).addView(adView);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int arg0) {
				super.onAdFailedToLoad(arg0);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				findViewById(R.id.sponsorlayout).setVisibility(View.VISIBLE);
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This compares references, so a rebuild happens only when the application has swapped in
		// a different map object, not when the same map changes in place.
		if (topicsList != appObj.topicsList)
			updateContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void updateContent() {

		topicsList = appObj.topicsList;

		ListView listview = findViewById(R.id.radiopup_listview_row_holder);

		if (topicsList != null && topicsList.size() > 0) {

			listview.setVisibility(View.VISIBLE);
			findViewById(R.id.noheader_errorText).setVisibility(View.GONE);
			// The keySet and values of a LinkedHashMap iterate in the same insertion order, so
			// position n in both arrays belongs to the same topic.
			listview.setAdapter(new TopicsListAdapter(this, TopicsList.this,
					topicsList.keySet().toArray(), topicsList.values()
							.toArray()));

		} else {

			listview.setVisibility(View.GONE);
			
			TextView tv = findViewById(R.id.noheader_errorText);
			
			tv.setVisibility(View.VISIBLE);
			
			tv.setText("No Topics Found.");

		}

	}

	/**
	 * Cancels currentTask with interruption when one is set; with none set, nothing happens.
	 */
	protected void cancelTask() {
		if (currentTask != null) {
			currentTask.cancel(true);
		}

	}

	@Override
	public void onClickRow(String selectedTopic) {
		Intent i = new Intent(TopicsList.this, TopicExpandedList.class);
		i.putExtra("selectedTopic", selectedTopic);
		// Forwarding the flag tells the expanded list to pass Now Playing results back here
		// instead of starting the player itself.
		i.putExtra("fromRadioView", fromRadioView);
		startActivityForResult(i, 347);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A Now Playing result from the topic chain either unwinds further toward the radio view
		// or, when this screen was not opened from it, starts RadioPlayer on top of this screen.
		if (data != null && data.getAction().equals("Now Playing")) {
			if (fromRadioView) {
				setResult(Activity.RESULT_OK, new Intent()
						.setAction("Now Playing"));
				finish();
			} else {
				Intent i = new Intent(TopicsList.this, RadioPlayer.class);
				i.putExtra("releaseSponsorImageCache", false);
				i.putExtra("FromStatusBar", true);
				startActivity(i);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
