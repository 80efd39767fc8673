// Plain stand-in for the Millennial Media Android SDK (RequestListener), which is not served by
// the registries here. It has the one callback the app overrides, which the stand-in
// MMInterstitial never calls since no ad is ever fetched.
package com.millennialmedia.android;

public interface RequestListener {

    void requestCompleted(MMAd ad);

    /** Empty implementation to override selectively. */
    class RequestListenerImpl implements RequestListener {
        @Override
        public void requestCompleted(MMAd ad) {
        }
    }
}
