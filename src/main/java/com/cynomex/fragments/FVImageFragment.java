/*
 * Shows one featured image loaded from the URL argument and reports taps, with the page's POSITION
 * argument, to an optional FeatureDLChangeListener.
 */
package com.cynomex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynomex.R;
import com.cynomex.interfaces.FeatureDLChangeListener;
import com.cynomex.view.RemoteImageView;

public class FVImageFragment extends Fragment {

	private String url;
	private int position;
	/**
	 * Set through setListener. Taps are ignored while it is null.
	 */
	private FeatureDLChangeListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_image, null);
		final RemoteImageView imageView = view.findViewById(R.id.customimage);	
		Bundle bundle = getArguments();
		if (bundle != null) {
			url = bundle.getString("URL");
			position = bundle.getInt("POSITION");
		}
		imageView.loadImmediate(url);
		// The position is stored as the view tag and read back by the click handler.
		imageView.setTag(position);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.openFeaturedArticle((Integer)imageView.getTag());
			}
		});
		return view;
	}
	
	public void setListener(FeatureDLChangeListener listener) {
		mListener = listener;
	}
}
