/*
 * Runs a background service that plays an internet radio stream with ExoPlayer. Play and stop
 * requests arrive from start intents, media-session callbacks, audio-focus changes and the
 * headphone-unplug broadcast. play() marks the service started on the application object, takes a
 * Wi-Fi lock and posts a foreground notification. createStreamURL then optionally adds the
 * advertising id to the playlist URL, parsePlaylistAndCreateMediaPlayer downloads the playlist and
 * keeps its http lines, and createPlayer opens one stream, moving to the next on each player
 * error. Icy metadata from the data source reaches playerMetaDataCallback, which splits the stream
 * title into artist and track, broadcasts it, searches for artwork and refreshes the notification
 * and session metadata. The player and the playing and started flags live on the application
 * object, so stop() and the playlist callback check them to keep a late playlist response from
 * creating a player after a stop.
 */
package com.cynomex.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.comscore.analytics.comScore;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.radio.MyOkHttpDataSource;
import com.cynomex.radio.PlayerCallback;
import com.cynomex.splashscreen.SplashScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamService extends Service implements ExoPlayer.EventListener, AudioManager.OnAudioFocusChangeListener {
    private static String LOG_TAG = StreamService.class.getSimpleName();
    /**
     * startForeground, notify and the cancel in onTaskRemoved all use this id, so the playing and
     * stopped notifications replace each other instead of stacking.
     */
    public static final int NOTIFICATION_ID = 999999;
    /**
     * Sent with sendBroadcast for every player state change, with the ExoPlayer state int in the
     * "state" extra, including the IDLE that stop() reports itself.
     */
    public final static String BROADCAST_PLAYER_STATE = "com.cynomex.BROADCAST_PLAYER_STATE";
    /**
     * Sent after each stream title containing "-", with the "trackName" and "artistName" extras.
     */
    public static final String BROADCAST_PLAYER_META = "com.cynomex.BROADCAST_PLAYER_META";
    /**
     * Set on the notification button intent to NotificationPlayerBroadcastReceiver; the stopped
     * notification carries PLAY and the playing one carries STOP.
     */
    public static final String BROADCAST_PLAYER_PLAY = "com.cynomex.BROADCAST_PLAYER_PLAY";
    public static final String BROADCAST_PLAYER_STOP = "com.cynomex.BROADCAST_PLAYER_STOP";
    /**
     * Actions read by onStartCommand; the focus and headphone handlers send them to this service
     * through startService, so their stops take the same path as any other start intent.
     */
    public static final String ACTION_PLAYER_PLAY = "com.cynomex.ACTION_PLAYER_PLAY";
    public static final String ACTION_PLAYER_STOP = "com.cynomex.ACTION_PLAYER_STOP";
    /**
     * Carries the artwork URL in "artworkURL"; downloadAlbumArtURL sends it globally and as a
     * local copy, and only the local copy reaches playerAlbumReceiver.
     */
    public static final String BROADCAST_PLAYER_ALBUM ="com.cynomex.BROADCAST_PLAYER_ALBUM";
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * A stream title containing this text is a commercial break; when the title splits on "-" into
     * exactly three parts, the third, if not blank, becomes companionAdURL without trimming.
     */
    private static final String streamCommercialBreakString = "ad|main";
    public static final String commercialBreakString = "Commercial Break";
    /**
     * Cleared on every StreamTitle update and read by sendNotification and updateMediaMetaData, so
     * the notification always shows the latest parsed title.
     */
    public static  String trackName = "";
    /**
     * Milliseconds; the first title after play() is shown at once and every later title waits this
     * long.
     */
    private static final int metaDataDelay = 12000; //Delay in milliseconds
    public static  String artistName = "";
    public static String currentPlaylistURL="";
    public static String companionAdURL = "";

    /**
     * Replaced by a new list on each playlist response; currentStreamUrlIndex points into it and
     * is advanced by onPlayerError, which is how the next stream is tried.
     */
    private static LinkedList<String> streamUrls = new LinkedList<String>();

    private static int currentStreamUrlIndex = 0;
    /**
     * True only after a focus loss stopped playback. While it is set, stop() keeps audio focus and
     * a focus gain restarts play; play() clears it.
     */
    private boolean audioInterrupted = false;
    private MediaSessionCompat.Token mSessionToken;
    private MediaSessionCompat mSession;
    private MediaControllerCompat mController;
    /**
     * Cleared by play() and set by the first delayed metadata run, which gives the first title no
     * delay and later titles metaDataDelay.
     */
    private boolean shouldMetaDataDelay = false;
    /**
     * Artwork for the current track: set when playerAlbumReceiver finishes loading an image, and
     * nulled on each new title. While playing it takes the logo's place as the large icon and is
     * passed into the session metadata.
     */
    private Bitmap albumBitmap = null;
    private IntentFilter headphonesUnpluggedIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private NoisyAudioStreamReceiver noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
    private DisplayImageOptions options;
    private WifiManager.WifiLock wifiLock;
    private RequestQueue requestQueue;
    private BroadcastReceiver receiver;
    private BroadcastReceiver playerAlbumReceiver;
    private PlayerCallback playerMetaDataCallback;

    /**
     * Pause and stop both end the stream through stop(), so there is no paused state; the play
     * variants ignore the media id, search query and extras and all call play().
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            System.out.println("PLAY");
            play();
        }

        @Override
        public void onPause() {
            super.onPause();
            System.out.println("PAUSE");
            stop();

        }

        @Override
        public void onStop() {
            super.onStop();
            System.out.println("STOP");
            stop();


        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            System.out.println("PLAY FROM MEDIA");
            play();

        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            System.out.println("PLAY FROM SEARCH");
            play();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel that sendNotification posts on; from API 26 a notification needs one.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    "radiopup_stream_notification_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The session must exist before any notification is built, because sendNotification reads
        // mSession's token and the album receiver below can call it.
        setupMediaSession();
        // One Wi-Fi lock and one request queue serve the service. play() and stop() acquire and
        // release the lock; the queue is stopped in onDestroy.
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        requestQueue = Volley.newRequestQueue(this);
        // Listens on the local broadcast manager for the artwork URL from downloadAlbumArtURL;
        // onDestroy unregisters it.
        playerAlbumReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String url="";
                // Broadcasts without an "artworkURL" extra are ignored. Once the image loads, the
                // notification is posted again while playing so the art shows as the large icon.
                if(intent.hasExtra("artworkURL")){
                    url = intent.getStringExtra("artworkURL");
                    ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            albumBitmap=loadedImage;
                            if (((RadioPup)getApplication()).isPlaying()) sendNotification(true);
                        }
                    });



                }


            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(playerAlbumReceiver,new IntentFilter(BROADCAST_PLAYER_ALBUM));
        // Set on each data source in createPlayer; every key/value pair the source reports is
        // handled on the main looper after the delay chosen below.
        playerMetaDataCallback=new PlayerCallback() {
            @Override
            public void playerMetadata(final String key, final String value) {

                // For example, right after play() the first StreamTitle is applied at once; the
                // next one, arriving maybe a minute later, is applied 12000 ms after it arrives.
                int delay = metaDataDelay;
                if (!shouldMetaDataDelay) {
                    delay = 0;
                }

                System.out.println("Delaying meta data for " + delay + " seconds");
                // Posting to the main looper means the update runs on the main thread, whatever
                // thread the data source calls from, and the posted runnable is not cancelled when
                // playback stops.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("**** META DATA - " + key + ": " + value);
                        // A title still waiting when playback stops is dropped, so it cannot post a
                        // playing notification.
                        if (!((RadioPup)getApplication()).isPlaying()) return;

                        // Set for any key, so after the first delivered value every later value is
                        // delayed, StreamTitle or not.
                        shouldMetaDataDelay = true;
                        // Only the stream title is used; other keys change nothing except the
                        // delay flag.
                        if (key.equals("StreamTitle")) {

                            // A title with no "-" clears every field without broadcasting or
                            // renotifying, so the notification keeps its old text until the next
                            // update.
                            if (value.contains("-")) {
                                trackName = "";
                                artistName = "";
                                companionAdURL = "";
                                albumBitmap = null;
                                // Split on each "-", so "Band - Song" gives two parts, and "x -
                                // ad|main - link" gives three.
                                String splitArray[] = value.split("-");

                                // Check for commercial break
                                if (value.contains(streamCommercialBreakString)) {
                                    trackName = StreamService.commercialBreakString;

                                    // We might have a companion ad URL
                                    // Use this to display your own advertising
                                    if (splitArray.length == 3) {
                                        if (!splitArray[2].trim().isEmpty()) {
                                            companionAdURL = splitArray[2];
                                        }
                                    }
                                } else {
                                    // Otherwise update artist and track name
                                    if (splitArray != null && splitArray.length == 2) {

                                        artistName = value.substring(0, value.indexOf("-")).trim();
                                        trackName = value.substring(value.indexOf("-") + 1).trim();
                                    }
                                }

                                // Broadcast new track information
                                Intent intent = new Intent(BROADCAST_PLAYER_META);
                                intent.putExtra("trackName", trackName);
                                intent.putExtra("artistName", artistName);
                                // A global broadcast, so any receiver registered for
                                // BROADCAST_PLAYER_META gets the names, including empty ones.
                                sendBroadcast(intent);

                                // Get album artwork
                                if (!trackName.isEmpty() && !artistName.isEmpty()) {
                                    // Needs both names, so a commercial break, which sets only
                                    // trackName, never triggers an artwork search.
                                    downloadAlbumArtURL(artistName, trackName, StreamService.this);
                                }


                                // Update media notification
                                sendNotification(true);
                            } else {
                                // Reset values
                                trackName = "";
                                artistName = "";
                                companionAdURL = "";
                                albumBitmap = null;
                            }
                        }
                    }
                }, delay);

            }
        };
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any action other than play or stop is ignored, and each command is handled on the main
        // thread.
        String action = intent.getAction();
        if(action.equals(ACTION_PLAYER_PLAY)){
            play();
        }
        if(action.equals(ACTION_PLAYER_STOP)){
            stop();
        }

        // The system will not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // stop() ends in releasePlayer, which posts the stopped notification; the cancel runs a
        // second later, after that post, so nothing is left in the notification bar.
        stop();
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                notificationManager.cancel(NOTIFICATION_ID);

            }
        },1000);
    }


    /**
     * Sets up the media player
     */
    private void setupMediaPlayer() {

        // Releasing first drops any leftover player and posts the stopped notification, which
        // play() then replaces with the playing one.
        this.releasePlayer();

        // Create audio stream source via ExoPlayer
        createStreamURL();
    }

    /**
     * Appends the advertising id to the playlist URL when it can, and then always goes on to fetch
     * the playlist, with the id when there is one.
     */
    private void createStreamURL(){
        // Read fresh on each play, so a changed playlist URL on the application object applies
        // from the next play.
        currentPlaylistURL=((RadioPup)getApplication()).getPlaylistURL();
        final Uri.Builder builder = Uri.parse(currentPlaylistURL).buildUpon();
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // A blocking call, which is why this runs in doInBackground rather than on the
                    // main thread.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String advertisingId="";
                    if(adInfo!=null) {
                        try {
                            advertisingId = adInfo.getId();
                        } catch (NullPointerException e) {
                            advertisingId = null;
                            e.printStackTrace();
                        }
                        // The id is added only when one was read and ad tracking is not limited;
                        // otherwise the method falls through to return null.
                        if (advertisingId!=null && !adInfo.isLimitAdTrackingEnabled()) {
                            builder.appendQueryParameter("lsid", "gaid:" + advertisingId);



                            // appendQueryParameter encodes the colon in "gaid:", so
                            // lsid=gaid%3Aabc becomes lsid=gaid:abc; the replace acts on the whole
                            // URL string.
                            return builder.build().toString().replace("%3A",":");

                        }
                    }


                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached when there is no id, tracking is limited, or Play services or the
                // network failed; parsePlaylistAndCreateMediaPlayer then falls back to the stored
                // URL.
                return null;
            }

            @Override
            protected void onPostExecute(String url) {
                // This runs whether or not the id step produced a URL. The URL with the id is only
                // fetched, never stored, so the stored playlist URL stays the station's own and a
                // later play does not append the id again. A null result fetches the stored URL.
                parsePlaylistAndCreateMediaPlayer(url);

            }
        }.execute();


    }



    /**
     * Creates the session with the media-button receiver and pending intent, then sets its flags,
     * activates it and attaches mMediaSessionCallback, so buttons and transport controls arrive as
     * play and stop calls.
     */
    private void setupMediaSession(){
        // Build a PendingIntent for the remote control client
        ComponentName mButtonReceiverName = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());


        Intent mediaButtonIntent =new Intent(Intent.ACTION_MEDIA_BUTTON);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        mSession=new MediaSessionCompat(this,"tsm media session", mButtonReceiverName , mediaPendingIntent);
        try {
            mController = new MediaControllerCompat(this,mSession.getSessionToken());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Both flags are needed for hardware media buttons and transport controls to reach
        // mMediaSessionCallback.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

         mSession.setActive(true);
        mSessionToken = mSession.getSessionToken();
        mSession.setCallback(mMediaSessionCallback);
    }



    /**
     * The playing state offers only a stop action and the stopped state only a play action, each
     * at position 0 and speed 1, matching the absence of a paused state.
     */
    private void toggleMediaPlaybackState(boolean play){
        PlaybackStateCompat state=null;
        if(play) {
             state = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_STOP)
                    .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
                    .build();
        }else{
            state = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY)
                    .setState(PlaybackStateCompat.STATE_STOPPED, 0, 1)
                    .build();
        }

            mSession.setPlaybackState(state);

    }

    /**
     * Starts the player
     */
    private synchronized void play() {

        // A play while already playing does nothing, so duplicate requests from several sources
        // start no second player.
        if (!((RadioPup)getApplication()).isPlaying()) {
            ((RadioPup)getApplication()).setServiceStarted();
            // Returns at once; the player is built later, when the playlist response arrives, so
            // the lock, notification and session state below are in place before any audio.
            this.setupMediaPlayer();
            // Cleared so that a later ordinary stop abandons focus again.
            audioInterrupted = false;

            // Play wifi lock is required so service continues running when playing in the background
            if (wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();

            }

            // Show playing notification
            sendNotification(true);
            toggleMediaPlaybackState(true);
            // Register headphones disconnect receiver
            // This just stops the stream
            if (noisyAudioStreamReceiver != null && headphonesUnpluggedIntentFilter != null) {
                // Registered on each play and unregistered in stop(), whose catch covers the case
                // where it was never registered.
                registerReceiver(noisyAudioStreamReceiver, headphonesUnpluggedIntentFilter);
            }

            // Paired with comScore.onUxInactive in stop().
            comScore.onUxActive();

            // Lets the first title of this session show without the metadata delay.
            shouldMetaDataDelay = false;
        }
    }


    /**
     * Stops the player
     */
    private synchronized void stop() {

        // Locks, session state, the receiver, audio focus and analytics are only touched when
        // something is playing or a play is still loading. releasePlayer below runs every time.
        if (((RadioPup)getApplication()).isPlaying() || ((RadioPup)getApplication()).getServiceStarted()) {
            // Runs before releasePlayer so the player is stopped while it is still referenced from
            // the application object.
            if (((RadioPup)getApplication()).getmPlayer() != null) ((RadioPup)getApplication()).getmPlayer().stop();
            // releasePlayer below drops the player's own IDLE report, so the screen is told here.
            onPlayerStateChanged(false, ExoPlayer.STATE_IDLE);

            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }

            // Offers play again in the session, matching the stopped notification that
            // releasePlayer posts.
            toggleMediaPlaybackState(false);
            // After a stop for focus loss the focus is kept, so that its gain can play again.
            if (!audioInterrupted) ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);

            // Unregister headphones disconnect receiver
            if (noisyAudioStreamReceiver != null) {
                try {
                    unregisterReceiver(noisyAudioStreamReceiver);

                }catch(IllegalArgumentException e){
                    e.printStackTrace();

                }
            }
            // Marks the end of the active period started by comScore.onUxActive in play().
            comScore.onUxInactive();
        }

        ((RadioPup)getApplication()).setServiceStopped();
        releasePlayer();
    }

    private void createPlayer(){
        // Does nothing when the index is past the list, for example when the playlist held no http
        // lines.
        if(currentStreamUrlIndex<streamUrls.size()) {
            // A handler on the calling thread, the main thread for Volley responses and player
            // callbacks.
            Handler mainHandler = new Handler();
            AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(mainHandler, videoTrackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();

            // Each player gets its own OkHttpClient; FORCE_NETWORK below makes every request go to
            // the network rather than any cache.
            final OkHttpClient client = new OkHttpClient();

            final DataSource dataSource = new MyOkHttpDataSource(client, Util.getUserAgent(this, "radiopup"), null,
                    null, CacheControl.FORCE_NETWORK);

            // Request Icy metadata so track information can be read from the stream
            MyOkHttpDataSource okHttpSource = (MyOkHttpDataSource) dataSource;
            // Asks the server to interleave Icy metadata, which the data source reports through
            // playerMetaDataCallback.
            okHttpSource.setRequestProperty("Icy-MetaData", "1");
            okHttpSource.setPlayerCallback(playerMetaDataCallback);

            // Returns the same instance on every call, so every load by the media source uses this
            // one source with the Icy header and metadata callback.
            DataSource.Factory iceCastDetectorDataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return dataSource;
                }
            };

            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();

            ((RadioPup)getApplication()).setmPlayer(ExoPlayerFactory.newSimpleInstance(this, trackSelector,
                    loadControl));



            // Plays the URL at the current index; onPlayerError moves the index and calls this
            // method again for the next URL.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(streamUrls.get(currentStreamUrlIndex)),
                    iceCastDetectorDataSourceFactory,
                    defaultExtractorsFactory,
                    null, null);

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested for every player created, retries included, and later changes
            // arrive in onAudioFocusChange.
            am.requestAudioFocus(this,AudioManager.STREAM_MUSIC , AudioManager.AUDIOFOCUS_GAIN);
            ((RadioPup)getApplication()).getmPlayer().addListener(this);
            ((RadioPup)getApplication()).getmPlayer().prepare(mediaSource);
            ((RadioPup)getApplication()).getmPlayer().setPlayWhenReady(true);
        }

    }

    /**
     * Releases the player
     */
    protected void releasePlayer() {
        // The player is released and then nulled on the application object, which stop(), the
        // playlist callback and the focus handler test.
        if (((RadioPup)getApplication()).getmPlayer() != null) {
            ((RadioPup)getApplication()).getmPlayer().release();
            ((RadioPup)getApplication()).setmPlayer(null);
        }
        // false keeps the current notification, which sendNotification(false) then replaces with
        // the stopped version carrying a play button.
        stopForeground(false);
        sendNotification(false);
    }

    /**
     * Play stream notification for the notification bar in Android
     */
    private void sendNotification(boolean playing) {
        // Below Jelly Bean nothing is posted and the session metadata is not updated either.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            // Application's intent
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    new Intent(getApplicationContext(), SplashScreen.class), PendingIntent.FLAG_UPDATE_CURRENT);

            // Application's bitmap

            Bitmap bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

            // Stay empty unless both names are known; for a commercial break, with trackName set
            // and artistName empty, the notification text is blank.
            String notificationTickerTitle = "";
            String notificationTickerDescription = "";

            // Broadcast intent
            Intent broadcastIntent = new Intent(this, NotificationPlayerBroadcastReceiver.class);

            // Check player status
            if (playing) {
                // Set text
                if (!artistName.isEmpty() && !trackName.isEmpty()) {
                    notificationTickerTitle = artistName+" - "+trackName;
                    notificationTickerDescription = artistName + " - " + trackName;
                }

                // Set action
                broadcastIntent.setAction(BROADCAST_PLAYER_STOP);
            } else {
                // Set action
                broadcastIntent.setAction(BROADCAST_PLAYER_PLAY);
            }

                // Create play pending intent
                PendingIntent pendingPlay = PendingIntent.getBroadcast(this, 0, broadcastIntent, 0);

                // Create notification
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "radiopup_stream_notification_channel")
                        .setPriority(android.app.Notification.PRIORITY_HIGH)
                        .setVisibility(android.app.Notification.VISIBILITY_PUBLIC)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setTicker(notificationTickerTitle)
                        .setContentText(notificationTickerDescription)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentIntent(pIntent)
                        .setStyle(new android.support.v7.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0).setMediaSession(mSession.getSessionToken()))
                        .setShowWhen(false);


                // The playing notification is ongoing and makes the service foreground; the
                // stopped one is posted with notify, so the user can dismiss it.
                if (playing) {
                    // Check for icon

                    if (albumBitmap != null) {
                        notificationBuilder.setLargeIcon(albumBitmap);
                    } else if (bitmapLogo != null) {
                        notificationBuilder.setLargeIcon(bitmapLogo);
                    }

                    notificationBuilder.addAction(R.drawable.notification_pause, "", pendingPlay);
                    notificationBuilder.setOngoing(true);
                    android.app.Notification notification = notificationBuilder.build();
                    // Put into the foreground so the service keeps running while playing;
                    // releasePlayer's stopForeground(false) undoes this without removing the
                    // notification.
                    startForeground(NOTIFICATION_ID, notification);

                } else {
                    // Check for icon
                    if (bitmapLogo != null) {
                        notificationBuilder.setLargeIcon(bitmapLogo);
                    }

                    notificationBuilder.addAction(R.drawable.notification_play, "", pendingPlay);

                    // Show notification
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    android.app.Notification notification = notificationBuilder.build();
                    // Uses the same id as the foreground notification, so it replaces the playing
                    // version in place.
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }


            // Set media session metadata
            updateMediaMetaData(trackName,artistName,albumBitmap);


        }
    }

    /**
     * The title may be empty and the bitmap null; an empty artist shows the app name.
     */
    private void updateMediaMetaData(final String songTitle, final String songArtist, final Bitmap img) {

        // Fall back to the app name when no artist is known
        String artist = songArtist.isEmpty() ? getString(R.string.app_name) : songArtist;

        MediaMetadataCompat.Builder b = new MediaMetadataCompat.Builder();
        b.putText(MediaMetadataCompat.METADATA_KEY_TITLE, songTitle);
        b.putText(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        b.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, img);
        mSession.setMetadata(b.build());
    }





    @Override
    public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, Object manifest) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Broadcasts every state change before logging it; the switch only logs and never acts on a
     * state.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Intent intent = new Intent(BROADCAST_PLAYER_STATE);
        intent.putExtra("state",playbackState);
        sendBroadcast(intent);
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                System.out.println("PLAYER BUFFERING");
                break;

            case ExoPlayer.STATE_ENDED:
                System.out.println("PLAYER ENDED");
                break;

            case ExoPlayer.STATE_IDLE:
                System.out.println("PLAYER IDLE");
                break;

            case ExoPlayer.STATE_READY:
                System.out.println("PLAYER READY");
                break;

            default:

                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // With two stream URLs: URL 0 fails and the index goes to 1, which is tried; URL 1 fails
        // and the index goes to 2, which equals the size, so it resets to 0 and playback stops.
        System.out.println("PLAYER ERROR: " + error);

        // As this is a stream always allow it to start again.
        currentStreamUrlIndex++;

        // Try alternative stream, if available
        if (currentStreamUrlIndex < streamUrls.size()) {

            System.out.println("Trying other stream: : " + streamUrls.get(currentStreamUrlIndex));
            ((RadioPup)getApplication()).getmPlayer().release();
            createPlayer();
        } else {

            // Reset stream error index so it loops continously if user manually tries it again
            System.out.println("Tried all available streams so giving up.");
            currentStreamUrlIndex = 0;
            // Nothing will play, so the service stops as a stop would.
            stop();
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * Both loss kinds stop playback and keep focus; a later gain restarts play only if such a loss
     * stopped it. Other changes, such as ducking, match no case and change nothing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        // Check focus change
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                System.out.println("AUDIO FOCUS GAIN");

                // Player player is null and was previously stopped when interuppted, so start it again
                if (audioInterrupted) {
                    audioInterrupted = false;
                    if (((RadioPup)getApplication()).getmPlayer() == null) {
                        Intent intent = new Intent(this, StreamService.class);
                        intent.setAction(ACTION_PLAYER_PLAY);
                        startService(intent);
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                System.out.println("AUDIO FOCUS LOSS");
                // Check player isn't null and it's not already been stopped before stopping it
                if (((RadioPup)getApplication()).isPlaying()) {
                    // Set before the stop command runs, so stop() keeps focus and the later gain
                    // can restart play.
                    audioInterrupted = true;
                    Intent intent = new Intent(this, StreamService.class);
                    intent.setAction(ACTION_PLAYER_STOP);
                    startService(intent);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                System.out.println("AUDIO FOCUS LOSS");
                // Check player isn't null and it's not already been stopped before stopping it
                if (((RadioPup)getApplication()).isPlaying()) {
                    audioInterrupted = true;
                    Intent intent = new Intent(this, StreamService.class);
                    intent.setAction(ACTION_PLAYER_STOP);
                    startService(intent);
                }
                break;
        }
    }


    /**
     * Parses playlist URL and sets current array of stream URLs to be used in ExoPlayer
     */
    private void parsePlaylistAndCreateMediaPlayer(String idURL) {
        // Re-reads the stored URL; when it is empty nothing is requested and no player is created.
        currentPlaylistURL=((RadioPup)getApplication()).getPlaylistURL();

        if (!currentPlaylistURL.isEmpty()) {


                // Prefers the URL with the advertising id, else the stored playlist URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, idURL != null ? idURL : currentPlaylistURL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Create a stream reader
                                BufferedReader reader = new BufferedReader(new StringReader(response));

                                // Create an array of urls
                                streamUrls = new LinkedList<>();
                                // Each response rebuilds the list and starts again at its first
                                // URL.
                                currentStreamUrlIndex = 0;

                                // Parse each line
                                try {
                                    String line = reader.readLine();
                                    while (line != null) {
                                        // Parse the current line of the buffered reader
                                        String url = parsePlaylistLine(line);
                                        if (url != null && !url.equals("")) {
                                            streamUrls.add(url);
                                        }
                                        line = reader.readLine();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Play next stream if available
                                if (streamUrls.size() > 0) {
                                    System.out.println(streamUrls);
                                    // Create media stream if it isn't playing, and no stop came after the play
                                    if (((RadioPup)getApplication()).getServiceStarted() && !((RadioPup)getApplication()).isPlaying() && ((RadioPup)getApplication()).getmPlayer() == null) {
                                        // Start playing by creating the stream
                                        createPlayer();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No playlist (e.g. a 404): nothing will play, so the service stops as a stop would.
                        stop();
                    }
                });


                // Add the request to the RequestQueue.
                requestQueue.add(stringRequest);

        }
    }





    /**
     * Takes a line from a playlist file extracting the stream URL
     *
     * @param line a single line of the playlist
     * @return url if the line contains one, null or empty otherwise
     */
    private String parsePlaylistLine(String line) {
        String url = null;

        // Check if line actually exists
        if (line != null) {
            // Clean up the line
            line = line.trim();

            if (line.contains("http")) {
                // Extract just the url section out of the string
                url = line.substring(line.indexOf("http"));
            } else {
                // Reset value of url
                url = "";
            }
        }

        return url;
    }

    /**
     * Download album artwork image based off itunes information
     *
     * @param artist artist name to search for
     * @param track track name to search for
     */
    public void downloadAlbumArtURL(String artist, String track, final Context context) {
        // Searches by the encoded artist and track, asking for one result; UTF-8 is a standard
        // charset, so the catch is not expected to run.
        String urlEncoded = null;
        try {
            urlEncoded = "http://ax.itunes.apple.com/WebObjects/MZStoreServices.woa/wa/wsSearch?term=" + URLEncoder.encode(artist, "utf-8") + "+" + URLEncoder.encode(track, "utf-8") + "&limit=1&entitiy=song";

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, urlEncoded,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseRoot) {
                        try {

                            // Only the first result is used, and only when it has artistName,
                            // trackName and artworkUrl100; any missing key leaves the notification
                            // with the logo.
                            if (responseRoot.has("results")) {

                                // Get artwork URL
                                JSONArray resultsItunes = responseRoot.getJSONArray("results");
                                if (resultsItunes.length() > 0) {
                                    // Uses the first and only requested result.
                                    JSONObject responseItunes = resultsItunes.getJSONObject(0);
                                    String itunesArtistName = "";
                                    String itunesArtwork = "";
                                    if (responseItunes.has("artistName") && responseItunes.has("trackName")) {
                                        itunesArtistName = responseItunes.getString("artistName");

                                        if (responseItunes.has("artworkUrl100")) {

                                            // Printed for logging before the size change below.
                                            itunesArtwork = responseItunes.getString("artworkUrl100");
                                            System.out.println(itunesArtwork);

                                            // Check there's an artwork url
                                            if (!itunesArtwork.isEmpty()) {
                                                // Replace url artwork size
                                                itunesArtwork = itunesArtwork.replace("100x100", "360x360");

                                                // For example ".../100x100bb.jpg" becomes
                                                // ".../360x360bb.jpg", asking for a larger image.
                                                Intent intent = new Intent(BROADCAST_PLAYER_ALBUM);
                                                intent.putExtra("artworkURL", itunesArtwork);
                                                // The global broadcast is for other receivers; the
                                                // local copy is the one playerAlbumReceiver gets,
                                                // which loads the image and renotifies.
                                                if(context != null) {
                                                    context.sendBroadcast(intent);
                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
                                                }

                                            }
                                        }
                                    }
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            // Failures are dropped, so the notification keeps the app logo.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Add the request to the RequestQueue.
        if(context != null)
            requestQueue.add(jsonRequest);
    }


    /**
     * Registered only between play() and stop(); an unplug sends ACTION_PLAYER_STOP, and because
     * audioInterrupted is not set, focus is abandoned.
     */
    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // signal your service to stop playback
                // (via an Intent, for instance)

                Intent i = new Intent(context, StreamService.class);
                i.setAction(StreamService.ACTION_PLAYER_STOP);
                context.startService(i);
            }
        }
    }


    /**
     * Named in the session's button receiver; it returns when the action is not
     * ACTION_MEDIA_BUTTON or there is no key event, otherwise aborts the broadcast, and never
     * plays or stops itself.
     */
    public static class MediaButtonIntentReceiver extends BroadcastReceiver {
        private KeyEvent event;
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                return;
            }
            event =
                    intent
                            .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if(event==null){
                return;
            }


            try{
              event.getAction();
            }catch (Exception e){
            }
            abortBroadcast();
        }

    }


    /**
     * Releases the player, which posts the stopped notification, then frees the session, the album
     * receiver, audio focus and the request queue.
     */
    @Override
    public void onDestroy() {
        System.out.println("SERVICE STOPPED");

        releasePlayer();
        if(mSession!=null)mSession.release();
        if(playerAlbumReceiver!=null)LocalBroadcastManager.getInstance(this).unregisterReceiver(playerAlbumReceiver);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        requestQueue.stop();
    }

    /**
     * Only started through intents; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
