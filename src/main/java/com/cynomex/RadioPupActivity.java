/*
 * Base activity that the app's screens extend, giving them shared lifecycle bookkeeping, a network
 * check, a location permission request, a popup menu, alert dialogs and feedback and tweet
 * helpers. onStart and onPause write a state string onto the application object, and onCreate
 * checks the network before it asks for location. The header options button and the menu key both
 * open CustomDialogActivity. Its result, and the results of the dialogs started here, come back to
 * onActivityResult, which routes by the returned intent's action to a screen, a settings prompt or
 * the feedback flow. Feedback builds a text summary and runs IQLogCollector, whose callbacks open
 * a send chooser carrying the summary and any log file.
 */
package com.cynomex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.comscore.instrumentation.InstrumentedFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.cynomex.CustomDialog.CustomDialogActivity;
import com.cynomex.CustomDialog.CustomOKDialog;
import com.cynomex.CustomDialog.SettingsView;
import com.cynomex.data.Consts;
import com.cynomex.data.DataStore;
import com.cynomex.gallery.GalleryListGridView;
import com.cynomex.interfaces.TwitterInterface;
import com.cynomex.modules.FeaturedView;
import com.cynomex.modules.GenreListView;
import com.cynomex.modules.Help;
import com.cynomex.modules.Info;
import com.cynomex.modules.LocalStationList;
import com.cynomex.modules.SleepTimerActivity;
import com.cynomex.modules.articles.RadioPupWebView;
import com.cynomex.modules.tabviews.ArticleTabView;
import com.cynomex.modules.tabviews.BrowseCitiesTabView;
import com.cynomex.modules.tabviews.FavoriteTabView;
import com.cynomex.radio.RadioPlayer;
import com.cynomex.services.StreamService;
import com.cynomex.share.TwitterPost;
import com.cynomex.utils.IQLogCollector;
import com.cynomex.videos.VideosGridView;

import java.io.File;
import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the log collector, Twitter and click callbacks so every subclass gets the same
 * handling without wiring its own listeners.
 */
public class RadioPupActivity extends InstrumentedFragmentActivity implements IQLogCollector.LogCatCallback,
        TwitterInterface, View.OnClickListener {

    /**
     * A single Toast, reused by showToast so that a new message replaces the text of the one on
     * screen.
     */
    protected Toast mToast;
    public String LOG_TAG;
    public RadioPup appObj;
    /**
     * shareTwitter and shareMessage hold a pending post between sendTwitter and
     * onTwitterAuthorizeSuccess, which reads both.
     */
    private TwitterPost shareTwitter;
    private String shareMessage;
    /**
     * Set by onResult and attached by startSendActivity; while null the feedback is sent with no
     * attachment.
     */
    private File mLogFile;
    /**
     * Built in onActivityResult before log collection starts, and read later by startSendActivity
     * as the message body.
     */
    private String mSummary;
    public DataStore dataObj;
    /**
     * Created on first use and then reused for every later feedback request.
     */
    private IQLogCollector mLogCollector;
    private static final int RC_LOCATION = 35353;

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Consts.FLURRY_KEY);
        appObj = (RadioPup) getApplication();
        if (appObj != null) {
            // "true" marks the app as in the foreground, and onPause overwrites it with "stop".
            appObj.setAppState("true");
        }
        // Not every subclass layout has a header_options view, so the listener is attached only
        // when one is found.
        if (this.findViewById(R.id.header_options) != null) {
            this.findViewById(R.id.header_options).setOnClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appObj = (RadioPup) this.getApplication();
        if (appObj != null) {
            appObj.setAppState("stop");
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the session that onStart opened, keeping the start and end calls paired across the
        // visible lifetime.
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        appObj = (RadioPup) getApplication();
        // Needs appObj from the line above, so getApplication must return the RadioPup instance.
        dataObj = appObj.dataStoreObj;
        // Created once with empty text; showToast only changes the text and shows it.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        LOG_TAG = LOG_TAG + this.getLocalClassName() + " : ";
        // Without a network this shows the alert and returns before the location request. Only
        // this method exits, so a subclass's own onCreate code after super.onCreate still runs.
        if (!checkNetwork()) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        Boolean quit = true;
        if (extras != null) {
            quit = extras.getBoolean("QUIT", false) ? false : true;
        }
        if (quit) {
        }
        // Runs only when the network check passed; it either starts GPS now or asks for permission
        // first.
        getLocation();
    }

    /**
     * With fine location already held, this starts GPS at once. Otherwise it asks with a
     * rationale, and when the user grants access EasyPermissions calls this method again because
     * of the annotation, so initGPS runs then.
     */
    @AfterPermissionGranted(RC_LOCATION)
    private void getLocation() {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        if (EasyPermissions.hasPermissions(this, permission)) {
            appObj.initGPS();
        } else {
            EasyPermissions.requestPermissions(this, "Location used to find nearby stations",
                    RC_LOCATION, permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing results to EasyPermissions is what lets it find and call the annotated
        // getLocation after a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Returns false when the application reports no network, after showing an alert that can't be
     * cancelled and whose OK button only closes it. The alert isn't shown if the activity is
     * already finishing.
     */
    protected boolean checkNetwork() {
        if (!appObj.isNetworkAvailable()) {
            // First set up the ALERT
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please check your internet connection and launch again.");
            builder.setCancelable(false);
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlgInterface, int arg1) {
                }
            });
            AlertDialog alert = builder.create();
            if (!isFinishing())
                alert.show();
            return false;
        } else {
            return true;
        }
    }

    public void finishThisActivity() {
        finish();
    }

    /**
     * Sends a stop action to StreamService, brings FeaturedView back to the top with a QUIT flag,
     * cancels the player notification one second later and finishes this activity.
     */
    public void quitTheApp() {
        Intent intent = new Intent(this, StreamService.class);
        intent.setAction("com.cynomex.ACTION_PLAYER_STOP");
        startService(intent);
        // Skipped when this activity is FeaturedView itself, or when the app state string is
        // "destroy".
        if (!getClass().equals(FeaturedView.class) &&
                !appObj.getAppState().equals("destroy")) {
            Intent featuredIntent = new Intent(RadioPupActivity.this, FeaturedView.class);
            // CLEAR_TOP closes every activity above an existing FeaturedView in the task, so it
            // becomes the top screen.
            featuredIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The QUIT flag goes into the application's shared data for FeaturedView to read.
            appObj.setSharedData("QUIT", true);
            startActivity(featuredIntent);
        }
        // The Handler is built on the calling main thread, so the runnable that cancels
        // StreamService's notification runs there 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.cancel(StreamService.NOTIFICATION_ID);
            }
        }, 1000);
        finish();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Displays a Toast with the passed message.
     **/
    public void showToast(String message) {
        mToast.setText(message);
        mToast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Show the custom popup menu instead of the standard options menu
        Intent intent = new Intent(getApplicationContext(),
                CustomDialogActivity.class);
        // Returning false stops the standard menu from showing; the choice made in the popup comes
        // back through onActivityResult.
        startActivityForResult(intent, CustomDialogActivity.REQUEST_CODE);
        return false;
    }

    /**
     * The shorter overloads fill in defaults: an empty OK label, no cancel button, an empty cancel
     * label and a non-modal dialog.
     */
    public void showAlertDialog(String title, String messagesString, String action) {
        showAlertDialog(title, messagesString, action, "", false, "");
    }

    public void showAlertDialog(String title, String messagesString, String action, String okString) {
        showAlertDialog(title, messagesString, action, okString, false, "");
    }

    public void showAlertDialog(String title, String messagesString, String action, String okString, boolean isCancelAvailable, String cancelString) {
        showAlertDialog(title, messagesString, action, okString, isCancelAvailable, cancelString, false);
    }

    /**
     * The extras are read by CustomOKDialog. Request code 107 isn't checked later, because
     * onActivityResult matches the result's action instead; for example, action
     * videos_change_your_settings leads on to SettingsView.
     */
    public void showAlertDialog(String title, String messagesString, String action, String okString, boolean isCancelAvailable,
                            String cancelString, boolean isModal) {
        Intent dialogIntent = new Intent(getApplicationContext(),
                CustomOKDialog.class);
        dialogIntent.putExtra("showNo", isCancelAvailable);
        dialogIntent.putExtra("NoLabel", cancelString);
        dialogIntent.putExtra("OkLabel", okString);
        dialogIntent.putExtra("isModal", isModal);
        dialogIntent.putExtra("title", title);
        dialogIntent.putExtra("message",
                messagesString);
        dialogIntent.putExtra("action", action);
        startActivityForResult(dialogIntent, 107);
    }

    // Twitter posting
    public void sendTwitter(String message) {
        // The message is stored first because onTwitterAuthorizeSuccess reads it, whether it is
        // called at once or after authorize completes.
        shareMessage = message;
        shareTwitter = new TwitterPost(this, this);
        if (shareTwitter.isAuthorized()) {
            onTwitterAuthorizeSuccess();
        } else {
            shareTwitter.authorize();
        }
    }

    /**
     * Results are routed by the returned intent's action string, not by request code. A result
     * with no intent, no action, or RESULT_CANCELED is dropped before any branch runs, except the
     * feedback dialog's "No, Thanks".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        if (action == null)
            return;
        // share_device_settings is exempt so that pressing "No, Thanks" in the feedback dialog
        // still sends feedback, just without device details.
        if (resultCode == Activity.RESULT_CANCELED && !action.equals("share_device_settings")) {
            return;
        }
        // Feedback doesn't send straight away. It opens a consent dialog whose action,
        // share_device_settings, brings control back here.
        if (action.equals("Feedback")) {

            appObj.setGAScreenTracking("Feedback Screen");
            Intent dialogIntent = new Intent(getApplicationContext(), CustomOKDialog.class);
            dialogIntent.putExtra("showNo", true);
            dialogIntent.putExtra("NoLabel", "No, Thanks");
            dialogIntent.putExtra("OkLabel", "Yes");
            dialogIntent.putExtra("title", "Feedback");
            dialogIntent
                    .putExtra("message",
                            "May we include your device specifications with this feedback message to help resolve any technical issue you are having with the app?");
            dialogIntent.putExtra("action", "share_device_settings");
            startActivityForResult(dialogIntent, 0);
        }

        else if (intent.getAction().equals("share_device_settings")) {

            // The summary starts over on each request, and the app version is always included.
            mSummary = "";
            mSummary += "App Version : " + appObj.getVersionNumber() + "\n";
            // If yes to include device configuration as part of feedback
            if (resultCode == Activity.RESULT_OK) {
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

                mSummary += "Android : " + Build.VERSION.RELEASE + "\n"
                        + "Device Configuration" + "\n" + "Model : "
                        + Build.MODEL + "\n" + "Manufacturer : "
                        + Build.MANUFACTURER + "\n" + "Brand : " + Build.BRAND
                        + "\n" + "SDK Version : " + Build.VERSION.SDK + "\n"
                        + "Network Type : " + appObj.getSignalType() + "\n"
                        + "Signal Strength : "
                        + appObj.getSignalCinrStrength() + "\n"
                        + "Wifi Enabled : " + wifiManager.isWifiEnabled()
                        + "\n";
                // The zip code is added only when the location status is "YES" and the stored zip
                // isn't empty.
                if (appObj.getLocationStatus().equals("YES")) {
                    String userZip = appObj.getZipCode();
                    if (!userZip.equals("")) {
                        mSummary += "Zip: " + userZip + "\n";
                    }
                }
                mSummary += "GPS : " + appObj.getLocationStatus() + "\n";
                mSummary += "\n";
                // Both answers start the same log collection; they differ only in the summary. The
                // result arrives later in onResult or onLogTaskError.
                mLogCollector = mLogCollector != null ? mLogCollector
                        : new IQLogCollector(this);
                mLogCollector.startTask();
            } else {
                mLogCollector = mLogCollector != null ? mLogCollector
                        : new IQLogCollector(this);
                mLogCollector.startTask();
            }
        } else if (action.equals("Settings")) {
            Intent settingsIntent = new Intent(getApplicationContext(), SettingsView.class);
            settingsIntent.putExtra("action", "settings_view");
            startActivityForResult(settingsIntent, Consts.RETURN_CODE);
        } else if (action.equals("About the App")) {
            intent = new Intent(this, Info.class);
            startActivity(intent);
        } else if (action.equals("Help")) {
            intent = new Intent(this, Help.class);
            startActivity(intent);
        } else if (action.equals("Station Music Genres")) {
            Intent i = new Intent(this, GenreListView.class);
            i.putExtra("SHOW_HEADER", true);
            startActivity(i);

        } else if (action.equals("Videos")) {
            // Videos and Photos both need a saved local station URL. Without one, the prompt's
            // action videos_change_your_settings opens settings next.
            if (appObj.getSharedString("settingslocalstationurl").equals("")) {
                showAlertDialog("My Videos", "Choose your radio station or news source by changing your settings.",
                        "videos_change_your_settings", "Change Settings Now", false, "");

            } else {
                intent = new Intent(this, VideosGridView.class);
                startActivity(intent);
            }

        } else if (action.equals("Photos")) {
            if (appObj.getSharedString("settingslocalstationurl").equals("")) {
                showAlertDialog("My Photos", "Choose your radio station or news source by changing your settings.",
                        "videos_change_your_settings", "Change Settings Now", false, "");

            } else {
                intent = new Intent(this, GalleryListGridView.class);
                startActivity(intent);
            }

        } else if (action.equals("Sleep Timer")) {
            intent = new Intent(this, SleepTimerActivity.class);
            startActivity(intent);
        } else if (action.equals("Favorites")) {
            intent = new Intent(this, FavoriteTabView.class);
            startActivity(intent);
        } else if (action.equals("Stations")) {
            intent = new Intent(this, LocalStationList.class);
            // Adds NEW_TASK, and the "location" extra set to true is passed to LocalStationList.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("location", true);
            startActivity(intent);
        } else if (action.equals("Browse A-Z")) {
            intent = new Intent(this, BrowseCitiesTabView.class);
            startActivity(intent);
        } else if (action.equals("News")) {
            // RESULT_CANCELED has already returned above, so any other result code that isn't
            // RESULT_OK is ignored here.
            if (resultCode == Activity.RESULT_OK) {
                if (appObj.getSharedString("settingslocalstationurl").equals("")) {
                    showAlertDialog("My News", "Choose your radio station or news source by changing your settings.",
                            "news_change_your_settings", "Change Settings Now", false, "");
                } else {
                    intent = new Intent(this, ArticleTabView.class);
                    startActivityForResult(intent, 347);
                }
            }
        } else if (action.equals("Weather")) {
            if (appObj.getSharedString("settingsweatherlocation").equals("")) {
                showAlertDialog("My Weather", "Choose your weather source by changing your settings.",
                        "RA_WEATHER_SHOW_SETTINGS", "Change Settings Now", false, "");
            } else {
                intent = new Intent(this, RadioPupWebView.class);
                String latitude = appObj.getSharedString("settingsweatherlatitude");
                String longitude = appObj.getSharedString("settingsweatherlongitude");
                // The placeholders are replaced with the saved coordinates. For example, latitude
                // "40.7" and longitude "-74.0" give "lat=40.7&lon=-74.0", which is passed as
                // linkUrl in weather mode.
                String queryString = "lat=%latitude%&lon=%longitude%";
                queryString = queryString.replace("%latitude%", latitude).replace("%longitude%", longitude);
                intent.putExtra("linkUrl", queryString);
                intent.putExtra("mode", "weather");
                startActivityForResult(intent, Consts.RETURN_CODE);
            }
        } else if (action.equals("Now Playing")) {
            intent = new Intent(this, RadioPlayer.class);
            intent.putExtra("FromStatusBar", true);
            startActivity(intent);
        } else if (action.equals("Main")) {
            intent = new Intent(this, FeaturedView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (action.equals("Quit Application")) {
            quitTheApp();
        } else if (action.equals("news_change_your_settings")) {
            Intent settingsIntent = new Intent(this, SettingsView.class);
            settingsIntent.putExtra("action", "RA_CHECK_AND_SHOW_NEWS");
            settingsIntent.putExtra("currentView", "My News");
            startActivityForResult(settingsIntent, Consts.RETURN_CODE);
        } else if (action.equals("RA_CHECK_AND_SHOW_NEWS")) {
            if (!appObj.getSharedString("settingslocalstationurl").equals("")) {
                Intent newsIntent = new Intent(this, ArticleTabView.class);
                startActivity(newsIntent);
            }

        } else if (action.equals("RA_WEATHER_SHOW_SETTINGS")) {
            Intent settingsIntent = new Intent(this, SettingsView.class);
            settingsIntent.putExtra("action", "weather_change_your_settings");
            settingsIntent.putExtra("currentView", "Weather");
            startActivityForResult(settingsIntent, Consts.RETURN_CODE);
        } else if (action.equals("weather_change_your_settings")) {
            // Builds the same query as the Weather branch but starts the view without asking for a
            // result.
            if (!appObj.getSharedString("settingsweatherlocation").equals("")) {
                Intent weatherIntent = new Intent(this, RadioPupWebView.class);
                String latitude = appObj.getSharedString("settingsweatherlatitude");
                String longitude = appObj.getSharedString("settingsweatherlongitude");
                String queryString = "lat=%latitude%&lon=%longitude%";
                queryString = queryString.replace("%latitude%", latitude).replace("%longitude%", longitude);
                weatherIntent.putExtra("mode", "weather");
                weatherIntent.putExtra("linkUrl", queryString);
                startActivity(weatherIntent);
            }
        } else if (action.equals("videos_change_your_settings")) {
            // Same pattern for videos: settings is handed RA_CHECK_AND_SHOW_VIDEOS, whose branch
            // opens the grid only once a station URL exists.
            Intent settingsIntent = new Intent(this, SettingsView.class);
            settingsIntent.putExtra("action", "RA_CHECK_AND_SHOW_VIDEOS");
            settingsIntent.putExtra("currentView", "My News");
            startActivityForResult(settingsIntent, Consts.RETURN_CODE);
        } else if (action.equals("RA_CHECK_AND_SHOW_VIDEOS")) {
            if (!appObj.getSharedString("settingslocalstationurl").equals("")) {
                Intent videosIntent = new Intent(this, VideosGridView.class);
                startActivity(videosIntent);
            }
        }

    }

    @Override
    public void onLogTaskError(String error) {
        startSendActivity();
    }

    @Override
    public void onResult(File file) {
        // The file is stored before sending because startSendActivity reads it from the field.
        mLogFile = file;
        startSendActivity();
    }

    /**
     * Builds a SEND_MULTIPLE intent with the summary as text and a preset subject and recipient.
     * The log file is shared through FileProvider with authority package name + ".fileprovider",
     * which must match the provider declared for the app, along with a read grant so the receiving
     * app can open it.
     */
    private void startSendActivity() {
        Intent sendIntent = new Intent(
                Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, mSummary);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enter Subject...");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        if (mLogFile != null) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mLogFile));
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(sendIntent, "Title:"));
    }

    @Override
    public void onTwitterAuthorizeSuccess() {
        // Posts the message that sendTwitter stored; this is the only place the post is made.
        shareTwitter.postToTwitter(shareMessage);
    }

    @Override
    public void onTwitterAuthorizeError() {

    }

    @Override
    public void onTwitterShareFinished() {

    }

    @Override
    public void onTwitterAuthorizeCancelled() {

    }

    @Override
    public void onClick(View v) {
        // Only header_options is handled, and it opens the same popup as the menu key in
        // onCreateOptionsMenu.
        switch (v.getId()) {
            case R.id.header_options:
                Intent intent = new Intent(getApplicationContext(),
                        CustomDialogActivity.class);
                startActivityForResult(intent, CustomDialogActivity.REQUEST_CODE);
                break;
        }

    }

    public void setGAScreenTracking(String screenName) {
        // Passes straight through to the application object, so subclasses can track screens
        // without reaching appObj.
        appObj.setGAScreenTracking(screenName);
    }

    /**
     * Does nothing in this class.
     */
    public void postDownloadImage() {

    }

    /**
     * Does nothing in this class; the settings screen is reached through onActivityResult instead.
     */
    public void showSettings() {

    }

}
