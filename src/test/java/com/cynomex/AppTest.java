package com.cynomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.services.StreamService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import radiohost.Host;
import radiohost.RadioServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What every test of a job shares: the replacement server, the app started as a person starts it, taps and reads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void server() {
		RadioServer.useAsHttpProxy();
	}

	/** No stream is left playing into the next test, nor the open database: DBAdapter's singleton, which outlives each test's app, lets go of it. */
	@After
	public void stopStream() {
		app().startService(new Intent(app(), StreamService.class).setAction(StreamService.ACTION_PLAYER_STOP));
		Host.settle();
		DBAdapter db = DBAdapter.sharedManager();
		ReflectionHelpers.setField(db, "mOpenCounter", new AtomicInteger());
		ReflectionHelpers.setField(db, "db", null);
		db.init(app());
	}

	static RadioPup app() {
		return (RadioPup) RuntimeEnvironment.getApplication();
	}

	/** Starts the app and answers its first-run dialogs (What's New: OK; push: No), leaving the home screen. */
	static void home() {
		Host.launch();
		await(() -> Host.top().findViewById(R.id.whats_ok_button) != null);
		tap(Host.top().findViewById(R.id.whats_ok_button));
		tap(Host.top().findViewById(R.id.custom_no_button));
	}

	/** Runs the app until the condition holds: Volley and the player read on threads Host does not wait for. */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
			Host.settle(250);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void tap(View v) {
		assertNotNull(v);
		assertTrue(v.performClick());
		Host.settle();
	}

	/** Taps the home row, list row or menu entry tagged with that text. */
	static void tap(String tag) {
		tap(tagged(tag));
	}

	static View tagged(Object tag) {
		return Host.top().getWindow().getDecorView().findViewWithTag(tag);
	}

	/** Opens the app menu with the header button and taps its row. */
	static void menu(String row) {
		tap(Host.top().findViewById(R.id.header_options));
		tap(row);
	}

	static ListView list() {
		return Host.top().findViewById(R.id.radiopup_listview_row_holder);
	}

	/** The last intent that went to another app. */
	static Intent lastOutside() {
		return Host.outside().get(Host.outside().size() - 1);
	}

	static List<String> texts() {
		return Host.texts(Host.top().getWindow().getDecorView());
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		Host.settle();
	}

	/** The Back key as a device hands it on: down, then up. */
	static void backKey() {
		Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	static void back() {
		Activity a = Host.top();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		if (!a.isFinishing())
			a.onBackPressed();
		Host.settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** On the Settings screen (My News): Radio & Local News, then that city and station; then OK. */
	static void chooseInSettings(int city, int station) {
		tap(Host.top().findViewById(R.id.settings_news_default_spinner));
		for (int which : new int[] { 0, city, station }) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			Host.settle();
		}
		tap(Host.top().findViewById(R.id.custom_ok_button));
	}

	/** The shared keys that Settings saves for a station chosen under Radio & Local News. */
	static void chooseStation(String mountID) {
		StationInfo station = app().getStationsList().get(mountID);
		app().setSharedData("Settings_Default_news_Source", "Radio & Local News");
		app().setSharedData("settingslocalstationurl", station.stationURL());
		app().setSharedData("settingsdefaultLocalNewsStation", station.mountID());
		app().setSharedData("settingsdefaultLocalNewsFeed", station.newsFeed());
		app().setSharedData("settingsdefaultLocalDLFeed", station.dlFeed());
		app().setNewsSourceUpdated();
	}

	static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
