package com.cynomex;

import android.app.Activity;
import android.view.View;

import com.cynomex.CustomDialog.SettingsView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radiohost.Host;
import radiohost.RadioServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void server() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		RadioServer.useAsHttpProxy();
	}

	private static void tap(View v) {
		assertNotNull(v);
		assertTrue(v.performClick());
		Host.settle();
	}

	private static View tagged(Object tag) {
		return Host.top().getWindow().getDecorView().findViewWithTag(tag);
	}

	private static void dump(String what) {
		System.out.println("=== " + what + ": " + Host.screens());
		System.out.println("    " + Host.texts(Host.top().getWindow().getDecorView()));
	}

	private static Activity settings(String page) {
		Host.launch();
		dump("launch");
		tap(Host.top().findViewById(R.id.whats_ok_button));
		tap(Host.top().findViewById(R.id.custom_no_button));
		tap(Host.top().findViewById(R.id.header_options));
		tap(tagged("Settings"));
		if (page != null) tap(tagged(page));
		return Host.top();
	}

	private static void pick(int item) {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog " + shadowOf(d).getTitle() + " " + java.util.Arrays.toString(shadowOf(d).getItems()));
		shadowOf(d).clickOnItem(item);
		Host.settle();
	}

	private static void prefs() {
		System.out.println(new java.util.TreeMap<>(RuntimeEnvironment.getApplication().getSharedPreferences("radioPupPrefsFile", 0).getAll()));
	}

	private static void type(com.cynomex.view.GPSCityLookupView box, String text) {
		tap(box.getChildAt(0));
		android.widget.AutoCompleteTextView f = (android.widget.AutoCompleteTextView) box.getChildAt(0);
		f.setText(text);
		Host.settle();
		System.out.println("adapter " + f.getAdapter().getCount() + " popup " + f.isPopupShowing());
	}

	private static void choose(com.cynomex.view.GPSCityLookupView box, int i) {
		android.widget.AutoCompleteTextView f = (android.widget.AutoCompleteTextView) box.getChildAt(0);
		View row = f.getAdapter().getView(i, null, box);
		f.getOnItemClickListener().onItemClick(null, row, i, i);
		Host.settle();
	}

	private static void gpsAt(double lat, double lon) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat); l.setLongitude(lon); l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, l);
	}

	private static void pager(String what) {
		android.support.v4.view.ViewPager vp = Host.top().findViewById(R.id.featuredview_viewpager);
		vp.setCurrentItem(vp.getAdapter().getCount() - 1);
		Host.settle();
		View caption = Host.top().findViewById(R.id.featuredview_featured_bottom_bar);
		android.webkit.WebView w = vp.findViewById(101);
		System.out.println("PAGER " + what + ": caption shown=" + caption.isShown() + " " + Host.texts(caption) + " web=" + (w == null ? null : shadowOf(w).getLastLoadedUrl()) + " texts=" + Host.texts(vp));
	}

	private static void back() {
		Activity a = Host.top();
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	@Test
	public void weatherPages() throws Exception {
		settings(null);
		back();
		dump("home");
		pager("initial");
		tap(Host.top().findViewById(R.id.header_options));
		tap(tagged("Settings"));
		tap(tagged("Weather"));
		tap(Host.top().findViewById(R.id.custom_ok_button));
		dump("home again");
		pager("after empty weather settings");
		tap(tagged("Weather"));
		dump("dialog");
		tap(Host.top().findViewById(R.id.custom_ok_button));
		dump("settings");
		com.cynomex.view.GPSCityLookupView box = Host.top().findViewById(R.id.sweatherlayout);
		type(box, "Den");
		choose(box, 0);
		tap(Host.top().findViewById(R.id.custom_ok_button));
		dump("after settings");
		android.webkit.WebView w = Host.top().findViewById(R.id.webview_holder);
		System.out.println("web " + shadowOf(w).getLastLoadedUrl());
		Object js = shadowOf(w).getJavascriptInterface("radiopup");
		java.lang.reflect.Method m = js.getClass().getMethod("callFunctionInvoke");
		m.setAccessible(true);
		m.invoke(js);
		Host.settle();
		dump("js settings");
		box = Host.top().findViewById(R.id.sweatherlayout);
		type(box, "Port");
		choose(box, 0);
		tap(Host.top().findViewById(R.id.custom_ok_button));
		dump("after js settings");
		System.out.println("web " + shadowOf(w).getLastLoadedUrl());
		Host.top().finish();
		Host.settle();
		dump("home3");
		pager("after city");
		tap(Host.top().findViewById(R.id.header_options));
		tap(tagged("More"));
		tap(tagged("Weather"));
		dump("menu weather");
		w = Host.top().findViewById(R.id.webview_holder);
		System.out.println("web " + shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void pushCity() {
		gpsAt(42.96, -85.67);
		Host.launch();
		tap(Host.top().findViewById(R.id.whats_ok_button));
		tap(Host.top().findViewById(R.id.custom_ok_button));
		dump("push page");
		prefs();
		System.out.println("channels " + RadioServer.channels());
		com.cynomex.view.GPSCityLookupView box = Host.top().findViewById(R.id.spushlayout);
		type(box, "Aus");
		choose(box, 0);
		Host.settle();
		prefs();
		System.out.println("channels " + RadioServer.channels());
		tap(Host.top().findViewById(R.id.toggle_national_news));
		System.out.println("channels " + RadioServer.channels());
		tap(Host.top().findViewById(R.id.custom_ok_button));
		tap(Host.top().findViewById(R.id.header_options));
		tap(tagged("Settings"));
		tap(tagged("Push Notifications"));
		Host.settle();
		System.out.println("channels after reopen " + RadioServer.channels());
		tap(Host.top().findViewById(R.id.settings_push_togglebtn));
		System.out.println("channels after off " + RadioServer.channels());
		tap(Host.top().findViewById(R.id.settings_push_togglebtn));
		System.out.println("channels after on " + RadioServer.channels());
		prefs();
	}

	@Test
	public void firstRun() throws Exception {
		Host.launch();
		tap(Host.top().findViewById(R.id.whats_ok_button));
		tap(Host.top().findViewById(R.id.custom_ok_button));
		dump("push page");
		prefs();
		System.out.println("channels " + RadioServer.channels());
	}

	@Test
	public void pushOpen2() throws Exception {
		Host.launch();
		dump("launch");
		Host.settle();
		dump("launch2");
		tap(Host.top().findViewById(R.id.whats_ok_button));
		tap(Host.top().findViewById(R.id.custom_no_button));
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.content.Intent in = new android.content.Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName());
		in.putExtra("com.parse.Data", "{\"alert\":\"hi\",\"uri\":\"http://news.example/x\"}");
		System.out.println("receivers " + app.getPackageManager().queryBroadcastReceivers(in, 0));
		app.sendBroadcast(in);
		Host.settle();
		dump("after uri push");
		for (android.content.Intent x; (x = shadowOf(app).getNextStartedActivity()) != null; ) System.out.println("started " + x);
		System.out.println("outside " + Host.outside());
		in.putExtra("com.parse.Data", "{\"alert\":\"hi\"}");
		app.sendBroadcast(in);
		Host.settle();
		dump("after plain push");
	}

	@Test
	public void weather() {
		settings("Weather");
		com.cynomex.view.GPSCityLookupView box = Host.top().findViewById(R.id.sweatherlayout);
		dump("weather page");
		type(box, "Aus");
		choose(box, 0);
		dump("chosen");
		prefs();
		tap(Host.top().findViewById(R.id.custom_ok_button));
		dump("home");
		System.out.println(Host.top().findViewById(R.id.featuredview_viewpager));
		tap(tagged("Weather"));
		dump("weather screen");
	}

	@Test
	public void gps() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(39.74); l.setLongitude(-104.99); l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, l);
		settings("Weather");
		dump("weather page");
		prefs();
		com.cynomex.view.GPSCityLookupView box = Host.top().findViewById(R.id.sweatherlayout);
		type(box, "Gra");
		choose(box, 0);
		prefs();
		tap(box.getChildAt(1));
		dump("gps");
		prefs();
	}

	@Test
	public void ent() {
		settings("My News");
		tap(Host.top().findViewById(R.id.settings_news_default_spinner));
		pick(1);
		pick(0);
		dump("ent chosen");
		prefs();
		tap(Host.top().findViewById(R.id.settings_news_selection_spinner));
		pick(1);
		prefs();
		tap(Host.top().findViewById(R.id.custom_ok_button));
		dump("ok");
		tap(tagged("My News"));
		dump("news");
	}

	@Test
	public void push() {
		settings("Push Notifications");
		dump("push");
		tap(Host.top().findViewById(R.id.settings_push_togglebtn));
		prefs();
		tap(Host.top().findViewById(R.id.toggle_local_news));
		tap(Host.top().findViewById(R.id.toggle_weather));
		Host.settle();
		System.out.println("channels " + RadioServer.channels());
		tap(Host.top().findViewById(R.id.toggle_local_news));
		Host.settle();
		System.out.println("channels " + RadioServer.channels());
		prefs();
	}

	@Test
	public void explore0() {
		Host.launch();
		dump("launch");
		tap(Host.top().findViewById(R.id.whats_ok_button));
		dump("after whats new");
		tap(Host.top().findViewById(R.id.custom_no_button));
		dump("after push no");
		tap(Host.top().findViewById(R.id.header_options));
		dump("menu");
		tap(tagged("Settings"));
		dump("settings");
		tap(tagged("My News"));
		dump("my news");
		tap(Host.top().findViewById(R.id.settings_news_default_spinner));
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("items " + java.util.Arrays.toString(shadowOf(d).getItems()));
		shadowOf(d).clickOnItem(0);
		Host.settle();
		d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("cities " + java.util.Arrays.toString(shadowOf(d).getItems()) + " " + shadowOf(d).getTitle());
		shadowOf(d).clickOnItem(0);
		Host.settle();
		d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("stations " + java.util.Arrays.toString(shadowOf(d).getItems()));
		shadowOf(d).clickOnItem(1);
		Host.settle();
		dump("chosen");
		System.out.println(RuntimeEnvironment.getApplication().getSharedPreferences("radioPupPrefsFile", 0).getAll());
		tap(Host.top().findViewById(R.id.custom_ok_button));
		dump("ok");
	}
}
