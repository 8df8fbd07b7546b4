/*
 * Schedules broadcasts to AlarmReceiver through the system AlarmManager for stored alarms, snoozes
 * and a sleep timer. An alarm's repeat-option list is expanded into one PendingIntent per selected
 * index, with a request code of the alarm key plus the weekday for weekly days, or the bare key
 * for a one-shot. enableAlarm(false) rebuilds those same actions and request codes to cancel them,
 * and enableAlarm(true) reschedules through the same expansion insertAlarm uses. insertAlarm
 * schedules first and then writes the row through the DBAdapter it is given.
 */
package com.cynomex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import com.cynomex.data.AlarmVO;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.services.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public class RPAlarmManager {

	/**
	 * Context used to build every Intent and PendingIntent and to fetch AlarmManager, kept for the
	 * life of this object.
	 */
	private Context context;

	public RPAlarmManager(Context context) {
		super();
		this.context = context;
	}
	
	//SETTING FIRST ALARM BASED ON SELECTED DAYS 
	public void insertAlarm(DBAdapter dbAdapter,AlarmVO alarmVORef, StationInfo station, boolean isNew){
		// Scheduling happens before the database write; the adapter is opened and closed around
		// the single insert, so the caller passes it closed.
		setAlarm(alarmVORef, "TRIGGER_ALARM");
		dbAdapter.open();
		dbAdapter.insertAlarm(alarmVORef, station, isNew);
		dbAdapter.close();						
	}
	
	private void setAlarm(AlarmVO alarmVORef, String action) {
		ArrayList<Integer> repeatOptions = alarmVORef.getAlarmRepeatOptions();

		// An empty list gets a single 1 added to the list the getter returned, which selects index
		// 0, so an alarm with no chosen days is scheduled as a one-shot.
		if(repeatOptions.size() == 0){
			repeatOptions.add(1);
		}
		// Index 0 is the one-shot case and 3 to 9 are weekdays, with 8 Saturday and 9 Sunday. A
		// value of 1 means selected, and any other index is ignored.
		for (int i = 0; i < repeatOptions.size(); i++) {
			if(repeatOptions.get(i) == 1){
				switch (i) {
				case 0:									
					// Daily			
					addAlarmForday(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), alarmVORef, false,action);
					break;
				case 8:									
					// Sat
					addAlarmForday(Calendar.SATURDAY, alarmVORef, true,action);
					break;
				case 9:									
					// Sun
					addAlarmForday(Calendar.SUNDAY, alarmVORef, true,action);
					break;
				case 3:									
					// Mon
					addAlarmForday(Calendar.MONDAY, alarmVORef, true,action);
					break;
				case 4:	
					// Tues
					addAlarmForday(Calendar.TUESDAY, alarmVORef, true,action);
					break;
				case 5:									
					// Wed
					addAlarmForday(Calendar.WEDNESDAY, alarmVORef, true,action);
					break;
				case 6:									
					// Thur
					addAlarmForday(Calendar.THURSDAY, alarmVORef, true,action);
					break;
				case 7:									
					// Fri
					addAlarmForday(Calendar.FRIDAY, alarmVORef, true,action);
					break;
				}
			}
		}
	}

	/**
	 * The minutes are added to the current time, then split back into 12-hour fields because
	 * addAlarmForday reads hours and AM/PM. At 11:50 PM with limit 20 this gives hour 0, AM,
	 * minute 10 on the next weekday.
	 */
	public void addSleepTimer(int limit){
		Calendar calendarNow = Calendar.getInstance();
		calendarNow.add(Calendar.MINUTE, limit);
		AlarmVO alarmVORef = new AlarmVO();
		alarmVORef.setHours(calendarNow.get(Calendar.HOUR));
		alarmVORef.setAmpm(calendarNow.get(Calendar.AM_PM));
		alarmVORef.setMins(calendarNow.get(Calendar.MINUTE));
		// Fixed request code shared with cancelSleepTimer; with the same action and code a new
		// sleep timer replaces the earlier one instead of adding a second.
		alarmVORef.setAlarmKey(3470);
		addAlarmForday(calendarNow.get(Calendar.DAY_OF_WEEK), alarmVORef, false, "SLEEP_TIMER");
	}

	/** Cancels the pending sleep timer: the intent matches the one addSleepTimer scheduled. */
	public void cancelSleepTimer(){
		Intent alarmIntent = new Intent(context, AlarmReceiver.class).setAction("SLEEP_TIMER");
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(PendingIntent.getBroadcast(context, 3470, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	public void addAlarmForday(int day,AlarmVO alarmVORef, boolean isRepeat,String action){

		Calendar calendarNow = Calendar.getInstance();
		// Stored hours run 1 to 12 while Calendar.HOUR runs 0 to 11, so 12 maps to 0; with ampm 0
		// that gives 00:xx, and with ampm 1 it gives 12:xx.
		calendarNow.set(Calendar.HOUR,(alarmVORef.getHours() == 12)?0:alarmVORef.getHours());
		calendarNow.set(Calendar.AM_PM,(alarmVORef.getAmpm() == 0)?Calendar.AM:Calendar.PM);
		calendarNow.set(Calendar.MINUTE, alarmVORef.getMins());
		calendarNow.set(Calendar.SECOND,0);
		// Setting the weekday moves within the calendar's current week, so the result can fall
		// before today; only one-shots are rolled forward below.
		calendarNow.set(Calendar.DAY_OF_WEEK, day);			
		// A one-off time already past (earlier today, or a day of this week before today) rings
		// the next time it comes; AlarmReceiver drops a broadcast delivered in another minute.
		while(!isRepeat && calendarNow.before(Calendar.getInstance())){
			calendarNow.add(Calendar.DATE, 1);
		}

		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		alarmIntent.setAction(action);
		int key = alarmVORef.getAlarmKey();
		// Weekly alarms add the weekday (1 to 7) so each day has its own PendingIntent, e.g. key
		// 100 on Monday (2) gives request code 102, while the ALARM_KEY extra still carries 100.
		if(isRepeat){
			key+= calendarNow.get(Calendar.DAY_OF_WEEK);
		}
		alarmIntent.putExtra("ALARM_HOUR", calendarNow.get(Calendar.HOUR));
		alarmIntent.putExtra("ALARM_AMPM", calendarNow.get(Calendar.AM_PM));
		alarmIntent.putExtra("ALARM_MINUTE", calendarNow.get(Calendar.MINUTE));
		alarmIntent.putExtra("ALARM_DAY_OF_WEEK", calendarNow.get(Calendar.DAY_OF_WEEK));
		alarmIntent.putExtra("ALARM_KEY", alarmVORef.getAlarmKey());
		PendingIntent pi = PendingIntent.getBroadcast(context, key , alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if(!isRepeat){
			mgr.set(AlarmManager.RTC_WAKEUP, calendarNow.getTimeInMillis(), pi);
		}
		else{	
			// Repeats every minute from the first trigger time, and the extras carry the target
			// hour, minute and weekday with each delivery.
			mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendarNow.getTimeInMillis(),DateUtils.MINUTE_IN_MILLIS, pi);
		}
		Log.d("Testing", "alarm manager set");
	}

	/**
	 * With state false, this rebuilds each PendingIntent that setAlarm would have made and cancels
	 * it; with state true, it schedules them all again.
	 */
	public void enableAlarm(AlarmVO alarmVORef, boolean state){

		if(state == false){
			AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(context, AlarmReceiver.class);
			alarmIntent.setAction("TRIGGER_ALARM");
			
			ArrayList<Integer> repeatOptions = alarmVORef.getAlarmRepeatOptions();
			if(repeatOptions.size() == 0){
				repeatOptions.add(1);
			}
			
			for (int i = 0; i < repeatOptions.size(); i++) {
				
				// An unselected index leaves isRepeat false, so it also cancels under the bare
				// key, the same request code a one-shot uses.
				int day = 0; 
				boolean isRepeat = false;
				if(repeatOptions.get(i) == 1){
					switch (i) {
					
					case 0:									
						// Daily	
						day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
						break;
					case 8:									
						// Sat
						day = Calendar.SATURDAY;
						isRepeat = true;
						break;
					case 9:									
						// Sun
						day = Calendar.SUNDAY;
						isRepeat = true;
						break;
					case 3:									
						// Mon
						day = Calendar.MONDAY;
						isRepeat = true;
						break;
					case 4:	
						// Tues
						day = Calendar.TUESDAY;
						isRepeat = true;
						break;
					case 5:									
						// Wed
						day = Calendar.WEDNESDAY;
						isRepeat = true;
						break;
					case 6:									
						// Thur
						day = Calendar.THURSDAY;
						isRepeat = true;
						break;
					case 7:									
						// Fri
						day = Calendar.FRIDAY;
						isRepeat = true;
						break;
					}
				}

				Calendar calendarNow = Calendar.getInstance();
				calendarNow.set(Calendar.HOUR,(alarmVORef.getHours() == 12)?0:alarmVORef.getHours());
				calendarNow.set(Calendar.AM_PM,(alarmVORef.getAmpm() == 0)?Calendar.AM:Calendar.PM);
				calendarNow.set(Calendar.MINUTE, alarmVORef.getMins());
				calendarNow.set(Calendar.SECOND,0);
				calendarNow.set(Calendar.DAY_OF_WEEK, day);

				// The key must match addAlarmForday exactly, because a PendingIntent is matched on
				// action, component and request code, and extras play no part.
				int key = alarmVORef.getAlarmKey();
				
				if(isRepeat){
					key+= calendarNow.get(Calendar.DAY_OF_WEEK);
				}
				alarmIntent.putExtra("ALARM_HOUR", calendarNow.get(Calendar.HOUR));
				alarmIntent.putExtra("ALARM_AMPM", calendarNow.get(Calendar.AM_PM));
				alarmIntent.putExtra("ALARM_MINUTE", calendarNow.get(Calendar.MINUTE));
				alarmIntent.putExtra("ALARM_DAY_OF_WEEK", calendarNow.get(Calendar.DAY_OF_WEEK));
				alarmIntent.putExtra("ALARM_KEY", alarmVORef.getAlarmKey());
				PendingIntent pi = PendingIntent.getBroadcast(context, key , alarmIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
				
				// Cancelling in AlarmManager removes the schedule, and cancelling the
				// PendingIntent itself makes a later getBroadcast create a fresh one.
				mgr.cancel(pi);
				pi.cancel();
			}
		}
		else{
			setAlarm(alarmVORef, "TRIGGER_ALARM");
		}
	}

	public void snoozeAlarm(AlarmVO alarmVORef){

		// Snooze settings 1, 2 and 3 give 5, 10 and 15 minutes; any other value leaves the
		// duration at 0.
		int duration = 0;
		switch (alarmVORef.getAlarmSnooze()) {
		case 1:
			duration = 5;
			break;
		case 2:
			duration = 10;
			break;
		case 3:
			duration = 15;
			break;
		}
		Calendar calendarNow = Calendar.getInstance();
		calendarNow.add(Calendar.MINUTE, duration);
		int hours = calendarNow.get(Calendar.HOUR);
		int mins = calendarNow.get(Calendar.MINUTE);
		int ampm = calendarNow.get(Calendar.AM_PM);
		// The caller's AlarmVO is overwritten with the snooze time and keeps its own key, so as a
		// one-shot it reuses the bare-key request code.
		alarmVORef.setHours(hours);
		alarmVORef.setMins(mins);
		alarmVORef.setAmpm(ampm);		
		addAlarmForday(calendarNow.get(Calendar.DAY_OF_WEEK), alarmVORef, false,"TRIGGER_ALARM");
	}
}
