/*
 * Logs the ad view's fetch, click and error callbacks under one tag and does nothing else with
 * them. The constructor keeps the ad view it is handed.
 */
package me.oblafen.android.alchemy;

import android.util.Log;

import us.velvazo.ads.AdViewListener;
import us.velvazo.ads.MobileDevAdView;

class MyAdViewListener implements AdViewListener {
    /**
     * Every callback uses this one tag, so all ad events can be filtered together in the log.
     */
    private static final String TAG = "Alchemy MDA";
    private MobileDevAdView adView;

    public MyAdViewListener(MobileDevAdView adView) {
        this.adView = adView;
    }

    public void onStartFetchAd() {
        Log.i(TAG, "START FETCH callback");
    }

    /**
     * Delegated method executed when the {@code MobileDevAdView} finishes fetching
     * ad
     * content
     */
    public void onFinishFetchAd() {
        Log.i(TAG, "DONE FETCH callback");
    }

    /**
     * Delegated method executed when the {@code MobileDevAdView} is clicked
     */
    public void onClickAd() {
        Log.i(TAG, "ADD CLICKED callback");
    }

    /**
     * Delegated method executed when the {@code MobileDevAdView} gets an error
     */
    public void onError(boolean willRetry) {
        Log.i(TAG, "ERROR callback");
    };
}
