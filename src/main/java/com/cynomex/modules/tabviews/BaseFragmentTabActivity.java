/*
 * A base FragmentActivity that routes menu choices and dialog results to the app's screens.
 * onCreate fetches the RadioPup application object. The menu key and the header_options view both
 * open CustomDialogActivity. onActivityResult then dispatches on the returned intent's action
 * string: it opens screens, shows settings prompts, or runs the feedback flow. Features that need
 * a station or weather location use a chain of steps: an alert carrying one action, then
 * SettingsView with a follow-up action, then a recheck that opens the feature. In the feedback
 * flow, onActivityResult builds mSummary and starts an IQLogCollector. Its callbacks call
 * startSendActivity, which mails the summary and any collected log file.
 */
package com.cynomex.modules.tabviews;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.View;

import com.cynomex.CustomDialog.CustomDialogActivity;
import com.cynomex.CustomDialog.CustomOKDialog;
import com.cynomex.CustomDialog.SettingsView;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.data.Consts;
import com.cynomex.modules.FeaturedView;
import com.cynomex.modules.GenreListView;
import com.cynomex.modules.Help;
import com.cynomex.modules.Info;
import com.cynomex.modules.LocalStationList;
import com.cynomex.modules.SleepTimerActivity;
import com.cynomex.modules.articles.RadioPupWebView;
import com.cynomex.radio.RadioPlayer;
import com.cynomex.services.StreamService;
import com.cynomex.utils.IQLogCollector;
import com.cynomex.videos.VideosGridView;

import java.io.File;
import java.util.ArrayList;

public class BaseFragmentTabActivity extends FragmentActivity implements View.OnClickListener,IQLogCollector.LogCatCallback
{
	protected RadioPup appObj;
	public String isFromWidget;
	public String appStateFromWidget;
	public int articleIndex;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appObj = (RadioPup)getApplication();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// finishActivity ends any activity this one started with QUIT_CODE. Processing of data
		// continues afterwards.
		if(requestCode == Consts.QUIT_CODE)
		{
			this.finishActivity(Consts.QUIT_CODE);
		}
		
		if(data != null)
		{
			String actionType = data.getAction();
			// A result without an action does nothing; later branches read data.getAction() again,
			// which returns this same value.
			if(actionType == null)
				return;
			
			if(actionType.equals("Feedback"))
			{
				appObj.setGAScreenTracking("Feedback Screen");
				Intent dialogIntent = 
						new Intent(getApplicationContext(),CustomOKDialog.class);
				
				// A Yes/No prompt whose action "share_device_settings" is handled by the next
				// branch when the dialog returns.
				dialogIntent.putExtra("showNo", true);
				dialogIntent.putExtra("NoLabel", "No, Thanks");
				dialogIntent.putExtra("OkLabel", "Yes");
				dialogIntent.putExtra("title", "Feedback");
				dialogIntent.putExtra("message", "May we include your device specifications with this feedback message to help resolve any technical issue you are having with the app?");
				dialogIntent.putExtra("action", "share_device_settings");
				startActivityForResult(dialogIntent,0);
			}
			else if(data.getAction().equals("share_device_settings"))
			{				
				 	mSummary="";
				
					// Every feedback summary starts with the app version and Android release;
					// device details are added only if the user answered OK.
					mSummary = "App Version : "+appObj.getVersionNumber()+"\n";
					mSummary += "Android : "+android.os.Build.VERSION.RELEASE+"\n";
					
					if (resultCode == Activity.RESULT_OK)
					{
						String lineSeparater = "\n";
						
						WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						
						mSummary = mSummary + "Device Configuration" +lineSeparater+
								 				"Model : " + android.os.Build.MODEL +lineSeparater+
								 				"Manufacturer : " + android.os.Build.MANUFACTURER +lineSeparater+
								 				"Brand : " + android.os.Build.BRAND +lineSeparater+
								 				"SDK Version : " + android.os.Build.VERSION.SDK +lineSeparater+
								 				"Network Type : " + appObj.getSignalType()+lineSeparater+
								 				"Signal Strength : " + appObj.getSignalCinrStrength()+lineSeparater+
								 				"Wifi Enabled : " + wifiMgr.isWifiEnabled()+lineSeparater ;
						 // The zip code is added only when location status is exactly "YES" and a
						 // zip is stored.
						 if(appObj.getLocationStatus().equals("YES") && !appObj.getZipCode().equals("")) {
							 mSummary = mSummary + "Zip: " + appObj.getZipCode() + lineSeparater ;
						 	}
						 mSummary = mSummary + 
								 "GPS : " + appObj.getLocationStatus() +lineSeparater+lineSeparater;
	
						 // Reuses an existing collector. Logs are collected on both answers, and
						 // only the summary text differs.
						 mLogCollector = mLogCollector == null ? new IQLogCollector(this) : mLogCollector;
						 mLogCollector.startTask();
					}
					else
					{
						mLogCollector = mLogCollector == null ? new IQLogCollector(this) : mLogCollector;
						mLogCollector.startTask();
					}
			}
			else if(data.getAction().equals("Settings"))
			{
				Intent i = new Intent(getApplicationContext(),SettingsView.class);
				i.putExtra("action", "settings_view");
				startActivityForResult(i, Consts.RETURN_CODE);
			}
			else if(data.getAction().equals("About the App"))
			{
				Intent i = new Intent(this,Info.class);
				startActivity(i);
			}
			else if(data.getAction().equals("Help"))
			{
				Intent i = new Intent(this,Help.class);
				startActivity(i);
			}
			else if(data.getAction().equals("Station Music Genres"))
			{
				Intent i = new Intent(this,GenreListView.class);
				i.putExtra("SHOW_HEADER", true);
				startActivity(i);
			}
			else if(data.getAction().equals("Videos"))
			{
				// An empty station URL shows a prompt with action "videos_change_your_settings".
				// That leads to SettingsView with "RA_CHECK_AND_SHOW_VIDEOS", which rechecks the
				// URL before opening videos.
				String localStationUrl = appObj.getSharedString("settingslocalstationurl");
				if(localStationUrl.equals(""))
				{
					this.showAlertDialog("My Videos",
							"Choose your radio station or news source by changing your settings.", 
							"videos_change_your_settings","Change Settings Now");
				}
				else
				{
					Intent i = new Intent(this,VideosGridView.class);
					startActivity(i);
				}
			}
			else if(data.getAction().equals("Sleep Timer"))
			{
				Intent i = new Intent(this,SleepTimerActivity.class);
				startActivity(i);
			}
			else if(data.getAction().equals("Favorites"))
			{
				Intent intent = 
						new Intent(this,FavoriteTabView.class);
						startActivity(intent);
			}
			else if(data.getAction().equals("Stations"))
			{
				Intent intent = 
						new Intent(this,LocalStationList.class);
				// Starts the station list as a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("location", true);
				startActivity(intent);
			}
			else if(data.getAction().equals("Browse A-Z"))
			{
				Intent intent = 
						new Intent(this,BrowseCitiesTabView.class);		
						startActivity(intent);
						
			}
			else if(data.getAction().equals("News"))
			{
				// Same gating as Videos, using the "news_change_your_settings" then
				// "RA_CHECK_AND_SHOW_NEWS" chain.
				String localStationUrl = appObj.getSharedString("settingslocalstationurl");
				if(localStationUrl.equals(""))
				{
					this.showAlertDialog("My News",
							"Choose your radio station or news source by changing your settings.", 
							"news_change_your_settings","Change Settings Now");
				}
				else
				{
					// Opens the news, using request code 347 like the options dialog.
					startActivityForResult(new Intent(this,ArticleTabView.class),347);
				}
			}
			else if(data.getAction().equals("Weather"))
			{
				Intent intent = null;
				String weatherLocation = appObj.getSharedString("settingsweatherlocation");
				
				if(weatherLocation.equals(""))
				{
					this.showAlertDialog("My Weather",
										 "Choose your weather source by changing your settings.", 
										 "RA_WEATHER_SHOW_SETTINGS","Change Settings Now");
				}
				else
				{
					intent = new Intent(this,RadioPupWebView.class);
					String lat = appObj.getSharedString("settingsweatherlatitude");
					String lon = appObj.getSharedString("settingsweatherlongitude");
					// Fills the placeholders, so a latitude of "1.5" and longitude of "2.5" give
					// "lat=1.5&lon=2.5".
					String webUrl = "lat=%latitude%&lon=%longitude%".replace("%latitude%",lat).replace("%longitude%", lon);
					intent.putExtra("linkUrl", webUrl);
					intent.putExtra("mode", "weather");
					startActivityForResult(intent,Consts.RETURN_CODE);
				}

			}
			else if(data.getAction().equals("Now Playing"))
			{
				Intent i = new Intent(this, RadioPlayer.class);
				i.putExtra("FromStatusBar", true );
				startActivity(i);				
			}
			else if(data.getAction().equals("Main"))
			{
				//Close all the activities and send the user to main page.
				Intent intent = new Intent(this,FeaturedView.class);
				// CLEAR_TOP brings an existing FeaturedView forward and finishes the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if(data.getAction().equals("Quit Application"))
			{
				quitTheApp();
			}
			else if(data.getAction().equals("news_change_your_settings"))
			{
				Intent i = new Intent(this,SettingsView.class);
				i.putExtra("action", "RA_CHECK_AND_SHOW_NEWS");
				i.putExtra("currentView", "My News");
				startActivityForResult(i,Consts.RETURN_CODE); 
			}
			else if(data.getAction().equals("RA_CHECK_AND_SHOW_NEWS"))
			{
				String localStationUrl = appObj.getSharedString("settingslocalstationurl");
				// Opens news only if the settings screen actually stored a station URL; otherwise
				// nothing happens.
				if(!localStationUrl.equals(""))
				{
					Intent i = new Intent(this,ArticleTabView.class);
					startActivity(i);
				}
			}
			else if(data.getAction().equals("RA_WEATHER_SHOW_SETTINGS"))
			{
				Intent i = new Intent(this,SettingsView.class);
				i.putExtra("action", "weather_change_your_settings");
				i.putExtra("currentView", "Weather");
				startActivityForResult(i,Consts.RETURN_CODE);
			}
			else if(data.getAction().equals("weather_change_your_settings"))
			{
				String weatherLocation = appObj.getSharedString("settingsweatherlocation");
				if(!weatherLocation.equals(""))
				{
					Intent intent = new Intent(this,RadioPupWebView.class);
					String lat = appObj.getSharedString("settingsweatherlatitude");
					String lon = appObj.getSharedString("settingsweatherlongitude");
					String webUrl = "lat=%latitude%&lon=%longitude%".replace("%latitude%",lat).replace("%longitude%", lon);
					intent.putExtra("mode", "weather");
					intent.putExtra("linkUrl", webUrl);
					startActivity(intent);
				}
			}
			else if(data.getAction().equals("videos_change_your_settings"))
			{
				Intent i = new Intent(this,SettingsView.class);
				i.putExtra("action", "RA_CHECK_AND_SHOW_VIDEOS");
				i.putExtra("currentView", "My News");
				startActivityForResult(i,Consts.RETURN_CODE); 
			}
			else if(data.getAction().equals("RA_CHECK_AND_SHOW_VIDEOS"))
			{
				String localStationUrl = appObj.getSharedString("settingslocalstationurl");
				if(!localStationUrl.equals(""))
				{
					Intent i = new Intent(this,VideosGridView.class);
					startActivity(i);
				}
			}
		}
	}

	/**
	 * mSummary is written in onActivityResult and read by startSendActivity. mLogFile is set only
	 * by onResult, so it keeps an earlier log file if a later collection fails.
	 */
	private String mSummary;
	private File mLogFile;
	/**
	 * Created lazily for the first feedback request and then reused; this activity receives its
	 * callbacks.
	 */
	private IQLogCollector mLogCollector;/**
	 *Opens the options dialog (Settings/Help/Feedback/...) instead of the options menu.
	 *@return always false, so the system menu is not shown
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Launched on each menu preparation; the choice returns under REQUEST_CODE and is routed
		// by its action in onActivityResult.
		Intent intent = new Intent(getApplicationContext(),CustomDialogActivity.class);
		startActivityForResult(intent,CustomDialogActivity.REQUEST_CODE);
		return false;
	}

	/**
	 *Quits the App.
	 *Take user to FeaturedView and Stream will be stopped 
	 *Quit Option in the Options Menu also uses this method
	 */
	public void quitTheApp() {
		// Asks the stream service to stop playback before leaving.
		Intent intent = new Intent(this,StreamService.class);
		intent.setAction("com.cynomex.ACTION_PLAYER_STOP");
		startService(intent);
		
		// Returns to FeaturedView with the QUIT flag stored, unless this activity is FeaturedView
		// itself or the app state is "destroy".
		if((!(this.getClass().equals(FeaturedView.class))) && (!(appObj.getAppState().equals("destroy"))))
		{
			Intent i = new Intent(this,FeaturedView.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			appObj.setSharedData("QUIT",true);
			startActivity(i);
		}
		
		Handler handler = new Handler();
		// The notification is cancelled 1000 ms later on this thread's handler, while finish below
		// runs right away.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				NotificationManager notificationManager = 
						(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(StreamService.NOTIFICATION_ID);
			}
		}, 1000);
		finish();
	}

	/**
	 * Generic Alert Dialog
	 */
	public void showAlertDialog(String title,String message,String action)
	{
		// The shorter overloads default to an empty OK caption, no No button, an empty No caption
		// and a non-modal dialog.
		this.showAlertDialog(title, message, action, "",false,"");
	}
	
	/**
	 * Generic Alert Dialog
	 */
	public void showAlertDialog(String title,String message,String action,String okCaption)
	{
		this.showAlertDialog(title, message, action, okCaption,false,"");
	}
	
	/**
	 * Generic Alert Dialog
	 */
	public void showAlertDialog(String title,String message,String action,String okCaption,boolean showNo,String noCaption) 
	{
		this.showAlertDialog(title, message, action, okCaption,showNo,noCaption,false);
	}
	
	public void showAlertDialog(String title,String message,String action,String okCaption,boolean showNo,String noCaption,boolean isModal)
	{
		Intent dialogIntent = 
				new Intent(getApplicationContext(),CustomOKDialog.class);
		
		dialogIntent.putExtra("showNo", showNo);
		dialogIntent.putExtra("NoLabel", noCaption);
		dialogIntent.putExtra("OkLabel", okCaption);
		dialogIntent.putExtra("isModal",isModal);
		dialogIntent.putExtra("title", title);
		dialogIntent.putExtra("message", message);
		dialogIntent.putExtra("action", action);
		// Uses request code 0; the chosen action comes back through onActivityResult, which
		// handles it by its action string.
		startActivityForResult(dialogIntent,0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The header view exists only in some subclass layouts, so the listener is attached when
		// present and re-attached on each resume.
		if(findViewById(R.id.header_options) != null)
			findViewById(R.id.header_options).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Opens the same options dialog as the menu key.
		if(v.getId() == R.id.header_options){
			startActivityForResult(new Intent(getApplicationContext(),CustomDialogActivity.class),CustomDialogActivity.REQUEST_CODE);
		}
	}

	@Override
	public void onLogTaskError(String result) {
		// Sends even when log collection fails, attaching mLogFile only if an earlier run set it.
		startSendActivity();
	}

	@Override
	public void onResult(File logFile) {
		mLogFile = logFile;
		startSendActivity();
	}
	private void startSendActivity()
	{
		// SEND_MULTIPLE allows EXTRA_STREAM to hold a list of attachment URIs.
		Intent sendIntent=new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, mSummary);
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Enter Subject...");

		String[] mail_ids={"feedback@mail.example"};
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mail_ids);

		if(mLogFile != null)
		{
			ArrayList<Uri> uris = new ArrayList<Uri>();
			// The log is shared through a FileProvider with authority package name plus
			// ".fileprovider", and the read-URI flag lets the receiving mail app open it.
			uris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mLogFile));
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		
		// A chooser lets the user pick which app sends the message.
		startActivity(Intent.createChooser(sendIntent, "Title:"));
	}
}
