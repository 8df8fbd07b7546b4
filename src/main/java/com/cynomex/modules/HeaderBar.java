/*
 * Builds a fixed-height header strip in code: a full-width dark holder of height
 * Dimensions.headerBarHeight contains a RelativeLayout that fills it and centres the app logo.
 * Both constructors run the same initialize, so the bar looks the same whether it is inflated from
 * XML or created directly.
 */
package com.cynomex.modules;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynomex.R;
import com.cynomex.utils.Dimensions;

public class HeaderBar extends LinearLayout{

	protected Handler handler;
	private RelativeLayout topHeaderHolder;
	private LinearLayout headerHoldr;
	private LinearLayout.LayoutParams headerParams;


	private ImageView topheaderImgHolder;

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);


	}


	public HeaderBar(Context context) {
		super(context);
		initialize(context);


	}


	private void initialize(Context context){
		// The inner holder keeps this shared height whatever height is given to the bar itself.
		headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Dimensions.headerBarHeight);

		headerHoldr = new LinearLayout(context);
		headerHoldr.setOrientation(LinearLayout.VERTICAL);
		headerHoldr.setBackgroundColor(0xFF1C1C1C);
		headerHoldr.setLayoutParams(headerParams);

		RelativeLayout.LayoutParams topheaderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		topHeaderHolder = new RelativeLayout(context);
		topHeaderHolder.setId(0);

		RelativeLayout.LayoutParams topheaderImgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// CENTER_IN_PARENT keeps the logo centred in both directions within the holder, whatever
		// the size of its image.
		topheaderImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topheaderImgHolder = new ImageView(context);
		topHeaderHolder.addView(topheaderImgHolder,topheaderImgParams);

		headerHoldr.addView(topHeaderHolder,topheaderParams);


		topheaderImgHolder.setImageResource(R.drawable.header_logo);

		this.addView(headerHoldr);


	}
}
