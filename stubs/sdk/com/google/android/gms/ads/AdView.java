// Plain stand-in for the Google Play Services Ads SDK (AdView), which is not served by the
// registries here. Instead of fetching a banner it shows a grey box with the word "Ad", sized to
// the AdSize it was given once loadAd is called.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private static final String TAG = "AdView";

    private AdSize adSize;
    private String adUnitId;
    private final TextView placeholder;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setVisibility(GONE);
        addView(placeholder, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Shows the placeholder in place of a banner; nothing is requested. */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd: unit " + adUnitId + ", size " + adSize + " (placeholder, no ad service)");
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            placeholder.setMinimumWidth(Math.round(adSize.getWidth() * density));
            placeholder.setMinimumHeight(Math.round(adSize.getHeight() * density));
        }
        placeholder.setVisibility(VISIBLE);
    }
}
