/*
 * Exercises the settings screen and the features that read its saved values: the My News source,
 * the push switches and city channel, the city lookup with its GPS icon, the weather pages, the
 * volume limit and an opened push. Tests reach a page through settings() or a prompt's Change
 * Settings Now button, act on it with the helpers below, then check the values saved to shared
 * preferences and the screens and URLs they lead to. City choices all go through type(), which
 * swaps the city button for an auto-complete field and fills it.
 */
package com.cynomex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;

import com.cynomex.CustomDialog.SettingsView;
import com.cynomex.modules.FeaturedView;
import com.cynomex.modules.tabviews.ArticleTabView;
import com.cynomex.parser.RadioPupFeedParser;
import com.cynomex.view.GPSCityLookupView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import radiohost.Host;
import radiohost.RadioServer;

import static com.cynomex.StationsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings: its pages, the My News source, push topics and city, the city lookup, weather, volume limit, an opened push. */
public class SettingsTest extends AppTest {

	/** From the home screen, menu Settings, then that page (or the menu page for null). */
	private static void settings(String page) {
		// Every settings test starts from home, so Back out of Settings lands on FeaturedView.
		home();
		menu("Settings");
		assertTrue(Host.top() instanceof SettingsView);
		if (page != null)
			tap(page);
	}

	/** Back as the window delivers it, down then up: SettingsView takes the key itself. */
	/** Back while typing: the focused field sees it before the input method, which then takes it to hide the keyboard. */
	private static void backWhileTyping() {
		// Only the down event is sent, so whatever the field does on Back has to happen on
		// key-down.
		Host.top().getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	/** Picks that item of the list dialog on show. */
	private static void pick(String item) {
		// Takes the most recently shown AlertDialog, so call this right after the tap that opens
		// the list.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		// When the wanted item is absent, the message lists the items the dialog actually has.
		assertTrue(items + "", items.contains(item));
		// Clicks by the item's index, which follows the dialog's own order.
		shadowOf(dialog).clickOnItem(items.indexOf(item));
		Host.settle();
	}

	private static String saved(String key) {
		// Reads the string the app stored under that key in its shared preferences.
		return app().getSharedString(key);
	}

	private static GPSCityLookupView lookup(int id) {
		return Host.top().findViewById(id);
	}

	/** Taps the city button, which turns into the lookup field (or the field itself, which takes the focus), and types there. */
	private static AutoCompleteTextView type(GPSCityLookupView box, String text) {
		tap(box.getChildAt(0));
		// Before the tap the first child is the city button; after it, the first child is the
		// lookup field, so the child is fetched again.
		AutoCompleteTextView field = (AutoCompleteTextView) box.getChildAt(0);
		// Focus is requested so that the field is the focused view when a test later sends Back or
		// moves focus away.
		field.requestFocus();
		field.setText(text);
		Host.settle();
		return field;
	}

	private static List<String> listed(AutoCompleteTextView field) {
		// Collects each adapter item's toString, which is the suggestion rows the field would
		// list.
		String[] names = new String[field.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = field.getAdapter().getItem(i).toString();
		return Arrays.asList(names);
	}

	/** Looks the city up by its first letters and taps its row in the list. */
	private static void chooseCity(GPSCityLookupView box, String letters, String city) {
		AutoCompleteTextView field = type(box, letters);
		// indexOf gives -1 when the city is not suggested, and the assert then prints the whole
		// list.
		int row = listed(field).indexOf(city);
		assertTrue(listed(field) + "", row >= 0);
		// Calls the item click listener directly with the row's view and position, as a tap on the
		// dropdown would; the parent argument is null.
		field.getOnItemClickListener().onItemClick(null, field.getAdapter().getView(row, null, box), row, row);
		Host.settle();
	}

	private static String loaded(WebView web) {
		// The URL the WebView was last asked to load.
		return shadowOf(web).getLastLoadedUrl();
	}

	// ---- the settings screen and My News ----

	@Test
	public void settingsOpensOnItsMenuAndBackReturnsFromAPage() {
		// Settings opens on its menu of pages. Back from a page returns to that menu, with the
		// page's seek bar gone, and Back again leaves Settings for home.
		settings(null);
		assertEquals(Arrays.asList("Settings", "My News", "Push Notifications", "Weather", "Volume Limit"), texts());
		tap("Volume Limit");
		assertTrue(Host.top().findViewById(R.id.seekBar).isShown());
		backKey();
		assertTrue(Host.top() instanceof SettingsView);
		assertTrue(texts().contains("Push Notifications"));
		assertNull(Host.top().findViewById(R.id.seekBar));
		backKey();
		assertTrue(Host.top() instanceof FeaturedView);
	}

	/**
	 * Reached from the My News prompt, choosing Austin's Hot 104.3 saves its site as the local
	 * station, along with the feeds and ad path derived from it. OK then opens that station's
	 * news.
	 */
	@Test
	public void myNewsFromAStationSavesItsFeedsAndOpensItsNews() {
		home();
		tap("My News");
		tap(Host.top().findViewById(R.id.custom_ok_button)); // "Change Settings Now"
		assertTrue(Host.top() instanceof SettingsView);
		chooseInSettings(0, 1); // Austin, TX: Hot 104.3, then OK
		assertTrue(Host.top() instanceof ArticleTabView);
		assertTrue(texts().contains("Block party on East Sixth"));
		// The feeds are the station URL with /news.rss and /dl.rss appended, for example
		// <base>/station/KHPXFM/news.rss.
		String url = RadioServer.base() + "/station/KHPXFM";
		assertEquals(url, saved("settingslocalstationurl"));
		assertEquals(url + "/news.rss", saved("settingsdefaultLocalNewsFeed"));
		assertEquals(url + "/dl.rss", saved("settingsdefaultLocalDLFeed"));
		assertEquals("/1000/radioPup/Local/Austin/KHPX", saved("SETTINGS_LOCAL_STATION_DFPPATH"));
		assertEquals("KHPXFM", saved("settingsdefaultLocalNewsStation"));
	}

	@Test
	public void anEntertainmentSiteSavesItsFeedsAndTheNationalAdPath() {
		settings("My News");
		// The first list picks the kind of news and the second picks the site; the site's name and
		// link come from the app's first entertainment entry.
		tap(Host.top().findViewById(R.id.settings_news_default_spinner));
		pick("Entertainment News");
		String site = app().entertainmentList.get(0).get("siteName");
		pick(site);
		String url = app().entertainmentList.get(0).get("linkUrl");
		assertEquals(url, saved("SETTINGS_NEWS_ENTERTAINMENT_STATION"));
		assertEquals(url, saved("settingslocalstationurl"));
		assertEquals(url + "/news.rss", saved("settingsdefaultLocalNewsFeed"));
		assertEquals(url + "/dl.rss", saved("settingsdefaultLocalDLFeed"));
		// An entertainment site has no local ad path, so the national one is saved.
		assertEquals("/1000/radioPup/National/radioPup", saved("SETTINGS_LOCAL_STATION_DFPPATH"));
		assertTrue(texts().contains(site));
	}

	// ---- push ----

	@Test
	public void firstRunPushPromptTurnsPushOnAndTopicsSubscribeTheirChannels() {
		// A first launch shows the what's-new screen and then the push prompt. Yes opens Settings
		// with push enabled and the topic toggles active.
		Host.launch();
		tap(Host.top().findViewById(R.id.whats_ok_button));
		tap(Host.top().findViewById(R.id.custom_ok_button)); // "radioPup would like to send you push notifications": Yes
		assertTrue(Host.top() instanceof SettingsView);
		assertTrue(app().getSharedData("SHAREDPREF_PUSH_ENABLED"));
		View localNews = Host.top().findViewById(R.id.toggle_local_news);
		assertTrue(localNews.isEnabled());
		tap(localNews);
		tap(Host.top().findViewById(R.id.toggle_weather));
		assertTrue(app().getSharedData("LocalNews"));
		assertTrue(channels(true, "LocalNews", "Weather").containsAll(Arrays.asList("LocalNews", "Weather")));
		tap(localNews);
		assertFalse(app().getSharedData("LocalNews"));
		assertFalse(channels(false, "LocalNews").contains("LocalNews"));

		// Turning push off clears the saved flag and disables the topic toggles.
		tap(Host.top().findViewById(R.id.settings_push_togglebtn));
		assertFalse(app().getSharedData("SHAREDPREF_PUSH_ENABLED"));
		assertFalse(localNews.isEnabled());
	}

	@Test
	public void thePushCityChannelFollowsTheChosenCity() {
		settings("Push Notifications");
		tap(Host.top().findViewById(R.id.settings_push_togglebtn));
		// The city's channel is its name without the comma and spaces: "Austin, TX" gives
		// AustinTX. Choosing Denver then drops AustinTX.
		chooseCity(lookup(R.id.spushlayout), "Aus", "Austin, TX");
		assertEquals("Austin, TX", saved("settingspushdefaultlocation"));
		assertTrue(channels(true, "AustinTX").contains("AustinTX"));
		chooseCity(lookup(R.id.spushlayout), "Den", "Denver, CO");
		List<String> channels = channels(true, "DenverCO");
		assertTrue(channels.contains("DenverCO"));
		assertFalse(channels.contains("AustinTX"));
	}

	// ---- city lookup ----

	@Test
	public void cityLookupListsCitiesFromThreeLettersAndSavesTheChosenOne() {
		// Two letters list nothing. After Back while typing, choosing Austin saves its name along
		// with its latitude and longitude.
		settings("Weather");
		GPSCityLookupView box = lookup(R.id.sweatherlayout);
		assertTrue(listed(type(box, "Au")).isEmpty());
		backWhileTyping();
		chooseCity(box, "Aus", "Austin, TX");
		assertEquals("Austin, TX", saved("settingsweatherlocation"));
		assertEquals("30.2672", saved("settingsweatherlatitude"));
		assertEquals("-97.7431", saved("settingsweatherlongitude"));

		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the GPS icon only shows a toast and changes nothing.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		tap(box.getChildAt(1)); // the GPS icon
		assertEquals("Location services is not turned on", toast());
		AutoCompleteTextView field = type(box, "Den");
		assertEquals(Arrays.asList("Denver, CO"), listed(field));
		// Backing out after typing "Den" without choosing leaves Austin both shown and saved.
		backWhileTyping();
		assertEquals("Austin, TX", box.getText());
		assertEquals("Austin, TX", saved("settingsweatherlocation"));
	}

	@Test
	public void theGpsIconFillsInTheCityOfTheFix() {
		fix(GR_LAT, GR_LON);
		settings("Weather");
		GPSCityLookupView box = lookup(R.id.sweatherlayout);
		chooseCity(box, "Aus", "Austin, TX");
		tap(box.getChildAt(1));
		// The city saved is whatever name the app reports for its location, and the latitude saved
		// is the GR_LAT passed to fix.
		assertEquals(app().getCityLocation(), box.getText());
		assertEquals(app().getCityLocation(), saved("settingsweatherlocation"));
		assertEquals(String.valueOf(GR_LAT), saved("settingsweatherlatitude"));
	}

	@Test
	public void cityLookupParseReadsTheJsonpAnswer() throws JSONException {
		String search = "http://www.intellicast.com/Search.axd?callback=androidcallback&limit=10&q=";
		// The parser accepts only an answer wrapped in androidcallback: "port" finds one city,
		// "zzz" gives an empty array, and any other callback name gives null.
		JSONArray found = new RadioPupFeedParser(search + "port", app()).parseCityLookUpFeed();
		assertEquals(1, found.length());
		assertEquals("Portland, OR", found.getJSONObject(0).getString("name"));
		assertEquals("45.5152", found.getJSONObject(0).getString("lat"));
		assertEquals("-122.6784", found.getJSONObject(0).getString("lon"));
		assertEquals(0, new RadioPupFeedParser(search + "zzz", app()).parseCityLookUpFeed().length());
		assertNull(new RadioPupFeedParser(search.replace("callback=androidcallback", "callback=other") + "port", app()).parseCityLookUpFeed());
	}

	// ---- weather ----

	@Test
	public void weatherWithoutACityAsksForOneThenShowsItsForecast() {
		// The weather page is the pager's last, and its caption stays hidden until a city is set.
		// After Austin is chosen, the forecast loads with its coordinates in the query. Back on
		// home, the caption shows and the page loads the view=dl form.
		home();
		ViewPager pager = Host.top().findViewById(R.id.featuredview_viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Host.settle();
		View caption = Host.top().findViewById(R.id.featuredview_featured_bottom_bar);
		assertFalse(caption.isShown());
		tap("Weather");
		tap(Host.top().findViewById(R.id.custom_ok_button)); // "Change Settings Now"
		chooseCity(lookup(R.id.sweatherlayout), "Aus", "Austin, TX");
		tap(Host.top().findViewById(R.id.custom_ok_button));
		WebView web = Host.top().findViewById(R.id.webview_holder);
		assertEquals(RadioServer.base() + "/weather?lat=30.2672&lon=-97.7431", loaded(web));

		back();
		assertTrue(caption.isShown());
		assertEquals("Check out today's forecast", Host.texts(caption).get(0));
		// 101 is the forecast WebView's id inside the weather page, the same id the layout-built
		// views below use.
		WebView page = pager.findViewById(101);
		assertEquals(RadioServer.base() + "/weather?view=dl&lat=30.2672&lon=-97.7431", loaded(page));
	}

	@Test
	public void weatherFromTheMenuOpensTheForecastAndItsPageChangesTheCity() throws Exception {
		settings("Weather");
		chooseCity(lookup(R.id.sweatherlayout), "Den", "Denver, CO");
		tap(Host.top().findViewById(R.id.custom_ok_button));
		menu("More");
		tap("Weather");
		WebView web = Host.top().findViewById(R.id.webview_holder);
		assertEquals(RadioServer.base() + "/weather?lat=39.7392&lon=-104.9903", loaded(web));

		// Calling the page's radiopup interface by reflection does what the page's own button
		// would: it opens Settings. The new city then reloads the same WebView with Portland's
		// coordinates.
		Object page = shadowOf(web).getJavascriptInterface("radiopup"); // the page's "Change location"
		ReflectionHelpers.callInstanceMethod(page, "callFunctionInvoke");
		Host.settle();
		assertTrue(Host.top() instanceof SettingsView);
		chooseCity(lookup(R.id.sweatherlayout), "Port", "Portland, OR");
		tap(Host.top().findViewById(R.id.custom_ok_button));
		assertEquals(RadioServer.base() + "/weather?lat=45.5152&lon=-122.6784", loaded(web));
	}

	@Test
	public void withNoCityTheWeatherPageKeepsNoCaption() {
		settings("Weather");
		// Confirming the Weather page with no city leaves the pager's weather caption hidden.
		tap(Host.top().findViewById(R.id.custom_ok_button));
		ViewPager pager = Host.top().findViewById(R.id.featuredview_viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Host.settle();
		assertFalse(Host.top().findViewById(R.id.featuredview_featured_bottom_bar).isShown());
	}

	// ---- volume limit and an opened push ----

	@Test
	public void volumeLimitIsSavedAndSetsThePlayingVolume() {
		// The bar starts at 10. Setting it to 4 saves 0.4 and applies it to the playing player's
		// volume field; Host.settle(3000) gives the stream time to create that player first.
		home();
		tap("Genres");
		tap("Jazz");
		tap(row(list(), "Jazz 88.1"));
		Host.settle(3000);
		menu("Settings");
		tap("Volume Limit");
		SeekBar bar = Host.top().findViewById(R.id.seekBar);
		assertEquals(10, bar.getProgress());
		bar.setProgress(4);
		// setProgress fires no touch callbacks, so onStopTrackingTouch is called as a finished
		// drag would call it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(0.4f, app().getSharedPreferences("radioPupPrefsFile", 0).getFloat("volumeLimit", 0), 0);
		assertEquals(0.4f, (float) ReflectionHelpers.getField(app().getmPlayer(), "volume"), 0);
	}

	@Test
	public void anOpenedPushViewsItsUriOrElseOpensHome() {
		home();
		Intent open = new Intent("com.parse.push.intent.OPEN").setPackage(app().getPackageName());
		// A Parse open intent carrying a uri in its JSON data views that uri outside the app.
		// Without a uri, the app returns home, even from the Genres list.
		open.putExtra("com.parse.Data", "{\"alert\":\"Storm warning\",\"uri\":\"http://news.example/storm\"}");
		app().sendBroadcast(open);
		Host.settle();
		Intent viewed = Host.outside().get(Host.outside().size() - 1);
		assertEquals(Intent.ACTION_VIEW, viewed.getAction());
		assertEquals("http://news.example/storm", viewed.getDataString());

		tap("Genres");
		open.putExtra("com.parse.Data", "{\"alert\":\"Storm warning\"}");
		app().sendBroadcast(open);
		Host.settle();
		assertTrue(Host.top() instanceof FeaturedView);
	}

	// ---- weather views built from a layout, leaving the city field ----

	@Test
	public void weatherViewsFromALayoutLoadAForecastAndTakeANoCityAddress() {
		// The views are built directly with a null AttributeSet. The "WEATHER:" prefix is stripped
		// to get the forecast URL, and a bare prefix keeps the forecast already loaded.
		home();
		String forecast = RadioServer.base() + "/weather?view=dl&lat=30.2672&lon=-97.7431";
		com.cynomex.view.TSMWeatherDLView view = new com.cynomex.view.TSMWeatherDLView(Host.top(), null);
		view.updateWeatherUrl("WEATHER:" + forecast);
		assertEquals(forecast, loaded((WebView) view.findViewById(101)));
		com.cynomex.fragments.TSMWeatherDLFragment page = new com.cynomex.fragments.TSMWeatherDLFragment(Host.top(), null);
		page.updateWeatherUrl("WEATHER:" + forecast);
		assertEquals(forecast, loaded((WebView) page.findViewById(101)));
		page = new com.cynomex.fragments.TSMWeatherDLFragment(Host.top(), null, "WEATHER:" + forecast);
		page.updateWeatherUrl("WEATHER:"); // the city cleared
		assertEquals(forecast, loaded((WebView) page.findViewById(101)));
	}

	@Test
	public void leavingTheCityFieldWithoutChoosingPutsTheGpsIconBack() {
		fix(GR_LAT, GR_LON);
		settings("Weather");
		GPSCityLookupView box = lookup(R.id.sweatherlayout);
		type(box, "Aus");
		// Moving focus to the dummy field without choosing turns the box back into its city button
		// and GPS icon, so the icon works again.
		Host.top().findViewById(R.id.settingsDummyEditTextFocus).requestFocus();
		Host.settle();
		assertEquals(2, box.getChildCount());
		tap(box.getChildAt(1)); // the GPS icon
		assertEquals(app().getCityLocation(), box.getText());
	}

	@Test
	public void myNewsFromAStationLeavesThePlayersAdPathForItWhole() {
		home();
		tap("My News");
		tap(Host.top().findViewById(R.id.custom_ok_button)); // "Change Settings Now"
		chooseInSettings(0, 1); // Austin, TX: Hot 104.3
		assertEquals("/1000/radioPup/Local/Austin/KHPX", saved("SETTINGS_LOCAL_STATION_DFPPATH"));
		back();
		tap("Genres");
		tap("Hip Hop");
		tap(row(list(), "Hot 104.3"));
		// Playing the saved station afterwards must log its banner unit as the saved ad path plus
		// /listen-live.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Banner ADUNIT:/1000/radioPup/Local/Austin/KHPX/listen-live")));
	}
}
