package com.cynomex.modules;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.RadioPup;
import com.cynomex.data.ArticleData;
import com.cynomex.parser.FeedParser;
import com.cynomex.parser.RadioPupFeedParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class LoadFeaturedTask.
 */
class LoadFeaturedTask extends AsyncTask<String, Void, ArrayList<ArticleData>> {

	/** The main context. */
	FeaturedView mainContext;

	/** The dialog. */
	ProgressDialog dialog;

	/** The err code. */
	int errCode;

	/**
	 * Instantiates a new load featured task.
	 *
	 * @param homeView the home view
	 */
	public LoadFeaturedTask(FeaturedView homeView) {
		mainContext = homeView;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected ArrayList<ArticleData> doInBackground(String... params) {
		ArrayList<ArticleData> content = null;
		// params[0] goes to the parser, so execute must be given at least one argument or this throws.
		FeedParser parser = new RadioPupFeedParser(params[0],
				(RadioPup) (mainContext.getApplication()));

		// The view's loadingStationDL flag picks the parse: featured data, or the "ArticleList"
		// entry of the article-list map.
		if (!mainContext.loadingStationDL)
			content = parser.parseFeaturedData();
		else {
			HashMap<String, Object> data = parser.parseArticleList(mainContext);
			// A null map from parseArticleList leaves content null instead of ending the task with
			// an exception.
			try {
				content = (ArrayList<ArticleData>) data.get("ArticleList");
			} catch (NullPointerException e) {
			}
		}
		// errCode is set only when nothing was parsed; otherwise it stays 0.
		if (content == null) {
			errCode = parser.getErrorCode();

		}
		return content;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(ArrayList<ArticleData> result) {
		mainContext.updateGalleryContent(result,errCode);
	}

}
