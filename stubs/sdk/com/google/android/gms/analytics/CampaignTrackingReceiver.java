// Plain stand-in for Google Analytics v4 in Google Play Services (CampaignTrackingReceiver), which
// is not served by the registries here. The app hands it the install-referrer broadcast; this
// version only logs the referrer instead of reporting a campaign.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        Log.i("Analytics", "campaign referrer: " + referrer);
    }
}
