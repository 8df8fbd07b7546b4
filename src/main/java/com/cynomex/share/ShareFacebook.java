package com.cynomex.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cynomex.interfaces.FacebookInterface;

/**
 * Shares a link on Facebook through its public web share page, opened in the browser. The page
 * asks for the sign-in itself, so the app holds no account.
 */
public class ShareFacebook {

	private static final String SHARE_URL = "https://www.facebook.com/sharer/sharer.php";

	private Activity activity;
	private FacebookInterface listener;

	/**
	 * Every caller passes itself for all three; the page is opened from the activity.
	 */
	public ShareFacebook(Activity activity, Context context, FacebookInterface listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Opens the share page for the link, with the message as its quote. onFacebookShareFinished
	 * follows once the page is handed to the browser, onFacebookAuthorizeError when nothing can
	 * open it.
	 */
	public void startSharing(String message, String link) {
		Uri uri = Uri.parse(SHARE_URL).buildUpon()
				.appendQueryParameter("u", link != null ? link : "")
				.appendQueryParameter("quote", message)
				.build();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			listener.onFacebookAuthorizeError();
			return;
		}
		listener.onFacebookShareFinished();
	}
}
