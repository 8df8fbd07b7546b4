package com.cynomex.CustomDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynomex.R;

/**
 * Dialog that asks the user to verify an action before the associated action is taken
 * 
 *
 */
public class CustomOKDialog extends Activity{
	
	private boolean isModal;
	/**
	 * The caller's action string is copied into every result intent, so the caller can tell which
	 * confirmation answered.
	 */
	private String action = "";
	
	View.OnClickListener okListen = new View.OnClickListener() {

		public void onClick(View v) {
			respondOkClick(v.getId());
		}
	};
	
	View.OnClickListener noListen = new View.OnClickListener() {

		public void onClick(View v) {
			respondNoClick(v.getId());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean showNo = false;
		isModal = false;
		
        String title = "";
        String message = "";
        String noLabel = "No";
        String okLabel = "Yes";
        
        // dig out the data items/flags and text to go into this dialog
       	Bundle extras = getIntent().getExtras();
		if (extras != null){
	        // Unlike the button labels, these take the extras as they are, including null when a
	        // key is absent.
	        title = extras.getString("title");
	        message = extras.getString("message");
	        action = extras.getString("action");
	        // Without "showNo" only the OK button is shown.
	        showNo = extras.getBoolean("showNo", false);
	        isModal = extras.getBoolean("isModal", false);
			
			// A missing or empty label keeps the defaults "No" and "Yes".
			String tmpNoLabel = extras.getString("NoLabel");
			if ((tmpNoLabel != null) && (!tmpNoLabel.equals("")))
				noLabel = tmpNoLabel;
			
			String tmpOkLabel = extras.getString("OkLabel");
			if ((tmpOkLabel != null) && (!tmpOkLabel.equals("")))
				okLabel = tmpOkLabel;
		}
		
		// lay out this dialog in the UI
		setContentView(R.layout.custom_ok_dialog);
        
        TextView titleTxt = findViewById(R.id.custom_ok_title);
        titleTxt.setText(title);
        
        TextView messageTxt = findViewById(R.id.custom_ok_message);
        messageTxt.setText(message);
        
        Button okBtn = findViewById(R.id.custom_ok_button);
        okBtn.setOnClickListener(okListen);
        okBtn.setText(okLabel);
        
        Button noBtn = findViewById(R.id.custom_no_button);
        noBtn.setText(noLabel);
        
        // With the No button removed, the OK button is set to wrap its content instead of its
        // layout size.
        if (!showNo){
        	LinearLayout noholder = findViewById(R.id.custom_ok_button_holder);
        	noholder.removeView(noBtn);
        	LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	okBtn.setLayoutParams(wrapParams);        	
        } else {
        	noBtn.setOnClickListener(noListen);
        }
	}
	
	// responds to the user clicking the OK button.  Sets the result to OK and finishes.
	private void respondOkClick(int id){
		Intent newintent = new Intent();
		newintent.setAction(action);
		setResult(RESULT_OK, newintent);
		finish();		
	}
	
	// responds to the user clicking the Cancel button.  Sets the result to Canceled and finishes.
	protected void respondNoClick(int id) {
		Intent newintent = new Intent();
		newintent.setAction(action);
		setResult(RESULT_CANCELED, newintent);
		finish();			
	}
	
	/**
	 * Handles if the user presses the back button.  If the dialog is modal the back button does nothing.  If the dialog
	 * is not modal, then the back button resembles a cancel.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A modal dialog eats back and stays open. A non-modal one gives the same canceled result
        // as the No button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	if (isModal){
        		return true;
        	} else{
        		Intent newintent = new Intent();
        		newintent.setAction(action);
        		setResult(RESULT_CANCELED, newintent);
        		finish();
        	}
        }
		
		// Keys other than back are not consumed.
		return false;
	}
}
