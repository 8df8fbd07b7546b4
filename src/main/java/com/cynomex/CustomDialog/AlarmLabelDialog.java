package com.cynomex.CustomDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cynomex.R;

/**
 * Dialog that allows the user to enter an ad hoc label, and returns the entered string value
 * to the calling activity as the result
 * 
 *
 */
public class AlarmLabelDialog extends Activity implements View.OnClickListener {
	/**
	 * labelEditText holds the label typed in; alarmLabel is the label passed in, and it is used
	 * only as a hint.
	 */
	private EditText labelEditText;
	private String alarmLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
       	// get the data from the intent
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			// "DATA" is also the key of the result extra, so the caller reads and writes the label
			// under one key.
			alarmLabel = extras.getString("DATA");
		}

		setContentView(R.layout.dialog_alarmlabel);
		
		labelEditText = findViewById(R.id.alarm_label);
		
		findViewById(R.id.alarm_okbtn).setOnClickListener(this);
		findViewById(R.id.alarm_cancelbtn).setOnClickListener(this);	
		
		// Shows the currently set alarm label as a hint
		if ((alarmLabel != null) && (!alarmLabel.equals("")))
			labelEditText.setHint(alarmLabel);
	}

	@Override
	public void onClick(View v) {
		Intent resultIntent = new Intent();
		
		switch (v.getId()) {
		 case R.id.alarm_okbtn:
			 // An empty field returns an empty string with RESULT_OK, not the hinted old label.
			 resultIntent.putExtra("DATA", labelEditText.getText().toString());	 
			 setResult(RESULT_OK, resultIntent);
		  break;
		 
		 case R.id.alarm_cancelbtn:
			 setResult(RESULT_CANCELED);
			 break;
		}
		
		// Every click finishes the dialog, whichever button it was.
		finish();		
	}
}
