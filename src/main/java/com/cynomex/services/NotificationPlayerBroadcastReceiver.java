/*
 * Turns the notification's play and stop broadcasts into the matching start commands for
 * StreamService. Any other action is ignored.
 */
package com.cynomex.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPlayerBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context ctx, Intent intent) {

	  // Android normally passes both arguments; the guard keeps getAction from being called on a
	  // null intent.
	  if (ctx == null || intent == null) {
	     return;
	  }

	  // Check if the intent was created from the notification  
	  if (intent.getAction().equals("com.cynomex.BROADCAST_PLAYER_STOP")) {
		  Intent playbackIntent = new Intent(ctx, StreamService.class);
		  playbackIntent.setAction("com.cynomex.ACTION_PLAYER_STOP");
		  ctx.startService(playbackIntent);
	  }else if (intent.getAction().equals("com.cynomex.BROADCAST_PLAYER_PLAY")){
		  Intent playbackIntent = new Intent(ctx, StreamService.class);
		  playbackIntent.setAction("com.cynomex.ACTION_PLAYER_PLAY");
		  ctx.startService(playbackIntent);
		 
	  }
	  return;
	 }
}
