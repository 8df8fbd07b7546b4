/*
 * Handles alarm broadcasts: for "TRIGGER_ALARM" it loads the station and alarm records for the
 * alarm key from the database and checks that the hour, minute, AM/PM and weekday extras match the
 * current clock. On a match it takes a wake lock and starts RadioPlayer with those records;
 * "SLEEP_TIMER" instead sends StreamService a stop command. The wake lock lives in a static field,
 * so acquireWakeLock and releaseWakeLock can be called from different components and at different
 * times.
 */
package com.cynomex.services;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import com.cynomex.data.AlarmVO;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.radio.RadioPlayer;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String logTag = "Radiopup";
	/**
	 * Static so the lock outlives this receiver instance, which only lives for one onReceive call.
	 */
	private static WakeLock wakeLock;
	private NotificationManager manager;
	public static final int PAUSE = 2;

	public AlarmReceiver() {
	}

	/**
	 * Any lock this field still holds is released first, so repeated alarms leave this field
	 * holding at most one lock. The lock has no timeout and is held until releaseWakeLock is
	 * called.
	 */
	public static void acquireWakeLock(Context ctx) {
		if (wakeLock != null)
			wakeLock.release();
		PowerManager pm = (PowerManager) ctx
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "aqs_wake_lock");
		wakeLock.acquire();
	}

	@SuppressWarnings("deprecation")
	public static void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();

		}
		wakeLock = null;
	}

	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i(logTag, "Received intent: " + intent.toString());
		String actionType = intent.getAction();
		if (actionType != null) {
			// Start the alarm
			if (actionType.equals("TRIGGER_ALARM")) {
					Log.d("RadioPup - AlarmManager", "RECIEVED An Alarm");
					
					// A missing ALARM_KEY extra reads as 0.
					int alarmKey = intent.getExtras().getInt("ALARM_KEY");
					Log.i(logTag, "Alarm KEY :" + alarmKey);
					DBAdapter dbAdapter = DBAdapter.sharedManager();
					dbAdapter.open();
					StationInfo stationData = dbAdapter
							.getAlarmStationInfo(alarmKey);

					ActivityManager am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> runningTask = am
							.getRunningTasks(Integer.MAX_VALUE);

					// Get the alarm information from the Database.
					AlarmVO alarm = dbAdapter.getAlarmInfo(alarmKey);
					Log.d("Testing", "CODY KEY RECEIVED:"+alarmKey);
					

					// Each missing extra defaults to 0.
					int hour = intent.getIntExtra("ALARM_HOUR", 0);
					int period = intent.getIntExtra("ALARM_AMPM", 0);
					int minute = intent.getIntExtra("ALARM_MINUTE", 0);
					int dayofweek = intent.getIntExtra("ALARM_DAY_OF_WEEK", 0);

					/* Create a calendar object set to the time the alarm was scheduled for */
					Calendar alarmCalendar = Calendar.getInstance();
					// Calendar.HOUR is the 12-hour field (0 to 11), so the hour only has meaning
					// together with AM_PM. This calendar is only used for logging.
					alarmCalendar.set(Calendar.HOUR, hour);
					alarmCalendar.set(Calendar.AM_PM, period);
					alarmCalendar.set(Calendar.MINUTE, minute);
					alarmCalendar.set(Calendar.DAY_OF_WEEK, dayofweek);
					alarmCalendar.set(Calendar.SECOND, 0);
					
					Calendar calendar = Calendar.getInstance();     
					calendar.set(Calendar.SECOND, 0);
					
					int chour = calendar.get(Calendar.HOUR);
					int cperiod = calendar.get(Calendar.AM_PM);
					int cminute = calendar.get(Calendar.MINUTE);
					int cdayofweek = calendar.get(Calendar.DAY_OF_WEEK);
					
					//Alarm Calendar info
					Log.i(logTag, "Alarm cal : "+alarmCalendar.getTime());
					
					//Current Calendar info
					Log.i(logTag, "CurrentCal cal : "+calendar.getTime());
					Log.i(logTag, "Comparison : "+calendar.compareTo(alarmCalendar));
					
					// The alarm fires only in the exact scheduled minute. For example, extras of
					// hour 7, period 0 (AM), minute 30 and day 2 match a Monday at 7:30 AM; if
					// delivery slips to 7:31, the minutes differ and the broadcast is dropped.
					if ((hour != chour)||(minute != cminute)
							|| (period != cperiod)||(dayofweek != cdayofweek)
							) {
						return;
					}else{

						// Acquire a wakelock so the app can wake up the phone. The activity starts
						// later, so RadioPlayer releases it once it is up.
						acquireWakeLock(context);

						Log.i(logTag, "Starting the RadioPlayer Activity");
						Intent playerIntent = new Intent(context,RadioPlayer.class);
						playerIntent.putExtra("FROM_ALARM",true);
						playerIntent.putExtra("STATION_DATA", (Parcelable) stationData);
						playerIntent.putExtra("ALARM_DATA", alarm);
						playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						playerIntent.putExtra("SHOW_ALARMDIALOG", true);
						// Both records are already loaded, so the database can be closed before
						// the activity starts.
						dbAdapter.close();
						context.startActivity(playerIntent);
					}

			} else if (actionType.equals("SLEEP_TIMER")) {
				// The sleep timer reuses the stop action that the notification's stop button also
				// sends.
				Intent playbackIntent = new Intent(context,StreamService.class);
				playbackIntent
						.setAction("com.cynomex.ACTION_PLAYER_STOP");
				context.startService(playbackIntent);
			} 
		}
	}
	
	
	/**
	 * Matches only a process whose name is exactly "com.cynomex".
	 */
	public boolean isProcessRunning(Context context)
    {
        // Walks the running process list in order and stops at the first name that matches.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++)
        {
            if (procInfos.get(i).processName.equals("com.cynomex"))
            {
                return true;
            }
        }

        return false;
    }
}
