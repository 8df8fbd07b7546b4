/*
 * Hosts a TSMWeatherDLView for a weather feature page. Its URL comes from the arguments or from
 * updateWeatherUrl, and listener changes reach the view once it exists.
 */
package com.cynomex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.data.DataStore;
import com.cynomex.interfaces.FeatureDLChangeListener;
import com.cynomex.view.TSMWeatherDLView;

public class FVWeatherFragment extends Fragment {

	private FeatureDLChangeListener mListener;
	private TSMWeatherDLView mView;
	private String url;
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// The null check lets a URL set earlier by updateWeatherUrl, or by a previous
		// onCreateView, win over the arguments.
		if (bundle != null && url == null) {
			url = bundle.getString("URL");
			position = bundle.getInt("POSITION");
		}
		// url must be non-null here.
		if(url.indexOf("http:")==-1) {
			url = url;
		} else {
	        // These casts require the host activity to be RadioPupActivity.
	        RadioPup appObj = ((RadioPupActivity)getActivity()).appObj;
			DataStore dataObj = ((RadioPupActivity)getActivity()).dataObj;
			String param = "lat=%latitude%&lon=%longitude%";
			// For example, saved values "30.2" and "-97.7" turn the template into
			// "lat=30.2&lon=-97.7".
			param = param.replace("%latitude%", appObj.getSharedString("settingsweatherlatitude"));
			param = param.replace("%longitude%", appObj.getSharedString("settingsweatherlongitude"));
			String weatherUrl = "WEATHER:"+dataObj.weatherDLBaseAPI + param;
		}

		mView = new TSMWeatherDLView(getActivity(), mListener, url);
		return mView;
	}
	
	/**
	 * Works before or after onCreateView. The stored listener is used when the view is created,
	 * and later calls are forwarded to it.
	 */
	public void setListener(FeatureDLChangeListener listener) {
		mListener = listener; 
		if(mView != null) {
			mView.setListener(listener);
		}
	}
	
	public void updateWeatherUrl(String url) {
		this.url = url;
		if(mView != null)
			mView.updateWeatherUrl(url);
	}
}
