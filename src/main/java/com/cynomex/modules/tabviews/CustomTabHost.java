package com.cynomex.modules.tabviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The TabHost that the tab layouts declare as @android:id/tabhost.
 */
public class CustomTabHost extends TabHost {

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
