/*
 * Lists articles, either from the app's shared article list with favorite flags re-read from the
 * database, or in favorite mode from the database through LoadFavArticleTask, which hands its
 * result back via populateFavoriteArticles. With firstTimeFromTab set, nothing loads until
 * updateFromTab is called. Tapping a row opens ArticleWebView at that position. Swiping a row
 * deletes it from favorites and from the list. The result "article-view-finish" refreshes the
 * list, and "Now Playing" is passed up when the screen was opened from the radio view. A banner ad
 * is requested and its layout is shown only once an ad loads.
 */
package com.cynomex.modules.articles;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.ArticleListAdapter;
import com.cynomex.data.ArticleData;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.ListViewInterface;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.List;

public class ArticlesList extends RadioPupActivity 
		implements ListViewInterface, AdapterView.OnItemClickListener, EnhancedListView.OnDismissCallback  {

	private ArrayList<ArticleData> articleList;
	private TextView errorTxt;
	private boolean favoriteMode = false, fromRadioView = false;
	private boolean firstTimeFromTab;

	protected AsyncTask<String, Void, Bitmap> currentTask;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DBAdapter db;
	
	private SharedPreferences shared;
	/**
	 * Cancels the dialog and closes this screen.
	 */
	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			finish();
		}
	};
	
	int indx;
	boolean boolFeedError = false;
	private PublisherAdView adView;
	
	private EnhancedListView articleListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("FLURRY ARTICLES LIST VIEW");
		
		db = DBAdapter.sharedManager();
		Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			this.favoriteMode = extras.getBoolean("favoriteMode");
			this.firstTimeFromTab = extras.getBoolean("firstTimeFromTab", false);
			this.fromRadioView = extras.getBoolean("fromRadioView", false);
		}
		setContentView(R.layout.radiopup_noheader_listview);
		this.articleListView = findViewById(R.id.radiopup_listview_row_holder);
		// Rows swipe toward the start edge, and each dismissal calls onDismiss.
		this.articleListView.setSwipingLayout(R.id.swiping_layout_article);
		this.articleListView.setOnItemClickListener(this);
		this.articleListView.setDismissCallback(this);
		this.articleListView.setSwipeDirection(EnhancedListView.SwipeDirection.START);
		this.articleListView.enableSwipeToDismiss();
		
		this.errorTxt = findViewById(R.id.noheader_errorText);
		
		// On first opening from a tab, loading is deferred to updateFromTab.
		if (!this.firstTimeFromTab){
			if(!this.favoriteMode){
				articleList = appObj.articleList;
				checkForFavoriteUpdate();
				updateContent();			
			} else new LoadFavArticleTask(this).execute("");
		}
		
		loadDFPBannerAD();
	}
	
	private void loadDFPBannerAD() {
        //ADBanner DFP Impl
        findViewById(R.id.sponsorlayout).setVisibility(View.GONE);
        // The ad unit is the station's DFP path setting plus "/news", so "/123/station" becomes
        // "/123/station/news".
        String ADUnitID           = appObj.getSharedString("SETTINGS_LOCAL_STATION_DFPPATH").concat("/news");
        Log.i(LOG_TAG, "ADUNITID : "+ADUnitID);
        adView = new PublisherAdView(this);
    	adView.setAdUnitId(ADUnitID) ;
    	adView.setAdSizes(AdSize.BANNER);
    	
    	RelativeLayout mLayout = findViewById(R.id.sponsorlayout);
        mLayout.addView(adView);

    	PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
        	@Override
        	public void onAdFailedToLoad(int errorCode) {
        		super.onAdFailedToLoad(errorCode);
        		return;
        	}
        	
        	@Override 
        	public void onAdLoaded() {
        		super.onAdLoaded();
        		ArticlesList.this.findViewById(R.id.sponsorlayout).setVisibility(View.VISIBLE);
        	}
        });
    }
	
	public void updateFromTab(){
		 articleList = appObj.articleList;
		checkForFavoriteUpdate();
		updateContent();
		loadDFPBannerAD();
	}
	
	public void populateFavoriteArticles(List<ArticleData> list) {
		// The list must be an ArrayList at runtime for this cast to succeed.
		this.articleList = (ArrayList<ArticleData>) list;
		updateContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh flag is cleared before reloading, so each change set by ArticleWebView
		// triggers one reload.
		if(this.favoriteMode && appObj.getFavoriteArticleRefresh()){
			appObj.setFavoriteArticleRefresh(false);
			 new LoadFavArticleTask(this).execute("");
			 loadDFPBannerAD();
		}
		
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.stop();
	}
	
	
	public void checkForFavoriteUpdate(){
		this.db.open();
		// One database lookup per article, by post URL, updates each article's flag in place.
		for(int i=0; i < this.articleList.size(); i++){
			Boolean isFavorited = this.db.getIsFavoriteArticle(articleList.get(i).postUrl());
		 	articleList.get(i).isFavorited(isFavorited.booleanValue());
		}
		this.db.close();
	}
	
	public void updateContent() {
		ListView content = findViewById(R.id.radiopup_listview_row_holder);
		// With an empty list, the list view is hidden and a message is shown instead.
		if (this.articleList.size() > 0) {
			content.setVisibility(View.VISIBLE);
			this.errorTxt.setVisibility(View.INVISIBLE);
			// The adapter is rebuilt on every call, and row clicks go through this listener.
			content.setAdapter(new ArticleListAdapter(this, this, this, articleList,imageLoader));
			content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int location, long arg3) {
					// Integer.valueOf selects the Integer overload of onClickRow rather than the
					// empty String one.
					onClickRow(Integer.valueOf(location));
				}
			});
		} else {
			content.setVisibility(View.GONE);
			this.errorTxt.setVisibility(View.VISIBLE);
			this.errorTxt.setText("No Articles Found.");
		}
	}

	protected void cancelTask() {
		if (currentTask != null)
			currentTask.cancel(true);
	}

	/**
	 * Empty implementations of the list interface.
	 */
	public void onClickRow(String url) {}

	public void cancelImgTask(){}

	public void onClickRow(Integer position) {
		Intent intent = new Intent(this,ArticleWebView.class);
		intent.putExtra("selectedIndex", position);
		intent.putExtra("favoriteMode", this.favoriteMode);
		intent.putExtra("fromRadioView", this.fromRadioView);
		// In favorite mode the current list is stored on the app object, where ArticleWebView's
		// favorite mode reads its articles.
		if(this.favoriteMode)
			appObj.setFavoriteArtileList(this.articleList);
		this.startActivityForResult(intent,347);
	}
	
	

	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent intent) {
		if (intent != null){
			String action = intent.getAction();
			if (action == null)
				return;
			
			// The article view reports removals in favorite mode. The adapter is notified, or the
			// empty message is shown if no articles remain.
			if(action.equals("article-view-finish")) {
				if(this.favoriteMode){
					ListView content = findViewById(R.id.radiopup_listview_row_holder);			
					if (this.articleList != null && this.articleList.size() > 0){
						this.errorTxt.setVisibility(View.INVISIBLE);
						((ArticleListAdapter)content.getAdapter()).notifyDataSetChanged();
					}else{
						content.setVisibility(View.GONE);
						this.errorTxt.setVisibility(View.VISIBLE);
						this.errorTxt.setText("No Articles Found.");
					}
				}
			}else if(action.equals("Now Playing")){
				if (this.fromRadioView) {
					setResult(RESULT_OK,new Intent().setAction("Now Playing"));
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode,intent);
	}
	
	/**
	 * Row taps are handled by the listener that updateContent installs on the same list view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public de.timroes.android.listview.EnhancedListView.Undoable onDismiss(EnhancedListView listView, int position) {
				
		this.db.open();
		// The favorite is deleted by post URL, then the row is removed and the adapter rebuilt.
		// Returning null offers no undo.
		if (this.articleList.get(position) != null){
			this.db.deleteFavArticle(this.articleList.get(position).postUrl());
		}
		this.db.close();
		articleList.remove(position);
		this.updateContent();
		
		return null;
	}

}
