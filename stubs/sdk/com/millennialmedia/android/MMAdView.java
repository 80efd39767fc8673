// Plain stand-in for the Millennial Media Android SDK (MMAdView), which is not served by the
// registries here. A banner that never loads: getAd() only logs, and the view stays empty.
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements MMAd {

    private static final String TAG = "MMAdView";

    private MMRequest request;
    private String apid;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setMMRequest(MMRequest request) {
        this.request = request;
    }

    public void getAd() {
        Log.i(TAG, "getAd: apid " + apid + " (" + request + ") not loaded (no ad service)");
    }
}
