// Plain stand-in for the Millennial Media Android SDK (MMInterstitial), which is not served by the
// registries here. Interstitials never load: fetch() only logs, so the listener's
// requestCompleted is never called, and display() shows nothing and returns false.
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public class MMInterstitial implements MMAd {

    private static final String TAG = "MMInterstitial";

    private MMRequest request;
    private String apid;
    private RequestListener listener;

    public MMInterstitial(Context context) {
        // Nothing is fetched, so the context is not needed.
    }

    public void setMMRequest(MMRequest request) {
        this.request = request;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void fetch() {
        Log.i(TAG, "fetch: apid " + apid + " (" + request + ") not loaded (no ad service)");
    }

    public boolean display() {
        Log.i(TAG, "display: nothing loaded for apid " + apid);
        return false;
    }
}
