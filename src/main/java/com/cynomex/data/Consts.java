package com.cynomex.data;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fixed values shared by the screens.
 */
public class Consts {
	public static final String FLURRY_KEY = "RADIOPUP_ANDROID";
	/** DFP network id, the first part of every ad unit path. */
	public static final String DFP_PUBLISHERID = "1000";

	/** Request codes; answers are told apart by their action. */
	public static final int RETURN_CODE = 200;
	public static final int QUIT_CODE = 201;

	/** Scaled pixels per sp, set at start by RadioPup. */
	public static int sp = 1;

	/**
	 * One entry per repeat flag of AlarmVO: 0 no repeat, 1 Monday to Friday, 2 Saturday and
	 * Sunday, 3 to 9 the days from Monday to Sunday.
	 */
	public static final ArrayList<String> Alarm_RepeatArr = new ArrayList<String>(Arrays.asList(
			"Never", "Weekdays", "Weekends", "Every Monday", "Every Tuesday", "Every Wednesday",
			"Every Thursday", "Every Friday", "Every Saturday", "Every Sunday"));

	/** Index 0 is no snooze; 1, 2 and 3 snooze for 5, 10 and 15 minutes. */
	public static final ArrayList<String> Alarm_SnoozeArr = new ArrayList<String>(Arrays.asList(
			"None", "5 Minutes", "10 Minutes", "15 Minutes"));

	/** Names of the raw sounds bark, getup, airport and clock, in that order. */
	public static final ArrayList<String> Alarm_SoundArr = new ArrayList<String>(Arrays.asList(
			"Bark", "Get Up", "Airport", "Clock"));
}
