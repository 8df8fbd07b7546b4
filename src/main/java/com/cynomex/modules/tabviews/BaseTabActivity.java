/*
 * Turns picks from the options dialog, alert dialogs and settings screens into navigation, as the
 * shared base for tab screens. onActivityResult reads each returned Intent's action string and
 * opens a screen, shows a follow-up dialog or quits. Some of those follow-ups are started for a
 * result, so their answers come back through the same method. The feedback path fills mSummary and
 * starts IQLogCollector; its callbacks, onResult and onLogTaskError, then open a send chooser
 * carrying that text and any log file. quitTheApp stops playback, returns to FeaturedView, clears
 * the notification a second later and finishes this screen.
 */
package com.cynomex.modules.tabviews;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

public class BaseTabActivity extends TabActivity implements View.OnClickListener,IQLogCollector.LogCatCallback
{
	/**
	 * Set in onCreate, so every handler below depends on onCreate having run first.
	 */
	protected RadioPup appObj;
	public int articleIndex;
	public String isFromWidget;
	public String appStateFromWidget;
	/**
	 * Created on first feedback request and reused on later ones.
	 */
	private IQLogCollector mLogCollector;
	/**
	 * Written only by onResult and never cleared, so a later failed collection still attaches the
	 * file from an earlier run.
	 */
	private File mLogFile;
	/**
	 * Built in onActivityResult before the collector starts, and read later by startSendActivity
	 * when a collector callback fires.
	 */
	private String mSummary;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		appObj = (RadioPup)getApplication();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {      
	    	
		// finishActivity closes any child this activity started with QUIT_CODE.
		if(requestCode==Consts.QUIT_CODE)
		{
			finishActivity(Consts.QUIT_CODE);
		}
		// The options dialog is started with request code 347 from both the menu key and the
		// header button, and the picked item comes back as the result Intent's action; this
		// screen's own dialogs use 0 and settings RETURN_CODE. This check runs even when the
		// QUIT_CODE branch above has already matched.
		if( requestCode == CustomDialogActivity.REQUEST_CODE  || requestCode == 107 || requestCode == 0 || requestCode == Consts.RETURN_CODE )
		{
			if(data!=null)
			{
				String action = data.getAction();
				
				// A result whose Intent has no action is ignored.
				if(action == null)
					return;
				
				// Feedback shows a Yes/No dialog whose action comes back as share_device_settings
				// under request code 0; the next branch uses resultCode to tell Yes (RESULT_OK)
				// from No.
				if (action.equals("Feedback")) 
				{
					appObj.setGAScreenTracking("Feedback Screen");
					
					Intent intent = new Intent(getApplicationContext(),CustomOKDialog.class);
					
					intent.putExtra("showNo", true);
					intent.putExtra("NoLabel", "No, Thanks");
					intent.putExtra("OkLabel", "Yes");
					intent.putExtra("title", "Feedback");
					intent.putExtra("message", "May we include your device specifications with this feedback message to help resolve any technical issue you are having with the app?");
					intent.putExtra("action", "share_device_settings");
					startActivityForResult(intent, 0);
				}
				else if (data.getAction().equals("share_device_settings")) 
				{
					// Every summary starts with the app version and Android release; device
					// details are added only when the user chose Yes.
					mSummary="";
					mSummary = "App Version : " + appObj.getVersionNumber() +"\n";
					mSummary += "Android : " + android.os.Build.VERSION.RELEASE +"\n";
					
					if(resultCode == Activity.RESULT_OK)
					{
						WifiManager mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						
						mSummary += "Device Configuration\n"+ 
								"Model : " +Build.MODEL + "\n"+ 
								"Manufacturer : " +Build.MANUFACTURER + "\n" +
								"Brand : " +Build.BRAND + "\n" +
								"SDK Version : " +Build.VERSION.SDK + "\n" +
								"Network Type : " +appObj.getSignalType() + "\n" +
								"Signal Strength : " +appObj.getSignalCinrStrength() + "\n" +
								"Wifi Enabled : " +mainWifi.isWifiEnabled() + "\n";
							
						// The zip line is added only when location status is exactly "YES" and the
						// zip is non-empty; for status "NO" only the GPS line follows.
						if (appObj.getLocationStatus().equals("YES")) 
						{
							if(!appObj.getZipCode().equals(""))
								mSummary += "Zip: "+appObj.getZipCode()+"\n";
						}
						mSummary += "GPS : " +appObj.getLocationStatus()+"\n\n";
						
						// The log collection result comes back through onResult or onLogTaskError,
						// and both open the send chooser.
						mLogCollector =null== mLogCollector ? new IQLogCollector(this) : mLogCollector;
						mLogCollector.startTask();
					}
					else
					{
						// On No the same log collection runs, but the summary holds only the
						// version lines.
						mLogCollector =null== mLogCollector ? new IQLogCollector(this) : mLogCollector;
						mLogCollector.startTask();
					}	
				}
				else if(action.equals("Settings"))
				{
					Intent intent = new Intent(getApplicationContext(),SettingsView.class);
					intent.putExtra("action", "settings_view");
					startActivityForResult(intent,Consts.RETURN_CODE);
				}
				else if(action.equals("About the App"))
				{
					Intent intent = new Intent(this,Info.class);
					startActivity(intent);
				}
				else if(action.equals("Help"))
				{
					Intent intent = new Intent(this,Help.class);
					startActivity(intent);
				}
				else if(action.equals("Station Music Genres"))
				{
					Intent intent = new Intent(this,GenreListView.class);
					intent.putExtra("SHOW_HEADER", true);
					startActivity(intent);
				}
				else if(action.equals("Videos"))
				{
					// Videos need a saved station url; with none, the alert's action
					// videos_change_your_settings comes back under request code 0 and opens
					// settings.
					String localStationUrl = appObj.getSharedString("settingslocalstationurl");
					
					if(localStationUrl.equals(""))
					{
						showAlertDialog("My Videos", "Choose your radio station or news source by changing your settings.", 
							"videos_change_your_settings",	"Change Settings Now");
					}
					else
					{
						Intent intent = new Intent(this,VideosGridView.class);
						startActivity(intent);
					}
				}
				else if(action.equals("Sleep Timer"))
				{
					Intent intent = new Intent(this,SleepTimerActivity.class);
					startActivity(intent);
				}
				else if(action.equals("Favorites"))
				{
					Intent intent = new Intent(this,FavoriteTabView.class);
					startActivity(intent);
				}
				else if(action.equals("Stations"))
				{	
					Intent sub = new Intent(this,LocalStationList.class);
					// The station list is started with FLAG_ACTIVITY_NEW_TASK, unlike the other
					// screens opened here.
					sub.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sub.putExtra("location", true);
					startActivity(sub);			
				}
				else if(action.equals("Browse A-Z"))
				{
					Intent sub = new Intent(this,BrowseCitiesTabView.class);
					startActivity(sub);			
				}
				else if(action.equals("News"))
				{
					String localStationUrl = appObj.getSharedString("settingslocalstationurl");
					
					if(localStationUrl.equals(""))
					{
						showAlertDialog("My News", "Choose your radio station or news source by changing your settings.", 
								"news_change_your_settings",	"Change Settings Now");
					}
					else
					{
						// Opens the news under request code 347, so menu picks made there are
						// dispatched the same way.
						Intent sub = new Intent(this,ArticleTabView.class);
						startActivityForResult(sub,347);
					}
				}
				else if(action.equals("Weather"))
				{
					// Weather needs a saved location; otherwise the alert leads to
					// RA_WEATHER_SHOW_SETTINGS.
					String weatherLocation = appObj.getSharedString("settingsweatherlocation");
					
					if(weatherLocation.equals(""))
					{
						showAlertDialog("My Weather", "Choose your weather source by changing your settings.", 
								"RA_WEATHER_SHOW_SETTINGS",	"Change Settings Now");
					}
					else
					{
						Intent sub = new Intent(this,RadioPupWebView.class);
						
						// Builds only a query string from the saved coordinates; for latitude
						// "40.7" and longitude "-74.0" it gives "lat=40.7&lon=-74.0".
						String strURL = "lat=%latitude%&lon=%longitude%".replace("%latitude%", appObj.getSharedString("settingsweatherlatitude"));
						strURL = strURL.replace("%longitude%", appObj.getSharedString("settingsweatherlongitude"));
						
						sub.putExtra("linkUrl", strURL);
						sub.putExtra("mode", "weather");
						startActivityForResult(sub,Consts.RETURN_CODE);
					}
				}
				else if(action.equals("Now Playing"))
				{
					Intent sub = new Intent(this,RadioPlayer.class);
					sub.putExtra("FromStatusBar", true);
					startActivity(sub);
				}
				else if(action.equals("Main"))
				{
					Intent intent = new Intent(this,FeaturedView.class);
					// CLEAR_TOP brings back an existing FeaturedView and removes the screens above
					// it instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(action.equals("Quit Application"))
				{
					quitTheApp();
				}
				else if(action.equals("news_change_your_settings"))
				{
					// Settings is opened under RETURN_CODE, so an Intent it returns with action
					// RA_CHECK_AND_SHOW_NEWS is handled by the branch below.
					Intent sub = new Intent(this, SettingsView.class);
					sub.putExtra("action", "RA_CHECK_AND_SHOW_NEWS");
					sub.putExtra("currentView", "My News");
					startActivityForResult(sub,Consts.RETURN_CODE);
				}
				else if(action.equals("RA_CHECK_AND_SHOW_NEWS"))
				{
					// Checks the url again after settings, because the user may have left it
					// empty; in that case nothing opens.
					String localStationUrl = appObj.getSharedString("settingslocalstationurl");
								
					if(!localStationUrl.equals(""))
					{
						// Unlike the News item, this opens the news without a request code, so
						// its menu results are not routed back here.
						Intent intent = new Intent(this,ArticleTabView.class);
						startActivity(intent);
					}
				}
				else if(action.equals("RA_WEATHER_SHOW_SETTINGS"))
				{
					Intent intent = new Intent(this, SettingsView.class);
					intent.putExtra("action", "weather_change_your_settings");
					intent.putExtra("currentView", "Weather");
					startActivityForResult(intent,Consts.RETURN_CODE);
				}
				else if(action.equals("weather_change_your_settings"))
				{
					// Same coordinate query as the Weather branch, but started without a request
					// code.
					String weatherLocation = appObj.getSharedString("settingsweatherlocation");
					
					if(!weatherLocation.equals(""))
					{
						Intent sub = new Intent(this,RadioPupWebView.class);
						
						String strURL = "lat=%latitude%&lon=%longitude%".replace("%latitude%", appObj.getSharedString("settingsweatherlatitude"));
						strURL = strURL.replace("%longitude%", appObj.getSharedString("settingsweatherlongitude"));
						
						sub.putExtra("mode", "weather");
						sub.putExtra("linkUrl", strURL);
						startActivity(sub);
					}
				}	
				else if(action.equals("videos_change_your_settings"))
				{
					Intent intent = new Intent(this, SettingsView.class);
					intent.putExtra("action", "RA_CHECK_AND_SHOW_VIDEOS");
					intent.putExtra("currentView", "My News");
					startActivityForResult(intent,Consts.RETURN_CODE);
				}
				else if(action.equals("RA_CHECK_AND_SHOW_VIDEOS"))
				{
					String localStationUrl = appObj.getSharedString("settingslocalstationurl");
								
					if(!localStationUrl.equals(""))
					{
						Intent intent = new Intent(this,VideosGridView.class);
						startActivity(intent);
					}
				}			
			}
		}
	}
	
	
	/**
	 * Sends a stop action to StreamService so playback ends even though this activity is
	 * finishing.
	 */
	public void quitTheApp()
	{
		Intent serviceIntent = new Intent(this, StreamService.class);
		serviceIntent.setAction("com.cynomex.ACTION_PLAYER_STOP");
		startService(serviceIntent);
		
		// Relaunches FeaturedView with the QUIT shared flag set, unless this already is
		// FeaturedView or the app state is "destroy".
		if(!getClass().equals(FeaturedView.class) && !appObj.getAppState().equals("destroy"))
		{
			
			Intent intent = new Intent(this,FeaturedView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			appObj.setSharedData("QUIT", true);
			startActivity(intent);
		}
		
		// The Handler is tied to the calling thread's looper, and the cancel runs one second after
		// the stop request and after finish().
		final Handler handler = new Handler();
		handler.postDelayed((new Runnable() 
		{
			public void run() 
			{
				// Remove the status bar notification once the app is quitting
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    mNotificationManager.cancel(StreamService.NOTIFICATION_ID);						
			}
		}), 1000);
		
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//To be called from all children when the options button is pressed
		Intent intent = new Intent(getApplicationContext(),CustomDialogActivity.class);
	    startActivityForResult(intent,CustomDialogActivity.REQUEST_CODE); 
		// Returning false keeps the system menu from showing; the custom dialog started above
		// stands in for it.
		return false;
	}
	
	/**
	 * The shorter overloads fill in defaults: empty OK label, no No button, empty No label, not
	 * modal.
	 */
	public void showAlertDialog(String title, String msg, String strAction)
	{
		showAlertDialog(title, msg, strAction, "", false, "");
	}
	
	public void showAlertDialog(String title, String msg, String strAction,String okBtnText)
	{
		showAlertDialog(title, msg, strAction, okBtnText, false, "");
	}
	
	public void showAlertDialog(String title, String msg, String strAction,String okBtnText, boolean isShowNo, String noBtnText)
	{
		showAlertDialog(title, msg, strAction, okBtnText, isShowNo, noBtnText, false);
	}
	
	/**
	 * Results from this dialog come back with request code 0.
	 */
	public void showAlertDialog(String title, String msg, String strAction,String okBtnText, boolean isShowNo, String noBtnText, boolean isModal)
	{
		Intent dialogIntent = new Intent(getApplicationContext(),CustomOKDialog.class);
		dialogIntent.putExtra("showNo", isShowNo);
		dialogIntent.putExtra("NoLabel", noBtnText);
		dialogIntent.putExtra("OkLabel", okBtnText);
		dialogIntent.putExtra("isModal", isModal);
		
		dialogIntent.putExtra("title", title);
		dialogIntent.putExtra("message", msg);
		dialogIntent.putExtra("action", strAction);
		startActivityForResult(dialogIntent, 0);	
	}

	public void onClick(View v) 
	{
		// The header options button opens the same dialog as the menu key, so both come back
		// through onActivityResult.
		if(v.getId()==R.id.header_options)
		{
			Intent intent = new Intent(getApplicationContext(),CustomDialogActivity.class);
			startActivityForResult(intent,CustomDialogActivity.REQUEST_CODE);
		}
		
	}
	
	@Override
	public void onLogTaskError(String msg) {
		 // On a collection error the chooser still opens with the summary, and with an earlier log
		 // file if one was kept.
		 startSendActivity();
		
	}

	@Override
	public void onResult(File file) {
		mLogFile=file;
		startSendActivity();		
	}
	
	
	private void startSendActivity()
	{
		// ACTION_SEND_MULTIPLE is used so the optional log file can go into EXTRA_STREAM as a
		// list.
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_TEXT, mSummary);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Enter Subject...");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example"});
		
		if(null != mLogFile)
		{          
            ArrayList<Uri> uris = new ArrayList<Uri>();
            // The file is shared through a content Uri from the FileProvider with authority
            // packageName + ".fileprovider", and the flag below lets the receiving app read it.
            uris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mLogFile));
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);    
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
		}

		// Wraps the send in a chooser so the user picks the sending app.
		startActivity(Intent.createChooser(emailIntent,"Title:"));
	}
	
}
