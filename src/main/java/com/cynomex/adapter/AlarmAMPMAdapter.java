/*
 * Wheel adapter over a fixed string array that draws its items at text size 16. It records the
 * index of the most recently rendered item in currentItem, and keeps the value given at
 * construction in currentValue.
 */
package com.cynomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class AlarmAMPMAdapter extends ArrayWheelAdapter<String> {
	private Context mContext;

	int currentValue;
	int currentItem;

	/**
	 * Constructor
	 */
	public AlarmAMPMAdapter(Context context, String[] items, int current) {
		super(context, items);
		this.mContext = context;
		currentValue = current;
		setTextSize(16);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Records the index just before the base class builds the view, so currentItem follows the
		// last item drawn, not the selected one.
		currentItem = index;

		return super.getItem(index, cachedView, parent);
	}

}
