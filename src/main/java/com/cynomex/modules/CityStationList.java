/*
 * Uses StationListBaseView's behaviour unchanged apart from logging a CITY_STATION_LIST_VIEW
 * Flurry event on creation.
 */
package com.cynomex.modules;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;

public class CityStationList extends StationListBaseView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("CITY_STATION_LIST_VIEW");
	}

}
