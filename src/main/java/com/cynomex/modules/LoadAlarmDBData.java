package com.cynomex.modules;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.data.AlarmVO;
import com.cynomex.database.DBAdapter;

import java.util.ArrayList;

/**
 * Loads every stored alarm off the UI thread and hands the list, possibly null, to the alarm list
 * screen.
 */
class LoadAlarmDBData extends AsyncTask<String, Void, ArrayList<AlarmVO>> {
	/** The db. */
	private DBAdapter db = null;

	/** The main context. */
	AlarmListActivity mainContext = null;

	/** The dialog. */
	ProgressDialog dialog = null;

	/** The err code. */
	int errCode;

	/**
	 * Instantiates a new load alarm db data task.
	 * 
	 * @param alarmListActivity
	 *            the alarm list screen
	 */
	public LoadAlarmDBData(AlarmListActivity alarmListActivity) {
		mainContext = alarmListActivity;
		db = DBAdapter.sharedManager();
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<AlarmVO> doInBackground(String... params) {
		ArrayList<AlarmVO> alarmList = null;
		// The shared adapter is opened just for this one read and closed right after.
		db.open();
		alarmList = db.getAllAlarms();
		db.close();
		return alarmList;
	}

	@Override
	protected void onPostExecute(ArrayList<AlarmVO> result) {
		mainContext.updateAlarmList(result);
	}

}
