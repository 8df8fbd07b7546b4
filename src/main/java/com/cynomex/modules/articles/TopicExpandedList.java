/*
 * Lists the articles of one topic, picked by the selectedTopic extra. updateContent looks up that
 * topic's index list in the application's topic map and copies the matching entries from the
 * master article list. It then either installs an ArticleListAdapter or swaps the list view for a
 * centred message. A row tap opens ArticleWebView with the filtered list and the tapped position,
 * and a returned Now Playing action is passed up or turned into a RadioPlayer launch, depending on
 * fromRadioView.
 */
package com.cynomex.modules.articles;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.ArticleListAdapter;
import com.cynomex.data.ArticleData;
import com.cynomex.interfaces.ListViewInterface;
import com.cynomex.radio.RadioPlayer;

import java.util.ArrayList;
import java.util.List;

public class TopicExpandedList extends RadioPupActivity implements
		ListViewInterface {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private SharedPreferences shared;
	private ArrayList<ArticleData> articleList;
	private PublisherAdView adView;

	/**
	 * Cancels the dialog it is attached to and closes this screen.
	 */
	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
			dialoginterface.cancel();
			TopicExpandedList.this.finish();
		}
	};

	boolean boolFeedError = false;
	private boolean fromRadioView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FlurryAgent.onEvent("FLURRY TOPIC EXPANDED LIST VIEW");

		setContentView(R.layout.article_topics_expanded_listview);

		updateContent();

	}
	
	@Override
	public void cancelImgTask() {
	};

	/**
	 * Hides the sponsor area and requests a banner for the station's DFP path plus /news, so a
	 * path p becomes p/news. The area is shown again only when an ad loads, so a failed load
	 * leaves it hidden.
	 */
	private void loadDFPBannerAD() {

		findViewById(R.id.sponsorlayout).setVisibility(View.GONE);
		String stationpath = appObj.getSharedString("SETTINGS_LOCAL_STATION_DFPPATH");
		stationpath = stationpath + "/news";
		Log.i(LOG_TAG, "ADUNITID : " + stationpath);

		adView = new PublisherAdView(TopicExpandedList.this);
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

		// When the news feed needs reloading this screen closes, except when it was opened from
		// the radio view.
		if (appObj.reloadNewsFeed() && !fromRadioView)
			finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loader is the shared singleton, so stopping it here halts its pending image work
		// when this screen is destroyed.
		imageLoader.stop();
	}

	public void updateContent() {

		Bundle extras = getIntent().getExtras();
		String selectedTopic = "";
		if (extras != null) {
			selectedTopic = extras.getString("selectedTopic");
			fromRadioView = extras.getBoolean("fromRadioView", false);
		}

		((TextView) findViewById(R.id.article_topics_expanded_title))
				.setText(selectedTopic);

		articleList = new ArrayList<ArticleData>();
		ArrayList<ArticleData> masterArticlesList = appObj.articleList;
		List<Integer> articleIndexes = appObj.topicsList.get(selectedTopic);

		// Indexes point into the master list, and any index at or past its size is skipped. For
		// example, indexes [0, 5] against 3 articles yield only article 0.
		for (int i = 0; i < articleIndexes.size(); i++) {

			if(masterArticlesList.size() > articleIndexes.get(i))
				articleList.add(masterArticlesList.get(articleIndexes.get(i)));
		}

		final ListView listview = findViewById(R.id.article_topics_expanded_listview_row_holder);
		
		if (articleList.size() > 0) {

			listview.setAdapter(new ArticleListAdapter(TopicExpandedList.this,
					this, TopicExpandedList.this, articleList, imageLoader));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					// The position indexes articleList directly and is passed on as selectedIndex.
					TopicExpandedList.this.onClickRow(position);
				}
			});
			
		} else {

			RelativeLayout main_holder = findViewById(R.id.article_topics_expanded_main_holder);

			// With no articles the list view is removed, and a single-line light grey message
			// centred in the holder takes its place.
			main_holder.removeView(listview);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			TextView tv = new TextView(main_holder.getContext());
			
			tv.setMaxLines(1);
			tv.setLines(1);
			tv.setTextColor(Color.LTGRAY);
			tv.setTextSize(20f);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(Typeface.DEFAULT);
			tv.setSingleLine();
			tv.setText("No Articles Found. Try again later.");
			
			main_holder.addView(tv, lp);
		}
	}

	public void onClickRow(Integer row) {
		// The whole filtered list travels as parcelables, so the detail screen can start at the
		// tapped row within it. onActivityResult never checks request code 347.
		Intent i = new Intent(TopicExpandedList.this, ArticleWebView.class);
		i.putExtra("selectedIndex", row);
		i.putExtra("fromRadioView", fromRadioView);
		i.putExtra("fromTopicsList", true);
		i.putParcelableArrayListExtra("articles", articleList);
		startActivityForResult(i, 347);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a Now Playing action acts. When opened from the radio view, the result is passed up
		// and this screen closes so the chain unwinds; otherwise the player is started directly.
		if (data != null && data.getAction().equals("Now Playing")) {
			if (fromRadioView) {
				setResult(Activity.RESULT_OK, new Intent()
						.setAction("Now Playing"));
				finish();
			} else {
				Intent i = new Intent(TopicExpandedList.this, RadioPlayer.class);
				i.putExtra("releaseSponsorImageCache", false);
				i.putExtra("FromStatusBar", true);
				startActivity(i);
			}
		}
		// The superclass sees every result, including Now Playing ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClickRow(String tag) {
		
	}
}
