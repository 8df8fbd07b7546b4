/*
 * Shows a menu for gallery screens and returns the chosen option as an Intent action. onCreate
 * reads the favorite and type flags from the launching Intent, then adds rows whose view id is a
 * fixed code from 0 to 4. The shared listener passes that id to startAct, which maps it to an
 * action string, sets RESULT_OK and finishes. Whether the application reports the service as
 * started decides if "Now Playing" appears and which row comes last.
 */
package com.cynomex.CustomDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.RadioPup;

/**
 * The presentation of a menu for gallery screens.  Displays the following 
 * options: "Share", "Information" (for photos), "Change Style" (otherwise),
 * "Favorite" | "Unfavorite", "Now Playing" (if the service is started).
 */
public class GalleryMenuActivity extends Activity {
	
	/**
	 * Read from the "isFavorited" extra; it picks the Favorite or Unfavorite label while
	 * favoriteMode is off.
	 */
	private boolean isFavorited;
	/**
	 * When true, the row always reads "Unfavorite", whatever isFavorited holds.
	 */
	private boolean favoriteMode;
	/**
	 * Only the value "photos" swaps "Change Style" for "Information"; null or any other value
	 * gives "Change Style".
	 */
	private String type;

	/**
	 * Dispatches on the clicked view's id, not its tag, so the ids given in createMenuRow must
	 * match the cases in startAct.
	 */
	View.OnClickListener btnlisten = new View.OnClickListener() {

		public void onClick(View v) {
			startAct(v.getId());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RadioPup app = (RadioPup) getApplication();
		
		setContentView(R.layout.custom_dialog_activity);
		
		LinearLayout menuitemholder = findViewById(R.id.menuitemholder);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			isFavorited = extras.getBoolean("isFavorited", false);
			favoriteMode = extras.getBoolean("favoriteMode", false);
			type = extras.getString("type");
		}
		
		// Changes the menu options depending on the type and favoriteMode
		createMenuRow("Share", 0, true);
		if ((type != null) && (type.equals("photos")))
			createMenuRow("Information", 1, true);
		else
			createMenuRow("Change Style", 4, true);
		// This row has a divider only when a "Now Playing" row follows it. For example, with the
		// service not started the menu is Share, Change Style, Favorite, and Favorite is last with
		// its line hidden.
		if (!favoriteMode)
			createMenuRow((isFavorited?"Unfavorite":"Favorite"), 3, app.getServiceStarted());
		else
			createMenuRow("Unfavorite", 3, app.getServiceStarted());
		if (app.getServiceStarted())
			createMenuRow("Now Playing", 2, false);
	}
	
	private void createMenuRow(String label, int id, boolean addline){
		// Looks the holder up again on each call rather than keeping it in a field.
		LinearLayout tholder = findViewById(R.id.menuitemholder);
		LayoutInflater inflater = LayoutInflater.from(tholder.getContext());
		View rowView = inflater.inflate(R.layout.row_menu_text, null);
		
		TextView rowStr = rowView.findViewById(R.id.menu_row_text);
		rowStr.setText(label);
		
		if (!addline){
			RelativeLayout rowLine = rowView.findViewById(R.id.menu_row_line);
			rowLine.setVisibility(View.INVISIBLE);
		}
		
		RelativeLayout rowBtn = rowView.findViewById(R.id.menu_row);
		rowBtn.setOnClickListener(btnlisten);
		// Replaces the inflated row's layout id with the code that startAct switches on.
		rowBtn.setId(id);
		rowBtn.setTag(label);
		tholder.addView(rowView);
	}
	
	// creates the rows of buttons that we will have in this screen
	private void createMenuItem(String label, LinearLayout tholder, int id, Boolean addline){
		//create a button item
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 60);
		// Builds a row in code: a RelativeLayout 60 pixels tall with one black, end-ellipsized
		// line of text. Its id must be one of the codes startAct handles.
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
		
		if (addline){
			RelativeLayout.LayoutParams lineparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
			lineparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LinearLayout btnline = new LinearLayout(optionbtn.getContext());
			btnline.setBackgroundResource(R.drawable.menu_row_line);
			optionbtn.addView(btnline, lineparams);
		}
			
		
		tholder.addView(optionbtn);
		optionbtn.setOnClickListener(btnlisten);
	}
	
	// clicked an option from the menu selection
	private void startAct(int actionid){
		
		// Favorite and Unfavorite both send "favorite", so the caller decides which way to toggle
		// from its own state. An id outside 0 to 4 still finishes, but with no result set.
		switch (actionid){
			case 0: // Share
				Intent newintent = new Intent();
				newintent.setAction("share");
				setResult(RESULT_OK, newintent);
				break;
			case 1: // Information - only displayed for photos
				Intent infointent = new Intent();
				infointent.setAction("information");
				setResult(RESULT_OK, infointent);
				break;
			case 2: // Now Playing
				Intent intent = new Intent();
				intent.setAction("Now Playing");
				setResult(RESULT_OK, intent);
				break;
			case 3: // Favorite | Unfavorite
				Intent favintent = new Intent();
				favintent.setAction("favorite");
				setResult(RESULT_OK, favintent);
				break;
			case 4: // Change Style
				Intent stylintent = new Intent();
				stylintent.setAction("togglestyle");
				setResult(RESULT_OK, stylintent);
			// Case 4 reaches this empty default after setting its result, which has no further
			// effect.
			default:
				break;
		}
		
		finish();
	}
}
