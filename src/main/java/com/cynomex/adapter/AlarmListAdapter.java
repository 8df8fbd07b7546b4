/*
 * Binds a list of alarm records to rows showing the time, label, station, repeat setting and an
 * enable check box. Rows are recycled through a ViewHolder kept in the view's tag. Each check box
 * carries its row position as its tag, so the single onClick can tell which alarm was toggled and
 * report it to the alarm list screen through updateAlarmObject.
 */
package com.cynomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.data.AlarmVO;
import com.cynomex.data.Consts;
import com.cynomex.modules.AlarmListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AlarmListAdapter extends BaseAdapter implements View.OnClickListener {

	public static class ViewHolder {
		public TextView alarmTime; // time: hh:mm AM/PM
		public TextView snoozeText; // snooze interval
		public TextView alarmLabel;
		public TextView fmStationTxt; // to show the station name
		public TextView repeatAlarmTxt; // repeat setting
		public CheckBox alrmCheckBox;
	}

	private AlarmListActivity activity;
	private ArrayList<AlarmVO> data;
	/**
	 * Static, so every instance of this adapter shares one inflater, and each new instance
	 * replaces it with one from its own activity.
	 */
	private static LayoutInflater inflater = null;

	public AlarmListAdapter(AlarmListActivity a, ArrayList<AlarmVO> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;

		if (vi == null) {
			vi = inflater.inflate(R.layout.alarm_list_item, null);

			holder = new ViewHolder();
			holder.alarmTime = vi
					.findViewById(R.id.alarm_listitem_time);
			holder.snoozeText = vi
					.findViewById(R.id.alarm_listitem_snooze);
			holder.alarmLabel = vi
					.findViewById(R.id.alarm_listitem_label);

			holder.fmStationTxt = vi
					.findViewById(R.id.alarm_listitem_station);
			holder.repeatAlarmTxt = vi
					.findViewById(R.id.alarm_listitem_repeat);
			holder.alrmCheckBox = vi
					.findViewById(R.id.alarm_listitem_alarmicon);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		AlarmVO alarm = data.get(position);

		Calendar calendarSetFor = Calendar.getInstance();
		calendarSetFor.setTimeInMillis(alarm.getAlarmTime());
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
		// Builds the text from the stored hour, minute and AM/PM flag, not from the timestamp. For
		// example, hour 7, minute 5 and ampm 0 give "07:05 AM", and any ampm value other than 0
		// shows PM.
		String alarmtime = (((alarm.getHours() < 10) ? "0" : "")
				+ alarm.getHours() + ":")
				+ ((alarm.getMins() < 10) ? "0" : "") + alarm.getMins() + " "
				+ ((alarm.getAmpm() == 0) ? "AM" : "PM");
		holder.alarmTime.setText(alarmtime);

		// The snooze index is looked up in Consts.Alarm_SnoozeArr, then the text is hidden.
		// INVISIBLE keeps the view's space in the row.
		holder.snoozeText.setText("Snooze : "
				+ Consts.Alarm_SnoozeArr.get(alarm.getAlarmSnooze()));

		holder.snoozeText.setVisibility(View.INVISIBLE);

		holder.alarmLabel.setText(alarm.getAlarmLabel());

		holder.fmStationTxt.setText(alarm.getStationName());
		holder.repeatAlarmTxt.setText("Repeat : " + alarm.getRepeatString());

		holder.alrmCheckBox.setChecked(alarm.isAlarmEnabled());
		// The listener and the position tag are set again on every bind, so a recycled check box
		// reports the row it now shows, not the row it was first made for.
		holder.alrmCheckBox.setOnClickListener(this);
		holder.alrmCheckBox.setVisibility(View.VISIBLE);
		holder.alrmCheckBox.setTag(position);

		return vi;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		// The state read here is already the new state, because a CheckBox toggles itself before
		// its click listener runs.
		activity.updateAlarmObject(position, ((CheckBox) v).isChecked());
	}
}
