/*
 * Robolectric tests that drive the alarm and sleep-timer screens through taps, list rows and touch
 * drags, then check three things: what the screens show, what the database stores, and what the
 * shadow AlarmManager holds. The clock is pinned by swapping the default time zone, and clockBack
 * restores it after each test. As a result, System.currentTimeMillis keeps real time while every
 * Calendar and formatter in the default zone reads the pinned weekday and hour. due() renders the
 * scheduled alarms in that zone, and ring() fires the soonest one. Most tests set the clock before
 * saving or scheduling, because the trigger times are worked out from the time at that moment.
 */
package com.cynomex;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynomex.data.AlarmVO;
import com.cynomex.database.DBAdapter;
import com.cynomex.modules.AddAlarmActivity;
import com.cynomex.modules.AlarmActivity;
import com.cynomex.modules.AlarmListActivity;
import com.cynomex.modules.FeaturedView;
import com.cynomex.modules.SleepTimerActivity;
import com.cynomex.radio.RadioPlayer;
import com.cynomex.utils.RPAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import radiohost.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Alarms and the sleep timer: the list, adding and editing, an alarm ringing, the timer, and their rules. */
public class AlarmsTest extends AppTest {

	/**
	 * Captured at class load, before any test has pinned the clock, so it holds the zone the JVM
	 * started with.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	/** The app reads the wall clock through Calendar: each test sets it through the default zone, which goes back here. */
	@After
	public void clockBack() {
		// Without this, a pinned offset would carry into later tests in the same JVM, and their
		// due() strings would shift.
		TimeZone.setDefault(ZONE);
	}

	/** Sets the clock the app reads to that day of this week and local time; it runs on from there. */
	static void clock(int dayOfWeek, int hour, int minute, int second) {
		// The target is reached by editing a UTC calendar at the real now. The difference between
		// the two instants then becomes a fixed zone offset.
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(now);
		// The day moves within the current week, whose first day comes from the default locale, so
		// the offset can be negative. For example, if now is Mon 10:00:00 UTC and the target is
		// Wed 07:29, the offset is +45h29m (163,740,000 ms). A week's worth of milliseconds still
		// fits in an int.
		c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, 0);
		// From here, local time in the default zone is the target plus however long the test has
		// run. Trigger times stay in real epoch milliseconds.
		TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "Pinned"));
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** When each scheduled alarm is due, as the app's clock reads it ("Wed 07:30"), in alphabetical order (weeks start on other days in other locales). */
	static List<String> due() {
		// SimpleDateFormat takes the default zone when it is built, so it shows times on the
		// pinned clock. Locale.US fixes the day names. Sorting by string puts "Fri" before "Mon".
		SimpleDateFormat day = new SimpleDateFormat("EEE HH:mm", Locale.US);
		return alarms().getScheduledAlarms().stream()
				.map(a -> day.format(new Date(a.triggerAtTime)) + (a.interval > 0 ? " repeating" : "")).sorted().collect(Collectors.toList());
	}

	/** The alarm manager's broadcast of the soonest alarm, at the clock's time. */
	static void ring() {
		// The soonest trigger is chosen, so a snooze or a timer due earlier than a repeating alarm
		// would fire instead.
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		alarms().fireAlarm(alarm);
		Host.settle();
	}

	/**
	 * Ten flags. As the repeat-text cases show, index 0 alone gives "Never", 3 to 7 are Monday to
	 * Friday, 8 is Saturday and 9 is Sunday. A day above 9 throws IndexOutOfBoundsException.
	 */
	static ArrayList<Integer> repeat(int... days) {
		ArrayList<Integer> flags = new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		for (int day : days) {
			flags.set(day, 1);
		}
		return flags;
	}

	/** An alarm on WGJZFM saved and scheduled as the add screen's Save does it. */
	static AlarmVO saved(int key, int hours, int mins, int ampm, int snooze, int... days) {
		AlarmVO alarm = new AlarmVO();
		alarm.setAlarmKey(key);
		alarm.setHours(hours);
		alarm.setMins(mins);
		alarm.setAmpm(ampm);
		alarm.setAlarmSnooze(snooze);
		alarm.setAlarmRepeatOptions(repeat(days));
		alarm.setAlarmLabel("Wake up");
		alarm.setAlarmStationMountID("WGJZFM");
		alarm.setStationName("Jazz 88.1");
		alarm.setAlarmEnabled(true);
		new RPAlarmManager(app()).insertAlarm(DBAdapter.sharedManager(), alarm, app().getStationsList().get("WGJZFM"), false);
		return alarm;
	}

	/**
	 * Only views that are TextViews may be given.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** What an option row of the add screen shows as chosen. */
	static String chosen(int row) {
		return text(Host.top().findViewById(row), R.id.row_selectiontext);
	}

	/** Scrolls to the list row that shows that text and taps it. */
	static void tapRow(String text) {
		// Each row is built with getView only to search it, because rows scrolled off screen have
		// no child view to look at.
		ListView list = list();
		for (int i = 0; i < list.getCount(); i++) {
			if (holds(list.getAdapter().getView(i, null, list), text)) {
				// Scrolling first gives the row a child. Its index among the children is its
				// position minus the first visible position.
				list.setSelection(i);
				Host.settle();
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				Host.settle();
				return;
			}
		}
		// The message lists what the list shows, to make a wrong label easy to see.
		throw new AssertionError(text + " not in " + Host.texts(list));
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given text. A text that only
	 * contains it does not match.
	 */
	static boolean holds(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (holds(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes x,y pairs: the first pair is DOWN, the last is UP and any between are MOVE, 40 ms
	 * apart. For example, three pairs give DOWN at t, MOVE at t+40 and UP at t+80. An odd count
	 * throws, and a single pair sends only DOWN.
	 */
	static void drag(View view, float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xy[i], xy[i + 1], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		Host.settle();
	}

	/** The first row of the alarm list: time, label, station, repeat. */
	static List<String> row(ListView list) {
		// Child 0 is the first visible row, so the row being checked must be on screen.
		View row = list.getChildAt(0);
		return Arrays.asList(text(row, R.id.alarm_listitem_time), text(row, R.id.alarm_listitem_label), text(row, R.id.alarm_listitem_station),
				text(row, R.id.alarm_listitem_repeat));
	}

	/**
	 * Opens and closes the shared adapter around each read, so calls may come between screen
	 * actions.
	 */
	static List<AlarmVO> stored() {
		DBAdapter db = DBAdapter.sharedManager();
		db.open();
		List<AlarmVO> all = db.getAllAlarms();
		db.close();
		return all;
	}

	/**
	 * With no alarms the list shows a hint. Saving with no station chosen shows a dialog instead
	 * of saving.
	 */
	@Test
	public void addAnAlarmWithItsPickers() {
		home();
		tap("Alarm");
		assertTrue(texts().contains("No alarms set. Tap Add to set one."));
		tap(Host.top().findViewById(R.id.alarm_addbtn));
		AddAlarmActivity add = (AddAlarmActivity) Host.top();
		assertEquals(Arrays.asList("Never", "Select", "None", "Alarm"),
				Arrays.asList(chosen(R.id.row_repeat), chosen(R.id.row_station), chosen(R.id.row_snooze), chosen(R.id.row_label)));

		tap(add.findViewById(R.id.alarm_okbtn));
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please select a station for this alarm."));
		ShadowDialog.getLatestDialog().dismiss();
		Host.settle();

		// the two weekend days make "Weekends"
		tap(add.findViewById(R.id.row_repeat));
		tapRow("Every Saturday");
		tapRow("Every Sunday");
		tap(Host.top().findViewById(R.id.custom_ok_button));
		tap(add.findViewById(R.id.row_snooze));
		tapRow("10 Minutes");
		tap(add.findViewById(R.id.row_station));
		tapRow("Grand Rapids, MI");
		tap("WGJZFM");
		tap(add.findViewById(R.id.row_label));
		((EditText) Host.top().findViewById(R.id.alarm_label)).setText("Wake up");
		tap(Host.top().findViewById(R.id.alarm_okbtn));
		// The label dialog's OK returns to the add screen; it does not save the alarm.
		assertSame(add, Host.top());
		assertEquals(Arrays.asList("Weekends", "Jazz 88.1", "10 Minutes", "Wake up"),
				Arrays.asList(chosen(R.id.row_repeat), chosen(R.id.row_station), chosen(R.id.row_snooze), chosen(R.id.row_label)));
		((WheelView) add.findViewById(R.id.alarm_hour)).setCurrentItem(6 - 1);
		((WheelView) add.findViewById(R.id.alarm_mins)).setCurrentItem(45);
		((WheelView) add.findViewById(R.id.alarm_ampm)).setCurrentItem(0);
		tap(add.findViewById(R.id.alarm_okbtn));

		assertTrue(Host.top() instanceof AlarmListActivity);
		assertTrue(texts().containsAll(Arrays.asList("06:45 AM", "Wake up", "Jazz 88.1", "Repeat : Weekends")));
		// A repeating alarm is scheduled for each chosen day.
		assertEquals(Arrays.asList("Sat 06:45 repeating", "Sun 06:45 repeating"), due());
		assertEquals("Wake up", stored().get(0).getAlarmLabel());
	}

	@Test
	public void thePlayersAlarmButtonFillsInItsStation() {
		home();
		tap("Genres");
		tap("Jazz");
		tap("WGJZFM");
		RadioPlayer player = (RadioPlayer) Host.top();
		// The set-alarm button opens the add screen with the playing station already filled in, so
		// saving needs no picks. Saving returns to the player.
		tap(player.findViewById(R.id.radioView_setalarm));
		assertEquals(Arrays.asList("Never", "Jazz 88.1", "Alarm"), Arrays.asList(chosen(R.id.row_repeat), chosen(R.id.row_station), chosen(R.id.row_label)));
		tap(Host.top().findViewById(R.id.alarm_okbtn));
		assertSame(player, Host.top());
		assertEquals("WGJZFM", stored().get(0).getAlarmStationMountID());
		// A "Never" alarm schedules exactly one one-off trigger.
		assertEquals(1, due().size());
	}

	@Test
	public void alarmListTurnsAlarmsOffAndOnEditsAndSwipesThemAway() {
		home();
		saved(1000, 6, 45, 0, 0, 3, 4, 5, 6, 7);
		tap("Alarm");
		ListView list = Host.top().findViewById(R.id.alarmlistview);
		assertEquals(Arrays.asList("06:45 AM", "Wake up", "Jazz 88.1", "Repeat : Weekdays"), row(list));
		CheckBox box = list.getChildAt(0).findViewById(R.id.alarm_listitem_alarmicon);
		assertTrue(box.isChecked());
		// Weekdays give five repeating entries. Unchecking the box cancels all of them and stores
		// the alarm as disabled.
		assertEquals(5, due().size());

		tap(box);
		assertEquals(List.of(), due());
		assertFalse(stored().get(0).isAlarmEnabled());
		tap(box);
		assertEquals(5, due().size());
		assertTrue(stored().get(0).isAlarmEnabled());

		// edit: the stored time on the wheels, then weekends instead of weekdays
		tapRow(list, 0);
		AddAlarmActivity edit = (AddAlarmActivity) Host.top();
		assertEquals(45, ((WheelView) edit.findViewById(R.id.alarm_mins)).getCurrentItem());
		tap(edit.findViewById(R.id.row_repeat));
		tapRow("Never");
		// "Never" is tapped first, presumably to clear the stored weekday picks before "Weekends"
		// is chosen.
		tapRow("Weekends");
		tap(Host.top().findViewById(R.id.custom_ok_button));
		tap(edit.findViewById(R.id.alarm_okbtn));
		assertEquals(Arrays.asList("06:45 AM", "Wake up", "Jazz 88.1", "Repeat : Weekends"), row(list));
		assertEquals(Arrays.asList("Sat 06:45 repeating", "Sun 06:45 repeating"), due());
		// Editing keeps a single stored alarm; it does not add a second.
		assertEquals(1, stored().size());

		// a swipe toward the start deletes it
		View row = list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		// Drags across the row's middle, from 10 px inside the right edge to 10 px from the left.
		drag(list, list.getWidth() - 10, y, list.getWidth() / 2f, y, 10, y);
		assertEquals(List.of(), due());
		assertEquals(List.of(), stored());
		assertTrue(texts().contains("No alarms set. Tap Add to set one."));
	}

	@Test
	public void anAlarmRingsWithItsStationAndListenSnoozeOffAndBackAnswerIt() {
		home();
		// The clock is at 07:29 when saving, so the Wednesday trigger lands at 07:30 that day.
		clock(Calendar.WEDNESDAY, 7, 29, 0);
		saved(1000, 7, 30, 0, 1, 5); // every Wednesday, snooze 5 minutes
		assertEquals(List.of("Wed 07:30 repeating"), due());
		// Every screen is finished, so the alarm has to start the app from nothing.
		Host.screens().forEach(Activity::finish); // the app closed
		Host.settle();

		clock(Calendar.WEDNESDAY, 7, 30, 5);
		ring();
		assertTrue(Host.top() instanceof AlarmActivity);
		View ringing = Host.top().getWindow().getDecorView();
		// The alarm screen sits on top of the player it started, and the stream begins before the
		// user answers.
		assertTrue(Host.screens().get(Host.screens().size() - 2) instanceof RadioPlayer);
		assertEquals(Arrays.asList("AlarmClock", "Wake up", "07:30", "AM", "WGJZFM RADIO"), Arrays.asList(text(ringing, R.id.alarmconfirm_heading),
				text(ringing, R.id.alarmconfirm_label), text(ringing, R.id.alarmconfirm_time), text(ringing, R.id.alarmconfirm_ampm),
				text(ringing, R.id.alarmconfirm_stationlabel)));
		assertTrue(text(ringing, R.id.alarmconfirm_date).startsWith("Wednesday, "));
		await(() -> app().isPlaying());
		tap(ringing.findViewById(R.id.alarmconfirm_listenbtn));
		assertTrue(Host.top() instanceof RadioPlayer);
		assertTrue(app().isPlaying());

		// the repeating alarm comes back each minute and rings only in its own
		clock(Calendar.WEDNESDAY, 7, 31, 5);
		ring();
		assertTrue(Host.top() instanceof RadioPlayer);

		// ringing again over the open player, which takes it as a new intent and hears the stream once still
		clock(Calendar.WEDNESDAY, 7, 30, 20);
		ring();
		// A single receiver for the player's metadata broadcast shows that the second ring did not
		// register another one.
		assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent("com.cynomex.BROADCAST_PLAYER_META")).size());
		tap(Host.top().findViewById(R.id.alarmconfirm_snoozebtn));
		assertFalse(app().isPlaying());
		assertFalse(Host.screens().stream().anyMatch(s -> s instanceof RadioPlayer));
		// Snoozing stops the stream, closes the player and schedules a one-off at 07:35, five
		// minutes after the alarm time.
		assertTrue(due().contains("Wed 07:35"));

		clock(Calendar.WEDNESDAY, 7, 35, 5);
		// The snooze is picked out as the alarm with no interval, because peekNextScheduledAlarm
		// could return the repeating alarm instead.
		alarms().fireAlarm(alarms().getScheduledAlarms().stream().filter(a -> a.interval == 0).findFirst().get());
		Host.settle();
		assertTrue(Host.top() instanceof AlarmActivity);
		await(() -> app().isPlaying());
		tap(Host.top().findViewById(R.id.alarmconfirm_offbtn));
		assertFalse(app().isPlaying());
		// Off stops the stream and closes every screen.
		assertEquals(List.of(), Host.screens());

		// Back from the player the alarm opened, at the task's root, starts the app
		clock(Calendar.WEDNESDAY, 7, 30, 40);
		ring();
		tap(Host.top().findViewById(R.id.alarmconfirm_listenbtn));
		// The player opened by the alarm is the task root, so Back has nothing under it. The app's
		// home screen must come up instead.
		assertTrue(Host.top().isTaskRoot());
		back();
		assertTrue(Host.top() instanceof FeaturedView);
	}

	@Test
	public void sleepTimerStopsTheStreamAndTurnOffCancelsIt() {
		home();
		PlayerTest.play("Genres", "Jazz", "WGJZFM");
		PlayerTest.playerMenu("Sleep Timer");
		SleepTimerActivity timer = (SleepTimerActivity) Host.top();
		// The timer starts at 1 minute.
		assertEquals("1", ((TextView) timer.findViewById(R.id.sleeptimer_text)).getText().toString());
		// an eighth of a turn clockwise: 30 minutes
		View wheel = timer.findViewById(R.id.wheelMenu);
		float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f, r = Math.min(cx, cy) / 2;
		// Points on a circle of radius r around the wheel's centre, at about 0°, 25° and 45°
		// clockwise from the top. The last point is repeated so that UP lands where the last MOVE
		// did.
		drag(wheel, cx, cy - r, cx + r * 0.42f, cy - r * 0.91f, cx + r * 0.71f, cy - r * 0.71f, cx + r * 0.71f, cy - r * 0.71f);
		assertEquals("30", ((TextView) timer.findViewById(R.id.sleeptimer_text)).getText().toString());
		// The clock is pinned just before OK so that the timer's end reads as Wed 22:30.
		clock(Calendar.WEDNESDAY, 22, 0, 0);
		tap(timer.findViewById(R.id.okbtn));
		assertEquals(List.of("Wed 22:30"), due());

		PlayerTest.playerMenu("Sleep Timer");
		// The countdown may have passed a second, so either 30 : 00 or 29 : ss is accepted.
		assertTrue(((TextView) Host.top().findViewById(R.id.sleeptimer_timertext)).getText().toString().matches("(29 : [0-5]\\d|30 : 00)"));
		tap(Host.top().findViewById(R.id.sleeptimer_turnoff));
		assertEquals(List.of(), due());
		// Turning the timer off cancels its alarm and hides the countdown.
		assertEquals(View.INVISIBLE, Host.top().findViewById(R.id.sleeptimer_toplayout).getVisibility());
		clock(Calendar.WEDNESDAY, 22, 0, 0);
		tap(Host.top().findViewById(R.id.okbtn)); // 1 minute
		assertEquals(List.of("Wed 22:01"), due());

		assertTrue(app().isPlaying());
		clock(Calendar.WEDNESDAY, 22, 1, 0);
		// The timer's alarm stops the stream.
		ring();
		assertFalse(app().isPlaying());
	}

	@Test
	public void repeatTextNamesTheDaysItSchedules() {
		// At 07:10, 06:45 has already passed today, so "Never" schedules Thursday 06:45.
		clock(Calendar.WEDNESDAY, 7, 10, 0);
		String[][] cases = {
				{"0", "Never", "Thu 06:45"},
				{"3 4 5 6 7", "Weekdays", "Fri 06:45 repeating, Mon 06:45 repeating, Thu 06:45 repeating, Tue 06:45 repeating, Wed 06:45 repeating"},
				{"8 9", "Weekends", "Sat 06:45 repeating, Sun 06:45 repeating"},
				{"3 4 5 6 7 8 9", "Everyday", null},
				{"3 8", "Mon Sat", "Mon 06:45 repeating, Sat 06:45 repeating"},
				{"9", "Sun", "Sun 06:45 repeating"},
		};
		RPAlarmManager manager = new RPAlarmManager(app());
		for (String[] c : cases) {
			AlarmVO alarm = new AlarmVO();
			alarm.setAlarmKey(1000);
			alarm.setHours(6);
			alarm.setMins(45);
			alarm.setAlarmRepeatOptions(repeat(Arrays.stream(c[0].split(" ")).mapToInt(Integer::parseInt).toArray()));
			alarm.setRepeatString();
			// Each case's expected text doubles as the failure message, naming the case that
			// broke. "Everyday" is only checked for its text.
			assertEquals(c[1], alarm.getRepeatString());
			if (c[2] != null) {
				manager.enableAlarm(alarm, true);
				assertEquals(c[1], c[2], String.join(", ", due()));
				manager.enableAlarm(alarm, false);
				assertEquals(List.of(), due());
			}
		}
	}

	@Test
	public void nextTriggerTimeAndSnoozeTimes() {
		RPAlarmManager manager = new RPAlarmManager(app());
		AlarmVO alarm = new AlarmVO();
		alarm.setAlarmKey(1000);
		// a one-off time already past today rings tomorrow, a later one today; 12 AM is midnight, 12 PM noon
		clock(Calendar.WEDNESDAY, 8, 0, 0);
		// Each row is {hour, minute, ampm}. At Wed 08:00: 7:30 AM has passed, so it goes to Thu
		// 07:30. 9:00 PM is Wed 21:00. 12 AM is Thu 00:00, and 12 PM is Wed 12:00.
		int[][] times = {{7, 30, 0}, {9, 0, 1}, {12, 0, 0}, {12, 0, 1}};
		for (int[] t : times) {
			// A new key for each time keeps the four as four scheduled alarms.
			alarm.setAlarmKey(alarm.getAlarmKey() + 10);
			alarm.setHours(t[0]);
			alarm.setMins(t[1]);
			alarm.setAmpm(t[2]);
			manager.enableAlarm(alarm, true);
		}
		assertEquals(Arrays.asList("Thu 00:00", "Thu 07:30", "Wed 12:00", "Wed 21:00"), due());
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
		}

		// snooze 5, 10, 15 minutes from the ring, over midnight and the week's end too
		clock(Calendar.SATURDAY, 23, 58, 10);
		List<String> snoozed = new ArrayList<>();
		for (int snooze = 1; snooze <= 3; snooze++) {
			alarm.setAlarmSnooze(snooze);
			manager.snoozeAlarm(alarm);
			snoozed.addAll(due());
		}
		// due() returns one entry after each call, so each snooze of the same alarm replaces the
		// one before it.
		assertEquals(Arrays.asList("Sun 00:03", "Sun 00:08", "Sun 00:13"), snoozed);

		// the sleep timer over the week's end
		manager.addSleepTimer(30);
		// The sleep timer is scheduled alongside the snooze, 30 minutes from 23:58, and does not
		// replace it.
		assertEquals(Arrays.asList("Sun 00:13", "Sun 00:28"), due());
	}

	@Test
	public void twelveOnTheWheelIsTheClocksTwelveAndIsStoredAsMidnightOrNoon() {
		home();
		clock(Calendar.WEDNESDAY, 12, 20, 0);
		tap("Alarm");
		for (int ampm = 0; ampm <= 1; ampm++) {
			tap(Host.top().findViewById(R.id.alarm_addbtn));
			AddAlarmActivity add = (AddAlarmActivity) Host.top();
			// At 12:20 PM the hour wheel opens on item 11, which is 12.
			assertEquals(12 - 1, ((WheelView) add.findViewById(R.id.alarm_hour)).getCurrentItem());
			tap(add.findViewById(R.id.row_station));
			tapRow("Grand Rapids, MI");
			tap("WGJZFM");
			((WheelView) add.findViewById(R.id.alarm_hour)).setCurrentItem(12 - 1);
			((WheelView) add.findViewById(R.id.alarm_mins)).setCurrentItem(5);
			((WheelView) add.findViewById(R.id.alarm_ampm)).setCurrentItem(ampm);
			tap(add.findViewById(R.id.alarm_okbtn));
		}
		List<Long> times = stored().stream().map(AlarmVO::getAlarmTime).sorted().collect(Collectors.toList());
		// Stored times are milliseconds from midnight. 12:05 AM is 300,000 and 12:05 PM is
		// 43,500,000.
		assertEquals(Arrays.asList(5 * 60 * 1000L, (12 * 60 + 5) * 60 * 1000L), times);
	}

	@Test
	public void editingAnAlarmWhoseStationLeftTheListAsksForAStation() {
		home();
		saved(1000, 6, 45, 0, 0, 3);
		// With the station gone from the app's list, the edit screen falls back to "Select".
		app().getStationsList().remove("WGJZFM");
		tap("Alarm");
		tapRow(Host.top().findViewById(R.id.alarmlistview), 0);
		assertTrue(Host.top() instanceof AddAlarmActivity);
		assertEquals("Select", chosen(R.id.row_station));
	}

	@Test
	public void anAlarmHoldsTheWakeLockTillThePlayerTakesItAndKeepsOneBanner() {
		home();
		RadioPlayer player = PlayerTest.play("Genres", "Jazz", "WGJZFM");
		ViewGroup sponsor = player.findViewById(R.id.radioView_sponsorlayout);
		assertEquals(1, sponsor.getChildCount());
		clock(Calendar.WEDNESDAY, 7, 29, 0);
		saved(1000, 7, 30, 0, 1, 5);

		clock(Calendar.WEDNESDAY, 7, 30, 5);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		// Running only the main looper lets the broadcast receiver run before the player starts,
		// so the wake lock is still held at this point.
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the receiver has run, the player has not yet
		assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
		Host.settle();
		assertTrue(Host.top() instanceof AlarmActivity);
		// Once the player has taken the alarm, the wake lock is released.
		assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
		// the player took the alarm as a new intent: its banner is replaced, not added to
		assertEquals(1, sponsor.getChildCount());
	}

	@Test
	public void aTimerSetOverARunningOneStaysShownWhenTheOldOneWouldHaveEnded() {
		home();
		PlayerTest.play("Genres", "Jazz", "WGJZFM");
		PlayerTest.playerMenu("Sleep Timer");
		tap(Host.top().findViewById(R.id.okbtn)); // 1 minute
		PlayerTest.playerMenu("Sleep Timer"); // counting that minute down
		SleepTimerActivity timer = (SleepTimerActivity) Host.top();
		View wheel = timer.findViewById(R.id.wheelMenu);
		float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f, r = Math.min(cx, cy) / 2;
		drag(wheel, cx, cy - r, cx + r * 0.42f, cy - r * 0.91f, cx + r * 0.71f, cy - r * 0.71f, cx + r * 0.71f, cy - r * 0.71f);
		tap(timer.findViewById(R.id.okbtn)); // 30 minutes instead
		// Seventy seconds takes the clock past where the first 1-minute timer would have ended.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(70));
		Host.settle();

		PlayerTest.playerMenu("Sleep Timer");
		// The 30-minute timer is still counting, so the countdown stays visible.
		assertEquals(View.VISIBLE, Host.top().findViewById(R.id.sleeptimer_toplayout).getVisibility());
	}
}
