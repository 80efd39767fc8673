/*
 * Shown when no connection is available: a retry button relaunches the main activity and closes
 * this screen, and each time the screen comes to the front it reports a screen view to the app's
 * analytics tracker.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Nointernet extends Activity {
    Button ibtry;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nointernet);
        ibtry = (Button)findViewById(R.id.btry);
        ibtry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Nointernet.this,MainActivity.class));

                // Finishing keeps this screen off the back stack, so pressing back from the main
                // activity does not return here.
                finish();
            }
        });

        AppController application = (AppController) getApplication();
        // Taken from the application object here; onResume depends on it being set before it sends
        // the screen view.
        mTracker = application.getDefaultTracker();
    }
    @Override
    protected void onResume() {
        super.onResume();

        Log.i("TAG", "Track screen NoInternet: ");
        mTracker.setScreenName("NoInternet");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
