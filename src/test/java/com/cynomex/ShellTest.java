/*
 * Drives the running app through its app menu and the screens and dialogs that menu and the home
 * screen open, and checks the intents handed to other apps. Each test starts from home or a fresh
 * launch and moves by taps, then asserts on the visible texts or the top screen. The static
 * helpers are shared: play gets a stream going, feedback taps a dialog button and unwraps the
 * chooser it sends, page and webView read a screen's loaded HTML, call drives a page's JavaScript
 * bridge, and shareEachWay collects one intent per share row.
 */
package com.cynomex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynomex.CustomDialog.CustomOKDialog;
import com.cynomex.CustomDialog.SettingsView;
import com.cynomex.CustomDialog.ShareThisDialog;
import com.cynomex.modules.FeaturedView;
import com.cynomex.modules.GenreListView;
import com.cynomex.modules.Help;
import com.cynomex.modules.Info;
import com.cynomex.modules.SleepTimerActivity;
import com.cynomex.modules.articles.RadioPupWebView;
import com.cynomex.modules.tabviews.ArticleTabView;
import com.cynomex.modules.tabviews.BrowseCitiesTabView;
import com.cynomex.modules.tabviews.FavoriteTabView;
import com.cynomex.radio.RadioPlayer;
import com.cynomex.services.StreamService;
import com.cynomex.videos.VideosGridView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import radiohost.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's shell: its menu and where each row leads, quit, feedback, about, help, share, what's new, offline, location. */
public class ShellTest extends AppTest {

	/**
	 * The app menu's rows in display order, compared as a whole list, so an added, missing or
	 * reordered row fails the test.
	 */
	static final List<String> MAIN_ROWS = List.of("Main", "Favorites", "Browse A-Z", "News", "Sleep Timer", "Settings", "More", "Quit Application");

	/** Opens the app menu, then More, and taps that row. */
	static void more(String row) {
		// More opens a second list of rows in place of the first, so the row is only found after
		// this step.
		menu("More");
		tap(row);
	}

	/** Plays a jazz station from home: the player, once the stream's first title is in. */
	static void play() {
		tap("Genres");
		tap("Jazz");
		tap("KDJZFM");
		// Waits until playback has started and the stream service has a non-empty track name,
		// since the share and quit tests build or check text from that name.
		await(() -> app().isPlaying() && !StreamService.trackName.isEmpty());
	}

	/** Taps the feedback dialog's button: what the chooser then offers to send, once the log is in. */
	static Intent feedback(int button) {
		// Counts the intents sent out before the tap, so the wait below needs a new one and cannot
		// be satisfied by an earlier intent.
		int sent = Host.outside().size();
		// The support library's FileProvider keeps a static cache of path strategies keyed by
		// authority; without clearing it, a strategy built in an earlier test would keep that
		// test's folder roots.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // its folders, each test's own
		tap(Host.top().findViewById(button));
		await(() -> Host.outside().size() > sent);
		Intent chooser = lastOutside();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT; callers assert on that inner
		// intent.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static String page(Activity screen) {
		// Reads the HTML most recently passed to loadDataWithBaseURL on the first WebView found
		// under the window's decor view.
		return shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Depth-first search that returns the first WebView in child order, or null when the subtree
	 * has none.
	 */
	static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		// The instanceof check in the loop condition ends the loop at once for a view that is not
		// a group, so only groups are walked.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	// ---- the jobs ----

	@Test
	public void appMenuShowsItsRowsAndMoreAndBackReturnsToThem() {
		home();
		// Opens the menu through the header's options button; the same rows must appear through
		// the Menu key.
		tap(Host.top().findViewById(R.id.header_options));
		assertEquals(MAIN_ROWS, texts());
		tap("More");
		assertEquals(List.of("Videos", "Weather", "Station Music Genres", "Feedback", "About the App", "Help"), texts());
		backKey();
		assertEquals(MAIN_ROWS, texts());
		tap("Favorites");
		assertTrue(Host.top() instanceof FavoriteTabView);
		// Checks that a tab screen builds the same rows as the header button does.
		Host.top().openOptionsMenu(); // the Menu key
		Host.settle();
		assertEquals(MAIN_ROWS, texts());
	}

	@Test
	public void whilePlayingTheMenuOffersNowPlayingAndQuitStopsTheStreamAndEndsTheApp() {
		home();
		play();
		back();
		tap(Host.top().findViewById(R.id.header_options));
		// While a stream plays, Now Playing is the first row, ahead of the rows in MAIN_ROWS.
		assertEquals("Now Playing", texts().get(0));
		tap("Now Playing");
		assertTrue(Host.top() instanceof RadioPlayer);
		back();

		menu("Quit Application");
		// Quit must stop playback and the service, close every screen and remove the stream
		// notification.
		assertFalse(app().isPlaying());
		assertFalse(app().getServiceStarted());
		assertEquals(List.of(), Host.screens());
		// The QUIT flag reads false after the quit has finished.
		assertFalse(app().getSharedData("QUIT"));
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(StreamService.NOTIFICATION_ID));
	}

	@Test
	public void feedbackSendsTheDeviceSummaryAndLogOrWithoutDeviceData() {
		home();
		more("Feedback");
		assertEquals(List.of("Feedback", "May we include your device specifications with this feedback message to help resolve any technical issue you are having with the app?",
				"Yes", "No, Thanks"), texts());
		// Yes attaches the device summary and the log.
		Intent mail = feedback(R.id.custom_ok_button);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] { "support@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String summary = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The summary starts with the version line, and the GPS line with its blank line closes
		// it.
		assertTrue(summary, summary.startsWith("App Version : 3.0.1\nAndroid : "));
		assertTrue(summary, summary.contains("Model : robolectric\n"));
		assertTrue(summary, summary.contains("Network Type : "));
		assertTrue(summary, summary.endsWith("GPS : NO\n\n"));
		ArrayList<Uri> log = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertTrue(readable(log.get(0)));

		more("Feedback");
		// No, Thanks sends the version line alone, with no device data.
		assertEquals("App Version : 3.0.1\n", feedback(R.id.custom_no_button).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutShowsTheFeedsTextAndTheVersion() {
		home();
		more("About the App");
		Info about = (Info) Host.top();
		assertTrue(page(about).contains("<div class='sDesc'><p>radioPup brings your local stations, news, photos and videos together in one app.</p></div>"));
		assertTrue(page(about).contains("<b>App Version: </b>3.0.1</div>"));
		tap(about.findViewById(R.id.info_radiopup));
		// The link in the about screen opens the app's mobile page in another app.
		assertEquals(Uri.parse("http://www.app.example/mobile/android"), lastOutside().getData());
	}

	@Test
	public void helpShowsItsPageAndItsVideoFirstStopsAPlayingStream() throws Exception {
		home();
		play();
		back();
		more("Help");
		Help help = (Help) Host.top();
		// The bridge object the page's script reaches under the name "interface".
		Object page = shadowOf(webView(help.getWindow().getDecorView())).getJavascriptInterface("interface");
		// the page's onLoad reports its width
		call(page, "callScreenDimenions", 360, 640);
		assertTrue(page(help).contains("<div class='mainTitle'>Overview</div>"));
		// After the page is told a width of 360, its layout carries width:320px.
		assertTrue(page(help).contains("width:320px"));

		// Asking for a video while a stream plays first shows an alert; only Ok stops the stream
		// and hands the video link out.
		call(page, "callSingleVideo", "http://www.youtube.com/v/fs5ZboKQad4");
		assertEquals(List.of("Video Alert", "Viewing this video will interrupt your radio stream", "Ok", "Cancel"), texts());
		tap(Host.top().findViewById(R.id.custom_ok_button));
		assertFalse(app().isPlaying());
		assertEquals(Uri.parse("http://www.youtube.com/v/fs5ZboKQad4"), lastOutside().getData());
	}

	/** Calls the page's JavaScript bridge as its script does. */
	static void call(Object bridge, String name, Object... args) throws Exception {
		// getMethods lists public methods, inherited ones included; every method with the name is
		// invoked, so overloads would all run, and no match does nothing.
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				// Makes the call work even when the bridge's class itself is not public.
				method.setAccessible(true);
				method.invoke(bridge, args);
			}
		}
		// Lets the work the bridge method posted run before the caller asserts.
		Host.settle();
	}

	static final List<String> SHARE_ROWS = List.of("Share on Facebook", "Share on Twitter", "Share Text/SMS", "Share Email");

	/** Taps the share button and each way to share in turn: what each hands to another app. */
	static Map<String, Intent> shareEachWay(View share) {
		// LinkedHashMap keeps the results in SHARE_ROWS order.
		Map<String, Intent> shared = new LinkedHashMap<>();
		for (String way : SHARE_ROWS) {
			// The dialog is opened again for each way, because tapping a row leaves it.
			tap(share);
			assertTrue(Host.top() instanceof ShareThisDialog);
			assertEquals("Share", texts().get(0));
			// The title is at index 0, so the four rows are texts 1 to 4.
			assertEquals(SHARE_ROWS, texts().subList(1, 5));
			ViewGroup rows = Host.top().findViewById(R.id.share_menuitemholder);
			// A row is found by its position, so the rows' child order must match SHARE_ROWS.
			tap(rows.getChildAt(SHARE_ROWS.indexOf(way)));
			shared.put(way, lastOutside());
		}
		return shared;
	}

	@Test
	public void shareFromThePlayerOffersFourWaysEachWithTheSong() {
		home();
		play();
		// Builds the song text as Artist "Track" from Station, e.g. X "Y" from Z, which every way
		// embeds.
		String song = StreamService.artistName + " \"" + StreamService.trackName + "\" from " + app().getStationsList().get("KDJZFM").stationName();
		Map<String, Intent> shared = shareEachWay(Host.top().findViewById(R.id.radioView_share));
		assertEquals("Listening to " + song + " via radioPup", shared.get("Share on Facebook").getData().getQueryParameter("quote"));
		assertEquals("Listening to " + song + " via radioPup", shared.get("Share on Twitter").getData().getQueryParameter("text"));
		assertEquals("vnd.android-dir/mms-sms", shared.get("Share Text/SMS").getType());
		assertEquals("I'm listening to " + song + " via app-site.example", shared.get("Share Text/SMS").getStringExtra("sms_body"));
		Intent mail = shared.get("Share Email").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Your friend is sharing " + song, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out: " + StreamService.artistName));
	}

	@Test
	public void shareFromAnArticleCarriesItsTitleAndLink() {
		home();
		chooseStation("KATXFM");
		tap("My News");
		// Opens the first article in the tab screen's current inner activity, where the list
		// lives.
		tapRow(((TabActivity) Host.top()).getLocalActivityManager().getCurrentActivity().findViewById(R.id.radiopup_listview_row_holder), 0);
		View share = Host.top().findViewById(R.id.articleWebView_share);
		// Opening share once shows the screen whose intent carries the article's title and link,
		// which the assertions compare against.
		tap(share);
		String title = Host.top().getIntent().getStringExtra("title");
		String link = Host.top().getIntent().getStringExtra("posturl");
		back();
		Map<String, Intent> shared = shareEachWay(share);
		Uri facebook = shared.get("Share on Facebook").getData();
		assertEquals(link, facebook.getQueryParameter("u"));
		assertEquals("Check out the Post: \"" + title + "\" at " + link, facebook.getQueryParameter("quote"));
		assertEquals("Check out the Post: \"" + title + "\" at " + link, shared.get("Share on Twitter").getData().getQueryParameter("text"));
		assertEquals("Check out this Article " + link, shared.get("Share Text/SMS").getStringExtra("sms_body"));
		Intent mail = shared.get("Share Email").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Your friend is sharing the Article \"" + title + "\"", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out the Article : " + link));
	}

	@Test
	public void firstStartOfANewVersionShowsWhatsNewThenThePushPrompt() {
		// A fresh launch of a new version shows What's New, and OK moves on to the push prompt.
		Host.launch();
		await(() -> Host.top().findViewById(R.id.whats_ok_button) != null);
		assertEquals(List.of("What's New", "Bug fixes and improvements.", "OK"), texts());
		tap(Host.top().findViewById(R.id.whats_ok_button));
		assertEquals(List.of("Push Notification", "radioPup would like to send you push notifications", "Yes", "No"), texts());
		// The current version is stored, so the next start does not show What's New again.
		assertEquals("3.0.1", app().getSharedString("previousversion"));
	}

	@Test
	public void aNewerVersionInTheStoreOffersTheUpdate() {
		// The installed version and the stored previous version are both set to 0.9, so the start
		// compares against the store's v1.0 and offers UPDATE.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
		app().setSharedData("previousversion", "0.9");
		Host.launch();
		await(() -> Host.top() instanceof CustomOKDialog);
		assertEquals(List.of("v1.0 Now Available", "Please upgrade today to ensure that you continue to receive the latest features and content.", "UPDATE", "CLOSE"), texts());
		tap(Host.top().findViewById(R.id.custom_ok_button));
		// UPDATE opens the app's store page.
		assertEquals(Uri.parse("market://details?id=com.cynomex"), lastOutside().getData());
	}

	@Test
	public void offlineAScreenShowsTheAlertAndItsFeedSaysInternetNotAvailable() {
		home();
		chooseStation("KATXFM");
		offline();
		more("Videos");
		assertTrue(Host.top() instanceof VideosGridView);
		// Finds the alert by its message among every dialog shown so far.
		AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && "Please check your internet connection and launch again.".equals(shadowOf((AlertDialog) d).getMessage()))
				.findFirst().get();
		assertTrue(alert.isShowing());
		// The alert cannot be cancelled; only its neutral button closes it.
		assertFalse(shadowOf(alert).isCancelable());
		// The feed's own failure shows up separately as a toast.
		assertEquals("Internet not available.", toast());
		tap(alert.getButton(AlertDialog.BUTTON_NEUTRAL));
		assertFalse(alert.isShowing());
	}

	@Test
	public void locationIsAskedForFollowedOnceGrantedAndItsZipGoesWithFeedback() {
		home();
		// The first intent sent out after home appears is the request for fine location.
		Intent ask = Host.outside().get(0);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Feeds the grant back as the system would, with the request code the screen uses.
		Host.top().onRequestPermissionsResult(35353, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location grandRapids = new Location(LocationManager.GPS_PROVIDER);
		grandRapids.setLatitude(StationsTest.GR_LAT);
		grandRapids.setLongitude(StationsTest.GR_LON);
		shadowOf(lm).simulateLocation(grandRapids);
		// Waits for the zip code looked up from the simulated fix.
		await(() -> "49503".equals(app().getZipCode()));
		assertEquals("YES", app().getLocationStatus());

		more("Feedback");
		// Once location is known, the summary ends with the zip line and GPS : YES.
		assertTrue(feedback(R.id.custom_ok_button).getStringExtra(Intent.EXTRA_TEXT).endsWith("\nZip: 49503\nGPS : YES\n\n"));
	}

	// ---- where a menu row leads, from each kind of base screen ----

	@Test
	public void menuRowsOpenTheirScreensFromAPlainScreen() {
		home();
		chooseStation("KATXFM");
		// With a weather location saved, More/Weather opens a page instead of the prompt seen in
		// dialogAnswersReachTabScreens.
		app().setSharedData("settingsweatherlocation", "Grand Rapids, MI");
		more("Station Music Genres");
		Activity genres = Host.top();
		assertTrue(genres instanceof GenreListView);
		Map<String, Class<?>> rows = new LinkedHashMap<>();
		rows.put("Favorites", FavoriteTabView.class);
		rows.put("Browse A-Z", BrowseCitiesTabView.class);
		rows.put("News", ArticleTabView.class);
		rows.put("Sleep Timer", SleepTimerActivity.class);
		rows.put("Settings", SettingsView.class);
		rows.put("More/Videos", VideosGridView.class);
		rows.put("More/Weather", RadioPupWebView.class);
		rows.put("More/Station Music Genres", GenreListView.class);
		rows.put("More/About the App", Info.class);
		rows.put("More/Help", Help.class);
		for (Map.Entry<String, Class<?>> row : rows.entrySet()) {
			// Keys with the More/ prefix are reached through More; substring(5) drops that prefix,
			// e.g. "More/Help" becomes "Help".
			if (row.getKey().startsWith("More/"))
				more(row.getKey().substring(5));
			else
				menu(row.getKey());
			assertEquals(row.getKey(), row.getValue(), Host.top().getClass());
			back();
			// Back must return to the same genres instance, so each row opens a screen on top of
			// it instead of replacing it.
			assertSame(genres, Host.top());
		}
		// Main leaves home as the only screen.
		menu("Main");
		assertEquals(1, Host.screens().size());
		assertTrue(Host.top() instanceof FeaturedView);
	}

	@Test
	public void newsAboutAndQuitFromTabScreensDoAsFromAPlainOne() {
		home();
		chooseStation("KATXFM");
		for (String tabs : List.of("My Favorites", "Browse A-Z", "My News")) {
			tap(tabs);
			Activity screen = Host.top();
			menu("News");
			assertTrue(tabs, Host.top() instanceof ArticleTabView);
			back();
			more("About the App");
			assertTrue(tabs, Host.top() instanceof Info);
			back();
			assertSame(screen, Host.top());
			// Leaves the tab screen, so the next tab is tapped from home.
			back();
		}
		tap("My Favorites");
		menu("Quit Application");
		// Quit from a tab screen closes every screen as it does from a plain one.
		assertEquals(List.of(), Host.screens());
	}

	@Test
	public void dialogAnswersReachTabScreens() {
		home();
		for (String tabs : List.of("My Favorites", "Browse A-Z")) {
			tap(tabs);
			more("Weather");
			// With no weather location saved, Weather asks for one; the answer must reach the tab
			// screen, which then opens settings on its Weather view.
			assertEquals(List.of("My Weather", "Choose your weather source by changing your settings.", "Change Settings Now"), texts());
			tap(Host.top().findViewById(R.id.custom_ok_button));
			assertTrue(tabs, Host.top() instanceof SettingsView);
			assertEquals("Weather", Host.top().getIntent().getStringExtra("currentView"));
			back();

			more("Feedback");
			// The dialog's answer must also work when a tab screen shows it.
			assertTrue(tabs, feedback(R.id.custom_no_button).getStringExtra(Intent.EXTRA_TEXT).startsWith("App Version : 3.0.1\nAndroid : "));
			back();
		}
	}

	/** Whether another app, given that uri, finds something there: the size it is told. */
	static boolean readable(Uri uri) {
		// Queries the uri as another app would; try-with-resources closes the cursor.
		try (Cursor file = app().getContentResolver().query(uri, null, null, null, null)) {
			// An empty cursor or a size of zero counts as unreadable.
			return file.moveToFirst() && file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0;
		}
	}

	@Test
	public void feedbackFromEachKindOfScreenHandsTheLogOverAsContentOnAndroid7AndLater() {
		// what Android 7 and later turn on for an app targeting API 24 or above
		ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
		try {
			home();
			for (String screen : List.of("Home", "My Favorites", "Browse A-Z")) {
				if (!screen.equals("Home"))
					tap(screen);
				more("Feedback");
				Uri log = feedback(R.id.custom_ok_button).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
				// The screen name is the assertion message, so a failure names the screen it
				// happened on.
				assertEquals(screen, "content", log.getScheme());
				assertTrue(screen, readable(log));
				if (!screen.equals("Home"))
					back();
			}
		} finally {
			// The VM policy is process-wide, so it is reset even when an assertion fails, to keep
			// it out of later tests.
			StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		}
	}
}
