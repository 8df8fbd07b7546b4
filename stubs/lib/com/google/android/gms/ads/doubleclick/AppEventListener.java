// Stand-in for play-services-ads' DFP AppEventListener.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
