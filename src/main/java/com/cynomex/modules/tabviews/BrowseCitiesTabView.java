/*
 * Shows two tabs, Browse A-Z and Near Me, where the TabHost only draws the tab buttons and a
 * ViewPager of two fragments shows the content. Tabs and pager follow each other: onTabChanged
 * moves the pager, and onPageSelected moves the tab. The search box filters whichever fragment is
 * current through filterList and resetFilter, and the close button clears it. Activity results go
 * through the base class first and then to the current fragment.
 */
package com.cynomex.modules.tabviews;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.adapter.PagerAdapter;
import com.cynomex.fragments.BaseFragment;
import com.cynomex.fragments.BrowseCitiesFragment;
import com.cynomex.fragments.LocalListFragment;
import com.cynomex.utils.IQLogCollector;
import com.cynomex.utils.Utitlity;

import java.util.HashMap;
import java.util.Vector;

public class BrowseCitiesTabView extends BaseFragmentTabActivity implements View.OnClickListener, IQLogCollector.LogCatCallback,TabHost.OnTabChangeListener,ViewPager.OnPageChangeListener
{

	private LocalActivityManager activityManager;
	private FrameLayout frameLayout;
    private LinearLayout.LayoutParams contentViewLayoutParams;
    private Context context;
    public String isFromWidget;
	public String appStateFromWidget;
	private EditText searchText;
	public int articleIndex;
	/**
	 * Keyed by the TabInfo tags "Tab1" and "Tab2", not by the TabSpec tags.
	 */
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
	private PagerAdapter mPagerAdapter;
	private TabHost mTabHost;
	private ViewPager mViewPager;
	/**
	 * The index matches the tab index: 0 is BrowseCitiesFragment and 1 is LocalListFragment.
	 */
	private Vector<Fragment> fragments;
	private CustomTabHost tabHost;

	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tabbedviewpager);
		
		// Must be set before initialiseTabHost, because its onTabChanged call ends in filterData,
		// which reads this field.
		searchText = findViewById(R.id.seachtext);
		
		// Runs before the ViewPager exists, so the onTabChanged calls inside it skip the pager
		// through the null check, and their fragment calls fall into the empty catch blocks.
		initialiseTabHost(savedInstanceState);
		
		// Restores the tab by the TabSpec tag saved under "tab" ("PlacesList" or "NearMe").
		if (savedInstanceState != null) 
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state

		intialiseViewPager();
		
		searchText.setOnKeyListener(new View.OnKeyListener() 
		{
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Filtering runs on key up as well as on each text change, so one keystroke can
				// filter twice.
				if(event.getAction() == KeyEvent.ACTION_UP)
					filterData();
				 return false;
			}
		});
		
		searchText.addTextChangedListener(new TextWatcher() 
		{
			
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				filterData();
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		findViewById(R.id.close).setOnClickListener(this);
		
	}
	
	public void onClick(View v)
	{
		// The base class handles the header options button; only close is handled here.
		super.onClick(v);
		if(v.getId()==R.id.close)
		{
			// Setting the text to "" also fires onTextChanged, which hides close and resets the
			// filter before the explicit reset below.
			searchText.setText("");
			v.setVisibility(View.GONE);
			Utitlity.showKeyboard(this, searchText, false);
			int i = mTabHost.getCurrentTab();
			try
			{
				((BaseFragment)fragments.get(i)).resetFilter();
			}
			catch (Exception e) {
			}
			
		}
    }

	/**
	 * Non-empty text shows close and filters the current fragment; empty text hides close and
	 * resets it. Any exception from the fragment, such as one not yet built, is swallowed.
	 */
	protected void filterData() 
	{
		int i = mTabHost.getCurrentTab();
		
		if(searchText.getText().toString().length()>0)
		{
			findViewById(R.id.close).setVisibility(View.VISIBLE);
			try
			{
				((BaseFragment)fragments.get(i)).filterList(searchText.getText().toString());
			}
			catch (Exception e) {
			}
		}
		else
		{
			findViewById(R.id.close).setVisibility(View.GONE);
			try
			{
				((BaseFragment)	fragments.get(i)).resetFilter();
			}
			catch (Exception e) {
			}
		}
	}

	protected void onSaveInstanceState(Bundle outState) 
	{
		outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Sets up the ViewPager and its adapter.
	 */
	private void intialiseViewPager() 
	{

		// The order added here must match the tab order, since tab and page share indexes.
		fragments = new Vector<Fragment>();
		fragments.add(new BrowseCitiesFragment());
		fragments.add(new LocalListFragment());
		this.mPagerAdapter  = new PagerAdapter(super.getSupportFragmentManager(), fragments);
		this.mViewPager = super.findViewById(R.id.viewpager);
		this.mViewPager.setAdapter(this.mPagerAdapter);
		this.mViewPager.setOnPageChangeListener(this);
	}
	
	
	
	 /**
     * Initializes the TabHost with two tabs and styles their labels.
     * @param args
     */
    private void initialiseTabHost(Bundle args) 
    {
		mTabHost = findViewById(android.R.id.tabhost);
		mTabHost.setup();
		Resources res = getResources(); // Resource object to get Drawables
	
		TabInfo tabInfo = null;
		
		// The TabSpec tag differs from the TabInfo tag; onTabChanged works from the current index,
		// so neither tag affects paging.
		TabHost.TabSpec browseSpec = this.mTabHost.newTabSpec("PlacesList").setIndicator("Browse A-Z", res.getDrawable(R.drawable.selector_tab_btn));
		tabInfo = new TabInfo("Tab1", BrowseCitiesFragment.class, args);
		BrowseCitiesTabView.AddTab(this, this.mTabHost, browseSpec , tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);
	
		TabHost.TabSpec nearMeSpec = this.mTabHost.newTabSpec("NearMe").setIndicator("Near Me", res.getDrawable(R.drawable.selector_tab_btn));
		tabInfo = new TabInfo("Tab2", LocalListFragment.class, args);
		BrowseCitiesTabView.AddTab(this, this.mTabHost, nearMeSpec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
		// Fixed at two tabs; each tab's first touchable view is assumed to hold its label TextView
		// as child 1.
		for (int i = 0; i <2; i++)
		{
		    ViewGroup v = (ViewGroup)mTabHost.getTabWidget().getChildAt(i).getTouchables().get(0);
		    
			if(v.getChildAt(1) instanceof TextView)
			{
				TextView tv = (TextView) v.getChildAt(1);
				tv.setLayoutParams(params);
				tv.setTextSize(10f);
				tv.setGravity(Gravity.CENTER);
				tv.setTextAppearance(this, R.style.TabTextAppearance);				
			}
			
		}
		
		mTabHost.setOnTabChangedListener(this);
		// Runs once by hand so the first tab is styled and tracked before any user selection.
		onTabChanged("Tab1");
	}

    /**
	 * Attaches the tab content factory to the spec and adds the tab.
	 * @param activity
	 * @param tabHost
	 * @param tabSpec
	 * @param tabInfo
	 */
	private static void AddTab(BrowseCitiesTabView activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) 
	{
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new TabFactory(activity));
		
		// The content factory only returns empty views; the visible content lives in the
		// ViewPager.
		tabHost.addTab(tabSpec);
	}
    
	class TabFactory implements TabHost.TabContentFactory
    {
		private final Context mContext;
		public TabFactory(Context context) 
        {
            mContext = context;
        }
        
        /**
         * Returns a zero-size placeholder for every tag.
         */
        public View createTabContent(String tag) 
        {
        	View v = new View(mContext);
        	v.setMinimumWidth(0);
        	v.setMinimumHeight(0);

        	return v;
        }
        
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The base class dispatches menu and dialog actions first, then the current fragment gets
		// the same result.
		super.onActivityResult(requestCode, resultCode, data);
		((BaseFragment)fragments.get(mTabHost.getCurrentTab())).onActivityResult(requestCode, resultCode, data);
		
	}
	
	

	public void onTabChanged(String tabId) 
	{
		int pos = mTabHost.getCurrentTab();
	    if(mViewPager != null) 
            mViewPager.setCurrentItem(pos);
	    
	    try
		{
	    	((BaseFragment)fragments.get(pos)).instantiate();
		}
		catch (Exception e) {
		}
	    
		// Position 0 tracks "A to Z Screen"; any other position tracks "Stations Near Me Screen".
		String strScreenName = pos==0 ? "A to Z Screen" : "Stations Near Me Screen";
		appObj.setGAScreenTracking(strScreenName);
		// Refresh tab backgrounds and label styles for the current tab
		TabWidget widget = mTabHost.getTabWidget();
		Drawable selected = getResources().getDrawable(R.drawable.nav_background_on);
		Drawable nonselected = getResources().getDrawable(R.drawable.nav_background);
		for(int i = 0; i < 2; i++)
		{
			View v = widget.getChildAt(i);
			// As written, the current tab gets nav_background and the other tab gets
			// nav_background_on.
			v.setBackgroundDrawable(i == pos ? nonselected : selected);
			
			ViewGroup vNew = (ViewGroup)mTabHost.getTabWidget().getChildAt(i).getTouchables().get(0);
			
		    if(vNew.getChildAt(1) instanceof TextView)
		    {
		    	TextView tv = (TextView) vNew.getChildAt(1);
		    	if(i == pos)
		    		tv.setTextAppearance(tv.getContext(), R.style.TabTextAppearanceSelected);
		    	else
		    		tv.setTextAppearance(tv.getContext(), R.style.TabTextAppearance);
		    }
			
		}
		// Applies the current search text to the newly shown fragment.
		filterData();
	}
	/**
	 * Wrapper for Tab Information
	 * 
	 */
    private class TabInfo 
	{
		/**
		 * Only this tag is read, as the mapTabInfo key.
		 */
		private String tag;
		@SuppressWarnings("rawtypes")
		private Class clss;
		private Bundle args;
		private Fragment fragment;
		
		@SuppressWarnings("rawtypes")
		TabInfo(String tag, Class clazz, Bundle bundle)
		{
			this.tag = tag;
			this.clss = clazz;
			this.args = bundle;
		}
		
	}
	public void onPageScrollStateChanged(int arg0) 
	{
		
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
			
	}

	public void onPageSelected(int position) 
	{
		// Swiping moves the tab, which fires onTabChanged to restyle the tabs, track the screen
		// and filter again.
		mTabHost.setCurrentTab(position);
	}

}
