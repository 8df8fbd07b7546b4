/*
 * Runs internet radio playback in a bound Android service. listen takes a station address and,
 * when it looks like an m3u or pls playlist, downloads and parses it into stream addresses. It
 * then starts asynchronous preparation of a MediaPlayer, routed through a local StreamProxy on
 * platforms older than FROYO. The MediaPlayer callbacks drive the rest: onPrepared starts
 * playback, the notification, metadata polling and a progress thread, while onError and
 * onCompletion move through the remaining playlist entries or give up with an error broadcast.
 * Status, errors and song metadata reach the app as sticky broadcasts, each replacing the last one
 * kept. Network loss and phone calls stop the player and later restart it through startAgain,
 * guided by the isPlaying, isPrepared, _connectionLost and isPausedInCall flags.
 */
package com.cynomex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.NetworkConnectivityListener;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.data.StationInfo;
import com.cynomex.radio.StreamProxy;
import com.cynomex.splashscreen.SplashScreen;
import com.cynomex.utils.M3uParser;
import com.cynomex.utils.PlaylistEntry;
import com.cynomex.utils.PlaylistParser;
import com.cynomex.utils.PlaylistProvider;
import com.cynomex.utils.PlsParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * MediaPlayer callbacks, the phone-state listener, the network handler and the progress thread all
 * read and write the flags below; many of the methods that touch the player synchronize on this
 * instance.
 */
public class PlaybackService extends Service
        implements OnPreparedListener, OnBufferingUpdateListener,
        OnCompletionListener, OnErrorListener, OnInfoListener {

    public static final String EXTRA_DOWNLOADED = "downloaded";
    public static final String EXTRA_DURATION = "duration";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_TITLE = "title";
    /**
     * Broadcast actions sent here: CHANGE carries song metadata or the SHOW_RADIO_TAG signal,
     * UPDATE carries status extras, ERROR carries PLAYER_ERROR_STATUS codes, and cleanup sends
     * CLOSE without extras.
     */
    public static final String SERVICE_CHANGE_NAME = "com.cynomex.CHANGE";
    public static final String SERVICE_CLOSE_NAME = "com.cynomex.CLOSE";
    public static final String SERVICE_ERROR_NAME = "com.cynomex.ERROR";
    private static final String SERVICE_PREFIX = "com.cynomex.";
    public static final String SERVICE_UPDATE_NAME = SERVICE_PREFIX + "UPDATE";
    private static final String LOG_TAG = PlaybackService.class.getName();
    private static final int NOTIFICATION_ID = 1;
    private static final int RESUME_REWIND_TIME = 3000; // ms
    protected static int dBm = 0;
    private MediaPlayer mediaPlayer;
    private StreamProxy proxy;
    /**
     * Stream addresses parsed from the playlist, head first; the head is the entry being tried,
     * and error and completion handling remove it to move on. Null when the station address is not
     * a playlist.
     */
    private List<String> playlistUrls;
    /**
     * Set once preparation finishes and cleared when the player is stopped; position, duration and
     * seek calls return 0 or do nothing while it is false.
     */
    private boolean isPrepared = false;
    /**
     * Whether the user wants audio, as opposed to the isPlaying() method, which reports what the
     * MediaPlayer is doing. listen and startAgain set it, pause and clearAndstop clear it, and
     * onPrepared ignores a finished preparation while it is false.
     */
    private boolean isPlaying = false;
    /**
     * onBind calls minus onUnbind calls; the service stops itself on unbind only when this reaches
     * 0 and nothing is playing.
     */
    private int bindCount = 0;
    /**
     * Station address last given to listen, playlist or direct stream; listen compares against it
     * to detect a repeated request, and updateMetaDataInfo drops results for any other address.
     */
    private String currentPlaylistUrl = "";
    private Handler connectionHandler;
    private OnCompletionListener onCompletionListener;
    private OnPreparedListener onPreparedListener;
    private NotificationManager notificationManager;
    /**
     * Set only when a call interrupts audible playback, so the end of the call resumes only what
     * the call stopped.
     */
    private boolean isPausedInCall = false;
    private Notification notification;
    private PendingIntent contentIntent;
    /**
     * The last sticky CHANGE and UPDATE or ERROR intents are kept so each can be withdrawn before
     * a newer one is sent.
     */
    private Intent lastChangeBroadcast;
    private Intent lastUpdateBroadcast;
    private StationInfo stationData;
    /**
     * First stream address chosen by listen, handed to the metadata task. playUrl is the address
     * actually given to the MediaPlayer, possibly wrapped by the proxy, and currentStreamURL is
     * that same address without the wrapping.
     */
    private String playStreamURL;
    private Thread updateProgressThread;
    private int lastBufferPercent = 0;
    private String playUrl;
    private int playTriesCount = 0;
    private NetworkConnectivityListener connectivityListener;
    private boolean _connectionLost = false;
    protected boolean _lowSignal = false;
    private RadioPup appObj;
    private boolean isFileBad = false;
    private TelephonyManager telephonyManager;
    private PhoneStateListener listener;
    private Handler mHandler = new Handler();
    private String currentArtist = "";
    private String currentTitle = "";
    /**
     * Posted on mHandler by updateMetaDataInfo to run the next metadata fetch; pause, connection
     * loss and clearAndstop remove it to end the polling.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            callStreamData();
        }
    };
    private String currentStreamURL;

    @Override
    public void onCreate() {
        // The application object reports service start and stop and answers the network check in
        // onError.
        appObj = (RadioPup) getApplication();


        connectivityListener = new NetworkConnectivityListener();
        connectivityListener.startListening(getBaseContext());
        // Connectivity changes arrive as messages on NetworkHandler, created here on the service's
        // thread, which passes them to updateNetworkConnection.
        connectionHandler = new NetworkHandler(this);
        connectivityListener.registerHandler(connectionHandler, 1);

        setUpTheMediaPlayer();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Log.w(LOG_TAG, "Playback service created");

        // Handle the phone calls
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        listener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    //if at least one call exists or the phone is ringing
                    //pause the MediaPlayer
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Only pauses when audio is actually coming out, so a call during
                        // preparation or while already paused leaves isPausedInCall false and
                        // nothing is resumed afterwards.
                        if (PlaybackService.this.isPlaying()) {
                            pause();
                            isPausedInCall = true;
                        }
                        break;

                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle. Start playing.
                        if (isPausedInCall) {
                            // Cleared before startAgain because startAgain does nothing while this
                            // flag is set.
                            isPausedInCall = false;
                            startAgain();

                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Undone with LISTEN_NONE in clearAndstop and onDestroy.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    // instantiates the mediaplayer for the first time and later reinstantiates it when it was released

    private void setUpTheMediaPlayer() {
        // Every new player registers this service for all five callbacks; any previous instance
        // has to be released first, as startAgain does before calling this.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    /**
     * Reads the STATE string from the message bundle; only NOTCONNECTED counts as lost. While
     * playback isn't wanted the flag is just recorded. While it is, a loss stops the stream
     * through handleLowConnection, which leaves isPlaying true, so the next connected message
     * finds _connectionLost set and restarts through startAgain. Any exception, such as a message
     * without STATE, is ignored.
     */
    public void updateNetworkConnection(Message msg) {
        try {
            if (!isPlaying) {
                if (msg.getData().get("STATE").equals("NOTCONNECTED")) {
                    _connectionLost = (true);
                } else {
                    _connectionLost = false;
                }
            } else {
                if (msg.getData().get("STATE").equals("NOTCONNECTED")) {
                    handleLowConnection();
                } else {
                    if (this._connectionLost) {
                        startAgain();
                    }
                    _connectionLost = false;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops rather than pauses a prepared stream and clears isPrepared, so startAgain later takes
     * its path that recreates and prepares the player again.
     */
    private void handleLowConnection() {
        _connectionLost = true;
        if (isPrepared) {
            if (proxy != null) {
                proxy.stop();
                proxy = null;
            }

            mediaPlayer.stop();
            isPrepared = false;
        }
        try {
            // Ends metadata polling while there is no connection.
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (NullPointerException e) {
            // Task not initialised
        }
        sendSerivceInfo("RADIO_STATUS", "CONNECTION_LOST");
        Context c = getApplicationContext();
        // The notification is only rewritten if setupNotification has built it.
        if (notification != null && contentIntent != null) {
            notification.setLatestEventInfo(c, "No Connection", "Please wait...", contentIntent);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }

    }

    public Boolean isConnectionLost() {
        return _connectionLost;
    }

    public void onStart() {
        Log.d(LOG_TAG, "ON Start");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ListenBinder, and all of them hand back this same service.
        bindCount++;

        Log.d(LOG_TAG, "Bound PlaybackService, count " + bindCount);
        return new ListenBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bindCount--;

        Log.d(LOG_TAG, "Unbinding PlaybackService, count " + bindCount);
        // The service outlives its last client only while audio is playing.
        if (!isPlaying() && bindCount == 0) {
            Log.w(LOG_TAG, "Will stop self");

            stopSelf();
        } else {
            Log.d(LOG_TAG, "Will not stop self");
        }

        // Returning false means the system will not call onRebind for later binds.
        return false;
    }

    public synchronized boolean isPlaying() {
        // Asks the MediaPlayer only when prepared, since the player may be released, reset or
        // still preparing; otherwise reports false.
        return (mediaPlayer != null && isPrepared) ? mediaPlayer.isPlaying() : false;
    }

    public String getCurrentEntry() {
        return currentPlaylistUrl;
    }

    public void setCurrent(String c) {
        this.currentPlaylistUrl = c;
    }

    public synchronized int getPosition() {
        // getPosition and getCurrentPosition return the same value, 0 until the player is
        // prepared.
        return isPrepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public synchronized int getDuration() {
        return isPrepared ? mediaPlayer.getDuration() : 0;
    }

    public synchronized int getCurrentPosition() {
        return isPrepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public synchronized void seekTo(int pos) {
        if (isPrepared) {
            // Seeks requested before preparation are dropped, not queued.
            mediaPlayer.seekTo(pos);
        }
    }

    /**
     * Begin playing media
     */
    public synchronized void play() {

        // Meant to run after preparation; onPrepared and updateMediaPlayerStatus call it. Any
        // exception, including one from start in a wrong state, is logged and swallowed, so
        // callers get no failure signal.
        try {
            Log.d(LOG_TAG, "play " + currentPlaylistUrl);
            mediaPlayer.start();
            // Tells receivers to show the station tag; the older song metadata sticky is withdrawn
            // just after, so late receivers don't see a previous song.
            sendSerivceInfo(SERVICE_CHANGE_NAME, "SHOW_RADIO_TAG");
            setupNotification();
            if (lastChangeBroadcast != null) {
                getApplicationContext().removeStickyBroadcast(lastChangeBroadcast);
            }
        } catch (SecurityException se) {
            Log.i(LOG_TAG, "ERROR : " + (se.getMessage() != null ? se.getMessage() : ""));
        } catch (Exception e) {
            Log.i(LOG_TAG, "ERROR : " + (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    /**
     * Builds a fresh ongoing notification that cannot be cleared, headed by the station tag line
     * with the station name beneath. stationData must be set through setStationData before
     * playback starts. The notification and its tap intent are kept so handleLowConnection,
     * updateStatusNotification and startAgain can reuse them.
     */
    private void setupNotification() {

        int icon = R.drawable.stat_notify_musicplayer;
        CharSequence tickerText = stationData.tagLine();
        long when = System.currentTimeMillis();

        notification = new Notification(icon, tickerText, when);
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        Context c = getApplicationContext();
        CharSequence contentText = stationData.stationName();

        // Tapping opens SplashScreen in a new task with the FromStatusBar extra set to true.
        Intent notificationIntent = new Intent(this, SplashScreen.class);
        notificationIntent.putExtra("FromStatusBar", true);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        contentIntent = PendingIntent.getActivity(c, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        notification.setLatestEventInfo(c, stationData.tagLine(), contentText, contentIntent);
        notificationManager.notify(NOTIFICATION_ID, notification);


    }

    /**
     * Shows "artist - title" as the heading, or the tag line when both are empty. Example: artist
     * "" and title "" join to " - ", so the tag line is used; artist "X" and title "" give "X - ".
     * Does nothing until setupNotification has run.
     */
    private void updateStatusNotification(String artist, String songTitle) {
        Context c = getApplicationContext();
        CharSequence contentText = stationData.stationName();
        if (notification != null && contentIntent != null) {
            if (!(artist + " - " + songTitle).equals(" - ")) {
                notification.setLatestEventInfo(c, artist + " - " + songTitle, contentText, contentIntent);
                currentArtist = artist;
                currentTitle = songTitle;
            } else {
                notification.setLatestEventInfo(c, stationData.tagLine(), contentText, contentIntent);
                currentArtist = "";
                currentTitle = "";
            }
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Pause media
     */
    public synchronized void pause() {
        // Stops the player instead of pausing it, so a later startAgain must prepare the stream
        // again. The notification is cancelled even when nothing was prepared.
        Log.d(LOG_TAG, "pause");
        isPlaying = false;

        if (isPrepared) {
            // The application is told playback stopped only if a stream was actually prepared.
            appObj.setServiceStopped();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                isPrepared = false;
            }
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
        notificationManager.cancel(NOTIFICATION_ID);

    }

    public void pausePlayer() {

        // Only broadcasts the Paused status; the player and flags are left as they are.
        sendSerivceInfo("RADIO_STATUS", "Paused");

    }

    public void startAgain() {
        // Does nothing while paused for a call. A playing player is stopped first, so the quick
        // restart below runs only for a player that is prepared but silent. Otherwise the player
        // is released, recreated and prepared again from currentStreamURL, and onPrepared resumes
        // playback because isPlaying is now true.
        if (!isPausedInCall) {
            isPlaying = true;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                isPrepared = false;
            }
            if (mediaPlayer != null && isPrepared) {
                callStreamData();
                mediaPlayer.start();
            } else {
                Log.i(LOG_TAG, "Start Again: Mediaplayer is null. Reinitalizing MediaPlayer again");
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                setUpTheMediaPlayer();
                try {
                    // currentStreamURL is the address without the proxy prefix, so on older
                    // platforms this restart goes to the stream directly rather than through
                    // StreamProxy.
                    mediaPlayer.setDataSource(currentStreamURL);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
            }
            // Reshows the kept notification, or builds one when there is none yet.
            if (notificationManager != null && notification != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            } else {
                setupNotification();
            }
        }
    }

    /*
     * THIS Will be used only when the player is stopped finally ...... ie when
     * it is closed or kill.
     */
    public synchronized void clearAndstop() {

        // Stops the stream and proxy first and then detaches the network and call listeners, each
        // unregister step in its own try so one failure doesn't skip the next. It then releases
        // the player, withdraws sticky broadcasts, sends CLOSE and stops the service. mediaPlayer
        // is null afterwards; startTheMediaPlayer and onCompletion create a new one if playback is
        // asked for again.
        stop();
        isPlaying = false;
        isPrepared = false;
        try {
            connectivityListener.stopListening();
        } catch (Exception e) {}
        try {
        connectivityListener.unregisterHandler(connectionHandler);
        }  catch (Exception e) {}

        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (NullPointerException e) {
            // Task not initialised
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;

        cleanup();
        stopSelf();
    }

    /**
     * Stop media
     */
    public synchronized void stop() {
        // Leaves isPlaying unchanged, so a final stop must also clear it, as clearAndstop does.
        // The proxy is shut down and dropped, so the next start on an old platform creates a new
        // one.
        Log.d(LOG_TAG, "stop");

        if (isPrepared) {

            if (proxy != null) {
                proxy.stop();
                proxy = null;
            }

            mediaPlayer.stop();
            isPrepared = false;
        }
    }

    /**
     * Marks playback as wanted and restarts only when the address differs from the current station
     * or the player isn't playing; repeating the address of the station now playing changes
     * nothing else. A playlist is downloaded and parsed on the calling thread and its first entry
     * is prepared, while any other address is prepared directly. Download and parse failures are
     * reported as ERROR broadcasts and the method returns.
     */
    public void listen(String url) throws IllegalArgumentException, IllegalStateException, IOException {

        isPlaying = true;
        appObj.setServiceStarted();

        boolean isPreviousStream = false;
        if (!currentPlaylistUrl.equals(url)) {
            playTriesCount = 0;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } else {
            isPreviousStream = true;
        }

        if ((!isPreviousStream) || (mediaPlayer == null || (!mediaPlayer.isPlaying()))) {

            // Cleared before the download so position and seek calls stay inert until the new
            // stream is prepared.
            isPrepared = false;

            currentPlaylistUrl = url;
            // Dropped so entries from the previous station can't survive a failed download.
            playlistUrls = null;

            if (isPlaylist(url)) {
                // MalformedURLException and FileNotFoundException are subclasses of IOException,
                // so they must be caught before it to report PLAYLIST_NOT_FOUND_HI_HO rather than
                // SLOW_NETWORK_CONNECTION.
                try {
                    downloadPlaylist();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Log.e("Radio Pup PlaybackService ", "MalformedURLException :" + (e.getMessage() != null ? e.getMessage() : ""));
                    sendErrorInfo("PLAYER_ERROR_STATUS", "PLAYLIST_NOT_FOUND_HI_HO");
                    return;
                } catch (FileNotFoundException e) {
                    Log.e("Radio Pup PlaybackService ", "File not found :" + (e.getMessage() != null ? e.getMessage() : ""));
                    sendErrorInfo("PLAYER_ERROR_STATUS", "PLAYLIST_NOT_FOUND_HI_HO");
                    return;
                } catch (IOException e) {
                    e.printStackTrace();

                    Log.e("Radio Pup PlaybackService ", "IOEXCEPTION :" + (e.getMessage() != null ? e.getMessage() : ""));
                    sendErrorInfo("PLAYER_ERROR_STATUS", "SLOW_NETWORK_CONNECTION");
                    return;
                }

                // When downloadPlaylist returned early after its own error broadcast, playlistUrls
                // is still null and PLAYLIST_EMPTY is sent here too, replacing that sticky error.
                if (playlistUrls != null && playlistUrls.size() > 0) {
                    playStreamURL = playlistUrls.get(0);
                } else {
                    sendErrorInfo("PLAYER_ERROR_STATUS", "PLAYLIST_EMPTY");
                    return;
                }
            } else {
                playStreamURL = url;
            }

            startTheMediaPlayer(playStreamURL);

        }

    }

    /**
     * Prepares the given stream address asynchronously; audio starts later, in onPrepared.
     */
    private void startTheMediaPlayer(String url) {
        Log.d(LOG_TAG, "listening to " + url);
        playUrl = url;


        Log.d(LOG_TAG, "SDK Version " + Build.VERSION.SDK);
        // Build.VERSION.SDK is a string; if it doesn't parse, sdkVersion stays 0 and the proxy
        // path is taken.
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }

        // Don't use a proxy for Android higher than 2.1
        if (sdkVersion < Build.VERSION_CODES.FROYO) {
            // One proxy is reused across streams until stop drops it.
            if (proxy == null) {
                proxy = new StreamProxy();
                proxy.init();
                proxy.start();
            }

            String proxyUrl = String.format("http://127.0.0.1:%d/%s", proxy.getPort(), url);
            playUrl = proxyUrl;
        }

        currentStreamURL = url;

        synchronized (this) {
            Log.d(LOG_TAG, "reset: " + playUrl);
            if (mediaPlayer == null) {
                setUpTheMediaPlayer();
            }
            // reset returns the player to its idle state, where setDataSource is accepted,
            // whatever it was doing before.
            mediaPlayer.reset();
            try {
                // A failure here is only logged; prepareAsync below still runs.
                mediaPlayer.setDataSource(playUrl);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Log.d(LOG_TAG, "Preparing: " + playUrl);
            mediaPlayer.prepareAsync();
            Log.d(LOG_TAG, "Waiting for prepare");
        }
    }

    public void updateMediaPlayerStatus(String Status) {
        // Buffering and Playing both start playback and a metadata fetch, only Playing marks the
        // player prepared, Paused pauses, and any other word is ignored; each handled word also
        // sends a RADIO_STATUS broadcast.
        if (Status.equals("Buffering")) {
            sendSerivceInfo("RADIO_STATUS", "Streaming");
            play();
            callStreamData();
        } else if (Status.equals("Playing")) {
            play();
            isPrepared = true;
            sendSerivceInfo("RADIO_STATUS", "Playing");
            callStreamData();
        } else if (Status.equals("Paused")) {
            pause();
            sendSerivceInfo("RADIO_STATUS", "Paused");
        }

    }

    public void onPrepared(MediaPlayer mp) {
        Log.d(LOG_TAG, "Prepared :: isPlaying:" + isPlaying);
        // A preparation that finishes after playback was no longer wanted is ignored and leaves
        // isPrepared false.
        if (isPlaying) {
            {
                synchronized (PlaybackService.this) {
                    if (mediaPlayer != null) {
                        // Set under the lock before play so isPlaying(), the position getters and
                        // the progress thread see a prepared player.
                        this.isPrepared = true;
                    }
                }
                // Fetches metadata right away; updateMetaDataInfo then keeps the polling going.
                callStreamData();
                play();

                // The external listener is told only after this service has started playback.
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }

                // Waits 2 s after prepare, then pushes progress every 500 ms until interrupted.
                // The next onPrepared or onDestroy sends the interrupt.
                if (updateProgressThread != null) {
                    updateProgressThread.interrupt();
                }
                updateProgressThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            return;
                        }
                        while (true) {
                            updateProgress();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }

                });
                updateProgressThread.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appObj.setServiceStopped();


        Log.w(LOG_TAG, "Service exiting");
        // The progress thread gets up to 3 s to exit before the player it reads is released below.
        if (updateProgressThread != null) {
            updateProgressThread.interrupt();
            try {
                updateProgressThread.join(3000);
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, "");
            }
        }

        stop();

        // Released under the same lock the synchronized player methods use, so none of them is
        // running on this player at that moment.
        synchronized (PlaybackService.this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        try {
            connectivityListener.stopListening();
            connectivityListener.unregisterHandler(connectionHandler);
        } catch (Exception e) {}
    }

    public void onBufferingUpdate(MediaPlayer mp, int progress) {
        // progress is MediaPlayer's buffered percentage, 0 to 100; it is kept only once the stream
        // is prepared.
        Log.d(LOG_TAG, "Progress : " + progress);
        if (isPrepared) {
            lastBufferPercent = progress;
            updateProgress();
        }
    }

    private void updateProgress() {
        // Called every 500 ms by the progress thread and from buffering updates; it acts only
        // while the player is audibly playing.
        if (isPrepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (lastUpdateBroadcast != null) {
                getApplicationContext().removeStickyBroadcast(lastUpdateBroadcast);
            }

            lastUpdateBroadcast = new Intent(SERVICE_UPDATE_NAME);

            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();

        }
    }

    public void sendSerivceInfo(String Key, String Message) {
        // Only one UPDATE or ERROR sticky intent is kept: the previous one, of either kind, is
        // withdrawn first. Example: sendSerivceInfo("RADIO_STATUS", "Playing") leaves a sticky
        // UPDATE intent with RADIO_STATUS = Playing until the next status or error replaces it.
        if (lastUpdateBroadcast != null) {
            getApplicationContext().removeStickyBroadcast(lastUpdateBroadcast);
        }

        lastUpdateBroadcast = new Intent(SERVICE_UPDATE_NAME);

        lastUpdateBroadcast.putExtra(Key, Message);
        getApplicationContext().sendStickyBroadcast(lastUpdateBroadcast);
    }

    public void sendErrorInfo(String Key, String Message) {
        // Same replacement scheme as sendSerivceInfo but with the ERROR action, so an error also
        // withdraws the last status broadcast.
        Log.e(LOG_TAG, "Sending Error Info :: Key:" + Key + " Message :" + Message);
        if (lastUpdateBroadcast != null) {
            getApplicationContext().removeStickyBroadcast(lastUpdateBroadcast);
        }

        lastUpdateBroadcast = new Intent(SERVICE_ERROR_NAME);

        lastUpdateBroadcast.putExtra(Key, Message);
        getApplicationContext().sendStickyBroadcast(lastUpdateBroadcast);
    }

    public void onCompletion(MediaPlayer mp) {
        // Example with entries [A, B]: A ends without ever being prepared, so A is dropped and B
        // is prepared. If B later ends after playing, the list [B] is not empty and playUrl is
        // prepared again. For a direct stream, playlistUrls is null, so any end reports
        // STATION_NOT_PLAYABLE and shuts down.
        Log.w(LOG_TAG, "onComplete()");


        // While the connection is marked lost the stream is expected to end, and recovery is left
        // to updateNetworkConnection.
        if (!isConnectionLost()) {
            synchronized (this) {
                // Completion before any successful preparation means this entry never played.
                if (!isPrepared) {
                    isFileBad = true;
                    Log.w(LOG_TAG, "MediaPlayer refused to play current item. Bailing on prepare.");
                }
            }

            // Try next the playitem in the playlist if the previous one fails to loop
            cleanup();

            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }

            // A failed entry is removed and the next one started; when none remain, control falls
            // through to the exhausted branch.
            if (isFileBad) {
                isFileBad = false;
                if (playlistUrls != null) {
                    if (playlistUrls.size() > 0) {
                        playlistUrls.remove(0);
                    }
                    if (playlistUrls.size() > 0) {
                        startTheMediaPlayer(playlistUrls.get(0));
                        return;
                    }
                }
            }

            // Re-prepares the address last given to the player, proxied if it was.
            if (playlistUrls != null && playlistUrls.size() > 0) {
                synchronized (this) {
                    Log.d(LOG_TAG, "reset: " + playUrl);
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                    } else {
                        Log.d(LOG_TAG, "Mediaplayer reset is null");
                        setUpTheMediaPlayer();
                    }
                    try {
                        mediaPlayer.setDataSource(playUrl);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        Log.d(LOG_TAG, "Preparing: " + playUrl);
                        mediaPlayer.prepareAsync();
                        Log.d(LOG_TAG, "Waiting for prepare");
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Nothing is left to try, so the error is broadcast and the service shuts down.
                Log.w(LOG_TAG, "Playlist was exhausted. Show the Error Message 'Station not Playable'");
                sendErrorInfo("PLAYER_ERROR_STATUS", "STATION_NOT_PLAYABLE");
                clearAndstop();
                if (bindCount == 0 && !(isPlaying())) {
                    stopSelf();
                }
            }
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(LOG_TAG, "onError(" + what + ", " + extra + ")");

        synchronized (this) {

            // Errors without extra code are left to the completion handler
            if (appObj.isNetworkAvailable() && !isPausedInCall && extra != 0) {
                // Example: entries [A, B, C] and an error while A is prepared leave [B, C] and
                // start B; an error before preparation or without a playlist shuts down with
                // STATION_NOT_PLAYABLE.
                if (isPrepared && !isPausedInCall && playlistUrls != null) {
                    Log.w(LOG_TAG, "MediaPlayer refused to play current item. Trying to play the next one.");
                    playlistUrls.remove(0);
                    if (playlistUrls.size() > 0) {
                        PlaybackService.this.startTheMediaPlayer(playlistUrls.get(0));
                    } else {
                        sendErrorInfo("PLAYER_ERROR_STATUS", "STATION_NOT_PLAYABLE");
                        clearAndstop();
                    }
                } else {
                    sendErrorInfo("PLAYER_ERROR_STATUS", "STATION_NOT_PLAYABLE");
                    clearAndstop();
                }
            }
            // Returning false lets MediaPlayer go on to call onCompletion, which applies its own
            // retry or shutdown rules.
            return false;
        }
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Info events are only logged; false reports them as not handled.
        Log.w(LOG_TAG, "onInfo(" + what + ", " + extra + ")");
        return false;
    }

    private void cleanup() {
        // Undoes what listeners see of a playback: cancels the notification, withdraws both sticky
        // broadcasts and sends a plain CLOSE broadcast.
        notificationManager.cancel(NOTIFICATION_ID);
        if (lastChangeBroadcast != null) {
            getApplicationContext().removeStickyBroadcast(lastChangeBroadcast);
        }
        if (lastUpdateBroadcast != null) {
            getApplicationContext().removeStickyBroadcast(lastUpdateBroadcast);
        }
        getApplicationContext().sendBroadcast(new Intent(SERVICE_CLOSE_NAME));
    }

    /**
     * Gives clients bound in the same process direct access to this service object.
     */
    public class ListenBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    private boolean isPlaylist(String url) {
        return ((url.indexOf("m3u") > -1) || (url.indexOf("pls") > -1));
    }

    /**
     * Copies the whole response for currentPlaylistUrl into the cache file playlist_data,
     * overwriting the previous one. It then picks M3uParser or PlsParser by the same substring
     * test, with m3u checked first, and stores the parsed addresses in playlistUrls. Exceptions
     * from opening the connection reach listen; read and close failures send
     * PLAYLIST_NOT_FOUND_HI_HO and return with playlistUrls still null.
     */
    private void downloadPlaylist() throws MalformedURLException, FileNotFoundException, IOException {

        sendSerivceInfo("RADIO_STATUS", "Buffering Stream....");
        String url = currentPlaylistUrl;
        Log.d(LOG_TAG, "downloading " + url);
        URLConnection cn = new URL(url).openConnection();
        cn.connect();
        InputStream stream = cn.getInputStream();
        if (stream == null) {
            Log.e(LOG_TAG, "Unable to create InputStream for url: + url");
        }

        File downloadingMediaFile = new File(getCacheDir(), "playlist_data");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(downloadingMediaFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            sendErrorInfo("PLAYER_ERROR_STATUS", "PLAYLIST_NOT_FOUND_HI_HO");
            return;
        }
        // Reads in 16 KB chunks until read returns 0 or -1 at the end of the stream.
        byte buf[] = new byte[16384];
        int totalBytesRead = 0, incrementalBytesRead = 0;
        try {
            do {
                int numread = stream.read(buf);

                if (numread <= 0) {
                    break;
                }
                out.write(buf, 0, numread);
                totalBytesRead += numread;
                incrementalBytesRead += numread;
            } while (true);
        } catch (IOException e) {
            e.printStackTrace();
            sendErrorInfo("PLAYER_ERROR_STATUS", "PLAYLIST_NOT_FOUND_HI_HO");
            return;
        }

        try {
            stream.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            sendErrorInfo("PLAYER_ERROR_STATUS", "PLAYLIST_NOT_FOUND_HI_HO");
            return;
        }


        PlaylistParser parser = null;
        if (url.indexOf("m3u") > -1) {
            try {
                parser = new M3uParser(downloadingMediaFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (url.indexOf("pls") > -1) {
            try {
                parser = new PlsParser(downloadingMediaFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                sendSerivceInfo("PLAYER_ERROR_STATUS", "PLAYLIST_NOT_FOUND_HI_HO");
                return;
            }
        } else {
            return;
        }
        playlistUrls = parser.getUrls();


    }


    /**
     * Selects rows of PlaylistProvider not yet marked read (is_read = 0), ordered by play_order
     * ascending or descending; only the first row becomes an entry.
     */
    private PlaylistEntry retrievePlaylistItem(int id, boolean orderAsc) {
        String selection = "is_read = ?";
        String[] params = {"0"};

        String order = "play_order" + (orderAsc ? " asc" : " desc");

        return retrievePlaylistItem(selection, params, order);
    }

    private PlaylistEntry getNextPlaylistItem(int id) {
        return retrievePlaylistItem(id, true);
    }

    private PlaylistEntry retrievePlaylistItem(String selection, String[] params, String order) {
        Cursor c = getContentResolver().query(PlaylistProvider.CONTENT_URI, null, //projection
                selection, params, order);

        return getFromCursor(c);
    }

    /**
     * Returns null when the query has no rows; the cursor is closed on both paths, so callers must
     * not reuse it.
     */
    private PlaylistEntry getFromCursor(Cursor c) {

        PlaylistEntry entry = null;

        if (c.moveToFirst()) {
            long id = c.getInt(c.getColumnIndex("_id"));
            String title = c.getString(c.getColumnIndex("name"));
            String url = c.getString(c.getColumnIndex("url"));
            int order = c.getInt(c.getColumnIndex("play_order"));
            String story_id = c.getString(c.getColumnIndex("story_id"));

            c.close();

            entry = new PlaylistEntry(id, url, title, false, order, story_id);
        } else {
            c.close();
        }
        return entry;
    }

    /**
     * Sets is_read on the row with this id so the unread query above skips it afterwards.
     */
    private void markAsRead(long id) {
        Uri uri = ContentUris.withAppendedId(PlaylistProvider.CONTENT_URI, id);
        ContentValues update = new ContentValues();
        update.put("is_read", true);
        getContentResolver().update(uri, update, null, null);
    }

    /**
     * Invoked from onCompletion after cleanup, before the next entry is tried.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    /**
     * Invoked from onPrepared after playback has started.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /**
     * Holds the service and forwards every non-null message to updateNetworkConnection; registered
     * in onCreate and unregistered in clearAndstop and onDestroy.
     */
    private class NetworkHandler extends Handler {

        private PlaybackService main;

        public NetworkHandler(PlaybackService main) {
            this.main = main;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                main.updateNetworkConnection(msg);
            }
        }

    }

    //METADATA Start
    public void updateMetaDataInfo(String artist, String songTitle, String playlistURL, int nextListenCall) {
        // Results for an address other than currentPlaylistUrl return before rescheduling, so a
        // fetch started before a station change ends the polling for that station. A null artist
        // skips the broadcast but still schedules the next fetch.
        if (artist != null) {
            if (!playlistURL.equals(currentPlaylistUrl)) {
                return;
            }
            if (lastChangeBroadcast != null) {
                getApplicationContext().removeStickyBroadcast(lastChangeBroadcast);
            }
            // While audio plays, song and artist are broadcast and shown in the notification;
            // otherwise blank values are sent so receivers clear their display.
            if (isPlaying()) {
                lastChangeBroadcast = new Intent(SERVICE_CHANGE_NAME);
                lastChangeBroadcast.putExtra("SONG_NAME", songTitle);
                lastChangeBroadcast.putExtra("ARTIST_NAME", artist);
                lastChangeBroadcast.putExtra("PLAYLIST_URL", playlistURL);
                Log.i("RadioPup : PB SERVICE", "updateMetaDataInfo: sending data to RP: " + artist + " : " + songTitle + " : " + playlistURL);
                getApplicationContext().sendStickyBroadcast(lastChangeBroadcast);
                updateStatusNotification(artist, songTitle);
            } else {
                lastChangeBroadcast = new Intent(SERVICE_CHANGE_NAME);
                lastChangeBroadcast.putExtra("SONG_NAME", "");
                lastChangeBroadcast.putExtra("ARTIST_NAME", "");
                lastChangeBroadcast.putExtra("PLAYLIST_URL", playlistURL);
                Log.i("RadioPup : PB SERVICE", "updateMetaDataInfo: Player not palying sending  blank data to RP");
                getApplicationContext().sendStickyBroadcast(lastChangeBroadcast);
            }
        }
        // Calling for next stream data tag
        try {
            // Removing first keeps at most one fetch pending on mHandler.
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (NullPointerException e) {
            // Task not initialised
        }
        if (nextListenCall != -1) { // If it is -1 then the metadata is not requested again
            mHandler.postDelayed(mUpdateTimeTask, 500);
        }
    }
//METADATA ends

    private void callStreamData() {
        // Starts a MetadataTask only while playback is wanted, passing the first stream address
        // and the station address.
        if (isPlaying) {
            MetadataTask task = new MetadataTask(this);
            task.execute(playStreamURL, currentPlaylistUrl);
        }
    }

    /**
     * Must be called before playback reaches setupNotification, which reads the tag line and
     * station name.
     */
    public void setStationData(StationInfo _stationData) {
        stationData = _stationData;
    }

    public String getStationID() {
        // Empty string when no station data is set or it has no mount id.
        return (stationData != null && stationData.mountID() != null) ? stationData.mountID() : "";
    }
}
