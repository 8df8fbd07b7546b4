package com.cynomex.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.cynomex.interfaces.TwitterInterface;

/**
 * Posts to Twitter through its public web share page, opened in the browser. The page asks for
 * the sign-in itself, so the app holds no account.
 */
public class TwitterPost {

	private static final String SHARE_URL = "https://twitter.com/intent/tweet?text=";

	private Activity activity;
	private TwitterInterface listener;

	public TwitterPost(Activity activity, TwitterInterface listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Always true: the share page needs no sign-in from the app.
	 */
	public boolean isAuthorized() {
		return true;
	}

	public void authorize() {
		listener.onTwitterAuthorizeSuccess();
	}

	/**
	 * Opens the share page with the message filled in. onTwitterShareFinished follows once the page
	 * is handed to the browser, onTwitterAuthorizeError when nothing can open it.
	 */
	public void postToTwitter(String message) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SHARE_URL + Uri.encode(message)));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			listener.onTwitterAuthorizeError();
			return;
		}
		listener.onTwitterShareFinished();
	}
}
