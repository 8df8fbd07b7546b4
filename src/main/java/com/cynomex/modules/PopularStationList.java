/*
 * Popular station list screen; all behaviour is inherited from StationListBaseView apart from one
 * analytics event.
 */
package com.cynomex.modules;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;

public class PopularStationList extends StationListBaseView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("POPULAR STATION LIST VIEW");
	}

}
