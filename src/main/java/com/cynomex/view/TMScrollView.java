/*
 * A ScrollView that stops intercepting a touch gesture once its summed horizontal movement exceeds
 * its vertical movement.
 */
package com.cynomex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TMScrollView extends ScrollView {

	public TMScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reset on each down event. Example: moves of (10,2) then (8,3) give 18 against 5, so the
	 * child keeps the events.
	 */
	private float xDistance, yDistance, lastX, lastY;

	// lets mostly horizontal gestures pass through to the children
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			xDistance += Math.abs(curX - lastX);
			yDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;
			if (xDistance > yDistance)
				return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

}
