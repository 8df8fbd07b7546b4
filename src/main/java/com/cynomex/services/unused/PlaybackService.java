/*
 * Runs a streaming radio player as an Android service, driven by start intents and by callbacks
 * from the player and the audio focus system. Each onStart message goes to a worker HandlerThread,
 * where onHandleIntent turns the action into play, pause, stop or toggle calls. Those calls act on
 * a single player instance, which setupMediaPlayer rebuilds from the station settings kept in
 * shared preferences. Player state callbacks set isPrepared, which gates isPlaying, position and
 * seeks, and on error the service moves through playlistUrls. While playing, a repeating task on
 * mHandler starts metadata lookups, and status updates go out as sticky broadcasts, each replacing
 * the one before.
 */
package com.cynomex.services.unused;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkConnectivityListener;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.comscore.analytics.comScore;
import com.cynomex.data.AndroidPlayer;
import com.cynomex.data.MetadataVO;
import com.cynomex.radio.unused.AudioManagerProxy;
import com.cynomex.radio.unused.StreamMeta;
import com.cynomex.radio.unused.StreamProxy;
import com.cynomex.utils.Utitlity;
import com.tritondigital.player.MediaPlayer;
import com.tritondigital.player.TritonPlayer;

public class PlaybackService extends BaseService implements MediaPlayer.OnCuePointReceivedListener,
        MediaPlayer.OnStateChangedListener, MediaPlayer.OnInfoListener {
    private final static String LOG_TAG = PlaybackService.class.getName();

    private static final String BROADCASTER = "TS-radioPup";

    /**
     * Intent actions and extras.
     */
    private static final String SERVICE_PREFIX = "com.cynomex.";
    /**
     * Actions matched in onHandleIntent; any other action, including the empty one used by the
     * toggle restart, is ignored.
     */
    public static final String SERVICE_PAUSE = SERVICE_PREFIX + "PAUSE";
    public static final String SERVICE_PLAY_SINGLE = SERVICE_PREFIX + "PLAY_SINGLE";
    public static final String SERVICE_PLAY_ENTRY = SERVICE_PREFIX + "PLAY_ENTRY";
    public static final String STOP_SERVICE = SERVICE_PREFIX + "STOP_SERVICE";
    public static final String SERVICE_PLAY_NEXT = SERVICE_PREFIX + "PLAYNEXT";
    public static final String SERVICE_PLAY_PREVIOUS = SERVICE_PREFIX + "PLAYPREVIOUS";
    public static final String SERVICE_STOP_PLAYBACK = SERVICE_PREFIX + "STOP_PLAYBACK";
    public static final String SERVICE_TOGGLE_PLAY = SERVICE_PREFIX + "TOGGLE_PLAY";
    public static final String SERVICE_RESUME_PLAYING = SERVICE_PREFIX + "RESUME_PLAYING";
    public static final String SERVICE_CLEAR_PLAYER = SERVICE_PREFIX + "CLEAR_PLAYER";
    public static final String SERVICE_STATUS = SERVICE_PREFIX + "STATUS";

    public static final String EXTRA_ERROR = SERVICE_PREFIX + "ERROR";
    public static final String EXTRA_IS_PLAYING = SERVICE_PREFIX + "IS_PLAYING";
    public static final String EXTRA_IS_PREPARED = SERVICE_PREFIX + "IS_PREPARED";
    public static final String EXTRA_DURATION = SERVICE_PREFIX + "DURATION";
    public static final String EXTRA_POSITION = SERVICE_PREFIX + "POSITION";
    public static final String EXTRA_SEEK_TO = SERVICE_PREFIX + "SEEK_TO";
    public static final String EXTRA_DOWNLOADED = SERVICE_PREFIX + "DOWNLOADED";

    /**
     * Broadcast actions sent by this service: UPDATE carries RADIO_STATUS in a sticky broadcast,
     * ERROR carries EXTRA_ERROR, and CLOSE is sent from onDestroy.
     */
    public static final String SERVICE_UPDATE_NAME = SERVICE_PREFIX + "UPDATE";
    public static final String SERVICE_CHANGE_NAME = SERVICE_PREFIX + "CHANGE";
    public static final String SERVICE_ERROR_NAME = SERVICE_PREFIX + "ERROR";
    public static final String SERVICE_CLOSE_NAME = SERVICE_PREFIX + "CLOSE";
    public static final String SERVICE_METADATA_CHANGE = SERVICE_PREFIX + "METADATA_CHANGE";

    public static final String EXTRA_KEEP_AUDIO_FOCUS = SERVICE_PREFIX + "KEEP_AUDIO_FOCUS";

    /**
     * Set true only in the prepared-state callback while a player exists; cleared by pause with
     * station data, stop, the error state and a capped connection back-off. Position, seek and
     * isPlaying treat false as no player to query.
     */
    private boolean isPrepared = false;
    private boolean isPlayerPlaying = false;
    private boolean mediaPlayerHasStarted = false;
    /**
     * True when playback was paused, or a start was held back, because of a transient focus loss;
     * the AUDIOFOCUS_GAIN handler uses it to decide whether to restart.
     */
    private boolean isPausedInCall = false;
    private int lastBufferPercent = 0;

    /**
     * Offset taken from EXTRA_SEEK_TO on a play intent, defaulting to 0; zeroed by explicit seeks
     * and when the stream completes.
     */
    private int seekToPosition;

    /**
     * Local proxy for remote streams on old platforms
     */
    private StreamProxy proxy;

    private AudioManagerProxy audioManagerProxy;
    private NetworkHandler connectionHandler;

    /**
     * Whether the connection type has changed
     */
    private boolean _hasConnectionSwitched;
    /**
     * Starts null, and a String never equals null, so the first updateNetworkConnection call
     * always counts as a switch.
     */
    private Object prevConnectionType;
    private NetworkInfo.State mobile;
    private NetworkInfo.State wifi;

    /**
     * tryNextStream restarts the playlist only while errorCount is below this value minus one,
     * that is 0 or 1.
     */
    private static final int ERROR_RETRY_COUNT = 3;

    /**
     * Amount of time that remote host was not responding.
     */
    private int connectionErrorWaitTime;

    /**
     * Amount of time that user should rewind on playback resume.
     */
    private static final int RESUME_REWIND_TIME = 3000;

    private Looper serviceLooper;
    private ServiceHandler serviceHandler;
    private String currentAction;

    /**
     * Kept so the previous sticky status broadcast can be removed before the next one is sent.
     */
    private Intent lastUpdateBroadcast;

    private Intent lastErrorBroadcast;

    private Intent lastChangeBroadcast;

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

    private String currentTitle;
    private String currentArtist;
    /**
     * Start id of the intent being handled on the worker thread; stopSelfResult with it stops the
     * service only if no later start request has arrived.
     */
    private int startId;
    private int errorCount;
    private int playlistCount;
    /**
     * Only the ordinal of Connection is sent, as EXTRA_ERROR in handleConnectionError's broadcast.
     */
    public enum PLAYBACK_SERVICE_ERROR{ Connection, Playback};
    /**
     * Upper bound, in milliseconds, for the connection back-off in handleConnectionError.
     */
    private static final int RETRY_SLEEP_TIME = 30000;

    private String playStreamUrl;
    private NetworkConnectivityListener connectivityListener;

    private AsyncTask<String, Void, StreamMeta> metaDataTask;
    protected boolean isUserInCall = false;

    private enum AudioFocus {
        INITIALIZATION,
        UNSUPPORTED, 
        FOCUS_LOST, 
        MUTE,
        LOW_VOLUME, 
        FOCUS
    }

    /**
     * FOCUS after a granted request, FOCUS_LOST after a loss callback or stop, and INITIALIZATION
     * before any request.
     */
    private AudioFocus mAudioFocus;

    /**
     * Service Lifecycle Implementation
     */

    @Override
    public void onCreate() {
        super.onCreate();
        connectivityListener = new NetworkConnectivityListener();
        // Built with the no-argument Handler constructor, so it binds to the looper of the thread
        // running onCreate; serviceHandler below instead gets the worker thread's looper, so
        // intents are processed away from that thread.
        connectionHandler = new NetworkHandler(this);
        audioManagerProxy = new AudioManagerProxy(getApplicationContext());

        Log.d(LOG_TAG, "Playback service created");
        this.mAudioManager = (AudioManager) this.getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);
        mAudioFocus = AudioFocus.INITIALIZATION;
        initAudioFocusListener();
        isUserInCall = false;

        /**
         * Using a background thread for handling playback service commands
         */
        HandlerThread thread = new HandlerThread("PlaybackService:WorkerThread");
        // The looper is read only after start(); getLooper waits until the thread has created it.
        thread.start();
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
    }
    
    private void initAudioFocusListener() {
        mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {
                // Both losses pause playback and mark the focus lost, so the next play asks again;
                // only a transient loss counts as being in a call and is resumed on gain. Other
                // changes, such as a duckable loss, leave playback untouched.
                switch (focusChange) {
                    // Pause playback
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS:
                        Log.i("StreamingPlayerService", "onAudioFocusChange: AUDIOFOCUS_LOSS");
                        isUserInCall = (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
                        mAudioFocus = AudioFocus.FOCUS_LOST;
                        if (isPlaying()) {
                            sendPlaybackStatus("Paused");
                            pause();
                            // Set only after pause() and only when something was playing, so a
                            // transient loss during silence does not cause a resume on gain.
                            isPausedInCall = isUserInCall;
                        }
                        break;
                    // Resume playback
                    case AudioManager.AUDIOFOCUS_GAIN:
                        Log.i("StreamingPlayerService", "onAudioFocusChange: AUDIOFOCUS_GAIN");
                        isUserInCall = false;
                        // Only playback paused by a transient focus loss is resumed on gain; a user
                        // pause stays paused.
                        if (isPausedInCall) {
                            isPausedInCall = false;
                            sendPlaybackStatus("PLAYER_RESUMED");
                            startAgain();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Requests permanent music focus unless the state is already FOCUS or UNSUPPORTED; a denied
     * request leaves mAudioFocus unchanged, and play() checks the result.
     */
    protected void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.FOCUS) {
            if (mAudioFocus != AudioFocus.UNSUPPORTED) {
                int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mAudioFocus = AudioFocus.FOCUS;
                }
            }
        }
    }

    private void setupMediaPlayer() {
        // Recreate the player only when its settings have changed
        Bundle currentSettings = (mTritonPlayer == null) ? null : mTritonPlayer.getSettings();
        Bundle newSettings = createPlayerSettings();
        if (!Utitlity.bundleEquals(newSettings, currentSettings)) {
            releasePlayer();
            createPlayer(newSettings);
        }
        // play() runs whether or not the player was rebuilt; a fresh player is not yet prepared,
        // so this call starts it, and focus and status handling happen on a later play().
        play();
        super.startPlaying();
    }

    private void createPlayer(Bundle settings) {
        {
            // Create the player instance, load its settings.
            mTritonPlayer = new TritonPlayer(this, settings);
            // Listen to metadata
            mTritonPlayer.setOnCuePointReceivedListener(this);
            // Listen to info events
            mTritonPlayer.setOnInfoListener(this);
            // Listen for state change
            mTritonPlayer.setOnStateChangedListener(this);
            // A stored volumeLimit overrides full volume; the 0.0f default is never returned
            // because the key is checked first.
            SharedPreferences preferences = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);
            if (preferences.contains("volumeLimit")) {
                setVolume(preferences.getFloat("volumeLimit", 0.0f));
            } else {
                setVolume(1.0f);
            }
        }
    }

    /**
     * Nulling the field makes setupMediaPlayer see no current settings and makes callbacks from
     * the released instance fail the mTritonPlayer == player checks.
     */
    protected void releasePlayer() {
        if (mTritonPlayer != null) {
            mTritonPlayer.release();
            mTritonPlayer = null;
        }
    }

    /**
     * Get the player settings bundle for the current station
     */
    protected Bundle createPlayerSettings() {
        Bundle playerSettings = new Bundle();
        SharedPreferences preferences = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);
        // Example: a stored mountID of KXYZ gives station_mount KXYZAAC; setupMediaPlayer compares
        // the whole bundle, so changing the mount or the station name forces a new player.
        String stationName = preferences.getString("stationName", "");
        // Broadcaster dependant settings
        playerSettings.putString("station_mount", preferences.getString("mountID", "") + "AAC");
        playerSettings.putString("station_broadcaster", BROADCASTER);
        playerSettings.putString("station_name", stationName);
        return playerSettings;
    }

    /**
     * Update network connection.
     * 
     * @param msg
     *            Message from connection handler.
     */
    public void updateNetworkConnection(Message msg) {
        // Only records that the type changed; moving from wifi to mobile sets
        // _hasConnectionSwitched, while repeated wifi updates return early.
        String connectiontype = getConnectiontype();
        Log.i(LOG_TAG, "NETWORK HANDLER: updateNetworkConnection isPlaying: " + isPlayerPlaying
                + " STATE : " + msg.getData().get("STATE"));
        if (connectiontype.equals(prevConnectionType)) {
            return;
        }

        prevConnectionType = connectiontype;
        _hasConnectionSwitched = true;
    }

    private String getConnectiontype() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService
                (Context.CONNECTIVITY_SERVICE);
        mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        Log.w(LOG_TAG,"mobile  : "+ mobile + "wifi : "+ wifi);
        // Mobile is checked first, so a device with both mobile and wifi up reports mobile; a
        // network still connecting counts as up, and neither one yields an empty string.
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            return "mobile";
        } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            return "wifi";
        } else {
            return "";
        }
    }

    private class NetworkHandler extends Handler {

        private PlaybackService main;

        public NetworkHandler(PlaybackService main) {
            this.main = main;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            // Update network connection
            main.updateNetworkConnection(msg);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Only queues the intent; the worker thread handles one message at a time, so commands run
        // in arrival order and never overlap.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Stored before handling so that stopSelfResult calls inside onHandleIntent use this
            // request's id.
            startId = msg.arg1;
            onHandleIntent((Intent) msg.obj);
        }
    }

    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            Log.d(LOG_TAG, "Playback service action received: " + action);

            // Both play actions take the station from the intent and reset the retry state through
            // playCurrent(0, 1).
            if (action.equals(SERVICE_PLAY_SINGLE) || action.equals(SERVICE_PLAY_ENTRY)) {
                currentAction = action;
                mStationData = intent.getParcelableExtra("PLAYABLE_STATION_TYPE");
                seekToPosition = intent.getIntExtra(EXTRA_SEEK_TO, 0);
                playCurrent(0, 1);
            } else if (action.equals(SERVICE_TOGGLE_PLAY)) {
                if (isPlaying()) {
                    pause();

                    // Restart the service with a copy of the intent
                    final Intent copy = new Intent(intent);

                    // Reset the action
                    copy.setAction("");

                    // The copy matches no branch when it arrives, but its delivery gives the
                    // service a newer start id, so a stopSelfResult with an older id no longer
                    // stops it.
                    startService(copy);
                } else {
                    // A toggle with no station loaded adopts the intent's station; with no station
                    // in either place nothing starts.
                    if (mStationData == null) {
                        currentAction = action;
                        mStationData = intent.getParcelableExtra("PLAYABLE_STATION_TYPE");
                    }

                    if (mStationData != null) {
                        resumePlaying();
                    }
                }
            } else if (action.equals(SERVICE_RESUME_PLAYING)) {
                resumePlaying();
            } else if (action.equals(SERVICE_PAUSE)) {
                if (isPlaying()) {
                    pause();
                }
                // Called whether or not audio was playing, so a pause intent always lets the
                // service stop if it is the latest request.
                stopSelfResult(startId);
            } else if (action.equals(SERVICE_STOP_PLAYBACK)) {
                if (isPlaying()) {
                    stop();
                }
                stopSelfResult(startId);
            } else if (action.equals(SERVICE_STATUS)) {
                // Status requests are ignored
            } else if (action.equals(SERVICE_CLEAR_PLAYER)) {
                // A playing service ignores the clear request; only an idle one stops.
                if (!isPlaying()) {
                    stopSelfResult(startId);
                }
            }
        } else {
            Log.d(LOG_TAG, "Null intent received");
        }
    }

    private void resumePlaying() {
        if (mStationData != null) {
            // A prepared player is restarted directly; otherwise the retry counters are reset
            // through playCurrent so the back-off starts again from 1 ms.
            if (isPrepared) {
                play();
            } else {
                playCurrent(0, 1);
            }
        }
    }

    /**
     * Stores the retry state: errorCount is read by tryNextStream, and connectionErrorWaitTime is
     * the base that handleConnectionError multiplies. The result is always false.
     */
    private boolean playCurrent(int errorCount, int connectionErrorWaitTime) {
        this.errorCount = errorCount;
        this.connectionErrorWaitTime = connectionErrorWaitTime;
        return false;
    }

    /**
     * Returns 0 before the player is prepared instead of querying it.
     */
    private synchronized int getPosition() {
        if (isPrepared) {
            return mTritonPlayer.getPosition();
        } else {
            return 0;
        }
    }

    @Override
    public synchronized boolean isPlaying() {
        // 203: player state "playing"
        return (isPrepared && mTritonPlayer.getState() == 203);
    }

    /**
     * Seeks by delta from the current position, e.g. 10000 with delta -3000 seeks to 7000, and
     * clears the offset taken from the last play intent.
     */
    private synchronized void seekRelative(int delta) {
        if (isPrepared) {
            seekToPosition = 0;
            mTritonPlayer.seekTo(mTritonPlayer.getPosition() + delta);
        }
    }

    private synchronized void seekTo(int position) {
        if (isPrepared) {
            seekToPosition = 0;
            mTritonPlayer.seekTo(position);
        }
    }

    @Override
    protected void doStart() {
        super.doStart();
        Log.i(LOG_TAG, "Do Start called");
        
        appObj.setSharedData("RADIO_CURRENT_PLAYBACK", 2);
                 
        if ((playlistUrls != null) && (playlistUrls.size() > 0)) {

            // Clamps the index to the last entry, e.g. a count of 5 with two URLs becomes 1, so
            // get() cannot run past the list.
            if (playlistCount > (playlistUrls.size() - 1)) {
                playlistCount = playlistUrls.size() - 1;
            }

            String playUrl = "";
            // A null entry becomes an empty URL, so the logging and assignment below do not work
            // on null.
            if (playlistUrls.get(playlistCount) == null) {
                playUrl = "";
            } else {
                playUrl = playlistUrls.get(playlistCount);
            }

            Log.d(LOG_TAG, "listening to " + playUrl);

            playStreamUrl = playUrl;

            int sdk_int = 0;
            // Build.VERSION.SDK is a string; a value that fails to parse counts as 0 and so takes
            // the proxy path below.
            try {
                sdk_int = Integer.parseInt(Build.VERSION.SDK);
            } catch (NumberFormatException nfe) {
                // Treat an unparsable SDK version as 0
            }

            if (sdk_int < Build.VERSION_CODES.FROYO) {
                // The proxy is created once and kept until pause or stop discards it.
                if (proxy == null) {
                    proxy = new StreamProxy();
                    proxy.init();
                    proxy.start();
                }

                // Route the stream through the local proxy on old platforms
                playUrl = String.format("http://127.0.0.1:%d/%s", proxy.getPort(), playUrl);

            }

            // The rebuilt player takes its stream from createPlayerSettings, not from playUrl;
            // playStreamUrl, set above, is what the metadata task receives.
            synchronized (this) {
                Log.d(LOG_TAG, "reset: " + playUrl);
                setupMediaPlayer();
            }
            return;
        } else {

            // With no playlist loaded, the station's own URL is used; replaceAll turns a name
            // ending AAC.pls into one ending .pls, e.g. radioAAC.pls becomes radio.pls, before
            // downloadPlaylist is called.
            mCurrentPlaylistUrl = mStationData.streamURL();

            mCurrentPlaylistUrl = mCurrentPlaylistUrl.replaceAll("AAC.pls", ".pls");
            downloadPlaylist();

        }

    }

    /**
     * Start playing the current station.
     */
    private synchronized void play() {
        Log.e(LOG_TAG, "is user on call : " + isUserInCall);
        // During a call the player is not started; the method only marks isPausedInCall, so the
        // AUDIOFOCUS_GAIN handler restarts playback through startAgain().
        if (isPausedInCall || isUserInCall) {
            isPausedInCall = true;
            return;
        }
        // The player is started before the prepared check, so an unprepared call still starts it
        // but skips the focus and status steps below.
        mTritonPlayer.play();
        if (isPrepared && mStationData != null) {
            Log.d(LOG_TAG, "play " + mStationData.mountID());
            tryToGetAudioFocus();

            // A denied request after an earlier loss or stop leaves FOCUS_LOST and returns here
            // without marking playback started; a denied first request leaves INITIALIZATION and
            // carries on.
            boolean notGaitFocus = mAudioFocus == AudioFocus.FOCUS_LOST;

            if (notGaitFocus) {
                return;
            }

            isPlayerPlaying = true;
            mediaPlayerHasStarted = true;
            // Starts the metadata polling cycle now that isPlayerPlaying is true, which
            // callStreamData requires.
            callStreamData();
            sendPlaybackStatus("PLAYER_STARTED");
            comScore.onUxActive();
        } else {
            Log.e(LOG_TAG, "play - not prepared");
        }
    }

    private void sendMetaDataChange(String artistName, String songName) {
    }

    public void updateMetaDataInfo(String artist, String title, String streamUrl, int delayTime) {
    	// Results that arrive while the player is idle or stopped are dropped along with the
    	// reschedule below, so polling ends once playback stops.
    	if (mAndroidPlayerState == AndroidPlayer.PlayerState.IDLE || mAndroidPlayerState == AndroidPlayer.PlayerState.STOPPED) {
    		return;
    	}
        if (artist != null) {
            // A result for a URL other than the current station's, such as one from a lookup
            // started before a station change, is discarded and not rescheduled.
            if (!streamUrl.equals(mStationData.streamURL())) {
                return;
            }
            if (lastChangeBroadcast != null) {
                getApplicationContext().removeStickyBroadcast(lastChangeBroadcast);
            }
            metaVO = new MetadataVO();
            metaVO.setPlaylistUrl(mCurrentPlaylistUrl);

            // When nothing is playing, the new record carries only the playlist URL.
            if (isPlaying()) {
                metaVO.setType("song");
                metaVO.setArtist(artist);
                metaVO.setTitle(title);
            }

            updateMetaDataInfo();
        }
        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (NullPointerException npe) {
        }
        // Any delayTime other than -1 schedules the next refresh 20 seconds later; the value
        // passed does not set the interval.
        if (delayTime != -1)
            mHandler.postDelayed(mUpdateTimeTask, 20000);
    }

    @Override
    public void updateMediaPlayerStatus(String status) {
    }

    /**
     * Pause playback.
     */

    @Override
    public void pause() {
        Log.d(LOG_TAG, "pause");

        // With station data the player is stopped rather than paused and isPrepared is cleared, so
        // a later resume goes through playCurrent instead of play(); the proxy is discarded too.
        super.pause();
        clearStreamData();
        if (isPrepared) {
            if (mStationData != null) {
                isPrepared = false;
                if (proxy != null) {
                    proxy.stop();
                    proxy = null;
                }
                mTritonPlayer.stop();
            } else {
                mTritonPlayer.pause();
            }

            isPlayerPlaying = false;
        }

        // Sent even when nothing was prepared, so listeners always receive the paused status.
        sendPlaybackStatus("Paused");
        comScore.onUxInactive();
    }

    @Override
    public synchronized void stop() {
        super.stop();
        Log.d(LOG_TAG, "stop");
        clearStreamData();
        // Focus is released and marked lost so that the next play() requests it again.
        audioManagerProxy.releaseAudioFocus();
        mAudioFocus = AudioFocus.FOCUS_LOST;

        if (isPrepared) {
                isPrepared = false;
                if (proxy != null) {
                    proxy.stop();
                    proxy = null;
                }
                
                if(mTritonPlayer != null)
                	mTritonPlayer.stop();
                

            isPlayerPlaying = false;

        }

        comScore.onUxInactive();
    }

    @Override
    public void onInfo(MediaPlayer player, int infoType, int extra) {
    	// Events from a player other than the current one, such as one already released, are
    	// ignored.
    	if (mTritonPlayer == player) {
	        super.onInfo(player, infoType, extra);
	        Log.i(LOG_TAG, "onInfo: " + TritonPlayer.debugInfoToStr(infoType));
    	}
    }

    @Override
    public void onStateChanged(MediaPlayer player, int newState) {
        Log.i(LOG_TAG, "onStateChanged: " + TritonPlayer.debugStateToStr(newState));
        if (mTritonPlayer == player) {
	        if (newState == 202) {
	            // Error
	            Log.i(LOG_TAG, "onStateChanged: ERROR");
	            synchronized (PlaybackService.this) {
	                if (!isPrepared) {
	                    Log.w(LOG_TAG,
	                            "MediaPlayer refused to play current item. Bailing on prepare.");
	                }
	            }
	
	            // The error path drops the prepared flag and stops polling before tryNextStream
	            // picks the next URL or gives up.
	            isPrepared = false;
	            setPlayerStatus(false);
	            clearStreamData();
	            tryNextStream();
	        } else if (newState == 200) {
	            // Completed
	            Log.i(LOG_TAG, "onStateChanged: COMPLETED");
	            setPlayerStatus(false);
	            synchronized (PlaybackService.this) {
	                // Completing without ever being prepared means the station could not be
	                // played, so an error is sent along with the stopped status.
	                if (!isPrepared) {
	                    Log.w(LOG_TAG,
	                            "MediaPlayer refused to play current item. Bailing on prepare.");
	                    // Manually show error dialog
	                    sendPlaybackError("STATION_NOT_PLAYABLE");
	                }
	            }
	            seekToPosition = 0;
	            sendPlaybackStatus("PLAYER_STOPPED");
	            stopSelfResult(startId);
	        } else if (newState == 201) {
	            // Prepared
	            Log.d(LOG_TAG, "onPrepared : AndroidPlayerState : " + mAndroidPlayerState);
	            // A prepared event after the service's player state has moved to stopped or
	            // released is ignored, so a late callback cannot mark the player ready.
	            if (mAndroidPlayerState == AndroidPlayer.PlayerState.STOPPED || mAndroidPlayerState == AndroidPlayer.PlayerState.RELEASED) {
	                return;
	            }
	            synchronized (PlaybackService.this) {
	                if (mTritonPlayer != null) {
	                    isPrepared = true;
	                }
	            }
	        } else if(newState == 203) {
	            // Playing
	        	sendSerivceInfo(SERVICE_CHANGE_NAME, "SHOW_RADIO_TAG");
	        }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(LOG_TAG, "Service exiting");
        setPlayerStatus(false);
        // stop() runs first to drop focus and the prepared flag; the player is then released only
        // if it ever started, and otherwise just detached from this service's listeners before the
        // field is cleared.
        stop();

        synchronized (this) {
            if (mTritonPlayer != null) {
                if (mediaPlayerHasStarted) {
                    isPlayerPlaying = false;
                    mediaPlayerHasStarted = false;
                    clearStreamData();
                    mTritonPlayer.release();
                } else {
                    mTritonPlayer.setOnCuePointReceivedListener(null);
                    mTritonPlayer.setOnInfoListener(null);
                    mTritonPlayer.setOnStateChangedListener(null);
                }
                mTritonPlayer = null;
            }
        }

        // Ends the worker thread; Looper.quit discards intents still queued, so they are never
        // handled.
        serviceLooper.quit();

        if (lastChangeBroadcast != null) {
            getApplicationContext().removeStickyBroadcast(lastChangeBroadcast);
        }
        // Not sticky, so only receivers registered at this moment get the close event.
        getApplicationContext().sendBroadcast(new Intent(SERVICE_CLOSE_NAME));
        
        mAudioManager.abandonAudioFocus(mAudioFocusListener);

        mAudioFocusListener = null;

    }

    private void sendPlaybackStatus(String message) {
    	// Only PLAYER_STARTED marks the player active; every other message, including Paused and
    	// STATION_NOT_PLAYABLE, marks it inactive.
    	if (message.equals("PLAYER_STARTED")) {
    		setPlayerStatus(true);
    	} else {
    		setPlayerStatus(false);
    	}
        // Removing the previous sticky copy first means a late receiver sees just the newest
        // status.
        if (lastUpdateBroadcast != null) {
            getApplicationContext().removeStickyBroadcast(lastUpdateBroadcast);
        }
        lastUpdateBroadcast = new Intent(SERVICE_UPDATE_NAME);

        lastUpdateBroadcast.putExtra("RADIO_STATUS", message);
        
        getApplicationContext().sendStickyBroadcast(lastUpdateBroadcast);
    }

    private void incrementErrorCount() {
        errorCount++;
        Log.e(LOG_TAG, "Media player increment error count:" + errorCount);
    }

    /**
     * The back-off grows fivefold per call: from a base of 1 ms the waits are 5, 25, 125, 625,
     * 3125 and 15625 ms. The seventh call reaches 78125, which is over the limit, so it broadcasts
     * a connection error, counts an error, clears isPrepared and sleeps 30000 ms. Once capped,
     * every later call goes over the limit again and repeats that branch.
     */
    private void handleConnectionError() {

        connectionErrorWaitTime *= 5;

        // Once the back-off is too large, report a connection error and cap the wait time
        if (connectionErrorWaitTime > RETRY_SLEEP_TIME) {
            Log.e(LOG_TAG,
                    "Connection failed.Resetting mediaPlayer and trying again in "
                            + RETRY_SLEEP_TIME / 1000 + " seconds.");

            Intent intent_error = new Intent(SERVICE_ERROR_NAME);
            intent_error.putExtra(EXTRA_ERROR, PLAYBACK_SERVICE_ERROR.Connection.ordinal());
            getApplicationContext().sendBroadcast(intent_error);

            errorCount++;
            connectionErrorWaitTime = RETRY_SLEEP_TIME;
            isPrepared = false;
        } else {
            Log.w(LOG_TAG, "Connection error. Waiting for " + connectionErrorWaitTime
                    + " milliseconds.");
        }

        // Blocks the calling thread for the whole wait; SystemClock.sleep also ignores interrupts.
        SystemClock.sleep(connectionErrorWaitTime);
    }

    /**
     * Moves to the next playlist URL; past the end it restarts from the first entry while
     * errorCount is below 2, and otherwise reports the station unplayable and lets the service
     * stop. Example: with three URLs and a count of 2, the count becomes 3 and the restart branch
     * runs. An empty or missing playlist gives up at once.
     */
    private void tryNextStream() {
        if ((playlistUrls != null) && (playlistUrls.size() > 0)) {
            playlistCount++;
            if (playlistCount < playlistUrls.size()) {
                playStreamUrl = playlistUrls.get(playlistCount);
            } else if (errorCount < (ERROR_RETRY_COUNT - 1)) {
                incrementErrorCount();
                currentStreamUrl = "";
                playlistCount = 0;
                playCurrent(0, 1);
            } else {
                sendPlaybackStatus("STATION_NOT_PLAYABLE");
                stopSelfResult(startId);
            }
        } else {
            sendPlaybackStatus("STATION_NOT_PLAYABLE");
            stopSelfResult(startId);
        }
    }

    /**
     * A plain substring test anywhere in the URL, so a URL with pls or m3u in any position counts,
     * not only at the extension.
     */
    private boolean isPlaylist(String url) {
        return (url.contains("m3u") || url.contains("pls"));
    }

    private void clearStreamData() {
        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Bound to the looper of the thread that constructs the service, so mUpdateTimeTask runs there
     * and callStreamData starts its AsyncTask from that thread.
     */
    private Handler mHandler = new Handler();
    private String currentStreamUrl = "";

    /**
     * Cancels any pending refresh first, so at most one stays queued; a lookup starts only while a
     * player exists and isPlayerPlaying is true.
     */
    private void callStreamData() {
        clearStreamData();
        if ((mTritonPlayer != null) && isPlayerPlaying) {
            metaDataTask = new MetadataTask(this);
            metaDataTask.execute(playStreamUrl, mStationData.streamURL());
        }

    }

    /**
     * Each run starts one lookup; the task is reposted only by updateMetaDataInfo, 20 seconds at a
     * time.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            callStreamData();
        }
    };

    private Runnable mTempTimeTask = new Runnable() {
        public void run() {
        }
    };
}
