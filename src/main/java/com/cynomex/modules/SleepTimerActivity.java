/*
 * Lets the user pick a sleep-timer length in minutes on an eight-slot wheel, then schedules it
 * through RPAlarmManager and stores a set flag, the length and the absolute end time in shared
 * data. When a timer is already stored, opening the screen shows a per-second countdown to that
 * end time. The turn-off button cancels the alarm, stops the countdown and clears the stored
 * values. The wheel position indexes sleeptimer directly, so the wheel's division count and the
 * array length must match.
 */
package com.cynomex.modules;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.anupcowkur.wheelmenu.WheelMenu;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.utils.RPAlarmManager;

import java.text.DecimalFormat;
import java.util.Calendar;

public class SleepTimerActivity extends RadioPupActivity {

	/**
	 * Minutes for each wheel slot: slot i maps to sleeptimer[i], and the last slot is 1 minute.
	 */
	final int[] sleeptimer = { 120, 105, 90, 75, 60, 45, 30, 1 };
	/**
	 * Until the wheel changes, position 7 is used, so OK without turning schedules 1 minute.
	 */
	protected int timerPosition = 7;
	private RPAlarmManager rpAlarmManager;
	private TextView timeLeft;
	private long sleepTime;
	private CountDownTimer countdownTimer;
	private WheelMenu wheelMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleeptimer);
		timeLeft = findViewById(R.id.sleeptimer_timertext);
		findViewById(R.id.sleeptimer_turnoff).setOnClickListener(this);
		
		if(appObj.getSharedData("SHAREDPREF_SLEEPTIMER_SET")){
			findViewById(R.id.sleeptimer_toplayout).setVisibility(View.VISIBLE);
			sleepTime = appObj.getSharedLong("SHAREDPREF_SLEEPTIMER_TILLTIME");
			Calendar calender = Calendar.getInstance();
			Calendar diffCalender = Calendar.getInstance();
			diffCalender.setTimeInMillis(sleepTime);
			// Remaining milliseconds equal the stored end minus now, e.g. end 10:30 and now 10:28
			// give 120000. An end already past gives a non-positive length, which CountDownTimer
			// finishes immediately, so onFinish clears the stored state.
			long lDiff = diffCalender.getTimeInMillis() - calender.getTimeInMillis();
			
			countdownTimer = new CountDownTimer(lDiff,1000){

				@Override
				public void onTick(long millisUntilFinished) {
					
					// For example, 125000 ms becomes 125 s, which is 2 minutes and 5 seconds,
					// shown as "2 : 05" because the "00" format pads the seconds.
					long secondsLeft = millisUntilFinished/1000;
					long mn = secondsLeft/60;
					long sc = secondsLeft%60;
					DecimalFormat decforseconds = new DecimalFormat("00");
					String strSecond = decforseconds.format(sc);
					timeLeft.setText(mn + " : "+ strSecond);
				}
				
				@Override
				public void onFinish() {
					stopCountDownTimer();
				}
			}.start();
		}
		
		rpAlarmManager = new RPAlarmManager(this);
		wheelMenu = findViewById(R.id.wheelMenu);
		// Eight divisions match the eight entries of sleeptimer.
		wheelMenu.setDivCount(8);
		wheelMenu.setAlternateTopDiv(7);
		wheelMenu.setWheelImage(R.drawable.wheel);
		wheelMenu.setWheelChangeListener(new WheelMenu.WheelChangeListener() {

			@Override
			public void onSelectionChange(int position) {
				timerPosition = position;
				Log.i(LOG_TAG, "Selected position:" + position);
				TextView txtTime = findViewById(R.id.sleeptimer_text);
				txtTime.setText(""+sleeptimer[position]);
			}
		});
		((TextView) findViewById(R.id.sleeptimer_text))
				.setText("" + sleeptimer[timerPosition]);
		findViewById(R.id.okbtn).setOnClickListener(this);
		findViewById(R.id.cancelbtn).setOnClickListener(this);
	}

	/**
	 * Cancels only the on-screen countdown, not the alarm; the turn-off path cancels the alarm
	 * first. It then zeroes the stored values and hides the countdown row.
	 */
	protected void stopCountDownTimer() {
		if(countdownTimer != null)
			countdownTimer.cancel();
		appObj.setSharedData("SHAREDPREF_SLEEPTIMER_SET", Boolean.valueOf(false));
		appObj.setSharedData("SHAREDPREF_SLEEPTIMER_TIME", 0);
		appObj.setSharedData("SHAREDPREF_SLEEPTIMER_TILLTIME", 0);
		findViewById(R.id.sleeptimer_toplayout).setVisibility(View.INVISIBLE);
		
	}

	/** The countdown goes with the screen; a reopened screen counts down to the stored time again. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(countdownTimer != null)
			countdownTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.okbtn:
				setSleepTimer();
			break;
		case R.id.cancelbtn:
				finish();
			break;
		case R.id.sleeptimer_turnoff:
			rpAlarmManager.cancelSleepTimer();
			stopCountDownTimer();
			break;
		}
	}

	private void setSleepTimer() {
		 // The end time is counted from the moment OK is pressed, e.g. 30 chosen at 10:00 stores
		 // the millisecond value of 10:30, which onCreate reads back on the next visit.
		 rpAlarmManager.addSleepTimer(sleeptimer[timerPosition]);
		 appObj.setSharedData("SHAREDPREF_SLEEPTIMER_SET", Boolean.valueOf(true));
		 appObj.setSharedData("SHAREDPREF_SLEEPTIMER_TIME", sleeptimer[timerPosition]);
		 Calendar c = Calendar.getInstance();
		 c.add(Calendar.MINUTE, sleeptimer[timerPosition]);
		 Log.i(LOG_TAG, "Time:"+c.getTime());
		 appObj.setSharedData("SHAREDPREF_SLEEPTIMER_TILLTIME", c.getTimeInMillis());
		 
		 finish();
	}

}
