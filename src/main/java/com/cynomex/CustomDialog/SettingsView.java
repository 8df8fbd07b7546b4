/*
 * Hosts the settings screen as an activity whose menu swaps one settings panel at a time into a
 * holder: news source, push notifications, weather location, volume limit and article background.
 * onCreate wires each panel's widgets to values stored by the RadioPup application object and the
 * radioPupPrefsFile preferences, then shows the panel named by the currentView extra. Push choices
 * are mirrored as Parse channel subscriptions. The news panel walks a chain of dialogs (source
 * type, then city, then station or entertainment site), and only the final pick is persisted. The
 * OK button ends the activity with RESULT_OK and the caller's action string.
 */
package com.cynomex.CustomDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.data.Consts;
import com.cynomex.data.StationInfo;
import com.cynomex.interfaces.OnGPSCityLookupViewListener;
import com.cynomex.view.GPSCityLookupView;
import com.cynomex.view.RadioPupAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeSet;

import org.json.JSONArray;

/**
 * Panels and widgets are looked up once in onCreate so setSettingsView can detach and reattach
 * them. The news fields carry the in-progress dialog choice between the type, city and station
 * dialogs.
 */
public class SettingsView extends Activity {
	/**
	 * True when the launching intent asked for it. The first visit to the push panel then
	 * subscribes the current location channel once and clears this flag.
	 */
	private boolean setPushForFirstTime;
	
	private RadioPup appObj;
	private String action;
	private Button okBtn;
	private EditText settingsDummyEditTextFocus;
	
	private LinearLayout menuitemholder;
	
	private LinearLayout settingsNewsHolder;
	private ArrayAdapter<CharSequence> defaultNewsAdapter;
	private LinearLayout defaultNewsSourceSpinner;
	private TextView defaultNewsSourceSpinnerTxt;
	private Spinner citiesSpinner;
	/**
	 * True only when extras arrived without a currentView, meaning the screen opened on the main
	 * menu; onKeyDown then treats back as a return to that menu.
	 */
	private boolean forSettings;
	/**
	 * Name of the shown panel, either Main or a menu row label; setSettingsView and onKeyDown
	 * compare it by string.
	 */
	private String currentView = "";
	private boolean cityLookupStarted = false;
	private String currentCityLookup = "";
	private TextView selectNewsText;
	private LinearLayout newsSelectionHolder;
	private TextView newsSelectionText;
	/**
	 * City names in the key order of appObj.getCityList. Positions in this array are used as
	 * dialog item positions, so it must match the list shown in showNewsSpinner.
	 */
	private CharSequence[] cityList;
	/**
	 * Station tag lines for the selected city, parallel by index to mountIds.
	 */
	private CharSequence[] stationsList;
	private CharSequence[] entertainmentList;
	private JSONArray cityArray;
	/**
	 * Source type picked in the first dialog. It is kept only in memory until a station or site is
	 * chosen in onNewsStationSelected, which persists it.
	 */
	private String userChosenDefaultNewsSource;
	/**
	 * Mount ids of the selected city's stations, used as keys into appObj.getStationsList.
	 */
	private List<String> mountIds;
	private String currentSelectedCity;

	private LinearLayout settingsPushHolder;
	private GPSCityLookupView spushlayout; 
	private ToggleButton pushToggleBtn;
	private TextView pushLocationTxt;
	private RadioPupAutoCompleteTextView pushWeatherTxt;
	private ToggleButton localNews;
	private ToggleButton nationalNews;
	private ToggleButton localEvents;
	private ToggleButton weather;
	private ToggleButton offers;
	
	private LinearLayout settingsWeatherHolder;
	private GPSCityLookupView sweatherlayout; 
	
	private LinearLayout settingsVolumeLimitHolder;
	private SeekBar volumeBar;
	
	private LinearLayout settingsArticleBGHolder;
	private ToggleButton blackArticle;
	private ToggleButton whiteArticle;
	
	private ImageView spinnerImage;
	private Spinner stationSpinner;
	private boolean stationSpinnerFirstClick;
	private boolean defaultNewsSourceFirstClick = true;
	private boolean entertainmentSpinnerFirstClick = true;
	private Spinner entertainmentSpinner;

	private LinearLayout settingsOkButtonHolder;
	
	private ImageView weatherGPSBtn;
	
	private RelativeLayout settingsViewHolder;
	
	private LinearLayout mainHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appObj = ((RadioPup)getApplication());
		this.action="";
		Bundle extras = getIntent().getExtras();
		Boolean setForHelp = false;
		setPushForFirstTime = false;
		// Without extras, action and currentView stay empty and forSettings stays false, so the
		// final setSettingsView call matches no panel and adds none.
		if (extras != null) {
			this.action = extras.getString("action");
			setPushForFirstTime = extras.getBoolean("setPushForFirstTime", false);
			this.currentView = extras.getString("currentView");
			this.forSettings = false;
			// A missing or empty currentView opens the main menu and marks the screen as a
			// settings menu for back-key handling.
			if (this.currentView == null || this.currentView.equals("")) {
				this.currentView = "Main";
				this.forSettings = true;
			}
		}
		
		setContentView(R.layout.settings_dialog);
		okBtn = findViewById(R.id.custom_ok_button);
		okBtn.setOnClickListener(okListen);
		settingsDummyEditTextFocus = findViewById(R.id.settingsDummyEditTextFocus);

		//menus
		menuitemholder = findViewById(R.id.settingsMenuItemHolder);
		// Each row's label doubles as its click tag, and menuBtnListen passes that tag to
		// setSettingsView, so these strings must match the names tested there.
		createMenuRow("My News",true);
		createMenuRow("Push Notifications",true);
		createMenuRow("Weather",true);
		createMenuRow("Volume Limit",true);
		
		//news settings
		settingsNewsHolder = findViewById(R.id.settingsNewsHolder);
		
		selectNewsText = findViewById(R.id.settings_news_select_news_text);
		selectNewsText.setText("");
		
		defaultNewsSourceSpinner = findViewById(R.id.settings_news_default_spinner);
		defaultNewsSourceSpinnerTxt = findViewById(R.id.settings_news_default_spinner_txt);
		defaultNewsSourceSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDefaultNewsSourceLayoutClick();
			}
			
		});
		
		defaultNewsAdapter = ArrayAdapter.createFromResource(
			this, R.array.settings_default_news_array, android.R.layout.simple_spinner_item);
		defaultNewsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		newsSelectionHolder = findViewById(R.id.settings_news_selection_spinner);
		newsSelectionHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onNewsSelctionHolderClicked();
			}
			
		});
		newsSelectionText = findViewById(R.id.settings_news_selection_txt);
		
		// The selection row starts detached. setUpTheSpinners and onNewsStationSelected put it
		// back once a source type is stored, treating a child count of 4 as the sign that it is
		// absent.
		settingsNewsHolder.removeView(newsSelectionHolder);
		
		SortedMap<String, List<String>> cityMap = appObj.getCityList();
		
		Iterator<String> cityIterator;
		if (cityMap != null){

			cityIterator = new TreeSet<String>(cityMap.keySet()).iterator();
			// Stays null when getCityList returns null; showNewsSpinner checks for that before
			// searching it.
			this.cityList = cityMap.keySet().toArray(new CharSequence[cityMap.size()]);
		}
		
		// Keeps the soft keyboard hidden when the screen opens, since the panels hold text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		//push settings
		settingsPushHolder = findViewById(R.id.settingsPushHolder);
		
		spushlayout = findViewById(R.id.spushlayout);
		spushlayout.setGPSCityLookupViewListener(new OnGPSCityLookupViewListener(){

			@Override
			public void setSharedData(String locationTagdescription,
					String cityStateid, String lid, String pid) {
				// Stores the chosen location id, then reads it back so the field shows exactly
				// what was stored; latitude and longitude go under separate keys.
				appObj.setSharedData("settingspushdefaultlocation", cityStateid);
				String currLoc = appObj.getSharedString("settingspushdefaultlocation");
				spushlayout.setText(currLoc);
				appObj.setSharedData("settingspushlatitude", lid);
				appObj.setSharedData("settingspushlongitude", pid);
				spushlayout.clearFocus();
				// Moving focus to the dummy edit text takes it off the lookup field after a pick.
				// updateCityTag then moves the location channel subscription to the new place.
				settingsDummyEditTextFocus.setFocusable(true);
				settingsDummyEditTextFocus.setFocusableInTouchMode(true);					
				settingsDummyEditTextFocus.requestFocus();
				updateCityTag();
			}
			
		});
		
		pushToggleBtn = findViewById(R.id.settings_push_togglebtn);
		// Each toggle carries its shared-data key as its tag, which the click listeners use as
		// both the preference key and, for the topic toggles, the channel name.
		boolean isChecked = appObj.getSharedData("SHAREDPREF_PUSH_ENABLED");
		pushToggleBtn.setChecked(isChecked);
		pushToggleBtn.setTag("SHAREDPREF_PUSH_ENABLED");
		pushToggleBtn.setOnClickListener(pushToggleClicked);
		
		localNews = findViewById(R.id.toggle_local_news);
		nationalNews = findViewById(R.id.toggle_national_news);
		localEvents = findViewById(R.id.toggle_local_events);
		weather = findViewById(R.id.toggle_weather);
		offers = findViewById(R.id.toggle_offers);
		
		isChecked = appObj.getSharedData("LocalNews");
		localNews.setChecked(isChecked);
		localNews.setTag("LocalNews");
		localNews.setOnClickListener(toggleClicked);
		// localNews starts disabled here, but opening the push panel runs setPushToggle, which
		// sets all five topic toggles to the push switch's state.
		localNews.setEnabled(false);
		
		isChecked = appObj.getSharedData("NatNews");
		nationalNews.setChecked(isChecked);
		nationalNews.setTag("NatNews");
		nationalNews.setOnClickListener(toggleClicked);
		
		isChecked = appObj.getSharedData("LocalEvents");
		localEvents.setChecked(isChecked);
		localEvents.setTag("LocalEvents");
		localEvents.setOnClickListener(toggleClicked);
		
		isChecked = appObj.getSharedData("Weather");
		weather.setChecked(isChecked);
		weather.setTag("Weather");
		weather.setOnClickListener(toggleClicked);
		
		isChecked = appObj.getSharedData("SpecOffers");
		offers.setChecked(isChecked);
		offers.setTag("SpecOffers");
		offers.setOnClickListener(toggleClicked);
		
		//weather settings
		settingsWeatherHolder = findViewById(R.id.settingsWeatherHolder);

		sweatherlayout = findViewById(R.id.sweatherlayout);
		sweatherlayout.setGPSCityLookupViewListener(new OnGPSCityLookupViewListener(){

			@Override
			public void setSharedData(String locationTagdescription,
					String cityStateid, String lid, String pid) {
				appObj.setSharedData("settingsweatherlocation", cityStateid);
				String currLoc = appObj.getSharedString("settingsweatherlocation");
				sweatherlayout.setText(currLoc);
				appObj.setSharedData("settingsweatherlatitude", lid);
				appObj.setSharedData("settingsweatherlongitude", pid);
				// Besides storing the location and coordinates, this listener calls
				// weatherUpdated(true) on the application object; it does not touch push channels.
				appObj.weatherUpdated(true);
				sweatherlayout.clearFocus();
				settingsDummyEditTextFocus.setFocusable(true);
				settingsDummyEditTextFocus.setFocusableInTouchMode(true);					
				settingsDummyEditTextFocus.requestFocus();
			}
			
		});
		
		//volume limit settings
		this.settingsVolumeLimitHolder = findViewById(R.id.settingsVolumeLimitHolder);
		this.volumeBar = findViewById(R.id.seekBar);
		SharedPreferences settings = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);
		// The stored limit is a float from 0 to 1: for example, 0.7 times 10 rounds to progress 7.
		// With no stored value, the bar starts at 10, the top of its range.
		if (settings.contains("volumeLimit")) {
			//seekbar progress ranges from 0 to 10, so multiply by 10
			int progress = Math.round(settings.getFloat("volumeLimit", 0) * 10);
			this.volumeBar.setProgress(progress);
		} else {
			this.volumeBar.setProgress(10);
		}
		this.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//seekbar progress goes from 0 to 10, so divide by 10
				float limit = seekBar.getProgress() / 10.0f;
				if (appObj.getmPlayer() != null) {
					((RadioPup)getApplication()).getmPlayer().setVolume(limit);
				}
				
				Log.d("SettingsView", "saving volume "+limit);
				SharedPreferences settings = getSharedPreferences("radioPupPrefsFile", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putFloat("volumeLimit", limit);
				editor.commit();	
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		//article tag
		settingsArticleBGHolder = findViewById(R.id.settingsArticleBGHolder);
		blackArticle = findViewById(R.id.settings_articlebg_black);
		// Each article toggle's tag is the stylesheet asset path, which is stored under
		// SHAREDPREF_ARTICLE_STYLE when the toggle is clicked.
		blackArticle.setTag("file:///android_asset/css/article_black.css");
		blackArticle.setOnClickListener(articleToggleClicked);
		
		whiteArticle = findViewById(R.id.settings_articlebg_white);
		whiteArticle.setTag("file:///android_asset/css/article_white.css");
		whiteArticle.setOnClickListener(articleToggleClicked);
		
		String currentArticleBG = appObj.getSharedString("SHAREDPREF_ARTICLE_STYLE");
		// An empty stored style falls back to the black stylesheet, so the black toggle is checked
		// on first use.
		if (currentArticleBG.equals("")) {
			currentArticleBG = "file:///android_asset/css/article_black.css";
		}
		setArticleToggle(currentArticleBG);
		
		settingsOkButtonHolder = findViewById(R.id.settings_ok_button_holder);
		
		//initial settings main holder to set up is changing view later
		mainHolder = findViewById(R.id.settings_main_holder);
		
		settingsViewHolder = findViewById(R.id.settings_view_holder);
		
		setSettingsView(this.currentView);
	}
	
	/**
	 * Lists the source types from settings_default_news_array. Picking one starts the city or
	 * entertainment dialog chain without storing the type yet.
	 */
	protected void onDefaultNewsSourceLayoutClick() {

		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsView.this);
		builder.setTitle(this.getResources().getString(R.string.settings_default_news_prompt));
		builder.setItems(this.getResources().getStringArray(R.array.settings_default_news_array), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onDefaultNewsSourceSpinnerClick(which);
				
			}
			
		});
		builder.show();
	}

	protected void onDefaultNewsSourceSpinnerClick(int which) {
		// which is a position in the same array the dialog listed, so it maps straight back to
		// that type string.
		userChosenDefaultNewsSource = getResources().getStringArray(R.array.settings_default_news_array)[which];
		updateNewsSpinner();
		defaultNewsSourceFirstClick = false;
	}

	/**
	 * Inflates one menu row into menuitemholder. showLine false hides the row's divider with
	 * INVISIBLE, so the divider still takes its layout space.
	 */
	private void createMenuRow(String menuText, boolean showLine) {
		LayoutInflater inflater = LayoutInflater.from(menuitemholder.getContext());
		final View row = inflater.inflate(R.layout.row_menu_text, null);
		TextView menuTextView = row.findViewById(R.id.menu_row_text);
		menuTextView.setText(menuText);
		if (!showLine) {
			row.findViewById(R.id.menu_row_line).setVisibility(View.INVISIBLE);
		}
		
		RelativeLayout rowBtn = row.findViewById(R.id.menu_row);

		rowBtn.setOnClickListener(menuBtnListen);
		rowBtn.setTag(menuText);
		menuitemholder.addView(row);
	}

	View.OnClickListener menuBtnListen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setSettingsView((String)v.getTag());
		}
	};
	
	View.OnClickListener articleToggleClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Stores the tag path first, then resets both toggles so exactly one stays checked,
			// even when the already checked toggle is clicked and flips itself off.
			appObj.setSharedData("SHAREDPREF_ARTICLE_STYLE", (String)v.getTag());
			setArticleToggle((String)v.getTag());
		}
	};
	
	View.OnClickListener pushToggleClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ToggleButton toggle = (ToggleButton)v;
			// The toggle has already flipped when onClick runs, so isChecked is the new state.
			setPushToggle(toggle.isChecked());
		}
	};
	
	View.OnClickListener toggleClicked = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			ToggleButton toggle = (ToggleButton)v;
			setToggleData((String)v.getTag(), toggle.isChecked());
		}
	};
	
	View.OnClickListener okListen = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			respondOkClick(v.getId());
		}
	};
	
	View.OnClickListener noListen = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			respondNoClick(v.getId());
		}
	};
	
	private void setSettingsView(String setName) {
		currentView = setName;
		//reset okBtnHolder
		mainHolder.removeView(settingsOkButtonHolder);
		mainHolder.addView(settingsOkButtonHolder);

		// Clears the previous panel so only the named one shows, and detaches it so it can be
		// added again on a later visit.
		settingsViewHolder.removeAllViews();
		
		if(setName.equals("Main")){
			// Each branch reports its screen name to appObj.setGAScreenTracking before attaching
			// its panel. Article Background reports none and has no menu row, so only a
			// currentView extra reaches it.
			appObj.setGAScreenTracking("Setting Screen");
			
			settingsViewHolder.addView(menuitemholder);
			mainHolder.removeView(settingsOkButtonHolder);
			mainHolder.requestFocus();
		} else if(setName.equals("My News")){
			appObj.setGAScreenTracking("News Settings Screen");
			settingsViewHolder.addView(settingsNewsHolder);
			defaultNewsSourceFirstClick = true;
			// Entertainment entries are cached on appObj. When some are present the spinners are
			// set up at once; otherwise a LoadEntertainmentFeaturedTask is started, and
			// updateEntertainmentFeedContent is where a loaded feed is stored and the spinners set
			// up.
			if ((appObj.entertainmentList != null)&&(appObj.entertainmentList.size() > 0)) {
				setUpTheSpinners();
			} else {
				try {
					new LoadEntertainmentFeaturedTask(this).execute("http://mobile.radio-api.example/api2/?device=android&data=national");
				} catch (Throwable e) {
					// Any throwable from starting the task is logged instead of ending the
					// activity.
					Log.e("radioPup Entertainment XML", e.getMessage(), e);
				}
			}
		} else if(setName.equals("Push Notifications")){
			appObj.setGAScreenTracking("Push Notifications Screen");
			settingsViewHolder.addView(settingsPushHolder);
			// init binds the lookup view to the push location key. setPushToggle then reapplies
			// the switch's current state, which also enables or disables the topic toggles.
			spushlayout.init(appObj, settingsDummyEditTextFocus, "settingspushdefaultlocation", "Push Notifications");
			setPushToggle(pushToggleBtn.isChecked());
			
			//sets default channel
			if (setPushForFirstTime && spushlayout.getText() != null && spushlayout.getText().length() > 0) {
				setPushForFirstTime = false;
				ParsePush.subscribeInBackground(spushlayout.getText().replaceAll(",", "_").replaceAll(" ", "-").trim().replaceAll("[^A-Za-z0-9]", ""));
			}
		} else if(setName.equals("Weather")){
			appObj.setGAScreenTracking("Weather Settings Screen");
			settingsViewHolder.addView(settingsWeatherHolder);
			sweatherlayout.init(appObj, settingsDummyEditTextFocus, "settingsweatherlocation", "Weather");
		} else if(setName.equals("Volume Limit")){
			appObj.setGAScreenTracking("Volume Limit Settings Screen");
			settingsViewHolder.addView(settingsVolumeLimitHolder);
		}else if(setName.equals("Article Background")){
			settingsViewHolder.addView(settingsArticleBGHolder);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a sub-panel of the settings menu, back returns to the menu. Otherwise it finishes the
		// activity and consumes the key. Other keys fall through with false.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(forSettings && !currentView.equals("Main")) {
				setSettingsView("Main");
			} else {
				finish();
				return true;
			}
		}
		return false;
	}
	
	//article background stuff
	private void setArticleToggle(String bg) {
		//set toggles
		blackArticle.setChecked(false);
		whiteArticle.setChecked(false);
		if (bg.equals("file:///android_asset/css/article_black.css")) {
			blackArticle.setChecked(true);
		} else {
			whiteArticle.setChecked(true);
		}
	}
	
	private void setPushToggle(boolean setPushOn) {
		// Persists the push switch through appObj.setPush, then gates the five topic toggles and
		// the location field on it. When push is on, updateCityTag also subscribes the current
		// location channel.
		appObj.setPush(setPushOn);
		
		localNews.setEnabled(setPushOn);
		nationalNews.setEnabled(setPushOn);
		localEvents.setEnabled(setPushOn);
		weather.setEnabled(setPushOn);
		offers.setEnabled(setPushOn);
		spushlayout.setEnabled(setPushOn);
		
		updateCityTag();
	}
	
	private void updateCityTag(){
		// Runs only with push on and a non-empty location. Example: Springfield, IL is compared
		// against the channel list as Springfield_IL, while the subscribe call strips it to
		// SpringfieldIL.
		if (pushToggleBtn != null && pushToggleBtn.isChecked() && spushlayout.getText().length() > 0) {
			String currentLoc = spushlayout.getText().replaceAll(", ", "_").replaceAll(",", "_").replaceAll(" ", "-");
			List<String> subList = ParseInstallation.getCurrentInstallation().getList("channels");
			if (subList == null || !subList.contains(currentLoc)) {
				if (subList != null) {
					// drop the first subscribed channel that is not one of the fixed topic channels
					for (String subscribedTag : subList) {
						if (!subscribedTag.equals("LocalNews") && !subscribedTag.equals("NatNews") && !subscribedTag.equals("LocalEvents") && !subscribedTag.equals("Weather") && !subscribedTag.equals("SpecOffers")) {
							// The break limits this to a single unsubscribe per call. Both this
							// call and the subscribe below run in the background, and neither is
							// awaited here.
							ParsePush.unsubscribeInBackground(subscribedTag.trim().replaceAll("[^A-Za-z0-9]", ""));		
							break;
						}
					}
				}
				ParsePush.subscribeInBackground(currentLoc.trim().replaceAll("[^A-Za-z0-9]", ""));
			}
		} 
	}
	
	private void setToggleData(String tag, boolean value) {
		// The tag serves as both the preference key and the channel name. The fixed tags are
		// already alphanumeric, so NatNews, for example, is subscribed unchanged.
		appObj.setSharedData(tag, value);		
		List<String> subcribed = ParseInstallation.getCurrentInstallation().getList("channels");
		if (value) {
			ParsePush.subscribeInBackground(tag.trim().replaceAll("[^A-Za-z0-9]", ""));
		} else {
			ParsePush.unsubscribeInBackground(tag.trim().replaceAll("[^A-Za-z0-9]", ""));
		}
	}
	
	private void checkToEnablePush() {
		// Push is turned on only when all five topic flags are stored true; any false flag turns
		// it off.
		if (appObj.getSharedData("LocalNews") && appObj.getSharedData("NatNews") && appObj.getSharedData("LocalEvents") && appObj.getSharedData("Weather") && appObj.getSharedData("SpecOffers")) {
			appObj.setPush(true);
		} else {
			appObj.setPush(false);
		}
	}
	
	//End article background stuff
	
	/**
	 * replaces dialog. Calls on Activity and finishes it with a result
	 * @param currentId id of the view calling
	 */
	private void respondOkClick(int  currentId){
            // The result intent carries back the launching intent's action extra. That is null if
            // the extra was absent, and empty if there were no extras at all.
            Intent i = new Intent().setAction(action);
			setResult(RESULT_OK, i);
			finish();
	}
	
	/**
	 * replaces dialog. Calls on Activity and finishes it without a result
	 * @param currentId id of the view calling
	 */
	protected void respondNoClick(int currentId) {
            Intent i = new Intent().setAction(action);
			// Builds the same result intent as respondOkClick, but with RESULT_CANCELED.
			setResult(RESULT_CANCELED, i);;
			finish();
	}
	
	protected void updateEntertainmentFeedContent(ArrayList<HashMap<String,String>> feedContent, int returnCode) {
		// Positive codes are failures: only a connection error shows a toast, and the others leave
		// the panel unchanged. A zero or negative code stores a non-null feed on appObj, keeping
		// the previous list when the feed is null, then refreshes the spinners.
		if (returnCode > 0) {
			if (returnCode == RadioPup.CONNECTION_ERR) {
	    		Toast.makeText(getBaseContext(), "Internet not available.", Toast.LENGTH_LONG).show();
			} else if (returnCode == RadioPup.TIMEOUT_ERR) {
				//timeout not really handled
			} else if (returnCode == RadioPup.PARSER_ERR) {
			} else if (returnCode == RadioPup.URL_NOT_FOUND_ERR) {
				//not really handled
			}
		} else {
			if (feedContent != null) {
				appObj.entertainmentList = feedContent;
			}
		
			setUpTheSpinners();
		}
	}
	
	private void setUpTheSpinners() {
		//default news spinner
		String currentDefaultNewsType = appObj.getSharedString("Settings_Default_news_Source");
		// Restores the news panel from stored settings. An empty stored type leaves the panel as
		// is. Otherwise the selection row is attached, and the stored type decides which list,
		// radio stations or entertainment sites, is searched for the stored choice.
		if ((currentDefaultNewsType != null)&&!currentDefaultNewsType.equals("")) {
			if (settingsNewsHolder.getChildCount() == 4) {
				settingsNewsHolder.addView(newsSelectionHolder);
			}
			defaultNewsSourceSpinnerTxt.setText(currentDefaultNewsType);
			
			String[] definedNewsSources = getResources().getStringArray(R.array.settings_default_news_array);
			
			int currentNewsSourceIndex = -1;
			// Index 0 of settings_default_news_array is the radio and local type, and index 1 the
			// entertainment type. updateNewsSpinner and onNewsStationSelected test the same
			// positions.
			if (currentDefaultNewsType.equals(definedNewsSources[0])) {
				selectNewsText.setText("Select Radio & Local News source:");
				//If default news source all ready selected, update current station
				String currentLocalStationCity = appObj.getSharedString("SETTINGS_LOCAL_STATION_CITY");
				SortedMap<String, List<String>> cityList = appObj.getCityList();
				LinkedHashMap<String, StationInfo> stationsList = appObj.getStationsList();
				// If the stored city is not found, the first city is used, so index 0 is the
				// fallback.
				int currentLocalStationCityIndex = 0;
				for (int i = 0; i < this.cityList.length; i++) {
					if (this.cityList[i].toString().equals(currentLocalStationCity)) {
						currentLocalStationCityIndex = i;
						break;
					}
				}

				String defaultLocalNewsStation = appObj.getSharedString("settingsdefaultLocalNewsStation");
				
				this.currentSelectedCity = this.cityList[currentLocalStationCityIndex].toString();
				this.mountIds = cityList.get(this.currentSelectedCity);
				
				this.stationsList = new CharSequence[this.mountIds.size()];
		
				// If the stored mount id is, for example, the third id in that city's list,
				// currentNewsSourceIndex becomes 2 and the row shows that station's tag line.
				for (int i = 0; i < this.mountIds.size(); i++) {
					StationInfo station = stationsList.get(mountIds.get(i));
					if (defaultLocalNewsStation.equals(mountIds.get(i))) {
						currentNewsSourceIndex = i;
					}
					this.stationsList[i] = station.tagLine();
				}
				if (currentNewsSourceIndex != -1) {
					newsSelectionText.setText(this.stationsList[currentNewsSourceIndex]);
				}
			} else if (currentDefaultNewsType.equals(getResources().getStringArray(R.array.settings_default_news_array)[1])) {
				selectNewsText.setText("Select Entertainment News source:");
				ArrayList<HashMap<String, String>> entertainmentInfo = appObj.entertainmentList;
				this.entertainmentList = new CharSequence[entertainmentInfo.size()];
				String currentEntertainmentStation = appObj.getSharedString("SETTINGS_NEWS_ENTERTAINMENT_STATION");
				Log.i("radioPup", "currentEntertainmentStation: " + currentEntertainmentStation);
				for (int i = 0; i < entertainmentInfo.size(); i++) {
					Log.i("radioPup", "Entertainment linkurl: " + entertainmentInfo.get(i).get("linkUrl"));
					if (currentEntertainmentStation.equals(entertainmentInfo.get(i).get("linkUrl"))) {
						currentNewsSourceIndex = i;
					}
					this.entertainmentList[i] = entertainmentInfo.get(i).get("siteName");
				}
				
				if (currentNewsSourceIndex != -1) {
					newsSelectionText.setText(appObj.entertainmentList.get(currentNewsSourceIndex).get("siteName"));
				}
			}
			
			// No match means the stored choice is no longer offered, so every stored news
			// selection is blanked, the label returns to its prompt and the selection row is
			// detached. A stored type matching neither index also ends here, since the index stays
			// -1.
			if (currentNewsSourceIndex == -1) {
				appObj.setSharedData("SETTINGS_LOCAL_STATION_CITY", "");
				appObj.setSharedData("settingslocalstationurl", "");
				appObj.setSharedData("settingsdefaultLocalNewsStation", "");
				appObj.setSharedData("settingsdefaultLocalNewsFeed", "");
				appObj.setSharedData("settingsdefaultLocalDLFeed", "");
				
				appObj.setSharedData("SETTINGS_NEWS_ENTERTAINMENT_STATION", "");

				appObj.setSharedData("settingslocalstationurl", "");
				appObj.setSharedData("settingsdefaultLocalNewsFeed", "");
				appObj.setSharedData("settingsdefaultLocalDLFeed", "");
				
				defaultNewsSourceSpinnerTxt.setText("Select a Default News Type");
				selectNewsText.setText("");
				//resets back to select existing
				if (settingsNewsHolder.getChildCount() > 4) {
					settingsNewsHolder.removeView(newsSelectionHolder);
				}
			}
		}
	}
	
	private void showNewsSpinner(){
		// Pre-checks the stored city if it appears in cityList; otherwise no item is checked (-1).
		// Tapping a city closes this dialog and opens the station dialog for it.
		int checkedItem = -1;
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsView.this);
		String tempCity = appObj.getSharedString("SETTINGS_LOCAL_STATION_CITY");
		if (this.cityList != null) {
			for (int i = 0; i < this.cityList.length; i++) {
				if (this.cityList[i].toString().equals(tempCity)) {
					checkedItem = i;
					break;
				}
			}
		}
		
        builder.setTitle("Select Radio & Local News source").setSingleChoiceItems(this.cityList, checkedItem, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onNewsCitySelected(which);
				dialog.dismiss();
			}
		});
        builder.create().show();
	}
	
	private void onNewsCitySelected(int cityIndex) {
		// Builds the station list for the tapped city from its mount ids, pre-checking the stored
		// default station when it belongs to this city. It sets currentSelectedCity and mountIds,
		// which onNewsStationSelected reads after the next tap.
		int defaultIndex = -1;
		SortedMap<String, List<String>> cityList = appObj.getCityList();
		LinkedHashMap<String, StationInfo> stationsList = appObj.getStationsList();
		String defaultLocalNewsStation = appObj.getSharedString("settingsdefaultLocalNewsStation");
		this.currentSelectedCity = this.cityList[cityIndex].toString();
		this.mountIds = cityList.get(this.cityList[cityIndex]);
		
		this.stationsList = new CharSequence[this.mountIds.size()];

		for (int i = 0; i < this.mountIds.size(); i++) {
			StationInfo station = stationsList.get(mountIds.get(i));
			if (defaultLocalNewsStation.equals(mountIds.get(i))) {
				defaultIndex = i;
			}
			this.stationsList[i] = station.tagLine();
		}
 	  
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsView.this);
		
		builder.setTitle("Select Radio & Local News source").setSingleChoiceItems(this.stationsList, defaultIndex, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onNewsStationSelected(which);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void onNewsStationSelected(int stationIndex) {
		// stationIndex is a position in stationsList for the radio type and a position in
		// appObj.entertainmentList for the entertainment type, matching whichever dialog made the
		// call. The chosen type is persisted here whether or not the source itself changes.
		if (settingsNewsHolder.getChildCount() == 4) {
			settingsNewsHolder.addView(newsSelectionHolder);
		}
		defaultNewsSourceSpinnerTxt.setText(this.userChosenDefaultNewsSource);
		appObj.setSharedData("Settings_Default_news_Source", this.userChosenDefaultNewsSource);
		
		if (this.userChosenDefaultNewsSource.equals(this.getResources().getStringArray(R.array.settings_default_news_array)[0])) {
			selectNewsText.setText("Select Radio & Local News source:");
			newsSelectionText.setText(this.stationsList[stationIndex]);
			appObj.getStationsList().values().toArray();
			String key = this.mountIds.get(stationIndex);
			StationInfo station = appObj.getStationsList().get(key);
			String currentLocalStationURL = appObj.getSharedString("settingslocalstationurl");
			// Stored values change, and setNewsSourceUpdated is called, only when the station URL
			// differs from the stored one, so picking the current station again rewrites nothing.
			if (!currentLocalStationURL.equals(station.stationURL())) {
				appObj.setNewsSourceUpdated();
				appObj.setSharedData("SETTINGS_LOCAL_STATION_CITY", this.currentSelectedCity);
				appObj.setSharedData("SETTINGS_LOCAL_STATION_ID", station.stationID());
				
				// Trimmed in a copy: the player builds its ad units from the station's own path.
				String dfpPath = station.getDFPPath();
				// Example: a stored path of /a/b/ becomes /a/b. A path without the trailing slash
				// is stored unchanged.
				if (dfpPath.endsWith("/")) {
					dfpPath = dfpPath.substring(0, dfpPath.length()-1);
				}
				appObj.setSharedData("SETTINGS_LOCAL_STATION_DFPPATH", dfpPath);
				
				appObj.setSharedData("settingslocalstationurl", station.stationURL());
				appObj.setSharedData("settingsdefaultLocalNewsStation", station.mountID());
				appObj.setSharedData("settingsdefaultLocalNewsFeed", station.newsFeed());
				appObj.setSharedData("settingsdefaultLocalDLFeed", station.dlFeed());
			}
		} else if (this.userChosenDefaultNewsSource.equals(this.getResources().getStringArray(R.array.settings_default_news_array)[1])) {
			selectNewsText.setText("Select Entertainment News source:");
			newsSelectionText.setText(appObj.entertainmentList.get(stationIndex).get("siteName"));
			String entertainmentTranscodeURL = appObj.entertainmentList.get(stationIndex).get("linkUrl");
			String currentEntertainmentTranscodeURL = appObj.getSharedString("SETTINGS_NEWS_ENTERTAINMENT_STATION");
			// Uses the same guard as the radio branch, keyed on the site's link URL. The feed keys
			// are built by appending the default national feed suffixes from appObj.dataStoreObj
			// to that URL.
			if (!currentEntertainmentTranscodeURL.equals(entertainmentTranscodeURL)) {
				appObj.setSharedData("SETTINGS_NEWS_ENTERTAINMENT_STATION", entertainmentTranscodeURL);
				appObj.setNewsSourceUpdated();
				// Every entertainment source shares one fixed ad path built from
				// Consts.DFP_PUBLISHERID, rather than a path taken from a station.
				appObj.setSharedData("SETTINGS_LOCAL_STATION_DFPPATH", "/" + Consts.DFP_PUBLISHERID + "/radioPup/National/radioPup");
				
				appObj.setSharedData("settingslocalstationurl", entertainmentTranscodeURL);
				appObj.setSharedData("settingsdefaultLocalNewsFeed", entertainmentTranscodeURL + appObj.dataStoreObj.nationalNewsfeedDefault);
				appObj.setSharedData("settingsdefaultLocalDLFeed", entertainmentTranscodeURL + appObj.dataStoreObj.nationalDLfeedDefault);
			}
		}
	}

	private void showEntertainmentSpinner(){
		// Lists site names from the cached entertainment feed and pre-checks the stored site; when
		// no feed is cached, no dialog opens. A tap goes to onNewsStationSelected with the site's
		// position.
		if (this.appObj.entertainmentList != null) {
			ArrayList<HashMap<String, String>> entertainmentInfo = this.appObj.entertainmentList;
			this.entertainmentList = new CharSequence[entertainmentInfo.size()];
			String currentEntertainmentTranscodeURL = appObj.getSharedString("SETTINGS_NEWS_ENTERTAINMENT_STATION");
			int defaultIndex = -1;
			for (int i = 0; i < entertainmentInfo.size(); i++) {
				if (currentEntertainmentTranscodeURL.equals(entertainmentInfo.get(i).get("linkUrl"))) {
					defaultIndex = i;
				}
				this.entertainmentList[i] = entertainmentInfo.get(i).get("siteName");
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsView.this);
			builder.setTitle("Select Radio & Local News source").setSingleChoiceItems(this.entertainmentList, defaultIndex, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onNewsStationSelected(which);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	private void onNewsSelctionHolderClicked() {
		// Reopens the dialog chain for the stored type, so tapping the selection row skips the
		// type dialog.
		this.userChosenDefaultNewsSource = appObj.getSharedString("Settings_Default_news_Source");
		updateNewsSpinner();
	}
	
	private void updateNewsSpinner() {
		String localNewsSource = getResources().getStringArray(R.array.settings_default_news_array)[0];
		this.defaultNewsSourceFirstClick = true;
		// Dispatches on the pending type: index 0 opens the city dialog and index 1 the site
		// dialog. Any other value opens nothing.
		if (this.userChosenDefaultNewsSource.equals(this.getResources().getStringArray(R.array.settings_default_news_array)[0])) {
			showNewsSpinner();
		} else if (this.userChosenDefaultNewsSource.equals(this.getResources().getStringArray(R.array.settings_default_news_array)[1])) {
			showEntertainmentSpinner();
		}
	}

	private void onCitySpinnerClick() {
	}
}
