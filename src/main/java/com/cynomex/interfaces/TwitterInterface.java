package com.cynomex.interfaces;

/**
 * Callbacks of TwitterPost to the screen that shares.
 */
public interface TwitterInterface {
	void onTwitterAuthorizeSuccess();
	void onTwitterAuthorizeError();
	void onTwitterShareFinished();
	void onTwitterAuthorizeCancelled();
}
