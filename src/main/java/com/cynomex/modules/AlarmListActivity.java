/*
 * Shows the user's alarms in a swipe-to-dismiss list and keeps the list, the database and
 * scheduled alarms in step. onCreate wires the list and calls getAllAlarms, which shows a progress
 * dialog and starts LoadAlarmDBData with this activity; updateAlarmList dismisses that dialog and
 * installs the given list or shows the empty view. Adding and editing both go through
 * AddAlarmActivity with request code 105, and onActivityResult appends or replaces an entry.
 * Swiping removes an entry, turns it off through RPAlarmManager and deletes its database row;
 * updateAlarmObject saves a toggled enabled flag and then arms or disarms the alarm to match.
 */
package com.cynomex.modules;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.AlarmListAdapter;
import com.cynomex.data.AlarmVO;
import com.cynomex.database.DBAdapter;
import com.cynomex.utils.RPAlarmManager;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;

public class AlarmListActivity extends RadioPupActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EnhancedListView.OnDismissCallback {
	
	private EnhancedListView alarmListView;
	private ProgressDialog mProgressDialog;
	/**
	 * Backing list for alarmAdapter; adapter positions, swipe positions and updateAlarmObject
	 * positions all index into it, so each change here is followed by notifyDataSetChanged.
	 */
	private ArrayList<AlarmVO> alarmList;
	private AlarmListAdapter alarmAdapter;
	private DBAdapter db;
private	RPAlarmManager rpAlarmManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_listview);
		
		setGAScreenTracking("Alarm Screen");
		rpAlarmManager=new RPAlarmManager(this);
		findViewById(R.id.alarm_addbtn).setOnClickListener(this);
		alarmListView = findViewById(R.id.alarmlistview);
		alarmListView.setSwipingLayout(R.id.swiping_layout);
		alarmListView.setOnItemClickListener(this);
		alarmListView.setDismissCallback(this);
		// Swipes run toward the start edge only, and a completed swipe calls onDismiss.
		alarmListView.setSwipeDirection(EnhancedListView.SwipeDirection.START);
		alarmListView.enableSwipeToDismiss();
		db = DBAdapter.sharedManager();
		
		getAllAlarms();
	}
	
	private void getAllAlarms(){
		// Closes any dialog still showing before the reference is replaced, so a repeated call
		// does not leave an earlier dialog on screen.
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		mProgressDialog = ProgressDialog.show(this,"","Loading Alarms. Please wait...");
		new LoadAlarmDBData(this).execute("");
	}

	@Override
	public void onClick(View v) {
		Log.i(LOG_TAG, "On Click");
		switch (v.getId()) {
		case R.id.alarm_addbtn:
			Intent i=new Intent(this,AddAlarmActivity.class);
			startActivityForResult(i,105);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 105 serves both add and edit: ALARM_UPDATEMODE false appends the returned
		// alarm, true replaces the entry at SELECTED_INDEX.
		if(resultCode==RESULT_OK && requestCode==105){
			findViewById(R.id.alarmlist_noalarm).setVisibility(View.GONE);
			alarmListView.setVisibility(View.VISIBLE);
			AlarmVO alarmVO = data.getParcelableExtra("DATA");
			boolean updateMode=data.getBooleanExtra("ALARM_UPDATEMODE", false);
			int selectedIndex=data.getIntExtra("SELECTED_INDEX", -1);
			// alarmList stays null until a load result arrives, so an alarm added before that
			// starts a fresh list.
			if(alarmList==null){
				alarmList= new ArrayList<AlarmVO>();
			}
			if(!updateMode){
				alarmList.add(alarmVO);
			}else{
				// Replacement is skipped when the index is not below the size, e.g. index 3 with 3
				// entries.
				if(alarmList.size()>selectedIndex){
					alarmList.set(selectedIndex, alarmVO);
				}
			}
			// The adapter is created on the first entry that arrives through this path; later
			// entries only request a refresh.
			if(alarmAdapter==null){
				alarmAdapter=new AlarmListAdapter(this, alarmList);
				alarmListView.setAdapter(alarmAdapter);
			}else{
				alarmAdapter.notifyDataSetChanged();
			}
		}
	}


	public void updateAlarmList(ArrayList<AlarmVO> alarmLists) {
		// An exception while dismissing the dialog is swallowed so the list still gets installed.
		try{
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}catch (Exception e) {
		}
		
		alarmList= alarmLists;
		// A null or empty list shows the no-alarm view; a non-empty one gets a fresh adapter and
		// becomes visible.
		if(alarmList!=null && alarmList.size()>0){
			alarmAdapter= new AlarmListAdapter(this, alarmList);
			alarmListView.setAdapter(alarmAdapter);
			alarmListView.setOnItemClickListener(this);
			
			findViewById(R.id.alarmlist_noalarm).setVisibility(View.GONE);
			alarmListView.setVisibility(View.VISIBLE);
			
		}else{
			
			findViewById(R.id.alarmlist_noalarm).setVisibility(View.VISIBLE);
			alarmListView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(LOG_TAG, "Item Clicked"+position);
			Intent addAlarm=new Intent(this,AddAlarmActivity.class);
			addAlarm.putExtra("DATA", alarmList.get(position));
			// The position goes out as SELECTED_INDEX so onActivityResult can replace that same
			// entry.
			addAlarm.putExtra("SELECTED_INDEX", position);
			addAlarm.putExtra("ALARM_MODE", "UPDATE_MODE");
			startActivityForResult(addAlarm,105);
		
	}

	@Override
	public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int position) {
		// The entry leaves the list first, its scheduled alarm is turned off, then the row with
		// its alarm key is deleted; returning null offers no undo.
		AlarmVO alarm=alarmList.remove(position);
		rpAlarmManager.enableAlarm(alarm, false);
		alarmAdapter.notifyDataSetChanged();
		db.open();
		db.removeAlarm(alarm.getAlarmKey());
		db.close();
		if(alarmList!=null &&alarmList.size()==0){
			findViewById(R.id.alarmlist_noalarm).setVisibility(View.VISIBLE);
			alarmListView.setVisibility(View.GONE);
		}
		return null;
	}

	/**
	 * Updates the in-memory entry, saves it with insertAlarm (third argument true), then arms or
	 * disarms it to match; position indexes alarmList.
	 */
	public void updateAlarmObject(Integer position, boolean isChecked) {
		Log.i(LOG_TAG, "Position :"+position+" isChecked:"+isChecked);
		db.open();
		AlarmVO vo =alarmList.get(position);
		vo.setAlarmEnabled(isChecked);
		db.insertAlarm(vo, null, true);
		db.close();
		rpAlarmManager.enableAlarm(vo, isChecked);
	}

	
}
