package com.cynomex.interfaces;

/**
 * Callbacks of ShareFacebook to the screen that shares.
 */
public interface FacebookInterface {
	void onFacebookAuthorizeSuccess();
	void onFacebookAuthorizeCancelled();
	void onFacebookAuthorizeError();
	void onFacebookShareFinished();
}
