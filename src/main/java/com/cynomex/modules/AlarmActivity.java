/*
 * Confirmation screen for a ringing alarm. onCreate shows the label, today's date, the alarm time,
 * AM/PM and the station mount ID, taken from the ALARM_DATA and STATION_DATA extras, which must
 * both be present. Each button closes the screen with RESULT_OK and an ALARMDIALOG_RESULT code for
 * the caller: 2 to listen, 1 to turn off, 3 to snooze. Off and snooze also send a stop action to
 * StreamService, and snooze asks RPAlarmManager to reschedule the alarm.
 */
package com.cynomex.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.data.AlarmVO;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.services.StreamService;
import com.cynomex.utils.RPAlarmManager;

import java.util.Calendar;

public class AlarmActivity extends RadioPupActivity implements View.OnClickListener{

	private RPAlarmManager alarmManager;
	private DBAdapter db;
	
	private StationInfo stationInfo;
	private AlarmVO alarmInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appObj.setGAScreenTracking("Sleep Timer Screen");		
		setContentView(R.layout.alarm_confirmation);
		
		alarmManager = new RPAlarmManager(this);
		
		//get data
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			alarmInfo   = extras.getParcelable("ALARM_DATA");
			stationInfo = extras.getParcelable("STATION_DATA");
		}
		
		//setup dialog box	
		String headerStr = "Alarm<font color=#CEFB3C>Clock</font>";
		((TextView)findViewById(R.id.alarmconfirm_heading)).setText(Html.fromHtml(headerStr));		
		
		//label
		((TextView)findViewById(R.id.alarmconfirm_label)).setText(alarmInfo.getAlarmLabel());
		
		//date
		Calendar calendar = Calendar.getInstance();
		// Full weekday, full month name and the day of the month without a leading zero, in the
		// default locale.
		String dateStr = String.format("%1$tA, %1$tB %1$te",calendar);
		((TextView)findViewById(R.id.alarmconfirm_date)).setText(dateStr);
			
		//time
		String timeStr  = (alarmInfo.getHours() < 10?"0":"") +alarmInfo.getHours()+":"+
						  (alarmInfo.getMins()  < 10?"0":"") +alarmInfo.getMins();
		((TextView)findViewById(R.id.alarmconfirm_time)).setText(timeStr);
		
		//ampm
		String ampmStr  = alarmInfo.getAmpm()==0?"AM":"PM";
		((TextView)findViewById(R.id.alarmconfirm_ampm)).setText(ampmStr);
		
		String stationLabelStr = stationInfo.mountID()+" <font color=#CEFB3C>RADIO</font>";
		((TextView)findViewById(R.id.alarmconfirm_stationlabel)).setText(Html.fromHtml(stationLabelStr));
	
		findViewById(R.id.alarmconfirm_listenbtn).setOnClickListener(this);
		findViewById(R.id.alarmconfirm_offbtn).setOnClickListener(this);
		findViewById(R.id.alarmconfirm_snoozebtn).setOnClickListener(this);
		
		// A snooze index of 0 hides the snooze button, so only listen and off remain.
		if(alarmInfo.getAlarmSnooze() == 0){
			findViewById(R.id.alarmconfirm_snoozebtn).setVisibility(View.GONE);
		}
		
		db = DBAdapter.sharedManager();
	}
	

	@Override
	public void onClick(View v) {
		Intent returnIntent = new Intent();
		
		switch (v.getId()) {
		
		case R.id.alarmconfirm_listenbtn:				
			returnIntent.putExtra("ALARMDIALOG_RESULT", 2);
			break;
			
		case R.id.alarmconfirm_offbtn:				
			// Stops the stream before the caller is told the alarm is off.
			Intent stopIntent = new Intent(this, StreamService.class);			
				   stopIntent.setAction("com.cynomex.ACTION_PLAYER_STOP");
			startService(stopIntent);			
			returnIntent.putExtra("ALARMDIALOG_RESULT", 1);	
			break;
			
		case R.id.alarmconfirm_snoozebtn:
			Intent snoozeStopIntent = new Intent(this, StreamService.class);			
				   snoozeStopIntent.setAction("com.cynomex.ACTION_PLAYER_STOP");
			startService(snoozeStopIntent);	
			returnIntent.putExtra("ALARMDIALOG_RESULT", 3);
			alarmManager.snoozeAlarm(alarmInfo);
			break;
		}
				
		setResult(RESULT_OK,returnIntent);
		finish();
	}
}
