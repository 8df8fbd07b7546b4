/*
 * Extends AutoCompleteTextView to report the Back key to a listener when no suggestion popup is
 * open, so the host can close the edit field and restore its button.
 */
package com.cynomex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import com.cynomex.interfaces.OnAutoCompleteClosedListener;

public class RadioPupAutoCompleteTextView extends AutoCompleteTextView {
	private OnAutoCompleteClosedListener onAutoCompleteClosedListener;

	public RadioPupAutoCompleteTextView(Context context) {
		super(context);
	}

	public RadioPupAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadioPupAutoCompleteTextView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// With the popup showing, the superclass handles Back to close the popup; otherwise the
		// listener runs and false lets Back continue to normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isPopupShowing()) {
			if (onAutoCompleteClosedListener != null){
				onAutoCompleteClosedListener.onAutoCompleteClosed("CLOSED");
			}
			return false;
		} else {
			return super.onKeyPreIme(keyCode, event);
		}
	}

	public void setOnAutoCompleteClosedListener(
			OnAutoCompleteClosedListener onAutoCompleteClosedListener) {
		this.onAutoCompleteClosedListener = onAutoCompleteClosedListener;
	}
	
}
