/*
 * Shows the names of personalities as a list and opens a station list for the one tapped. The
 * names are the keys of appObj.getPersonalityList(). ListRowAdapter gets this activity both as
 * context and as the ListViewInterface, and a row tap reaches openThisStation, which starts
 * PersonalityStationList with that name's station strings. When the map is null no adapter is set
 * and the list stays empty.
 */
package com.cynomex.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.ListRowAdapter;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.ListViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalityListView extends RadioPupActivity implements
		ListViewInterface {

	protected AsyncTask<String, Void, Bitmap> currentTask;
	private String feedTitle;

	private LinearLayout mainHoldr;
	private HeaderBar headerHoldr;
	private ScrollView scrollHoldr;
	private LinearLayout articlesListHoldr;
	private LinearLayout itemsHoldr;
	private ImageView temparrow;
	private ImageView tempstar;

	private HashMap<String, List<String>> personalities;

	private int pageNum;

	int indx;

	private DBAdapter db;

	private boolean isPlayedListView = false;

	boolean boolFeedError = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("PERSONALITY LIST VIEW");
		pageNum = 1;
		Bundle extras = getIntent().getExtras();

		Boolean showHeader = true;
		if (extras != null)
			showHeader = extras.getBoolean("SHOW_HEADER");

		// always use the header bar layout:
		setContentView(R.layout.radiopup_listview);

		personalities = appObj.getPersonalityList();

		if(personalities!=null)
			populateList();

	}

	private void populateList() {
		ListView listView = findViewById(R.id.radiopup_listview_row_holder);
		// Row order follows the HashMap's key iteration, so it is not sorted.
		ListRowAdapter adapter = new ListRowAdapter(this, this,
				personalities.keySet().toArray());
		listView.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (personalities == null || personalities.size() <= 0)
			return;

	}

	protected void updateContent(List<StationInfo> content, int errCode) {
		// Zero means success, and codes other than the four checked show no message.
		if (errCode > 0) {
			if (errCode == RadioPup.CONNECTION_ERR)
				showToast("Internet not available.");
			else if (errCode == RadioPup.TIMEOUT_ERR)
				showToast("Page not found. Retaining previous page.");
			else if (errCode == RadioPup.PARSER_ERR
					|| errCode == RadioPup.URL_NOT_FOUND_ERR) {
				showToast("Service not available");
			}
		}

		// content created.. done with it:
		content = null;

	}

	protected void cancelTask() {
		if (currentTask != null) {
			// Passing true lets the running task's thread be interrupted.
			currentTask.cancel(true);
		}
	}

	private void openThisStation(String name) {
		// The cast below requires the stored list to be an ArrayList, and an unknown name yields a
		// null extra.
		List<String> stationArrayList = personalities.get(name);
		Intent intent = new Intent(this, PersonalityStationList.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("SHOW_HEADER", true);
		intent.putExtra("fromGenreOrPersonalities", true);
		intent.putStringArrayListExtra("stationArrayList",
				(ArrayList<String>) stationArrayList);
		startActivity(intent);
	}

	View.OnClickListener onItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects a RelativeLayout row whose tag holds the personality name.
			RelativeLayout row = (RelativeLayout) v;
			openThisStation(row.getTag().toString());
		}
	};

	/**
	 * ListViewInterface callback for a tapped row, where name is the personality key.
	 */
	@Override
	public void onClickRow(String name) {
		openThisStation(name);
	}

	/**
	 * No image task is started by this screen, so nothing is cancelled.
	 */
	@Override
	public void cancelImgTask() {

	}
}
