/*
 * Pages a list of strings as featured fragments. Entries containing "WEATHER" become a weather
 * page and all others become an image page; each page gets the entry as URL and its position in
 * its arguments. Each fragment receives the listener from setWeatherChangeListener when it is
 * built, so the listener must be set before pages are created. The most recently built weather
 * fragment is kept so updateWeatherDetails can forward new data to it.
 */
package com.cynomex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.cynomex.fragments.FVImageFragment;
import com.cynomex.fragments.FVWeatherFragment;
import com.cynomex.interfaces.FeatureDLChangeListener;
import com.cynomex.view.TSMWeatherDLView;

import java.util.ArrayList;
import java.util.List;

public class FeaturedViewAdapter extends FragmentStatePagerAdapter {

	private List<String> iList;
	private ArrayList<Fragment> mFragments;
	private FeatureDLChangeListener mListener;
	protected TSMWeatherDLView mView;
	private FVWeatherFragment weatherFragment;
	private boolean updateAllContents;

	public FeaturedViewAdapter(FragmentManager fm) {
		super(fm);
	}

	public FeaturedViewAdapter(FragmentManager fm, List<String> data) {
		super(fm);
		mFragments = new ArrayList<Fragment>();
		iList = data;

	}

	@Override
	public int getCount() {
		return iList.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		
		// POSITION_NONE makes the pager destroy and rebuild the page on notifyDataSetChanged.
		// Weather pages are always rebuilt, and every page is rebuilt while
		// setUpdateAllcontents(true) is in effect.
		if(object.getClass().equals(FVWeatherFragment.class) || updateAllContents)
	        return POSITION_NONE;        
	    else
	        return super.getItemPosition(object);
	}

	@Override
	public Fragment getItem(int position) {
		Log.i("TEST", "TEST");
		String imgUrl = iList.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("URL", imgUrl);
		bundle.putInt("POSITION", position);

		// The match is case-sensitive and can occur anywhere in the string. For example,
		// "a/WEATHER/1" yields a weather page and "a/weather/1" yields an image page.
		if (imgUrl.indexOf("WEATHER") == -1) {
			FVImageFragment imgFragment = new FVImageFragment();
			imgFragment.setArguments(bundle);
			imgFragment.setListener(mListener);
			return imgFragment;
		} else {
			// Overwrites the kept reference, so with two weather entries only the one built last
			// receives updateWeatherDetails.
			weatherFragment = new FVWeatherFragment();
			weatherFragment.setArguments(bundle);
			weatherFragment.setListener(mListener);
			return weatherFragment;
		}
	}
	
	public void setWeatherChangeListener(FeatureDLChangeListener changeListener) {
	
		
		mListener = changeListener;
	}
	
	public void updateWeatherDetails(String data) {
		// Does nothing until a weather page has been built.
		if (weatherFragment != null) {
			weatherFragment.updateWeatherUrl(data);
		}
	}
	
	public void setUpdateAllcontents(boolean condition) {
		
		updateAllContents = condition;
		
	}
}
