/*
 * Shows one station's details read from the "radioPupPrefsFile" preferences, with missing keys
 * read as empty strings. The station image is downloaded into an ImageView by DownloadImg, and the
 * task is kept in currentTask so cancelTask and cancelImgTask can cancel it. The tag line, long
 * description and an optional show table are combined into HTML shown in a WebView. A button opens
 * stationURL through ACTION_VIEW, and it is removed when no URL is stored.
 */
package com.cynomex.modules;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.interfaces.ActivityInterface;
import com.cynomex.utils.imageLoader.DownloadImg;

public class StationView extends RadioPupActivity implements ActivityInterface {

	/**
	 * Set by loadRadioImage in onCreate; both cancel methods call it without a null check, so they
	 * rely on that having run.
	 */
	protected AsyncTask<String, Void, Bitmap> currentTask;
	
	private String stationURL;
	
	
	@Override
  	public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	FlurryAgent.onEvent("STATION_INFORMATION_VIEW");
    	appObj.setGAScreenTracking("Station Info Screen");
		// station vars
    	SharedPreferences radioPupPrefs = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);
      	String streamURL = radioPupPrefs.getString("streamURL", "");
    	String stationID = radioPupPrefs.getString("stationID", "");
    	String stationName = radioPupPrefs.getString("stationName", "");
    	String mountID = radioPupPrefs.getString("mountID", "");
    	String tagLine = radioPupPrefs.getString("tagLine", "");
    	String descLong = radioPupPrefs.getString("descLong", "");
    	stationURL = radioPupPrefs.getString("stationURL", "");
    	String stationImage = radioPupPrefs.getString("stationImgBig", "");
    	String showInfo = radioPupPrefs.getString("showInfo", "");
    	// The layout must be set before the findViewById calls below.
    	setContentView(R.layout.stationview);

    	// station image
    	loadRadioImage(findViewById(R.id.stationView_stationimage), stationImage);
    	
    	// build webview into a list
    	LinearLayout webHolder = findViewById(R.id.stationView_webHolder);
    	LinearLayout.LayoutParams stationParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		stationParms.rightMargin=20;
		stationParms.leftMargin=20;
		stationParms.bottomMargin=10;
    	WebView  stationView = new WebView(webHolder.getContext());
    	stationView.setVerticalScrollBarEnabled(false);
    	stationView.setLayoutParams(stationParms);
    	String stationWebHTML ="<style>.sTag{color:#FFF;font-weight:bold;margin-bottom:5px;}a{color:#717171;text-decoration:none;text-outline:none;}.sDesc{color:#717171;font-size:0.9em;}.time{color:#cefb3c;float:left;width:22%;overflow:hidden;}.show{color:#717171;float:left;width:auto;}.showblock{clear:both;overflow:hidden;width:100%;}</style><div><div class='sTag'>"+tagLine+"</div><div class='sDesc'>"+descLong+"</div><br/>";
    	// showInfo is placed inside a table, so it is expected as row markup; when it is empty,
    	// only the outer div is closed.
    	if (showInfo.length() > 0)
    		stationWebHTML += "<div class='sTag'>Shows</div><table>" + showInfo + "</table></div>";
    	else 
    		stationWebHTML += "</div>";
    	stationWebHTML = "<html><head></head><body bgcolor='#1C1C1C'>" + stationWebHTML + "</body></html>";
    	// With a null base URL the string itself is rendered as UTF-8 HTML.
    	stationView.loadDataWithBaseURL(null, stationWebHTML, "text/html", "utf-8", null);
    	webHolder.addView(stationView);
    	
    	// if no link then remove button
    	ImageButton goLinkBtn = findViewById(R.id.stationView_goBtn);
    	// A missing or empty URL removes the button, so gotoListener is never attached without a
    	// link.
    	if (stationURL == null || stationURL.length() == 0)
    		((LinearLayout) findViewById(R.id.stationView_contentHolder)).removeView(goLinkBtn);
    	else 
    		goLinkBtn.setOnClickListener(gotoListener);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onEvent("STATION_INFORMATION_VIEW");
	}
	
	protected void loadRadioImage(ImageView imageView, String imageUrl){
		currentTask = new DownloadImg(this, imageView).execute(imageUrl);
	}
	
	// opens the station's web page
	View.OnClickListener gotoListener = new View.OnClickListener() {
		
		// Hands the stored URL to whichever app handles ACTION_VIEW for it.
		public void onClick(View v) {
			Intent gotoLink = new Intent(Intent.ACTION_VIEW,
			        Uri.parse(stationURL));
			  startActivity(gotoLink);
		}
	};
	
	protected void cancelTask() {
		currentTask.cancel(true);
    }

	@SuppressWarnings("unused")
	private void createWebView() {
		
	}

	@Override
	public void loadThisImage() {
		
	}

	@Override
	public void cancelImgTask() {
		currentTask.cancel(true);
		
	}
	


}
