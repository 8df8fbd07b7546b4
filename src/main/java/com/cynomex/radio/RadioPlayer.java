/*
 * Drives live radio playback for one station at a time. It picks the station from intent extras,
 * the in-memory station list or values saved in shared preferences, then starts or stops the
 * background StreamService by sending it action intents. It listens for that service's state and
 * metadata broadcasts to update the scrolling message, the artwork switcher and the song and buy
 * buttons. When a cast session connects, local playback is toggled off and the station's playlist
 * is fetched so its first stream URL can be loaded on the receiver, and the cast play and volume
 * controls replace the local ones. Ads run alongside playback: a native prestitial with an
 * interstitial fallback at start, a banner reloaded on song changes or by timer, and a companion
 * web ad during commercial breaks.
 */
package com.cynomex.radio;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.flurry.android.FlurryAgent;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.parse.ParsePush;
import com.cynomex.CustomDialog.CustomOKDialog;
import com.cynomex.CustomDialog.FavoriteThisDialog;
import com.cynomex.CustomDialog.RadioPlayerMenuActivity;
import com.cynomex.CustomDialog.ShareThisDialog;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.data.AlarmVO;
import com.cynomex.data.Consts;
import com.cynomex.data.SongInfo;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.gallery.GalleryListGridView;
import com.cynomex.interfaces.ActivityInterface;
import com.cynomex.interfaces.FacebookInterface;
import com.cynomex.mobileprestitial.MobilePrestitialActivity;
import com.cynomex.modules.AddAlarmActivity;
import com.cynomex.modules.AlarmActivity;
import com.cynomex.modules.FeaturedView;
import com.cynomex.modules.HistoryListView;
import com.cynomex.modules.SleepTimerActivity;
import com.cynomex.modules.SongView;
import com.cynomex.modules.StationView;
import com.cynomex.modules.tabviews.ArticleTabView;
import com.cynomex.services.AlarmReceiver;
import com.cynomex.services.StreamService;
import com.cynomex.share.ShareFacebook;
import com.cynomex.splashscreen.SplashScreen;
import com.cynomex.utils.ScrollingTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This Activity is the main player of the application having all the controls for the player.
 *
 */
public class RadioPlayer extends RadioPupActivity implements ActivityInterface, SeekBar.OnSeekBarChangeListener, ViewSwitcher.ViewFactory, FacebookInterface, View.OnClickListener {

    private static final String LOG_TAG = RadioPlayer.class.getName();
    /**
     * Values kept in currentAction. PAUSE makes updateSongInfo drop incoming metadata unless a
     * cast session is connected, and PLAY is the default read from the "PlayState" extra.
     */
    public static final int PLAY = 1;
    public static final int PAUSE = 2;
    private ImageButton favoriteIm;
    private ToggleButton pPauseBtn;
    private Button buy;
    private TextView radioTitleText;
    /**
     * Holds whole seconds, not milliseconds. Zero means no banner has been timed yet, which
     * checkAndLoadSongInfo treats as allowing an immediate reload.
     */
    private long adLoadedTime; // this variable stores the time at which the previous ad was loaded
    /**
     * Both receivers are created and registered in init, unregistered and replaced if init runs
     * again, and unregistered in onDestroy.
     */
    private BroadcastReceiver playerStateReceiver, playerMetaReceiver;
    private ImageSwitcher radioImage;
    /**
     * Pushed to the application object at the end of parseBundleData; when the intent has no
     * extras it is not reassigned and keeps its previous value.
     */
    private String playlistURL;
    private String stationName;
    private String stationURL;
    private Handler handler;
    private VideoCastConsumerImpl mCastConsumer;
    private MediaRouteButton mMediaRouteButton;
    private MediaInfo mSelectedMedia;
    private MediaRouteSelector mSelector;
    private MediaRouter mMediaRouter;
    private VideoCastManager mCastManager;
    protected MediaInfo mRemoteMediaInformation;
    private ToggleButton pPauseBtnCast;
    private SeekBar volumeBarCast;
    private LinearLayout radioView_cast;
    private TextView textView_cast;
    private AlarmVO alarmInfo;
    private String audioService = Context.AUDIO_SERVICE;
    private AudioManager audioManager;
    private SeekBar volumeBar;
    private int maxVolume;
    private int currentVolume;
    private SongInfo current_song_info;
    public String current_song_artist = "";
    public String current_song_name = "";
    private ShareFacebook shareFacebook;
    private PublisherAdView adView;
    private PublisherInterstitialAd interstitial;
    private ScrollingTextView tMessage;
    private RelativeLayout tMessageLayout;
    /**
     * Last URL handed to the image switcher. loadSongImage skips the download when the new URL
     * equals this one, so changing or clearing it decides whether artwork is fetched again.
     */
    String currentRadioImageURL = "";
    private String currentSongImageUrl = "";
    /**
     * Guards against overlapping song lookups: set true when checkAndLoadSongInfo launches a
     * LoadSongInfoTask and cleared in updateSongData or when updateSongInfo finds the cached info
     * already matches.
     */
    private Boolean fetchingSongInfo = false;
    /**
     * True while the station image is meant to be shown instead of song art; checkAndLoadSongInfo
     * only swaps in song art while it is true, then clears it.
     */
    private Boolean isRadioImageLoaded = false;
    private List<HashMap<String, String>> playlistData;
    private Boolean isFavoriteMode = false;
    /**
     * Sent as a string under "selectedIndex" when the station info screen is opened.
     */
    int indx;
    protected AsyncTask<String, Void, Drawable> currentTask;
    private Timer newsBannerAdRefreshTimer;
    private TimerTask newsBannerAdRefreshTimerTask;
    /**
     * Set by startStreamService in this class and compared against
     * StreamService.currentPlaylistURL at the time of the call.
     */
    private boolean startNewPlaylistUrl = false;
    /**
     * Local mirror of whether the stream is running; togglePlay and pauseThePlayer set it, and
     * init and onResume refresh it from the application object.
     */
    private boolean playing = false;
    String feedUrl;
    private DBAdapter db;
    private String song;
    private String artist;
    public int currentStreamType;
    public State currentRadioPlayerState;
    private int currentAction;
    private boolean isFromAlarm;
    private StationInfo stationData;
    /**
     * Set when an interstitial reports a video ad started and playback was paused for it;
     * onAdClosed clears it and restarts playback if still stopped.
     */
    private boolean videoAdStarted = false;
    private boolean releaseSponsorImageCache = false;
    private boolean fromNowPlaying;
    private String stationID;
    private StationInfo passedStationData;
    /**
     * Period of the news and sports banner refresh timer; the timer's first run has zero delay, so
     * the first banner loads at once.
     */
    private int newsBannerAdRefreshMilliseconds = 180000; // 3 minutes
    private String currentPlaylistUrl = "";
    private String currentStationID = "";
    private WebView companionAdWebView;
    private ServiceConnection conn;
    public enum State {
        BUFFERING, CONNECTING, ERROR, STARTED, RELEASED, STOPPING, STOPPED, SUSPENDED
    }

    /**
     * Re-reads the extras of the new intent and repeats init, so an activity that is already
     * running switches to the newly requested station without being recreated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        parseBundleData(intent);
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreate()***");
        // The base class runs first; parseBundleData below must fill stationData before the layout
        // code reads stationData.market() and before init runs.
        super.onCreate(savedInstanceState);

        // initialize the audio manager
        audioManager = (AudioManager) getSystemService(audioService);

        // initialize db
        db = DBAdapter.sharedManager();

        // parse the Bundle data from the intent
        parseBundleData(this.getIntent());

        // set the radioPlayer xml view
        setContentView(R.layout.radioplayerview);

        // The header shows the station name as text and hides the header image.
        findViewById(R.id.header_title).setVisibility(View.VISIBLE);
        findViewById(R.id.header_image).setVisibility(View.GONE);

        radioTitleText = findViewById(R.id.header_title);

        Button share = findViewById(R.id.radioView_share);
        share.setOnClickListener(this);

        buy = findViewById(R.id.radioView_buy);
        buy.setOnClickListener(RadioPlayer.this);

        Button songInfo = findViewById(R.id.radioView_songInfo);
        songInfo.setOnClickListener(this);



        Button news = findViewById(R.id.radioView_news);
        news.setOnClickListener(this);
        news.setVisibility(View.VISIBLE);

        Button setAlarmBtn = findViewById(R.id.radioView_setalarm);
        setAlarmBtn.setOnClickListener(this);

        favoriteIm = findViewById(R.id.radioView_favorite);
        favoriteIm.setOnClickListener(RadioPlayer.this);

        // get the volume for maxvolume
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The current music stream volume becomes the starting position of the local volume bar.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        radioImage = findViewById(R.id.radioView_radioImage);
        radioImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.placeholder_big));

        // The factory must be set before the switcher shows any image; makeView supplies the two
        // ImageView children it alternates between with the fade animations.
        radioImage.setFactory(RadioPlayer.this);
        radioImage.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        radioImage.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        // initialize the volume bar
        volumeBar = findViewById(R.id.radioView_volumebar);
        // The bar uses the stream's own volume range, so its progress is passed unchanged to
        // setStreamVolume in onProgressChanged.
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(currentVolume);
        volumeBar.setOnSeekBarChangeListener(this);

        // initialize the play/pause button
        pPauseBtn = findViewById(R.id.radioView_playpause);
        // Checked means the control shows the playing state; onResume unchecks it when nothing is
        // playing.
        pPauseBtn.setChecked(true);
        pPauseBtn.setOnClickListener(this);

        // The analytics screen name is "<market> - <mountID> Station Playback", and it is sent
        // only when both parts are present.
        if (stationData.market() != null && stationData.mountID() != null)  {
            String appHandle = stationData.market() + " - " + stationData.mountID() + " Station Playback";
            appObj.setGAScreenTracking(appHandle);
        }

        // The activity passes itself three times, presumably as context, activity and
        // FacebookInterface callback; its share results arrive on the empty onFacebook methods
        // below.
        shareFacebook = new ShareFacebook(this, this, this);

        // CHROMECAST
        mCastManager = RadioPup.getCastManager(this);

        mCastManager.setStopOnDisconnect(true); // stop player activity if there is no connection

        mMediaRouteButton = findViewById(R.id.media_route_button);
        // The cast manager takes over the route button so that tapping it opens device selection.
        mCastManager.addMediaRouterButton(mMediaRouteButton);

        // Media controller
        pPauseBtnCast = findViewById(R.id.radioView_playpause_cast);
        // The cast play button starts checked; onRemoteMediaPlayerStatusUpdated and onResume later
        // set it from the remote playback state.
        pPauseBtnCast.setChecked(true);
        pPauseBtnCast.setOnClickListener(this);

        // Volume bar
        volumeBarCast = findViewById(R.id.radioView_volumebar_cast);
        // The cast volume uses 20 steps, and progress divided by 20 gives the device volume from
        // 0.0 to 1.0, so 10 becomes 0.5. The progress of 20 is set before the max; the default max
        // is 100, so 20 is accepted.
        volumeBarCast.setProgress(20);
        volumeBarCast.setMax(20);
        volumeBarCast.setOnSeekBarChangeListener(this);

        // cast
        radioView_cast = findViewById(R.id.radioView_cast);
        textView_cast = findViewById(R.id.textView_cast);

        // setup listener
        setupCastListener();

        // UI controls for media router
        updateCastControls();

        // On a fresh create the field is still null, so nothing is destroyed here.
        if (companionAdWebView != null) {
            companionAdWebView.destroy();
        }

        // JavaScript and DOM storage are turned on for the companion ad page, while cache, history
        // and form data are cleared on each create.
        companionAdWebView = findViewById(R.id.companionAdWebView);
        companionAdWebView.setWebViewClient(webClient);
        companionAdWebView.getSettings().setJavaScriptEnabled(true);
        companionAdWebView.getSettings().setSaveFormData(true);
        companionAdWebView.clearFormData();
        companionAdWebView.clearHistory();
        companionAdWebView.clearCache(true);
        companionAdWebView.getSettings().setDatabaseEnabled(true);
        companionAdWebView.getSettings().setDomStorageEnabled(true);

        mMediaRouter = MediaRouter.getInstance(this); // for detecting if there is a cast screen available

        // init uses the views found above, so it has to run last.
        init();
    }


    private void init()
    {
        // Each init call, including the one from onNewIntent, resets the header, favorite icon,
        // artwork, buttons, receivers and playback for the current station.
        radioTitleText.setText(stationName);

        // set the buttons to their current state
        if (stationData.isFavorited() != null && stationData.isFavorited())
        {
            favoriteIm.setBackgroundResource(R.drawable.fav_select_btn);

        } else
        {
            favoriteIm.setBackgroundResource(R.drawable.fav_unselect_btn);
        }

        // Marked as showing the station image before the load, so the first song metadata that
        // arrives can replace it with song art.
        isRadioImageLoaded = true;
        loadSongImage(radioImage, stationData.stationImgSmall());
        tMessage = findViewById(R.id.radioView_messageText);

        setSongBtnStatus(false);

        setBuyBtnStatus(false);

        // check to see if the media is playing
        currentAction = getIntent().getExtras().getInt("PlayState", PLAY);

        // playing is refreshed only when a player exists; otherwise it keeps its previous value,
        // which is false on a first create.
        if (((RadioPup) getApplication()).getmPlayer() != null) {
            playing = ((RadioPup)getApplication()).isPlaying();
        }

        // When the stream is already running, the station name and tag line are shown until new
        // metadata replaces them.
        if (playing) {
            // we are playing, show the station details
            showStationTagData();
        }

        appObj.setSharedData("RADIO_CURRENT_PLAYBACK", 2);

        // An alarm start first stops whatever is playing, so the startStreamService call below
        // begins from a stopped service.
        if (isFromAlarm) {
            if (((RadioPup) getApplication()).getmPlayer() != null) {
                stopStreamService();
            }
        }

        // RESET playerStateReceiver: an init() again from onNewIntent lets go of the one registered before
        if (playerStateReceiver != null) unregisterReceiver(playerStateReceiver);
        // Only broadcasts that carry a "state" extra are forwarded; the int extra is handed to
        // onStateChanged unchanged.
        playerStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", -1);

                    onStateChanged(state);
                }
            }

        };
        registerReceiver(playerStateReceiver, new IntentFilter("com.cynomex.BROADCAST_PLAYER_STATE"));

        // RESET playerMetaReceiver: an init() again from onNewIntent lets go of the one registered before
        if (playerMetaReceiver != null) unregisterReceiver(playerMetaReceiver);
        playerMetaReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // The shared static fields are cleared first, so a broadcast without one of the
                // extras gives an empty string rather than the previous track's value.
                StreamService.trackName = "";
                StreamService.artistName = "";

                if (intent.hasExtra("trackName")) {
                    StreamService.trackName = intent.getStringExtra("trackName");
                }

                if (intent.hasExtra("artistName")) {
                    StreamService.artistName = intent.getStringExtra("artistName");
                }

                // The same static fields are later read by getMetaDataHistory when the activity
                // returns to a stream that is already playing.
                onMetaDataReceived(StreamService.trackName, StreamService.artistName);

            }
        };
        registerReceiver(playerMetaReceiver, new IntentFilter("com.cynomex.BROADCAST_PLAYER_META"));

        // Whether this starts, restarts or only restores metadata depends on the playlist URL and
        // on whether the application reports that it is playing.
        startStreamService();
        // the wake lock an alarm took to start this player
        AlarmReceiver.releaseWakeLock();
        // A prestitial is requested on each init, so switching stations through onNewIntent
        // requests another one.
        loadMobilePrestitial();

        // The refresh timer is created only once; the null check keeps a second init from stacking
        // timers, and it is cancelled in onDestroy or onDetachedFromWindow.
        if (isNewsOrSportsGenreForStation() && newsBannerAdRefreshTimer == null)
        {
            newsBannerAdRefreshTimer  = new Timer();
            newsBannerAdRefreshTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // load the banner on the UI thread
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadDFPBannerAD();
                        }
                    });
                }
            };
            newsBannerAdRefreshTimer.schedule(newsBannerAdRefreshTimerTask, 0, newsBannerAdRefreshMilliseconds);
        }

        // Other stations get one banner now; later banners come from checkAndLoadSongInfo on song
        // changes, spaced by adLoadedTime.
        if (isNewsOrSportsGenreForStation() == false) {
            // not news or sports
            loadDFPBannerAD();
            adLoadedTime = System.currentTimeMillis() / 1000;
        }

    }



    /**
     * The consumer is built once in onCreate and is added and removed in onResume and onPause, so
     * its callbacks only arrive while the activity is in front.
     */
    private void setupCastListener() {
        Log.i(LOG_TAG, "SETUP CAST LISTENER");
        mCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onCastAvailabilityChanged(boolean castPresent) {
                Log.i(LOG_TAG, "CAST AVAILABILITY CHANGED");
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                mMediaRouteButton.setVisibility(castPresent ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {
                Log.i(LOG_TAG, "CAST DEVICE DETECTED");
                mMediaRouteButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(int resourceId, int statusCode) {
            }

            @Override
            public void onConnectionSuspended(int cause) {

            }

            @Override
            public void onConnectivityRecovered() {
                Log.i(LOG_TAG, "CAST RECONNECTED");
                // update ui
                updateCastControls();
            }

            @Override
            public void onApplicationConnected(final ApplicationMetadata appMetadata, String sessionId,
                                               boolean wasLaunched) {
                Log.i(LOG_TAG, "CAST APPLICATION CONNECTED");

                // A launched or rejoined receiver application hands playback over to the cast
                // device through startCasting.
                startCasting();
            }

            @Override
            public void onApplicationDisconnected(int errorCode) {
                Log.i(LOG_TAG, "CAST APPLICATION DISCONNECTED");
                updateCastControls();
            }

            @Override
            public void onDisconnected() {
                Log.i(LOG_TAG, "CAST DISCONNECTED");
                // After a two second delay the local controls come back and togglePlay restarts
                // the local stream, or pauses it if the application still reports playing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateCastControls();
                        togglePlay();
                    }
                }, 2 * 1000);
            }

            @Override
            public void onRemoteMediaPlayerMetadataUpdated() {

            }


            @Override
            public void onRemoteMediaPlayerStatusUpdated() {
                Log.i(LOG_TAG, "CAST PLAYBACK STATUS CHANGED!");
                if (null != mCastManager) {
                    if(mCastManager.isConnected()) {
                        try {
                            if(mCastManager.isRemoteMoviePlaying()) {
                                pPauseBtnCast.setChecked(true);
                            }
                            else {
                                pPauseBtnCast.setChecked(false);
                            }
                        }
                        catch(Exception e) { }
                    }
                }
            }

            @Override
            public void onDataMessageReceived(String message) {
                Log.i(LOG_TAG, "CAST RECEIVED MESSAGE"+message);
                try {
                    JSONObject json = new JSONObject(message);
                    String type = json.getString("type");
                    if(type != null) {
                        if(type.equals("MEDIA_METADATA")) {

                            String artist = json.getString("artist");
                            String song = json.getString("song");
                            Log.i(LOG_TAG, "CAST UPDATING META DATA: " + artist + " - " + song);

                            String msg = "";

                            if(artist != null && !artist.equals("")) { msg+= artist; }
                            if(song != null && !song.equals("")) { msg+= " - "+song; }

                            // fromHtml decodes entities and drops tags, so "A &amp; B" becomes "A
                            // & B" before the comparison below.
                            msg = Html.fromHtml(msg).toString();


                            if(!msg.equals("")) {

                                // Only a changed message counts as a new song; an unchanged one
                                // just retries the song lookup and artwork.
                                if(!tMessage.getText().equals(msg)) {

                                    setBuyBtnStatus(true);

                                    // A cached SongInfo for a different song disables the song
                                    // button until updateSongData fills in the new one.
                                    if (current_song_info != null && !current_song_info.songName().equals(current_song_name)) {
                                        setSongBtnStatus(false);

                                    }

                                    current_song_artist = artist;
                                    current_song_name = song;
                                    updateSongInfo(msg, true);
                                }else {
                                    // double-check if the radio image is shown and if so load the current song image if available
                                    Log.i("RadioPup : RADIOPLAYER", "Double check if the radio image is shown and if so load the current song image if available");
                                    checkAndLoadSongInfo(true);
                                }

                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }



    /**
     * togglePlay pauses local playback when the application reports playing; when it is not
     * playing, it starts the local stream instead.
     */
    private void startCasting() {

        // STOP CURRENT PLAYBACK
        togglePlay();

        // STOP NOTIFICATIONS
        Handler handler = new Handler();
        // StreamService's notification is cancelled one second later, after the stop request has
        // been sent.
        handler.postDelayed(new Runnable() {
            public void run() {

                NotificationManager mNotificationManager;
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(StreamService.NOTIFICATION_ID);


            }
        }, 1000);

        // send station meta-data
        try {
            // The receiver gets the station name, tag line, site and logo before any media is
            // loaded.
            sendStationMetaData();

            // set the last known volume if it is greater than 0
            SharedPreferences prefs = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);

            // The saved value is in the 0 to 20 steps of the cast volume bar; 14, for example,
            // restores a device volume of 0.7. A missing or zero value leaves the volume
            // unchanged.
            if(prefs.getInt("castVolume", 0) > 0) {
                int vol = prefs.getInt("castVolume", 0);
                volumeBarCast.setProgress(vol);
                try {
                    mCastManager.setDeviceVolume(vol/20f);
                }
                catch(CastException e) {

                    e.printStackTrace();
                }
            }

        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();

        } catch (NoConnectionException e) {
            e.printStackTrace();

        }

        // The stream is loaded at position 0 with autoplay; the load finishes asynchronously after
        // the playlist request returns.
        loadRemoteMedia(0, true);
        updateCastControls();
        // The analytics event is labeled with the station's mount ID.
        appObj.setGAEvent("Chromecast", "PlaybackStarted", stationData.mountID());
    }

    private void playPauseCast() {
        // Does nothing without a connection; otherwise pause and play alternate on the remote
        // playing state, and the button is updated only when the call returns without an
        // exception.
        if (mCastManager.isConnected()) {

            try {
                if(mCastManager.isRemoteMoviePlaying()) {
                    mCastManager.pause();
                    pPauseBtnCast.setChecked(false);

                }
                else {
                    mCastManager.play();
                    pPauseBtnCast.setChecked(true);

                }
            }
            catch(TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            }
            catch(NoConnectionException e) {
                e.printStackTrace();
            }
            catch(CastException e) {
                e.printStackTrace();
            }

        }
    }

    private void updateCastControls() {

        // Connected shows the cast button, cast volume bar, cast panel and "casting to <device
        // name>" text; disconnected shows the local play button and volume bar again.
        if (mCastManager.isConnected()) {

            // show/hide the proper controls
            pPauseBtn.setVisibility(View.GONE);
            volumeBar.setVisibility(View.GONE);
            pPauseBtnCast.setVisibility(View.VISIBLE);
            volumeBarCast.setVisibility(View.VISIBLE);
            radioView_cast.setVisibility(View.VISIBLE);
            String casting = getString(R.string.casting_to) + " " + mCastManager.getDeviceName();
            textView_cast.setText(casting);

        } else {

            // show/hide the proper controls
            pPauseBtn.setVisibility(View.VISIBLE);
            volumeBar.setVisibility(View.VISIBLE);
            pPauseBtnCast.setVisibility(View.GONE);
            volumeBarCast.setVisibility(View.GONE);
            radioView_cast.setVisibility(View.GONE);

        }
    }

    /**
     * Builds the STATION_METADATA message by joining strings around the station fields and sends
     * it over the cast data channel; the two exceptions are passed to the caller.
     */
    private void sendStationMetaData() throws TransientNetworkDisconnectionException, NoConnectionException
    {
        String msg = "{\"type\":\"STATION_METADATA\", \"name\":\""+stationData.stationName()+"\", \"tagline\":\""+stationData.tagLine()+"\", \"url\":\""+stationData.stationURL()+"\", \"logo\":\""+stationData.stationImgSmall()+"\"}";
        Log.i(LOG_TAG, "CAST SEND STATION META DATA: " + msg);
        mCastManager.sendDataMessage(msg);

    }

    private void loadRemoteMedia(int position, boolean autoPlay) {
        // The playlist URL is built from the lowercased mount ID, and each call creates a new
        // Volley queue for this one GET request.
        String plURL = "http://stream.abacast.net/playlist/cynomex-"+stationData.mountID().toLowerCase()+"mp3-ibc3.pls";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, plURL,
                new Response.Listener<String>() {// listener
                    @Override
                    public void onResponse(String response) { // on response of request should be called
                        BufferedReader reader = new BufferedReader(new StringReader(response));
                        String line;
                        try {
                            // The response is read as a PLS playlist. For the line "File1=X",
                            // split returns "" and "X", so X becomes the stream URL; a line that
                            // yields any other part count is skipped.
                            while ((line = reader.readLine()) != null) {
                                // only the first stream entry of the playlist is used
                                if (line.contains("File1=")) {
                                    String[] arr = line.split("File1=");
                                    if (arr.length == 2) {
                                        String streamURL = arr[1];

                                        Log.i(LOG_TAG, "CAST META DATA STREAM URL:" + streamURL);
                                        Log.i(LOG_TAG, "CAST META DATA STATION IMAGE:" + stationData.stationImgSmall());

                                        String bigImage = "";
                                        String songName = "";
                                        String artistName = "";

                                        // check if we have song info
                                        if (current_song_info != null) {

                                            // The large song image is preferred; when it is null
                                            // or empty, the station's small image stands in, and
                                            // the same station image is used when no song info
                                            // exists.
                                            bigImage = (current_song_info.songImgLarge() == null || current_song_info.songImgLarge().equals("")) ? stationData.stationImgSmall() : current_song_info.songImgLarge();

                                            if(current_song_info.songName() != null) {
                                                songName = current_song_info.songName();
                                                Log.i(LOG_TAG, "CAST META DATA SONG NAME:" + current_song_info.songName());
                                            }

                                            if(current_song_info.artistName() != null) {
                                                artistName = current_song_info.artistName();
                                                Log.i(LOG_TAG, "CAST META DATA ARTIST NAME:" + current_song_info.artistName());
                                            }


                                        }else {

                                            // no song info so use station info
                                            bigImage = stationData.stationImgSmall();
                                        }

                                        Log.i(LOG_TAG, "CAST META DATA BIG IMAGE:" + bigImage);
                                        // The song name becomes the title, the artist name goes
                                        // into the album parameter, which is stored as the
                                        // subtitle, and the station's small image is added as the
                                        // second image.
                                        mSelectedMedia = buildMediaInfo(songName, artistName, "radioPup", streamURL, bigImage, stationData.stationImgSmall());

                                        try {
                                            // Autoplay and the start position come from the
                                            // caller; connection failures are only logged, so the
                                            // receiver then plays nothing.
                                            mCastManager.loadMedia(mSelectedMedia, autoPlay, position);

                                        } catch (TransientNetworkDisconnectionException e) {
                                            e.printStackTrace();
                                        } catch (NoConnectionException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The loop stops at the first line containing "File1=",
                                    // whether or not a URL was taken from it.
                                    break;
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(request);
    }

    // builds the media info sent to the cast device
    private static MediaInfo buildMediaInfo(String song, String album, String studio, String url,
                                            String imgUri1, String imgUri2) {

        // A movie media type carries title, subtitle, studio and two images; the stream is marked
        // live with an mp3 content type.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, album);
        movieMetadata.putString(MediaMetadata.KEY_TITLE,song);
        movieMetadata.putString(MediaMetadata.KEY_STUDIO,studio);

        movieMetadata.addImage(new WebImage(Uri.parse(imgUri1)));

        movieMetadata.addImage(new WebImage(Uri.parse(imgUri2)));


        // the contentID is the media stream Url
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("audio/mp3")
                .setMetadata(movieMetadata)
                .build();
    }

    /**
     * Changes the cast device volume by a relative amount, 0.05 or -0.05 from the volume keys,
     * which is one step of the 20-step cast bar.
     */
    private void onVolumeChange(double value) {

        VideoCastManager castManager = mCastManager;
        if (null == castManager) {
            return;
        }
        try {
            castManager.incrementVolume(value);


            // read back the device volume after a short delay
            Handler handler = new Handler();
            // After 500 ms the device volume is read back and converted to bar steps with
            // truncation, so 0.55 times 20 gives 11. That value goes to the bar and is saved as
            // "castVolume".
            handler.postDelayed(new Runnable() {
                public void run() {

                    try {

                        volumeBarCast.setProgress((int) (mCastManager.getDeviceVolume() * 20));

                        //save preferences
                        SharedPreferences radioPUPPrefs = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);
                        SharedPreferences.Editor editor = radioPUPPrefs.edit();
                        editor.putInt("castVolume", (int) (mCastManager.getDeviceVolume() * 20));
                        editor.commit();

                    } catch (TransientNetworkDisconnectionException e) {
                        e.printStackTrace();
                    } catch (NoConnectionException e) {
                        e.printStackTrace();
                    }

                    try {
                        Log.i(LOG_TAG, "CAST SLIDER ON VOLUME CHANGE TO" + (int) (mCastManager.getDeviceVolume() * 20));
                    } catch (TransientNetworkDisconnectionException e) {
                        e.printStackTrace();
                    } catch (NoConnectionException e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

        } catch (Exception e) {
        }
    }


    // volume keys control the cast device while casting; other keys go to the super method
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // While casting, the volume keys change the device volume; otherwise they change
                // the music stream with the system volume panel and then move the local bar to
                // match.
                if(mCastManager.isConnected()) {
                    onVolumeChange(.05);
                }else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);

                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(mCastManager.isConnected()) {
                    onVolumeChange(-.05);
                }else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);

                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // The menu activity's result comes back through onActivityResult, where its action
                // string is handled.
                Intent menuIntent = new Intent(this.getApplicationContext(), RadioPlayerMenuActivity.class);
                startActivityForResult(menuIntent, 0);
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    private void parseBundleData(Intent startIntent)
    {
        // Without extras, the default branch at the end sets only the name, feed URL, station URL
        // and ID; stationData itself is left as it was.
        Bundle bundleData = startIntent.getExtras();

        Log.i("RADio Pup Oncreate", "OnCreate");

        // get the bundle data
        if (bundleData != null) {
            // The flag is read here but not used again in this class.
            releaseSponsorImageCache = bundleData.getBoolean("releaseSponsorImageCache", false);
            boolean isFromStatusBar = bundleData.getBoolean("FromStatusBar", false);
            Log.i("FromStatusBar : : :", isFromStatusBar == true ? "true" : "false");
            //..... check if from Favorites
            isFavoriteMode = bundleData.getBoolean("favoriteMode", false);
            // The alarm extras carry the station and alarm as Parcelables, and the station is also
            // stored on the application object for the branch below.
            isFromAlarm = bundleData.getBoolean("FROM_ALARM",false);

            if(isFromAlarm)
            {
                //From Alarm
                this.passedStationData = bundleData.getParcelable("STATION_DATA");

                //set alarmInfo;
                alarmInfo = bundleData.getParcelable("ALARM_DATA");

                if(bundleData.getBoolean("SHOW_ALARMDIALOG",false))
                {
                    //Show Alarm Dialog Activity
                    Intent startAlarmDialogIntent = new Intent(this, AlarmActivity.class);
                    startAlarmDialogIntent.putExtra("FROM_ALARM", true);
                    startAlarmDialogIntent.putExtra("STATION_DATA", (Parcelable) this.passedStationData);
                    startAlarmDialogIntent.putExtra("ALARM_DATA", alarmInfo);
                    // Request code 106 marks the alarm dialog; onActivityResult reads its
                    // "ALARMDIALOG_RESULT" for cancel, close-and-stop or close-and-pause.
                    startActivityForResult(startAlarmDialogIntent, 106);
                }
                appObj.setCurrentStationData(this.passedStationData);
            }


            // The station is taken from the in-memory list by mount ID first, then from the
            // station held by the application object, and finally from shared preferences.
            if ((bundleData.getBoolean("fromStationList") || isFromAlarm)) // or from station list intent
            {
                Log.i(LOG_TAG, "From Station List : " + isFromStatusBar);

                this.passedStationData = appObj.getCurrentStationData();
                String selectedMountId = bundleData.getString("selectedMountID");

                Log.i(LOG_TAG, "Playing Station MountID:" + selectedMountId);

                // Cleared so that a null after checkForAppStationData shows that the list had no
                // match.
                this.stationData = null;

                // Accessing Modified Radio Data from in-memory within RadioPup.java
                this.checkForAppStationData(bundleData, selectedMountId);

                if (this.stationData == null)
                {
                    Log.w(LOG_TAG, "Station Data is null...using the passed Station");

                    if(this.passedStationData != null)
                    {
                        this.stationData = this.passedStationData;
                    }else {
                        this.retrieveStationData();

                        // A station with no stream URL sends the user to the featured screen with
                        // CLEAR_TOP and finishes this activity.
                        if (this.stationData == null || this.stationData.streamURL() == null || this.stationData.streamURL().length() <= 0)
                        {
                            Intent intentHome = new Intent(RadioPlayer.this, FeaturedView.class);
                            intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentHome);
                            this.finish();
                        }
                    }
                }

                // Any failure while the station is saved or its fields are read shows a dialog
                // with the action "PLAYLIST_NOT_FOUND_HI_HO" and stops the stream; that action
                // finishes this activity in onActivityResult.
                try
                {
                    saveStationData(stationData);
                    stationName = stationData.stationName();
                    playlistURL = stationData.streamURL();
                    stationURL = stationData.stationURL();
                    stationID = stationData.stationID();

                } catch (Exception e)
                {
                    Log.e(LOG_TAG, "Station data not found error");
                    Intent intent = new Intent(getApplicationContext(), CustomOKDialog.class);
                    intent.putExtra("title" , "radioPup");
                    intent.putExtra("showNo" , false);
                    intent.putExtra("message", "Playlist not found. Try again later.");
                    intent.putExtra("action", "PLAYLIST_NOT_FOUND_HI_HO");
                    startActivityForResult(intent, 0);
                    stopStreamService();
                }

            } else
            {

                // From the status bar the station is first loaded from preferences, then replaced
                // by the list entry with the same mount ID when one exists.
                if (isFromStatusBar)
                {
                    this.retrieveStationData();
                    //update stationData from the stations list
                    this.checkForAppStationData(bundleData, this.stationData.mountID());
                    stationName = stationData.stationName();
                    playlistURL = stationData.streamURL();
                    stationURL = stationData.stationURL();
                    stationID = stationData.stationID();

                } else
                {
                    // get the value from the shared preferences
                    this.retrieveStationData();
                    stationName = stationData.stationName();
                    playlistURL = stationData.streamURL();
                    stationURL = stationData.stationURL();
                    stationID = stationData.stationID();
                }
            }

        } else {
            // SET android default data values
            stationName = "DEF 97.3 WFYR-FM";
            feedUrl = "http://playerservices.streamtheworld.com/public/nowplaying?mountName=%mountid%&numberToFetch=10&eventType=track";
            stationURL = "http://www.radio-station.example";
            stationID = "WFYRFM";
        }

        ((RadioPup) getApplication()).setPlaylistURL(playlistURL);

    }

    private void loadMobilePrestitial()
    {
        AdLoader.Builder adLoaderBuilder;
        // second ad path
        String path = "";

        // The ad unit path is the station's own DFP path if set, otherwise one built from
        // publisher, market and station ID that ends in "/". "loading" is then appended, so
        // "/a/b/" becomes "/a/b/loading".
        if (stationData.getDFPPath() != null && !stationData.getDFPPath().equals("")) {
            path = stationData.getDFPPath();
        } else {
            path = "/" + Consts.DFP_PUBLISHERID + "/radioPup/Local/" + stationData.market() + "/" + stationData.stationID() + "/";
        }

        path = path.concat("loading");

        Log.i(LOG_TAG, "Interstitial ADUNIT:" + path);

        // When the custom template loads, each asset named "js" has its text passed to
        // showMobilePrestitial as JSON for the full-screen activity.
        adLoaderBuilder = new AdLoader.Builder(this, path).forCustomTemplateAd("10042145",
                new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
                        String callToActionText = "";
                        for (int i = 0; i < nativeCustomTemplateAd.getAvailableAssetNames().size(); i++) {

                            if(nativeCustomTemplateAd.getAvailableAssetNames().get(i).equals("js")) {

                                callToActionText = nativeCustomTemplateAd.getText("js").toString();
                                showMobilePrestitial(callToActionText);
                            }
                        }

                    }
                },
                new NativeCustomTemplateAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(NativeCustomTemplateAd ad, String assetName) {

                    }
                }).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loadFullScreenInterstial(); // load old interstial if new ad fails
                    }
                }).withNativeAdOptions(
                new NativeAdOptions.Builder()
                        .build());

        AdLoader adLoader = adLoaderBuilder.build();
        // Start loading the ad.
        adLoader.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * The ad's JSON is passed under "nativeAdContent" to the full-screen prestitial activity.
     */
    private void showMobilePrestitial(String json) {
        Intent intent = new Intent(this, MobilePrestitialActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("nativeAdContent", json);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }


    private void loadFullScreenInterstial()
    {
        // second ad path
        String path = "";

        // The path is built exactly as for the prestitial, with the same "loading" suffix.
        if (stationData.getDFPPath() != null && !stationData.getDFPPath().equals(""))
        {
            path = stationData.getDFPPath();
        } else
        {
            path = "/" + Consts.DFP_PUBLISHERID + "/radioPup/Local/" + stationData.market() + "/" + stationData.stationID() + "/";
        }

        path = path.concat("loading");

        Log.i(LOG_TAG, "Interstitial ADUNIT:" + path);

        // Create the interstitial.
        interstitial = new PublisherInterstitialAd(this);

        interstitial.setAdUnitId(path);

        // Create ad listener.
        interstitial.setAdListener(new InterstitialAdListener());
        // Add the AppEventListener
        interstitial.setAppEventListener(new InterstitialAppEventListener());

        // Create ad request.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
    }

    private class InterstitialAppEventListener implements AppEventListener {
        @Override
        public void onAppEvent(String name, String info) {
            // Only the "videoAd" event with value "started" counts; playback is paused only if it
            // was playing and a player exists.
            if (name.equals("videoAd") && info.equals("started")) {
                videoAdStarted = true;

                if (playing == true && ((RadioPup) getApplication()).getmPlayer() != null) {
                    pauseThePlayer();
                }
            }
        }
    }

    private class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            interstitial.show();
        }

        @Override
        public void onAdClosed() {
            // Playback resumes on close only when a video ad paused it and the stream is still
            // stopped.
            if (videoAdStarted == true) {
                videoAdStarted = false;

                if (playing == false) {
                    togglePlay();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the last user action so a restored activity knows whether the user had paused.
        outState.putInt("PlayState", this.currentAction);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        // Banner, cast context, bound service, refresh timer, both receivers and the web view are
        // released in turn; failures from unbindService are swallowed.
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

        if (null != mCastManager) {
            Log.i(LOG_TAG, "onDestroy()");

            // Clearing the context detaches this activity from the shared cast manager so it is
            // not kept alive by it.
            mCastManager.clearContext(this);

            mCastConsumer = null;
        }

        try {
            if (conn != null)
                unbindService(conn);
        }catch (Exception e) {
            // do nothing
        }

        if (newsBannerAdRefreshTimer != null) {
            newsBannerAdRefreshTimer.cancel();
            newsBannerAdRefreshTimer = null;
        }

        // unregister the playerStateReceiver
        if (playerStateReceiver != null) {
            unregisterReceiver(playerStateReceiver);
        }

        if (playerMetaReceiver != null) {
            unregisterReceiver(playerMetaReceiver);
        }

        if (companionAdWebView != null) {
            companionAdWebView.destroy();
            companionAdWebView = null;
        }
    }

    /**
     * Leaves stationData unchanged when the list is missing or empty, the mount ID is null or the
     * list has no entry for it.
     */
    private void checkForAppStationData(Bundle bundleData, String selectedMountID)
    {
        // take the station from the in-memory stations list for updated data
        if (appObj != null && appObj.getStationsList() != null &&
                appObj.getStationsList().size() > 0)
        {
            if(selectedMountID != null && appObj.getStationsList().get(selectedMountID) != null)
            {
                this.stationData = appObj.getStationsList().get(selectedMountID);
            }
        }
    }

    // banner ad load
    private void loadDFPBannerAD() {
        String path = "";
        // Same path rule as the prestitial, but with the suffix "listen-live".
        if (stationData.getDFPPath() != null && stationData.getDFPPath().equals("") == false)
            path = stationData.getDFPPath();
        else
            path = "/" + Consts.DFP_PUBLISHERID + "/radioPup/Local/" + stationData.market() + "/" + stationData.stationID() + "/";

        path = path.concat("listen-live");

        Log.i(LOG_TAG, "Banner ADUNIT:" + path);
        AdSize bannerAdSize = new AdSize(320, 50);

        // Each call replaces the banner in the sponsor layout and destroys the one before. The
        // adView field keeps the current one for pause, resume and destroy.
        if (adView != null) adView.destroy();
        adView = new PublisherAdView(this);

        adView.setAdUnitId(path);
        adView.setAdSizes(AdSize.BANNER);

        RelativeLayout sponsorLayout = findViewById(R.id.radioView_sponsorlayout);
        // The layout stays hidden until the banner's onAdLoaded listener makes it visible again.
        sponsorLayout.setVisibility(View.INVISIBLE); // make the sponsor layout to invisible while the ad loads
        sponsorLayout.removeAllViews();
        sponsorLayout.addView(adView);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

        // The listener is attached right after loadAd on the main thread; its only job is to show
        // the sponsor layout once an ad is in.
        adView.setAdListener(new AdListener () {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                findViewById(R.id.radioView_sponsorlayout).setVisibility(View.VISIBLE);
            }
        });
    }

    private void showCompanionAd () {
        if (companionAdWebView != null) {
            // The ad URL comes from StreamService; the JavaScript then adds a viewport meta tag
            // sized to the device width, and the web view takes the artwork's place.
            companionAdWebView.loadUrl(StreamService.companionAdURL);
            companionAdWebView.loadUrl("javascript: var meta = document.createElement('meta'); meta.setAttribute('name', 'viewport'); meta.setAttribute('content', 'width=device-width'); document.getElementsByTagName('head')[0].appendChild(meta);");

            radioImage.setVisibility(View.GONE);
            companionAdWebView.setVisibility(View.VISIBLE);
        }
    }

    private void hideCompanionAd () {
        if (companionAdWebView != null) {

            companionAdWebView.setVisibility(View.GONE);
            // Loading a blank page stops the ad's content, and the artwork switcher is shown
            // again.
            companionAdWebView.loadUrl("about:blank");

            radioImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The keys match those in retrieveStationData, with the large image stored under
     * "stationImgBig"; a null station writes nothing. commit writes synchronously.
     */
    private void saveStationData(StationInfo sInfo)
    {
        if (sInfo == null)
            return;

        SharedPreferences radioPUPPrefs = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = radioPUPPrefs.edit();


        editor.putString("streamURL", sInfo.streamURL());
        editor.putString("stationID", sInfo.stationID());
        editor.putString("stationName", sInfo.stationName());
        editor.putString("mountID", sInfo.mountID());
        editor.putString("tagLine", sInfo.tagLine());
        editor.putString("descLong", sInfo.descLong());
        editor.putString("stationURL", sInfo.stationURL());
        editor.putString("stationImgSmall", sInfo.stationImgSmall());
        editor.putString("stationImgBig", sInfo.stationImgLarge());
        editor.putString("showInfo", sInfo.showInfo());
        editor.putBoolean("isFavorite", sInfo.isFavorited());
        editor.putInt("location", sInfo.location());
        editor.putInt("playcount", sInfo.playCount());
        editor.putString("city", sInfo.city());

        // Commit the edits!
        editor.commit();
    }

    /**
     * Always replaces stationData with a new object, so it is never null afterwards; missing keys
     * give empty strings, false or 0, and an empty stream URL is what parseBundleData then
     * rejects.
     */
    private void retrieveStationData()
    {
        stationData = new StationInfo();
        SharedPreferences radioPUPPrefs = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);

        stationData.streamURL(radioPUPPrefs.getString("streamURL", ""));
        stationData.stationID(radioPUPPrefs.getString("stationID", ""));
        stationData.stationName(radioPUPPrefs.getString("stationName", ""));
        stationData.mountID(radioPUPPrefs.getString("mountID", ""));
        stationData.tagLine(radioPUPPrefs.getString("tagLine", ""));
        stationData.descLong(radioPUPPrefs.getString("descLong", ""));
        stationData.stationURL(radioPUPPrefs.getString("stationURL", ""));
        stationData.stationImgSmall(radioPUPPrefs.getString("stationImgSmall", ""));
        stationData.stationImgLarge(radioPUPPrefs.getString("stationImgBig", ""));
        stationData.showInfo(radioPUPPrefs.getString("showInfo", ""));
        stationData.isFavorited(radioPUPPrefs.getBoolean("isFavorite", false));
        stationData.location(radioPUPPrefs.getInt("location", 0));
        stationData.playCount(radioPUPPrefs.getInt("playcount", 0));
        stationData.city(radioPUPPrefs.getString("city", ""));
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

        Log.i(LOG_TAG, "onPause()");
        // Pairs with the increment and add in onResume so the cast manager knows whether any UI is
        // visible.
        mCastManager.decrementUiCounter();
        mCastManager.removeVideoCastConsumer(mCastConsumer);

        // WebView.onPause is then also invoked through reflection; any reflection failure is only
        // logged.
        companionAdWebView.onPause();
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(companionAdWebView, (Object[]) null);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        // The result of size() is not used.
        if(playlistData != null)
        {
            playlistData.size();
        }

        // check if already playing or not
        if (((RadioPup) getApplication()).getmPlayer() == null
                || ((RadioPup) getApplication()).isPlaying()== false) {
            playing = false;
            current_song_artist  = "";
            current_song_name  = "";
            showStationTagData();

            pPauseBtn.setChecked(false);
            setSongBtnStatus(false);
            setBuyBtnStatus(false);
            playButtonisPause = false;
        }

        Log.i(LOG_TAG, "onResume()");

        // Added after the pause removal so callbacks resume while the activity is visible.
        mCastManager.addVideoCastConsumer(mCastConsumer);

        mCastManager.incrementUiCounter();

        // detect any cast devices
        updateCastControls();

        System.out.println("MEDIA ROUTES: "+mMediaRouter.getRoutes());
        // The route button is shown when connected or when the router knows any route, and the
        // cast play button is then synced with remote playback.
        if(mCastManager.isConnected() || mMediaRouter.getRoutes().size() > 0) {
            mMediaRouteButton.setVisibility(View.VISIBLE);

            try {
                if(mCastManager.isRemoteMoviePlaying()) {
                    pPauseBtnCast.setChecked(true);
                }
                else {
                    pPauseBtnCast.setChecked(false);
                }
            }
            catch(Exception e) { }
        }

        // Resumes the companion ad web view paused in onPause.
        companionAdWebView.onResume();
    }


    View.OnClickListener onGalleryClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioPlayer.this.onGalleryClick();
        }
    };

    private WebViewClient webClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println(url);
            if (url.indexOf("tel:") > -1) {
                startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url)));
            } else if (url.startsWith("mailto:")) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(emailIntent);
            } else {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }

            return true;
        }


    };


    /**
     * True only when the station's mount ID appears in the list under the genre key "News / Talk"
     * or "Sports"; for example, "ABC" listed under "Sports" gives true. A null genre map or null
     * station gives false.
     */
    private boolean isNewsOrSportsGenreForStation()
    {
        if (appObj.getGenreList() != null)
        {
            Iterator<Entry<String, List<String>>> it = appObj.getGenreList().entrySet().iterator();

            while (it.hasNext())
            {
                Entry<String, List<String>> pairs = it.next();

                if (pairs.getKey().toString().equals("News / Talk") || pairs.getKey().toString().equals("Sports"))
                {
                    List<String> genreItems = pairs.getValue();

                    if (stationData != null)
                    {
                        if (genreItems.contains(stationData.mountID()))
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
    {
        // The listener also fires on programmatic setProgress calls, so restoring the cast bar
        // again sets the device volume and saves "castVolume". Progress 15 becomes 0.75.
        if (seekBar == volumeBarCast){
            try {

                mCastManager.setDeviceVolume(progress/20f);


                Log.i(LOG_TAG, "CAST SLIDER ON PROGRESS RECEIVED: " + progress);
                Log.i(LOG_TAG, "CAST SLIDER ON PROGRESS CHANGED TO" +progress/20f);


                //save preferences
                SharedPreferences radioPUPPrefs = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = radioPUPPrefs.edit();
                editor.putInt("castVolume", progress);
                editor.commit();

            }
            catch(CastException e) {
                e.printStackTrace();
            }
            catch( TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            }
            catch(NoConnectionException e) {
                e.printStackTrace();
            }
        }
        else {


            // The local bar's progress goes straight to the music stream volume, showing the
            // system volume panel; the bar shares the stream's range from onCreate.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);


        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored entirely, without calling the super method.
        if(data != null)
        {
            // Alarm dialog result 1 stops the stream and finishes, 3 pauses and finishes, and 2 or
            // any other value leaves playback as it is.
            if (requestCode == 106) {

                Bundle bundle = data.getExtras();

                int returnVal = bundle.getInt("ALARMDIALOG_RESULT");
                switch (returnVal) {
                    case 2: // cancel
                        break;
                    case 1: // close and clear
                        if (((RadioPup) getApplication()).getmPlayer() != null) {
                            stopStreamService();
                        }
                        this.finish();
                        break;
                    case 3: // close and leave
                        pauseThePlayer();
                        this.finish();
                        break;
                    default:
                        break;
                }
                return;
            }

            // All other results are dispatched on the returned intent's action string.
            super.onActivityResult(requestCode, resultCode, data);

            String action = data.getAction();

            if (action == null) {
                return;
            }

            // A song can only be saved once song info has arrived; a constraint exception from the
            // insert is taken to mean it is already a favorite.
            if (action.equals("fav_song")) {
                if (current_song_info != null)
                {
                    SongInfo newSongInfo = new SongInfo();
                    newSongInfo.songName(current_song_name);
                    newSongInfo.artistName(current_song_artist);
                    newSongInfo.stationName(stationName);
                    newSongInfo.songImgSmall("");

                    try
                    {
                        db.open();
                        db.insertSong(newSongInfo);
                        db.close();
                        showToast("You have favorited this Song");

                    } catch (SQLiteConstraintException e)
                    {
                        db.close();
                        showToast("You have already favorited this Song.");

                    }

                } else
                {
                    showToast("Song info not yet received. Try again later");
                }

            } else if (action.equals("fav_station")) {
                // SET THE FAVORITED FLAG AND INSERT THE FAVORITE STATION
                this.stationData.isFavorited(true);

                if (this.passedStationData != null)
                    this.passedStationData.isFavorited(true);

                db.open();
                db.insertFavStation(stationData);
                db.close();
                favoriteIm.setBackgroundResource(R.drawable.fav_select_btn);
                saveStationData(stationData);
                // subscribe to the parse push channels of the station
                if (stationData != null) {
                    // Channel names are trimmed with all non-alphanumeric characters removed, so "
                    // WXYZ-FM " becomes "WXYZFM".
                    ParsePush.subscribeInBackground(stationData.mountID().trim().replaceAll("[^A-Za-z0-9]", ""));
                    ParsePush.subscribeInBackground(stationData.market().trim().replaceAll("[^A-Za-z0-9]", ""));
                }

                //get if the station is listed from the GenreList

                if (appObj.getGenreList() != null) {
                    // The station is also subscribed to a channel for each genre whose list
                    // contains its mount ID, named with the same rule.
                    Iterator<Entry<String, List<String>>> it = appObj.getGenreList().entrySet().iterator();

                    while (it.hasNext()) {
                        Entry<String, List<String>> pairs = it.next();
                        List<String> genreItems = pairs.getValue();

                        if (stationData != null) {
                            if (genreItems.contains(stationData.mountID())) {
                                if (pairs.getKey().toString() != null) {
                                    ParsePush.subscribeInBackground(pairs.getKey().toString().trim().replaceAll("[^A-Za-z0-9]", ""));
                                }
                            }
                        }
                    }
                }

                showToast("You have favorited this Station");
            } else if (action.equals("unfav_station")) {
                // CLEAR THE FAVORITED FLAG AND DELETE THE FAVORITE STATION
                this.stationData.isFavorited(false);

                // In favorites mode, the favorites list is flagged for refresh since this station
                // leaves it.
                if(this.isFavoriteMode)
                    appObj.setRefreshFavStations(true);

                if (this.passedStationData != null) {
                    this.passedStationData.isFavorited(false);
                }

                db.open();
                db.deleteFavStation(this.stationData.mountID());
                db.close();
                this.favoriteIm.setBackgroundResource(R.drawable.fav_unselect_btn);
                this.saveStationData(this.stationData);

                //unregister parse service
                ParsePush.unsubscribeInBackground(this.stationData.mountID().trim().replaceAll("[^A-Za-z0-9]", ""));
                ParsePush.unsubscribeInBackground(this.stationData.market().trim().replaceAll("[^A-Za-z0-9]", ""));
                //retrieve all the mount IDs base on genre..
                if (appObj.getGenreList() != null) {
                    Iterator<Entry<String, List<String>>> it = appObj.getGenreList().entrySet().iterator();

                    while (it.hasNext()) {
                        Entry<String, List<String>> pairs = it.next();
                        List<String> genreItems = pairs.getValue();

                        if (stationData != null) {
                            if (genreItems.contains(stationData.mountID())) {
                                if (pairs.getKey().toString() != null) {
                                    ParsePush.unsubscribeInBackground(pairs.getKey().toString().trim().replaceAll("[^A-Za-z0-9]", ""));
                                }
                            }
                        }
                    }
                }

                this.showToast("You have unfavorited this Station");

                // A station that loses its favorite status is also cleared as the station to play
                // at start.
                String playAtStartStationID = appObj.getSharedString("playAtStartStationID");
                if(this.stationData.mountID().equals(playAtStartStationID)) {
                    appObj.setSharedData("playAtStartStationID","");
                }

            } else if (action.equals("home")) {

                Intent homeIntent = new Intent(RadioPlayer.this, FeaturedView.class);
                this.startActivity(homeIntent);

            } else if (action.equals("share")) {

                onShareClicked();

            } else if (action.equals("buy")) {

                // The tag set by setBuyBtnStatus tells whether song metadata has arrived.
                if ((Boolean) buy.getTag()) {
                    startBuyTask();
                } else {
                    showToast("Song info not yet received. Try again later");
                }

            } else if (action.equals("song_info")) {

                startSongInfo();

            } else if (action.equals("station_info")) {

                openStationInfo();

            } else if (action.equals("last_played")) {

                Intent homeIntent = new Intent(getApplicationContext(), HistoryListView.class);
                homeIntent.putExtra("mountID", this.stationData.mountID());
                startActivity(homeIntent);

            } else if (action.equals("sleep_timer")) {

                openSleepTimer();

            } else if (action.equals("PLAYLIST_NOT_FOUND_HI_HO")) {

                this.finish();

            } else if (action.equals("SLOW_NETWORK_CONNECTION")) {

                this.finish();

            } else if (action.equals("STATION_NOT_PLAYABLE")) {
                this.finish();
            } else if (action.equals("SHARE_FACEBOOK")) {

                // Example: artist "A", song "B" and station "S" give "Listening to A \"B\" from S
                // via radioPup"; with no artist only the station is named.
                String share_info = "";

                if (current_song_artist != null && current_song_artist.equals("") == false) {
                    if (current_song_name != null && current_song_name.equals("") == false)
                        share_info = "Listening to " + current_song_artist + " \"" + current_song_name + "\" from " + stationName + " via radioPup";
                    else
                        share_info = "Listening to " + current_song_artist + " from " + stationName + " via radioPup";
                } else {
                    share_info = "Listening to " + stationName + " via radioPup";
                }

                shareFacebook.startSharing(share_info, stationURL);
            } else if (action.equals("SHARE_TWITTER")) {
                String share_info = "";

                if (current_song_artist != null && current_song_artist.equals("") == false) {
                    if (current_song_name != null && current_song_name.equals("") == false)
                        share_info = "Listening to " + current_song_artist + " \"" + current_song_name + "\" from " + stationName + " via radioPup";
                    else
                        share_info = "Listening to " + current_song_artist + " from " + stationName + " via radioPup";
                } else {
                    share_info = "Listening to " + stationName + " via radioPup";
                }

                // The text is handed to the base class's Twitter share; the Facebook branch above
                // also passes the station URL.
                super.sendTwitter(share_info);

            }

        }
    }

    /**
     * The dialog learns whether the station is already favorited, and its result reaches
     * onActivityResult with request code 0.
     */
    private void onFavoriteClicked()
    {
        FlurryAgent.onEvent("RADIO PLAYER FAVORITE CLICKED");

        Intent favIntent = new Intent(getApplicationContext(), FavoriteThisDialog.class);
        favIntent.putExtra("isStationFavorited", this.stationData.isFavorited());
        startActivityForResult(favIntent, 0);
    }

    private void openNews()
    {
        Map<String, String> eventParams01 = new HashMap<String, String>();
        eventParams01.put("SOURCE:", "Radio Player");
        FlurryAgent.onEvent("RADIO_PLAYER_VIEW");
        // Send the event
        Intent intent = new Intent(this, ArticleTabView.class);
        // The news screen receives the station's news feed URL and is told it was opened from the
        // player.
        intent.putExtra("stationNewsUrl", stationData.newsFeed());
        intent.putExtra("fromRadioView", true);

        RadioPlayer.this.startActivity(intent);

    }

    private void openStationInfo()
    {
        Map<String, String> eventParams01 = new HashMap<String, String>();
        eventParams01.put("SOURCE:", "Radio Player");
        FlurryAgent.onEvent("RADIO_PLAYER_VIEW");
        // Send the event
        Intent intent = new Intent(this, StationView.class);

        intent.putExtra("selectedIndex", String.valueOf(indx));
        RadioPlayer.this.startActivity(intent);
    }

    private void openSleepTimer()
    {
        Intent sleepTimerIntent = new Intent(this, SleepTimerActivity.class);
        this.startActivity(sleepTimerIntent);
    }

    protected void onGalleryClick()
    {
        Intent intent = new Intent(RadioPlayer.this, GalleryListGridView.class);
        // The gallery URL is the station URL joined with the gallery API path from dataObj.
        intent.putExtra("galleryURL", this.stationData.stationURL() + dataObj.galleryAPI);
        RadioPlayer.this.startActivity(intent);

    }

    private void startSongInfo() {
        // Song details open only when the cached info's name matches the current track, ignoring
        // case; otherwise the user is asked to wait.
        if (current_song_info != null && current_song_info.songName().equalsIgnoreCase(current_song_name)) {
            if (current_song_info != null) {
                Intent intent = new Intent(getApplicationContext(), SongView.class);
                intent.putExtra("currentSongInfo", current_song_info);
                startActivity(intent);
            } else {
                showToast("No Information available for this Song");
            }
        } else {
            showToast("Song Info is being fetched.. Please try again later.");
        }
    }

    private void startBuyTask()
    {
        String searchQuery;
        try {
            // The query joins artist and song with a space and is URL-encoded as UTF-8, so "A" and
            // "B C" give "q=A+B+C&c=music" in the market search link.
            searchQuery = "market://search?q=" + URLEncoder.encode(current_song_artist + " " + current_song_name, "utf-8") + "&c=music";

            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse(searchQuery));

            startActivity(goToMarket);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    public void cancelImgTask()
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    public void onFacebookShareFinished()
    {
    }

    public void onFacebookAuthorizeSuccess()
    {
    }

    public void onFacebookAuthorizeCancelled()
    {
    }

    public void onFacebookAuthorizeError()
    {

    }

    public void loadThisImage()
    {

    }

    /**
     * Reads the "serviceStarted" flag from preferences, false when missing; this class does not
     * write that key.
     */
    public Boolean getServiceStarted() {

        android.content.SharedPreferences radioPUPPrefs = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);
        Log.i(LOG_TAG, "**********  GET SERVICE STARTED" + (radioPUPPrefs.getBoolean("serviceStarted", false) ? "true" : "false"));
        return radioPUPPrefs.getBoolean("serviceStarted", false);
    }

    private void setSongBtnStatus(Boolean active)
    {
        Button songInfo = findViewById(R.id.radioView_songInfo);

        // The enabled state is shown by text color and by whether the button has a click listener,
        // so a disabled button ignores taps.
        if (active)
        {
            songInfo.setTextColor(0xffCECECE);
            songInfo.setOnClickListener(RadioPlayer.this);
        } else
        {
            songInfo.setTextColor(0xff424242);
            songInfo.setOnClickListener(null);
        }
    }

    private void setBuyBtnStatus(Boolean active) {

        Button buyBtn = findViewById(R.id.radioView_buy);
        // The tag keeps the enabled flag for the menu's "buy" action in onActivityResult.
        buyBtn.setTag(active);

        if (active) {
            buyBtn.setTextColor(0xffCEFB3C);
            buyBtn.setOnClickListener(RadioPlayer.this);
        } else {
            buyBtn.setTextColor(0xff424242);
            buyBtn.setOnClickListener(null);
        }
    }

    private boolean playButtonisPause = false;

    public void togglePlay()
    {
        Log.i(LOG_TAG, "TogglePlay()***");

        // Pauses only when the application reports playing and a player exists; in every other
        // case it starts playback and clears the current song.
        if (((RadioPup) getApplication()).isPlaying() && ((RadioPup) getApplication()).getmPlayer() != null)
        {
            pauseThePlayer();
        } else
        {
            currentAction = PLAY;
            Log.i(LOG_TAG, "User Action:" + currentAction);

            // set the playing flag
            playing = true;
            startStreamService();
            // set the media control to pause
            pPauseBtn.setChecked(true);
            playButtonisPause = true;
            current_song_artist = "";
            current_song_name = "";
            // loadAnyway forces the station image to download even when its URL matches the
            // current one.
            loadSongImage(radioImage, stationData.stationImgSmall(), true);
        }

    }

    private void pauseThePlayer()
    {
        currentAction = PAUSE;
        Log.i(LOG_TAG, "User Action:" + currentAction);
        playing = false;
        current_song_artist = "";
        current_song_name = "";

        // While casting, the message, artwork and buttons are left alone, since they reflect the
        // cast session.
        if (!mCastManager.isConnected()) {
            showStationTagData();
            setSongBtnStatus(false);
            setBuyBtnStatus(false);
        }

        stopStreamService();

        // set the media control to play
        pPauseBtn.setChecked(false);
        playButtonisPause = false;

    }

    private void startStreamService() {
        // StreamService.currentPlaylistURL must not be null here, because equals is called on it.
        currentPlaylistUrl = StreamService.currentPlaylistURL;
        String stationPlaylistURL = stationData.streamURL();
        // Three cases: a different station stops the service and starts it again, restarting
        // casting after two seconds if connected; the same station not playing starts locally or,
        // when casting, only restores the cast volume bar; the same station playing only restores
        // stored metadata.
        if (!StreamService.currentPlaylistURL.equals(stationPlaylistURL)) {
            // If Playlist URL has changed do the following:
            // Stop other StreamService
            // Play station
            stopStreamService();
            Intent intent = new Intent(this, StreamService.class);
            intent.setAction("com.cynomex.ACTION_PLAYER_PLAY");
            startService(intent);

            if (mCastManager.isConnected()) {
                mMediaRouteButton.setVisibility(View.VISIBLE);

                showStationTagData();

                // restart casting with the new station
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        Log.i(LOG_TAG, "CAST RESTARTING AFTER CHANGING STATIONS");
                        startCasting();

                    }
                }, 2000);
            }
        } else if (!((RadioPup) getApplication()).isPlaying()) {

            // if not casting
            if (!mCastManager.isConnected()) {

                // Start StreamService
                Intent intent = new Intent(this, StreamService.class);
                intent.setAction("com.cynomex.ACTION_PLAYER_PLAY");
                startService(intent);
            }
            else {
                // if we are casting
                showStationTagData();

                // set the last known volume if it is greater than 0
                SharedPreferences volPrefs = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);
                if(volPrefs.getInt("castVolume", 0) > 0) {
                    int vol = volPrefs.getInt("castVolume", 0);
                    volumeBarCast.setProgress(vol);
                }

            }
        } else if (((RadioPup) getApplication()).isPlaying()) {

            // get the metadata stored from stream service
            getMetaDataHistory();
        }

    }

    private void stopStreamService() {
        // Stop StreamService
        Intent intent = new Intent(this, StreamService.class);
        intent.setAction("com.cynomex.ACTION_PLAYER_STOP");
        startService(intent);

        StreamService.artistName = "";
        StreamService.trackName = "";
        onMetaDataReceived(StreamService.trackName, StreamService.artistName);

        showStationTagData();
    }

    private void getMetaDataHistory() {
        //previous song info here
        if (((RadioPup) getApplication()).isPlaying()) {

            // Copies the last track and artist the broadcast receiver stored, so a returning
            // activity shows the current song at once.
            current_song_name = StreamService.trackName;
            current_song_artist = StreamService.artistName;
            onMetaDataReceived(StreamService.trackName,StreamService.artistName);
        }
    }

    /**
     * Processes the player meta data received from the stream service.
     */
    private void onMetaDataReceived(String trackName, String artistName) {

        // The companion ad is hidden and the station text restored on each update, so the ad shows
        // only while the track is "Commercial Break" and an ad URL is set.
        hideCompanionAd();

        showStationTagData();




        // trackName must not be null; the receiver and stopStreamService pass empty strings rather
        // than null.
        if (trackName.equals("Commercial Break")) {
            tMessage.setText(trackName);

            if (!StreamService.companionAdURL.isEmpty()) {
                showCompanionAd();
            }
        } else {


                String msg = "";

                // Artist "A" and track "B" give "A - B", only a track gives " - B", and two empty
                // values give an empty message, which is ignored.
                if (artistName != null && artistName.equals("") == false) {
                    msg += artistName;
                }
                if (trackName != null && trackName.equals("") == false) {
                    msg += " - " + trackName;
                }

                if (msg.equals("") == false) {

                    Log.i("ARTIST - SONG :", msg);
                    // A message equal to the current one is not a new song, so only the lookup and
                    // artwork are retried.
                    if (tMessage.getText().equals(msg) == false)
                    {
                        setBuyBtnStatus(true);

                        if (current_song_info != null && current_song_info.songName().equals(current_song_name) == false) {
                            setSongBtnStatus(false);
                        }

                        current_song_artist = artistName;
                        current_song_name = trackName;

                        updateSongInfo(msg, true);


                    } else
                    {   Log.i("RadioPup : RADIOPLAYER", "Double check if the radio image is shown and if so load the current song image if available");
                        // double-check if the radio image is shown and if so load the current song image if available

                        checkAndLoadSongInfo(true);
                    }

                }

        }
    }

    /**
     * stateCode is the "state" extra from the player broadcast; the -1 default matches no branch.
     * STATE_ENDED and STATE_IDLE both disable the song and buy buttons and uncheck play, but only
     * STATE_IDLE also restores the station tag line.
     */
    private void onStateChanged(int stateCode) {
        Log.i(LOG_TAG, "onStateChanged: " + stateCode);

        if (stateCode == ExoPlayer.STATE_ENDED) {
            setSongBtnStatus(false);

            setBuyBtnStatus(false);
            pPauseBtn.setChecked(false);
        }
        else if (stateCode == ExoPlayer.STATE_BUFFERING) {
            // buffering
            tMessage.setText("Buffering Stream...");
            pPauseBtn.setChecked(true);
        }
        else if (stateCode == ExoPlayer.STATE_READY) {
            // playback started, update Metadata
            if (tMessage.getText().equals("Buffering Stream...")) {
                showStationTagData();
            }
            pPauseBtn.setChecked(true);
        }
        else if (stateCode == ExoPlayer.STATE_IDLE) {
            setSongBtnStatus(false);
            setBuyBtnStatus(false);
            pPauseBtn.setChecked(false);
            showStationTagData();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels and clears the refresh timer so a later init can create a new one.
        super.onDetachedFromWindow();
        Log.d(LOG_TAG, "detached from window");
        if (newsBannerAdRefreshTimer != null) {
            newsBannerAdRefreshTimer.cancel();
            newsBannerAdRefreshTimer = null;
        }
    }

    private void updateSongInfo(String current_radio_msg, boolean loadReceiveInfo) {
        // After a user pause, metadata is ignored unless a cast session is connected.
        if (currentAction == PAUSE && !mCastManager.isConnected())
            return;

        if (tMessage.getText().toString().equals(current_radio_msg) == false) {
            tMessage.setText(current_radio_msg);
        }


        // When cached info matches both name and artist, no lookup is needed: the song button is
        // enabled and the large image loaded.
        if (current_song_info != null && current_song_info.songName().equals(current_song_name) && current_song_info.artistName().equals(current_song_artist)){
            fetchingSongInfo = false;
            setSongBtnStatus(true);
            loadSongImage(radioImage, current_song_info.songImgLarge());
        }else {

            // Otherwise the station image is made current if needed while checkAndLoadSongInfo
            // looks up the new song.
            if (!isRadioImageLoaded || currentRadioImageURL.equals(stationData.stationImgSmall()) == false) {
                currentRadioImageURL = stationData.stationImgSmall();
                isRadioImageLoaded = true;
                loadSongImage(radioImage, stationData.stationImgSmall());
            }

            checkAndLoadSongInfo(loadReceiveInfo);
        }
    }

    private void checkAndLoadSongInfo(boolean load) {
        if (!fetchingSongInfo && load) {
            // A lookup starts only when no info is cached or its name differs from the current
            // song.
            if (current_song_info == null || current_song_info.songName().equals(current_song_name) == false) {
                LoadSongInfoTask songReceiver = new LoadSongInfoTask(this);
                songReceiver.execute(current_song_artist, current_song_name);
                fetchingSongInfo = true;

                long timeNowSeconds = System.currentTimeMillis() / 1000;

                long diffSeconds = 0;

                // Banner reloads are spaced by at least 30 seconds: loaded at 1000 s and now 1020
                // s gives 20 and no reload, while 1040 s gives 40 and a reload. A zero difference
                // also reloads, as when no banner was timed yet.
                if (adLoadedTime != 0) {
                    diffSeconds = timeNowSeconds - adLoadedTime;
                }

                if (isNewsOrSportsGenreForStation() == false) // not news or sports
                {
                     if (current_song_name != null && (diffSeconds > 30 || diffSeconds == 0))
                     {
                         loadDFPBannerAD(); // load ad
                         adLoadedTime = System.currentTimeMillis() / 1000;
                     }
                }
            }

            // When cached info exists and the station image is showing, the song's large image
            // replaces it once.
            if (current_song_info != null && isRadioImageLoaded) {
                isRadioImageLoaded = false;
                loadSongImage(radioImage, current_song_info.songImgLarge());
            }
        }
    }

    private void showStationTagData() {
        Log.i(LOG_TAG, "showStationTagData()***");
        setSongBtnStatus(false);
        setBuyBtnStatus(false);
        // The buttons are disabled even without station data; with it, the message becomes "<name>
        // - <tag line>" and the station image is reloaded.
        if (stationData != null) {
            String text = stationData.stationName() + " - " + stationData.tagLine();
            if (tMessage.getText().toString().equals(text) == false)
                tMessage.setText(text);
            this.loadStationImage();
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the task's only activity, Back opens the splash screen instead of leaving
        // the app.
        if (isTaskRoot() == true) {
            Intent intent = new Intent(this, SplashScreen.class);
            startActivity(intent);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    protected void cancelTask() {
        if (currentTask != null) {
            // Cancels the last image download started by loadSongImage, with interruption allowed.
            currentTask.cancel(true);
        }
    }

    private void onShareClicked()
    {
        FlurryAgent.onEvent("RADIO PLAYER SHARE CLICKED");
        // The share dialog gets the song, artist, station name and URL; its SHARE_FACEBOOK or
        // SHARE_TWITTER action is handled in onActivityResult.
        Intent shareThisIntent = new Intent(this.getApplicationContext(), ShareThisDialog.class);
        shareThisIntent.putExtra("sharetype", "song");
        shareThisIntent.putExtra("song", current_song_name);
        shareThisIntent.putExtra("artist", current_song_artist);
        shareThisIntent.putExtra("stationName", stationName);
        shareThisIntent.putExtra("stationUrl", stationURL);
        this.startActivityForResult(shareThisIntent, 0);
    }

    void loadStationImage() {

        Log.w(LOG_TAG, "Error in loading image for the album. Trying to load the station image");
        // Exceptions, such as stationData being null, are swallowed, and the image URL cache check
        // in loadSongImage decides whether a download happens.
        try {
            if (currentRadioImageURL.equals(stationData.stationImgSmall()) == false) {
                currentRadioImageURL = "";
            }
            isRadioImageLoaded = true;
            loadSongImage(radioImage, stationData.stationImgSmall());
        } catch (Exception e) {

        }
    }

    protected void loadSongImage(ImageSwitcher iv, String radioImageURL)
    {
        // Downloads only when the URL differs from the last one requested; the task is kept in
        // currentTask so cancelTask can stop it.
        if (this.currentRadioImageURL.equals(radioImageURL) == false)
        {
            this.currentRadioImageURL = radioImageURL;

            currentTask =  new DownloadImgSwitcher(this, this, iv).execute(radioImageURL);
        }
    }

    protected void loadSongImage(ImageSwitcher iv, String radioImageURL, Boolean loadAnyway)
    {
        // Same as the two-argument version, but loadAnyway set to true downloads even for an
        // unchanged URL.
        if (this.currentRadioImageURL.equals(radioImageURL) == false || loadAnyway)
        {
            this.currentRadioImageURL = radioImageURL;

            currentTask = new DownloadImgSwitcher(this, this, iv).execute(radioImageURL);
        }
    }

    public void updateSongData(SongInfo songInfo, int errorCode) {
        // A null result becomes a placeholder SongInfo that uses the station image at all three
        // sizes and has the logo flag set.
        fetchingSongInfo = false;

        // some other song
        current_song_info = songInfo;

        if (current_song_info == null) {
            if (current_song_info == null)
                current_song_info = new SongInfo();

            current_song_info.songImgSmall(stationData.stationImgSmall());
            current_song_info.songImgMedium(stationData.stationImgSmall());
            current_song_info.songImgLarge(stationData.stationImgSmall());
            current_song_info.showRadioPupLogo(true);
        }

        // A null, empty or fixed placeholder medium image is replaced by the station image in the
        // same way.
        if (current_song_info != null && (current_song_info.songImgMedium() == null || current_song_info.songImgMedium().equalsIgnoreCase("http://cdn.last.fm/flatness/catalogue/noimage/2/default_album_medium.png") || current_song_info.songImgMedium().equalsIgnoreCase("")))
        {
            current_song_info.songImgSmall(stationData.stationImgSmall());
            current_song_info.songImgMedium(stationData.stationImgSmall());
            current_song_info.songImgLarge(stationData.stationImgSmall());
            current_song_info.showRadioPupLogo(true);
        }

        // set the song and buy buttons
        if (current_song_info != null && current_song_info.songName() != null) {
            setSongBtnStatus(true);
        }

        // The buy button is enabled whatever the lookup returned, and the song button only when a
        // song name exists.
        setBuyBtnStatus(true);

        // The large image is loaded only when it is non-empty and differs by reference from the
        // last song image, and the switch clears isRadioImageLoaded.
        if (current_song_info != null && current_song_info.songImgLarge() != null && (current_song_info.songImgLarge().equals("") == false) && current_song_info.songImgLarge() != this.currentSongImageUrl) {
            this.currentSongImageUrl = current_song_info.songImgLarge();
            Log.i("Radio PUP song image:", current_song_info.songImgLarge());
            isRadioImageLoaded = false;
            loadSongImage(radioImage, current_song_info.songImgLarge());
        }
    }

    // creates the views of the image switcher
    @Override
    public View makeView() {
        // Each child fills the switcher and is scaled to fit, centered, on a transparent
        // background.
        ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.TRANSPARENT);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }

    public void postDownloadImage() {
        // Called after an image download to show the sponsor layout.
        findViewById(R.id.radioView_sponsorlayout).setVisibility(View.VISIBLE);
    }

    private void setAlarm() {
        // The new alarm is prefilled with this station and the default label, and request code 105
        // falls through to the action handling in onActivityResult.
        AlarmVO newAlarmData = new AlarmVO();
        newAlarmData.setAlarmStationMountID(this.stationData.mountID());
        newAlarmData.setStationName(this.stationData.stationName());
        newAlarmData.setRepeatString();
        newAlarmData.setAlarmLabel(getString(R.string.alarm_label_alarm));

        Intent setAlarmIntent = new Intent(this, AddAlarmActivity.class);
        setAlarmIntent.putExtra("DATA", newAlarmData);
        setAlarmIntent.putExtra("ALARM_MODE", "ADD_MODE");
        startActivityForResult(setAlarmIntent, 105);
    }

    @Override
    public void onClick(View v)
    {
        // The base class handles the click first; this switch then routes by view ID, and the song
        // and buy buttons only reach it while they still have this listener.
        super.onClick(v);

        switch (v.getId()) {

            case R.id.radioView_playpause:
                togglePlay();
                break;
            case R.id.radioView_playpause_cast:
                playPauseCast();
                break;
            case R.id.radioView_setalarm:
                setAlarm();
                break;
            case R.id.radioView_news:
                openNews();
                break;
            case R.id.radioView_favorite:
                onFavoriteClicked();
                break;
            case R.id.radioView_buy:
                startBuyTask();
                break;
            case R.id.radioView_songInfo:
                startSongInfo();
                break;
            case R.id.radioView_share:
                onShareClicked();
                break;

            default:
                break;
        }
    }
}
