/*
 * Shows a page in a WebView, taking its mode and address from the arguments "WEB_LINK_MODE" and
 * "LINK_URL". onCreateView tags the user agent, sets up the view for the mode and starts the load;
 * a progress bar follows load progress through the chrome client and is hidden when the page
 * finishes. In "weather" mode, page scripts get a "radiopup" bridge that opens settings in the
 * host activity, and Back closes the activity instead of stepping through history. The host must
 * be a RadioPupActivity for the casts to hold.
 */
package com.cynomex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cynomex.R;
import com.cynomex.RadioPupActivity;

public class WebviewFragment extends Fragment implements View.OnClickListener {
	private static final boolean DEBUG = false;
	private WebView webView;
	private ProgressBar progressBar;
	private String webMode = "";
	private View mView;

	public WebviewFragment(){
		
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_webview,null);
	
		String linkUrl = "";
		final Bundle extras = getArguments();
		// Missing keys give null, so webMode and linkUrl are null-checked below.
		if(extras != null){
			webMode = extras.getString("WEB_LINK_MODE");
			linkUrl = extras.getString("LINK_URL");
		}
		
		progressBar = mView.findViewById(R.id.webview_progressbar);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		webView = mView.findViewById(R.id.webview_holder);
		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// make sure all webview content have the radiopupapp user agent string added
		String oldMainUA  = webView.getSettings().getUserAgentString();
		String newUA = oldMainUA  + " radiopupapp";
		webView.getSettings().setUserAgentString(newUA);
		
		// Without braces the else covers only the zoom line; the scrollbar lines below run in
		// every mode and leave both scrollbars off.
		if (webMode != null && webMode.equals("weather")){
			webView.addJavascriptInterface(new rPupJavaScriptInterface(), "radiopup");
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
		} else 
			webView.getSettings().setBuiltInZoomControls(true);				
		webView.setVerticalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.scrollTo(0, 0);		
		// The alpha byte 00 makes this colour fully transparent despite its grey RGB part.
		webView.setBackgroundColor(0x001C1C1C);     
		webView.getSettings().setJavaScriptEnabled(true);			
		webView.setWebViewClient(new MyWebViewClient());	
		webView.setWebChromeClient(new WebChromeClient () {
		    @Override
		    public void onProgressChanged(WebView view, int progress) {
		        super.onProgressChanged(view, progress);
		        // progress runs from 0 to 100, matching the bar's default maximum.
		        progressBar.setProgress(progress);
		    }
		});
		
		if (linkUrl != null) webView.loadUrl(linkUrl);
		
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
	}
	 
	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (webView.canGoBack() && !"weather".equals(webMode)){
				webView.goBack();
			} else {
				((RadioPupActivity) getActivity()).finishThisActivity();
			}
		}
		return false;
	}


	@Override
	public void onClick(View view) {
		
	}
	
	public void loadUrl(String url){
		webView.loadUrl(url);
	}
	
	/**
	 * The blank load replaces the old page before url loads, and history is cleared on both sides
	 * of the loads.
	 */
	public void clearAndLoad(String url){
		webView.clearHistory();
	    webView.loadUrl("about:blank");
		webView.loadUrl(url);
		webView.clearHistory();
	}
			
	
		
		private class MyWebViewClient extends WebViewClient{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The WebView is destroyed after the fragment's own teardown; the null check covers a
			// fragment whose view was never created.
			if(webView != null)	webView.destroy();
		}
		
		final class rPupJavaScriptInterface {
			public rPupJavaScriptInterface() {

			}
			/**
			 * Called from page scripts as radiopup.callFunctionInvoke() in weather mode; it
			 * forwards to the host activity's showSettings.
			 */
			@JavascriptInterface
			 public void callFunctionInvoke() {
				((RadioPupActivity) getActivity()).showSettings();
			}
	    }
		

}
