// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent, old onEvent API): nothing is sent.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onEvent(String eventId) {
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
    }
}
