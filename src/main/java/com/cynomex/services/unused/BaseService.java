/*
 * Runs radio playback as a bound Android service around a Triton player, and reports player state,
 * status text, metadata and errors to the rest of the app as sticky broadcasts while keeping a
 * foreground notification in step. A client binds through LocalBinder, calls setStationData, then
 * init and prepareAndPlay. prepareAndPlay starts a background playlist download whose result picks
 * playStreamURL from playlistUrls by playlistCount before doStart runs. Player callbacks arrive
 * through onStateChanged and onInfo and lead to onPrepared, a release and restart, or a metadata
 * update, and tryNextStreamUrl moves through the list and re-downloads it before reporting an
 * error. mAndroidPlayerState decides whether notifications are shown or cancelled, and the three
 * last*Broadcast fields hold the newest sticky intent of each kind so it can be removed before the
 * next one is sent. stop, pause and onDestroy cancel the download and notifications and drop
 * foreground status.
 */
package com.cynomex.services.unused;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.data.AndroidPlayer;
import com.cynomex.data.MetadataVO;
import com.cynomex.data.StationInfo;
import com.cynomex.radio.RadioPlayer;
import com.cynomex.splashscreen.SplashScreen;
import com.cynomex.utils.PlaylistParser;
import com.cynomex.utils.PlsParser;
import com.tritondigital.player.MediaPlayer;
import com.tritondigital.player.TritonPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/*
 * abstracts the service component
 */

public class BaseService extends Service implements
        MediaPlayer.OnCuePointReceivedListener, MediaPlayer.OnStateChangedListener,
        MediaPlayer.OnInfoListener {

    protected static final String LOG_TAG = BaseService.class.getSimpleName();

    // Constants
    protected static final float LOW_VOLUME_LEVEL = 0.10f;
    protected static final String SERVICE_PREFIX = "com.cynomex.";
    /**
     * Broadcast actions: UPDATE carries player state or a service info string, CHANGE carries
     * status text or metadata, and ERROR carries the playback error code.
     */
    public static final String SERVICE_UPDATE_NAME = "com.cynomex.UPDATE";
    public static final String SERVICE_CHANGE_NAME = "com.cynomex.CHANGE";
    public static final String SERVICE_ERROR_NAME = "com.cynomex.ERROR";
    public static final String SERVICE_CLOSE_NAME = "com.cynomex.CLOSE";
    // Notification id
    protected static final int NOTIFICATION_ID = 347;
    protected RadioPup appObj;
    /**
     * Set by prepareAndPlay; the download task reads it when it runs, and the value 1 makes it
     * strip a trailing "_SC" part from each parsed URL.
     */
    protected int streamType;
    /**
     * The playlist entry chosen by playlistCount, set when a download finishes and advanced by
     * tryNextStreamUrl.
     */
    protected String playStreamURL;
    /**
     * Index into playlistUrls of the stream being tried; downloadPlaylist resets it to 0 before
     * each new download.
     */
    protected int playlistCount = 0;
    protected final IBinder mBinder = new LocalBinder();
    protected StationInfo mStationData;
    /**
     * URLs parsed from the last download accepted for mCurrentPlaylistUrl.
     */
    protected List<String> playlistUrls;
    // Notification
    protected RemoteViews contentView;
    /**
     * Kept as a plain Object and cast to AudioManager.OnAudioFocusChangeListener when focus is
     * requested or abandoned.
     */
    protected Object mAudioFocusListener;
    protected AudioManager mAudioManager;
    protected WifiManager.WifiLock mWifiLock;
    /**
     * Counts how often the whole list has been exhausted; it starts at 0, so the first exhaustion
     * re-downloads the playlist and the second sends STATION_NOT_PLAYABLE.
     */
    protected int playTriesCount;

    
    /**
     * Last sticky ERROR intent, removed before a new one is sent so only the newest error stays
     * sticky.
     */
    private Intent lastErrorBroadcast;
    /**
     * Assigned at the end of onCreate; setPlayerStatus writes nothing while it is null.
     */
    private Context mContext;

	/**
	 * Set by clients through setControlsState and read on the completed-state path of
	 * onStateChanged.
	 */
	protected int userControlsState;

    // Metadata
    protected MetadataVO metaVO;

    // TritonPlayer object
    protected TritonPlayer mTritonPlayer;
    
    /**
     * Identifies the current request; download results for any other URL are dropped in
     * onPlaylistDownloaded, and metadata whose playlist URL differs is not broadcast.
     */
    protected String mCurrentPlaylistUrl;

    // playlist download task
    private AsyncTask<String, Void, List<String>> downloadTask;

    //broadcasts
    protected Intent lastUpdateBroadcast;
	/**
	 * Last sticky CHANGE intent sent with metadata by updateMetaDataInfo.
	 */
	protected Intent lastChangeBroadcast;

    //current state
    protected RadioPlayer.State currentState;    
    
    Handler mUiThreadHandler;

    /**
     * Compared by tryToGetAudioFocus and giveUpAudioFocus, and mapped to a volume by updateVolume.
     */
    protected AudioFocus mAudioFocus;

    /**
     * Focus states; FOCUS and UNSUPPORTED skip a new focus request, LOW_VOLUME and MUTE lower the
     * player volume.
     */
    protected static enum AudioFocus {
        INITIALIZATION, UNSUPPORTED, FOCUS_LOST, MUTE, LOW_VOLUME, FOCUS,
    }

    /**
     * IDLE and STOPPED make updateNotificationMsg cancel the notification, and STOPPED or RELEASED
     * make onStateChanged ignore state 201.
     */
    protected com.cynomex.data.AndroidPlayer.PlayerState mAndroidPlayerState = com.cynomex.data.AndroidPlayer.PlayerState.IDLE;
    protected boolean mStartRequested = false;

    // Notification
    protected NotificationManager mNotificationManager;
    /**
     * Built by setupNotification; updateNotificationMsg posts only while it is non-null.
     */
    protected Notification notification;
    /**
     * Built only when the package has a launch intent; otherwise it and mBringToFrontPendingIntent
     * stay null.
     */
    protected NotificationCompat.Builder mNotificationBuilder;
    protected PendingIntent contentIntent;
    protected PendingIntent mBringToFrontPendingIntent;

    @Override
    public void onCreate() {
        // The cast requires the application class declared for the app to be RadioPup.
        appObj = (RadioPup)getApplication();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // First set of remote views; setupNotification replaces them with a fresh instance.
        contentView = new RemoteViews(getPackageName(),
        R.layout.custom_notification_radiopup);
        contentView.setImageViewResource(R.id.notification_image, R.drawable.icon);
        contentView.setTextViewText(R.id.notification_title, "radioPup");

        PackageManager pm = getPackageManager();
        String thisPackageName = getPackageName();
        // getLaunchIntentForPackage can return null, which is why the builder setup below is
        // guarded.
        Intent appIntent = pm.getLaunchIntentForPackage(thisPackageName);

        if (appIntent != null) {
            appIntent.setAction(Intent.ACTION_MAIN);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this intent and
            // updates its extras.
            mBringToFrontPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mNotificationBuilder = new NotificationCompat.Builder(this);
            mNotificationBuilder.setContentTitle(getAppName());
            mNotificationBuilder.setContentIntent(mBringToFrontPendingIntent);
            mNotificationBuilder.setSmallIcon(R.drawable.icon);
        }
        mContext = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * setupNotification must run first: setUpAsForeground hands the notification it builds to
     * startForeground, and setupNotification reads mStationData, so setStationData must be called
     * before this.
     */
    public void init() {
        setupNotification();
        setUpAsForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not used here.
        return START_STICKY;
    }

    /**
     * Class used for the client Binder. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Valid only for clients in the same process, since the binder hands out the service
         * object itself.
         */
        public BaseService getService() {
            // Return this instance of the service so clients can call public
            // methods
            return BaseService.this;
        }
    }

	/**
	 * Callbacks from any player other than mTritonPlayer, such as one already released and set to
	 * null, are ignored by the identity check.
	 */
	@Override public void onStateChanged(MediaPlayer player, int state) {
		// Ignore event if it doesn't come from active player
		if(mTritonPlayer == player)
		{
			// State 202 is only logged as an error; nothing else reacts to it here.
			if (state == 202)
			{
				Log.i(LOG_TAG, "onStateChanged: ERROR");
			}
			else if (state == 200) {
				Log.i(LOG_TAG, "onStateChanged: COMPLETED");
                // On completion the player and Wi-Fi lock are released first, and doStart then
                // moves the state to PREPARING and sends the buffering status.
                doRelease();
                
                if(userControlsState==1)
                {
                    mAndroidPlayerState = com.cynomex.data.AndroidPlayer.PlayerState.RELEASED;
                }
                
                doStart();
			}
			else if (state == 201) {
                // A late state 201 after stop or release must not show the playing notification
                // again, so it returns early.
                if(mAndroidPlayerState ==com.cynomex.data.AndroidPlayer.PlayerState.STOPPED||
                        mAndroidPlayerState ==com.cynomex.data.AndroidPlayer.PlayerState.RELEASED)
              return;
                onPrepared();
			}
			else if (state == 203) {
			    // State 203, the playing state noted in doStart, is also handled as prepared.
			    onPrepared();
			}
		}
	}

	/**
	 * The state is set to PREPARED before doNotification, because updateNotificationMsg cancels
	 * rather than updates while the state is IDLE or STOPPED. Both sendSerivceInfo and
	 * notifyOnStateChangedListeners replace lastUpdateBroadcast, so the STARTED state intent ends
	 * up as the sticky UPDATE.
	 */
	public void onPrepared() {
	    mAndroidPlayerState = com.cynomex.data.AndroidPlayer.PlayerState.PREPARED;
	    Log.i(LOG_TAG, "onStateChanged: PREPARED");
        sendSerivceInfo(SERVICE_CHANGE_NAME, "SHOW_RADIO_TAG");
        doNotification(R.string.mediaLib_playerState_started);
        notifyOnStateChangedListeners(RadioPlayer.State.STARTED);
	}

	   
    /**
     * doResume has an empty body in this class, so this call only logs.
     */
    public void onApplicationForeground(){
        Log.i(LOG_TAG,"doResume()***");
        doResume();
    }
    
    /**
     * Records the state in currentState, which updateMetaDataInfo reads, then swaps the sticky
     * UPDATE so receivers that register later get only the newest state, stored as a serializable
     * extra under RADIO_STATUS.
     */
    protected void notifyOnStateChangedListeners(RadioPlayer.State state) {
        currentState = state;
        
        if(lastUpdateBroadcast!=null)
        {
            this.getApplicationContext().removeStickyBroadcast(lastUpdateBroadcast);
        }    
        
        // send player state
        lastUpdateBroadcast = new Intent(SERVICE_UPDATE_NAME);    
        lastUpdateBroadcast.putExtra("RADIO_STATUS", state);
        
        this.getApplicationContext().sendStickyBroadcast(lastUpdateBroadcast);
    }

    /**
     * Expects params shaped as {"onCuePoint": {"parameters": {...}}}; any other shape leaves
     * metaVO untouched, and values of other types throw ClassCastException from the unchecked
     * casts. The new MetadataVO is tagged with the current playlist URL so updateMetaDataInfo
     * accepts it.
     */
    private void notifyOnMetaDataReceived(BaseService service, Map<String, Object> params) {
        if(params.containsKey("onCuePoint")) {
            Map<String, Object> cuePoint = (Map<String, Object>)params.get("onCuePoint");
            if(cuePoint.containsKey("parameters")) {
                Map<String, String> metadataParams = (Map<String, String>)cuePoint.get("parameters");
                metaVO = new MetadataVO(metadataParams);
                metaVO.setPlaylistUrl(mCurrentPlaylistUrl);
               
                updateMetaDataInfo();  
            }
        }
    }
    
    
    public void startAgain() {
        Log.i(LOG_TAG, "startAgain()***");
        doStart();
    }
    
    
    /**
     * Only marks PREPARING and reports buffering; it neither creates nor starts a player.
     */
    protected void doStart() {
        mAndroidPlayerState = com.cynomex.data.AndroidPlayer.PlayerState.PREPARING;
        Log.i(LOG_TAG,"Do Start called");
        
        // 203 is the playing state (see isPlaying)
        if(mTritonPlayer==null||mTritonPlayer!=null && mTritonPlayer.getState() != 203  ) {
            // Sent when there is no player or its state is not 203; && binds tighter than ||, so
            // getState is reached only when the player is non-null.
            sendChangeInfo("Key", getString(R.string.mediaLib_playerState_buffering));
        }
    }
    
    protected void doRelease() {
        Log.i(LOG_TAG,"doRelease called");
        // A reference-counted Wi-Fi lock needs one release per acquire, so the loop releases until
        // isHeld reports false.
        if (mWifiLock != null) {
            while (mWifiLock.isHeld())
                mWifiLock.release();
        }
        if (mTritonPlayer != null)
            stopAndreleaseMediaPlayer(); // release Triton Mediaplayer
    }

    /**
     * Stops and releases the Triton MediaPlayer object
     */
    private void stopAndreleaseMediaPlayer() {
        // RELEASED is set even when there is no player, so callers such as stop end in RELEASED.
        mAndroidPlayerState = com.cynomex.data.AndroidPlayer.PlayerState.RELEASED;
        Log.i(LOG_TAG,"releasing previous mediaplayer");
            if (mTritonPlayer != null) {
                // stop then release runs before the listeners are detached.
                mTritonPlayer.stop();
                mTritonPlayer.release();
                mTritonPlayer.setOnCuePointReceivedListener(null);
                mTritonPlayer.setOnInfoListener(null);
                mTritonPlayer.setOnCuePointReceivedListener(null);
                
                // Removing the sticky UPDATE stops late receivers from seeing the last player
                // state after release.
                if(lastUpdateBroadcast != null ){
                    // This will clear stop button status
                    this.getApplicationContext().removeStickyBroadcast(lastUpdateBroadcast);
                }
                // Cleared so isPlaying and the callback identity checks treat the service as
                // having no player.
                mTritonPlayer = null;
            }    
    }
    
	
    /**
     * Cue point receiver listener implementation
     */
    @Override
    public void onCuePointReceived(MediaPlayer player, Bundle cuePoint) {
    }

    /**
     * Meta data info receiver listener implementation
     */
    @Override
    public void onInfo(MediaPlayer player, int infoCode, int extra) {
        // Only the active player's info events are handled.
        if (mTritonPlayer == player) {
            Log.i(LOG_TAG,"onInfo: "+TritonPlayer.debugInfoToStr(infoCode));
            // 275 and 276 are named by the comments below; other codes are only logged through
            // debugInfoToStr.
            if(infoCode==275)
            {
            	// buffering started
            	sendChangeInfo("Key", getString(R.string.mediaLib_playerState_buffering));
            	updateNotificationMsg(R.string.mediaLib_playerState_buffering);
            }
            else if(infoCode==276){
         		// Meta data is ready
        		updateMetaDataInfo();
            }
           }
        }
    


    
    /*
     * File download task
     * -- Read URLs from playlist and update them in playlistUrls 
     * -- This list will be used for trying next stream if previous one failed.
     */
    class DownloadPlaylistTask extends AsyncTask<String, Void, List<String>> {

        /**
         * The task's own LOG_TAG and playlistUrls hide the service fields of the same name inside
         * the task.
         */
        private static final String LOG_TAG = "DownloadPlaylistTask";
        private String playListUrl;
private List<String> playlistUrls;
        private BaseService mainContext;

        public DownloadPlaylistTask(BaseService context) {
            mainContext = context;
        }

        /**
         * Streams the playlist at query[0] into a cache file, parses it when the URL contains
         * "pls", and returns the URL list; every I/O failure returns null, and so does a URL
         * without "pls", and onPostExecute passes the null on as a failed download.
         */
        @Override
        protected List<String> doInBackground(String... query) {
            playListUrl = query[0];
            Log.d(DownloadPlaylistTask.LOG_TAG, "downloading " + playListUrl);
            InputStream is = null;
            File playlistFile = null;
            try {
                URL url = new URL(playListUrl);
                URLConnection conn = url.openConnection();
                conn.connect();
                is = conn.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            if (is == null) {
                Log.e(DownloadPlaylistTask.LOG_TAG,
                        "Unable to create InputStream for url: + url");
            }
            // The cache file has a fixed name, so each download overwrites the last one.
            playlistFile = new File(mainContext.getCacheDir(), "playlist_data");

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(playlistFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            // Copies in 16 KB chunks; read returns -1 at end of stream, which the check below
            // treats as done.
            byte buf[] = new byte[16384];
            do {
                int numread = 0;
                try {
                    numread = is.read(buf);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                if (numread <= 0) {
                    break;
                } else {
                    try {
                        fos.write(buf, 0, numread);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } while (true);
            try {
                is.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            PlaylistParser playlistParser = null;
            if (playListUrl.indexOf("pls") > -1) {
                try {
                    playlistParser = new PlsParser(playlistFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            if (playlistParser != null) {
                playlistUrls = playlistParser.getUrls();
                
                // streamType is the outer service field, read when the task runs rather than when
                // it was created.
                if(streamType == 1)
                {
                	for(int i=0;i<playlistUrls.size();i++ )
                	{
                		// Strip the "_SC" suffix from the stream URL
                		if ( playlistUrls.get(i).indexOf("_SC")!=-1)
                		{
                			String innerURL = playlistUrls.get(i);
                			int end = playlistUrls.get(i).lastIndexOf("_SC");
                			playlistUrls.remove(i);
                			String url = innerURL.substring(0, end);
                			playlistUrls.add(i,url);
                		}
                	}
                }
                
                return playlistUrls;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> playlistUrls) {
            // Runs on the main thread; a task cancelled by stop or pause gets onCancelled from
            // AsyncTask instead, so no result reaches the service.
            mainContext.onPlaylistDownloaded(playListUrl, playlistUrls);
        }
    }

    /*
     * Called after download task completed
     */
    public void onPlaylistDownloaded(String currentPlaylist,
            List<String> playlistUrls) {
        // A download started for an earlier prepareAndPlay can finish after a newer one; comparing
        // against mCurrentPlaylistUrl drops those results.
        Log.i(LOG_TAG, "onPlaylistDownloaded()***");
        // Update the play list in the current MediaPlayer
        if (currentPlaylist.equals(mCurrentPlaylistUrl)) {
            if (playlistUrls != null) {
                this.playlistUrls = playlistUrls;
                // A parsed but empty list is reported as unplayable, the same as a failed
                // download.
                if(this.playlistUrls==null || this.playlistUrls.size()<=0)
                {
                    sendPlaybackError("STATION_NOT_PLAYABLE");
                    return;
                }
                // playlistCount is normally 0 here, since downloadPlaylist resets it before
                // starting the task.
                if (playlistCount > this.playlistUrls.size()) {
                    playlistCount = 0;
                }
                playStreamURL = this.playlistUrls.get(playlistCount);
                Log.i(LOG_TAG,"Playlist downloaded");
                doStart();
                
            } else {
                //Update UI with error
                sendPlaybackError("STATION_NOT_PLAYABLE");
            }

        }
    }

    /**
     * Only records STARTED; no player call is made here.
     */
    protected void startPlaying() {
        mAndroidPlayerState = com.cynomex.data.AndroidPlayer.PlayerState.STARTED;
    }

    /**
     * Needs mAudioManager and mAudioFocusListener to be set; a denied request leaves mAudioFocus
     * unchanged.
     */
    private void tryToGetAudioFocus() {
        if ((mAudioFocus != AudioFocus.FOCUS) && (mAudioFocus != AudioFocus.UNSUPPORTED)) {
            if (mAudioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AudioFocus.FOCUS;
            }
        }
    }

    /**
     * Call to unregister the listener on releasing the audio focus
     */
    private void giveUpAudioFocus() {
        // Focus is marked lost only when it was held and the abandon request was granted.
        if ((mAudioFocus == AudioFocus.FOCUS) && (mAudioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) mAudioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)) {
            mAudioFocus = AudioFocus.FOCUS_LOST;
        }
    }
    
    
    public void play(String _playStreamURL) {

    }
    
    /**
     * updates the volume according to the audio focus
     */
    private void updateVolume() {
        // Maps focus to volume: LOW_VOLUME gives 0.10, MUTE gives 0.0, any other state gives 1.0;
        // nothing is changed without a player.
        if (mTritonPlayer != null) {
            float volume;
            switch (mAudioFocus) {
            case LOW_VOLUME:
                volume = LOW_VOLUME_LEVEL;
                break;
            case MUTE:
                volume = 0.0f;
                break;
            default:
                volume = 1.0f;
            }
            mTritonPlayer.setVolume(volume);
        }
    }

    /**
     * Returns a readable name for the given player state
     */
    private static final String androidMediaPlayerStateToString(com.cynomex.data.AndroidPlayer.PlayerState mState) {
        // RELEASED maps to "End"; any state not listed gives "Unknown".
        switch (mState) {
        case RELEASED:
            return "End";
        case ERROR:
            return "Error";
        case IDLE:
            return "Idle";
        case INITIALIZED:
            return "Initialized";
        case PREPARED:
            return "Prepared";
        case PREPARING:
            return "Preparing";
        case STARTED:
            return "Started";
        case STOPPED:
            return "Stopped";
        default:
            return "Unknown";
        }
    }

    /**
     * The volume is passed on unchanged; does nothing without a player.
     */
    public void setVolume(float volume) {
        if (mTritonPlayer != null) {
            mTritonPlayer.setVolume(volume);
        }
    }

    public void updateMediaPlayerStatus(String msg) {
    }

    @Override
    public void onDestroy()
    {
        // Tells the application object the service stopped, drops foreground status with its
        // notification, and cancels every notification this app posted.
        Log.i(LOG_TAG,"OnDestroy called");
        mStartRequested = false;
        appObj.setServiceStopped();
        stopForeground(true);
        mNotificationManager.cancelAll();
        
        super.onDestroy();
    }

    private String getAppName() {
        // labelRes is only non-zero when the app label is a string resource; a literal label would
        // make getString throw Resources.NotFoundException.
        return getResources().getString(getApplicationInfo().labelRes);
    }

    protected void setUpAsForeground() {
        // In IDLE or STOPPED this update cancels instead of posting, but startForeground below
        // still posts the notification.
        updateNotificationMsg(R.string.mediaLib_playerState_buffering);
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Updates the text and then posts the notification again under NOTIFICATION_ID.
     */
    protected void doNotification(int statusRes) {
        updateNotificationMsg(statusRes);
        Log.i(LOG_TAG,"doNotification()*** notifycalled");
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Chooses the notification text from the status resource, player state and metadata. IDLE and
     * STOPPED cancel and return. For "started", a song shows "Artist - Title" over the station
     * name, falling back to tag line and station name when both parts are empty (" - "); a break,
     * or no metadata, shows tag line and station name; with no station data it shows "radioPup"
     * and the status. "Downloading" shows only while not playing. Other statuses keep the current
     * text but still re-post.
     */
    protected void updateNotificationMsg(int statusRes) {
        if((mAndroidPlayerState ==com.cynomex.data.AndroidPlayer.PlayerState.IDLE||mAndroidPlayerState ==com.cynomex.data.AndroidPlayer.PlayerState.STOPPED))
        {
            Log.i(LOG_TAG,"updateNotificationMsg() -->AndroidPlayer state:" + mAndroidPlayerState+" cancel all notifications");
            mNotificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        Log.i(LOG_TAG,"updateNotificationMsg()***");
        String notificationStr = getResources().getString(statusRes);
        if (notification != null) {
            Log.i(LOG_TAG,"messageResId:"+statusRes);
            Log.i(LOG_TAG,"notificationStr:"+notificationStr+" notificationTitle:"+ "radioPup");
            if (statusRes == R.string.mediaLib_playerState_started) {
                if(metaVO!=null)
                {
                	mStationData.tagLine();
                	mStationData.stationName();
                
                   if(metaVO.getType().equals("song"))
                   {
               		String songName = metaVO.getArtist()+ " - " + metaVO.getTitle();
                       // Artist "A" and title "B" give "A - B"; two empty strings give exactly " -
                       // ", which drops to the station texts.
                       if(!songName.equals(" - "))
                       {
                           String tapText = metaVO.getArtist()+ " - " + metaVO.getTitle();
                           contentView.setTextViewText(R.id.notification_title, metaVO.getArtist()+ " - " + metaVO.getTitle());
                           if (mStationData != null ) {
                           contentView.setTextViewText(R.id.notification_text, mStationData.stationName());
                           }
                       }
                       else
                       {
                        if (mStationData != null ) {
                   			contentView.setTextViewText(R.id.notification_title, mStationData.tagLine());
                			contentView.setTextViewText(R.id.notification_text, mStationData.stationName());
                		}
                       }
                   }
                   else if(metaVO.getType().equals("break"))
                   {
                       if (mStationData != null ) {
                  			contentView.setTextViewText(R.id.notification_title, mStationData.tagLine());
               				contentView.setTextViewText(R.id.notification_text, mStationData.stationName());
               			}  
                   }
                }
                else
                {	if(mStationData != null)
                	{
                	 if (mStationData != null ) {
                		mStationData.tagLine();
                		mStationData.stationName();
                	 contentView.setTextViewText(R.id.notification_title, mStationData.tagLine());
               		contentView.setTextViewText(R.id.notification_text, mStationData.stationName());
               		}
                	}
                	else
                	{
	                	contentView.setTextViewText(R.id.notification_title, "radioPup");
	            		contentView.setTextViewText(R.id.notification_text, notificationStr);
                		
                	}
                }
            }else if(statusRes==R.string.mediaLib_playerState_downloading)
            {
	                // Keeps "downloading" off the notification while the player reports 203.
	                if(mTritonPlayer==null||mTritonPlayer!=null && mTritonPlayer.getState() != 203  ) {
	                    contentView.setTextViewText(R.id.notification_title, "radioPup");
	                    contentView.setTextViewText(R.id.notification_text, getString(R.string.mediaLib_playerState_downloading));
	                }
            }
        }
        else
        {
        	// With no notification yet, only the remote views are updated; nothing is posted until
        	// setupNotification has built one.
        	contentView.setTextViewText(R.id.notification_title, "radioPup");
    		contentView.setTextViewText(R.id.notification_text, notificationStr);
        }
        
        if (notification != null) {
        	
            notification.contentView = contentView;
            Log.i(LOG_TAG,"updateNotificationMsg()*** notify called");
            // Re-posting under the same NOTIFICATION_ID replaces the shown notification rather
            // than adding another.
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Reads mStationData before the null check below, so setStationData must be called first. The
     * content view is rebuilt here, dropping any text set earlier on the old views.
     */
    protected void setupNotification() {
        Log.i(LOG_TAG,"setUpNotification()***");
        String notificationTickerText = mStationData.tagLine();
        long when = System.currentTimeMillis();
        notification = new Notification(R.drawable.stat_notify_musicplayer, notificationTickerText,when);
        // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all action.
        notification.flags =  Notification.FLAG_NO_CLEAR;

        Context context = getApplicationContext();
        CharSequence contentTitle = mStationData.stationName();

        // Set the info for the views that show in the notification panel.
        contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_radiopup);
        contentView.setImageViewResource(R.id.notification_image, R.drawable.icon);
        contentView.setTextViewText(R.id.notification_title, "radioPup");
        if(mStationData!=null)
        {
        	// The text line is set only when a tag line exists; otherwise the layout keeps its own
        	// default.
        	if(mStationData.tagLine() != null )
        	{
        		contentView.setTextViewText(R.id.notification_text, mStationData.tagLine());
        	}
        }
        notification.contentView = contentView;

        // Tapping the notification opens the splash screen
        Intent playerIntent = new Intent(this,SplashScreen.class);
        
        // Adds the boolean extra FromStatusBar set to true for the receiving activity to read.
        playerIntent.putExtra("FromStatusBar", true);
        playerIntent.setAction(Intent.ACTION_VIEW);
        playerIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 means later calls resolve to the same PendingIntent for this intent.
        contentIntent = PendingIntent.getActivity(context, 0, playerIntent,Intent.FLAG_ACTIVITY_NEW_TASK);
        notification.contentIntent = contentIntent;
    }

    /**
     * Must precede init, whose setupNotification reads the station data.
     */
    public void setStationData(StationInfo stationData) {
        mStationData = stationData;
    }

    
    /**
     * Callback contracts for metadata and state changes; this class itself reports through
     * broadcasts.
     */
    public interface OnMetaDataReceivedListener {
        public abstract void onMetaDataReceived(BaseService mPlayerService, Map<String, Object> meta);
        public abstract void onStateChanged(RadioPlayer.State state);
    }
    
    public interface OnStateChangedListener {
        public abstract void onStateChanged(RadioPlayer.State state);
    }

    /**
     * Marks the service started and the state IDLE before recording the playlist URL. Because the
     * state is now IDLE, the updateNotificationMsg call cancels the notification instead of
     * showing "started", and downloadPlaylist then begins the fetch.
     */
    public void prepareAndPlay(String currentPlaylist,int streamTypeParam) {
        Log.i(LOG_TAG,"prepareAndPlay()***");
        streamType = streamTypeParam;
        
        appObj.setServiceStarted();
        mStartRequested = true;
        mAndroidPlayerState = com.cynomex.data.AndroidPlayer.PlayerState.IDLE;
        mCurrentPlaylistUrl = currentPlaylist;
        Log.i(LOG_TAG, "PlayerService play: " + mCurrentPlaylistUrl);
        updateNotificationMsg(R.string.mediaLib_playerState_started);
       
        downloadPlaylist();
    }


	/**
	 * While the player reports 203 no download starts and only the current metadata is re-sent;
	 * otherwise the index is reset, "downloading" is reported and a new task is started. An
	 * earlier task is not cancelled here; its result is dropped later if the playlist URL changed.
	 */
	protected void downloadPlaylist() {
		Log.i(LOG_TAG,"downloadPlaylist()***");
        if(mTritonPlayer!=null && mTritonPlayer!=null && (mTritonPlayer.getState() == 203 )) 
    	{
            if(metaVO!=null && true)
            {
            	updateMetaDataInfo();
            }
        }
        else
        {
		playlistCount = 0;
		updateNotificationMsg(R.string.mediaLib_playerState_downloading);
		sendChangeInfo("Key", getString(R.string.mediaLib_playerState_downloading));
		// The task reference is kept so stop and pause can cancel it.
		downloadTask = new DownloadPlaylistTask(this).execute(mCurrentPlaylistUrl);
        }
	}

    public void stop() {
    	if(downloadTask!=null ){
    		// cancel(true) may interrupt the running download, and onPostExecute is then skipped.
    		downloadTask.cancel(true);
    	}
        
        // stopAndreleaseMediaPlayer below overwrites STOPPED with RELEASED, so stop ends in
        // RELEASED.
        mAndroidPlayerState = com.cynomex.data.AndroidPlayer.PlayerState.STOPPED;
        Log.i(LOG_TAG,"Stop()***");
        appObj.setServiceStopped();
        mStartRequested = false;
        mNotificationManager.cancelAll();
        stopAndreleaseMediaPlayer();
        stopForeground(true);
    }
    
    public void pause() {
    	if(downloadTask!=null ){
    		downloadTask.cancel(true);
    	}
    	
        // Unlike stop, the player is stopped but kept, and the state becomes IDLE, so later
        // notification updates cancel rather than show.
        mAndroidPlayerState = com.cynomex.data.AndroidPlayer.PlayerState.IDLE;
        if(mTritonPlayer!=null){
        	mTritonPlayer.stop();
        }
        Log.i(LOG_TAG,"pause()***");
        // The same notification is cancelled three ways, ending with the static helper that uses
        // the application context.
        mNotificationManager.cancel(NOTIFICATION_ID);
        mNotificationManager.cancelAll();
        cancelNotification(getApplicationContext(),NOTIFICATION_ID);
        stopForeground(true);
    }
    public static void cancelNotification(Context ctx, int notifyId) {
    	  String ns = Context.NOTIFICATION_SERVICE;
    	  NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
    	  nMgr.cancel(notifyId);
    	}

    /**
     * Broadcasts metadata only when metaVO belongs to the current playlist, a player exists, and
     * it is playing (203) or the last reported state is BUFFERING or STARTED; otherwise only
     * SHOW_RADIO_TAG is sent on UPDATE. The sticky CHANGE is replaced with METADATA and
     * PLAYLIST_URL extras and the notification is refreshed. Any exception, such as a null
     * playlist URL in metaVO, is swallowed.
     */
    public void updateMetaDataInfo() {
    	
    	try{
    	if(metaVO!=null && metaVO.getPlaylistUrl().equals(mCurrentPlaylistUrl) && mTritonPlayer!=null && (mTritonPlayer.getState() == 203 || currentState ==RadioPlayer.State.BUFFERING || currentState==RadioPlayer.State.STARTED ))
    	{
		boolean firstTime = true;
		//Remove out existing notification
		if(lastChangeBroadcast!=null)
		{
			this.getApplicationContext().removeStickyBroadcast(lastChangeBroadcast);
			firstTime = false;
		}

		lastChangeBroadcast = new Intent(SERVICE_CHANGE_NAME);
        lastChangeBroadcast.putExtra("METADATA", this.metaVO);
        
        // Both branches put the same PLAYLIST_URL extra; firstTime changes nothing in the intent.
        if(firstTime)
        {
        	lastChangeBroadcast.putExtra("PLAYLIST_URL", mCurrentPlaylistUrl);
        }
        else
        {
        	lastChangeBroadcast.putExtra("PLAYLIST_URL", mCurrentPlaylistUrl);
        }
        this.getApplicationContext().sendStickyBroadcast(lastChangeBroadcast);
        
        updateNotificationMsg(R.string.mediaLib_playerState_started);
        
    	}
    	else
    	{
    		sendSerivceInfo(SERVICE_CHANGE_NAME, "SHOW_RADIO_TAG");

    	}
    	}catch(Exception exp)
    	{
    		
    	}
    }
    
	/**
	 * Shares lastUpdateBroadcast with notifyOnStateChangedListeners and sendChangeInfo, so each
	 * call removes whichever of those was sent last.
	 */
	public void sendSerivceInfo(String changedKey, String statusInfo) {
		Log.i(LOG_TAG,"sendServiceInfo()***");
		Log.i(LOG_TAG, "key:"+changedKey+" Message:"+statusInfo);
		if(lastUpdateBroadcast!=null)
        {
            this.getApplicationContext().removeStickyBroadcast(lastUpdateBroadcast);
        }    
        
        // send player info
        lastUpdateBroadcast = new Intent(SERVICE_UPDATE_NAME);
        lastUpdateBroadcast.putExtra(changedKey, statusInfo);

        this.getApplicationContext().sendStickyBroadcast(lastUpdateBroadcast);
		
	}
	
	public void sendPlaybackError(String statusInfo) {
        Log.i(LOG_TAG,"sendPlaybackError()***");
        Log.i(LOG_TAG, "status:"+statusInfo);
        // RADIO_PLAYING is set to false in preferences before the error goes out.
        this.setPlayerStatus(false); //Update playing attribute in user preferences to false
        if(lastErrorBroadcast!=null)
		{
			this.getApplicationContext().removeStickyBroadcast(lastErrorBroadcast);
		}
        
        lastErrorBroadcast = new Intent(SERVICE_ERROR_NAME);
        lastErrorBroadcast.putExtra("PLAYER_ERROR_STATUS", statusInfo);

        this.getApplicationContext().sendStickyBroadcast(lastErrorBroadcast);
    }


	
	/**
	 * Sends on CHANGE but stores the intent in lastUpdateBroadcast. Sticky intents are matched by
	 * action and not extras, so the next removal of lastUpdateBroadcast can also remove a sticky
	 * CHANGE carrying metadata.
	 */
	public void sendChangeInfo(String changedKey, String statusInfo) {
		Log.i(LOG_TAG,"sendChangeInfo()***");
		Log.i(LOG_TAG, "key :"+changedKey+" message:"+statusInfo);
		if(lastUpdateBroadcast!=null)
        {
            this.getApplicationContext().removeStickyBroadcast(lastUpdateBroadcast);
        }    
        
        // send player info
        lastUpdateBroadcast = new Intent(SERVICE_CHANGE_NAME);
        lastUpdateBroadcast.putExtra(changedKey, statusInfo);

       
        this.getApplicationContext().sendStickyBroadcast(lastUpdateBroadcast);
		
	}
	/**
	 * commit writes the preference synchronously on the calling thread.
	 */
	protected void setPlayerStatus(Boolean _playing) {
      	Log.i(LOG_TAG,"setPlayerStatus()***");
        Log.i(LOG_TAG, "isPlaying:"+_playing);
        if (mContext != null) {
        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        	if (preferences != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                editor.putBoolean("RADIO_PLAYING", _playing);
                editor.commit();                                 
            }
        }
    }

	/**
	 * Moves to the next entry; at the end it resets the index and counts a full pass. With 3 URLs,
	 * counts 1 and 2 start entries 1 and 2, count 3 resets to 0 and raises playTriesCount to 1,
	 * which re-downloads; the next exhaustion raises it to 2 and sends STATION_NOT_PLAYABLE.
	 */
	public void tryNextStreamUrl() {
        Log.i(LOG_TAG,"tryNextStreamUrl()***");
        Log.i(LOG_TAG, "PlaybackService playerException trying the next stream");
        playlistCount++;
        Log.i(LOG_TAG, "playlistCount :"+playlistCount+" PlaylistUrls:"+playlistUrls.size());
        if (playlistCount < playlistUrls.size()) {
            
            
            if(playlistUrls==null|| playlistUrls.size()<=0)
            {
                return;
            }
        	playStreamURL = playlistUrls.get(playlistCount);
           
            Log.i(LOG_TAG,"Trying to play stream : " + playStreamURL);
            doStart();
        } else {
            Log.i(LOG_TAG, "Exhausted the playlist entries. Try to load the playlist again");
            Log.i(LOG_TAG,"playTriesCount : " + playTriesCount);
            playlistCount = 0;
            playTriesCount++;
            if (playTriesCount < 2) {
                downloadPlaylist();
            } else {
                
                sendPlaybackError("STATION_NOT_PLAYABLE");
            }
        }

    }
    
    /**
     * Returns an empty string when there is no station data or it has no mount ID.
     */
    public String getStationID()
    {
    	if(this.mStationData!=null && this.mStationData.mountID()!=null )
    	
    		return mStationData.mountID();
    	return "";
    }

    /**
     * True only when a player exists and reports state 203.
     */
    public boolean isPlaying() {
       Log.i(LOG_TAG,"isPlaying()***");
        if(mTritonPlayer==null || mTritonPlayer!=null && mTritonPlayer.getState() != 203) {
        	Log.i(LOG_TAG,"false");
            return false;
        }
        Log.i(LOG_TAG,"true");
        return true;
    }

public String getCurrentPlaylistUrl()
{
	return mCurrentPlaylistUrl;
}

	/**
	 * onStateChanged compares this value with 1 on its completed-state path.
	 */
	public void setControlsState(int Control_State) {
		userControlsState=Control_State;
	}
	public int getControlsState() {
		return userControlsState;
	}

    private void doResume() {
    }

}
