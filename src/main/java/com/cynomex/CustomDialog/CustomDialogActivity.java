/*
 * Shows the app's menu as a list of inflated rows and reports the chosen entry to the caller as an
 * Intent action. onCreate builds the first level of rows, and each row's label doubles as its tag.
 * The shared row listener passes that tag to startAct, which either sets RESULT_OK with the label
 * as the action and finishes, or, for "More", swaps the rows for a second level. The stage field
 * records which level is showing, so onKeyDown can either close the menu or rebuild the first
 * level. Tapping the menu background closes the menu without a result.
 */
package com.cynomex.CustomDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.RadioPup;

/**
 * Displays a list of buttons for the menu items in the application menu.
 * 
 *
 */
public class CustomDialogActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Container whose children are added to, or cleared and rebuilt, each time a menu level is
	 * shown.
	 */
	private LinearLayout menuitemholder;
	/**
	 * 1 while the main items show and 2 after "More"; it is 0 only before populateMainItems first
	 * runs.
	 */
	private int stage = 0;
	public static final int REQUEST_CODE = 347;
	
	/**
	 * Shared by every row; the row's tag holds its label, so the label string is what startAct
	 * matches on.
	 */
	View.OnClickListener btnlisten = new View.OnClickListener() {

		public void onClick(View v) {
			String currentstring = (String) v.getTag();
			startAct(currentstring);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custom_dialog_activity);
		
		menuitemholder = findViewById(R.id.menuitemholder);
		findViewById(R.id.menu_bg).setOnClickListener(this);
		
		// "Now Playing" comes first only when the application reports playback; populateMainItems
		// never adds it, so it does not appear after going back from the More level.
		if (((RadioPup) getApplication()).isPlaying()){
			createMenuRow("Now Playing", true);
		} 
		
		populateMainItems();
	}	

	private void populateMainItems(){
		// Set before the rows are added, so a back press on this level closes the menu.
		stage = 1;
		
		// the items of the main menu
		createMenuRow("Main", true);
		createMenuRow("Favorites", true);
		createMenuRow("Browse A-Z", true);
		createMenuRow("News", true);
		createMenuRow("Sleep Timer", true);
		createMenuRow("Settings", true);
		createMenuRow("More", true);
		// The last row hides its divider line.
		createMenuRow("Quit Application", false);
	}
	
	private void createMenuRow(String label, boolean addline){
		
		// inflate a new view
		LayoutInflater inflater = LayoutInflater.from(menuitemholder.getContext());
		// Inflated without a parent, so the row gets its layout params when addView puts it in the
		// holder.
		View rowView = inflater.inflate(R.layout.row_menu_text, null);
		
		// set the text
		TextView rowStr = rowView.findViewById(R.id.menu_row_text);
		rowStr.setText(label);
		
		// INVISIBLE hides the line but keeps its space, so every row keeps the same height.
		if (!addline){
			RelativeLayout rowLine = rowView.findViewById(R.id.menu_row_line);
			rowLine.setVisibility(View.INVISIBLE);
		}
		
		// set the listener and tag
		RelativeLayout rowBtn = rowView.findViewById(R.id.menu_row);
		rowBtn.setOnClickListener(btnlisten);
		// The tag must equal one of the strings tested in startAct; a label with no matching
		// branch finishes with no result set.
		rowBtn.setTag(label);
		
		// add it to the screen
		menuitemholder.addView(rowView);
	}
	
	// creates the rows of buttons that we will have in this screen
	private void createMenuItem(String label, LinearLayout tholder, int id, Boolean addline){
		//create a button item
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 60);
		// Builds a row in code instead of inflating one: a RelativeLayout 60 pixels tall with a
		// single-line black label that is cut off with an ellipsis at the end.
		RelativeLayout optionbtn = new RelativeLayout(tholder.getContext());
		optionbtn.setLayoutParams(btnParams);
		optionbtn.setId(id);
		optionbtn.setBackgroundResource(R.drawable.menu_row_btn);
		
		RelativeLayout.LayoutParams txtparms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtparms.addRule(RelativeLayout.CENTER_VERTICAL);
		txtparms.leftMargin = 5;
		TextView btntxt = new TextView(optionbtn.getContext());
		btntxt.setMaxLines(1);
		btntxt.setLines(1);
		btntxt.setTextColor(Color.BLACK);
		btntxt.setTextSize(20);
		btntxt.setEllipsize(TextUtils.TruncateAt.END);
		btntxt.setText(label);
		
		optionbtn.addView(btntxt, txtparms);
		
		// Optional 2 pixel separator pinned to the bottom of the row.
		if (addline){
			RelativeLayout.LayoutParams lineparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
			lineparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LinearLayout btnline = new LinearLayout(optionbtn.getContext());
			btnline.setBackgroundResource(R.drawable.menu_row_line);
			optionbtn.addView(btnline, lineparams);
		}		
		
		tholder.addView(optionbtn);
		// As with the inflated rows, the label in the tag is what btnlisten hands to startAct.
		optionbtn.setTag(label);
		optionbtn.setOnClickListener(btnlisten);
	}
	
	// when one of the app options is selected.
	private void startAct(String actionname){
		
		Intent newintent = new Intent();
		// Cleared only by "More", which keeps the activity open to show the second level.
		boolean finishme = true;
		
		// The label is copied into the result Intent's action, so callers compare the action
		// against these same strings. "Song History" and any unknown label finish without
		// setResult, which leaves the Activity's default RESULT_CANCELED.
		if (actionname.equals("Now Playing")) {
			newintent.setAction("Now Playing");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Main")) {
			newintent.setAction("Main");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Browse A-Z")) {
			newintent.setAction("Browse A-Z");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("News")) {
			newintent.setAction("News");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Weather")) {
			newintent.setAction("Weather");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("More")) {
			// Replaces the rows in place; nothing is returned until an entry on the second level
			// is picked.
			populateMoreItems();
			finishme = false;
		} else if (actionname.equals("Stations")) {
			newintent.setAction("Stations");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Videos")) {
			newintent.setAction("Videos");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Photos")) {
			newintent.setAction("Photos");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Favorites")) {
			newintent.setAction("Favorites");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Song History")) {
			// no result is set for this option
		} else if (actionname.equals("Sleep Timer")) {
			newintent.setAction("Sleep Timer");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Station Music Genres")) {
			newintent.setAction("Station Music Genres");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Feedback")) {
			newintent.setAction("Feedback");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("About the App")) {
			newintent.setAction("About the App");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Help")) {
			newintent.setAction("Help");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Settings")) {
			newintent.setAction("Settings");
			setResult(RESULT_OK, newintent);
		} else if (actionname.equals("Quit Application")) {
			newintent.setAction("Quit Application");
			setResult(RESULT_OK, newintent);
		}

		if (finishme)
			finish();
	}
	
	
	// populate the more items in the menu.
	private void populateMoreItems(){
		// Stage 2 tells onKeyDown to go back to the main list instead of closing.
		stage = 2;
		// Without clearing first, the second-level rows would be appended below the main ones.
		menuitemholder.removeAllViews();
		
		createMenuRow("Videos", true);
		createMenuRow("Weather", true);
		createMenuRow("Station Music Genres", true);
		createMenuRow("Feedback", true);
		createMenuRow("About the App", true);
		// Help is the last row, so its divider is hidden.
		createMenuRow("Help", false);
	}
	
	/**
	 * Handles the user clicking the back button.  It will close the menu if on the root menu,
	 * or it will back out to the main menu items if in the more menu
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the main level finishes and consumes the key. On the More level the rows are
        // rebuilt, and the method still returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	if (stage == 1){
        		this.finish();
        		return true;
        	} else{
        		// Clears before rebuilding, because populateMainItems only appends.
        		menuitemholder.removeAllViews();
        		populateMainItems();
        	}
        }
        return false;
	}

	public void onClick(View v) {
		switch (v.getId()){
			// The background view registered in onCreate; a tap there finishes without setResult,
			// so the caller sees RESULT_CANCELED.
			case R.id.menu_bg:
				finish();
				break;
		}
	}
}
