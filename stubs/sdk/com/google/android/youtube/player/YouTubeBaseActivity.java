// Plain stand-in for the YouTube Android Player API (YouTubeBaseActivity), which is not served by
// the registries here. It is an ordinary Activity; with no player service there is nothing for it
// to manage.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
