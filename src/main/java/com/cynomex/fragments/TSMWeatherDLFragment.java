/*
 * Shows either a weather page or, when there is no usable address, a message with a
 * change-settings button. initialize chooses the message layout when the URL is null or lacks
 * "http:"; otherwise it calls updateWeatherUrl. On first use that method builds one WebView with a
 * centred loading spinner, then loads the text after "WEATHER:". The web client shows the spinner
 * when a page starts, and hides and detaches it when the page finishes or after a five-second
 * fallback. Taps on the container, the settings button and a page script all report back through
 * the FeatureDLChangeListener.
 */
package com.cynomex.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynomex.R;
import com.cynomex.interfaces.FeatureDLChangeListener;

public class TSMWeatherDLFragment extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	private FeatureDLChangeListener mListener;
	/**
	 * Set only when initialize inflates the message layout, so it stays null for a panel built
	 * with an http address; updateWeatherUrl checks it before changing visibility.
	 */
	private View messageLayout;
	private String mUrl; 
	
	private ImageView spinnerImage;
	private AdapterWebview webView;
	private WebViewHolder webViewHolder;
	
	
	/**
	 * The fields are assigned before initialize because initialize reads mUrl to choose between
	 * the message layout and the web view.
	 */
	public TSMWeatherDLFragment(Context context, FeatureDLChangeListener listener, String url) {
		super(context);
		mContext = context;
		mListener = listener;
		mUrl = url;
		initialize(context);
	}
	
	/**
	 * Used when inflated from XML: mUrl and mListener stay null, so initialize always shows the
	 * message layout and its button clicks reach no listener.
	 */
	public TSMWeatherDLFragment(Context context, AttributeSet attrs) {
		super(context, attrs);	
		mContext = context;
		initialize(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	private void initialize(Context context) {
		// A null URL, or one without "http:" anywhere in it, gets the message layout; any other
		// string goes straight to the web view path.
		if(mUrl == null || mUrl.indexOf("http:") == -1){
	//	inflater inflates the layout for the message
			LayoutInflater inflater =
					(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			messageLayout = inflater.inflate(R.layout.weather_dl_message, this);
			//	set click handler for the change settings button
			messageLayout.findViewById(R.id.weather_dl_changebtn).setOnClickListener(this);
		}
		else updateWeatherUrl(mUrl);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onChangeSettingsClicked();
		}		
	}

	public void updateWeatherUrl(String url) {
		if(url.indexOf("http:") == -1){
			if(messageLayout != null) messageLayout.setVisibility(View.VISIBLE);  //	No Weather URL
		}
		else{
			if(messageLayout != null) messageLayout.setVisibility(View.GONE);
			// The container, web view and spinner are built only on the first call; later calls
			// skip straight to loadUrl on the existing web view.
			if(webView == null){
			RelativeLayout container = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			container.setLayoutParams(containerParams);
			container.setGravity(Gravity.CENTER);
			container.setBackgroundColor(Color.TRANSPARENT);
			webView = new AdapterWebview(mContext);
			RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);

			webView.setLayoutParams(webParams); 
			webView.setId(101);
			webView.setTag(Integer.valueOf(1));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new MyWebViewClient());
			webView.setWebChromeClient(new MyWebChromeClient());
			// Page scripts can call radiopup.callFunctionInvoke(), which ends in showSettings and
			// the listener's onChangeSettingsClicked.
			webView.addJavascriptInterface(new rPupJavaScriptInterface(), "radiopup");
			webView.setVerticalScrollBarEnabled(false);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setHorizontalScrollBarEnabled(false);
			
			WebSettings webSettings = webView.getSettings();
		    webSettings.setSupportZoom(false);
		    webSettings.setJavaScriptEnabled(true);
		    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		    webSettings.setSupportMultipleWindows(false);
		    
	    	// The spinner is added after the web view so it is drawn on top of it, centred by its
	    	// CENTER_IN_PARENT rule.
	    	container.addView(webView);
			container.addView(addCustomSpinner(mContext));
			webViewHolder = new WebViewHolder();
			webViewHolder.container = container;
			container.setTag(webViewHolder);
			// A tap on the container asks the listener to open the full weather view.
			container.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if(mListener!= null){
						mListener.openWeatherView();
					}
				}
			});
		    
		    addView(container);
			}
			// For "WEATHER:" followed by an address, indexOf gives 0 and the load starts at index
			// 8, just past the eight-character prefix; any text before the prefix is dropped as
			// well.
			String urlPath = url.substring(url.indexOf("WEATHER:")+8);
			webView.loadUrl(urlPath);
		}
		 
	}

	public  void showSettings() {
		if (mListener != null) {
			mListener.onChangeSettingsClicked();
		}		
	}	
	
		
	final class rPupJavaScriptInterface {
		public rPupJavaScriptInterface() {
		}
		@JavascriptInterface
		 public void callFunctionInvoke() {
			showSettings();
		}
    }
	
	 /**
	  * Returns the one shared spinner view, first detaching it from an earlier RelativeLayout
	  * parent, because a view that already has a parent cannot be added to another.
	  */
	 @SuppressWarnings("deprecation")
	private ImageView addCustomSpinner(Context context){	
		  if(spinnerImage == null){
			  spinnerImage = new ImageView(context);
		  }
		  else {
			  ViewParent parent = spinnerImage.getParent();
			  if ((parent != null) && (parent.getClass().equals(RelativeLayout.class)))
				  ((RelativeLayout)spinnerImage.getParent()).removeView(spinnerImage);}
		  spinnerImage.setBackgroundResource(R.drawable.spinning_loader);
		  
		  	Drawable spinner= context.getResources().getDrawable ( R.drawable.spinning_loader);
			spinner.getIntrinsicWidth();
			spinner.getMinimumWidth();
			spinner.getBounds();		
			// The pivot is half the drawable's intrinsic size in pixels, so the image spins about
			// its centre when shown at that size; one turn takes 800 ms and repeats forever.
			RotateAnimation pendingAnimation = new RotateAnimation(0, 360, spinner.getIntrinsicWidth() / 2,spinner.getIntrinsicHeight()/2);
			pendingAnimation.setInterpolator(new LinearInterpolator());
			pendingAnimation.setDuration(800);
			pendingAnimation.setRepeatCount(Animation.INFINITE);		// Loop Indefinitely
			spinnerImage.clearAnimation();
			spinnerImage.startAnimation(pendingAnimation);
			RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			spinnerImage.setLayoutParams(spinnerParams);						// Center the spinner image in its parent
		  return spinnerImage;
	  }
	 
		private class MyWebViewClient extends WebViewClient{
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself inside this panel.
				return false;
			}
			
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("on page started"+url);
				try{
				if(spinnerImage != null){
					spinnerImage.setVisibility(View.VISIBLE);
					Log.w("radioPup WEBGALLERY ADAPTER", "onPageStarted  Spinner Visible");
				}
				// The handler is made lazily and set back to null by the fallback, so a fresh one
				// is created after each fallback run.
				if ( handler == null){
					handler = new Handler();
				}
				// Cancelling first keeps at most one pending fallback, so each page start restarts
				// the five-second countdown.
				handler.removeCallbacks(assumePageLoaded);
				handler.postDelayed(assumePageLoaded, 5000);
				}
				catch( IllegalArgumentException err) {
				}
				catch(WindowManager.BadTokenException ex){
				}
			}		
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// clearCache(true) also deletes disk-cached files, so each finished page empties
				// the WebView's cache.
				view.clearCache(true);
				try{
					if(spinnerImage != null) {
						spinnerImage.clearAnimation();
						spinnerImage.setVisibility(View.INVISIBLE);
						spinnerImage.setBackgroundResource(0);
						ViewParent parent = spinnerImage.getParent();
						if ((parent != null) && (parent.getClass().equals(RelativeLayout.class)))
							((RelativeLayout)spinnerImage.getParent()).removeView(spinnerImage);
						Log.w("WEBGALLERY ADAPTER", "onPageFinished  Spinner INVisible");
					}						
				} catch (IllegalArgumentException e){}			
			}
			// Hide the spinner if the page has not reported finishing within 5 seconds of starting.
			private Handler handler;
			/**
			 * Runs five seconds after the latest page start; onPageFinished does not cancel it, so
			 * after a normal finish it repeats the hide on a spinner that is already detached.
			 */
			private Runnable assumePageLoaded = new Runnable(){
				public void run(){
					Log.w("radioPup WEBGALLERY ADAPTER", "assumePageLoaded  CALLED");
					handler.removeCallbacks(assumePageLoaded);
					handler = null;
					if(spinnerImage != null) {
						spinnerImage.clearAnimation();
						spinnerImage.setBackgroundResource(0);
						spinnerImage.setVisibility(View.INVISIBLE);	
						ViewParent parent = spinnerImage.getParent();
						if ((parent != null) && (parent.getClass().equals(RelativeLayout.class))){
							((RelativeLayout)spinnerImage.getParent()).removeView(spinnerImage);
						}
						Log.w("radioPup WEBGALLERY ADAPTER", "assumePageLoaded  Spinner INVisible");
					}			
					
				}
			};
		}
	private class MyWebChromeClient extends WebChromeClient{
		
		/**
		 * Returning true tells the WebView the alert is handled here; the page waits until OK
		 * calls confirm, and the dialog cannot be cancelled, so OK is the only way out.
		 */
		public boolean onJsAlert(WebView view,String url,String message,final JsResult finalJsResult)
        {
           
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(message).setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which){
                                	finalJsResult.confirm();
                                }
                            }).setCancelable(false).create().show();
               return true;
        }

		/**
		 * Returning false leaves confirm dialogs, like the prompts below, to the WebView's default
		 * handling.
		 */
		public boolean onJsConfirm(WebView view,String url,String message,JsResult result)
        {
            return false;
        }
		
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return false;
        };
	}	
			private final static class WebViewHolder{
				private RelativeLayout container;	
				
			}
	/**
	 * WebView subclass whose touch handling just defers to WebView; it keeps the context for
	 * show_toast.
	 */
	class AdapterWebview extends WebView{
		Context context;
		public AdapterWebview(Context context) {
			super(context);
			this.context=context;
		}
		public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

@SuppressWarnings("unused")
		void show_toast(String msg)
		{
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	 
	 
	
	
}
