/*
 * Shows a swipeable pager of articles and lets the user favorite, unfavorite or share the one on
 * screen. The article list comes from the intent extras: the app's favorite list, a list passed in
 * the extras, the app's shared article list, or a single featured item. storyIndex follows the
 * visible page, and the favorite toggle follows that article's flag. Toggle clicks write or remove
 * the favorite in the database, and in favorite mode unfavoriting also drops the page. Share and
 * the options menu open dialog activities whose results come back as action strings to
 * onActivityResult, which routes them to sharing, the favorite toggle or the radio player.
 */
package com.cynomex.modules.articles;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.bricolsoftconsulting.webview.WebViewEx;
import com.flurry.android.FlurryAgent;
import com.cynomex.CustomDialog.GalleryMenuActivity;
import com.cynomex.CustomDialog.ShareThisDialog;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.ArticleViewAdapter;
import com.cynomex.data.ArticleData;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.FacebookInterface;
import com.cynomex.radio.RadioPlayer;
import com.cynomex.share.ShareFacebook;

import java.net.URL;
import java.util.ArrayList;

/**
 * Serves as the click listener for the favorite toggle and share button, and receives Facebook
 * share callbacks.
 */
public class ArticleWebView extends RadioPupActivity implements 
		View.OnClickListener, FacebookInterface  {
	
	private String jsMethods;
	private static final boolean DEBUG = false;
	ArrayList<ArticleData> storyFeed;
	ViewFlipper storiesHoldr;
	Button storyComments;
	
	int storyIndex;
	ImageButton nextBtn,prevBtn;
	
	private int SDKVersion, screenWidth;
	
	Animation push_left_out,push_left_in,push_right_out,push_right_in;
	
	@SuppressWarnings("unused")
	WebViewEx wv;
	URL commentsUrl;
	TextView articleCounter;
	private DBAdapter db;
	private ToggleButton favBtn;
	private boolean fromRadioView = false;
	private boolean favoriteMode;
	private boolean fromFeatured;
	/**
	 * Set once an article is removed in favorite mode, so that closing the screen tells the caller
	 * to refresh its list.
	 */
	private boolean favModeArticleDeleted;
	private Handler handler;
	private RelativeLayout headerLayout;
	private ArticleViewAdapter aListAdapter;
	Integer galleryIndex, selectedIndex;
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = DBAdapter.sharedManager();
		jsMethods = "<script>function resizeParent(val){val.parentNode.style.height = val.height+'px';val.parentNode.style.width = val.width+'px';}</script>";
		screenWidth = getWindowManager().getDefaultDisplay().getWidth() - 20;
		SDKVersion = Integer.parseInt(Build.VERSION.SDK);
		setContentView(R.layout.articlewebview);		
		favBtn = this.findViewById(R.id.articleWebView_fav_toggle);
		Button btnShare = this.findViewById(R.id.articleWebView_share);
		favBtn.setOnClickListener(this);
		favBtn.setVisibility(View.VISIBLE);
		btnShare.setOnClickListener(this);
		
		Boolean fromTopicsList = false;
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.storyIndex = extras.getInt("selectedIndex", 0);
			this.fromRadioView = extras.getBoolean("fromRadioView", false);
			this.favoriteMode = extras.getBoolean("favoriteMode", false);
			this.fromFeatured = extras.getBoolean("fromFeatured", false);
			fromTopicsList =  extras.getBoolean("fromTopicsList", false);
			// Favorite mode takes the app's favorite list, a topics list comes as a parcelable
			// extra, and otherwise the app's shared article list is used.
			if(!fromFeatured){
				if(this.favoriteMode)
					storyFeed = appObj.getFavoriteArtileList();
				else{
					if (fromTopicsList)
						this.storyFeed = extras.getParcelableArrayList("articles");
					else
						this.storyFeed = appObj.articleList;
				}
			}else{
				// A featured item is wrapped in a one-element list, so the index is reset to 0.
				// For example, selectedIndex 3 shows featuredList item 3 as the pager's only page.
				this.storyFeed = new ArrayList<ArticleData>(1); 
				this.storyFeed.add(appObj.featuredList.get(storyIndex));
				storyIndex = 0;
			}
		}

		// A non-configuration instance overrides the extra index, and its string form must parse
		// as an integer.
		Object object = getLastNonConfigurationInstance();
		if (object != null) {
			storyIndex = Integer.parseInt(object.toString());
		}
		// Any exception while clamping is ignored.
		try {
			if (storyIndex > storyFeed.size())
				storyIndex = storyFeed.size() - 1;
		} catch (Exception ex) {

		}

		ViewPager article_web_holder = findViewById(R.id.article_WebHoldr);
		aListAdapter = new ArticleViewAdapter(getSupportFragmentManager(), this.storyFeed);
		article_web_holder.setAdapter(aListAdapter);
		article_web_holder.setCurrentItem(storyIndex);
		aListAdapter.notifyDataSetChanged();
		// The toggle starts with the flag of the article the pager opens on.
		this.favBtn.setChecked(storyFeed.get(storyIndex).isFavorited());
		article_web_holder.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int selectedIndex) {
				// Each page change makes that page's article the current one and syncs the toggle.
				storyIndex = selectedIndex;
				favBtn.setChecked(storyFeed.get(selectedIndex).isFavorited());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		shareFacebook = new ShareFacebook(this, this, this);
	}
	
	private ShareFacebook shareFacebook;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.articleWebView_fav_toggle:
			// The article's flag is set from the toggle before branching.
			storyFeed.get(storyIndex).isFavorited(this.favBtn.isChecked());
			// Outside favorite mode, the app's favorite-refresh flag is raised, which ArticlesList
			// reads in onResume.
			if(!this.favoriteMode) appObj.setFavoriteArticleRefresh(true);
			db.open();
			// Only a checked toggle outside favorite mode inserts. In favorite mode every click
			// takes the delete branch, whichever way the toggle turned.
			if (this.favBtn.isChecked() && !this.favoriteMode){
						db.insertFavArticle(storyFeed.get(storyIndex));
						this.storyFeed.get(storyIndex).isFavorited(true);
						this.showToast("You have favorited this Article");
			}else{
				storyFeed.get(storyIndex).isFavorited(false);
				// Favorites are removed by the article's post URL.
				db.deleteFavArticle(storyFeed.get(storyIndex).postUrl());
				this.showToast("You have unfavorited this Article");
				if(favoriteMode){
					appObj.setFavoriteArticleRefresh(true);
					favModeArticleDeleted = true;
					// After removal the index is clamped to the new end. With 3 articles, deleting
					// index 2 leaves size 2 and index 1. Deleting the only article leaves index
					// -1.
					storyFeed.remove(storyIndex);
					if (storyIndex >= storyFeed.size())
						 storyIndex = storyFeed.size() -1;
					// The pager drops the page, and the toggle shows the article now on screen. With
					// no article left, the screen closes as the back key would.
					aListAdapter.notifyDataSetChanged();
					if (storyIndex >= 0)
						favBtn.setChecked(storyFeed.get(storyIndex).isFavorited());
					else
						onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			}
			// The database opened above is closed after either branch.
			db.close();
			break;
		case R.id.articleWebView_share:
			// Logs an analytics event, then opens the share dialog with the current title and URL.
			// Its choice returns through onActivityResult with request code 0.
			FlurryAgent.onEvent("GALLERY VIEW SHARE CLICKED");
			Intent intent = new Intent(getApplicationContext(),ShareThisDialog.class);
    		intent.putExtra("sharetype", "article");
    		intent.putExtra("title", this.storyFeed.get(storyIndex).title());
    		intent.putExtra("posturl", this.storyFeed.get(storyIndex).postUrl());
    		startActivityForResult(intent,0);
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * Instead of a platform menu, the menu activity is opened with the current favorite state
	 * under request code 123. Returning false means no platform menu is shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		Intent intent = new Intent(getApplicationContext(),GalleryMenuActivity.class);
		intent.putExtra("isFavorited", storyFeed.get(this.storyIndex).isFavorited());
		intent.putExtra("favoriteMode", this.favoriteMode);
		intent.putExtra("type", "article");
		startActivityForResult(intent, 123);
		return false;
	}
	
	/**
	 * Back finishes the screen and returns "article-view-finish" only if an article was removed in
	 * favorite mode. Every key, back included, returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) { 
		Boolean back = false;
		if (keyCode== KeyEvent.KEYCODE_BACK) {
			if(favModeArticleDeleted && favoriteMode){
				setResult(RESULT_OK, new Intent().setAction("article-view-finish"));
			}
			finish();
		}
		return back;
	}
	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent intent) {
		// A null intent skips straight to super.
		if (intent != null) {
			String action = intent.getAction();
			// 32665 results are passed on to super even without an action
			if (action == null && requestCode != 32665) {
				return;
			}
			if ("share".equals(action)) {
		        onClick(findViewById(R.id.articleWebView_share));
			} else if ("favorite".equals(action)) {
				// The menu's favorite action flips the toggle and then reuses onClick, so the
				// database path is the same as a direct tap.
				this.favBtn.setChecked(!this.favBtn.isChecked());
				onClick(favBtn);
			}  else if("SHARE_FACEBOOK".equals(action)){
				// For example, a title of Foo and a URL u give: Check out the Post: "Foo" at u.
				String message = "Check out the Post: \"" + storyFeed.get(storyIndex).title()+ "\" at " +storyFeed.get(storyIndex).postUrl();
				shareFacebook.startSharing(message,storyFeed.get(storyIndex).postUrl());
			} else if("SHARE_TWITTER".equals(action)){
				String message = "Check out the Post: \"" + storyFeed.get(storyIndex).title() + "\" at " + storyFeed.get(storyIndex).postUrl();
				super.sendTwitter(message);	
			} else if("Now Playing".equals(action)){
				// When opened from the radio view, "Now Playing" is passed back so that view
				// handles it. Otherwise the radio player is started directly.
				if(this.fromRadioView){
					setResult(RESULT_OK,new Intent().setAction("Now Playing"));
					finish();
				}else{
					Intent mIntent = new Intent(this,RadioPlayer.class);
					mIntent.putExtra("releaseSponsorImageCache",false);
					mIntent.putExtra("FromStatusBar",true);
					this.startActivity(mIntent);
				}
			}
		}
		// Every result reaches super, including those handled above.
		super.onActivityResult(requestCode, resultCode,intent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wv != null) {
			wv.destroy();
		}
	}
	
	/**
	 * The Facebook callbacks take no action here.
	 */
	@Override
	public void onFacebookAuthorizeSuccess() {
	}

	@Override
	public void onFacebookAuthorizeCancelled() {
	}

	@Override
	public void onFacebookAuthorizeError() {
	}

	@Override
	public void onFacebookShareFinished() {
	}


}
