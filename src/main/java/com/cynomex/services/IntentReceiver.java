/*
 * Handles the opening of Parse push notifications. It records the open with Parse analytics and
 * reads an optional "uri" from the push's JSON payload. It then opens that URI as a VIEW intent,
 * or FeaturedView when there is none, and copies the push extras onto the new intent. On Jelly
 * Bean and later the target goes on top of the parent stack of the activity chosen by the base
 * receiver; earlier versions start it in a new task with clear-top.
 */
package com.cynomex.services;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;
import com.cynomex.modules.FeaturedView;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentReceiver extends ParsePushBroadcastReceiver {
    private static final String logTag = "Radiopup";


    @Override
    protected void onPushOpen(Context context, Intent intent) {
        ParseAnalytics.trackAppOpened(intent);
        String uri = null;
        try {
            JSONObject pushData = new JSONObject(intent.getStringExtra("com.parse.Data"));
            // optString returns an empty string when the key is absent, which is why the check
            // below also tests isEmpty. A parse failure leaves uri null, so FeaturedView opens.
            uri = pushData.optString("uri");
        } catch (JSONException e) {
            Log.v("com.parse.ParsePushReceiver", "Unexpected JSONException when receiving push data: ", e);
        }
        Class<? extends Activity> cls = getActivity(context, intent);
        Intent activityIntent;
        if (uri != null && !uri.isEmpty()) {
            activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } else {
            activityIntent = new Intent(context, FeaturedView.class);
        }
        activityIntent.putExtras(intent.getExtras());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The parent stack of cls decides where Back leads from the opened screen.
            stackBuilder.addParentStack(cls);
            stackBuilder.addNextIntent(activityIntent);
            stackBuilder.startActivities();
        } else {
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(activityIntent);
        }

    }
}
