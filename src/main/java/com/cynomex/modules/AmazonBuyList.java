/*
 * Looks up purchase options for one song and lists them, opening a chosen entry's URL in a viewer.
 * onCreate reads artist and songname from the intent extras and starts SongLookup with this
 * activity and those two strings. updateResults passes a result list to populateList, which either
 * binds an AmazonRowAdapter or, for a null or empty list, adds a centered "No relevant songs
 * found." message to the holder layout. Row clicks arrive through the ListViewInterface method
 * onClickRow and are logged to Flurry before an ACTION_VIEW intent is started.
 */
package com.cynomex.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.advertising.api.sample.SongLookup;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.AmazonRowAdapter;
import com.cynomex.data.AmazonInfo;
import com.cynomex.data.StationInfo;
import com.cynomex.interfaces.ListViewInterface;

import java.util.HashMap;
import java.util.List;

public class AmazonBuyList extends RadioPupActivity implements ListViewInterface{
	@SuppressWarnings("unused")
	private LinearLayout mainHoldr, itemsHoldr, articlesListHoldr;
	@SuppressWarnings("unused")
	private ScrollView scrollHoldr;
	@SuppressWarnings("unused")
	private HeaderBar headerHoldr;
	/**
	 * cancelTask cancels this with interruption allowed when it is non-null.
	 */
	protected AsyncTask<String, Void, Bitmap> currentTask;
	@SuppressWarnings("unused")
	private String feedTitle;
	private boolean isPlayedListView = false;
	@SuppressWarnings("unused")
	private ImageView tempstar;
	@SuppressWarnings("unused")
	private ImageView temparrow;
	@SuppressWarnings("unused")
	private int pageNum;
	@SuppressWarnings("unused")
	int indx;
	private String artist, songname;
	private HashMap<String, List<String>> genres;

	/**
	 * Shared loader instance handed to the row adapter; onDestroy stops it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	boolean boolFeedError = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("AMAZON_BUY_LIST");
		pageNum = 1;
		Bundle extras = getIntent().getExtras();
		boolean listfromfav = true;
		// Without extras, artist and songname stay null and are still passed to SongLookup.
		if (extras != null) {
			artist = extras.getString("artist");
			songname = extras.getString("songname");
		}

		setContentView(R.layout.amazonbuy_listview);
		// Genre map from the application object; onResume only reads its size.
		genres = appObj.getGenreList();

		new SongLookup(this).execute(artist,songname);
	}
	
	private void populateList(List<AmazonInfo> amazonInfoList) {
		// A null list is handled the same way as an empty one.
		if (amazonInfoList != null && amazonInfoList.size() > 0) {
			//Set up list view	
			ListView listView=findViewById(R.id.amazon_listview_row_holder);
			// The list is copied into an array for the adapter, and this activity is passed twice.
			AmazonRowAdapter adapter=new AmazonRowAdapter( this,this, amazonInfoList.toArray(),imageLoader);
			listView.setAdapter(adapter);
		} else {
			RelativeLayout favRel = findViewById(R.id.amazon_items_holder);
			RelativeLayout.LayoutParams relpar = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

			// The message sits in a new full-size RelativeLayout added to amazon_items_holder, so
			// each call with no results adds another such layer.
			RelativeLayout testRel = new RelativeLayout(favRel.getContext());
			testRel.setLayoutParams(relpar);

			RelativeLayout.LayoutParams relpartwo = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			relpartwo.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView emptytext = new TextView(testRel.getContext());
			emptytext.setMaxLines(1);
			emptytext.setLines(1);
			emptytext.setTextColor(Color.BLACK);
			emptytext.setTextSize(20);
			emptytext.setGravity(Gravity.CENTER);
			emptytext.setTypeface(Typeface.DEFAULT);
			emptytext.setSingleLine();
			emptytext.setText("No relevant songs found.");
			testRel.addView(emptytext, relpartwo);
			favRel.addView(testRel);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(genres!=null){
			  genres.size();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.stop();
	}

	protected void updateContent(List<StationInfo> stationList, int errorCode) {
		// Zero or negative codes show nothing, and a positive code outside the four checked
		// constants is silent as well.
		if (errorCode > 0) {
			if (errorCode == RadioPup.CONNECTION_ERR) {
				showToast("Internet not available.");
			} else if (errorCode == RadioPup.TIMEOUT_ERR) {
				showToast("Page not found. Retaining previous page.");
			} else if (errorCode == RadioPup.PARSER_ERR
					|| errorCode == RadioPup.URL_NOT_FOUND_ERR) {
				showToast("Service not available");
			}
		}
	}

	protected void cancelTask() {
		if (currentTask != null) {
			currentTask.cancel(true);
		}
	}

	@Override
	public void onClickRow(String url) {
		buyThisSong(url);
	}
	private void buyThisSong(String url) {
		FlurryAgent.onEvent("AMAZON_BUY_CLICKED");
		// The URL is parsed as given, and the intent goes to whatever app handles that URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	public void updateResults(List<AmazonInfo> amazonInfoList) {
		populateList(amazonInfoList);
	}

	/**
	 * Has no body here, so a call through the interface does nothing.
	 */
	@Override
	public void cancelImgTask() {
		
	}
	
}
