package com.cynomex;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cynomex.CustomDialog.WhatsNewDialog;
import com.cynomex.database.DBAdapter;
import com.cynomex.modules.FeaturedView;
import com.cynomex.modules.GenreListView;
import com.cynomex.view.RemoteImageView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import radiohost.Host;
import radiohost.RadioServer;

import static org.junit.Assert.*;

/** The start: SplashScreen hands on to the home screen, which loads the station list, then the featured feed. */
public class StartTest extends AppTest {

	static FeaturedView featured() {
		return (FeaturedView) Host.screens().get(0);
	}

	@Test
	public void launchReachesHomeWithTheRowsAndTheFeaturedPagerFromTheServer() {
		Host.launch();
		assertEquals(2, Host.screens().size());
		assertTrue(Host.top() instanceof WhatsNewDialog); // first run
		List<String> home = Host.texts(featured().getWindow().getDecorView());
		assertEquals(Arrays.asList("Menu", "New on radioPup: Jazz 88.1, Smooth Jazz for West Michigan"), home.subList(0, 2));
		assertEquals(Arrays.asList("Alarm", "New Stations", "My Favorites", "My News", "Browse A-Z", "Stations Near Me", "Genres",
				"Weather"), home.subList(2, home.size()));
		assertEquals(12, app().getStationsList().size());
		assertTrue(new File(app().getFilesDir(), "stationData").length() > 0); // cached for the next start
		ViewPager pager = featured().findViewById(R.id.featuredview_viewpager);
		assertEquals(6, pager.getAdapter().getCount()); // three new stations, two national stories, the weather page
		RemoteImageView image = pager.findViewWithTag(pager.getCurrentItem());
		assertEquals(View.GONE, image.getProgressView().getVisibility());
		assertNotNull(((BitmapDrawable) image.getImageView().getDrawable()).getBitmap());
	}

	@Test
	public void noStationListOffersRetryThenExceededTriesAndQuitEndsTheApp() throws IOException {
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			Host.launch();
			for (int i = 0; i < 3; i++) {
				assertTrue(texts().contains("Unable to retrieve station data due to Network issues. Do you want to try again?"));
				tap(Host.top().findViewById(R.id.custom_ok_button)); // Retry
			}
			assertEquals(Arrays.asList("radioPup", "Exceeded tries to load Stations. Please check your internet connection and try again later.",
					"Quit"), texts());
			assertNull(app().getStationsList());
			tap(Host.top().findViewById(R.id.custom_ok_button));
			assertEquals(0, Host.screens().size());
		} finally {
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
		db.open();
		db.open();
		db.close();
		assertFalse(db.getIsFavorite("WLKRFM"));
		db.close();
	}
}
