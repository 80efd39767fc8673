// Plain stand-in for the YouTube Android Player API (YouTubeStandalonePlayer), which is not served
// by the registries here. createVideoIntent returns a plain ACTION_VIEW intent on the video's
// youtube.com watch URL (with the start time, if any), which the YouTube app or a browser opens.
// The autoplay and lightbox flags have no counterpart and are ignored.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
            int timeMillis, boolean autoplay, boolean lightboxMode) {
        Uri.Builder url = Uri.parse("https://www.youtube.com/watch").buildUpon()
                .appendQueryParameter("v", videoId);
        if (timeMillis > 0) {
            url.appendQueryParameter("t", (timeMillis / 1000) + "s");
        }
        return new Intent(Intent.ACTION_VIEW, url.build());
    }
}
