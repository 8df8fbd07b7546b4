package com.cynomex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.cynomex.CustomDialog.CustomOKDialog;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.fragments.LocalListFragment;
import com.cynomex.modules.CityStationList;
import com.cynomex.modules.GenreListView;
import com.cynomex.modules.GenreStationList;
import com.cynomex.modules.LocalStationList;
import com.cynomex.modules.tabviews.BrowseCitiesTabView;
import com.cynomex.radio.RadioPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import radiohost.Host;
import radiohost.RadioServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Station lists from the home screen: near me, genres, new stations, Browse A-Z, opening and favouriting a station. */
public class StationsTest extends AppTest {

	/** Grand Rapids, where the server's first three stations are. */
	static final double GR_LAT = 42.9634, GR_LON = -85.6681;

	/** Location allowed and a GPS fix at that point, before the app starts. */
	static void fix(double lat, double lon) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	/** The row of the list that shows that station name. */
	static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.texts(list.getChildAt(i)).contains(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not in " + Host.texts(list));
	}

	static int imageOf(View star) {
		return shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId();
	}

	static boolean isFavourite(String mountID) {
		DBAdapter db = DBAdapter.sharedManager();
		db.open();
		boolean favourite = db.getIsFavorite(mountID);
		db.close();
		return favourite;
	}

	/** Waits until the Parse installation the server holds has (or lacks) the channels. */
	static List<String> channels(boolean subscribed, String... channels) {
		for (int i = 0; i < 40 && RadioServer.channels().containsAll(Arrays.asList(channels)) != subscribed; i++) {
			Host.settle(250);
		}
		return RadioServer.channels();
	}

	@Test
	public void nearMeListsTheStationsWithin25Miles() {
		fix(GR_LAT + 0.27, GR_LON); // 30 km north of Grand Rapids
		home();
		tap("Stations Near Me");
		assertTrue(Host.top() instanceof LocalStationList);
		assertEquals(Arrays.asList("Menu", "The Lake 101.3", "West Michigan Rock", "Country 98.7", "Grand Rapids Country",
				"Jazz 88.1", "Smooth Jazz for West Michigan"), texts());
		assertEquals(R.drawable.star_unselect, imageOf(row(list(), "Jazz 88.1").findViewById(R.id.station_row_fav_icon)));
	}

	@Test
	public void nearMeWithNoStationWithin25MilesOffersBrowseAZ() {
		fix(GR_LAT + 0.405, GR_LON); // 45 km north of Grand Rapids
		home();
		tap("Stations Near Me");
		assertTrue(Host.top() instanceof CustomOKDialog);
		assertTrue(texts().contains("No stations found in your area.  Please click \"Ok\" to browse cities from A-Z"));
		tap(Host.top().findViewById(R.id.custom_ok_button));
		assertTrue(Host.top() instanceof BrowseCitiesTabView);
		for (Activity screen : Host.screens()) {
			assertFalse(screen instanceof LocalStationList);
		}
	}

	@Test
	public void nearMeWithLocationOffSaysSoInTheDialogAndTheTab() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		home();
		tap("Stations Near Me");
		assertTrue(texts().contains("Location services is not turned on.  Please click \"Ok\" to browse cities from A-Z"));
		tap(Host.top().findViewById(R.id.custom_ok_button));
		((TabHost) Host.top().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Host.settle();
		assertTrue(texts().contains("Location services is not turned on. Try browsing A-Z."));
	}

	@Test
	public void genresListTheGenresAndAGenreItsStations() {
		home();
		tap("Genres");
		assertTrue(Host.top() instanceof GenreListView);
		assertTrue(texts().containsAll(Arrays.asList("Rock", "Alternative", "Country", "Jazz", "New Stations", "Hip Hop", "Pop", "Classic Hits")));
		tap("Jazz");
		assertTrue(Host.top() instanceof GenreStationList);
		assertEquals(Arrays.asList("Menu", "Jazz 88.1", "Smooth Jazz for West Michigan", "Denver Jazz 89.3", "Jazz at Altitude"), texts());
	}

	@Test
	public void aGenreWithoutKnownStationsSaysSoAndGoesBack() {
		home();
		Intent intent = new Intent(Host.top(), GenreStationList.class);
		intent.putExtra("SHOW_HEADER", true);
		intent.putExtra("fromGenreOrPersonalities", true);
		intent.putStringArrayListExtra("stationArrayList", new ArrayList<String>(Arrays.asList("GONEFM")));
		Host.top().startActivity(intent);
		Host.settle();
		assertTrue(texts().contains("No Stations found for this category. Try again later."));
		tap(Host.top().findViewById(R.id.custom_ok_button));
		assertEquals(1, Host.screens().size());
	}

	@Test
	public void newStationsListsTheNewStationsGenre() {
		home();
		tap("New Stations");
		assertTrue(Host.top() instanceof GenreStationList);
		assertEquals(Arrays.asList("Menu", "PDX Hits 101.9", "Portland Hits", "Jazz 88.1", "Smooth Jazz for West Michigan",
				"Static 92.1", "Alternative Austin"), texts());
		// each station keeps its own schedule from the station list
		String shows = app().getStationsList().get("WGRCFM").showInfo();
		assertTrue(shows.contains("Barrett in the Morning"));
		assertFalse(shows.contains("The Morning Wake"));
	}

	@Test
	public void browseAZListsCitiesAndACitysStationsWithNearMeInStep() {
		fix(GR_LAT, GR_LON);
		home();
		tap("Browse A-Z");
		TabHost tabs = Host.top().findViewById(android.R.id.tabhost);
		android.support.v4.view.ViewPager pager = Host.top().findViewById(R.id.viewpager);
		assertEquals(Arrays.asList("Menu", "Browse A-Z", "Near Me", "Austin, TX", "Denver, CO", "Grand Rapids, MI", "Portland, OR"), texts());
		pager.setCurrentItem(1);
		Host.settle();
		assertEquals(1, tabs.getCurrentTab());
		assertTrue(texts().containsAll(Arrays.asList("The Lake 101.3", "Country 98.7", "Jazz 88.1")));
		tabs.setCurrentTab(0);
		Host.settle();
		assertEquals(0, pager.getCurrentItem());
		ListView cities = list();
		View denver = row(cities, "Denver, CO");
		cities.performItemClick(denver, cities.getPositionForView(denver), 0);
		Host.settle();
		assertTrue(Host.top() instanceof CityStationList);
		assertEquals(Arrays.asList("Menu", "Mile High Rock 106.7", "Denver Rock", "Pop 99.5", "Denver Hit Music",
				"Denver Jazz 89.3", "Jazz at Altitude"), texts());
	}

	@Test
	public void browseSearchFiltersTheCurrentTabAndCloseClearsIt() {
		fix(GR_LAT, GR_LON);
		home();
		tap("Browse A-Z");
		EditText search = Host.top().findViewById(R.id.seachtext);
		View close = Host.top().findViewById(R.id.close);
		search.setText("den"); // the city Denver, whose jazz station's name also holds "den"
		Host.settle();
		assertEquals(Arrays.asList("Menu", "den", "Clear", "Browse A-Z", "Near Me", "Mile High Rock 106.7", "Denver Rock",
				"Denver Jazz 89.3", "Jazz at Altitude", "Pop 99.5", "Denver Hit Music"), texts());
		search.setText("hits"); // a station name only
		Host.settle();
		assertEquals(Arrays.asList("PDX Hits 101.9", "Portland Hits"), texts().subList(5, texts().size()));
		tap(close);
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, close.getVisibility());
		assertTrue(texts().contains("Portland, OR"));
		((TabHost) Host.top().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		search.setText("JAZZ");
		Host.settle();
		for (Fragment page : ((FragmentActivity) Host.top()).getSupportFragmentManager().getFragments()) {
			if (page instanceof LocalListFragment) {
				assertEquals(Arrays.asList("Jazz 88.1", "Smooth Jazz for West Michigan"), Host.texts(page.getView()));
			}
		}
	}

	@Test
	public void aRowTapOpensThePlayerOnThatStation() {
		home();
		tap("Genres");
		tap("Pop");
		tap(row(list(), "Pop 99.5"));
		assertTrue(Host.top() instanceof RadioPlayer);
		assertEquals("KPOPFM", Host.top().getIntent().getStringExtra("selectedMountID"));
		assertTrue(texts().contains("Pop 99.5"));
	}

	@Test
	public void theStarFavouritesAndUnfavouritesInTheTableAndPushChannels() {
		home();
		tap("Genres");
		tap("Alternative");
		View star = row(list(), "The Lake 101.3").findViewById(R.id.station_row_fav_icon);
		tap(star);
		assertEquals(R.drawable.star_select, imageOf(star));
		assertTrue(isFavourite("WLKRFM"));
		assertTrue(app().getStationsList().get("WLKRFM").isFavorited());
		List<String> channels = channels(true, "WLKRFM", "GrandRapids", "Rock", "Alternative");
		assertTrue(channels.toString(), channels.containsAll(Arrays.asList("WLKRFM", "GrandRapids", "Rock", "Alternative")));

		app().setSharedData("playAtStartStationID", "WLKRFM");
		tap(star);
		assertEquals(R.drawable.star_unselect, imageOf(star));
		assertFalse(isFavourite("WLKRFM"));
		assertEquals("", app().getSharedString("playAtStartStationID"));
		assertFalse(channels(false, "WLKRFM").contains("WLKRFM"));
	}

	@Test
	public void stationsWithoutADfpPathEachGetTheirOwn() {
		home();
		// the server leaves DFPpath out for Portland's three stations, which follow Denver's
		for (String mountID : Arrays.asList("KRVRFM", "KPDXFM", "KRSWFM")) {
			StationInfo station = app().getStationsList().get(mountID);
			assertEquals("/1000/radioPup/Local/Portland/" + station.stationID() + "/", station.getDFPPath());
		}
	}

	@Test
	public void playedStationsListTenAndKeepTenInTheTable() {
		home();
		DBAdapter db = DBAdapter.sharedManager();
		db.open();
		for (StationInfo station : app().getStationsList().values())
			db.insertPlayedStation(station);
		db.close();
		Host.top().startActivity(new Intent(Host.top(), GenreStationList.class).putExtra("playedStations", true));
		Host.settle();
		assertEquals(10, list().getAdapter().getCount());
		db.open();
		long rows = DatabaseUtils.queryNumEntries(ReflectionHelpers.<SQLiteDatabase>getField(db, "db"), "played_stations");
		db.close();
		assertEquals(10, rows);
	}

	@Test
	public void popularStationsListTheMostPlayedFirstAndARowOrStarActsOnItsStation() {
		home();
		for (StationInfo station : app().getStationsList().values())
			station.playCount(0); // the server counts the plays of earlier tests too
		app().getStationsList().get("KDJZFM").playCount(5);
		app().getStationsList().get("KPOPFM").playCount(3);
		Intent intent = new Intent(Host.top(), GenreStationList.class); // the list's popular mode, in a screen the manifest holds
		intent.putExtra("popular", true);
		Host.top().startActivity(intent);
		Host.settle();
		assertEquals(Arrays.asList("Menu", "Denver Jazz 89.3", "Jazz at Altitude", "Pop 99.5", "Denver Hit Music"), texts().subList(0, 5));
		View star = row(list(), "Pop 99.5").findViewById(R.id.station_row_fav_icon);
		tap(star);
		assertEquals(R.drawable.star_select, imageOf(star));
		assertTrue(isFavourite("KPOPFM"));
		tap(row(list(), "Denver Jazz 89.3"));
		assertTrue(Host.top() instanceof RadioPlayer);
		assertEquals("KDJZFM", Host.top().getIntent().getStringExtra("selectedMountID"));
	}
}
