package com.cynomex.modules;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.RadioPup;
import com.cynomex.data.SongInfo;
import com.cynomex.parser.FeedParser;
import com.cynomex.parser.RadioPupFeedParser;

import java.util.HashMap;

/**
 * The Class LoadHistoryTask.
 */
class LoadHistoryTask extends
		AsyncTask<String, Void, HashMap<String, SongInfo>> {

	/** The main context. */
	HistoryListView mainContext;

	/** The dialog. */
	ProgressDialog dialog;

	/** The err code. */
	int errCode;

	/**
	 * Instantiates a new load history task.
	 * 
	 * @param homeView
	 *            the home view
	 */
	public LoadHistoryTask(HistoryListView homeView) {
		mainContext = homeView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before the background work starts; onPostExecute dismisses it.
		dialog = ProgressDialog.show(mainContext, "", "Loading. Please wait...");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected HashMap<String, SongInfo> doInBackground(String... params) {
		HashMap<String, SongInfo> content = null;

		// params[0] goes to the parser, so execute needs at least one argument.
		FeedParser parser = new RadioPupFeedParser(params[0],
				(RadioPup) (mainContext.getApplication()));
		content = parser.parseStreamHistory();
		// errCode is read only on a null result; after a successful parse it stays 0.
		if (content == null) {
			errCode = parser.getErrorCode();

		}

		return content;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(HashMap<String, SongInfo> result) {
		mainContext.updateContent(result, errCode);

		// Exceptions from dismiss are swallowed, and the reference is cleared either way so the
		// dialog is not reused.
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
		} finally {
			dialog = null;
		}

	}

}
