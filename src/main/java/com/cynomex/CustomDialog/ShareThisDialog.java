/*
 * Shows a share menu for either a song and station or a post. Depending on the row, it returns the
 * chosen target to the caller or composes text and starts an email or SMS app. onCreate reads the
 * "sharetype" extra and the fields that type needs, then builds four rows whose view ids 0 to 3
 * reach startAct through one shared listener. startAct builds the text from the stored fields
 * according to shareType and then finishes the activity.
 */
package com.cynomex.CustomDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynomex.R;

public class ShareThisDialog extends Activity {
	/**
	 * title and postUrl are filled only for non-song share types; stationName, stationURL, artist
	 * and song only for "song".
	 */
	private String title;
	private String stationName;
	private String stationURL;
	private String artist;
	private String song;
	private String shareType;
	private String postUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// With no extras, every field keeps its null default.
		if (extras != null) {
			//here we will parse the bundle according to the type of item
			//we are sharing
			shareType = extras.getString("sharetype");
			// Any value other than "song", such as "photo" or "article", is read as a post with a
			// title and a post URL.
			if (shareType.equals("song")) {
				stationName = extras.getString("stationName");
				song = extras.getString("song");
				artist = extras.getString("artist");
				stationURL = extras.getString("stationUrl");
			}
			else {
				title = extras.getString("title");
				postUrl = extras.getString("posturl");
			}
		}
		setContentView(R.layout.share_dialog_activity);
		//go ahead and setup the menu
		createMenuRow("Share on Facebook", R.drawable.share_facebook, 0, true);
		createMenuRow("Share on Twitter", R.drawable.share_twitter, 1, true);
		createMenuRow("Share Text/SMS", R.drawable.share_sms, 2, true);
		createMenuRow("Share Email", R.drawable.share_email, 3, false);
	}
	
	private void createMenuRow(String text, int resourceId, int id, boolean showLine){
		LinearLayout layout = findViewById(R.id.share_menuitemholder);
		View view = LayoutInflater.from(layout.getContext()).inflate(R.layout.row_share_item, null);
		// The icon is applied as the view background rather than as an image source.
		view.findViewById(R.id.share_row_icon).setBackgroundResource(resourceId);
		((TextView) view.findViewById(R.id.share_row_text)).setText(text);
		if(!showLine)
			view.findViewById(R.id.share_row_line).setVisibility(View.INVISIBLE);
		
		RelativeLayout rowBtn = view.findViewById(R.id.share_row);
		rowBtn.setOnClickListener(this.btnlisten);
		// The view id becomes the row id that startAct switches on; row order here matches ids 0
		// to 3.
		rowBtn.setId(id);
		layout.addView(view);
	}
	
	@SuppressWarnings("deprecation")
	private void createMenuItem(String title, int resourceId, LinearLayout ll, int id, Boolean drawLine){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 60);
		RelativeLayout rlayer = new RelativeLayout(ll.getContext());
		rlayer.setLayoutParams(lp);
		rlayer.setId(id);
		rlayer.setBackgroundResource(R.drawable.menu_row_btn);
	
	
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.leftMargin = 5;
		ImageView icon = new ImageView(rlayer.getContext());
		icon.setId(10);
		icon.setBackgroundResource(resourceId);
		rlayer.addView(icon, iconParams);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.addRule(RelativeLayout.RIGHT_OF, 10);
		titleParams.leftMargin = 5;
		TextView titleView = new TextView(rlayer.getContext());			
		titleView.setMaxLines(1);
		titleView.setLines(1);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(20);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setText(title);
		rlayer.addView(titleView, titleParams);
		if(drawLine){
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 2);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LinearLayout dividor = new LinearLayout(rlayer.getContext());
			dividor.setBackgroundResource(R.drawable.menu_row_line);
			rlayer.addView(dividor, lineParams);
		}
		
		ll.addView(rlayer);
		rlayer.setOnClickListener(this.btnlisten);
	}
	
	View.OnClickListener btnlisten = new View.OnClickListener(){ 
		@Override
		public void onClick(View v) {
			startAct(v.getId());
		}
	};

	public void onClickRow(String cmd){
		
	}
	private void startAct(int id){
		
		switch (id){
		// Row 0 builds no text; it only returns its action string to the caller with RESULT_OK.
		case 0:
			{
				//share facebook
				setResult(RESULT_OK, new Intent().setAction("SHARE_FACEBOOK"));
			}
			break;
		case 1:
			{
				//share twitter
				String messageBody = "";
				// A song with a non-empty title names artist, song and station; with a null or
				// empty song only the station is named. An unmatched share type leaves the text
				// empty.
				if (shareType.equals("song")){
					if (song != null && !song.equals(""))
						messageBody = "I'm listening to " + artist + " \"" + song + "\" from " +
			             stationName + " @appsite";
					else
						messageBody = "I'm listening to " + stationName + " @appsite";
				}
				else if (shareType.equals("photo")){
					messageBody = "Check out this Gallery " + postUrl;
				}
				else if (shareType.equals("article")){
					messageBody = "Check out this Article " + postUrl;
				}
				String tweetUrl = "http://m.twitter.com/home?status=" + messageBody.replaceAll(" ", "%20");
				// Only the action string reaches the caller through the result.
				setResult(RESULT_OK, new Intent().setAction("SHARE_TWITTER"));
			}
			break;
		case 3:
			{
				//share email
				String textMessageBody = "";
				String subject = "";
				// For songs, subject and body name artist and song when song is non-empty,
				// otherwise just the station. Posts put title in the subject and postUrl in the
				// body. Other types send an empty subject and body.
				if (shareType.equals("song")){
					if (song != null && !song.equals("")) {
						subject = "Your friend is sharing " + artist + " \"" + song + "\" from "
						+ stationName;
						textMessageBody = "Check out: " + artist + " \"" + song + "\" on "
					+ stationName + "\n\nThis message was sent from the " +
			            "radioPup Android app.  For more information visit:  http://www.app-site.example/. " +
			            " For more information about this station also visit "
			            + stationName + " online at: " + stationURL +
			            " or from your radio on "+ stationName;
					}
					else {
						subject = "Your friend is sharing " + stationName;
						textMessageBody = "Check out: " + stationName + "\n\nThis message was sent from the " +
			            "radioPup Android app.  For more information visit:  http://www.app-site.example/. " +
			            " For more information about this station also visit "
			            + stationName + " online at: " + stationURL +
			            " or from your radio on "+ stationName;
					}
						
				}
				else if (shareType.equals("photo")){
					subject = "Your friend is sharing the Gallery \"" + title + "\"";
					textMessageBody = "Check out the Gallery : " + postUrl + "\n\nThis message was sent from the " +
		            "radioPup Android app.  For more information visit:  http://www.app-site.example/.";
				}
				else if (shareType.equals("article")){
					subject = "Your friend is sharing the Article \"" + title + "\"";
					textMessageBody = "Check out the Article : " + postUrl + "\n\nThis message was sent from the " +
		            "radioPup Android app.  For more information visit:  http://www.app-site.example/.";
				}
					
		        // ACTION_SEND with the message/rfc822 type is offered through a chooser to apps
		        // registered for that type. This row sets no result, so the caller sees
		        // RESULT_CANCELED.
		        Intent i = new Intent(android.content.Intent.ACTION_SEND);
		        i.putExtra(Intent.EXTRA_TEXT,  textMessageBody);
		        i.putExtra(Intent.EXTRA_SUBJECT,  subject);
		        i.setType("message/rfc822");
		        startActivity(Intent.createChooser(i, "Title:"));
			}
			break;
		case 2:
			{
				//share text message
				String messageBody = "";
				// Same branches as row 1; only the sign-off of the song-with-title text differs.
				if (shareType.equals("song")){
					if (song != null && !song.equals(""))
						messageBody = "I'm listening to " + artist + " \"" + song + "\" from " +
			             stationName + " via app-site.example";
					else
						messageBody = "I'm listening to " + stationName + " @appsite";
				}
				else if (shareType.equals("photo")){
					messageBody = "Check out this Gallery " + postUrl;
				}
				else if (shareType.equals("article")){
					messageBody = "Check out this Article " + postUrl;
				}
		        // The text goes under both EXTRA_TEXT and "sms_body", so a messaging app reading
		        // either key gets it. This row also sets no result.
		        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		        sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
		        sendIntent.putExtra("sms_body", messageBody);
		        sendIntent.setType("vnd.android-dir/mms-sms");
		        startActivity(sendIntent);
		     }
			break;
		}
		// Reached after every row, including the two that start another app, so the share menu
		// always closes.
		finish();
	}

}
