/*
 * Builds the about screen as an HTML page from the shared about text and the app version, and
 * shows it in a WebView inside the info layout. The page's support link calls back into Java
 * through a JavaScript interface to open an email chooser. A logo image opens the product page
 * through gotoListener, using the address stored in the image's tag.
 */
package com.cynomex.modules;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;

public class Info extends RadioPupActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("INFO VIEW");
		appObj.setGAScreenTracking("About Screen");


		createWebView();

	}
	@Override
	protected void onResume() {

		super.onResume();

	}

	private void createWebView(){

		setContentView(R.layout.info);
		LinearLayout layout = findViewById(R.id.infoView_webHolder);
		int width = getWindowManager().getDefaultDisplay().getWidth();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = 20;
		layoutParams.leftMargin = 20;
		LinearLayout webHolder = new LinearLayout(layout.getContext());
		webHolder.setOrientation(LinearLayout.VERTICAL);
		webHolder.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		webHolder.setLayoutParams(layoutParams);
		webHolder.setBackgroundColor(0xFF1C1C1C);
		
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);

		WebView infoWebview = new WebView(webHolder.getContext());
		infoWebview.setVerticalScrollBarEnabled(false);
		infoWebview.setLayoutParams(webViewParams);
		// Inserted into the HTML as it stands, so the WebView renders any markup in the about
		// text.
		String appAboutText = dataObj.appAboutText;
		String versionNumber = appObj.getVersionNumber();
		// The version gains ".0" when it contains no dot, so "3" shows as "3.0" while "3.1" is
		// left unchanged.
		String articleDetails = "<style>"
				+".sTag{color:#717171;font-weight:bold;}"
				+".sDesc{color:#717171}"
				+".time{color:#cefb3c;float:left;width:22%;overflow:hidden;}"
				+".show{color:#717171;float:left;width:auto;}"
				+".showblock{clear:both;overflow:hidden;width:100%;}"
				+".link{color:#cefb3c;text-decoration:none;}"
				+"</style>"
				+"<div>"
				+"<div class='sDesc'>"+appAboutText+"</div>"
				+ "<br><div class='sTag'>For more info about this app visit:</div>"
				+	"<a class='link' href='http://www.app.example/mobile/android'>http://www.app.example/mobile/android<a>"
				+	"</div>"
				+"<div class='sDesc'><br><b>App Version: </b>"+(versionNumber.indexOf(".") ==-1 ? (versionNumber+".0") : versionNumber)+"</div>"
				+	"<br><div class='sTag'>For support issues please contact us at:<div>"
				+	"<div onclick='interface.callMail();'><a class='link' href=\"javascript:void(0);\">support@app.example<a></div>"
				+	"<BR>"
				+	"</div><div>";
		
		String content = "<html><head></head><body bgcolor='#1C1C1C'>"+ articleDetails + "</body></html>";
		// JavaScript must be enabled and the interface added before the page loads, because the
		// support link calls interface.callMail and an added interface only reaches pages loaded
		// after it.
		infoWebview.getSettings().setJavaScriptEnabled(true);  
		infoWebview.addJavascriptInterface(new MyMailJavaScriptInterface(), "interface");

		infoWebview.loadDataWithBaseURL(null,content, "text/html", "utf-8",null);
		infoWebview.loadDataWithBaseURL(null,content, "text/html", "utf-8",null);
		Log.i("HTML TEXT", content);
		
		webHolder.addView(infoWebview);
		layout.addView(webHolder);
		ImageView radiopup = findViewById(R.id.info_radiopup);
		radiopup.setTag("http://www.app.example/mobile/android");
		radiopup.setOnClickListener(gotoListener);


	}
	
	/**
	 * Only callMail is exposed to page scripts here.
	 */
	final class MyMailJavaScriptInterface
	{

		@JavascriptInterface
		public void callMail(){
			
			mailToAppSupport();
		}

	}
	
	/**
	 * Opens a chooser for an email with a fixed subject and support recipient; the message/rfc822
	 * type asks for apps that handle email.
	 */
	private void mailToAppSupport(){
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "radioPup Android App Support");  
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@app.example" });  
		emailIntent.setType("message/rfc822");  
		startActivity(Intent.createChooser(emailIntent, "Title:"));  
	}

	
	/**
	 * Opens the address stored as the clicked view's tag, so any view given this listener needs a
	 * String tag holding a URI.
	 */
	View.OnClickListener gotoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)v.getTag()));
			startActivity(intent);

		}
	};
}
