/*
 * Launches the app against a local test server and checks the start: the screens that open, the
 * station list loaded and cached, and the featured pager built from a feed. It also covers failure
 * to load the station list, with retries and quit, and a feed switch once the news source changes.
 * Further cases set a weather city or a home feed before the start; dlFeed writes such a feed to a
 * temporary file. The favourites database is checked for opens and closes that overlap.
 */
package com.cynomex;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.cynomex.CustomDialog.WhatsNewDialog;
import com.cynomex.database.DBAdapter;
import com.cynomex.modules.FeaturedView;
import com.cynomex.modules.GenreListView;
import com.cynomex.view.RemoteImageView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import radiohost.Host;
import radiohost.RadioServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start: SplashScreen hands on to the home screen, which loads the station list, then the featured feed. */
public class StartTest extends AppTest {

	static FeaturedView featured() {
		// Home is the bottom screen of the stack, whatever is shown on top of it.
		return (FeaturedView) Host.screens().get(0);
	}

	@Test
	public void launchReachesHomeWithTheRowsAndTheFeaturedPagerFromTheServer() {
		Host.launch();
		// Home plus the What's New dialog on top of it.
		assertEquals(2, Host.screens().size());
		assertTrue(Host.top() instanceof WhatsNewDialog); // first run
		List<String> home = Host.texts(featured().getWindow().getDecorView());
		// The first two texts are the header: the menu label and the featured story's caption; the
		// rows follow.
		assertEquals(Arrays.asList("Menu", "New on radioPup: Jazz 88.1, Smooth Jazz for West Michigan"), home.subList(0, 2));
		assertEquals(Arrays.asList("Alarm", "New Stations", "My Favorites", "My News", "Browse A-Z", "Stations Near Me", "Genres",
				"Weather"), home.subList(2, home.size()));
		assertEquals(12, app().getStationsList().size());
		assertTrue(new File(app().getFilesDir(), "stationData").length() > 0); // cached for the next start
		ViewPager pager = featured().findViewById(R.id.featuredview_viewpager);
		assertEquals(6, pager.getAdapter().getCount()); // three new stations, two national stories, the weather page
		// Pager pages are tagged with their position, so this finds the page on show.
		RemoteImageView image = pager.findViewWithTag(pager.getCurrentItem());
		// A hidden progress view and a set bitmap mean the image has finished loading.
		assertEquals(View.GONE, image.getProgressView().getVisibility());
		assertNotNull(((BitmapDrawable) image.getImageView().getDrawable()).getBitmap());
	}

	@Test
	public void noStationListOffersRetryThenExceededTriesAndQuitEndsTheApp() throws IOException {
		int closed;
		// Port 0 picks a free port; closing the socket leaves nothing listening on it, so every
		// request through it as proxy fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			Host.launch();
			// Three failures each offer a retry; after the third retry the app gives up.
			for (int i = 0; i < 3; i++) {
				assertTrue(texts().contains("Unable to retrieve station data due to Network issues. Do you want to try again?"));
				tap(Host.top().findViewById(R.id.custom_ok_button)); // Retry
			}
			assertEquals(Arrays.asList("radioPup", "Exceeded tries to load Stations. Please check your internet connection and try again later.",
					"Quit"), texts());
			// No station list is set after giving up.
			assertNull(app().getStationsList());
			tap(Host.top().findViewById(R.id.custom_ok_button));
			assertEquals(0, Host.screens().size());
		} finally {
			// Points HTTP back at the test server, so later tests load normally.
			RadioServer.useAsHttpProxy();
		}
	}

	/** A station's featured feed on home, then, once the news setting is cleared, the national one. */
	@Test
	public void homeLoadsTheNationalFeaturedFeedAfterAStationsOne() {
		app().setSharedData("settingsdefaultLocalDLFeed", RadioServer.base() + "/station/WLKRFM/dl.rss");
		home();
		assertEquals(Arrays.asList("Summer concert series opens downtown"), Host.texts(featured().findViewById(R.id.featuredview_dl_text)));
		app().setSharedData("settingsdefaultLocalDLFeed", "");
		// Marks the news source changed, so home reloads its feed when it is shown again.
		app().setNewsSourceUpdated();
		tap("Genres");
		assertTrue(Host.top() instanceof GenreListView);
		back();
		assertEquals(Arrays.asList("New on radioPup: Jazz 88.1, Smooth Jazz for West Michigan"),
				Host.texts(featured().findViewById(R.id.featuredview_dl_text)));
	}

	/** The station-list parse keeps the favourites table open on its thread while home opens and closes it too. */
	@Test
	public void aSecondUserClosingTheFavouritesTableLeavesItOpenForTheFirst() {
		DBAdapter db = DBAdapter.sharedManager();
		// Two opens and one close leave the table open, so the query below still works.
		db.open();
		db.open();
		db.close();
		assertFalse(db.getIsFavorite("WLKRFM"));
		db.close();
	}

	// ---- the featured pager with a saved weather city, an empty feed, a lead to an unknown station ----

	/** A station's home feed (settingsdefaultLocalDLFeed) with these items. */
	private static String dlFeed(String items) throws IOException {
		// Each call writes its own temporary file, deleted when the VM exits.
		File f = File.createTempFile("featured", ".rss");
		f.deleteOnExit();
		Files.writeString(f.toPath(), "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Top Stories</title>"
				+ items + "</channel></rss>");
		// The file uri serves as the feed's address.
		return f.toURI().toString();
	}

	private static void weatherCity() {
		app().setSharedData("settingsweatherlocation", "Austin, TX");
		app().setSharedData("settingsweatherlatitude", "30.2672");
		app().setSharedData("settingsweatherlongitude", "-97.7431");
	}

	@Test
	public void aWeatherCitySavedBeforeTheStartGivesTheWeatherPageItsForecast() {
		weatherCity();
		home();
		ViewPager pager = featured().findViewById(R.id.featuredview_viewpager);
		// The weather page is the last page of the pager.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Host.settle();
		WebView page = pager.findViewById(101);
		// The forecast url carries the saved city's latitude and longitude.
		assertEquals(RadioServer.base() + "/weather?view=dl&lat=30.2672&lon=-97.7431", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aWeatherCityChosenWhileHomeHasNoStoriesKeepsHome() throws IOException {
		app().setSharedData("settingsdefaultLocalDLFeed", dlFeed(""));
		Host.launch();
		assertTrue(Host.texts(featured().getWindow().getDecorView()).contains("Weather"));
		weatherCity();
		// Reports the weather change while home shows an empty feed; on return the same home must
		// stay with its bottom bar hidden.
		app().weatherUpdated(true);
		tap("Genres");
		back();
		assertSame(featured(), Host.top());
		assertFalse(featured().findViewById(R.id.featuredview_featured_bottom_bar).isShown());
	}

	@Test
	public void aStoryLeadingToAStationNotListedOpensNoPlayer() throws IOException {
		// The story links to GONEFM, which is not in the station list, so tapping it must leave
		// home on top.
		app().setSharedData("settingsdefaultLocalDLFeed", dlFeed("<item><title>Tune in</title><link>station/GONEFM</link>"
				+ "<media:thumbnail url=\"" + RadioServer.base() + "/img/GONEFM_lead.png\"/></item>"));
		home();
		assertEquals(Arrays.asList("Tune in"), Host.texts(featured().findViewById(R.id.featuredview_dl_text)));
		ViewPager pager = featured().findViewById(R.id.featuredview_viewpager);
		tap(pager.findViewWithTag(pager.getCurrentItem()));
		assertSame(featured(), Host.top());
	}
}
