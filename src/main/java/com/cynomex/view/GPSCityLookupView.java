/*
 * Lets the user pick a city either from device location or by typing a name and choosing from
 * suggestions fetched in the background, then passes the chosen name, latitude and longitude to
 * the registered listener under the settingsMenu key. The layout has two slots: slot 0 holds a
 * button showing the current city or, while editing, the autocomplete field, and slot 1 holds the
 * GPS icon or, during a search, a rotating spinner. Tapping the button swaps in the field, and
 * typing three or more characters starts a LoadCityLookUpTask whose result fills the dropdown.
 * Picking an entry, leaving the field or pressing Back swaps the button back. init must run first,
 * and a second init on the same view keeps the existing children and only reloads their text.
 */
package com.cynomex.view;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.interfaces.OnAutoCompleteClosedListener;
import com.cynomex.interfaces.OnGPSCityLookupViewListener;
import com.cynomex.interfaces.OnGPSUpdateAvailableListener;
import com.cynomex.parser.FeedParser;
import com.cynomex.parser.RadioPupFeedParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSCityLookupView extends LinearLayout {
	
    private Button hitBtn;
  	private ImageView gpsBtn;
  	private RadioPup appObj;

	/**
	 * Last search result; onWeatherAutoCompleteSelected reads the lat and lon of the picked name
	 * from it.
	 */
	private JSONArray cityArray;
	private RadioPupAutoCompleteTextView autoCompleteTextView;
	private EditText dummyEditText;
	
	private ArrayAdapter<String> weatherAutoCompleteAdapter;
	/**
	 * Lower-cased query of the request in flight, or empty when none; used both to skip redundant
	 * requests and to drop stale results.
	 */
	private String currentCityLookup;
	/**
	 * True only while the field has focus for editing, so programmatic setText calls do not
	 * trigger searches.
	 */
	private boolean cityLookupStarted;
	/**
	 * Set for the duration of a selection so the focus loss it causes is ignored by
	 * onACFocusChange.
	 */
	private boolean onAutoCompleteSelected;
	private String sharedConst;
	private String settingsMenu;
	
	private AsyncTask<String, Void, JSONArray> cityLookupTask;
	private OnGPSCityLookupViewListener onGPSCityLookupViewListener;

	 final TextWatcher weatherTextChecker = new TextWatcher(){  
		 
			@Override
			public void afterTextChanged(Editable s) {
				Log.i("weatherTextChecker", "afterTextChanged");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("weatherTextChecker", "beforeTextChanged");
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter is cleared on every edit so old suggestions never show for new text;
				// fewer than three characters gives an empty list and no request.
				if(cityLookupStarted){

					weatherAutoCompleteAdapter.clear();
					if (s.toString().length() >= 3){
						checkCityLookUp("Weather");
					}}

			}
		};
	private RotateAnimation rAnim;
	private ImageView spinnerImage;

		
	public GPSCityLookupView(Context context) {
		super(context);
	}

	public GPSCityLookupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
	
	
	public void init(RadioPup appObj, EditText dummyEditText, String sharedConst, String settingsMenu){
		this.appObj = appObj;
		this.sharedConst = sharedConst;
		this.dummyEditText = dummyEditText;
		this.settingsMenu = settingsMenu;
		
		// A view with no children has never been set up, so it is built; otherwise only the texts
		// are refreshed from shared settings.
		if (this.getChildCount() <= 0){
			this.addChildren(this.getContext());
		}else{
			this.intializeValues();
		}
		
		// A later location fix overwrites both the field and the button and is pushed to the
		// listener at once.
		appObj.setOnGPSUpdateAvailableListener(new OnGPSUpdateAvailableListener() {
			
			@Override
			public void OnGPSUpdateAvailable(String cityLocation, String cityLat) {
				autoCompleteTextView.setText(appObj.getCityLocation());
			    hitBtn.setText(appObj.getCityLocation());
			    sendMessage("SET_SHARED_DATA", appObj.getCityLocation(), appObj.getLatitude(), appObj.getLongitude());
			}
		});
	}
	
	
	private void addChildren(Context c) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		// auto complete textview settings
		autoCompleteTextView = new RadioPupAutoCompleteTextView(c);
		// Button and field share these params with weight 1, so whichever sits in slot 0 takes the
		// space the GPS icon leaves.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;

		autoCompleteTextView.setThreshold(3);
		autoCompleteTextView.setText("");
		autoCompleteTextView.setHint("City");
		autoCompleteTextView.setTextSize(16);
		
		autoCompleteTextView.setDropDownVerticalOffset(5);
		autoCompleteTextView.setLayoutParams(lp);
		// hitBtn settings
		hitBtn = new Button(c);
		hitBtn.setText("");
		hitBtn.setBackgroundResource(R.drawable.btn_filled_box);
		hitBtn.setGravity(Gravity.LEFT);
		
		hitBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.i("GPSCITYLOOKUP", "BUTTON HIT");
				attachAutoText();
			}
		});
		
		hitBtn.setLayoutParams(lp);
		addView(hitBtn, lp);
		
		// gpsbtn settings
		 gpsBtn = new ImageView(c);
		 // The GPS icon keeps its natural size with weight 0 and a 10 px gap from slot 0.
		 lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 lp.weight = 0;
		 lp.leftMargin = 10;
		 gpsBtn.setBackgroundResource(R.drawable.gps_btn);
		 addView(gpsBtn, lp);
		
		//check and populate the gps
		gpsBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		         checkGPSAndPopulate();
			}
		});

		// auto complete textview setup.
			autoCompleteTextView.setOnAutoCompleteClosedListener(new OnAutoCompleteClosedListener() {

			@Override
			public void onAutoCompleteClosed(String command) {
				closeAutoCompletePopup();

			}
		});
		
		autoCompleteTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onACFocusChange(hasFocus);
			}
		});
		
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			  onWeatherAutoCompleteSelected((((TextView) itemView).getText().toString()));  
			}
		});
		
		//intialize view
		this.intializeValues(); 

		// The field is created here but only added to the layout when the button is tapped, so it
		// starts detached.
		weatherAutoCompleteAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_dropdown_item_1line);
		weatherAutoCompleteAdapter.setNotifyOnChange(true);

		autoCompleteTextView.setHint("City");
		autoCompleteTextView.setThreshold(3);
		autoCompleteTextView.setAdapter(weatherAutoCompleteAdapter);
		autoCompleteTextView.addTextChangedListener(weatherTextChecker);
		
		// Reset after intializeValues, whose setText calls fire the text watcher before the
		// adapter exists; with the flag false that watcher does nothing.
		cityLookupStarted = false;
		currentCityLookup = "";
	}
	
	/**
	 * Prefers the saved city for sharedConst; if none is saved, falls back to the processed
	 * location, or sends empty values so the listener clears its data.
	 */
	private void intializeValues(){
		autoCompleteTextView.setText(appObj.getSharedString(sharedConst));
    	hitBtn.setText(appObj.getSharedString(sharedConst));
    	
    	if (autoCompleteTextView.getText().length() == 0){
    		if (appObj.isLocationProcessed()){
		    	autoCompleteTextView.setText(appObj.getCityLocation());
		    	hitBtn.setText(appObj.getCityLocation());  		
			   	if (autoCompleteTextView.getText().length() >= 0){
			   		sendMessage("SET_SHARED_DATA", appObj.getCityLocation(), appObj.getLatitude(), appObj.getLongitude());
			   	}
    		}else{
    			sendMessage("SET_SHARED_DATA", "", "", "");
    		}
    	}
        	
	}
	
	/**
	 * Swaps the button for the editable field in slot 0 and opens the keyboard; gaining focus then
	 * runs onACFocusChange(true).
	 */
	private void attachAutoText() {
			removeView(hitBtn);
			addView(autoCompleteTextView, 0);
			autoCompleteTextView.requestFocus();
			InputMethodManager imm = (InputMethodManager) appObj.getSystemService(Context.INPUT_METHOD_SERVICE);                  
			imm.showSoftInput(autoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
	}
	
    /**
     * The button is re-added only if it is not already a child, so repeated calls never add it
     * twice.
     */
    private void removeAutoText(){
    	removeView(autoCompleteTextView);
    	if (hitBtn.getParent() == null || !hitBtn.getParent().equals(this)){
			addView(hitBtn, 0);
	    }
    }
	
	/**
	 * Only the SET_SHARED_DATA command is handled, with strings 1 to 3 as name, latitude and
	 * longitude; without a listener the call does nothing.
	 */
	private void sendMessage(String... strings) {
		if (onGPSCityLookupViewListener != null){
			if (strings[0].equals("SET_SHARED_DATA")){
				onGPSCityLookupViewListener.setSharedData(settingsMenu, strings[1], strings[2], strings[3]);
			}
		}
	}

	/**
	 * Called with the tapped dropdown text; sends the first cityArray entry whose name matches
	 * exactly.
	 */
	protected	void onWeatherAutoCompleteSelected(String cityLookup){
		onAutoCompleteSelected = true;
		// Cleared before setText below, so putting the chosen name into the field does not start a
		// new search.
		cityLookupStarted = false;
		currentCityLookup = "";
		
		try{
			if(cityLookup!=null && cityLookup!=""){
		        for (int i = 0; i < cityArray.length(); i ++){
	            	JSONObject locObj = (JSONObject) cityArray.get(i);
	            	if (locObj.getString("name").equals(cityLookup)){
						sendMessage("SET_SHARED_DATA", locObj.getString("name"), locObj.getString("lat"), locObj.getString("lon"));
	            		break;
	            	}
	            }
			}	
		}catch (JSONException e){
			e.printStackTrace();
		}
		
		// Moving focus to the placeholder field takes focus off the autocomplete field; the
		// onAutoCompleteSelected flag keeps that focus change from resetting the text.
		dummyEditText.setFocusable(true);
		dummyEditText.setFocusableInTouchMode(true);	
		dummyEditText.requestFocus();
		
		removeCustomSpinner();
		// Slot 1 was emptied when the field gained focus, so the GPS icon goes back in after any
		// spinner is removed.
		addView(gpsBtn, 1);
		autoCompleteTextView.setText(cityLookup);
		onAutoCompleteSelected = false;
		
		InputMethodManager imm = (InputMethodManager) appObj.getSystemService(Context.INPUT_METHOD_SERVICE);                  
        imm.showSoftInput(autoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
	}
		
	/**
	 * On gaining focus the field is blanked and slot 1 emptied to start a fresh search; on losing
	 * it the saved city is restored and the button swapped back.
	 */
	protected void onACFocusChange(boolean hasFocus){
		if (!onAutoCompleteSelected){
			currentCityLookup = "";
			
			if (hasFocus){
	    		autoCompleteTextView.setText("");
	    		hitBtn.setText("");
				cityLookupStarted = true;
				
				if (this.getChildCount() > 1){
					removeViewAt(1);
				}
				
			}else{
	            String weatherLocation = appObj.getSharedString(sharedConst);
	            autoCompleteTextView.setText(weatherLocation);
	    		hitBtn.setText(weatherLocation);
				cityLookupStarted = false;
				// the GPS icon, taken out when the field gained focus, goes back in place of a spinner
				removeCustomSpinner();
				addView(gpsBtn, 1);
				removeAutoText();
			}
			Log.i("setOnFocusChangeListener", "hasFocus : " + hasFocus);	
		}
	}
	
	protected void closeAutoCompletePopup() {
		
		cityLookupStarted = false;
		autoCompleteTextView.clearFocus();
		
		String weatherLocation = appObj.getSharedString(sharedConst);
		autoCompleteTextView.setText(weatherLocation);
		hitBtn.setText(weatherLocation);
        
		// Removes everything after slot 0, spinner or icon alike, so exactly one GPS icon ends up
		// in slot 1.
		while(this.getChildCount() > 1){
			removeViewAt(1);
		}
		removeCustomSpinner();
		addView(gpsBtn, 1);
		
		removeAutoText();
		
		// Focus moves to the placeholder field so the autocomplete field does not take it back.
		dummyEditText.setFocusable(true);
		dummyEditText.setFocusableInTouchMode(true);	
		dummyEditText.requestFocus();
		
	}
	
	/**
	 * With location on, uses the processed city or sends empty values if none is known yet; with
	 * it off, only a toast is shown and nothing is sent.
	 */
	protected	void checkGPSAndPopulate(){
		Log.i("RadioPup SettingsView","check and Populate GPS");
		if (appObj.isGPSTurnedOn()){
			if (appObj.isLocationProcessed()){
		    	autoCompleteTextView.setText(appObj.getCityLocation());
		    	hitBtn.setText(appObj.getCityLocation());  		
			    if (autoCompleteTextView.getText().length() >= 0){
				   		sendMessage("SET_SHARED_DATA", appObj.getCityLocation(), appObj.getLatitude(), appObj.getLongitude());
				}
		    }else{
	   			sendMessage("SET_SHARED_DATA", "", "","");
	   		}
            
	   	} else {
			Toast.makeText(getContext(), "Location services is not turned on", Toast.LENGTH_SHORT).show();           
	   	}
	}
	
	
	/**
	 * The spinner view and its animation are created once and reused; the view is detached from
	 * any parent first, since Android refuses to add a view that already has one.
	 */
	private ImageView addCustomSpinner(Context c) {
		if (spinnerImage == null){
			spinnerImage = new ImageView(c);
			Drawable d = c.getResources().getDrawable(R.drawable.spinner_black);
			// The pivot is the drawable's centre in pixels. For example, a 48x48 image turns
			// around (24, 24). One turn takes 800 ms, and Animation.INFINITE repeats it without
			// end.
			rAnim = new RotateAnimation(0.0f, 360.0f, d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);

			rAnim.setInterpolator(new LinearInterpolator());
			rAnim.setDuration(800);
			rAnim.setRepeatCount(Animation.INFINITE); 
		}
		// Clearing then setting the background restores the image that removeCustomSpinner
		// cleared.
		spinnerImage.setBackgroundResource(0);
		spinnerImage.setBackgroundResource(R.drawable.spinner_black);

	    if (spinnerImage.getParent()!= null){
	    	((LinearLayout)spinnerImage.getParent()).removeView(spinnerImage);
	    }
		spinnerImage.setVisibility(View.VISIBLE);
		spinnerImage.clearAnimation();
		spinnerImage.startAnimation(rAnim);
			
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 0;
		lp.leftMargin = 5;
		spinnerImage.setLayoutParams(lp);
		
		return spinnerImage;
	}

	/**
	 * Hides, stops and detaches the spinner but keeps the instance for reuse; slot 1 is left empty
	 * for the caller to refill.
	 */
	public void removeCustomSpinner(){
		if(spinnerImage != null){
			spinnerImage.setVisibility(View.INVISIBLE);
			spinnerImage.clearAnimation();
			spinnerImage.setBackgroundResource(0);
			if (spinnerImage.getParent() !=  null){
			    removeView(spinnerImage);
			}
		}
	}


    /**
     * Sets both the field and the button so whichever is showing matches.
     */
    public void setText(String text) {
        autoCompleteTextView.setText(text);
        hitBtn.setText(text);
    }

    
    public String getText(){
        if (autoCompleteTextView != null && autoCompleteTextView.getText() != null) {
            return autoCompleteTextView.getText().toString();
        } else {
            return "";
        }
    }

	/**
	 * Requests only when nothing is pending or the new text no longer contains the pending query.
	 * For example, with "lon" pending, typing "lond" sends nothing, but changing to "par" sends a
	 * request for "par".
	 */
	private void checkCityLookUp(String type) {
		String newWeatherString = autoCompleteTextView.getText().toString().toLowerCase();
		if (currentCityLookup == "" || (newWeatherString.indexOf(currentCityLookup) == -1)){
		 	currentCityLookup = newWeatherString;
	        
		 	// Whatever sits in slot 1, GPS icon or earlier spinner, gives way to the spinner.
		 	if (this.getChildCount() > 1){
		 		removeViewAt(1);
		 	}
		 	addView(addCustomSpinner(this.getContext()), 1);
	        	        
	        try{
	        	ArrayAdapter<String> adapter = (ArrayAdapter<String>) autoCompleteTextView.getAdapter();
	        	adapter.clear();
	        	adapter.notifyDataSetChanged();
	        }catch (Exception e){
	        	// the adapter may be missing or of another type.
	        }
	        
		
	        cityLookupTask = new LoadCityLookUpTask(this).execute(newWeatherString);
		}	
	}
	
	public void setGPSCityLookupViewListener(OnGPSCityLookupViewListener li) {
		this.onGPSCityLookupViewListener = li;
	}

	@Override
	public void setEnabled(boolean enabled) {
		gpsBtn.setEnabled(enabled);
		hitBtn.setEnabled(enabled);
		if (!enabled){
			gpsBtn.setAlpha(50);
		}else{
			gpsBtn.setAlpha(100);
		}
		
	}
	
	/**
	 * Keeps the queried city so the result can be matched against the latest query once it arrives
	 * on the UI thread.
	 */
	class LoadCityLookUpTask extends AsyncTask<String, Void, JSONArray>{

		String city = "";
		GPSCityLookupView mainContext;
		int errCode;

		public LoadCityLookUpTask(GPSCityLookupView mainContext){
			this.mainContext = mainContext; 
		}	
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONArray doInBackground(String... params) {
			city = params[0];
			String query = city;
			try {
				// Query is URL-encoded, so "new york" becomes "new+york"; if encoding fails the
				// raw text is used.
				query = URLEncoder.encode(city, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
			String feedUrl="http://www.intellicast.com/Search.axd?callback=androidcallback&q="+query+ "&limit=10";
			FeedParser parser = new RadioPupFeedParser(feedUrl, appObj);

			JSONArray cityResults = parser.parseCityLookUpFeed();
			// errCode stays 0 when a result came back, which updateCityLookUpTask reads as
			// success.
			if (cityResults == null)
				errCode = parser.getErrorCode();
			return cityResults;
		}

		@Override
		protected void onPostExecute(JSONArray cityArray) {
			mainContext.updateCityLookUpTask(city, cityArray, errCode);
		}
	}

	/**
	 * Runs on the UI thread after each request; the spinner always stops, and results are shown
	 * only when non-empty and still for the current query.
	 */
	public void updateCityLookUpTask(String city, JSONArray cityJSONArray, int errCode) {
		removeCustomSpinner();
		
		if (errCode > 0){
			if (errCode == RadioPup.CONNECTION_ERR) {
				Toast.makeText(getContext(), "Internet not available.", Toast.LENGTH_LONG).show();
			}else if (errCode == RadioPup.TIMEOUT_ERR || errCode == RadioPup.PARSER_ERR){
				
			}else if (errCode == RadioPup.URL_NOT_FOUND_ERR){
				
			}
		}else if (cityJSONArray!=null){
			// A reply for an older query, such as "lon" after the user changed to "par", fails
			// this check and is dropped.
			if (cityJSONArray.length() > 0 &&  currentCityLookup.equals(city)){
				try{

					this.cityArray = cityJSONArray;
					weatherAutoCompleteAdapter.clear();
					String[] cityLookupArray = new String[cityArray.length()];

					for (int i = 0; i < cityArray.length(); i ++){
						JSONObject locObj = cityArray.getJSONObject(i);
						cityLookupArray[i] = locObj.getString("name");
					}

					// A fresh adapter holds the names in cityArray order, so each suggestion
					// matches its entry by name on selection.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_dropdown_item_1line, cityLookupArray);
					autoCompleteTextView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				
				}catch(JSONException e){
					Log.e("Radiopup CityLookup", "Error parsing data "+e.toString());
				}
			}
		}
	}

	
}
