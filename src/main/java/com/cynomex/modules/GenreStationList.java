/*
 * Station list for a chosen genre that reuses StationListBaseView and only adds an analytics event
 * on creation.
 */
package com.cynomex.modules;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;

public class GenreStationList extends StationListBaseView{
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FlurryAgent.onEvent("GENRE STATION LIST VIEW");
		}
	
	
}
