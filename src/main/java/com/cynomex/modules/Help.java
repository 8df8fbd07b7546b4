/*
 * Shows the help screen in a WebView in two passes. First a blank page reports its body width to
 * Java through a JavaScript interface; then the real page, sized from that width, is built on the
 * UI thread. The page calls back into the same interface to start a support email or to play the
 * tutorial video. If the radio service is running when a video is chosen, a confirmation dialog
 * appears first, and onActivityResult stops the stream and opens the video only when that dialog
 * is accepted.
 */
package com.cynomex.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.cynomex.CustomDialog.CustomOKDialog;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.services.StreamService;

public class Help extends RadioPupActivity{

	private WebView helpWebView;
	/**
	 * Video identifier used for both the thumbnail address and the player link built in
	 * continueWithLoadingArticles.
	 */
	private String videoID = "fs5ZboKQad4";
	/**
	 * Set by callScreenDimenions to the reported body width minus 20, and read only when the help
	 * page is built.
	 */
	private int screenWidth  = 0;
	private String currentMediaURL;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("Help View");
		createWebView();

	}
	@Override
	protected void onResume() {

		super.onResume();

	}

	private void createWebView(){

		setContentView(R.layout.radiopup_header_holder_container);
		RelativeLayout layout = findViewById(R.id.radiopupHeadernRHolder_main_holder);
		int width = getWindowManager().getDefaultDisplay().getWidth();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout webHolder = new LinearLayout(layout.getContext());
		webHolder.setOrientation(LinearLayout.VERTICAL);
		webHolder.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		webHolder.setLayoutParams(layoutParams);
		webHolder.setBackgroundColor(0xFF1C1C1C);
		
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);

		helpWebView = new WebView(webHolder.getContext());
		helpWebView.setBackgroundColor(0xFF1C1C1C);
		helpWebView.setVerticalScrollBarEnabled(false);
		helpWebView.setLayoutParams(webViewParams);
		helpWebView.loadUrl("about:blank");
		helpWebView.getSettings().setJavaScriptEnabled(true);  
		// The object is exposed to page scripts as window.interface, so page content can call all
		// three of its methods.
		helpWebView.addJavascriptInterface(new MyMailJavaScriptInterface(), "interface");
		// the page reports its width back through the interface before the real content is built
		helpWebView.loadDataWithBaseURL(null,"<html><head></head><body onLoad='interface.callScreenDimenions(document.body.clientWidth,document.body.clientHeight)'></body></html>", "text/html", "utf-8",null );
		
		webHolder.addView(helpWebView);
		layout.addView(webHolder);




	}

	/**
	 * Bridge methods called from page JavaScript; WebView runs them on a background thread, not on
	 * the UI thread.
	 */
	final class MyMailJavaScriptInterface
	{

		@JavascriptInterface
		public void callMail(){

			mailToAppSupport();
		}
		@JavascriptInterface
		public void callSingleVideo(String url){
			checkToOpenVideo(url);
			
		}

		@JavascriptInterface
		public void callScreenDimenions(int width,int height){
			// A width of zero or less falls back to the last stored width, then to 320. For
			// example, a first load that reports 0 with nothing stored gives screenWidth 300,
			// while a report of 360 is stored and gives 340. The reload is sent through hRefresh
			// so the WebView is touched on the UI thread.
			if(width <= 0){
				width = appObj.getWebViewWidth();
				if(width <= 0)
					width = 320;
			}else{
				appObj.setWebViewWidth(width);
			}
			screenWidth = width-20;
			
			hRefresh.sendEmptyMessage(1);
		}
	}

	private void mailToAppSupport(){
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "radioPup Android App Support");  
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@app.example" });  
		emailIntent.setType("message/rfc822");  
		startActivity(Intent.createChooser(emailIntent, "Title:"));  
	}

	/**
	 * Created on the thread that constructs the activity, so message 1 runs
	 * continueWithLoadingArticles on that thread; other message codes are ignored.
	 */
	Handler hRefresh = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1 ){
				continueWithLoadingArticles();
			}
		}
	};

	public void continueWithLoadingArticles(){
		helpWebView.loadUrl("about:blank");

		String videoThumbUrl = "http://img.youtube.com/vi/"+videoID+"/0.jpg";

		// Sizes depend on screenWidth. With screenWidth 340, the video block is 320px wide and the
		// play icon gets horizontal margins of 340/2 - 66 = 104px.
		String articleDetails = "<style>"
				+".mainTitle{color:#FFFFFF;font-weight:bold;}"
				+".subTitle{color:#FFFFFF;}"
				+".sDesc{color:#717171}"
				+".time{color:#cefb3c;float:left;width:22%;overflow:hidden;}"
				+".show{color:#717171;float:left;width:auto;}"
				+".showblock{clear:both;overflow:hidden;width:100%;}"
				+".link{color:#cefb3c;text-decoration:none;}"
				+".video-single{margin-top:5px;margin-left:10px;}"
				+"</style>"
				+"<div style='position:relative'>"
				+"<div class=\"video-single\" style='width:"+(screenWidth-20)+"px;height:225;'"
				+" onclick='interface.callSingleVideo(\"http://www.youtube.com/v/"+videoID+"\");'><img src=\""
				+ videoThumbUrl + "\" style='max-width:100%;'/>"
				+ "<div style='position:absolute;width: inherit;height: inherit;top:0;'>"
				+"<img style='display:block; float: left !important; margin:67px "+(((screenWidth/2)- 66))+"px auto !important;' src=\"url('file:///android_asset/images/video_play_icon.png')\"/>"
				+"</div>"
				+	"</div></div>"
				+	"<div style='padding:10px;'><div class='mainTitle'>Overview</div>"
				+		"<div class='sDesc'>So now that you have downloaded the app we guess you want to learn how to use it. Check out the video above for a brief tutorial and overview of the app.</div>"
				+		"<br><div class='subTitle'>For more videos from radioPup visit:</div>"
				+		"<a class='link' href='http://www.youtube.com/user/exampleChannel'>youtube.com/user/exampleChannel<a>"
				+		"<br>&nbsp;<br><div class='subTitle'>For support issues please contact:<div>"
				+		"<div onclick='interface.callMail();'><a class='link' href=\"javascript:void(0);\">support@app.example<a></div>"
				+		"<BR><div>";

		String content = "<html><head></head><body bgcolor='#0A0A0A; margin-left:0; margin-top:0;'>"+ articleDetails + "</body></html>";
		helpWebView.loadDataWithBaseURL(null,content, "text/html", "utf-8",null);

		Log.i("HTML TEXT", content);


	}

	private void checkToOpenVideo(String videoURL){
		// Kept in a field because, when the dialog is shown, the video opens later from
		// onActivityResult instead of here.
		currentMediaURL = videoURL;
		// The user has to confirm only while the stream service is running; otherwise the video
		// opens at once.
		if(appObj.getServiceStarted()){
			Intent intent=new Intent(getApplicationContext(),CustomOKDialog.class);
			intent.putExtra("showNo", true);
			intent.putExtra("NoLabel", "Cancel");
			intent.putExtra("OkLabel", "Ok");
			intent.putExtra("title", "Video Alert");
			intent.putExtra("message", "Viewing this video will interrupt your radio stream");
			intent.putExtra("action", "video_alert");
			startActivityForResult(intent, 0);

		}else{
			openVideo();
		}
	}

	private void openVideo(){
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(currentMediaURL));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent res){
		// Acts only when the returned intent carries the video_alert action and the result is OK.
		// A cancel, a missing intent or a missing action leaves the stream playing and opens
		// nothing.
		if(res!=null) {
			String action = res.getAction();
			if(action==null) {
				return;
			}
			if (action.equals("video_alert")) {
				if(resultCode==Activity.RESULT_OK) {

					Intent stopService = new Intent(this,StreamService.class);
					stopService.setAction("com.cynomex.ACTION_PLAYER_STOP");
					startService(stopService);

					openVideo();

				} 

			}
		}
		super.onActivityResult(requestCode, resultCode, res);
	}
}
