/*
 * Reads every favorited article from the database off the UI thread behind a progress dialog. It
 * then passes the list to ArticlesList.populateFavoriteArticles and dismisses the dialog.
 */
package com.cynomex.modules.articles;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.data.ArticleData;
import com.cynomex.database.DBAdapter;

import java.util.List;

class LoadFavArticleTask extends AsyncTask<String, Void, List<ArticleData>> {
	ProgressDialog dialog;
	private int errorCode;
	private ArticlesList main;
	public LoadFavArticleTask(ArticlesList main){
		this.main = main;
	}
	@Override
	protected void onPreExecute() {
		this.dialog = ProgressDialog.show(this.main, "", "Retreiving Articles. Please wait...");
	}
	@Override
	protected List<ArticleData> doInBackground(String... params) {
		
		final DBAdapter db = DBAdapter.sharedManager();
		List<ArticleData> list;
		db.open();
		 list = db.getAllFavoritedArticles();
		 db.close();
		return list;
	}

	@Override
	protected void onPostExecute(List<ArticleData> result) {
		 this.main.populateFavoriteArticles(result);
		 if(this.dialog != null && this.dialog.isShowing())
			this.dialog.dismiss();
	}
	
	
};
