/*
 * Lets the user pick from a list of SelectionItemVO passed in the "DATA" extra and returns the
 * choice through setResult. In single mode a row tap returns its position at once. In multiple
 * mode each tap toggles an item, and selection is kept twice: as the item flag in objList and as a
 * 0/1 entry at the same index in selectedIndices, which setSelection updates together. The OK
 * button returns both lists and the No button cancels. Rows 0, 1 and 2 act as group rows over rows
 * 3 to 7 and 8 to 9, so that mode needs at least ten items.
 */
package com.cynomex.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.StringListAdapter;
import com.cynomex.data.SelectionItemVO;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

public class SelectionList extends RadioPupActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	protected AsyncTask<String, Void, Bitmap> currentTask;

	protected LinearLayout mainHoldr;
	protected HeaderBar headerHoldr;
	protected ScrollView scrollHoldr;

	protected LinearLayout articlesListHoldr;
	protected LinearLayout itemsHoldr;
	protected ArrayList<SelectionItemVO> objList;
	protected List<StationInfo> stationList;
	protected SortedMap<String, List<String>> cities;

	private ImageView[] listImgViews;
	protected ImageView selectedImage;
	protected int selectedIndex;
	protected LinearLayout messageHolder;

	String feedUrl;
	protected String feedTitle;

	protected int pageNum;

	int indx;

	protected DBAdapter db;

	protected boolean showHeader = false;
	protected boolean isForResult;
	protected int requestCode;
	ImageButton nextArrow, prevArrow;

	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();

		}
	};

	int rowid = 1, thumbid = 2, descid = 3, dateid = 4, buyid = 5;

	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();

		}
	};

	int nextErrorCount = 0, prevErrorCount = 0;

	boolean boolFeedError = false;
	private boolean allowMultipeSelection;
	private ArrayList<Integer> selectedIndices;
	private StringListAdapter adapter;
	private SharedPreferences shared;
	private String[] listImgUrls;
	private ArrayList<String> keyList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("BROWSE CITIES LIST VIEW");
		pageNum = 1;
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			showHeader = extras.getBoolean("SHOW_HEADER", true);
			isForResult = extras.getBoolean("FOR_RESULT", false);
			requestCode = extras.getInt("REQUEST_CODE");
			allowMultipeSelection = extras.getBoolean(
					"ALLOW_MULTIPLE_SELECTION", false);
			objList = extras.getParcelableArrayList("DATA");
			
			
			if (allowMultipeSelection) {
				// Must hold a value for each item, and only 1 marks an item selected.
				selectedIndices = extras.getIntegerArrayList("SELECTED_INDEX");
				for (int i = 0; i < objList.size(); i++) {
					objList.get(i).setSelected(selectedIndices.get(i) == 1);
				}

			} else {
				// Defaults to the first row when no index was given.
				selectedIndex = extras.getInt("SELECTED_INDEX", 0);
				for (int i = 0; i < objList.size(); i++) {
					objList.get(i).setSelected(selectedIndex == i);
				}
			}
		}
		if (showHeader) {
			// always use the header bar layout:
			setContentView(R.layout.radiopup_listview);
		} else {
			setContentView(R.layout.radiopup_noheader_listview);
		}
		if (allowMultipeSelection) {
			findViewById(R.id.custom_ok_button_holder).setVisibility(
					View.VISIBLE);
			findViewById(R.id.custom_ok_button).setOnClickListener(this);
			findViewById(R.id.custom_no_button).setOnClickListener(this);
		}

		// Without a DATA list the screen closes without calling setResult, so the caller sees
		// RESULT_CANCELED.
		if (objList != null) {
			populateList();
		} else {
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (stationList == null || stationList.size() <= 0)
			return;
	}

	private void setNextPrev() {
		nextArrow.setVisibility(View.VISIBLE);

		// There is no previous page on page 1, so the back arrow is hidden.
		if (pageNum == 1)
			prevArrow.setVisibility(View.INVISIBLE);
		else
			prevArrow.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	protected void populateList() {
		ListView listView = findViewById(R.id.radiopup_listview_row_holder);
		adapter = new StringListAdapter(this, objList);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	protected void cancelTask() {
		if (currentTask != null) {
			currentTask.cancel(true);
		}
	}

	/**
	 * Marks the station at the given position as the one to play at start.
	 */
	private void favoriteThisStation(int position, ImageView thisView) {
		// Only one check mark is shown: the previous image is unchecked before this one is set,
		// and the station id is saved under playAtStartStationID.
		StationInfo thisStation = stationList.get(position);

		if (selectedImage != null)
			selectedImage.setImageResource(R.drawable.check_unselect);

		selectedImage = thisView;
		this.selectedIndex = position;

		thisView.setImageResource(R.drawable.check_select);
		SharedPreferences.Editor edit = this.shared.edit();
		edit.putString("playAtStartStationID", thisStation.stationID());
		edit.commit();
	}

	private void openThisStationList(String city) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!allowMultipeSelection) {
			Intent intent = new Intent();
			// Both extras carry the tapped position.
			intent.putExtra("DATA", position);
			intent.putExtra("SELECTED_INDEX", position);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			SelectionItemVO selectedObject = objList.get(position);
			// The tap is applied first, and every rule below works on the toggled state.
			selectedObject.setSelected(!selectedObject.isSelected());
			selectedIndices.set(position, selectedObject.isSelected() ? 1 : 0);

			// One character per item: allFlags covers all rows, weekdayFlags rows 3 to 7, and
			// weekendFlags rows 8 and 9. With rows 3 to 7 all selected, weekdayFlags is "11111".
			String allFlags = "";
			String weekdayFlags = "";
			String weekendFlags = "";
			String combinedFlags;
			for (int i = 0; i < objList.size(); i++) {
				combinedFlags = allFlags
						+ (objList.get(i).isSelected() ? "1" : "0");
				allFlags = combinedFlags;

				if (i >= 3 && i <= 7) {
					combinedFlags = weekdayFlags
							+ (objList.get(i).isSelected() ? "1" : "0");
					weekdayFlags = combinedFlags;
				}
				if (i >= 8 && i <= 9) {
					combinedFlags = weekendFlags
							+ (objList.get(i).isSelected() ? "1" : "0");
					weekendFlags = combinedFlags;
				}
			}

			// When exactly ten items are all off, row 0 is turned on and handled as if it were
			// tapped, so the list never ends empty.
			if (allFlags.equals("0000000000")) {
				selectedObject = objList.get(0);
				selectedObject.setSelected(true);
				position = 0;
			}

			// Row 0 is exclusive: selecting it clears rows 1 onward, while deselecting it selects
			// all of them.
			if (position == 0) {
				setSelection(0, 1, selectedObject.isSelected());
				// if global selected then other
				setSelection(1, objList.size(), !selectedObject.isSelected());
			} else {
				// Any other tap clears row 0.
				setSelection(0, 1, false);
				if (position == 1) {
					// if weekdays then
					setSelection(1, 2, selectedObject.isSelected());
					// Ranges are half-open, so 3 to 8 sets rows 3 to 7 along with group row 1.
					setSelection(3, 8, selectedObject.isSelected());
				} else if (position == 2) { // if weekends then
					setSelection(2, 3, selectedObject.isSelected());
					setSelection(8, 10, selectedObject.isSelected());
				} else {
					// A single day tap recomputes the group rows: row 1 is set only if all five
					// weekday rows are set, and row 2 only if both weekend rows are.
					if (weekdayFlags.equals("11111")) {
						setSelection(1, 2, true);
						setSelection(3, 8, true);
					} else
						setSelection(1, 2, false);

					if (weekendFlags.equals("11")) {
						setSelection(2, 3, true);
						setSelection(8, 10, true);
					} else
						setSelection(2, 3, false);
				}
			}

			// When a group row tap leaves both group rows off, everything resets to row 0 alone.
			if ((position == 1 || position == 2)
					&& !objList.get(1).isSelected()
					&& !objList.get(2).isSelected()) {
				setSelection(0, 1, true);
				setSelection(1, objList.size(), false);
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets items from index from up to, but not including, to, keeping objList and selectedIndices
	 * in step.
	 */
	private void setSelection(int from, int to, boolean isSelected) {
		for (int i = from; i < to; i++) {
			objList.get(i).setSelected(isSelected);
			selectedIndices.set(i, isSelected ? 1 : 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result carrying the request code this screen was given is passed on unchanged, and
		// anything else cancels this screen too.
		if (requestCode == this.requestCode && data != null) {
			setResult(RESULT_OK, data);
			finish();
		} else {
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_ok_button:
			// Returns the 0/1 list and the items with their flags, so the caller can read either.
			Intent resultIntent = new Intent();
			resultIntent.putIntegerArrayListExtra("SELECTED_INDEX",
					selectedIndices);
			resultIntent.putParcelableArrayListExtra("DATA", objList);
			setResult(RESULT_OK, resultIntent);
			finish();
			break;
		case R.id.custom_no_button:
			setResult(RESULT_CANCELED, null);
			finish();
			break;

		default:
			break;
		}
	}
}
