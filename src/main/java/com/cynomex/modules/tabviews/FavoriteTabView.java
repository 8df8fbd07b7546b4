/*
 * Hosts the favorites screen as a three-tab activity whose tabs run the station list, song list
 * and article list (the last with favoriteMode set) as embedded activities. doCreateTabs builds
 * and styles the tabs once from onCreate. A TabChangedListener then restyles backgrounds and label
 * text and reports a screen name whenever the current tab changes. The lifecycle callbacks push a
 * state string to appObj, and setTabContent swaps any activity into the tab content frame, which
 * relies on doCreateTabs having stored frameLayout and activityManager.
 */
package com.cynomex.modules.tabviews;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.data.DataStore;
import com.cynomex.modules.FavoriteSongList;
import com.cynomex.modules.FavoriteStationList;
import com.cynomex.modules.articles.ArticlesList;
import com.cynomex.utils.IQLogCollector;

import java.io.File;

public class FavoriteTabView extends BaseTabActivity implements View.OnClickListener ,IQLogCollector.LogCatCallback
{
	private CustomTabHost tabHost;
	private Context context;
	private DataStore dataStoreObj;
	private LinearLayout.LayoutParams contentViewLayoutParams;
	private FrameLayout frameLayout;
	private LocalActivityManager activityManager;
	public String isFromWidget;
	private String currentScreen ="";
	public int articleIndex;
	private String articleTitle;
	public String appStateFromWidget;

	private TabChangedListener mTabChangedListener;
	
	
	/*Error Log Variables*/
	 private String mSummary;
	 private File mLogFile;
	 private IQLogCollector mLogCollector;
	
	/**
	 * onResume, onStart and onRestart all report "true", onPause reports "stop" and onDestroy
	 * reports "destroy"; each is skipped when appObj is null.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		if(appObj != null)
		appObj.setAppState("true");
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		if(appObj != null)
		appObj.setAppState("stop");
	}

	/**
	 * Static, so one flag is shared by every instance and holds whatever the most recent onCreate
	 * or onDestroy of any instance set.
	 */
	private static Boolean isCreated = false;

	@Override
	protected void onDestroy() {
		isCreated = false;
		
		super.onDestroy();
		if(appObj != null)
		appObj.setAppState("destroy");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(appObj != null)
		appObj.setAppState("true");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(appObj != null)
		appObj.setAppState("true");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		isCreated = true;
		super.onCreate(savedInstanceState);
		doCreateTabs();
	}
	
	private void doCreateTabs()
	{
		context= this;
		/*Create tabs for view*/
    	setContentView(R.layout.fav_tab);
    	if (findViewById(R.id.header_options) != null)
    	findViewById(R.id.header_options).setOnClickListener(this);
    	activityManager = getLocalActivityManager();
    	contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
    	Resources res = getResources();
    	tabHost = (CustomTabHost)getTabHost();
    	TabHost.TabSpec stationsSpec;
    	TabHost.TabSpec songsSpec;
    	TabHost.TabSpec articlesSpec;
    	Intent intent = new Intent().setClass(this, FavoriteStationList.class);
    	intent = new Intent().setClass(this, FavoriteStationList.class);
    	stationsSpec = tabHost.newTabSpec("FavStations").setIndicator("Stations",res.getDrawable(R.drawable.tab_btn)).setContent(intent);
    	tabHost.addTab(stationsSpec);
    	intent = new Intent().setClass(this, FavoriteSongList.class);
    	songsSpec = tabHost.newTabSpec("FavSongs").setIndicator("Songs",res.getDrawable(R.drawable.tab_btn)).setContent(intent);
    	tabHost.addTab(songsSpec);
    	intent = new Intent().setClass(this, ArticlesList.class);
    	intent.putExtra("favoriteMode", true);
    	articlesSpec = tabHost.newTabSpec("FavArticles").setIndicator("Articles",res.getDrawable(R.drawable.tab_btn)).setContent(intent);
    	tabHost.addTab(articlesSpec);
    	
    	//Sets Tab Text Appearance
    	TextView tv;
    	LinearLayout linLayout;
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	layoutParams.gravity = Gravity.CENTER;

    	// The bound of 3 matches the three tabs added above and is repeated in TabChangedListener,
    	// so a fourth tab would keep the default label style.
    	for(int i =0;i<3;i++){
    		// Casts the first touchable view of each tab indicator to LinearLayout, which throws
    		// ClassCastException if it is something else, and restyles its second child only when
    		// that child is a TextView.
    		linLayout = (LinearLayout)tabHost.getTabWidget().getChildAt(i).getTouchables().get(0);
    		if(linLayout.getChildAt(1) instanceof TextView){
    			tv =(TextView) linLayout.getChildAt(1);
    			tv.setLayoutParams(layoutParams);
    			tv.setTextSize(10);
    			tv.setGravity(Gravity.CENTER);
    			tv.setTextAppearance(this, R.style.TabTextAppearance);
    		}
    	}
    	   	
    	
    	mTabChangedListener = new TabChangedListener();
		// Called directly before registering so the starting tab gets its backgrounds, text styles
		// and screen tracking even if setCurrentTab(0) below does not count as a change; the
		// listener ignores tabId, so null is harmless.
		mTabChangedListener.onTabChanged(null);
		tabHost.setOnTabChangedListener(mTabChangedListener);
    	tabHost.setCurrentTab(0);
    	
    	// Stored for setTabContent, which would hit a null frameLayout if called before onCreate
    	// has run.
    	frameLayout = tabHost.getTabContentView();
	}
	
	/**
	 * A ClassCastException while restoring saved state is caught and dropped, so the activity
	 * carries on with the tabs doCreateTabs already built.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		try
		{
			super.onRestoreInstanceState(state);	
		}
		catch (ClassCastException e)
		{
			
		}
	}
	
	
	/**
	 * Empties the tab content frame and starts the activity under tag through the local activity
	 * manager. It then adds that window's decor view as the only child, sized to fill the frame by
	 * contentViewLayoutParams.
	 */
	public void setTabContent(String tag, Intent intent)
	{
	frameLayout.removeAllViews();
	Window window = activityManager.startActivity(tag, intent);
	View decorView = window.getDecorView();
	frameLayout.addView(decorView, contentViewLayoutParams);
	}
	
	public void setCurrentTab(int index)
	{
		tabHost.setCurrentTab(index);
	}

    private void animateContent(ViewGroup group, Context ctx)
    {
    	AnimationSet set = new AnimationSet(true);
    	Animation animation = new AlphaAnimation(0.0f, 1.0f);
    	animation.setDuration(500);
    	set.addAnimation(animation);
    	animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
                );
    	animation.setDuration(500);
    	set.addAnimation(animation);
    	// Each child starts 0.25 of the 500 ms duration after the previous one, so the third child
    	// begins 250 ms in, fading from transparent while sliding left from one width of itself to
    	// its place.
    	LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
    	group.setLayoutAnimation(controller);
    }
    
    /* class to listen for current tab change and to update bg on each tabchange*/
	class TabChangedListener implements TabHost.OnTabChangeListener{

		@Override
		public void onTabChanged(String tabId) {
			
			//Screen tracker
	    	String tabScreenName ="";
	    	// The name comes from the current tab index, not from tabId; for example, index 1
	    	// reports "Favorite Songs Screen" and any index without a case reports an empty
	    	// string.
	    	switch(tabHost.getCurrentTab())
	        {
	        case 0:
	        	tabScreenName ="Favorite Stations Screen";
	        	break;
	        case 1:
	        	tabScreenName ="Favorite Songs Screen";
	        	break;
	        case 2:
	        	tabScreenName ="Favorite Articles Screen";
	        	break;
	        case 3:
	        	tabScreenName ="Favorite Photos Screen";
            	break;
	        default:
	        	tabScreenName ="";
	        		
	        }
	    	appObj.setGAScreenTracking(tabScreenName);
	    	
			TabWidget tabWidget = getTabWidget();
			Resources res = getResources();
			int nCurrentTab = tabHost.getCurrentTab();
			Drawable drawableOn = res.getDrawable(R.drawable.nav_background_on);
			Drawable drawableOff = res.getDrawable(R.drawable.nav_background);
			
			for(int i=0;i<3; i++)
			{
				// The selected tab gets nav_background and every other tab gets nav_background_on;
				// all three tabs share the same two Drawable instances.
				tabWidget.getChildAt(i).setBackgroundDrawable((i==nCurrentTab)? drawableOff:drawableOn );
				LinearLayout linLayout;
		    	linLayout = (LinearLayout)tabHost.getTabWidget().getChildAt(i).getTouchables().get(0);
		    	if(linLayout.getChildAt(1) instanceof TextView){
		    		TextView tv =(TextView) linLayout.getChildAt(1);
		    		if(i==nCurrentTab)
		    			tv.setTextAppearance(context, R.style.TabTextAppearanceSelected);
		    		else
		    			tv.setTextAppearance(context, R.style.TabTextAppearance);
		    	}
			}
		}
		
	}

	public void killAllActivities() {
		finish();
	}
	
	public void killAllSubActivities() {
	}

}
