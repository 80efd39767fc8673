/*
 * Plays a YouTube video and then optionally an interstitial ad, chaining to a queue of further
 * videos. onCreate takes the id from the "iiurl" link or the "videoid_tokens" list, then either
 * embeds a YouTubePlayerView on API 20 and below, with this activity as its init listener, or
 * launches the standalone player. When the embedded video ends, a loaded ad is shown, and closing
 * that ad passes any remaining ids to playNext, which opens VideoDetailsDisplayAlternate. The
 * fields VIDEO, videoIds, admob_interstitial and preferences are shared by onCreate, these
 * callbacks and displayInterstitial.
 */
package com.cysanix.africanamericansocialnetwork;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoDetailsDisplay extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	private static String logindatafile;

	static {
		Globals mGlobals = new Globals();
		logindatafile = "" + mGlobals.logindatafile;
	}
	String myaccess;
	SharedPreferences preferences;
	private static final String DEVELOPER_KEY = "" + Globals.youtube_key;
	/**
	 * The id passed to the player: it is parsed from "iiurl" and replaced by the first token when
	 * several tokens arrive.
	 */
	String VIDEO;
	String VIDEOID_TOKENS;
	private static final String AD_UNIT_INTERSTITIAL_ID;
	static {
		Globals mGlobals = new Globals();
		AD_UNIT_INTERSTITIAL_ID = "" + mGlobals.AdmobBannerInterstitial_Code;
	}
	private InterstitialAd admob_interstitial;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videodetails);
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();
		preferences = getSharedPreferences(logindatafile, 0);
		Intent getvars = getIntent();
		VIDEOID_TOKENS = getvars.getStringExtra("videoid_tokens");
		VIDEO = getYoutubeVideoId(getvars.getStringExtra("iiurl"));
		
		videoIds = new ArrayList<String>();
		// Prefixing "" turns an absent extra into the text "null", so split still yields one
		// element and videoIds.get(0) below works; the list then holds "null", which is why later
		// checks test VIDEOID_TOKENS itself.
		String[] tokens=(""+VIDEOID_TOKENS).split(",");
		for(String s:tokens){
			
			videoIds.add(""+s.trim());
		}

		Log.i("AllTokens:",""+videoIds.toString());
		Log.i("Video Tokens:",""+VIDEOID_TOKENS);
		Log.i("First Token:",""+videoIds.get(0).toString());
		// With two or more tokens, the first one replaces the id parsed from iiurl and is removed,
		// leaving videoIds as the queue still to play. With one token, VIDEO stays as parsed and
		// that token is removed, leaving nothing queued.
		if(VIDEOID_TOKENS!=null){
			if(tokens.length>1){
				VIDEO=videoIds.get(0).toString();
				videoIds.remove(0);
				Log.i("Vvide Afteremove:size",""+videoIds.size());
				if(videoIds.size()>0){
					Log.i("Vvides Afterremove:size",""+videoIds.get(0));
				}
			}else{
				videoIds.remove(0);
			}
			
		}
		
		// on Android 5+ (lollipop) launch the standalone player intent
		if(Build.VERSION.SDK_INT<=20){
			// Only this path calls initialize, so onInitializationSuccess and the player
			// listeners, onVideoEnded included, run only on API 20 and below.
			YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
			youTubeView.initialize(DEVELOPER_KEY, this);
		}else{
			// Arguments are a start time of 0 ms, autoplay on and lightbox off; the standalone
			// player runs as its own activity above this one.
			Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, DEVELOPER_KEY, VIDEO, 0, true, false);
			startActivity(intent);
		}
		
		

		admob_interstitial = new InterstitialAd(this);
		admob_interstitial.setAdUnitId(AD_UNIT_INTERSTITIAL_ID);

		AdRequest adRequest;
		if (Globals.AdmobBannerTestMode) {
			adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("E309C7AEA752DED1717242FD03544F58").build();
		} else {
			adRequest = new AdRequest.Builder().build();
		}

		// Start loading the ad now so that it is ready by the time the video ends.
		admob_interstitial.loadAd(adRequest);
		if (admob_interstitial.isLoaded()) {
		}
		admob_interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.i("VTAG", "OnAdLoaded");
			}

			@Override
			public void onAdClosed() {
				 Log.i("VTAG","onAdClosed");

				// Closing the ad goes on to the queued ids; with no tokens extra, or none left,
				// the screen ends.
				if(VIDEOID_TOKENS!=null&&videoIds!=null&&videoIds.size()>0){
					
					playNext(videoIds);
				}
				else{
					
					finish();
				}
				 
			}

		});

	}

	private PlayerStateChangeListener playerStateChangeListener = new PlayerStateChangeListener() {

		@Override
		public void onLoading() {
		}

		@Override
		public void onLoaded(String arg0) {
		}

		@Override
		public void onAdStarted() {
		}

		@Override
		public void onVideoStarted() {
		}

		// A loaded ad is shown and its close handler decides what follows; with no loaded ad the
		// screen ends without playing the queue.
		@Override
		public void onVideoEnded() {

			Log.i("VEND", "VIDEO ENDED!!!!!!!!!");
			if (admob_interstitial.isLoaded()) {
				displayInterstitial();
				
			} else {
				finish();
			}
		}

		@Override
		public void onError(ErrorReason arg0) {
		}
	};

	private PlaybackEventListener playbackEventListener = new PlaybackEventListener() {

		@Override
		public void onPlaying() {
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onBuffering(boolean arg0) {

		}

		@Override
		public void onSeekTo(int arg0) {
		}
	};

	

	@Override
	public void onInitializationFailure(Provider arg0,
			YouTubeInitializationResult errorReason) {
		Toast.makeText(this, "Oh no! " + errorReason.toString(),
				Toast.LENGTH_LONG).show();
		// displayInterstitial shows an ad only if one has already loaded, and the screen is
		// finished either way.
		displayInterstitial();
		finish();
	}

	@Override
	public void onInitializationSuccess(Provider arg0, YouTubePlayer player,
			boolean wasRestored) {
		
		player.setPlayerStateChangeListener(playerStateChangeListener);

		player.setPlaybackEventListener(playbackEventListener);

		try {
			// getYoutubeVideoId returns "" for a link it cannot read, so an unparsed link ends the
			// screen instead of loading a video.
			if (VIDEO.length() > 0) {
				
				player.loadVideo(VIDEO);
			} else {
				
				finish();
			}
		} catch (NullPointerException npe) {

			npe.getStackTrace();
		}

	}

	/**
	 * Shows the interstitial only when it has loaded and the RemoveAds preference is not "true";
	 * otherwise it only logs, and callers go on to finish or go back.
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

	public static String getYoutubeVideoId(String youtubeUrl) {
		String video_id = "";
		if (youtubeUrl != null && youtubeUrl.trim().length() > 0
				&& youtubeUrl.startsWith("http")) {

			String expression = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
			CharSequence input = youtubeUrl;
			Pattern pattern = Pattern.compile(expression,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(input);
			if (matcher.matches()) {
				String groupIndex1 = matcher.group(7);
				if (groupIndex1 != null && groupIndex1.length() == 11)
					video_id = groupIndex1;
			}
		}
		return video_id;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TAG", "Track screen NoInternet: ");
		// Each resume sends a screen view and a VideoUserWatch event labelled with the stored
		// User_ID, so returning from the standalone player counts again.
		mTracker.setScreenName("VideoDetails");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
				.setAction("VideoUserWatch")
				.setLabel("" + preferences.getString("User_ID", "")).build());

	}

	@Override
	public void onBackPressed() {
		displayInterstitial();
		super.onBackPressed();
	}

	/**
	 * Ids still to play after the current one, filled in onCreate and handed to playNext by
	 * onAdClosed.
	 */
	List<String> videoIds;

	public void playNext(List<String> videoIds) {
		
		String stringtokens = "";
		// Every id, including the last, is followed by a comma: [b, c] gives "b,c,", and the trim
		// below leaves that comma in place.
		for (int i = 0; i < videoIds.size(); i++) {
			if (i != videoIds.size()) {
				stringtokens = stringtokens
						+ ""
						+ videoIds.get(i)
						+ "," ;
			} else {
				stringtokens = stringtokens
						+ ""
						+ videoIds.get(i);
			}

		}
		

		// The first queued id becomes the next screen's iiurl as a watch URL and the whole list
		// becomes its tokens; NO_HISTORY drops that screen from the back stack once it is left,
		// and this activity is not finished here.
		Intent openStartingPoint = new Intent(getApplicationContext(),
				VideoDetailsDisplayAlternate.class);
		openStartingPoint.putExtra("iiurl", "https://www.youtube.com/watch?v="+videoIds.get(0));
		openStartingPoint.putExtra("videoid_tokens", "" + stringtokens.toString().trim());
		openStartingPoint
				.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		
		startActivity(openStartingPoint);

	}

}
