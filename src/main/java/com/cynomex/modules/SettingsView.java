/*
 * Builds a settings screen in code: a header bar above a scroll view holding two tappable rows,
 * "Send Feedback" and "About the App". Each row carries its position as a tag, which the shared
 * click listener passes to onRowClick; that opens an info screen, or a yes/no dialog for a result.
 * The dialog's reply arrives in onActivityResult. From there the feedback goes out at once, or
 * device details are gathered first and a log collector is started, whose callbacks then open the
 * mail chooser. mSummary is the text carried along this path, and the lifecycle callbacks report
 * app state to the application object.
 */
package com.cynomex.modules;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.cynomex.CustomDialog.CustomDialogActivity;
import com.cynomex.CustomDialog.CustomOKDialog;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.interfaces.ActivityInterface;
import com.cynomex.utils.IQLogCollector;

import java.io.File;

public class SettingsView extends RadioPupActivity implements ActivityInterface,IQLogCollector.LogCatCallback{

	private RelativeLayout featuredLayout;
	private LinearLayout galleryBG,indicatorHoldr,articlesListHoldr,mainHoldr;
	private RelativeLayout itemsHoldr;
	
	private ScrollView scrollHoldr;
	private HeaderBar headerHoldr;
	
	private Context context;

	private int galleryImgHeight = 224;
	private static Boolean isFirstTime = true;
	private String isFromWidget;
	private ImageView lArrow;
	private ImageView rArrow;
	private TextView featuredDesc;
	private String titleFromWidget;
	private int pageNum;
	private RadioPup appObj;
	private boolean isCreated;
	RelativeLayout topStories;
	ProgressDialog dialog;
	ImageView header;
	private int elementId;
	/*id for articleitems thumb label and desc*/
	private LayoutParams thumbParams;
	private LayoutParams descParams;
	private LayoutParams layoutParams;
	private LayoutParams bottomLineParam;
	private int rowid;
	private int thumbid;
	private int descid;
	int screenWidth;
	
	/**
	 * onStart, onRestart and onResume all report "true", onPause reports "stop" and onDestroy
	 * reports "destroy". The null checks matter because appObj is only assigned in onCreate.
	 */
	@Override
	protected void onResume() {
		Log.i("GORadio Settings View ",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onResume");
		super.onResume();
		if(appObj!=null){
			appObj.setAppState("true");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(appObj!=null){
			appObj.setAppState("stop");
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.i("GORadio Settings View",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onDestroy");
		isCreated = false;
		super.onDestroy();
		if(appObj!=null){
			appObj.setAppState("destroy");
		}
	}
	
	@Override
	protected void onStart() {
		Log.i("GORadio Settings View",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onStart");
		super.onStart();
		if(appObj!=null){
			appObj.setAppState("true");	
		}
	}

@Override
protected void onRestart() {
  Log.i("GORadio Featured View", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onRestart");
  super.onRestart();
  if (appObj != null)
    appObj.setAppState("true"); 
}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("GORadio Settings View---- on create", "Settings view ---");
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("SETTINGS VIEW");
	
		isCreated = true;
		// The application object is the source of the network, signal, location and zip values
		// used in the feedback summary.
		this.appObj = (RadioPup)this.getApplication();
		
		context = this;
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		LinearLayout.LayoutParams mainHoldrParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		mainHoldr = new LinearLayout(this);
		mainHoldr.setOrientation(LinearLayout.VERTICAL);
		mainHoldr.setBackgroundColor(Color.BLACK);
		mainHoldr.setLayoutParams(mainHoldrParams);


		headerHoldr = new HeaderBar(this);
		mainHoldr.addView(headerHoldr);
		

		
		// The same match-parent params are passed again to setContentView at the end of onCreate.
		ViewGroup.LayoutParams scrollHoldrParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		scrollHoldr = new ScrollView(this);
		scrollHoldr.setVerticalScrollBarEnabled(false);
		scrollHoldr.setLayoutParams(scrollHoldrParams);
		
		LinearLayout.LayoutParams itemsHoldrParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		itemsHoldr = new RelativeLayout(this);
		itemsHoldr.setLayoutParams(itemsHoldrParams);
		// A ScrollView takes a single child, so the rows go into articlesListHoldr inside
		// itemsHoldr rather than straight into the scroll view.
		scrollHoldr.addView(itemsHoldr);
		mainHoldr.addView(scrollHoldr);
		
		LayoutParams articlesListHoldrParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		articlesListHoldr = new LinearLayout(this);
		articlesListHoldr.setId(elementId++);
		articlesListHoldr.setOrientation(LinearLayout.VERTICAL);
		itemsHoldr.addView(articlesListHoldr,articlesListHoldrParams);
		
		// Java evaluates the arguments left to right, so createRow runs and assigns a fresh
		// full-width, 75-pixel-high layoutParams before addView reads that field; the field is
		// null before the first call.
		articlesListHoldr.addView(createRow("Send Feedback", 1),layoutParams);
		articlesListHoldr.addView(createRow("About the App", 2),layoutParams);
		
		setContentView(mainHoldr,scrollHoldrParams);
	}
	
	
	/**
	 * Every row reuses ids 100, 200 and 300, but RelativeLayout rules resolve among children of
	 * the same parent, so RIGHT_OF thumbid places each label beside its own arrow. The position is
	 * stored as the row's tag for the click handler.
	 */
	private RelativeLayout createRow(String text,int position) {
		rowid = 100;
		thumbid = 200;
		descid = 300;
		thumbParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);
		thumbParams.leftMargin = 20;
		descParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		descParams.addRule(RelativeLayout.RIGHT_OF,thumbid);
		descParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		descParams.leftMargin = 20;
		descParams.topMargin = 30;
		// A 1-pixel-high strip pinned to the row's bottom acts as the separator line.
		bottomLineParam = new LayoutParams(LayoutParams.FILL_PARENT,1);
		bottomLineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,75);
		
		RelativeLayout row = new RelativeLayout(this);
		row.setId(rowid);
		row.setTag(position);
		row.setBackgroundResource(R.drawable.list_btn);
		
		ImageView imgThumb = new ImageView(row.getContext());
		imgThumb.setBackgroundResource(R.drawable.article_arrow);
		imgThumb.setId(thumbid);
		row.addView(imgThumb, thumbParams);
		
		TextView label = new TextView(row.getContext());
		label.setId(descid);
		// The label always takes two lines, and longer text is cut with an ellipsis at the end.
		label.setMaxLines(2);
		label.setLines(2);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setTextColor(0xffcecece);
		label.setTextSize(18);
		label.setEllipsize(TextUtils.TruncateAt.END);
		label.setText(text);
		row.addView(label,descParams);

		LinearLayout bottomLineSep =  new LinearLayout(row.getContext());
		bottomLineSep.setOrientation(LinearLayout.HORIZONTAL);
		bottomLineSep.setBackgroundColor(0xff252525);
		row.addView(bottomLineSep,bottomLineParam);
		
		row.setOnClickListener(onItemClick);
		row.setClickable(true);
		row.setFocusable(true);
		row.setPadding(10, 0, 10, 0);
		return row;
	}
	
	/**
	 * The cast assumes the listener is attached only to rows from createRow. For example, tag 2
	 * goes through toString to "2", is parsed to 2 and selects the info screen.
	 */
	View.OnClickListener onItemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RelativeLayout row = (RelativeLayout)v;
			onRowClick(Integer.parseInt(row.getTag().toString()));
		}
	}; 
	
	/**
	 * Position 1 launches the dialog with request code 0 and leaves intent null, so only
	 * startActivityForResult runs. Position 2 sets intent to the info screen. Any other position
	 * starts nothing.
	 */
	private void onRowClick(int position) {
		Intent intent = null;
		switch(position){
		case 1:
				  Intent mainIntent = new Intent(getApplicationContext(), CustomOKDialog.class);
			      mainIntent.putExtra("showNo", true);
			      mainIntent.putExtra("NoLabel", "No, Thanks");
			      mainIntent.putExtra("OkLabel", "Yes");
			      mainIntent.putExtra("title", "Feedback");
			      	mainIntent.putExtra("message","May we include your device specifications with this feedback message to help resolve any technical issue you are having with the app?");
			      // onActivityResult acts only when the returned intent's action equals this same
			      // string.
			      mainIntent.putExtra("action", "share_device_settings");
			      startActivityForResult(mainIntent,0);
				
			  break;
		case 2: intent = new Intent(this, Info.class);
			  break;
		}
		if(intent != null) 
		startActivity(intent);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	
		// Without returned data nothing is sent.
		if(intent!=null){
			// Cleared first so text from an earlier feedback attempt never carries into this one.
			mSummary="";
			String action  =intent.getAction();
			if(intent.getAction().equals("share_device_settings")){
				// On RESULT_OK the summary gets OS, device, network, signal and wifi lines and a
				// log collection starts, and sending waits for the collector's callback. Any other
				// result code sends straight away with the empty summary.
				if(resultCode == RESULT_OK){
					WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
					  mSummary = "Android : "+ android.os.Build.VERSION.RELEASE + "\n" + "Device Configuration"+
					            "\nModel : "+android.os.Build.MODEL + 
					            "\nManufacturer : "+android.os.Build.MANUFACTURER + 
					            "\nBrand : "+android.os.Build.BRAND +
					            "\nSDK Version : "+android.os.Build.VERSION.SDK + 
					            "\nNetwork Type : "+appObj.getSignalType() + 
					            "\nSignal Strength : "+appObj.getSignalCinrStrength()+ 
					            "\nWifi Enabled : "+wifiManager.isWifiEnabled()  +"\n";
					  // A zip line is added only when location status is "YES" and the zip is not
					  // "0"; the GPS line below is always added.
					  if(appObj.getLocationStatus().equals("YES") && !appObj.getZipCode().equals("0")){
						  mSummary = mSummary + "Zip: "+appObj.getZipCode()+"\n";
					  }
					 mSummary = mSummary + "GPS : "+appObj.getLocationStatus() +"\n\n";
					 // The collector is created on first use and reused for later feedback
					 // attempts from this screen.
					 mLogcolelctor = (mLogcolelctor == null) ? new IQLogCollector(this) : mLogcolelctor;
					 mLogcolelctor.startTask();
					
				}else{
					startSendActivity();
				}
			}
		}
	}
	/**
	 * This method calls the existing share intent and loads data into it.
	 */
	private void startSendActivity(){
		// The summary becomes the body, with a placeholder subject and one fixed recipient. The
		// "message/rfc822" type steers the chooser toward mail apps.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, mSummary);
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enter Subject...");
	    String emailAddress[] = {"support@feedback.example"};
	    sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddress);
	    sendIntent.setType("message/rfc822");
	    context.startActivity(Intent.createChooser(sendIntent, "Title:"));
	    
	  
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Instead of a menu, each request for the options menu opens the dialog activity;
		// returning false keeps the platform menu from being shown.
		Intent mainIntent = new Intent(getApplicationContext(), CustomDialogActivity.class);
		startActivity(mainIntent);	
		return false;
	}



	/**
	 * Required by ActivityInterface; this screen loads no images, so both hooks are empty.
	 */
	@Override
	public void cancelImgTask() {

	}

	@Override
	public void loadThisImage() {

	}

	/**
	 * Stays null until the user first agrees to share device details.
	 */
	private IQLogCollector mLogcolelctor;
	private String mSummary="";
	@Override
	public void onLogTaskError(String message) {
		// On a collection error the feedback still goes out with the device summary built so far,
		// just without a log reference.
		startSendActivity();
	}

	@Override
	public void onResult(File file) {
		// The File is appended via its toString, i.e. its path, after the device summary.
		mSummary+="Log : "+file;
		startSendActivity();
	}

}
