/*
 * Lets the user create or edit an alarm. onCreate reads an optional AlarmVO, an edit flag and a
 * list position from the intent extras, fills the option rows and the hour, minute and AM/PM
 * wheels, and keeps the current choices in fields. Tapping a row opens a picker with
 * startActivityForResult, and onActivityResult writes the picked value back into those fields and
 * the row text. The OK button runs setAlarm, which requires a station, copies the fields and wheel
 * positions into the AlarmVO, has RPAlarmManager store and schedule it, and returns the alarm to
 * the caller as the activity result.
 */
package com.cynomex.modules;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynomex.CustomDialog.AlarmLabelDialog;
import com.cynomex.CustomDialog.RPErrorDialog;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.AlarmAMPMAdapter;
import com.cynomex.data.AlarmVO;
import com.cynomex.data.Consts;
import com.cynomex.data.SelectionItemVO;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.utils.RPAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class AddAlarmActivity extends RadioPupActivity implements View.OnClickListener{

	//UI
	private View rowLabel, rowRepeat, rowStation, rowSound, rowSnooze;	
	private ListView alarmListView;		
	private WheelView hoursWheel, minsWheel, ampmWheel;
	
	//data
	private int selectedSound, selectedSnooze;
	/**
	 * Picker data built from the Consts string lists; an item's position is the index kept in
	 * selectedSound, selectedSnooze or the repeat flags.
	 */
	private	ArrayList<SelectionItemVO> soundArr, snoozeArr, repeatArr;
	/**
	 * One 0/1 flag per repeat option, in the order of repeatArr; it is replaced by the list the
	 * repeat picker returns.
	 */
	private ArrayList<Integer> selectedRepeat 	= new ArrayList<Integer>();;	
	private String selectedLabel 				= "";	
	private StationInfo selectedStation;
	private AlarmVO alarmVO;
	/**
	 * Position of the alarm in the caller's list, -1 when the caller passed none; it is handed
	 * back unchanged in the result.
	 */
	private int alarmIndex;
	/**
	 * True only when the ALARM_MODE extra equals UPDATE_MODE. It makes the wheels start at the
	 * saved time, and makes setAlarm disable the stored alarm first and keep its key.
	 */
	private boolean updateMode = false;	
	
	//alarm
	private RPAlarmManager rpAlarmManager;
	private DBAdapter db;
	
	private MediaPlayer mediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_addalarm);
		
		appObj.setGAScreenTracking("Alarm Add/Edit Screen");
		
		rpAlarmManager = new RPAlarmManager(this);
				
		Bundle extras = getIntent().getExtras();
		// Extras are optional: without them, or without DATA, a new alarm with the default label
		// is set up.
		if(extras != null){
			alarmVO 	= extras.getParcelable("DATA");
			alarmIndex 	= extras.getInt("SELECTED_INDEX", -1);
			
			if(extras.containsKey("ALARM_MODE")){
				updateMode = extras.getString("ALARM_MODE").equals("UPDATE_MODE");				
			}
		}
		if(alarmVO != null){
			selectedLabel  = alarmVO.getAlarmLabel();
			selectedRepeat = alarmVO.getAlarmRepeatOptions();
			selectedSnooze = alarmVO.getAlarmSnooze(); 
			selectedSound  = alarmVO.getAlarmSound();
			
			HashMap stationsList = appObj.getStationsList();
			if(stationsList != null){
				// The station is looked up by the saved mount ID in the app's station map; the
				// repeat string is only rebuilt when that map exists.
				selectedStation = (StationInfo)stationsList.get(alarmVO.getAlarmStationMountID());
				// A station no longer in the map leaves the row on "Select", to be chosen again.
				if(selectedStation != null){
					alarmVO.setStationName(selectedStation.stationName());
					alarmVO.setAlarmStationMountID(selectedStation.mountID());
				}
				
				alarmVO.setRepeatString();	
			}			
		} else{
			alarmVO = new AlarmVO();
			alarmVO.setRepeatString();	
			alarmVO.setAlarmLabel(getString(R.string.alarm_label_alarm));
		}
		
		//repeat
		repeatArr = setupSelectionArray(Consts.Alarm_RepeatArr);
		rowRepeat  = findViewById(R.id.row_repeat);
		((TextView)rowRepeat.findViewById(R.id.row_optiontext)).setText(getString(R.string.alarm_label_repeat));
		((TextView)rowRepeat.findViewById(R.id.row_selectiontext)).setText(alarmVO.getRepeatString());
		rowRepeat.setOnClickListener(this);
		
		rowStation  = findViewById(R.id.row_station);
		((TextView)rowStation.findViewById(R.id.row_optiontext)).setText(getString(R.string.alarm_label_station));
		((TextView)rowStation.findViewById(R.id.row_selectiontext)).setText(selectedStation == null?getString(R.string.alarm_label_select):selectedStation.stationName());
		rowStation.setOnClickListener(this);
		
		soundArr = setupSelectionArray(Consts.Alarm_SoundArr);
		rowSound  = findViewById(R.id.row_sound);
		((TextView)rowSound.findViewById(R.id.row_optiontext)).setText(getString(R.string.alarm_label_sound));
		((TextView)rowSound.findViewById(R.id.row_selectiontext)).setText(Consts.Alarm_SoundArr.get(selectedSound));
		rowSound.setOnClickListener(this);
		// The sound row is hidden, so the sound can't be changed here; the saved or default index
		// is still stored by setAlarm.
		rowSound.setVisibility(View.GONE);
				
		snoozeArr = setupSelectionArray(Consts.Alarm_SnoozeArr);
		rowSnooze  = findViewById(R.id.row_snooze);
		((TextView)rowSnooze.findViewById(R.id.row_optiontext)).setText(getString(R.string.alarm_label_snooze));
		((TextView)rowSnooze.findViewById(R.id.row_selectiontext)).setText(Consts.Alarm_SnoozeArr.get(selectedSnooze));
		rowSnooze.setOnClickListener(this);
		
		rowLabel  = findViewById(R.id.row_label);
		((TextView)rowLabel.findViewById(R.id.row_optiontext)).setText(getString(R.string.alarm_label_label));
		((TextView)rowLabel.findViewById(R.id.row_selectiontext)).setText(alarmVO.getAlarmLabel());
		rowLabel.setOnClickListener(this);
		
		//wheels
		int textSize = 15 * Consts.sp;
		
		Calendar calendar = Calendar.getInstance();
		
		//setup hours		
		hoursWheel 					= findViewById(R.id.alarm_hour);
		NumericWheelAdapter hadapter = new NumericWheelAdapter(this, 1, 12);
			hadapter.setTextSize(textSize);
			hoursWheel.setViewAdapter(hadapter);				
		
		//setup mins	
		minsWheel 					= findViewById(R.id.alarm_mins);
		// Minutes are shown zero-padded (5 as 05) and wrap from 59 back to 0.
		NumericWheelAdapter madapter = new NumericWheelAdapter(this, 0, 59, "%02d");
			madapter.setTextSize(textSize);
			minsWheel.setViewAdapter(madapter);
			minsWheel.setCyclic(true);
			
		//setup am/pm
		ampmWheel					= findViewById(R.id.alarm_ampm);
		ampmWheel.setCyclic(false);	
		
        int currMonth = calendar.get(Calendar.MONTH);
		// Index 0 is AM and 1 is PM, the same values that Calendar.AM_PM and the saved ampm use.
		String[] arr = new String[] { "AM", "PM" };
		AlarmAMPMAdapter ampmAdapter = new AlarmAMPMAdapter(this, arr, currMonth);;
			ampmAdapter.setTextSize(textSize);
			ampmWheel.setViewAdapter(ampmAdapter);	
						
		int hours = calendar.get(Calendar.HOUR);
		int mins  = calendar.get(Calendar.MINUTE);
		int ampm  = calendar.get(Calendar.AM_PM);
		
		// Only an edited alarm starts at its saved time; a new one starts at the current time,
		// even if DATA was given. Saved hours run 1..12, so 12 gives (12+11)%12 = 11, the same
		// wheel row as the clock's 0, and 7 gives 6.
		if(updateMode){
			hours = alarmVO.getHours();
			mins  = alarmVO.getMins();
			ampm  = alarmVO.getAmpm();	
		}
				
		// Wheel index 0..11 stands for hour 1..12, so the hour is shifted down by one here (the
		// clock's 0 being 12) and back up in setAlarm.
		hoursWheel.setCurrentItem((hours+11)%12);
		minsWheel.setCurrentItem(mins);
		ampmWheel.setCurrentItem(ampm);		
				
		//buttons
		findViewById(R.id.alarm_okbtn).setOnClickListener(this);
		findViewById(R.id.alarm_cancelbtn).setOnClickListener(this);
		
		
		// Shared database instance; it is opened and closed only around the read in setAlarm and
		// is passed to insertAlarm.
		db = DBAdapter.sharedManager();
	}
	
	/**
	 * Wraps each string as a SelectionItemVO label in the same order, so a picker's returned index
	 * matches the Consts list index; an empty list gives an empty result.
	 */
	private ArrayList<SelectionItemVO> setupSelectionArray(ArrayList<String> arr){
		ArrayList<SelectionItemVO> dest = new ArrayList<SelectionItemVO>();
		for (int i = 0; i < arr.size(); i++) {
			SelectionItemVO vo = new SelectionItemVO();
			vo.setLabel(arr.get(i));
			dest.add(vo);
		}
		return dest;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

		Intent mIntent = null;
		int requestCode = 0;
		// The cancel and OK cases leave mIntent null, so nothing is started. Each row case sets a
		// request code from 100 to 104, and onActivityResult switches on that code.
		switch (id) {

		case R.id.alarm_cancelbtn:
			finish();
			break;

		case R.id.alarm_okbtn:			
			setAlarm();
			break;
	
		case R.id.row_repeat:
			mIntent = new Intent(this, SelectionList.class);
			mIntent.putExtra("ALLOW_MULTIPLE_SELECTION", true);
			mIntent.putParcelableArrayListExtra("DATA", repeatArr);
			
			// The picker needs one flag per option. A list of any other size, such as the empty
			// one of a new alarm, is reset to all zeros with only the first option set. A null
			// list is passed on as it is.
			if(selectedRepeat != null && selectedRepeat.size() != repeatArr.size()){
				selectedRepeat.clear();
				for (int i = 0; i < repeatArr.size(); i++) {
					selectedRepeat.add(0);
				} 
				selectedRepeat.set(0,1);
			}
			
			mIntent.putIntegerArrayListExtra("SELECTED_INDEX", selectedRepeat);
			
			requestCode = 101;
			break;
			
		case R.id.row_station:
			mIntent = new Intent(this, BrowseCitiesList.class);
			mIntent.putExtra("FOR_RESULT", true);
			requestCode = 100;
			break;
			
		case R.id.row_sound:
			mIntent = new Intent(this, SelectionList.class);
			mIntent.putExtra("DATA", soundArr);
			mIntent.putExtra("SELECTED_INDEX", selectedSound);
			requestCode = 102;
			break;
			
		case R.id.row_snooze:
			mIntent = new Intent(this, SelectionList.class);
			mIntent.putExtra("DATA", snoozeArr);
			mIntent.putExtra("SELECTED_INDEX", selectedSnooze);
			requestCode = 103;
			break;
			
		case R.id.row_label:
			mIntent = new Intent(this, AlarmLabelDialog.class);		
			mIntent.putExtra("DATA", selectedLabel);
			requestCode = 104;
			break;
		}
		
		if(mIntent != null){
			mIntent.putExtra("SHOW_HEADER", true);
			mIntent.putExtra("REQUEST_CODE", requestCode);
			startActivityForResult(mIntent, requestCode);
		}
	}
	
	private void setAlarm(){
		if(validateAlarmSetting()){
			// An edited alarm drops the days it was saved with; the new ones are scheduled below.
			if(updateMode){
				db.open();
				rpAlarmManager.enableAlarm(db.getAlarmInfo(alarmVO.getAlarmKey()), false);
				db.close();
			}
						
			//data
			String label = ((TextView)rowLabel.findViewById(R.id.row_selectiontext)).getText().toString();
			alarmVO.setAlarmLabel(label);	
			alarmVO.setAlarmRepeatOptions(selectedRepeat);	
			alarmVO.setAlarmSnooze(selectedSnooze);
			alarmVO.setAlarmSound(selectedSound);		
			// validateAlarmSetting has already ruled out a null station, so these reads never meet
			// one.
			alarmVO.setStationName(selectedStation.stationName());
			alarmVO.setAlarmStationMountID(selectedStation.mountID());
			
			//time
			int hours 	 = hoursWheel.getCurrentItem()+1;
			int mins  	 = minsWheel.getCurrentItem();
			int ampm  	 = ampmWheel.getCurrentItem();
			alarmVO.setHours(hours);
			alarmVO.setMins(mins);
			alarmVO.setAmpm(ampm);
			
			// Seconds since midnight, with PM adding 12 hours and 12 counting as 0. For 7:30 PM (ampm
			// 1, hours 7, mins 30): (12 + 7) * 3600 + 30 * 60 = 70200 s, stored as 70,200,000 ms.
			int  ampmTotal = ((ampm*12) + hours%12)*60*60 + (mins*60);
			long totalTime = TimeUnit.SECONDS.toMillis(ampmTotal);
	
			alarmVO.getAlarmKey();				
			if(!updateMode){
				// A new alarm gets a key from the current time; the int cast keeps only its low 32
				// bits. An edited alarm keeps its key so insertAlarm can replace the stored one.
				alarmVO.setAlarmKey((int)System.currentTimeMillis());
			}
	
			
			Calendar myCalendar = Calendar.getInstance();
			// The stored alarm time is that same millisecond count read back through a Calendar,
			// so it stays the offset from midnight and is not a date.
			myCalendar.setTimeInMillis(totalTime);	
	
			long myAlarmTime  = myCalendar.getTimeInMillis();
			alarmVO.setAlarmTime(myAlarmTime);
			
			// A null repeat list becomes an empty one, both here and on the alarm, so toString
			// below has a list to work on.
			if(selectedRepeat == null){
				selectedRepeat = new ArrayList<Integer>();
				alarmVO.setAlarmRepeatOptions(selectedRepeat);
			}			
			String repeatArrT = selectedRepeat.toString();
			// Strips the brackets and separators: [1, 0, 1] becomes "1, 0, 1" and then "101".
			String repeatStr  = repeatArrT.substring(1, repeatArrT.length() -1);
			String repeatMod  = repeatStr.replaceAll(", ", "");			
			String mystring = "1"+(hours<10?"0":"")+(hours+1)+""+(mins<10?"0":"")+mins+""+ampm+""+repeatMod+"";
					
			alarmVO.setAlarmEnabled(true);
			// The alarm is marked enabled before it is stored and scheduled; updateMode tells
			// insertAlarm whether this replaces an existing alarm.
			rpAlarmManager.insertAlarm(db, alarmVO, selectedStation, updateMode);
			
			// The repeat string is refreshed so the caller can show the returned alarm directly.
			alarmVO.setRepeatString();	
			Intent returnIntent = new Intent();
				   returnIntent.putExtra("DATA", alarmVO);
				   returnIntent.putExtra("ALARM_UPDATEMODE", updateMode);
				   returnIntent.putExtra("SELECTED_INDEX", alarmIndex);  
			setResult(RESULT_OK, returnIntent);    
			finish();
		}
	}
	
	/**
	 * Returns false and shows an error dialog when no station is chosen, which keeps the screen
	 * open; no other setting is checked.
	 */
	private boolean validateAlarmSetting(){
		
		if(selectedStation == null){
			RPErrorDialog dialog = new RPErrorDialog(this, getString(R.string.alarm_errordialog_nostation_selected));
				dialog.show(getSupportFragmentManager(), "");			
			return false;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//check result
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101: //repeat
				// A throwaway AlarmVO is used only to format the repeat text; alarmVO gets the new
				// flags in setAlarm.
				AlarmVO vo = new AlarmVO();				
				repeatArr = data.getParcelableArrayListExtra("DATA");
				selectedRepeat = data.getIntegerArrayListExtra("SELECTED_INDEX");
				vo.setAlarmRepeatOptions(selectedRepeat);
				vo.setRepeatString();							
				((TextView)rowRepeat.findViewById(R.id.row_selectiontext)).setText(vo.getRepeatString());
				break;
				
			case 100: //station
				// The station picker returns its choice under selectedStationInfo.
				selectedStation = data.getParcelableExtra("selectedStationInfo");
				((TextView)rowStation.findViewById(R.id.row_selectiontext)).setText(selectedStation.stationName());				
				break;
				
			case 102: //sound
				selectedSound = data.getIntExtra("DATA", 0);
				((TextView)rowSound.findViewById(R.id.row_selectiontext)).setText(Consts.Alarm_SoundArr.get(selectedSound));
				
				// Plays the chosen sound as a preview, first stopping any preview that is still
				// playing.
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}				
				mediaPlayer = new MediaPlayer();
				
				int soundID = R.raw.bark;
				
				try {
					// Indexes 0 to 3 pick a raw resource; any other index keeps bark.
					switch (selectedSound) {
					case 0:	soundID = R.raw.bark;break;
					case 1:	soundID = R.raw.getup;break;
					case 2:	soundID = R.raw.airport;break;
					case 3:	soundID = R.raw.clock;break;					
					}
					mediaPlayer.setDataSource(this, Uri.parse("android.resource://"+getPackageName()+"/"+soundID));
					mediaPlayer.prepare();
					mediaPlayer.start();
			        
				}catch(Exception ex){
					// A failed preview is only logged; the sound ID is still stored on the alarm
					// below.
					Log.e(LOG_TAG, "Error"+ex.getMessage());
				}
				
				alarmVO.setAlarmSoundID(soundID);
				break;
				
			case 103: //snooze
				selectedSnooze = data.getIntExtra("DATA", 0);
				((TextView)rowSnooze.findViewById(R.id.row_selectiontext)).setText(Consts.Alarm_SnoozeArr.get(selectedSnooze));
				break;
				
			case 104: //label
				selectedLabel = data.getStringExtra("DATA");
				((TextView)rowLabel.findViewById(R.id.row_selectiontext)).setText(selectedLabel);
				break;
			}
		}				
	}		
}
