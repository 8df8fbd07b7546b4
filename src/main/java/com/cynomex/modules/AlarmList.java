/*
 * Activity that only runs the base class's onCreate and sets no layout of its own.
 */
package com.cynomex.modules;

import android.os.Bundle;

import com.cynomex.RadioPupActivity;

public class AlarmList extends RadioPupActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
