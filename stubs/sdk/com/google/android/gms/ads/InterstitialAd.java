// Plain stand-in for the Google Play Services Ads SDK (InterstitialAd), which is not served by the
// registries here. It never loads an ad: loadAd only logs, isLoaded() is always false and show()
// does nothing, so the app's "ad closed" paths are never reached through it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        // Nothing is loaded, so the context is not needed.
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd: unit " + adUnitId + " not loaded (no ad service)");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i(TAG, "show: nothing loaded for unit " + adUnitId);
    }
}
