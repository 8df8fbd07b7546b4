/*
 * Checks the favourites screens end to end, and DBAdapter's favourite tables directly. Each test
 * starts the app with home(), moves on by tapping tagged rows and views, and reads view texts,
 * toasts, shared strings or the database. Database reads open and close DBAdapter's shared
 * instance around the query. tab() and showTab() read and switch the child activity of the tabbed
 * favourites screen, and row, imageOf, isFavourite and channels come from StationsTest.
 */
package com.cynomex;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cynomex.CustomDialog.FavoriteThisDialog;
import com.cynomex.data.SongInfo;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.modules.AmazonBuyList;
import com.cynomex.modules.FavoriteSongList;
import com.cynomex.modules.FavoriteStationList;
import com.cynomex.modules.articles.ArticlesList;
import com.cynomex.modules.tabviews.FavoriteTabView;
import com.cynomex.radio.RadioPlayer;

import java.util.Arrays;

import org.junit.Test;

import radiohost.Host;

import static com.cynomex.StationsTest.*;
import static org.junit.Assert.*;

/** Favorites: the tabs, favourite stations with play-at-start, favouriting from the player, songs and buying them. */
public class FavouritesTest extends AppTest {

	/** The activity of FavoriteTabView's current tab. */
	private static Activity tab() {
		// Valid only while a TabActivity is on top; the local activity manager's current activity
		// is the one hosting the selected tab's content.
		return ((TabActivity) Host.top()).getLocalActivityManager().getCurrentActivity();
	}

	private static void showTab(int index) {
		((TabHost) Host.top().findViewById(android.R.id.tabhost)).setCurrentTab(index);
		Host.settle();
	}

	private static SongInfo song(String name, String artist) {
		// The song name is the key: getAllSongs maps by it, and a second song of that name is
		// refused, as the last test shows.
		SongInfo song = new SongInfo();
		song.songName(name);
		song.artistName(artist);
		song.stationName("The Lake 101.3");
		return song;
	}

	@Test
	public void favoritesHasATabForStationsSongsAndArticles() {
		home();
		tap("My Favorites");
		assertTrue(Host.top() instanceof FavoriteTabView);
		assertTrue(tab() instanceof FavoriteStationList);
		assertTrue(texts().containsAll(Arrays.asList("Stations", "Songs", "Articles", "No Favorited Stations")));
		// Kept so that coming back to tab 0 can be checked to give this same activity instance,
		// not a new one.
		Activity stations = tab();
		showTab(1);
		assertTrue(tab() instanceof FavoriteSongList);
		assertTrue(texts().contains("No Favorited Songs."));
		showTab(2);
		assertTrue(tab() instanceof ArticlesList);
		showTab(0);
		assertSame(stations, tab());
	}

	@Test
	public void favouriteStationsTickPlayAtStartAndPlay() {
		home();
		tap("Genres");
		tap("Country");
		tap(row(list(), "Country 98.7").findViewById(R.id.station_row_fav_icon));
		back();
		back();
		tap("My Favorites");
		ListView list = tab().findViewById(R.id.fav_stations_listview_row_holder);
		assertEquals(Arrays.asList("Country 98.7", "Grand Rapids Country"), Host.texts(list));
		View tick = row(list, "Country 98.7").findViewById(R.id.station_row_fav_icon);
		// The same tick toggles play-at-start: checked stores the mount ID under
		// playAtStartStationID, and unchecked stores the empty string.
		tap(tick);
		assertEquals(R.drawable.check_select, imageOf(tick));
		assertEquals("WGRCFM", app().getSharedString("playAtStartStationID"));
		tap(tick);
		assertEquals(R.drawable.check_unselect, imageOf(tick));
		assertEquals("", app().getSharedString("playAtStartStationID"));
		tap(tick);
		tap(row(list, "Country 98.7"));
		assertTrue(Host.top() instanceof RadioPlayer);
		assertEquals("WGRCFM", Host.top().getIntent().getStringExtra("selectedMountID"));

		// Called here, and not only after the test, so that the relaunch finds nothing playing.
		stopStream();
		Host.launch(); // the next start, with nothing playing, opens the player on that station
		assertTrue(Host.top() instanceof RadioPlayer);
		assertEquals("WGRCFM", Host.top().getIntent().getStringExtra("selectedMountID"));
	}

	@Test
	public void thePlayersFavouriteButtonSavesTheSongAndTogglesTheStation() {
		home();
		tap("Genres");
		tap("Hip Hop");
		tap(row(list(), "Hot 104.3"));
		// Settles for 3000 so the player has a song to favourite before the dialog opens.
		Host.settle(3000);
		tap(Host.top().findViewById(R.id.radioView_favorite));
		assertTrue(Host.top() instanceof FavoriteThisDialog);
		tap(Host.top().findViewById(R.id.favsong));
		assertEquals("You have favorited this Song", toast());
		tap(Host.top().findViewById(R.id.radioView_favorite));
		tap(Host.top().findViewById(R.id.favsong));
		// A second save of the same song gets this toast and leaves one row, the constraint that
		// favouriteTablesKeepOneRowEachAndDeleteByKey meets at the database.
		assertEquals("You have already favorited this Song.", toast());
		DBAdapter db = DBAdapter.sharedManager();
		db.open();
		assertEquals(1, db.getAllSongs().size());
		db.close();

		tap(Host.top().findViewById(R.id.radioView_favorite));
		tap(Host.top().findViewById(R.id.favstation));
		assertEquals("You have favorited this Station", toast());
		assertTrue(isFavourite("KHPXFM"));
		assertTrue(channels(true, "KHPXFM", "Austin", "HipHop", "Pop").containsAll(Arrays.asList("KHPXFM", "Austin", "HipHop", "Pop")));
		tap(Host.top().findViewById(R.id.radioView_favorite));
		// With the station a favourite, the dialog's station button shows its unfavourite label,
		// and the same tap undoes it.
		assertEquals("Unfavorite This Station", ((TextView) Host.top().findViewById(R.id.favstation)).getText().toString());
		tap(Host.top().findViewById(R.id.favstation));
		assertEquals("You have unfavorited this Station", toast());
		assertFalse(isFavourite("KHPXFM"));
		assertFalse(channels(false, "KHPXFM").contains("KHPXFM"));
	}

	@Test
	public void favouriteSongsBuyAndSwipeAway() {
		// Inserted before launch, so the Songs tab shows the song without going through the
		// player.
		DBAdapter db = DBAdapter.sharedManager();
		db.open();
		db.insertSong(song("Harbor Lights", "The Lake Effect"));
		db.close();
		home();
		tap("My Favorites");
		showTab(1);
		ListView songs = tab().findViewById(R.id.radiopup_listview_row_holder);
		assertEquals(Arrays.asList("Buy", "Harbor Lights", "The Lake Effect"), Host.texts(songs));

		tap(songs.getChildAt(0).findViewById(R.id.song_buy_btn));
		assertTrue(Host.top() instanceof AmazonBuyList);
		ListView found = Host.top().findViewById(R.id.amazon_listview_row_holder);
		assertEquals(Arrays.asList("$0.99", "Harbor Lights", "The Lake Effect"), Host.texts(found));
		tap(found.getChildAt(0).findViewById(R.id.amazon_buy_btn));
		// The buy button hands the page to another app as an ACTION_VIEW intent whose URL starts
		// with the asserted product path.
		Intent page = Host.outside().get(Host.outside().size() - 1);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString(), page.getDataString().startsWith("http://www.amazon.com/gp/aw/d/B000000001/"));
		back();

		// A leftward swipe on the first row: down 20 px from the right edge, across the middle,
		// then up 10 px from the left, all 10 px below the row's top and within 100 ms. It deletes
		// the song, and the tab shows its empty text.
		float y = songs.getChildAt(0).getTop() + 10;
		long t = SystemClock.uptimeMillis();
		songs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, songs.getWidth() - 20, y, 0));
		songs.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, songs.getWidth() / 2, y, 0));
		songs.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		Host.settle();
		assertTrue(texts().contains("No Favorited Songs."));
		db.open();
		assertTrue(db.getAllSongs().isEmpty());
		db.close();
	}

	@Test
	public void aSongWithoutMatchShowsNoRelevantSongs() {
		home();
		Intent intent = new Intent(Host.top(), AmazonBuyList.class);
		intent.putExtra("artist", "Nobody Known");
		intent.putExtra("songname", "Harbor Lights");
		Host.top().startActivity(intent);
		Host.settle();
		assertEquals(Arrays.asList("Menu", "No relevant songs found."), texts());
	}

	@Test
	public void favouriteTablesKeepOneRowEachAndDeleteByKey() {
		DBAdapter db = DBAdapter.sharedManager();
		db.open();
		StationInfo station = new StationInfo();
		station.mountID("WXYZFM");
		station.stationID("WXYZ");
		station.stationName("WXYZ 99.9");
		station.streamURL("http://stream.example/wxyz");
		station.location("49503");
		assertTrue(db.insertFavStation(station) > 0);
		assertEquals(-1, db.insertFavStation(station));
		assertEquals(1, db.getAllFavStation().size());
		assertTrue(db.getIsFavorite("WXYZFM"));
		assertTrue(db.deleteFavStation("WXYZFM"));
		assertFalse(db.deleteFavStation("WXYZFM"));
		assertFalse(db.getIsFavorite("WXYZFM"));

		db.insertSong(song("Don't Stop", "Someone"));
		// Same name with another artist makes the insert throw, so songs are unique by name and
		// the first artist is kept.
		try {
			db.insertSong(song("Don't Stop", "Someone Else"));
			fail("a song is favourited once");
		} catch (SQLiteConstraintException e) {
			// the player's "already favorited" answer
		}
		assertEquals("Someone", db.getAllSongs().get("Don't Stop").artistName());
		assertTrue(db.deleteSong("Don't Stop"));
		assertTrue(db.getAllSongs().isEmpty());
		db.close();
	}
}
