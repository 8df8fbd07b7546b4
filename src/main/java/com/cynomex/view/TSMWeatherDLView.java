/*
 * Either inflates a message layout with a change-settings button, when the URL lacks "http:", or
 * builds a transparent WebView container with a rotating spinner and loads the part after
 * "WEATHER:". The button, a container click and page script calling radiopup.callFunctionInvoke
 * each notify the FeatureDLChangeListener. MyWebViewClient shows the spinner at page start and
 * detaches it on page finish or after 5 seconds. Later updateWeatherUrl calls reuse the one
 * WebView.
 */
package com.cynomex.view;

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

public class TSMWeatherDLView extends RelativeLayout implements View.OnClickListener {

	private Context mContext;

	private String mUrl;
	private View messageLayout;
	private AdapterWebview webView;

	private FeatureDLChangeListener mListener;
	private ImageView spinnerImage;

	private WebViewHolder webViewHolder;

	public TSMWeatherDLView(Context context, FeatureDLChangeListener listener,
			String url) {
		super(context);
		mContext = context;
		mListener = listener;
		mUrl = url;
		initialize(context);

		System.out.println("**** WEATHER DL LOADED");

	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(FeatureDLChangeListener listener) {
		this.mListener = listener;
	}

	/**
	 * mUrl is still null here, so initialize always inflates the message layout.
	 */
	public TSMWeatherDLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initialize(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	private void initialize(Context context) {

		if (mUrl == null || mUrl.indexOf("http:") == -1) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			messageLayout = inflater.inflate(R.layout.weather_dl_message, this,
					true);
			messageLayout.findViewById(R.id.weather_dl_changebtn)
					.setOnClickListener(this);
		} else {
			updateWeatherUrl(mUrl);
		}

	}

	@Override
	public void onClick(View v) {

		if (mListener != null) {
			mListener.onChangeSettingsClicked();
		}

	}

	/**
	 * url must not be null. Without "http:" it only reveals the message layout, which exists only
	 * if the constructor inflated it. The container and WebView are built on the first valid call
	 * only.
	 */
	public void updateWeatherUrl(String url) {
		if (url.indexOf("http:") == -1) {
			if (messageLayout != null) {
				messageLayout.setVisibility(View.VISIBLE);
			}
			return;
		}

		if (messageLayout != null) {
			messageLayout.setVisibility(View.GONE);
		}
		if (webView == null) {

			RelativeLayout container = new RelativeLayout(mContext);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			container.setLayoutParams(params);
			container.setGravity(Gravity.CENTER);
			container.setBackgroundColor(Color.TRANSPARENT);

			webView = new AdapterWebview(mContext);

			LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			webView.setLayoutParams(webParams);
			webView.setId(101);
			webView.setTag(Integer.valueOf(1));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new MyWebViewClient());
			webView.setWebChromeClient(new MyWebChromeClient());
			// Script calls radiopup.callFunctionInvoke(); the WebView runs such methods on its own
			// thread, not the UI thread.
			webView.addJavascriptInterface(new rPupJavaScriptInterface(),
					"radiopup");

			webView.setVerticalScrollBarEnabled(false);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setHorizontalScrollBarEnabled(false);

			WebSettings webSettings = webView.getSettings();
			webSettings.setSupportZoom(false);
			webSettings.setJavaScriptEnabled(true);

			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setSupportMultipleWindows(false);
			container.addView(webView);
			// Added after the WebView so the spinner draws over the page.
			container.addView(addCustomSpinner(mContext));

			webViewHolder = new WebViewHolder();

			webViewHolder.container = container;
			container.setTag(webViewHolder);

			container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.openWeatherView();
					}

				}
			});

			addView(container);
		}

		// the actual address follows the "WEATHER:" prefix
		String wurl = url.substring(url.indexOf("WEATHER:") + 8);
		webView.loadUrl(wurl);
	}

	public void showSettings() {

		if (mListener != null) {
			mListener.onChangeSettingsClicked();
		}

	}

	/**
	 * Kept as the container's tag so the container can be found from it.
	 */
	private static final class WebViewHolder {

		private RelativeLayout container;

	}

	final class rPupJavaScriptInterface {

		@JavascriptInterface
		public void callFunctionInvoke() {
			showSettings();
		}

	}

	/**
	 * A WebView that keeps its context for show_toast; touch handling is the default.
	 */
	class AdapterWebview extends WebView {

		Context context;

		public AdapterWebview(Context mContext) {
			super(mContext);
			context = mContext;
		}

		public boolean onTouchEvent(MotionEvent event) {
			return super.onTouchEvent(event);
		}

		void show_toast(String msg) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The handler is made lazily in onPageStarted, so it posts to the thread running that
	 * callback.
	 */
	private class MyWebViewClient extends WebViewClient {

		private Handler handler;

		// hides the spinner if the page takes too long to finish loading
		private Runnable assumePageLoaded = new Runnable() {
			public void run() {

				android.util.Log.w("radioPup WEBGALLERY ADAPTER",
						"assumePageLoaded  CALLED");
				handler.removeCallbacks(assumePageLoaded);
				handler = null;

				if (spinnerImage != null) {

					spinnerImage.clearAnimation();
					spinnerImage.setBackgroundResource(0);

					spinnerImage.setVisibility(View.INVISIBLE);

					ViewParent parent = spinnerImage.getParent();
					if (parent != null
							&& parent.getClass().equals(
									RelativeLayout.class)) {
						((RelativeLayout) spinnerImage.getParent())
								.removeView(spinnerImage);
					}
					android.util.Log.w("radioPup WEBGALLERY ADAPTER",
							"assumePageLoaded  Spinner INVisible");

				}
			}

		};

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			System.out.println("on page started" + url);
			try {
				if (spinnerImage != null) {

					spinnerImage.setVisibility(View.VISIBLE);
					android.util.Log.w("radioPup WEBGALLERY ADAPTER",
							"onPageStarted  Spinner Visible");

				}
				if (handler == null) {
					handler = new Handler();
				}
				// Cancelling first keeps one timeout pending, counted from the newest start, even
				// over redirects.
				handler.removeCallbacks(assumePageLoaded);
				handler.postDelayed(assumePageLoaded, 5000);

			} catch (IllegalArgumentException e) {
			} catch (WindowManager.BadTokenException e) {
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Clears the WebView's cache, disk files included, after every page.
			view.clearCache(true);
			try {

				if (spinnerImage != null) {

					// The pending timeout is not cancelled; when it fires, the spinner is already
					// detached and only its view state is reset again.
					spinnerImage.clearAnimation();
					spinnerImage.setVisibility(View.INVISIBLE);
					spinnerImage.setBackgroundResource(0);
					ViewParent parent = spinnerImage.getParent();
					if (parent != null
							&& parent.getClass().equals(RelativeLayout.class)) {
						((RelativeLayout) spinnerImage.getParent())
								.removeView(spinnerImage);
					}

					android.util.Log.w("WEBGALLERY ADAPTER",
							"onPageFinished  Spinner INVisible");

				}

			} catch (IllegalArgumentException e) {
			}

		}

	}

	private class MyWebChromeClient extends WebChromeClient {

		/**
		 * Shows a non-cancelable dialog and confirms on OK; returning true tells the WebView the
		 * alert is handled, while confirm and prompt return false to keep default handling.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult finalJsResult) {
			new AlertDialog.Builder(view.getContext()).setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									finalJsResult.confirm();
								}

							}).setCancelable(false).create().show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return false;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return false;
		}
	}

	/**
	 * A view can have only one parent, so a reused spinner is detached before being added to a new
	 * container. It turns around the centre of the drawable's intrinsic size every 800 ms,
	 * linearly and forever: a 48-pixel drawable pivots at (24,24), which matches the wrap-content
	 * view's centre.
	 */
	private ImageView addCustomSpinner(Context context) {

		if (spinnerImage == null) {
			spinnerImage = new ImageView(context);

		} else {
			ViewParent parent = spinnerImage.getParent();
			if (parent != null
					&& parent.getClass().equals(RelativeLayout.class)) {
				((RelativeLayout) spinnerImage.getParent())
						.removeView(spinnerImage);
			}
		}

		spinnerImage.setBackgroundResource(R.drawable.spinning_loader);
		Drawable img = context.getResources().getDrawable(
				R.drawable.spinning_loader);

		img.getIntrinsicWidth();
		img.getMinimumWidth();

		img.getBounds();

		RotateAnimation anim = new RotateAnimation(0f, 360f,
				img.getIntrinsicWidth() / 2, img.getIntrinsicHeight() / 2);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(800);
		anim.setRepeatCount(Animation.INFINITE);

		spinnerImage.clearAnimation();
		spinnerImage.startAnimation(anim);

		LayoutParams spinnerImageLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		spinnerImageLayoutParams.addRule(CENTER_IN_PARENT);
		spinnerImage.setLayoutParams(spinnerImageLayoutParams);

		return spinnerImage;

	}

}
