/*
 * Shows one gallery's photos as a thumbnail grid and opens the photo viewer at the tapped
 * position. onCreate reads the launch extras and starts one of three loading tasks: RSS, a normal
 * gallery or the saved favorites. The task hands its result back to populateGallery or
 * populateFavoriteGallery, which bind a GalleryThumbAdapter and switch between the grid and the
 * error text. In favorites mode, the list in photoResult is also the adapter's list, so
 * updateDeletedPhotos, onResume and onActivityResult can change or reload it and refresh the grid.
 */
package com.cynomex.gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.GalleryThumbAdapter;
import com.cynomex.data.GalleryData;
import com.cynomex.data.PhotoData;
import com.cynomex.interfaces.ListViewInterface;

import java.util.List;

public class GalleryGridView extends RadioPupActivity implements ListViewInterface 
{
	
	private GalleryData galleryData;
	private String galleryUrl;
	private TextView errorTxt;
    private GridView gridview;
    private boolean favoriteMode;
    ProgressDialog loadDialog; // the loading task's, dismissed with this screen
    private List<PhotoData> photoResult;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
		
		//Flurry Flag
		FlurryAgent.onEvent("SINGLE GALLERY GRID VIEW");

	    setContentView(R.layout.gallerygrid);
		
		// The "rss" extra wins over "favoriteMode": when both are true, the RSS task runs and the
		// header stays visible.
		boolean rss = false;
	
		Bundle extras = getIntent().getExtras();
	     
		if (extras != null) 
		{
			rss = extras.getBoolean("rss", false);
			favoriteMode = extras.getBoolean("favoriteMode", false);
			galleryUrl = extras.getString("galleryURL");
	    }
		
		errorTxt = this.findViewById(R.id.gGridErrorText);
		gridview = findViewById(R.id.gallery_gridview);
		
		if (rss)
		{
			new LoadRSSGalleryTask(this).execute(galleryUrl);
		}
		else if(!favoriteMode)
		{
			new LoadGalleryTask(this).execute(galleryUrl);
		}else
		{
			// Favorites are not loaded from a URL, so the header is hidden and the task gets an
			// empty string.
			findViewById(R.id.header).setVisibility(View.GONE);
			new LoadFavoriteGalleryTask(this).execute("");
		}
	}
	
	@Override
	protected void onDestroy() {
		if (loadDialog != null && loadDialog.isShowing())
			loadDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		//Reload favorite photos when a refresh was requested
		if(favoriteMode && appObj.getFavoriteImageRefresh())
		{
			appObj.setFavoriteImageRefresh(false);
			new LoadFavoriteGalleryTask(this).execute("");
		}
		
	}
	
	View.OnClickListener onItemClick = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
		
		}
	};
	
	/**
	 * Removes only the first photo whose URL matches; populateFavoriteGallery passes this same
	 * list to the adapter, so notifying the adapter redraws the grid without the removed photo.
	 */
	public void updateDeletedPhotos(PhotoData item)
	{
		for(int i=0;i<photoResult.size();i++)
		{
			if(photoResult.get(i).photoUrl().equals(item.photoUrl()))
			{
				photoResult.remove(i);
				break;
			}
		}
		
		((GalleryThumbAdapter)gridview.getAdapter()).notifyDataSetChanged();
	}

	public void onClickRow(String tag) 
	{
	
	}
	
	public void populateGallery(GalleryData result, int errFlag) 
	{
		//If error while loading data then show error msg
		if(errFlag > 0)
		{
			if (errFlag == RadioPup.CONNECTION_ERR)
			{
				showToast("Internet not available.");
			}
			else if (errFlag == RadioPup.TIMEOUT_ERR) 
			{
				showToast("Page not found. Retaining previous page.");
			} 
			else if (errFlag == RadioPup.PARSER_ERR || errFlag == RadioPup.URL_NOT_FOUND_ERR) 
			{
				showToast("Service not available");
			}
			return;
		}
		
		galleryData = result;
		// The photo list is stored in the application object as well as in galleryData, alongside
		// the position that onImageClick passes to the viewer.
		appObj.setGalleryPhotos(galleryData.getPhotos());
		
		if(galleryData.getPhotos() != null && galleryData.getPhotos().size() > 0)
		{
			errorTxt.setVisibility(TextView.INVISIBLE);
			gridview.setVisibility(GridView.VISIBLE);
			
			gridview.setAdapter(new GalleryThumbAdapter(this,galleryData.getPhotos()));
			
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
	    		public void onItemClick(AdapterView parent, View view, int position, long id) 
	    		{  			
	    			onImageClick(position);  			
	    		}
	    	});
		}
		else
		{
			errorTxt.setVisibility(TextView.VISIBLE);
			gridview.setVisibility(GridView.INVISIBLE);
		}
	}
	
	public void populateFavoriteGallery(List<PhotoData> result) 
	{
		photoResult = result;
	
		appObj.setFavoriteGalleryPhotos(photoResult);
		
		if(photoResult != null && photoResult.size() > 0)
		{
			errorTxt.setVisibility(TextView.INVISIBLE);
			gridview.setVisibility(GridView.VISIBLE);
		
			
			gridview.setAdapter(new GalleryThumbAdapter(this,result));
			
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
	    		public void onItemClick(AdapterView parent, View view, int position, long id) 
	    		{  			
	    			onImageClick(position);  			
	    		}
	    	});
		}
		else
		{
			errorTxt.setVisibility(TextView.VISIBLE);
			gridview.setVisibility(GridView.INVISIBLE);
		}
	}
	
	public boolean isTaskFinished()
	{
		return false;
	}
	
	/**
	 * galleryData is only set by populateGallery, so favorites mode sends blank title and post URL
	 * instead of reading it.
	 */
	protected void onImageClick(int position)
	{
		Intent i = new Intent(this,GalleryView.class);
		i.putExtra("position",position);
		i.putExtra("favoriteMode", favoriteMode);
		if(!favoriteMode)
		{
			i.putExtra("gallerytitle",galleryData.title());
			i.putExtra("posturl",galleryData.postUrl());
		}else
		{
			i.putExtra("gallerytitle","");
			i.putExtra("posturl","");
		}
		startActivityForResult(i, 347);
	}
	
	protected void onActivityResult(int requestCode,
            int resultCode,
            Intent intent)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			
			// This return also skips super.onActivityResult.
			if(action == null)
			{
				return;
			}
			
			if((action.equals("gallery-finish") || action.equals("all_photos_deleted")) && favoriteMode)
			{
				// photoResult may have been shortened through updateDeletedPhotos, so its size
				// decides between the grid and the empty-list text.
				if(photoResult != null && photoResult.size() > 0)
				{
					errorTxt.setVisibility(TextView.INVISIBLE);
					gridview.setVisibility(GridView.VISIBLE);
					
					((GalleryThumbAdapter)gridview.getAdapter()).notifyDataSetChanged();
				}
				else
				{
					errorTxt.setVisibility(TextView.VISIBLE);
					gridview.setVisibility(GridView.INVISIBLE);
				}
			}else if (action.equals("Now Playing")) 
			{
				// Passing "Now Playing" up as this screen's result lets each gallery screen below
				// it also close in turn.
				setResult(RESULT_OK,new Intent().setAction("Now Playing"));
				finish();
			}
		}
	    super.onActivityResult(requestCode, resultCode, intent);
	}
	
	public void cancelImgTask() {
		
	}    

}
