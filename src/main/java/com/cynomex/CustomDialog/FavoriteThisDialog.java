package com.cynomex.CustomDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cynomex.R;

/**
 * Offers to favorite the current song, and to favorite the current station
 * or unfavorite it if it is already favorited
 */
public class FavoriteThisDialog extends Activity {
	
	/**
	 * Sets both the station button's text and which action the result carries, so the label and
	 * result always agree.
	 */
	private boolean isStationFavorited = false;
	
	View.OnClickListener btnlisten = new View.OnClickListener() {

		public void onClick(View v) {
			respondFavClick(v.getId());
		}
	};
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.favorite_dialog_activity);  
        Button songbtn = findViewById(R.id.favsong);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null){
        	// Treated as not favorited when the extra is absent.
        	isStationFavorited = extras.getBoolean("isStationFavorited", false);	
        }
        
        Button favstation = findViewById(R.id.favstation);
        songbtn.setOnClickListener(btnlisten);
        favstation.setOnClickListener(btnlisten);  
        
        if (isStationFavorited)
        	favstation.setText("Unfavorite This Station");
        else
        	favstation.setText("Favorite This Station");
    }  
	
	// responds to the user clicking one of the buttons in this dialog
	private void respondFavClick(int id){
		if (id == R.id.favsong){
			Intent newintent = new Intent();
			newintent.setAction("fav_song");
			setResult(RESULT_OK, newintent);
		} else if (id == R.id.favstation) {
			if (isStationFavorited){
				// Unfavorite This Station
				Intent newintent = new Intent();
				newintent.setAction("unfav_station");
				setResult(RESULT_OK, newintent);
			} else {
				// Favorite This Station
				Intent newintent = new Intent();
				newintent.setAction("fav_station");  
				setResult(RESULT_OK, newintent);
			}
		}
		
		finish();
	}
}
