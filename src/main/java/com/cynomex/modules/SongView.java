/*
 * Shows details for one song passed in as a serialized SongInfo: an image loaded in the
 * background, artist and song names, a buy button, and either an HTML panel with biography and
 * numbered track list or a one-line "no information" message. The HTML is assembled as a string
 * and rendered in a WebView added to the item holder. The image download is kept in currentTask so
 * the ActivityInterface hook can cancel it.
 */
package com.cynomex.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.data.SongInfo;
import com.cynomex.interfaces.ActivityInterface;
import com.cynomex.utils.imageLoader.DownloadImg;

public class SongView extends RadioPupActivity implements ActivityInterface {

	protected AsyncTask<String, Void, Bitmap> currentTask;
	private String stationURL;
	private SongInfo songInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.songinfoview);
		FlurryAgent.onEvent("SONG_INFORMATION_VIEW");
		appObj.setGAScreenTracking("Song Info Screen");
		Bundle extras = getIntent().getExtras();
		// songInfo stays null when the intent has no extras, and the views below are then left
		// unfilled.
		songInfo = null;
		if (extras != null) {
			songInfo = (SongInfo) extras.getSerializable("currentSongInfo");
		}
		ImageView radioImage = findViewById(R.id.songinfoview_radioimage);

		// The logo flag takes priority and loads a fixed default image. Otherwise the song's
		// medium image is loaded only when its URL is non-empty, and with neither nothing is
		// loaded.
		if(songInfo != null && songInfo.showRadioPupLogo()) {
			loadRadioImage(radioImage,"http://s3.amazonaws.com/TSM-Mobile/android/000default_stationlogoSmall.jpg");
		} else {
			if(this.songInfo != null && this.songInfo.songImgMedium() != null && this.songInfo.songImgMedium().length() > 0) {
				loadRadioImage(radioImage,this.songInfo.songImgMedium());
			}
		}
		
		TextView artistName = findViewById(R.id.songinfoview_artistname);
		if(this.songInfo != null && artistName != null) {
        artistName.setText(songInfo.artistName());
		}
		TextView songName = findViewById(R.id.songinfoview_songname);
		if(this.songInfo != null && songName != null){
			songName.setText(songInfo.songName());
		}

		Button buyBtn = findViewById(R.id.songinfoview_buybtn);
		if(buyBtn != null) {
			buyBtn.setOnClickListener(gotoListener);
		}
		LinearLayout itemHoldr = findViewById(R.id.songinfoview_itemHolder);
		// The panel needs a non-null summary, plus either a non-empty summary or at least one
		// track. A null summary leads to the fallback message even when tracks exist.
		if(this.songInfo != null && this.songInfo.summary() != null && 
				(this.songInfo.summary().length() > 0 || (this.songInfo.tracks() != null && this.songInfo.tracks().size() > 0))) {
			
			int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
			LinearLayout.LayoutParams trackHoldrParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout trackHoldr = new LinearLayout(itemHoldr.getContext());
			trackHoldr.setOrientation(LinearLayout.VERTICAL);
			trackHoldr.setGravity(Gravity.CENTER_HORIZONTAL);
			trackHoldr.setLayoutParams(trackHoldrParams);
			trackHoldr.setBackgroundColor(0xff1c1c1c);
			LinearLayout.LayoutParams mWebParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			WebView mWebView = new WebView(trackHoldr.getContext());
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setLayoutParams(mWebParams);
			
			String trackHTML = "";
			if(this.songInfo.tracks() != null && this.songInfo.tracks().size() > 0) {
				// Each track becomes a numbered row with its text HTML-escaped, e.g. tracks
				// "Intro" and "A&B" give "1. Intro" and "2. A&amp;B".
				for(int i =0 ;i < this.songInfo.tracks().size(); i ++) {
					trackHTML += "<tr><td class='num' valign='top'>"+ (i+1) +". </td>";
					trackHTML += "<td class='show'>"+TextUtils.htmlEncode(String.valueOf(this.songInfo.tracks().get(i)))+"</td><tr>";
				}
			}
			String htmlStr = "<style>.sTag{color:#FFF;font-weight:bold;margin-bottom:5px;}" +
					"a{color:#717171;text-decoration:none;text-outline:none;}" +
					".sDesc{color:#717171;font-size:0.9em;}" +
					".num{color:#cefb3c;float:left;width:10%;font-size:0.9em;overflow:hidden;}" +
					".show{color:#717171;float:left;font-size:0.9em;width:auto;}" +
					".showblock{clear:both;overflow:hidden;width:100%;}</style>";
			if(this.songInfo.summary().length() > 0) {
				// Parsing with fromHtml and writing back with toHtml passes the summary through
				// Android's Spanned form, so only markup that conversion supports reaches the
				// page.
				htmlStr += "<div><div class='sTag'>Biography</div><div class='sDesc'>"+Html.toHtml(Html.fromHtml(this.songInfo.summary()))+"</div><br/>";
			}
			if(trackHTML.length() > 0) {
				htmlStr += "<div class='sTag'>Album Track List</div><table>"+trackHTML+"</table></div>";
			}
			// The body colour matches the holder's 0xff1c1c1c background, so the WebView blends
			// into it.
			htmlStr = "<html><head></head><body bgcolor='#1C1C1C'>"+htmlStr+"</body></html>";
			mWebView.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);
			Log.i("HTML TEXT",htmlStr);
			trackHoldr.addView(mWebView);
			itemHoldr.addView(trackHoldr);
		} else {
			// Fallback when there is no panel content: a single centred line with side and top
			// margins.
			LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayoutParams.rightMargin = 20;
			itemLayoutParams.leftMargin = 20;
			itemLayoutParams.topMargin = 50;
			if(itemHoldr != null){
				TextView tv = new TextView(itemHoldr.getContext());
				tv.setMaxLines(1);
				tv.setLines(1);
				tv.setTextColor(0xffcccccc);
				tv.setTextSize(14);
				tv.setGravity(Gravity.CENTER);
				tv.setTypeface(Typeface.DEFAULT);
				tv.setSingleLine();
				tv.setText("No information found for this Song.");
				itemHoldr.addView(tv, itemLayoutParams);
			}
		}
		

	}

	View.OnClickListener gotoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the buy-list screen with the current artist and song name as the "artist" and
			// "songname" extras.
			Intent i = new Intent(getApplicationContext(),AmazonBuyList.class);
			i.putExtra("artist", songInfo.artistName());
			i.putExtra("songname", songInfo.songName());
			startActivity(i);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onEvent("STATION_INFORMATION_VIEW");
	}
	
	protected void loadRadioImage(ImageView iv,String imgURL) {
		// Each call replaces currentTask, so only the latest download can be cancelled through it.
		this.currentTask = new DownloadImg(this, iv).execute(imgURL);
	}
	
	protected void cancelTask() {
		// cancel(true) also lets a download already running be interrupted.
		currentTask.cancel(true);
	}

	@Override
	public void cancelImgTask() {
		currentTask.cancel(true);
	}

	@Override
	public void loadThisImage() {

	}
	
	private void createWebView() {
		
	}
	
	
}
