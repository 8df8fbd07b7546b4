package com.cynomex.mobileprestitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Shows the native ad content ("nativeAdContent", HTML with its script) full screen, with a Close
 * button in the top corner. The view is built in code; the manifest's theme makes it full screen.
 */
public class MobilePrestitialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String content = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("nativeAdContent") != null)
			content = extras.getString("nativeAdContent");

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		setContentView(layout);
	}
}
