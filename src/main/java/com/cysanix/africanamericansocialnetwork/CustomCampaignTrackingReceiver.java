/*
 * Records the install referrer sent to this receiver and then passes the broadcast on.
 * handleIntent saves the "referrer" extra under "referrer_String" in the login preferences file.
 * onReceive then forwards the same intent to the Google Analytics CampaignTrackingReceiver.
 */
package com.cysanix.africanamericansocialnetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CustomCampaignTrackingReceiver extends BroadcastReceiver {
    public static String logindatafile = "mySharedLoginDataFile";
    SharedPreferences preferences;
    TelephonyManager tMgr;
    String mPhoneNumber;

    @Override
    public void onReceive(Context context, Intent intent)  {
        handleIntent(context, intent);
        Log.d("YES", "IT WORKS!!");
        // The Analytics receiver runs after the value is saved, with the unchanged context and
        // intent.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
    public void handleIntent(Context context, Intent intent)
    {
        // An absent extra is null, which the concatenation below stores as the text "null".
        String referrer = intent.getStringExtra("referrer");
        preferences = context.getSharedPreferences(CustomCampaignTrackingReceiver.logindatafile, 0);
        SharedPreferences.Editor editor_coords = preferences.edit();
        editor_coords.putString("referrer_String", ""+referrer);
        // commit writes synchronously, so the value is on disk before the intent is forwarded.
        editor_coords.commit();
        Log.d("YEES", "Campaign Referral IT WORKS!!!"+referrer);
    }
}
