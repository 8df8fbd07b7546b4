/*
 * Shows one gallery's photos full-screen in a swipeable Gallery widget, with a header and a
 * caption panel that can slide in and out. onCreate reads the title, post URL, favorite mode and
 * start position from the intent extras, takes the favorite or regular photo list from appObj, and
 * calls updateContent to build size-specific image URLs and select the start photo. Each selection
 * runs updateDescription, which keeps currentPosition in step, and the share, favorite, menu and
 * result handlers all act on the photo at that index. The menu is a separate activity whose chosen
 * action comes back through onActivityResult and is dispatched from there.
 */
package com.cynomex.gallery;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.cynomex.CustomDialog.GalleryMenuActivity;
import com.cynomex.CustomDialog.ShareThisDialog;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.WebGalleryAdapter;
import com.cynomex.data.PhotoData;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.FacebookInterface;
import com.cynomex.radio.RadioPlayer;
import com.cynomex.share.ShareFacebook;
import com.cynomex.utils.Dimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryView extends RadioPupActivity  implements View.OnClickListener, FacebookInterface{
	/**
	 * Taken from appObj in onCreate; its indexes match adapterImageList and the Gallery positions,
	 * which favorite-mode removal relies on.
	 */
	private List<PhotoData> photos; 
	private int galleryID=0; //holds the galleryID
	private static final int LOADING_DIALOG_KEY = 1;
	private String galleryTitle;
	private String galleryPostUrl;
	private ArrayList<HashMap<String,String>> imageList;
	private ArrayList<String> adapterImageList;
    ProgressDialog mDialog5;
    private HashMap<String,Object> galleryList;
    /**
     * Set only from the "favoriteMode" extra, defaulting to false; when true, a favorite tap
     * always unfavorites and removes the photo from view.
     */
    private boolean favoriteMode;
    private TextView titleTxt;
    private TextView phototByTxt;
    private TextView descTxt;
    private Gallery gView;
    /**
     * Set once a photo has been removed in favorite mode, so that Back reports "gallery-finish" to
     * the caller.
     */
    private boolean favModePhotoDeleted = false;
    ProgressDialog dialog;
    private LinearLayout bottomLayout;
    private RelativeLayout headerLayout;
    /**
     * Flipped by setAnimation on each photo tap; true while the header is slid up out of view.
     */
    private boolean topAndBottomHidden;
    /**
     * Flipped by animateBottomPanel through the "information" action; setAnimation moves the
     * caption panel only while this is true.
     */
    private boolean showBottom;
    private Boolean textExpanded = false;
    private float prevH = 0;
	private DBAdapter db;
	/**
	 * Index of the photo last reported selected; every favorite, menu and share action reads the
	 * photo at this index.
	 */
	private int currentPosition;
	private Boolean firstimer;
    private ToggleButton favoriteIm;
    private ImageView gMailer;
    /**
     * Photo to select when updateContent runs: the "position" extra at first, then currentPosition
     * after a rotation.
     */
    private int photoPosition;
	private ShareFacebook shareFacebook;
	private Button share, nowPlaying,info;
	private int widthCheck;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		db = DBAdapter.sharedManager();
		FlurryAgent.onEvent("GALLERY LIST GRID VIEW");
		setContentView(R.layout.galleryview);
		bottomLayout = findViewById(R.id.galleryView_BottomLayout);
		headerLayout = findViewById(R.id.galleryView_HeaderLayout);
		   
		titleTxt = findViewById(R.id.galleryView_PhotoTitle);
		phototByTxt = findViewById(R.id.galleryView_PhotoBy);
		descTxt = findViewById(R.id.galleryView_PhotoDescription);
		
		share = findViewById(R.id.galleryView_share);
		share.setOnClickListener(this);

		favoriteIm = findViewById(R.id.galleryView_fav_toggle);
		favoriteIm.setOnClickListener(this);
		
		//read the gallery details passed by the caller
		Bundle extras = getIntent().getExtras();
		// Without extras the title and URL stay null, favorite mode is off and photoPosition stays
		// 0, so the first photo is shown.
		if (extras != null) {
			galleryTitle = extras.getString("gallerytitle");
			galleryPostUrl = extras.getString("posturl");
			favoriteMode = extras.getBoolean("favoriteMode", false);
			photoPosition = extras.getInt("position"); 
		}
		
		// The list must be set before updateContent, since getImages builds one URL per photo from
		// it.
		if(favoriteMode)
		{
			this.photos = appObj.getFavoriteGalleryPhotos();
		}
		else
		{
			this.photos = appObj.getGalleryPhotos();
		}
		
		this.updateContent();
		
		// Used only by the SHARE_FACEBOOK action in onActivityResult.
		shareFacebook = new ShareFacebook(this,this,this);
		
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Image URLs carry the display size, so the adapter is rebuilt after rotation. The rebuild
        // reselects the photo on show, currentPosition.
        super.onConfigurationChanged(newConfig);
        //rebuild the gallery for the new configuration
        photoPosition = currentPosition;
        updateContent();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	    // Saves the two panel flags under their field names before the superclass saves view
    	    // state.
    	    savedInstanceState.putBoolean("topAndBottomHidden", topAndBottomHidden);
    	    savedInstanceState.putBoolean("showBottom", showBottom);
    		super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Replaces the Gallery's adapter with a new one over freshly built URLs, reattaches the
     * listeners and selects photoPosition, which fires onItemSelected and so refreshes the caption
     * and currentPosition.
     */
    protected void updateContent() 
    {
    	List<String> images = getImages();
        gView = findViewById(R.id.gView);
        gView.setAdapter(new WebGalleryAdapter(this, images));
        // set on the gallery to know what item is click/selected
        gView.setFocusable(true);
        gView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> parent, View v, int position,
        			long id) {
        		// Every selection change, whether by swipe, trackball or setSelection, goes
        		// through here.
        		updateDescription(position);
        	}
        	public void onNothingSelected(AdapterView<?> parent) { 
        	}
        });
        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		// A tap on any photo toggles the header, and the caption panel if it is shown, in
        		// or out.
        		setAnimation();
        	}
        });
    	gView.setSelection(photoPosition);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{

			// A dialog whose window is already gone throws IllegalArgumentException on dismiss; it
			// is swallowed so destruction carries on.
			if(dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
		catch(IllegalArgumentException e)
		{
		}
	}

	@Override
	protected Dialog onCreateDialog(int id){
		// Only LOADING_DIALOG_KEY builds a dialog; any other id gets null.
		switch(id)
		{
		case LOADING_DIALOG_KEY:
	       	 ProgressDialog mDialog;
	       	 
	            mDialog = new ProgressDialog( this);
	            mDialog.setMessage("Loading Gallery...");
	            mDialog.setIndeterminate(true);
	            mDialog.setCancelable(true);
	            return mDialog;
		}
		return null;
	}

    private Handler handler;
    /**
     * Gate that lets one trackball step through per 200 ms; each step clears it and trackNavWait
     * sets it back.
     */
    private boolean boolTrackNav = true;
    private Runnable trackNavWait = new Runnable() {
		public void run() {
			
			boolTrackNav = true;
		}
    
	};
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
    	if (event.getAction() == MotionEvent.ACTION_MOVE)
    	{
    		// Each axis is multiplied by its reported precision before the magnitudes are
    		// compared.
    		float xaxis = event.getX() * event.getXPrecision();
    		float yaxis = event.getY() * event.getYPrecision();
    		
    		// only horizontal movement navigates the gallery
			if (Math.abs(xaxis) > Math.abs(yaxis))
			{
					int nextselect;
	    			gView = findViewById(R.id.gView);
	    			// Moves one photo and clamps to the list ends: with 5 photos and index 4
	    			// selected, a rightward move computes 5 and is held at 4; a leftward move from
	    			// 0 computes -1 and is held at 0.
	    			if(boolTrackNav) {
		    			if (xaxis>0)
		    			{
		    				 nextselect = gView.getSelectedItemPosition() + 1;
		    				if (nextselect>=photos.size())
		    					nextselect = photos.size() - 1;
		    			}
		    			else 
		    			{
		    				 nextselect = gView.getSelectedItemPosition() - 1;
		    					if (nextselect<0)
		    						nextselect = 0;
		    			}
		    			gView.setSelection(nextselect, true);
		    			
		    			boolTrackNav=false;
            			// The posted runnable reopens the gate after 200 ms; movement inside that
            			// window reaches super without changing the selection.
            			handler = new Handler();
            			handler.postDelayed(trackNavWait, 200);
	    			}
    		}
    		
    	}
    	// The event is passed to the superclass whether or not it moved the selection.
    	return super.onTrackballEvent(event);
    }
    
    /**
     * Dialog button listener that cancels the dialog and then ends this activity.
     */
    DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    	dialog.cancel();
	    	finish();
	    }
    };    
    
    /**
     * Rebuilds the caption panel from scratch: clearing it first means each text view is added at
     * most once, and empty fields are left out, so the panel holds only the non-empty title,
     * credit and description, in that order.
     */
    private void updateDescription(int position)
    {
    	//set the current page
	    this.currentPosition = position;
	    //remove all description and title
	    bottomLayout.removeAllViews();
	    //update all description and title
	     if(photos.get(position).title().length() > 0)
		 {
			 titleTxt.setText(photos.get(position).title());
		     bottomLayout.addView(titleTxt);
		 }
		 if(this.photos.get(position).photoBy().length() > 0)
		 {
			 phototByTxt.setText(photos.get(position).photoBy());
		     bottomLayout.addView(phototByTxt);
		 }
		 if(photos.get(position).description().length() > 0)
		 {
			 descTxt.setText(photos.get(position).description());
		     bottomLayout.addView(descTxt);
		 }
		 // isFavorited is a Boolean that may be null; null counts as not favorited.
		 if(this.photos.get(currentPosition).isFavorited() != null && this.photos.get(currentPosition).isFavorited())
		    {
		    	favoriteIm.setChecked((true));

		    }
		    else
		    {
		    	favoriteIm.setChecked(false);
		    }
    }

        /**
         * Builds one URL per photo, sized to the screen: w is the display width less
         * Dimensions.getDimension(40) and h the full display height, so on a 480x800 display where
         * that call gives 40 the URL carries w=440 and h=800. The list is kept in adapterImageList
         * so favorite-mode removal can edit it alongside photos.
         */
        private List<String> getImages() 
        {
        	adapterImageList = new ArrayList<String>() ;
        	
        	int width = getWindowManager().getDefaultDisplay().getWidth()-Dimensions.getDimension(40);
        	this.widthCheck = width;
        	int height = getWindowManager().getDefaultDisplay().getHeight();
        	
        	for(int index = 0; index < photos.size(); index ++)
        	{
        		adapterImageList.add(photos.get(index).photoUrl() + "?w=" + width +"&h=" + height + "&zc=3&s=0&a=t&q=89&us=0");
        	}
        	return adapterImageList;
        }    
        
        /**
         * The header slides by its own measured height h, up to -h to hide and from -h back to 0
         * to show, over 200 ms; setFillAfter holds the view at the end point because the layout
         * itself never moves. The caption panel moves off to the display height, or back to 0,
         * over 400 ms, but only while showBottom is true.
         */
        public void setAnimation()
        {
			Display display = getWindowManager().getDefaultDisplay(); 
			int height = display.getHeight();
			float h = headerLayout.getHeight();
			
			//if its not hidden
			if(!topAndBottomHidden)
			{
				topAndBottomHidden = true;
				Animation a =
				new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE,
				0, Animation.ABSOLUTE, -(h));
				
				a.setDuration(200L);
				a.setFillAfter(true);
				headerLayout.setAnimation(a);
				headerLayout.startAnimation(a);
				//should we hide the bottom layout
				if(showBottom)
				{
					 a =
					new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, bottomLayout.getTop(), Animation.ABSOLUTE,
					height);	
					 a.setDuration(400L);
					 a.setFillAfter(true);
					 bottomLayout.setAnimation(a);
					 bottomLayout.startAnimation(a);	
				}
			}
			else
			{
				topAndBottomHidden = false;
				Animation a =
				new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE,
				-h, Animation.ABSOLUTE, 0.0f);
				
				a.setDuration(200L);
				a.setFillAfter(true);
				headerLayout.setAnimation(a);
				headerLayout.startAnimation(a);
				//should we show the bottom layout
				if(showBottom)
				{
					 a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					 Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, bottomLayout.getTop(), Animation.ABSOLUTE,
					 0.0f);
					 a.setDuration(400L);
					 a.setFillAfter(true);
					 bottomLayout.setAnimation(a);
					 bottomLayout.startAnimation(a);	
				}
			}
        }
        
        /**
         * Makes the caption panel visible, then flips showBottom and slides the panel into place
         * (0) or down to the display height over 400 ms.
         */
        private void animateBottomPanel()
		 {
        	Display display = getWindowManager().getDefaultDisplay(); 
			int height = display.getHeight();
			
			this.bottomLayout.setVisibility(View.VISIBLE);
			
            if(!showBottom)
            {
    				showBottom = true;
    				Animation a =
    				new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
    				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, bottomLayout.getTop(), Animation.ABSOLUTE,
    				0);	
    					 a.setDuration(400L);
    					 a.setFillAfter(true);
    					 bottomLayout.setAnimation(a);
    					 bottomLayout.startAnimation(a);	
    				
    		        
            }
            else
            {
            	showBottom = false;
				Animation a =
				new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, bottomLayout.getTop(), Animation.ABSOLUTE,
				height);	
					 a.setDuration(400L);
					 a.setFillAfter(true);
					 bottomLayout.setAnimation(a);
					 bottomLayout.startAnimation(a);	
            }
        }
        
        /**
         * Opens GalleryMenuActivity with request code 123 in place of a system menu, passing the
         * current photo's favorite flag and the mode; returning false means no system menu is
         * shown, and the chosen action returns through onActivityResult.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
        	Intent newActivity = new Intent( getApplicationContext(), GalleryMenuActivity.class );
        	newActivity.putExtra("isFavorited", this.photos.get(currentPosition).isFavorited() );
        	newActivity.putExtra("favoriteMode", favoriteMode);
        	newActivity.putExtra("type", "photos");
        	startActivityForResult( newActivity , 123);
        	return false;   
    	}
    	//handle the actions from screen ...
    	@Override
    	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		String intentAction = "";
    		
    	    if( data != null)
    		{
    	    	// A result without an action stops here, before super, unless its request code is
    	    	// 32665.
    	    	if( (intentAction = data.getAction() ) == null && requestCode != 32665)
    	    		return;
    	    	
    	    	if( intentAction == null ) {} // a 32665 result without an action goes on to super only
    	    	else if( data.getAction().equals( "share" ) )
    	    		onClick(this.share);
    	    	else if( data.getAction().equals( "SHARE_FACEBOOK" ) )
    	    	{
    	    		// With title "Dogs" and URL u the text reads: Check out the Gallery: "Dogs" at
    	    		// u; the Twitter action sends the same text.
    	    		String shareTxt = "Check out the Gallery: " + "\"" + this.galleryTitle + "\" at " + this.galleryPostUrl;
    	    		shareFacebook.startSharing( shareTxt , galleryPostUrl );
    	    	}
    	    	else if( data.getAction().equals( "information" )  )
    	    		this.animateBottomPanel();
    	    	else if( data.getAction().equals( "Now Playing" ) )
    	    	{
    	    			// In favorite mode the player is started directly; otherwise the action is
    	    			// handed back to the caller with RESULT_OK and this screen closes.
    	    			if( this.favoriteMode )
    	    			{
    	    				Intent i = new Intent(this, RadioPlayer.class);
							i.putExtra("releaseSponsorImageCache", false);
							i.putExtra("FromStatusBar", true);
							
							startActivity(i);	
    	    			}
    	    			else
    	    			{
    	    				setResult(RESULT_OK, new Intent().setAction("Now Playing"));
    						finish();
    	    			}
    	    	}
    	    	else if( data.getAction().equals("favorite") )
    	    		onClick(this.favoriteIm);
    	    	else if( intentAction.equals( "SHARE_TWITTER" ) )
    	    		super.sendTwitter("Check out the Gallery: " + "\"" + this.galleryTitle + "\" at " + this.galleryPostUrl);
    		}
    		
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    	
    	/**
    	 * Opens ShareThisDialog with request code 0; its chosen action returns through the same
    	 * dispatch in onActivityResult.
    	 */
    	private void onShareClicked() {
    		FlurryAgent.onEvent("GALLERY VIEW SHARE CLICKED");
    		Intent newActivity = new Intent(getApplicationContext(), ShareThisDialog.class);
    		newActivity.putExtra("sharetype", "photo");
    		newActivity.putExtra("title", this.galleryTitle );
    		newActivity.putExtra("posturl", this.galleryPostUrl);
    		startActivityForResult(newActivity , 0);
    	}

    	@Override
    	public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.galleryView_share:
    			onShareClicked();
    			break;
    		case R.id.galleryView_fav_toggle:
    			 // The database is opened for the insert or delete and closed once the lists are
    			 // updated.
    			 db.open();
    		      
    			// A photo is favorited only outside favorite mode; in favorite mode every tap
    			// takes the unfavorite branch.
    			if(!this.photos.get(currentPosition).isFavorited() && !favoriteMode){
     		    	  this.photos.get(currentPosition).isFavorited(true);
     		    	  showToast("You have favorited this image");
     		    	  db.insertFavImage(photos.get(currentPosition), this.galleryTitle, this.galleryPostUrl);
     		    	  if(!favoriteMode)
     		    		  appObj.setFavoriteImageRefresh(true);
     		      }
     		      
     		      else{
     		    	  
     		    	  this.photos.get(currentPosition).isFavorited(false);

     		    	  showToast("You have unfavorited this image");
     		    	  // The favorite row is matched by the photo URL.
     		    	  db.deleteFavImage(this.photos.get(currentPosition).photoUrl());
     		    	  if (favoriteMode) {
     		    		 favModePhotoDeleted = true;
     		    		 // Both lists lose the same index so the URL positions stay aligned with
     		    		 // photos before the adapter redraws.
     		    		 this.photos.remove(currentPosition);
     		    		 adapterImageList.remove(currentPosition);
     		    		 WebGalleryAdapter adapter = (WebGalleryAdapter) gView.getAdapter();
     		    		 adapter.notifyDataSetChanged();
     		    	  }
     		    	  else{
     		    		  appObj.setFavoriteImageRefresh(true);
     		    	  }
     		      }
     		      
     		      db.close();
     		      
     		      if (favoriteMode) {
     		    	  // The selection is clamped into the shorter list: removing the last of 3
     		    	  // photos while at index 2 leaves 2 photos, so a reported position of 2
     		    	  // becomes 1 before the caption and currentPosition are refreshed.
     		    	  if(this.photos.size() > 0){
          		        	int pos = gView.getSelectedItemPosition();
          		        	if(pos < 0)
          		        		pos = 0;
          		        	if(pos >= this.photos.size() )
          		        		pos = this.photos.size() - 1;
         		      	 updateDescription(pos);
         		    }
         		    else{
         		    	// With no favorites left, the caller is told "all_photos_deleted" and the
         		    	// screen closes.
         		    	setResult(RESULT_OK, new Intent().setAction("all_photos_deleted"));
     		    		finish();
         		    }  
				}
     		      else {
     		    	  
     		    	  // Outside favorite mode only the toggle is resynced with the photo's flag,
     		    	  // null counting as unchecked.
     		    	  if(this.photos.get(currentPosition).isFavorited() != null && this.photos.get(currentPosition).isFavorited()){
     			    	  favoriteIm.setChecked((true));
     			      }
     			      else{
     			    	  favoriteIm.setChecked(false);
     			      }
				}
    			
    			break;
    		}
    	}
    	@Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
    		Boolean handled = false;
    		// Back finishes the activity, setting a "gallery-finish" result only when favorite
    		// mode removed a photo; otherwise no result is set.
    		if(keyCode == KeyEvent.KEYCODE_BACK)
    		{

    		   	if (favModePhotoDeleted && favoriteMode) {
					setResult(RESULT_OK, new Intent().setAction("gallery-finish"));
    		    	}
    		    	
    		    	finish();
    			
    			return handled;
    		}
    		return handled;
    	}

		/**
		 * The Facebook callbacks are empty, so the outcome of a share changes nothing on this
		 * screen.
		 */
		@Override
		public void onFacebookAuthorizeCancelled() {
		}

		@Override
		public void onFacebookAuthorizeError() {
		}

		@Override
		public void onFacebookAuthorizeSuccess() {
		}

		@Override
		public void onFacebookShareFinished() {
		}

}
