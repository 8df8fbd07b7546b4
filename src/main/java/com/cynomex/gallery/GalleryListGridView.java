/*
 * Lists the available galleries and opens the tapped one in GalleryGridView. onCreate picks the
 * list URL, either from the launch extras or from the stored station URL, and starts
 * LoadGalleryListTask, which returns through populateGallery. The toggle button switches the same
 * GridView between small thumbnails and full-width rows by swapping the column width and the
 * adapter, both built from galleryList.
 */
package com.cynomex.gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynomex.R;
import com.cynomex.RadioPup;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.GalleryListRowAdapter;
import com.cynomex.adapter.GalleryListThumbAdapter;
import com.cynomex.data.GalleryListInfo;
import com.cynomex.interfaces.ListViewInterface;

import java.util.List;

public class GalleryListGridView extends RadioPupActivity implements ListViewInterface 
{
	
	
	private TextView errorTxt;
	private ToggleButton gridToggle;
    private GridView gridview;
    ProgressDialog loadDialog; // the loading task's, dismissed with this screen
    private List<GalleryListInfo> galleryList;
    
	//UIL (UNIVERSAL IMAGE LOADER)
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
		

		//Google Analytic Page
		appObj.setGAScreenTracking("Galleries Screen");
		
		//Flurry Flag
		FlurryAgent.onEvent("GALLERY LIST GRID VIEW");
		
	    setContentView(R.layout.gallerygrid);
		
		String galleryUrl = "";
	
		Bundle extras = getIntent().getExtras();
	     
		if (extras != null) 
		{
			galleryUrl = extras.getString("galleryURL");
	    }
		
		errorTxt = this.findViewById(R.id.gGridErrorText);
		gridview = findViewById(R.id.gallery_gridview);
		gridToggle = findViewById(R.id.galleryGrid_toggle);
		
		gridToggle.setOnClickListener(onToggleClick);
		
		// A missing or empty "galleryURL" extra falls back to the saved local station URL joined
		// with the data object's gallery API path.
		if (galleryUrl == null || galleryUrl.equals("")) 
		{
			galleryUrl = appObj.getSharedString("settingslocalstationurl")+dataObj.galleryAPI;
		}
			
		new LoadGalleryListTask(this).execute(galleryUrl);
	}
	
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	View.OnClickListener onToggleClick = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			updateGridView();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//Release UNI LOADER
		imageLoader.stop();
		if (loadDialog != null && loadDialog.isShowing())
			loadDialog.dismiss();
	}	

	public void onClickRow(String tag) 
	{
	
	}
	
	public void populateGallery(List<GalleryListInfo> galleryListArr, int errFlag) 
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
				showToast("Galleries temporarily unavailable.");
			}
			return;
		}
		
		// galleryList is replaced only by a non-empty result, so an empty result keeps the earlier
		// list for the toggle and for clicks.
		if(galleryListArr.size() > 0)
		{
			errorTxt.setVisibility(TextView.INVISIBLE);
			gridview.setVisibility(GridView.VISIBLE);
			// The toggle is shown only after a non-empty list has been bound.
			gridToggle.setVisibility(View.VISIBLE);
			
			this.galleryList = galleryListArr;
		
			
			gridview.setAdapter(new GalleryListThumbAdapter(this,galleryList.toArray(),imageLoader));
			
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
	
	private void updateGridView()
	{
		if(gridToggle.isChecked())
		{
			// Checked means row layout: the column width is the screen width in pixels minus 40,
			// so a 720 px screen gives 680 px columns and one row per gallery.
			int columnWidth = getWindowManager().getDefaultDisplay().getWidth();
			
			gridview.setColumnWidth(columnWidth-40);
			
			GalleryListRowAdapter gridRowAdapter = new GalleryListRowAdapter(this,galleryList.toArray());
			gridview.setAdapter(gridRowAdapter);
			
			gridRowAdapter.notifyDataSetChanged();
		}else
		{
			// Unchecked returns to 70 dp thumbnails; on a display with density 2.0 that is 140 px
			// columns.
			float columnWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()); 
			
			gridview.setColumnWidth((int)columnWidth);
			gridview.setAdapter(new GalleryListThumbAdapter(this,galleryList.toArray(),imageLoader));
		}
	}
	
	public boolean isTaskFinished()
	{
		return false;
	}
	
	protected void onImageClick(int position)
	{
		Intent i = new Intent(this,GalleryGridView.class);
		// Only the gallery's API URL is passed, so GalleryGridView opens in its normal mode, not
		// RSS or favorites.
		i.putExtra("galleryURL",galleryList.get(position).apiUrl());
		
		startActivityForResult(i, 347);
	}
	
	protected void onActivityResult(int requestCode,
            int resultCode,
            Intent intent)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			
			if(action == null)
			{
				return;
			}else if (action.equals("Now Playing")) 
			{
				// A "Now Playing" result from the gallery grid is passed down again, and this
				// screen closes as well.
				setResult(RESULT_OK,new Intent().setAction("Now Playing"));
				finish();
			}
		}
	    super.onActivityResult(requestCode, resultCode, intent);
	}
	
	public void cancelImgTask() {
		
	}    

}
