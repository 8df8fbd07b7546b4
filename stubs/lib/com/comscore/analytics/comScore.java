// Stand-in for comScore's analytics library (com.comscore.analytics.comScore): no measurement is sent.
package com.comscore.analytics;

public class comScore {
    public static void onUxActive() {
    }

    public static void onUxInactive() {
    }
}
