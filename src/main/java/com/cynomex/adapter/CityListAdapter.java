/*
 * Shows a list of city names, one row each, reusing recycled row views. Each row's id is its
 * position in the list it was given.
 */
package com.cynomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynomex.R;

import java.util.ArrayList;

/**
 * One row per city name. Rows set no click listener: the list's OnItemClickListener maps the
 * position back to the city key.
 */
public class CityListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> cities;

	public CityListAdapter(Context aContext, ArrayList<String> aList) {
		context = aContext;
		// The list is kept by reference, so changes the caller makes show up after
		// notifyDataSetChanged.
		cities = aList;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.row_holder_arrow_left, null);
		}

		TextView textView = vi.findViewById(R.id.arrow_row_text);
		// The text is set on every call, because a recycled row still shows the city it held
		// before.
		textView.setText(cities.get(position));

		return vi;
	}
}
