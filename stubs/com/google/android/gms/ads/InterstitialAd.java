// Stand-in for the ad SDK's interstitial: a loaded ad shows (it is logged), closes at once and is used up.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Here the ad becomes ready at once, with no request made. In the SDK, loading is asynchronous
     * and ends in a listener callback for success or failure.
     */
    public void loadAd(AdRequest request) {
        ready = true;
        Log.i("Ads", "interstitial loaded: " + adUnitId);
    }

    public void show() {
        if (!ready) {
            Log.i("Ads", "interstitial not ready");
            return;
        }
        ready = false;
        Log.i("Ads", "interstitial shown: " + adUnitId);
        // onAdClosed runs synchronously inside show. The SDK calls it only later, once the user
        // dismisses the full-screen ad.
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
