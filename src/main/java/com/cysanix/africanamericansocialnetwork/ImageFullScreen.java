/*
 * Full-screen activity that downloads one photo by URL into a zoomable image view and may show an
 * interstitial ad over it. The URL comes from the "photo" intent extra when it is longer than six
 * characters, and otherwise a built-in default is used; with no network it opens the no-internet
 * screen instead. The ad is requested in onCreate and shown by its listener once loaded, unless
 * the RemoveAds preference is "true". The close button and the home item both finish the activity.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.cysanix.africanamericansocialnetwork.helper.TouchImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class ImageFullScreen extends Activity implements View.OnClickListener {

    String photo;
    private InterstitialAd admob_interstitial;


    //logindatafile
    private static String logindatafile;

    private static final String AD_UNIT_INTERSTITIAL_ID;

    static {
        new Globals();
        // Both values are copied once when the class loads, so later reassignment of the Globals
        // fields does not reach this activity.
        logindatafile = "" + Globals.logindatafile;
        AD_UNIT_INTERSTITIAL_ID = "" + Globals.AdmobBannerInterstitial_Code;
    }

    SharedPreferences preferences;


    int min = 65, max = 80;

    Random r = new Random();

    /**
     * nextInt(16) yields 0 to 15, so the value falls between 65 and 80 inclusive.
     */
    int random_number = r.nextInt(max - min + 1) + min;

    String myaccess;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_fullscreen_image);

        preferences = getSharedPreferences(logindatafile, 0);

        admob_interstitial = new InterstitialAd(ImageFullScreen.this);
        admob_interstitial.setAdUnitId(AD_UNIT_INTERSTITIAL_ID);

        // Create an ad request.
        AdRequest.Builder adRequestBuilder;
        AdRequest adRequest;
        // In test mode the emulator is registered as a test device, so it receives test ads.
        if (Globals.AdmobBannerTestMode) {
            adRequestBuilder = new AdRequest.Builder();

            // Add a test device to show Test Ads
            adRequest = adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        } else {
            adRequestBuilder = new AdRequest.Builder();
            adRequest = adRequestBuilder.build();
        }

        admob_interstitial.loadAd(adRequest);

        // Loading is asynchronous, so this check can only succeed if an ad is already loaded; the
        // listener registered next reacts when the ad arrives.
        if (admob_interstitial.isLoaded()) {

            displayInterstitial();

        }

        // Prepare an Interstitial Ad Listener
        admob_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Call displayInterstitial() function
                displayInterstitial();
            }

            @Override
            public void onAdClosed() {
            }

        });
        Button btnClose = (Button) findViewById(R.id.btnClose);

        // Close button click event
        btnClose.setOnClickListener(this);

        TouchImageView my_img = (TouchImageView) findViewById(R.id.imgDisplay);

        photo = "http://www.blacktradelines.com/cysanix_photos/socialwall/381/6.jpg";

        Intent getvars = getIntent();

        // Keep the default photo when no usable extra was passed
        String extraPhoto = getvars.getStringExtra("photo");
        // A null extra or one of six characters or fewer keeps the default URL.
        if (extraPhoto != null && extraPhoto.length() > 6) {
            photo = extraPhoto;
        }

        // The no-internet screen is started on top of this activity without finishing it.
        if (!new MyUtilities().isNetworkAvailable(getApplicationContext())) {
            Intent nointernet = new Intent(ImageFullScreen.this, Nointernet.class);
            startActivity(nointernet);
        } else {
            new ImageDownloader(my_img).execute(""+photo);
        }
    }

    /**
     * Shows the ad only when it is loaded and the user has not set RemoveAds to "true"; both log
     * lines are written whether or not the ad is shown.
     */
    public void displayInterstitial() {
        if (admob_interstitial.isLoaded()) {
            if (!preferences.getString("RemoveAds", "").trim().equals("true")) {
                admob_interstitial.show();
            }

            Log.i("ADMOBBB", "SHOOOOOOOO----------------------------------------ADN");
        }

        Log.i("ADMOBBB", "TRY---------------------ADN");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();//User navigated back into the parent hierarchy, so we can simply finish
                // the current activity.

                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    public class MyAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Decodes the image off the main thread and hands the bitmap to the view on the main thread.
     */
    class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public ImageDownloader(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {

            String url = urls[0];
            Bitmap mIcon = null;
            InputStream in = null;
            // Any failure to open or decode is logged and leaves the bitmap null; the stream is
            // closed in finally on both paths.
            try {
                in = new URL(url).openStream();
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            return mIcon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result, from a failed download, sets no bitmap on the view.
            bmImage.setImageBitmap(result);
        }
    }
}
