/*
 * Music screen that hosts three tabs (albums, radio and local files) in a FragmentTabHost. It
 * switches the action bar title and navigation mode to match the selected tab. Menu actions for
 * creating or managing albums and radio open their screens only for a logged-in user and send
 * anyone else to Login. Each resume reports a "Music" screen view through the app's shared
 * analytics tracker. Pressing back shows the interstitial ad first when it is loaded.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Music extends FragmentActivity implements TabHost.OnTabChangeListener {
	private static final String SONG_TAB = "song_tab";
	private static final String LOCAL_TAB = "local_tab";
	private static final String RADIO_TAB = "radio_tab";
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String User_ID;
	private FragmentTabHost mTabHost;
	private InterstitialAd interstitial;
	private Tracker mTracker;
	String myaccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_tab_host_layout);
		// Get the shared global Tracker object.
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();
		preferences = getSharedPreferences(logindatafile,
				Context.MODE_PRIVATE);
		User_ID = preferences
				.getString("User_ID", "");
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(
				getResources().getDrawable(R.drawable.ic_action_music));
		getActionBar().setTitle("Music");
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(0xFFFF6633));

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial = new InterstitialAd(getBaseContext());
		interstitial
				.setAdUnitId(Globals.AdmobBannerInterstitial_Code_Video_Only);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab, so the tab fragments are placed in realtabcontent through
		// the support fragment manager.
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		mTabHost.addTab(
				mTabHost.newTabSpec(SONG_TAB).setIndicator("MUSIC"),
				MusicAlbumsFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(RADIO_TAB).setIndicator("RADIO"),
				MusicRadioFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(LOCAL_TAB).setIndicator("LOCAL"),
				MusicScanLocalFragment.class, null);
		mTabHost.setOnTabChangedListener(this);
		TabWidget widget = mTabHost.getTabWidget();
		// Only tab views that contain a title TextView get the music tab background.
		for (int i = 0; i < widget.getChildCount(); i++) {
			View v = widget.getChildAt(i);
			TextView tv = (TextView) v.findViewById(android.R.id.title);
			if (tv == null) {
				continue;
			}
			v.setBackgroundResource(R.drawable.tab_selector_music);
		}

	}

	@Override
	public void onTabChanged(String tabId) {
		// Every tab except radio goes back to standard navigation; radio switches to list
		// navigation below.
		if (!tabId.equals(RADIO_TAB)) {
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		if (tabId.equals(RADIO_TAB)) {
			getActionBar().setTitle("Radio");
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		} else if (tabId.equals(LOCAL_TAB)) {
			getActionBar().setTitle("Local");
		} else {
			getActionBar().setTitle("Music");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isTablet = new MainActivity().isTablet(this);
		if (isTablet) {
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every item handled here; any other item falls through to the superclass
		// result.
		boolean b = true;
		switch (item.getItemId()) {
		case R.id.action_music_album_create_new:
			Log.i("ADDDDD", "MAIN MUCIAlbum ");
			if (new MyUtilities().isLoggedIn(getApplicationContext())) {
				addMusicAlbumAction();
			} else {
				startActivity(new Intent(Music.this, Login.class));
			}
			break;
		case R.id.action_music_radio_create_new:
			Log.i("ADDDDD", "MAIN MUCIradio");
			if (new MyUtilities().isLoggedIn(getApplicationContext())) {
				addMusicRadioAction();
			} else {
				startActivity(new Intent(Music.this, Login.class));
			}
			break;
		case R.id.action_music_album_manage:
			Log.i("ADDDDD", "manage MUCIAlbum ");
			if (new MyUtilities().isLoggedIn(getApplicationContext())) {
				startActivity(new Intent(Music.this, MusicAlbumsManage.class));
			} else {
				startActivity(new Intent(Music.this, Login.class));
			}
			break;
		case R.id.action_music_radio_manage:
			Log.i("ADDDDD", "Manage MUCIradio");
			if (new MyUtilities().isLoggedIn(getApplicationContext())) {
				startActivity(new Intent(Music.this, MusicRadioManage.class));
			} else {
				startActivity(new Intent(Music.this, Login.class));
			}
			break;
		// The home (up) button closes this activity.
		case android.R.id.home:

			finish();
			break;
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}

	public void addMusicAlbumAction() {

		// Opens PostArtist with the extra "position" set to "1".
		Intent i= new Intent(this, PostArtist.class);
		i.putExtra("position", "1");
		startActivity(i);
	}

	public void addMusicRadioAction() {

			// Sends the same PostArtist intent and extra as addMusicAlbumAction.
			Intent i= new Intent(this, PostArtist.class);
			i.putExtra("position", "1");
			startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// The ad is shown only if it has finished loading; the activity still closes through
		// super.onBackPressed.
		if (interstitial.isLoaded()) {
			interstitial.show();

		}

		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TAG", "Track screen Music: ");
		mTracker.setScreenName("Music");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

}
