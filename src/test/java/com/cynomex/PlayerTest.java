/*
 * Drives the radio player end to end under Robolectric: almost every test starts at home, taps
 * down to a station with play(), then checks the player screen, StreamService's static now-playing
 * fields, its notification, audio focus, wifi lock and media session. Helpers reach into the
 * running service by reflection (streamTitle, serviceField) to feed titles the way the stream's
 * data source would, and they advance the main looper so delayed title updates land. A Host.settle
 * after each key, tap or broadcast lets queued work run before the test asserts. One test reads
 * the stream straight through the data source, with no screen at all.
 */
package com.cynomex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynomex.data.SongInfo;
import com.cynomex.modules.FeaturedView;
import com.cynomex.modules.HistoryListView;
import com.cynomex.modules.SongView;
import com.cynomex.modules.StationView;
import com.cynomex.radio.MyOkHttpDataSource;
import com.cynomex.radio.PlayerCallback;
import com.cynomex.radio.RadioPlayer;
import com.cynomex.services.StreamService;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import org.junit.Test;

import radiohost.Host;
import radiohost.RadioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player and its stream service, run from the home screen against the replacement server. */
public class PlayerTest extends AppTest {

	/**
	 * Reads a TextView's current text by id. The cast assumes the id names a TextView and throws
	 * ClassCastException for any other view.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the rows with these tags (from home: Genres, the genre, the station): the player, once its stream's first title shows. */
	static RadioPlayer play(String... rows) {
		for (String row : rows) {
			tap(row);
		}
		// The last tap opens the player, so the top screen is cast to RadioPlayer; the cast fails
		// if a row opened anything else.
		RadioPlayer player = (RadioPlayer) Host.top();
		// Waits for a non-empty track name that the message line also contains, so callers get a
		// player already past buffering. The emptiness check comes first because contains("")
		// would pass at once.
		await(() -> !StreamService.trackName.isEmpty() && text(player, R.id.radioView_messageText).contains(StreamService.trackName));
		return player;
	}

	static void key(int code) {
		// Sends only the key-down event to the top screen, then settles so that any volume or menu
		// change shows before the caller asserts.
		Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Host.settle();
	}

	static Notification notification() {
		// Fetches whatever the service last posted under its fixed notification id, playing or
		// stopped; tests read its flags and actions from this.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(StreamService.NOTIFICATION_ID);
	}

	/** The song the stream is on now, as the player shows it. */
	static String nowPlaying() {
		// For example, artist "Neon Atlas" and track "Golden Hour" give "Neon Atlas - Golden
		// Hour".
		return StreamService.artistName + " - " + StreamService.trackName;
	}

	/** Titles the stream's data source would hand the service next. */
	static void streamTitle(String title) throws Exception {
		// The service's private metadata callback is taken by reflection and called with the
		// StreamTitle key, the same path a metadata block from the stream takes.
		Field callback = StreamService.class.getDeclaredField("playerMetaDataCallback");
		callback.setAccessible(true);
		((PlayerCallback) callback.get(Host.service(StreamService.class))).playerMetadata("StreamTitle", title);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // later titles wait 12 s
		// Idling the looper past that delay runs the deferred title update; settling then lets the
		// views catch up.
		Host.settle();
	}

	/**
	 * WGJZFM, reached through Genres then Jazz, must show the same now-playing text in its message
	 * line and its foreground notification, and the channel that notification names must exist.
	 */
	@Test
	public void playsAStationWithItsNowPlayingTitle() {
		home();
		RadioPlayer player = play("Genres", "Jazz", "WGJZFM");

		assertEquals("Jazz 88.1", text(player, R.id.header_title));
		assertEquals(nowPlaying(), text(player, R.id.radioView_messageText));
		assertTrue(List.of("Mile High Quartet").contains(StreamService.artistName));
		assertEquals("Pause", text(player, R.id.radioView_playpause));
		StreamService service = (StreamService) Host.service(StreamService.class);
		Notification playing = shadowOf(service).getLastForegroundNotification();
		assertEquals(nowPlaying(), playing.extras.getString(Notification.EXTRA_TEXT));
		// Checks that the notification's channel was created, since Android 8 and later do not
		// show a notification posted to a missing channel.
		assertNotNull(((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(playing.getChannelId()));
		assertTrue(app().getServiceStarted());
		// the iTunes lookup of the title turns the song buttons on
		await(() -> player.findViewById(R.id.radioView_songInfo).hasOnClickListeners());
		// no cast device and no ad: no cast strip, the sponsor space stays hidden
		assertEquals(View.GONE, player.findViewById(R.id.radioView_cast).getVisibility());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.radioView_sponsorlayout).getVisibility());
	}

	/**
	 * Feeds three titles in order. An "ad|main - ..." title turns the player into a commercial
	 * break, showing the companion ad view and hiding the station image. A padded "artist  -
	 * track" title is trimmed and its separator collapsed. A title with no " - " leaves the track
	 * name empty.
	 */
	@Test
	public void titleRulesCommercialBreakAndPlainTitles() throws Exception {
		home();
		RadioPlayer player = play("Genres", "Jazz", "KDJZFM");

		streamTitle("ad|main - Sponsor - " + RadioServer.base() + "/station/KDJZFM");
		assertEquals("Commercial Break", text(player, R.id.radioView_messageText));
		// During the break the artist is cleared, so no song is shown as playing.
		assertEquals("", StreamService.artistName);
		assertEquals(View.VISIBLE, player.findViewById(R.id.companionAdWebView).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.radioView_radioImage).getVisibility());

		streamTitle("Neon Atlas  -  Golden Hour ");
		assertEquals("Neon Atlas - Golden Hour", text(player, R.id.radioView_messageText));
		assertEquals(View.GONE, player.findViewById(R.id.companionAdWebView).getVisibility());
		// The notification follows the cleaned title, not the raw padded one.
		assertEquals("Neon Atlas - Golden Hour", notification().extras.getString(Notification.EXTRA_TEXT));

		streamTitle("Station ID");
		assertEquals("", StreamService.trackName);
	}

	/**
	 * Covers each stop path in turn: the play/pause button, the notification action in both
	 * states, the audio-becoming-noisy broadcast, and a transient loss of focus. Between paths the
	 * stream is restarted with the button or a focus gain.
	 */
	@Test
	public void everyStopPathStopsTheStreamAndPlayStartsItAgain() {
		home();
		RadioPlayer player = play("Genres", "Jazz", "WGJZFM");

		tap(player.findViewById(R.id.radioView_playpause));
		assertFalse(app().isPlaying());
		assertFalse(app().getServiceStarted());
		assertEquals("Play", text(player, R.id.radioView_playpause));
		// Once stopped, the message line falls back to the station's name and slogan.
		assertEquals("Jazz 88.1 - Smooth Jazz for West Michigan", text(player, R.id.radioView_messageText));

		// the stopped notification's action plays again, the playing one's stops
		sendAction(notification());
		// Restarting is asynchronous, so the test polls until the stream plays and the button
		// reads Pause, rather than asserting at once.
		await(() -> app().isPlaying() && "Pause".equals(text(player, R.id.radioView_playpause)));
		sendAction(notification());
		await(() -> !app().isPlaying());

		tap(player.findViewById(R.id.radioView_playpause));
		await(() -> app().isPlaying());
		app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)); // headphones out
		Host.settle();
		assertFalse(app().isPlaying());

		tap(player.findViewById(R.id.radioView_playpause));
		await(() -> app().isPlaying());
		// The listener comes from the service's last focus request, so calling it stands in for
		// the system granting or taking focus.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		Host.settle();
		assertFalse(app().isPlaying());
		assertEquals("Play", text(player, R.id.radioView_playpause));
		// Regaining focus after a transient loss resumes playback without a tap.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		await(() -> app().isPlaying());
	}

	static void sendAction(Notification notification) {
		try {
			// PendingIntent.send throws the checked CanceledException. It is rethrown as
			// AssertionError, so the calling test fails without having to declare throws.
			notification.actions[0].actionIntent.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Host.settle();
	}

	/**
	 * KDJZFM's playlist lists a mount that is off the air ahead of its real stream; reaching the
	 * station's artist shows that playback moved on to the next URL. A station played next must
	 * start fresh, and a .mp4 address the server lacks ends with the service stopped and a
	 * notification that is no longer ongoing.
	 */
	@Test
	public void deadStreamFailsOverTheNextStationStartsAtItsFirstUrlAndAMissingPlaylistStops() {
		home();
		// the station's playlist lists a mount that is not on the air before its own stream
		app().getStationsList().get("KDJZFM").streamURL(RadioServer.base() + "/stream/NONE+KDJZFM.pls");
		RadioPlayer player = play("Genres", "Jazz", "KDJZFM");
		assertEquals("Mile High Quartet", StreamService.artistName);
		// Back from the player returns to the genre list, where WGJZFM can then be tapped by
		// itself.
		player.onBackPressed();
		Host.settle();

		play("WGJZFM");
		assertTrue(app().isPlaying());
		Host.top().onBackPressed();
		Host.settle();

		// a playlist the server does not have: the player and its notification show the stream stopped
		app().getStationsList().get("KDJZFM").streamURL(RadioServer.base() + "/stream/KDJZFM.mp4");
		// Uses tap rather than play, because play would wait for a title that never comes.
		tap("KDJZFM");
		await(() -> !app().getServiceStarted());
		assertEquals("Play", text(Host.top(), R.id.radioView_playpause));
		// A cleared FLAG_ONGOING_EVENT means the notification now shows a stopped stream that can
		// be swiped away.
		assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
	}

	@Test
	public void stopWhileThePlaylistLoadsStartsNothing() {
		home();
		// The playlist URL is set on the app directly, because here the service is started by
		// intent rather than from the player screen.
		app().setPlaylistURL(app().getStationsList().get("WGJZFM").streamURL());
		app().startService(new Intent(app(), StreamService.class).setAction(StreamService.ACTION_PLAYER_PLAY));
		app().startService(new Intent(app(), StreamService.class).setAction(StreamService.ACTION_PLAYER_STOP));
		// Eight 250 ms settles give two seconds for a playlist fetch that finishes late; after the
		// stop, such a fetch must not create a player.
		for (int i = 0; i < 8; i++) {
			Host.settle(250);
		}
		assertEquals(null, app().getmPlayer());
	}

	@Test
	public void volumeBarAndKeysSetTheMusicVolume() {
		home();
		RadioPlayer player = play("Genres", "Jazz", "WGJZFM");
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = player.findViewById(R.id.radioView_volumebar);

		// The bar's range mirrors STREAM_MUSIC's maximum. Progress 3 sets volume 3, volume up
		// makes both 4, and two downs bring the bar to 2.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		bar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4, bar.getProgress());
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(2, bar.getProgress());
	}

	@Test
	public void songInfoShowsTheSongFromTheCatalogue() {
		home();
		RadioPlayer player = play("Genres", "Jazz", "WGJZFM");
		// The song info button only works once it has a listener, so the test waits for one before
		// tapping.
		await(() -> player.findViewById(R.id.radioView_songInfo).hasOnClickListeners());

		tap(player.findViewById(R.id.radioView_songInfo));
		SongView song = (SongView) Host.top();
		assertEquals(StreamService.artistName, text(song, R.id.songinfoview_artistname));
		assertEquals(StreamService.trackName, text(song, R.id.songinfoview_songname));
		// no biography; the album's track list from the https album lookup, in the catalogue's order
		assertEquals("Thin Air", ((SongInfo) song.getIntent().getSerializableExtra("currentSongInfo")).albumTitle());
		// The first child of the item holder is the track-list section, and its first child is the
		// WebView holding the generated HTML.
		ViewGroup tracks = (ViewGroup) ((ViewGroup) song.findViewById(R.id.songinfoview_itemHolder)).getChildAt(0);
		String page = shadowOf((WebView) tracks.getChildAt(0)).getLastLoadDataWithBaseURL().data;
		// The regex requires tracks 1 to 3 in that order. Passing the page as the message prints
		// the HTML when the match fails.
		assertTrue(page, page.matches(".*Album Track List.*1\\. .*Blue Altitude.*2\\. .*Aspen Waltz.*3\\. .*Front Range Swing.*"));
	}

	/** The Menu key's player menu, then the row with that text. */
	static void playerMenu(String row) {
		// The Menu key opens the player's own menu, whose rows are then tapped by their text.
		key(KeyEvent.KEYCODE_MENU);
		tap(row);
	}

	@Test
	public void lastPlayedSongsAreTheStreamsNewestFirstOrAMessage() throws Exception {
		home();
		play("Genres", "Jazz", "KDJZFM");
		String current = StreamService.trackName;

		playerMenu("Last Played Songs");
		HistoryListView history = (HistoryListView) Host.top();
		ListView rows = history.findViewById(R.id.radiopup_listview_row_holder);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// getView with a null convertView builds each row fresh, so every adapter item is
			// read, not only the rows on screen.
			shown.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.buy_song_name)).getText().toString());
		}
		// LinkedHashSet keeps the feed's order but drops repeated titles, which is the list the
		// screen is expected to show.
		Set<String> feed = new LinkedHashSet<>();
		// The lazy group captures each cue_title's CDATA body up to the first "]]".
		Matcher title = Pattern.compile("cue_title\"><!\\[CDATA\\[(.*?)]]").matcher(read(
				"http://playerservices.streamtheworld.com/public/nowplaying?mountName=KDJZFM&numberToFetch=10&eventType=track"));
		while (title.find()) {
			feed.add(title.group(1));
		}
		assertEquals(current, shown.get(0));
		assertEquals(new ArrayList<>(feed), shown);

		// back() leaves the history screen, so the menu belongs to the player again before going
		// offline.
		back();
		offline();
		playerMenu("Last Played Songs");
		assertEquals("Internet not available.", toast());
	}

	static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body. On an empty body next() throws NoSuchElementException. Try-with-resources
			// closes both the Scanner and the stream.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void stationInfoShowsTheStationAndGoOpensItsSite() {
		home();
		play("Genres", "Jazz", "KDJZFM");

		playerMenu("Station");
		StationView station = (StationView) Host.top();
		// The station screen writes its info as HTML into the first WebView of its web holder; the
		// test reads the last data loaded there.
		String page = shadowOf((WebView) ((android.view.ViewGroup) station.findViewById(R.id.stationView_webHolder)).getChildAt(0)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Jazz at Altitude"));
		assertTrue(page.contains("Listener supported jazz"));
		assertTrue(page.contains("After Hours"));
		tap(station.findViewById(R.id.stationView_goBtn));
		// Go fires an outside intent whose data is the station's site URL.
		assertEquals(Uri.parse(RadioServer.base() + "/station/KDJZFM"), lastOutside().getData());
	}

	@Test
	public void playerMenuRows() {
		home();
		play("Genres", "Jazz", "WGJZFM");
		// Buy acts on the current song's lookup result, so the test waits for the buy button's
		// listener before using the menu.
		await(() -> Host.top().findViewById(R.id.radioView_buy).hasOnClickListeners());

		key(KeyEvent.KEYCODE_MENU);
		assertEquals(List.of("Home", "Share", "Send Feedback", "Buy", "Song Info", "Station", "Last Played Songs", "Sleep Timer", "Quit Application"),
				Host.texts(Host.top().getWindow().getDecorView()));
		tap("Buy");
		// Builds the expected store search: " - " becomes a space, then every space becomes "+".
		// For example, "Neon Atlas - Golden Hour" gives q=Neon+Atlas+Golden+Hour.
		assertEquals("market://search?q=" + nowPlaying().replace(" - ", " ").replace(' ', '+') + "&c=music",
				lastOutside().getDataString());

		playerMenu("Send Feedback");
		// Exactly one feedback dialog screen must be open; finishing it returns to the player.
		assertEquals(1, Host.screens().stream().filter(s -> s instanceof com.cynomex.CustomDialog.CustomOKDialog).count());
		Host.top().finish();
		Host.settle();

		playerMenu("Home");
		assertTrue(Host.top() instanceof FeaturedView);
		Host.top().onBackPressed();
		Host.settle();
		Host.top().onBackPressed(); // back from the player goes to the list it was opened from
		Host.settle();
		// The class is compared by name as a string.
		assertEquals("com.cynomex.modules.GenreStationList", Host.top().getClass().getName());

		tap("WGJZFM");
		// Quit from the player's menu must stop playback and finish every screen, leaving
		// Host.screens empty.
		playerMenu("Quit Application");
		assertFalse(app().isPlaying());
		assertEquals(List.of(), Host.screens());
	}

	@Test
	public void icyMetadataIsTakenOutOfTheAudio() throws Exception {
		List<String> titles = new ArrayList<>();
		// The data source is built directly with a fresh client and FORCE_NETWORK, so no cache can
		// replay earlier bytes.
		MyOkHttpDataSource source = new MyOkHttpDataSource(new OkHttpClient(), "test", null, null, CacheControl.FORCE_NETWORK);
		// Asking for Icy-MetaData makes an ICY server interleave metadata blocks with the audio.
		// The source has to cut them out and report each title through the callback.
		source.setRequestProperty("Icy-MetaData", "1");
		source.setPlayerCallback((key, value) -> titles.add(key + "=" + value));
		source.open(new DataSpec(Uri.parse(RadioServer.base() + "/stream/WLKRFM")));
		byte[] audio = new byte[40000];
		// read may return fewer bytes than asked, so the loop keeps reading until all 40000 are
		// filled.
		for (int done = 0; done < audio.length; ) {
			done += source.read(audio, done, audio.length - done);
		}
		source.close();
		// the server's silent MP3 frames come through whole: a header every 417 bytes, zeros between
		for (int i = 0; i < audio.length; i++) {
			int header = i % 417;
			assertEquals(header == 0 ? (byte) 0xFF : header == 1 ? (byte) 0xFB : header == 2 ? (byte) 0x90 : header == 3 ? (byte) 0xC4 : 0, audio[i]);
		}
		// Within 40000 bytes exactly one title must be reported.
		assertEquals(1, titles.size());
		assertTrue(titles.get(0).matches("StreamTitle=(The Lake Effect|The Static Hearts) - [A-Za-z ]+"));
	}

	/** The stream service's own field of that name. */
	static Object serviceField(String name) throws Exception {
		// Host.service supplies the running instance, so call this only while the service exists.
		Field field = StreamService.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(Host.service(StreamService.class));
	}

	@Test
	public void playHoldsTheWifiLockAndStopLetsItAndTheAudioFocusGo() throws Exception {
		home();
		RadioPlayer player = play("Genres", "Jazz", "WGJZFM");
		// The lock object is kept from the playing state, so later checks can see whether that
		// same lock was released.
		WifiManager.WifiLock lock = (WifiManager.WifiLock) serviceField("wifiLock");
		assertTrue(lock.isHeld());

		tap(player.findViewById(R.id.radioView_playpause));
		// After a stop, the service itself must be the last listener to give up audio focus.
		assertEquals(Host.service(StreamService.class), shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
		tap(player.findViewById(R.id.radioView_playpause));
		await(() -> app().isPlaying());
		tap(player.findViewById(R.id.radioView_playpause));
		assertFalse(lock.isHeld());
		// Checks both the lock kept earlier and whatever the field holds now, so swapping in a
		// fresh unheld lock could not hide an old one that is still held.
		assertFalse(((WifiManager.WifiLock) serviceField("wifiLock")).isHeld());
	}

	@Test
	public void aTitleOrArtStillWaitingAtStopPostsNoPlayingNotification() throws Exception {
		home();
		RadioPlayer player = play("Genres", "Jazz", "WGJZFM");
		((PlayerCallback) serviceField("playerMetaDataCallback")).playerMetadata("StreamTitle", "Neon Atlas - Golden Hour");
		tap(player.findViewById(R.id.radioView_playpause));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		Host.settle();
		assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);

		// nor does album art that the lookup answers after the stop
		LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(StreamService.BROADCAST_PLAYER_ALBUM)
				.putExtra("artworkURL", RadioServer.base() + "/img/album1_360x360bb.png"));
		// Settling delivers the local broadcast so the service's album-art handling runs after the
		// stop.
		Host.settle();
		assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
	}

	@Test
	public void aMissingPlaylistLeavesTheSessionStoppedAndLetsTheHeadphoneWatchAndLockGo() throws Exception {
		home();
		// An address the server does not have makes the playlist load fail.
		app().getStationsList().get("KDJZFM").streamURL(RadioServer.base() + "/stream/KDJZFM.mp4");
		tap("Genres");
		tap("Jazz");
		tap("KDJZFM");
		// The service ending signals that the failure was handled.
		await(() -> !app().getServiceStarted());
		// The media session must read STOPPED, not buffering or playing.
		assertEquals(PlaybackStateCompat.STATE_STOPPED, ((MediaSessionCompat) serviceField("mSession")).getController().getPlaybackState().getState());
		assertFalse(((WifiManager.WifiLock) serviceField("wifiLock")).isHeld());
		// No receiver may still filter for the becoming-noisy action, so unplugging headphones
		// later cannot reach a stopped service.
		assertFalse(shadowOf(app()).getRegisteredReceivers().stream().anyMatch(r -> r.intentFilter.hasAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)));
	}

	@Test
	public void artworkLookupsStartNoNewRequestThreads() throws Exception {
		home();
		play("Genres", "Jazz", "WGJZFM");
		StreamService service = (StreamService) Host.service(StreamService.class);
		// Counts the live Volley dispatcher threads before and after three album-art lookups. Each
		// started RequestQueue runs its own dispatchers, so an equal count shows the lookups added
		// no new queue.
		long before = volleyThreads();
		for (int i = 0; i < 3; i++) {
			service.downloadAlbumArtURL("Neon Atlas", "Golden Hour", service);
		}
		Host.settle();
		assertEquals(before, volleyThreads());
	}

	static long volleyThreads() {
		// Counts only threads that are alive, so dispatchers from a queue already stopped are not
		// counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t instanceof com.android.volley.NetworkDispatcher).count();
	}
}
