/*
 * Shows one article, passed as the "Article" parcelable extra, as HTML. It reuses the
 * articlewebview layout and adds a margined WebView to the pager's parent.
 */
package com.cynomex.modules.articles;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.data.ArticleData;

public class MineArticleWebView extends RadioPupActivity {

	private String stationURL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FlurryAgent.onEvent("ARTICLE WEB VIEW");

		ArticleData data = null;

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Without this extra, data stays null, and reading its content below would throw.
			data = extras.getParcelable("Article");
		}
		setContentView(R.layout.articlewebview);

		// The pager's parent must be a LinearLayout for this cast.
		LinearLayout listWrapper = (LinearLayout) findViewById(R.id.article_WebHoldr).getParent();
		LinearLayout.LayoutParams bodyLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Margins of 20 left and right and 10 at the bottom inset the body.
		bodyLayoutParams.rightMargin = 20;
		bodyLayoutParams.leftMargin = 20;
		bodyLayoutParams.bottomMargin = 10;
		WebView body = new WebView(listWrapper.getContext());
		body.setVerticalScrollBarEnabled(false);
		body.setLayoutParams(bodyLayoutParams);
	
		// Inline styles are followed by the article's content wrapped in a div, then by a dark
		// page background.
		String html = "<style>.sTag{color:#FFF;font-weight:bold;margin-bottom:5px;}a{color:#717171;text-decoration:none;text-outline:none;}.sDesc{color:#717171;font-size:0.9em;}.time{color:#cefb3c;float:left;width:22%;overflow:hidden;}.show{color:#717171;float:left;width:auto;}.showblock{clear:both;overflow:hidden;width:100%;}</style>";
		html += "<div>" + data.content() + "<br/>";
		html += "</div>";
		html = "<html><head></head><body bgcolor='#1C1C1C' width>" + html
				+ "</body></html>";
		// Loaded as UTF-8 HTML with no base URL.
		body.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		listWrapper.addView(body);
	}

}
