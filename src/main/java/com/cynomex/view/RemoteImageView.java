/*
 * Shows a picture inside a RelativeLayout that stacks an ImageView under a centred indeterminate
 * ProgressBar, filling it from a URL through AQuery with memory and file caching, from a local
 * file, or from a video thumbnail built on an AsyncTask. The constructors run initialize, which
 * builds both children and either loads at once (autoLoad) or leaves the state at default.
 * loadImage and loadLocalImage reset the view, then hand AQuery a BitmapAjaxCallback. That
 * callback sets the bitmap and ends in onImageLoaded, which hides the spinner, records whether a
 * bitmap arrived and notifies the listener. Subclasses can replace drawing by overriding
 * onMaskCanvas.
 */
package com.cynomex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.cynomex.R;

import java.io.File;

public class RemoteImageView extends RelativeLayout {

	/**
	 * Told at the end of each URL or local-file load; image is null when nothing was decoded.
	 * Video thumbnails do not reach it.
	 */
	public static interface RemoteImageViewListener {
		public void onImageLoaded(RemoteImageView view, Bitmap image);
	}

	private static final String ATTR_IMAGE_URL = "imageUrl";
	private static final String ATTR_ERROR_DRAWABLE = "errorDrawable";
	private static final String ATTR_AUTO_LOAD = "autoLoad";

	public static final int DEFAULT_ERROR_DRAWABLE_RES_ID = android.R.drawable.ic_dialog_alert;

	private static final int STATE_DEFAULT = 0;
	private static final int STATE_LOADED = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Becomes LOADED only when onImageLoaded gets a non-null bitmap, and LOADING only through
	 * setLoading(true); reset and setLoading(false) put it back to DEFAULT.
	 */
	private int state = STATE_DEFAULT;

	private RemoteImageViewListener listener;
	private boolean showPreloader;

	private ImageView imageView;

	private String imageUrl;
	private Drawable progressDrawable;
	private Drawable errorDrawable;
	private boolean autoLoad;

	private View progressViewContainer;
	protected int cornerRadius;

	private AQuery aq;
	public ImageOptions aqOptions = new ImageOptions();
	private String localImagePath;
	private int noImageDrawable;

	/**
	 * In edit mode all setup is skipped, so imageView and the spinner stay null.
	 */
	public RemoteImageView(Context context, int thumbnail, String imageUrl,
			Drawable progressDrawable, Drawable errorDrawable, boolean autoLoad) {
		super(context);

		if (isInEditMode()) {
			return;
		}

		initialize(context, imageUrl, progressDrawable, errorDrawable,
				autoLoad, null);
	}

	public RemoteImageView(Context context, int thumbnail, String imageUrl,
			boolean autoLoad) {
		super(context);
		// Null drawables are allowed: buildProgressSpinnerView then adopts the ProgressBar's own
		// drawable.
		initialize(context, imageUrl, null, null, autoLoad, null);

	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (isInEditMode()) {
			return;
		}

		// Each value is read at its attribute's index in this styleable.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.IQRoundedImage);

		// A resource id of 0 means the attribute was absent; autoLoad defaults to false.
		int progressDrawableResId = a.getResourceId(R.styleable.IQRoundedImage_progressDrawable, 0);
		int errorDrawableId = a.getResourceId(R.styleable.IQRoundedImage_errorDrawable, 0);
		String imageUrl = a.getString(R.styleable.IQRoundedImage_imageUrl);
		boolean autoLoad = a.getBoolean(R.styleable.IQRoundedImage_autoLoad, false);

		a.recycle();

		Drawable errorDrawable = null;
		if (errorDrawableId > 0) {
			errorDrawable = context.getResources().getDrawable(errorDrawableId);
		}

		Drawable progressDrawable = null;
		if (progressDrawableResId > 0) {
			progressDrawable = context.getResources().getDrawable(progressDrawableResId);
		}
		initialize(context, imageUrl, progressDrawable, errorDrawable, autoLoad, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * AQuery must exist before the autoLoad branch calls loadImage. The image is added before the
	 * spinner, so the spinner draws on top.
	 */
	private void initialize(Context context, String imageUrl,
			Drawable progressDrawable, Drawable errorDrawable,
			boolean autoLoad, final AttributeSet attrs) {

		isInEditMode();

		aq = new AQuery(context);
		aqOptions = new ImageOptions();

		aqOptions.memCache = true;
		aqOptions.fileCache = true;

		this.imageUrl = imageUrl;
		this.autoLoad = autoLoad;
		this.progressDrawable = progressDrawable;
		this.errorDrawable = errorDrawable;

		setGravity(Gravity.CENTER);

		// Passing attrs lets XML attributes such as scale type apply to the inner ImageView; each
		// draw first offers the canvas to onMaskCanvas.
		imageView = new ImageView(getContext(), attrs) {
			@Override
			protected void onDraw(Canvas canvas) {

				if (!onMaskCanvas(canvas)) {
					super.onDraw(canvas);
				}
			}
		};
		LayoutParams imageViewLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageViewLayoutParams.addRule(CENTER_IN_PARENT);
		imageView.setLayoutParams(imageViewLayoutParams);
		addView(imageView);

		progressViewContainer = buildProgressSpinnerView(getContext());

		addView(progressViewContainer);

		if (autoLoad) {
			loadImage();
		} else {
			setLoading(false);
		}
	}

	/**
	 * With no drawable given, the ProgressBar's default one is kept so its intrinsic size can size
	 * the layout params; a supplied AnimationDrawable is started by hand. Subclasses may return
	 * another view, which becomes progressViewContainer.
	 */
	protected View buildProgressSpinnerView(final Context context) {
		ProgressBar pb = new ProgressBar(context);
		pb.setIndeterminate(true);

		if (this.progressDrawable == null) {
			this.progressDrawable = pb.getIndeterminateDrawable();
		} else {
			pb.setIndeterminateDrawable(this.progressDrawable);

			if (this.progressDrawable instanceof AnimationDrawable) {
				AnimationDrawable pgDrawable = (AnimationDrawable) this.progressDrawable;
				pgDrawable.start();
			}
		}

		// A drawable with no intrinsic size reports -1, which equals MATCH_PARENT, so such a
		// spinner fills the layout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				this.progressDrawable.getIntrinsicWidth(),
				this.progressDrawable.getIntrinsicHeight());

		lp.addRule(CENTER_IN_PARENT);
		pb.setLayoutParams(lp);

		return pb;
	}

	public void loadImage() {

		// Clears the old image and drawable callback before a new request is set up.
		reset();

		if (state == STATE_LOADING) {
			return;
		}

		// A null URL is logged and an empty one ignored; in both cases no request starts and the
		// state stays default.
		if (imageUrl == null) {
			Log.e("View",
					"image URL is null; did you forget to set it for this view?");
			return;
		}
		if (imageUrl.equals("")) {
			return;
		}

		Log.i("View", imageUrl);
		setLoading(true);
		BitmapAjaxCallback bitmapAjaxCallback = new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				if (bm != null) {
					iv.setImageBitmap(bm);

				} else {
					// When no bitmap arrives, the noImageDrawable resource is shown, or the
					// error drawable if setNoImageDrawable was never called.
					iv.setImageDrawable(noImageDrawable != 0 ? RemoteImageView.this.getContext().getResources()
							.getDrawable(noImageDrawable) : errorDrawable);
				}
				// onImageLoaded shows the image and hides the spinner.
				onImageLoaded(url, iv, bm, status);
			}
		};
		// FADE_IN animates the new bitmap in; a ratio of 1.0 asks AQuery for a view as tall as it
		// is wide.
		bitmapAjaxCallback.url(imageUrl).animation(AQuery.FADE_IN)
				.ratio(1.0f);
		bitmapAjaxCallback.fileCache(true);
		bitmapAjaxCallback.memCache(true);
		// Rounding applies only for a positive radius, which only subclasses or same-package code
		// can set.
		if(cornerRadius>0)
		{
			bitmapAjaxCallback.round(cornerRadius);
		}
		
		
		aq.id(imageView).image(bitmapAjaxCallback);

	}

	/**
	 * Shared last step of URL and local-file loads. It notifies the listener before the network
	 * check.
	 */
	protected void onImageLoaded(String url, ImageView iv, Bitmap bm,
			AjaxStatus status) {

		progressViewContainer.setVisibility(View.GONE);
		state = bm != null ? STATE_LOADED : STATE_DEFAULT;

		imageView.setVisibility(View.VISIBLE);
		imageView.measure(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		imageView.requestLayout();
		if (listener != null) {
			listener.onImageLoaded(this, bm);
		}

		// The toast needs both the exact message text and the NETWORK_ERROR code; other failures
		// only show the fallback drawable.
		if (status.getMessage().equals("network error")
				&& status.getCode() == AjaxStatus.NETWORK_ERROR) {
			Toast.makeText(getContext(),
					"No Network! Please check your internet connection", Toast.LENGTH_LONG)
					.show();
		}
	}

	public boolean isLoaded() {
		return state == STATE_LOADED;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 0 means no such drawable, so failed URL loads fall back to errorDrawable. Calling this also
	 * returns the state to default.
	 */
	public void setNoImageDrawable(int nooImageDrawableId) {
		this.noImageDrawable = nooImageDrawableId;

		setLoading(false);
	}

	/**
	 * Recycles the drawing-cache bitmap only if one exists. It sets the state to default but
	 * leaves spinner visibility alone.
	 */
	public void reset() {
		setLoading(false);
		if (imageView.getDrawable() != null) {
			imageView.getDrawable().setCallback(null);
		}
		Bitmap drawingCache = imageView.getDrawingCache();
		if (drawingCache != null) {
			drawingCache.recycle();
		}
		imageView.setImageDrawable(null);
		imageView.setImageBitmap(null);

	}

	/**
	 * Only the state changes here; the spinner's visibility is handled by the show and hide
	 * methods.
	 */
	private void setLoading(boolean loading) {
		if (loading) {
			state = STATE_LOADING;

		} else {
			state = STATE_DEFAULT;

		}
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isAutoLoad() {
		return autoLoad;
	}

	public Drawable getProgressDrawable() {
		return progressDrawable;
	}

	public Drawable getErrorDrawable() {
		return errorDrawable;
	}

	public View getProgressView() {
		return progressViewContainer;
	}

	public void setRemoteImageViewListener(RemoteImageViewListener listener) {
		this.listener = listener;
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Only the reference is swapped: the new view is not added to this layout, yet later loads,
	 * resets and scale changes target it.
	 */
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void loadImmediate(String imageUrl, boolean useDefaults) {
		loadImmediate(imageUrl);
	}

	/**
	 * The URL is stored in every case, but loading needs a character that is not whitespace: "  "
	 * is stored and not loaded.
	 */
	public void loadImmediate(String imageUrl) {
		setImageUrl(imageUrl);

		if (imageUrl != null && imageUrl.trim().length() > 0) {
			loadImage();
		}

	}

	public void hideLoader() {
		progressViewContainer.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);

	}

	/**
	 * Unlike hideLoader, the image keeps its visibility.
	 */
	public void showLoader() {
		progressViewContainer.setVisibility(View.VISIBLE);

	}

	public void disableLoader() {
		showPreloader = false;
		progressViewContainer.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);

	}

	public void setImageURI(Uri imageUri) {
		imageView.setImageURI(imageUri);
	}

	public void setImageResource(int res_id) {
		imageView.setImageResource(res_id);
	}

	public void setThumbBitmap(Bitmap thumbBitmap) {
		imageView.setImageBitmap(thumbBitmap);
	}

	/**
	 * Same guards as loadImage, but the spinner is not shown and the state stays default. AQuery
	 * decodes the file without memory caching, using the view's measured width (0 before the first
	 * measure) as target width.
	 */
	public void loadLocalImage(String imagePath) {

		reset();

		if (state == STATE_LOADING) {
			return;
		}

		if (imagePath == null) {
			Log.e("View",
					"image URL is null; did you forget to set it for this view?");
			return;
		}
		if (imagePath.equals("")) {
			return;
		}
		setLoading(false);
		File file = new File(imagePath);

		aq.id(imageView).image(file, false, imageView.getMeasuredWidth(), new BitmapAjaxCallback() {

			@Override
			public void callback(String url, ImageView thumb, Bitmap bitmap,
				AjaxStatus status) {

				// The bitmap is set even when null, which empties the view; no fallback drawable
				// is used here.
				thumb.setImageBitmap(bitmap);
				onImageLoaded(url, thumb, bitmap, status);
			}
		});

	}

	/**
	 * The path is kept so a late result for an older video can be told apart; the current image is
	 * cleared but reset is not called.
	 */
	public void loadLocalVideoImage(String imagePath) {
		setLoading(true);
		showLoader();

		localImagePath = imagePath;
		imageView.setImageBitmap(null);
		new VideoImageLoadTask(this).execute(imagePath);
	}

	/**
	 * The spinner is hidden and the state cleared for every result, but only the newest path's
	 * bitmap is shown. Example: request A, then B; if A finishes last, its thumbnail is dropped.
	 * The listener is not notified.
	 */
	public void onLocalVideoImageLoaded(Bitmap bitmap, String imagePath) {

		setLoading(false);
		hideLoader();
		// ignore thumbnails of videos that are no longer the current one
		if (localImagePath.equals(imagePath)) {

			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Makes a micro-size video thumbnail off the UI thread; createVideoThumbnail may return null.
	 * filePath, set in doInBackground, is read in onPostExecute on the UI thread.
	 */
	class VideoImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		private RemoteImageView mainContext;
		private String filePath;

		VideoImageLoadTask(RemoteImageView mainContext) {
			this.mainContext = mainContext;
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			filePath = args[0];
			return ThumbnailUtils.createVideoThumbnail(args[0],
					MediaStore.Video.Thumbnails.MICRO_KIND);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			mainContext.onLocalVideoImageLoaded(bitmap, filePath);
		}
	}

	public void setImageBitMap(Bitmap bitmap) {

		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Return true to draw the canvas yourself and skip the default ImageView drawing.
	 */
	public boolean onMaskCanvas(Canvas canvas) {
		return false;

	}

}
