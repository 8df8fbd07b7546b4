/*
 * Builds the station list screen entirely in code. The screen is a black vertical container
 * holding a header bar and a scroll view, and the scroll view's holder carries the row list plus
 * two invisible measuring images. onCreate assembles this view tree, opens the shared database
 * adapter and calls getDBData, which closes it again. updateContent takes a result code and a
 * station list: on an error code it shows a toast and keeps the current rows, otherwise it
 * rebuilds one row per station. Tapping a row opens the player for that station, and tapping its
 * star stores the station as a favourite.
 */
package com.cynomex.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.radio.RadioPlayer;

import java.util.HashMap;
import java.util.List;

/**
 * Activity whose state lives in the view fields below; stationList is the list that every row and
 * star tag indexes into.
 */
public class FavoriteListView extends RadioPupActivity {
	
	private String feedTitle;

	/**
	 * Read only in updateContent's error branch, where a value above 1 makes the items holder
	 * visible again.
	 */
	private int pageNum;

	private String[] listImgUrls;

	private HeaderBar headerHoldr;
	private LinearLayout mainHoldr,itemsHoldr,articlesListHoldr;
	private ScrollView scrollHoldr;
	/**
	 * Invisible images added only so their widths can be subtracted from the display width when
	 * sizing the row text in updateContent.
	 */
	private ImageView temparrow,tempstar;
	private ImageView[] listImgViews;
	
	/**
	 * Cancelled by cancelTask when set.
	 */
	protected AsyncTask<String, Void, Bitmap> currentTask;
	
	ImageButton nextArrow;
	ImageButton prevArrow;
	int indx;
	
	/**
	 * View ids reused by every row. Each row's arrow gets thumbid so that the text block's
	 * RIGHT_OF rule finds it; RelativeLayout resolves such rules only among its own children, so
	 * repeated ids across rows do not clash.
	 */
	int rowid=1;
	int thumbid=2;
	int descid=3;
	int dateid=4;
	int buyid=5;
	
	private DBAdapter db;
	private List<StationInfo> favStationList;
	/**
	 * Indices stored in row and star tags refer to this list, so it must stay the same between
	 * building the rows and handling a click.
	 */
	private List<StationInfo> stationList;
	
	/**
	 * Cancels the dialog, then finishes the activity.
	 */
	DialogInterface.OnClickListener quitListener =
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				finish();
			}
		};
		
		/**
		 * Error bookkeeping for updateContent: after a failed call, the next good result sets
		 * prevErrorCount to 1 instead of 0, and any good result clears nextErrorCount.
		 */
		int nextErrorCount = 0;
		int prevErrorCount = 0;
		boolean boolFeedError = false ;
		
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FlurryAgent.onEvent("FAVORITE_LIST_VIEW");
		

		// Fills the parent in both directions, so the black background covers the whole window.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		
		/* create the main container which holds header and scroll view */
		mainHoldr = new LinearLayout(this);
		mainHoldr.setOrientation(LinearLayout.VERTICAL);
		mainHoldr.setBackgroundColor(Color.BLACK);
		mainHoldr.setLayoutParams(buttonParams);

		/* create the header holder */
		headerHoldr = new HeaderBar(this);
		mainHoldr.addView(headerHoldr);

		/* create the scroll view container which holds the list content */
		ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		scrollHoldr = new ScrollView(this);
		scrollHoldr.setVerticalScrollBarEnabled(false);
		scrollHoldr.setLayoutParams(scrollParams);

		LinearLayout.LayoutParams scrollItemParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		/* create the items holder which holds the list content */
		itemsHoldr = new LinearLayout(this);
		itemsHoldr.setOrientation(LinearLayout.VERTICAL);
		itemsHoldr.setLayoutParams(scrollItemParams);

		scrollHoldr.addView(itemsHoldr);

		mainHoldr.addView(scrollHoldr);
		
		articlesListHoldr = new LinearLayout(this);
		articlesListHoldr.setOrientation(LinearLayout.VERTICAL);
		itemsHoldr.addView(articlesListHoldr);
		
		/* invisible arrow and star images, used to measure the row text width */
		LinearLayout.LayoutParams nxtprevParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Both measuring images are INVISIBLE rather than GONE, so they still take part in layout
		// and can report a width.
		temparrow = new ImageView(itemsHoldr.getContext());
		temparrow.setBackgroundResource(R.drawable.article_arrow);
		temparrow.setId(thumbid);
		temparrow.setVisibility(View.INVISIBLE);
		itemsHoldr.addView(temparrow, nxtprevParams);
		
		tempstar = new ImageView(itemsHoldr.getContext());
		tempstar.setBackgroundResource(R.drawable.star_select);
		tempstar.setId(thumbid);
		tempstar.setVisibility(View.INVISIBLE);
		itemsHoldr.addView(tempstar, nxtprevParams);

		setContentView(mainHoldr);
		// The adapter is opened here, but getDBData closes it straight away.
		db = DBAdapter.sharedManager();
		db.open();
		getDBData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		finish();
	}

	private void getDBData()
	{
		// Only closes the adapter opened in onCreate; no station data is read here.
		db.close();
	}
	
	
	protected void updateContent(List<StationInfo> tempStationList,int feed_call_state){
		// Any positive feed_call_state is treated as an error. A code matching none of the three
		// checks shows no toast, the existing rows stay on screen, and boolFeedError records the
		// failure.
		if(feed_call_state > 0){
			if(feed_call_state == RadioPup.CONNECTION_ERR){
				this.showToast("Internet not available.");
			}
			else if(feed_call_state == RadioPup.TIMEOUT_ERR){
				this.showToast("Page not found. Retaining previous page.");
			}
			else if(feed_call_state == RadioPup.PARSER_ERR || feed_call_state == RadioPup.URL_NOT_FOUND_ERR){
				this.showToast("Service not available");
			}
			 if (pageNum > 1) {
				itemsHoldr.setVisibility(View.VISIBLE);
			}
			
			boolFeedError = true ;
			return;
		}
		else{
			// Example: an error call followed by a good call gives prevErrorCount 1; two good
			// calls in a row give 0.
			if(boolFeedError){
				boolFeedError = false ;
				prevErrorCount = 1 ;
			}
			else{
				prevErrorCount = 0;
			}
			if(nextErrorCount > 0){
				nextErrorCount = 0 ;
			}
		}
		
		
		// An empty result keeps the previous stationList, so the old stations are rebuilt. The
		// rows of an earlier call are removed from articlesListHoldr first.
		if(tempStationList.size() > 0 || stationList == null){
			// If stationList is still null and the new list is empty, the empty list is taken and
			// the loop below builds no rows.
			stationList = tempStationList;
		}
		articlesListHoldr.removeAllViews();
		
		// Fixed row height in pixels, sized for the name and tag lines.
		int rowheight_twoline = 75;
		
		// Separator line, one pixel high and full width, pinned to the bottom of each row.
		android.widget.RelativeLayout.LayoutParams articleViewParams = new android.widget.RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				1);
		articleViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
		// Text width is the display width minus the arrow and star widths, the 15 px left margin
		// and 45 px more. Example: a 480 px display with a 30 px arrow and a 40 px star gives 480
		// - (30 + 40 + 15 + 45) = 350 px. getWidth is 0 until the measuring images have been laid
		// out, and in that case the text gets their width as well.
		int descTxtViewWidth = getWindowManager().getDefaultDisplay().getWidth() - (temparrow.getWidth() + tempstar.getWidth()+ 15 + 45);
		
		android.widget.RelativeLayout.LayoutParams thumbparams = new android.widget.RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		thumbparams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		android.widget.RelativeLayout.LayoutParams txtparams = new android.widget.RelativeLayout.LayoutParams(
				descTxtViewWidth ,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);//maxWidth
		txtparams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Places the text block to the right of the row's arrow, which carries thumbid.
		txtparams.addRule(RelativeLayout.RIGHT_OF, thumbid);
		txtparams.leftMargin=15;
		
		
		LinearLayout.LayoutParams titleparams = new LinearLayout.LayoutParams(
				descTxtViewWidth,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		
		LinearLayout.LayoutParams tagparams = new LinearLayout.LayoutParams(
				descTxtViewWidth,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		android.widget.RelativeLayout.LayoutParams starParams = new android.widget.RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The star sits at the right edge, vertically centred, 10 px in from the edge.
		starParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		starParams.addRule(RelativeLayout.CENTER_VERTICAL);
		starParams.rightMargin = 10;
		
		android.widget.RelativeLayout.LayoutParams rowParams = new android.widget.RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				rowheight_twoline);
		
		// Each row is a RelativeLayout with the arrow on the left, the name and tag line stacked
		// in the middle, the star on the right and the separator along the bottom.
		for(int i=0; i<this.stationList.size();i++){

			/* outer Container */
			RelativeLayout relBase = new RelativeLayout(this);
			relBase.setId(rowid);
			// The row's tag holds its position; onItemClick reads it back through toString and
			// Integer.parseInt.
			relBase.setTag(i);
			relBase.setBackgroundResource(R.drawable.list_btn);
			
			/* Image View */
			ImageView thum = new ImageView(relBase.getContext());
			thum.setBackgroundResource(R.drawable.article_arrow);
			thum.setId(thumbid);
			
			relBase.addView(thum,thumbparams);
			
			/* Container for text data */
			LinearLayout itemsDisplay = new LinearLayout(relBase.getContext());
			itemsDisplay.setOrientation(LinearLayout.VERTICAL);
			
			
			/* Title Text View */
			TextView txtTitle = new TextView(itemsDisplay.getContext());
			txtTitle.setId(descid);
			txtTitle.setMaxLines(1);
			txtTitle.setLines(1);
			txtTitle.setTextColor(Color.LTGRAY);
			txtTitle.setTextSize(20);
			txtTitle.setTypeface(Typeface.DEFAULT);
			txtTitle.setSingleLine();
			// Long station names are cut to one line that ends in an ellipsis.
			txtTitle.setEllipsize(TextUtils.TruncateAt.END);
			txtTitle.setText(stationList.get(i).stationName());
			itemsDisplay.addView(txtTitle, titleparams);

			/* Tag Text View */
			TextView txtTag = new TextView(itemsDisplay.getContext());
			txtTag.setText(stationList.get(i).tagLine());
			txtTag.setTextSize(13);
			txtTag.setMaxLines(1);
			txtTag.setLines(1);
			txtTag.setTextColor(0xFF6C6C6C);
			txtTag.setId(dateid);
			txtTag.setSingleLine();
			txtTag.setTypeface(Typeface.DEFAULT);
			txtTag.setEllipsize(TextUtils.TruncateAt.END);
			itemsDisplay.addView(txtTag,tagparams);
			
			/* added the txt holder to the row base with necessary position rules */
			relBase.addView(itemsDisplay,txtparams);
			
			/* Add favorite star button to it */
			ImageView star = new ImageView(relBase.getContext());
			// The star's tag is the position in stationList, and onFavClick reads it back as the
			// index.
			star.setTag(i);
			// Every star starts unselected, and a tap does not change its image.
			star.setImageResource(R.drawable.star_unselect);
			star.setOnClickListener(onFavClick);
			
			/* adding the star button to the row base with necessary position rules */
			relBase.addView(star,starParams);
			
			/* seperator view to seperate different list rows */
			LinearLayout lineViewcomment =new LinearLayout(relBase.getContext());  
			lineViewcomment.setOrientation(LinearLayout.HORIZONTAL);
			lineViewcomment.setBackgroundColor(0xFF252525);
			relBase.addView(lineViewcomment, articleViewParams);
			
			/* base container set OnClickListener */
			relBase.setOnClickListener(onItemClick);
			
			/* base container set padding */
			relBase.setClickable(true);
			relBase.setFocusable(true);
			// 10 px horizontal padding inside each row, on top of the star's own 10 px right
			// margin.
			relBase.setPadding(10,0,10,0);
			/* base container added to the main container of list */
			articlesListHoldr.addView(relBase, rowParams);

		}
		indx = 0;
		// The holder is made visible even when no rows were built.
		itemsHoldr.setVisibility(View.VISIBLE);	
		

	}
	/**
	 * Cancels currentTask with interruption allowed; does nothing when no task has been set.
	 */
	protected void cancelTask(){
		if(this.currentTask != null){
			this.currentTask.cancel(true);
		}
	}
	
	
	View.OnClickListener onItemClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			// The cast holds because this listener is set only on the row containers built in
			// updateContent.
			RelativeLayout selelcetView = (RelativeLayout)v;
			openThisStation(Integer.parseInt(selelcetView.getTag().toString()));
		}
	};
	
	View.OnClickListener onFavClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			ImageView star = (ImageView)v;
			// The tag is the boxed int set in updateContent, so it casts straight to Integer.
			favoriteThisStation((Integer) star.getTag());
		}
	};
	
	private void openThisStation(int index){
		HashMap<String,String> favStation=new HashMap<String, String>();
		favStation.put("SOURCE:","STATION LIST");
		FlurryAgent.onEvent("STATION_LIST_VIEW");
		Intent intent = new Intent(this, RadioPlayer.class);
		// The chosen station is stored on the shared application object and also passed in the
		// intent, both as a Parcelable and by its mount ID. The cast throws ClassCastException if
		// StationInfo is not Parcelable.
		appObj.setCurrentStationData(stationList.get(index));
		intent.putExtra("releaseSponsorImageCache", true);
		intent.putExtra("selectedStationInfo", (Parcelable)stationList.get(index));
		intent.putExtra("selectedMountID", stationList.get(index).mountID());
		intent.putExtra("fromStationList", true);
		startActivity(intent);
	}
	
	private void favoriteThisStation(int index){
		// Inserts the station through the shared adapter and confirms with a toast.
		db.insertFavStation(stationList.get(index));
		showToast("You have favorited this station");
	}
	
}
