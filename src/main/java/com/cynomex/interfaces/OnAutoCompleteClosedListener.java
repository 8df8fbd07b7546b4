package com.cynomex.interfaces;

/**
 * Told when RadioPupAutoCompleteTextView is closed with Back; command is "CLOSED".
 */
public interface OnAutoCompleteClosedListener {
	void onAutoCompleteClosed(String command);
}
