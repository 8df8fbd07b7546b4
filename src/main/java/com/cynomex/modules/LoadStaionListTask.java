/*
 * Loads the radio station list. Before the network work starts, it reads a map serialized in the
 * app's private file "stationData" and passes it to mainContext.appObj.saveStationData. In the
 * background it parses the feed at params[0]. It then hands the resulting map to
 * FeaturedView.updateStationContent, with the parser's error code when parsing returned null.
 */
package com.cynomex.modules;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.RadioPup;
import com.cynomex.parser.RadioPupFeedParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

class LoadStaionListTask extends AsyncTask<String, Void, HashMap<String, Object>> {
	FeaturedView mainContext;
	ProgressDialog dialog;
	int errCode;
	RadioPupFeedParser parser = null;

	public LoadStaionListTask(FeaturedView homeView) {
		mainContext = homeView;
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> getStoredStationData()
			throws IOException, ClassNotFoundException {
		HashMap<String, Object> stationData = new HashMap<String, Object>();
		FileInputStream fis = mainContext.openFileInput("stationData");
		ObjectInputStream ois = new ObjectInputStream(fis);
		// Replaces the empty map with the stored object; the cast is unchecked, hence the
		// suppression on the method.
		stationData = (HashMap<String, Object>) ois.readObject();
		ois.close();
		return stationData;
	}

	@Override
	protected void onPreExecute() {
		// A missing file raises FileNotFoundException, which is an IOException, so it is only
		// printed and the load continues.
		try {
			if (getStoredStationData() != null)
				mainContext.appObj
						.saveStationData(getStoredStationData());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> content = null;
		parser = new RadioPupFeedParser(params[0], (RadioPup) (mainContext
				.getApplication()));
		content = parser.parseStationList(mainContext);
		if (content == null) {
			errCode = parser.getErrorCode();
		}
		return content;
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		mainContext.updateStationContent(result, errCode);
	}

}
