// Plain stand-in for the Google Play Services Ads SDK (AdListener), which is not served by the
// registries here. It has the two callbacks the app overrides; the stand-in ads never call them,
// since no ad is ever loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
