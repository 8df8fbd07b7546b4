/*
 * Shows a web page inside a WebviewFragment placed in the activity's frame container. onCreate
 * reads linkUrl and mode from the intent extras. In weather mode the link is appended to the
 * weather base API and a screen-tracking event is sent, and the fragment then gets the URL and
 * mode as arguments. showSettings opens the settings screen for a result, and onActivityResult
 * rebuilds the weather query from the saved coordinates and reloads the fragment only when the
 * link changed. linkUrl records what the fragment was last told to load.
 */
package com.cynomex.modules.articles;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cynomex.CustomDialog.SettingsView;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.data.Consts;
import com.cynomex.fragments.WebviewFragment;

public class RadioPupWebView extends RadioPupActivity {

	ProgressDialog dialog;
	private WebviewFragment fragment;
	String linkUrl = "";
	String mode = "";
	private FrameLayout mainHoldr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radiopup_header_frame_container);
		mainHoldr = findViewById(R.id.radiopupHeadernRHolder_main_holder);
		Bundle extras = getIntent().getExtras();
		// Each create starts from empty values, and these remain empty when the intent carries no
		// extras.
		mode = "";
		linkUrl = "";
		if (extras != null) {
			linkUrl = extras.getString("linkUrl");
			mode = extras.getString("mode");
		}

		// getString returns null for a missing key; turning that into an empty string keeps the
		// mode check and the fragment argument non-null.
		if (mode == null) {
			mode = "";
		}

		if (mode != null && mode.equals("weather")) {
			// The extra holds only the query part, so a linkUrl of lat=1&lon=2 becomes the base
			// API followed by that query; other modes pass linkUrl through unchanged.
			linkUrl = dataObj.weatherBaseAPI + linkUrl;
			appObj.setGAScreenTracking("Weather Screen");
		}

		Bundle b = new Bundle();
		fragment = new WebviewFragment();
		b.putString("LINK_URL", linkUrl);
		b.putString("WEB_LINK_MODE", mode);
		fragment.setArguments(b);
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		tr.replace(R.id.radiopupHeadernRHolder_main_holder, fragment);
		// commitAllowingStateLoss lets the replace go ahead even after state has been saved,
		// though the transaction is then not kept in that saved state.
		tr.commitAllowingStateLoss();
	}

	@Override
	public void showSettings() {
		// Results come back to onActivityResult below, which reloads for a returned intent whose
		// action is this string or settings_view.
		Intent intent = new Intent(this, SettingsView.class);
		intent.putExtra("action", "weather_change_your_settings");
		intent.putExtra("currentView", "Weather");
		startActivityForResult(intent, Consts.RETURN_CODE);
	}

	/**
	 * Loads the current linkUrl into the fragment without the clearing done on the reload path in
	 * onActivityResult.
	 */
	private void renderWebView() {
		fragment.loadUrl(linkUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null intent goes to the superclass, while an intent without an action returns without
		// reaching it.
		if(data!=null){
			String action = data.getAction();
			if(action == null)return;
			
			if(action.equals("weather_change_your_settings") || action.equals("settings_view")){

				// An empty saved location name means no location is set, so nothing is rebuilt or
				// reloaded.
				if (!appObj.getSharedString("settingsweatherlocation").equals("")) {

					// Template filled from the saved coordinates, e.g. latitude 40.7 and longitude
					// -74.0 give lat=40.7&lon=-74.0.
					String url = "lat=%latitude%&lon=%longitude%";

					url = url.replace("%latitude%",
							appObj.getSharedString("settingsweatherlatitude"));

					url = url.replace("%longitude%",
							appObj.getSharedString("settingsweatherlongitude"));

					String newLinkUrl = dataObj.weatherBaseAPI + url;
					// Reload only when the location actually changed
					if(!newLinkUrl.equals(linkUrl)){
						   // Storing the new link first lets a later result with the same
						   // coordinates be recognised and skipped.
						   linkUrl = newLinkUrl;
						   fragment.clearAndLoad(newLinkUrl);
					}
				}							
			}else if(action.equals("Weather")){
			}else{
				// Any other action goes to the superclass, while a Weather action is consumed with
				// no effect.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("onConfigurationChanged "+newConfig.orientation);
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
		}else{
		}
	}

	/**
	 * Keeps every link inside the WebView by returning false. It shows a cancelable progress
	 * dialog when a page starts, if a dialog exists and is hidden. When the page finishes it
	 * clears the cache and dismisses the dialog.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			System.out.println("on page started" + url);
			// Showing a dialog for a window that is already gone throws, and these errors are
			// caught and ignored.
			try {
				if (dialog != null && !dialog.isShowing()) {
					dialog = new ProgressDialog(view.getContext());
					dialog.setMessage("Loading. Please wait...");
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);
					dialog.show();
				}
			} catch (IllegalArgumentException ee) {
			} catch (WindowManager.BadTokenException bd) {
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing the cache, disk files included, after every page means each later load
			// fetches fresh content.
			view.clearCache(true);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

			} catch (IllegalArgumentException ee) {

			}
		}
	}

	/**
	 * Lets page script call callFunctionInvoke, which opens the weather settings screen through
	 * showSettings.
	 */
	final class rPupJavaScriptInterface {

		rPupJavaScriptInterface() {

		}

		public void callFunctionInvoke() {
			showSettings();
		}
	}

	/**
	 * JavaScript alerts appear as a native dialog that can only be dismissed with OK, which
	 * confirms the result. Confirm and prompt calls return true without confirming or cancelling
	 * their result.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult finalJsResult) {
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finalJsResult.confirm();
								}
							});
			b.setCancelable(false);
			AlertDialog alert = b.create();
			alert.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView arg0, String arg1, String arg2,
				JsResult arg3) {
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return true;
		}
	}
}
