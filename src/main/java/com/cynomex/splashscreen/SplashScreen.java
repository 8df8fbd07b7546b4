package com.cynomex.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynomex.RadioPup;
import com.cynomex.modules.FeaturedView;

/**
 * Launcher, also opened from the player notification. Hands on to the home screen and closes.
 */
public class SplashScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FeaturedView reads FromStatusBar from the shared data, not from its Intent.
		((RadioPup) getApplication()).setSharedData("FromStatusBar",
				getIntent().getBooleanExtra("FromStatusBar", false));
		startActivity(new Intent(this, FeaturedView.class));
		finish();
	}
}
