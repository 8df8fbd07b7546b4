/*
 * Shows the favourite songs from the database in a swipe-to-dismiss list. onCreate inflates the
 * layout, makes this activity the item-click and dismiss handler with swiping toward the start
 * edge, and starts LoadSongDBData. updateContent takes a song map keyed by string and either binds
 * a BuySongRowAdapter over its values or removes the list and shows a message. A swipe maps the
 * row position back to a map key, deletes that song from the database, drops it from the map and
 * rebuilds the list. The buy actions open the buy screen with the song's artist and name.
 */
package com.cynomex.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.cynomex.R;
import com.cynomex.RadioPupActivity;
import com.cynomex.adapter.BuySongRowAdapter;
import com.cynomex.data.SongInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.ActivityInterface;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FavoriteSongList extends RadioPupActivity implements ActivityInterface,View.OnClickListener,AdapterView.OnItemClickListener,EnhancedListView.OnDismissCallback
{
	
	private String feedTitle;
	String feedUrl;

	private int pageNum;
	int indx;

	private String[] listImgUrls;
	private ArrayList<SongInfo> favSongList;

	private HeaderBar headerHoldr;
	private LinearLayout mainHoldr,itemsHoldr,articlesListHoldr;
	private LinearLayout messageHolder;
	private ScrollView scrollHoldr;
	private ImageView tempbuy;
	private ImageView selectedImage;
	private ImageView[] listImgViews;
	private EnhancedListView favoriteSongListView;
	protected AsyncTask<String, Void, Bitmap> currentTask;
	
	ImageButton nextArrow;
	ImageButton prevArrow;
	
	int rowid=1;
	int thumbid=2;
	int descid=3;
	int dateid=4;
	int buyid=5;
	
	private DBAdapter db;
	/**
	 * Songs keyed by string; onBuyClicked passes the key itself as the song name.
	 */
	private HashMap<String,SongInfo> songList;
	private int selectedIndex;
	private SharedPreferences shared;
	
	DialogInterface.OnClickListener quitListener =  new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				finish();
			}
		};
		
		int nextErrorCount = 0;
		int prevErrorCount = 0;
		boolean boolFeedError = false ;
		
		DialogInterface.OnClickListener networkListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					finish();
				}
			};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FlurryAgent.onEvent("FAV_SONG_LIST_VIEW");

		// Starting on page 1 means setNextPrev hides the previous arrow.
		pageNum = 1;
		
		setContentView(R.layout.radiopup_noheader_listview);
		favoriteSongListView = findViewById(R.id.radiopup_listview_row_holder);
		favoriteSongListView .setSwipingLayout(R.id.swiping_layout_song);
		favoriteSongListView.setOnItemClickListener(this);
		favoriteSongListView.setDismissCallback(this);
		// Only swipes toward the start edge dismiss a row, and each dismissal is handed to
		// onDismiss.
		favoriteSongListView.setSwipeDirection(EnhancedListView.SwipeDirection.START);
		favoriteSongListView.enableSwipeToDismiss();
		

		db = DBAdapter.sharedManager();
		// The database is not opened here; onDismiss opens and closes it around each delete.
		getFavSongs();
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(songList!=null)
			selectedIndex=songList.size();
	
		
	}
	private void setNextPrev(){
		nextArrow.setVisibility(View.VISIBLE);
		// Previous is hidden on the first page.
		if(pageNum == 1){			
			prevArrow.setVisibility(View.INVISIBLE);
		}
		else{			
			prevArrow.setVisibility(View.VISIBLE);
		}
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void getFavSongs()
	{
		new LoadSongDBData(this).execute("");
		
	}
	
	protected void updateContent(HashMap<String,SongInfo> tempSongList){
			
		ListView list = findViewById(R.id.radiopup_listview_row_holder);
	
		// A non-empty map replaces songList and gets a new adapter over its values. An empty map
		// leaves songList as it was, removes the list view from its parent and shows the message
		// instead.
		if(tempSongList.size() > 0 ){
			songList = tempSongList;
			// The adapter's row order is the map's values order, which onDismiss matches against
			// the key order.
			BuySongRowAdapter buySongAdapter=new BuySongRowAdapter(FavoriteSongList.this, this, songList.values().toArray());
			list.setAdapter(buySongAdapter );
			
		}else{
			RelativeLayout main=findViewById(R.id.radiopup_main_holder);
			main.removeView(list);
			TextView msgTV=findViewById(R.id.noheader_errorText);
			msgTV.setVisibility(View.VISIBLE);
			msgTV.setText("No Favorited Songs.");
		}
	}
	protected void cancelTask(){
		if(this.currentTask != null){
			this.currentTask.cancel(true);
		}
	}
	
	
	
	View.OnClickListener onBuyClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			ImageView buyCall = (ImageView)v;
			buyThisSong(buyCall.getId());
		}
	};
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	
	private void buyThisSong(int index){
		Intent intent=new Intent(getApplicationContext(), AmazonBuyList.class);
		intent.putExtra("artist", songList.get(index).artistName());
		intent.putExtra("songname", songList.get(index).songName());
		startActivity(intent);
		
	}
	@Override
	public void loadThisImage(){
		
	}

	public void onClickRow(String mediastring) {
		
	}

	/**
	 * Looks up the artist by key and sends the key itself as the song name.
	 */
	public void onBuyClicked(String key){
		
		Intent intent=new Intent(getApplicationContext(), AmazonBuyList.class);
		intent.putExtra("artist", songList.get(key).artistName());
		intent.putExtra("songname", key);
		startActivity(intent);
		
	}

	@Override
	public void cancelImgTask() {
		
	}


	@Override
	public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int position) {
		/* find the key of the dismissed row, in the same order as the adapter's values */
		String key=null;
		// keySet and values of the same unmodified HashMap iterate in the same order, so the key
		// at step i belongs to adapter row i. Example: position 2 stops on the third key. If
		// position is past the end, key stays null; get and remove with a null key then find
		// nothing, so no delete happens.
		Iterator<String>songIds = songList.keySet().iterator();
		for (int i = 0; songIds.hasNext(); i++) {
			String songId = songIds.next();
			if (i == position) {
				key = songId;
				break;
			}
		}
		// The adapter is opened only for this delete and closed right after it.
		db.open();
		if (songList.get(key) != null) {
			db.deleteSong(songList.get(key).songName());
		}
		db.close();
		songList.remove(key);
		// updateContent gets the same map back, so it binds a fresh adapter, or removes the list
		// once the last song is gone.
		updateContent(songList);
		// Returning null offers no undo for the dismissal.
		return null;
	}
	
}
