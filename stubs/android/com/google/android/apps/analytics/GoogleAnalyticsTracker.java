// Stand-in for the old analytics SDK's tracker (not served here): page views are only logged,
// nothing is sent anywhere.
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackPageView(String page) {
        Log.d("Analytics stand-in", page);
    }
}
