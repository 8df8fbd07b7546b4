/*
 * Shows a station's video feed as a thumbnail grid and opens a tapped video in whatever app
 * handles ACTION_VIEW for its URL. onCreate starts LoadVideosTask, and its result comes back
 * through populateGallery, which fills the grid or shows an error. If the radio stream is running,
 * a tap first asks through CustomOKDialog, and on OK onActivityResult stops StreamService and
 * opens the video. The tapped position survives recreation through the saved state, and
 * openVideoOnLoad holds back the opening until the reloaded feed arrives.
 */
package com.cynomex.videos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.cynomex.CustomDialog.CustomOKDialog;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.VideoThumbAdapter;
import com.cynomex.data.VideoData;
import com.cynomex.interfaces.ListViewInterface;
import com.cynomex.services.StreamService;

import java.util.LinkedList;

public class VideosGridView extends RadioPupActivity implements ListViewInterface {

	private GridView gridview;
	private TextView errorTxt;
	private String galleryUrl;
	private LinkedList<VideoData> videoData;
	/**
	 * This is the index into videoData of the last tapped thumbnail.
	 */
	private int currentSelectedItemPosition;
	/**
	 * It is set when the alert's OK arrives before any feed is loaded, and populateGallery then
	 * opens the video.
	 */
	private boolean openVideoOnLoad;
	private LoadVideosTask loadVideosTask;
	private PublisherAdView adView;
	View.OnClickListener onItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("VIDEO GALLERY GRID VIEW");
		appObj.setGAScreenTracking("Videos Screen");
		setContentView(R.layout.gallerygrid);
		errorTxt = findViewById(R.id.gGridErrorText);
		errorTxt.setText("No Videos Available");
		gridview = findViewById(R.id.gallery_gridview);
		// after a rotation, the video tapped before it, whose alert may still answer
		if (savedInstanceState != null)
			currentSelectedItemPosition = savedInstanceState.getInt("currentSelectedItemPosition");
		
		(loadVideosTask = new LoadVideosTask(this)).execute(appObj.getSharedString("settingslocalstationurl") + dataObj.videosAPI);
		

	}
	
	/**
	 * Hides the sponsor area and adds a banner for the station's DFP path with "/news" appended,
	 * so "a/b" becomes "a/b/news". The area is shown again only once an ad loads, so a failed load
	 * leaves it hidden.
	 */
	private void loadDFPBannerAD() {
	    			
		findViewById(R.id.sponsorlayout).setVisibility(View.GONE);	
  
		String DFPBannerID = appObj.getSharedString("SETTINGS_LOCAL_STATION_DFPPATH");
		DFPBannerID = DFPBannerID+"/news";
		Log.i(LOG_TAG, "ADUNITID : "+DFPBannerID);
		
		adView = new PublisherAdView(VideosGridView.this);
		adView.setAdUnitId(DFPBannerID);
		adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER);
		
    	RelativeLayout layout = findViewById(R.id.sponsorlayout);
        layout.addView(adView);
        
    	PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
    	
    	adView.loadAd(adRequest);
    	
    	adView.setAdListener(new AdListener()
    	{
    		
    		@Override
    		public void onAdFailedToLoad(int errorCode) {
    			super.onAdFailedToLoad(errorCode);
    		}
    		
    		@Override
    		public void onAdLoaded()
    		{
    			super.onAdLoaded();
    			
    			findViewById(R.id.sponsorlayout).setVisibility(View.VISIBLE);	
            	
    		}
    	});
	}
	
	
	/**
	 * Any positive errorCode takes priority. Only the connection, timeout, parser and
	 * URL-not-found codes raise a toast, and the grid and error text are left as they were. With
	 * no error, a non-empty list replaces videoData and fills the grid, while null or empty shows
	 * the error text.
	 */
	public void populateGallery(LinkedList<VideoData> data, int errorCode){
		if(errorCode > 0){
		 if(errorCode == RadioPup.CONNECTION_ERR){
			 showToast("Internet not available.");
		 }else if(errorCode == RadioPup.TIMEOUT_ERR || errorCode == RadioPup.PARSER_ERR
				 || errorCode == RadioPup.URL_NOT_FOUND_ERR){
			 showToast("Service not available");
			 
		 }
		}else if(data != null && data.size()>0){
			videoData = data;
			// videoData has to be assigned first, because openVideo indexes into it.
			if (openVideoOnLoad)
				openVideo();
			errorTxt.setVisibility(View.INVISIBLE);
			gridview.setVisibility(View.VISIBLE);
			VideoThumbAdapter galleryAdapter = new VideoThumbAdapter(this, data.toArray());
			gridview.setAdapter(galleryAdapter);
			// Grid positions equal list indices, since the adapter gets data.toArray() in list
			// order.
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View imgView,
						int position, long id) {
					onImageClick(position);
				}

			});

		}else{
			errorTxt.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The position is stored before the alert because onActivityResult gets no position back and
	 * reads this field.
	 */
	protected void onImageClick(int position) {
		this.currentSelectedItemPosition = position;
		if(appObj.getServiceStarted()){
			Intent intent = new Intent(getApplicationContext(), CustomOKDialog.class);
			intent.putExtra("showNo",true);
			intent.putExtra("NoLabel", "Cancel");
			intent.putExtra("OkLabel", "Ok");
			intent.putExtra("title", "Video Alert");
			intent.putExtra("message", "Viewing this video will interrupt your radio stream");
			// onActivityResult acts only when the returned Intent's action is "video_alert".
			intent.putExtra("action","video_alert");
			startActivityForResult(intent, 0);
		}else{
			openVideo();
		}
	}

	private void openVideo() {
		FlurryAgent.onEvent("VIDEO GALLERY VIDEO CLICKED");
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// Callers reach this only once videoData has been set.
		String videoPath = videoData.get(currentSelectedItemPosition).mediaUrl();
		
		if(videoPath.indexOf("http://youtu.be/") != -1 ){
			videoPath = videoPath.substring(videoPath.lastIndexOf("/")+1);
			videoPath = "http://www.youtube.com/v/"+videoPath;
			
		}else if(videoPath.indexOf("http://www.youtube.com/watch?v=") != -1 ){
			videoPath = videoPath.substring(videoPath.lastIndexOf("v=")+2);
			videoPath = "http://www.youtube.com/v/"+videoPath;
			
		}
		
	    intent.setData(Uri.parse(videoPath));
		startActivity(intent);
		
	}

	@Override
	public void onClickRow(String url) {
		
		
	}

	public boolean isTaskFinished() {
		return false;
	}

	@Override
	public void cancelImgTask() {
		
	}
	
	/**
	 * Only a "video_alert" result with RESULT_OK is handled here. Cancel, or any other result code
	 * for that alert, falls through to super along with null data, and a "Videos" action is
	 * swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(data != null){
			String action = data.getAction();
			if(action != null && action.equals("video_alert")){
				if( resultCode == RESULT_OK){
					// Stop the radio stream before playing the video
					Intent service = new Intent(VideosGridView.this, StreamService.class);
					service.setAction("com.cynomex.ACTION_PLAYER_STOP");
					startService(service);
					// a screen remade by a rotation opens it once its feed is in
					if (videoData == null)
						openVideoOnLoad = true;
					else
						openVideo();
					return;
				}
			}else if("Videos".equals(action)){
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the position is saved, not videoData, so the feed is fetched again after
		// recreation.
		outState.putInt("currentSelectedItemPosition", currentSelectedItemPosition);
	}

	@Override
	protected void onDestroy() {
		// the feed's task and its progress dialog go with this screen
		loadVideosTask.cancel(false);
		// The dialog is dismissed here because onPostExecute, which would normally close it, no
		// longer runs after cancel.
		if (loadVideosTask.dialog != null && loadVideosTask.dialog.isShowing())
			loadVideosTask.dialog.dismiss();
		super.onDestroy();
	}

}
