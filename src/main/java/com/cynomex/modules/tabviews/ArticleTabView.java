/*
 * Shows a two-tab news screen, Articles and Topics, each hosted as an embedded activity in a
 * TabHost, and fills it from a news feed. onCreate builds the tabs first and then calls
 * loadArticleFeed. That order matters because the feed step may look up the ArticlesList activity
 * the tabs created. The feed URL comes from the "stationNewsUrl" extra or a stored default. A new
 * URL clears the app object's article data and starts a background load. When results arrive in
 * updateContent, it either shows an error toast or stores the data and refreshes the Articles tab.
 * Lifecycle methods record visibility strings on the app object.
 */
package com.cynomex.modules.tabviews;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Toast;

import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.modules.articles.ArticlesList;
import com.cynomex.modules.articles.TopicsList;
import com.cynomex.utils.IQLogCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ArticleTabView extends BaseTabActivity implements View.OnClickListener,IQLogCollector.LogCatCallback
{
	private CustomTabHost tabHost;
	private Context context;
	private LocalActivityManager activityManager;
	
	private LinearLayout.LayoutParams contentViewLayoutParams;
	private FrameLayout frameLayout;
	private String currentScreen="";

	/**
	 * URL picked by the last loadArticleFeed call; updateContent stores the loaded articles under
	 * this value.
	 */
	private String newsFeedURL;
	private String articleTitle;
	/**
	 * Read from the launching intent in doCreateTabs and passed to both tabs. When true, onResume
	 * never reloads the feed.
	 */
	private boolean fromRadioView=false;
	/**
	 * Static, so one value is shared by every instance; set in onCreate and cleared in onDestroy.
	 */
	private static Boolean isCreated=false;

	public String appStateFromWidget;
	public int articleIndex;
	public String isFromWidget;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (appObj != null)
		{
			appObj.setAppState("true");
			// The reload flag is cleared before loading, so one request causes exactly one reload.
			if(appObj.reloadNewsFeed() && !fromRadioView)
			{
				appObj.setReloadNewsFeed(false);
				//load article feed for the selected station.
				this.loadArticleFeed();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (appObj != null)
		{
			//save application state as invisible.
			appObj.setAppState("stop");
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cleared before super.onDestroy so the shared flag is already false during teardown.
		isCreated=false;

		super.onDestroy();

		if (appObj != null)
		{
			appObj.setAppState("destroy");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (appObj != null)
		{
			//save application state as visible.
			appObj.setAppState("true");
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (appObj != null)
		{
			//save application state as visible.
			appObj.setAppState("true");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		isCreated=true;
		super.onCreate(savedInstanceState);
		//do create tabs for the news and topics tabs
		doCreateTabs();
		//load article feed for the selected station/stream.
		loadArticleFeed();
	}

	/**
	 * create basic structure of tabs.
	 */
	private void doCreateTabs()
	{
		// Builds both tabs and styles their labels, then wires the tab listener and selects tab 0.
		context = this;
		//load fav_tab layout.
		this.setContentView(R.layout.fav_tab);

		if(findViewById(R.id.header_options) != null)
			findViewById(R.id.header_options).setOnClickListener(this);

		activityManager = getLocalActivityManager();
		contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		Resources resources = getResources();
		// The cast only succeeds if the fav_tab layout's TabHost is a CustomTabHost.
		tabHost = (CustomTabHost)getTabHost();

		Bundle extras = this.getIntent().getExtras();
		if(extras != null)
			fromRadioView = extras.getBoolean("fromRadioView",false);

		//Tab for article list
		Intent articlesIntent = new Intent().setClass(this, ArticlesList.class);
		// Only the Articles tab gets firstTimeFromTab; the Topics tab receives just fromRadioView.
		articlesIntent.putExtra("firstTimeFromTab", true);
		articlesIntent.putExtra("fromRadioView", fromRadioView);

		TabHost.TabSpec articlesSpec = tabHost.newTabSpec("ArticlesList")
				.setIndicator("Articles", resources.getDrawable(R.drawable.tab_btn))
				.setContent(articlesIntent);
		tabHost.addTab(articlesSpec);

		//Tab for  topics list
		Intent topicsIntent = new Intent().setClass(this,TopicsList.class);
		topicsIntent.putExtra("fromRadioView", fromRadioView);

		TabHost.TabSpec topicsSpec = tabHost.newTabSpec("TopicsList")
				.setIndicator("Topics",resources.getDrawable(R.drawable.tab_btn))
				.setContent(topicsIntent);
		tabHost.addTab(topicsSpec);

		LinearLayout.LayoutParams tabTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tabTextLayoutParams.gravity=Gravity.CENTER;

		// The bound of 2 matches the two tabs added above. The label is the second child of each
		// indicator's first touchable, and it is restyled only if it really is a TextView.
		for(int i = 0; i < 2; i++) {
			LinearLayout linearLayout = (LinearLayout)tabHost.getTabWidget().getChildAt(i).getTouchables().get(0);                      
		if(linearLayout.getChildAt(1) instanceof TextView)
		{
			TextView tabItem = (TextView)linearLayout.getChildAt(1);
			tabItem.setLayoutParams(tabTextLayoutParams);
			tabItem.setTextSize(10.0f);
			tabItem.setGravity(Gravity.CENTER);
			tabItem.setTextAppearance(this,R.style.TabTextAppearance);
		}
		}

		mTabChangedListener = new TabChangedListener();
		// Called once by hand before registration, so screen tracking and tab styling are applied
		// before any user tab change; tabId is ignored because the method reads getCurrentTab.
		mTabChangedListener.onTabChanged(null);
		tabHost.setOnTabChangedListener(mTabChangedListener);
		tabHost.setCurrentTab(0);

		// setTabContent relies on this frame, so it must only be called after doCreateTabs.
		frameLayout = tabHost.getTabContentView();
	}

	private TabChangedListener mTabChangedListener;

	class TabChangedListener implements TabHost.OnTabChangeListener 
	{
		@Override
		public void onTabChanged(String tabId) {
			// Tab 0 is Articles and any other index is Topics, both for tracking and for styling.
			int selectedTab = tabHost.getCurrentTab();
			
			//track the screen of the selected tab
			if(selectedTab==0){
				appObj.setGAScreenTracking("News Article Screen");
			}
			else
			{
				appObj.setGAScreenTracking("News Topics Screen");
			}
			
			TabWidget tabWidget = getTabWidget();
			Drawable backgroundOn = getResources().getDrawable(R.drawable.nav_background_on);
			Drawable backgroundOff = getResources().getDrawable(R.drawable.nav_background);

			for(int i = 0; i < 2; i++) {
				// The selected tab gets nav_background and every other tab gets nav_background_on.
				tabWidget.getChildAt(i).setBackgroundDrawable(selectedTab == i ? backgroundOff : backgroundOn);
				LinearLayout linearLayout = (LinearLayout)tabHost.getTabWidget().getChildAt(i).getTouchables().get(0); 
				TextView tabItem = (TextView) linearLayout.getChildAt(1);
				if(i == selectedTab) {
					tabItem.setTextAppearance(context,R.style.TabTextAppearanceSelected);
				} else {
					tabItem.setTextAppearance(context,R.style.TabTextAppearance);
				}
			}
		}
	}

	/**
	 * load all article list associated to the selected station/stream
	 */
	private void loadArticleFeed()
	{
		//if rss feed is associated to the selected station/stream
		//then load article list associated to that feed.
		newsFeedURL="";

		Bundle headersBundle = this.getIntent().getExtras();
		if(headersBundle != null)
			newsFeedURL = headersBundle.getString("stationNewsUrl");

		// Both a missing extra and an empty string fall back to the saved default local news feed.
		if ((newsFeedURL == null) || (newsFeedURL.equals("")))
		{
			newsFeedURL = appObj.getSharedString("settingsdefaultLocalNewsFeed");
		}

		// Example: if the extra is "X" and the app already holds "X", no network load runs and
		// ArticlesList just redraws from the stored data.
		if (!newsFeedURL.equals(appObj.getCurrentNewsFeedURL()))
		{
			appObj.resetArticleData();

			// Any failure to start the task is only logged, so the screen stays on whatever data
			// it had.
			try {
				new LoadArticleListTask(this).execute(newsFeedURL);
				
			} catch (Throwable e) {
				Log.e("radioPup FeaturedXML", e.getMessage(), e);
			}

		}
		else
		{
			// Same feed has been loaded, so refresh ArticleList Class Data.  
			ArticlesList articlesList = (ArticlesList)getLocalActivityManager().getActivity("ArticlesList");
			// This cast needs the ArticlesList activity to already exist under the "ArticlesList"
			// tag.
			articlesList.updateFromTab();
		}
	}

	/**
	 * @param currentArticleList
	 * @param errorCode
	 * updating the contents.
	 */
	public void updateContent(HashMap<String, Object> currentArticleList,int errorCode)
	{
		// Any positive code is a failure and returns without touching stored data. Codes other
		// than the four listed fail silently. Zero or negative means the map is valid.
		if(errorCode > 0)
		{
			if(errorCode == RadioPup.CONNECTION_ERR)
			{
				Toast.makeText(getBaseContext(),"Internet not available.", Toast.LENGTH_SHORT).show();
			}
			else if(errorCode == RadioPup.TIMEOUT_ERR || errorCode == RadioPup.PARSER_ERR || errorCode == RadioPup.URL_NOT_FOUND_ERR)
			{
				Toast.makeText(getBaseContext(),"Articles temporarily unavailable", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		else
		{
			// Switching to tab 0 first makes getCurrentActivity below return the ArticlesList
			// activity rather than TopicsList.
			setCurrentTab(0);
			// Expects the map to contain "Title" as a String, "Topics" as a LinkedHashMap and
			// "ArticleList" as an ArrayList; these casts are unchecked.
			appObj.setArticleData (newsFeedURL, (String)currentArticleList.get("Title"), (LinkedHashMap)currentArticleList.get("Topics"), (ArrayList)currentArticleList.get("ArticleList"));

			ArticlesList articlesList = (ArticlesList)getLocalActivityManager().getCurrentActivity();
			articlesList.updateFromTab();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		try {
			// Only ClassCastException is swallowed; any other restore failure still propagates.
			super.onRestoreInstanceState(savedInstanceState);
		}
		catch(ClassCastException cEx) {
			// saved state that does not match the views is ignored
		}
	}


	/**
	 *set the tab content on the tab.
	 *@param tabName
	 *@param intent
	 */
	public void setTabContent(String tabName, Intent intent)
	{
		// Clears the frame first, so only one activity's decor view is shown at a time.
		frameLayout.removeAllViews();
		// LocalActivityManager starts the activity or reuses the existing one for this tabName;
		// its window's decor view is then added to fill the frame.
		Window window = activityManager.startActivity(tabName, intent);
		View decorView = window.getDecorView();
		frameLayout.addView(decorView, contentViewLayoutParams);
	}

	/**
	 * set current tab.
	 * @param tabId
	 */
	public void setCurrentTab (int tabId) {
		// TabHost invokes the registered TabChangedListener when the tab actually changes, which
		// updates tracking and styling.
		tabHost.setCurrentTab(tabId);
	}

	/**
	 * Animate the tab content
	 *@param group
	 *@param referenceContext
	 */
	private void animateContent(ViewGroup group, Context referenceContext)
	{
		AnimationSet set = new AnimationSet (true);

		Animation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeAnimation.setDuration(500);
		set.addAnimation(fadeAnimation);

		// Slides in from one full self-width to the right, while fading from transparent to opaque
		// over the same 500 ms.
		Animation slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideAnimation.setDuration(500);
		set.addAnimation(slideAnimation);

		// The 0.25 delay is a fraction of the 500 ms duration, so each child starts 125 ms after
		// the previous one.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		group.setLayoutAnimation(controller);
	}

	/**
	 * Finish the current activity
	 */
	public void killAllActivities () {
		// Ends only this tab activity; the embedded tab activities are managed by its
		// LocalActivityManager.
		finish();
	}

	/**
	 * killAllSubActivities, does nothing here.
	 */
	public void killAllSubActivities(){
	}
}
