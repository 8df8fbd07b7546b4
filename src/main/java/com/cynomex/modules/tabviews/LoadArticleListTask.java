/*
 * Loads an article list off the UI thread for an ArticleTabView. A progress dialog shows first,
 * the background step parses only the first URL passed to execute, and the result goes to
 * updateContent before the dialog is dismissed.
 */
package com.cynomex.modules.tabviews;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.RadioPup;
import com.cynomex.parser.RadioPupFeedParser;

import java.util.HashMap;

class LoadArticleListTask extends AsyncTask<String, Void, HashMap<String, Object>> {
	
	ProgressDialog dialog;
	int errCode;
	ArticleTabView mainContext ;
	
	RadioPupFeedParser parser= null;
	
	public LoadArticleListTask(ArticleTabView context) {
		this.mainContext = context;
	}

	@Override
	
	protected void onPreExecute() {
		dialog = ProgressDialog.show(mainContext, "", "Loading Articles. Please wait...");
	}

	

	@Override
	protected HashMap<String, Object> doInBackground(String...articleURL) {
		
		
		parser = new RadioPupFeedParser(articleURL[0], (RadioPup) mainContext.getApplication());
		
		HashMap<String, Object> data = parser.parseArticleList(mainContext);
		
		// errCode stays 0 unless parsing returns null, so updateContent receives a parser code
		// only alongside a null result.
		if (data == null){
			errCode = parser.getErrorCode();
		}
		
		return data;
	}
 
	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		
		mainContext.updateContent(result, errCode);
		try
		{
			if(dialog != null)
			{
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
			}
		}
		catch(Exception e){};
	}

}
