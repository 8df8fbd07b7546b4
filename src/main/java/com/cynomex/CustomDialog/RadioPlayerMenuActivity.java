/*
 * Shows a menu activity in which each row hands one action string back to the caller as its
 * result. onCreate inflates one row per entry into the holder layout. Each row's clickable view
 * takes the menu id as its view id, plus the shared listener. A tap maps that id to an action in
 * startAct, sets RESULT_OK and finishes.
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

public class RadioPlayerMenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_activity);
		//go ahead and setup the menu
		LinearLayout layout = findViewById(R.id.menuitemholder);
		
		// Ids do not follow display order: the third row carries id 8, so startAct, not row
		// position, decides the action. Only the last row hides its divider.
		createMenuRow("Home", 0, true);
		createMenuRow("Share", 1, true);
		createMenuRow("Send Feedback", 8, true);
		createMenuRow("Buy", 2, true);
		createMenuRow("Song Info", 3, true);
		createMenuRow("Station", 4, true);
		createMenuRow("Last Played Songs", 5, true);
		createMenuRow("Sleep Timer", 6, true);
		createMenuRow("Quit Application", 7, false);
	}
	
	private void createMenuRow(String text, int id, boolean showLine){
		
		LinearLayout layout = findViewById(R.id.menuitemholder);
		
		// Inflated without a parent, so the row is attached to the holder by addView at the end.
		View view = LayoutInflater.from(layout.getContext()).inflate(R.layout.row_menu_text, null);
		((TextView) view.findViewById(R.id.menu_row_text)).setText(text);
		if(!showLine)
			view.findViewById(R.id.menu_row_line).setVisibility(View.INVISIBLE);
		RelativeLayout rowBtn = view.findViewById(R.id.menu_row);
		rowBtn.setOnClickListener(this.btnlisten);
		// Replacing the view id with the menu id is what the click listener reads; it also means
		// this row can no longer be found by its layout id.
		rowBtn.setId(id);
		rowBtn.setTag(text);
		
		layout.addView(view);
	}
	
	private void createMenuItem(String title, LinearLayout ll, int id, Boolean drawLine){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 60);
		RelativeLayout rlayer = new RelativeLayout(ll.getContext());
		rlayer.setLayoutParams(lp);
		rlayer.setId(id);
		rlayer.setBackgroundResource(R.drawable.menu_row_btn);
	
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.leftMargin = 5;
		TextView titleView = new TextView(rlayer.getContext());			
		titleView.setMaxLines(1);
		titleView.setLines(1);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(20);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setText(title);
		rlayer.addView(titleView, titleParams);
		if(drawLine){
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 2);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LinearLayout dividor = new LinearLayout(rlayer.getContext());
			dividor.setBackgroundResource(R.drawable.menu_row_line);
			rlayer.addView(dividor, lineParams);
		}
		
		ll.addView(rlayer);
		rlayer.setOnClickListener(this.btnlisten);
	}
	
	
	/**
	 * Shared by every row; the clicked view's id alone selects the action.
	 */
	View.OnClickListener btnlisten = new View.OnClickListener(){ 
		@Override
		public void onClick(View v) {
			startAct(v.getId());
		}
	};
	
	private void startAct(int id)
	{
		
		// Example: tapping the third row gives id 8 and action "Feedback". An id outside 0 to 8
		// sets no result, so the caller gets the Activity default, RESULT_CANCELED.
		switch (id){
		case 0:
			{
				setResult(RESULT_OK, new Intent().setAction("home"));
			}
			break;
		case 1:
			{
				setResult(RESULT_OK, new Intent().setAction("share"));
			}
			break;
		case 2:
			{
				setResult(RESULT_OK, new Intent().setAction("buy"));
			}
			break;
		case 3:
			{
				setResult(RESULT_OK, new Intent().setAction("song_info"));
			}
			break;
		case 4:
			{
				setResult(RESULT_OK, new Intent().setAction("station_info"));
			}
			break;
		case 5:
			{
				setResult(RESULT_OK, new Intent().setAction("last_played"));
			}
			break;
		case 6:
			{
				setResult(RESULT_OK, new Intent().setAction("sleep_timer"));
			}
			break;
		case 7:
			{
				setResult(RESULT_OK, new Intent().setAction("Quit Application"));
			}
			break;
		case 8:
			{
				setResult(RESULT_OK, new Intent().setAction("Feedback"));
			}
			break;
			default:
				break;
		
		}
		// Runs for every id, so any tap closes the menu and delivers whatever result was set.
		finish();
	}
	
}
