/*
 * Plays one radio station's stream for as long as this screen lives. onCreate checks how the
 * screen was started and that MusicRadioFragment's shared stations list is loaded, then shows the
 * station's name and prepares the stream without blocking. onPrepared starts playback once the
 * player is ready, and onDestroy releases the player. The list is a static field of
 * MusicRadioFragment, so it must be filled before this screen opens.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;

/**
 * Plays the stream of the radio station picked in the RADIO tab: action "radio_list" with the
 * station's "position" in MusicRadioFragment.stationsList. Leaving the screen stops it.
 */
public class MusicRadioPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener {
	MediaPlayer mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_radio_player);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.ic_action_music);
		getActionBar().setTitle("Radio");
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));

		// Any other start, or a list not yet loaded, closes the screen; the return stops the rest
		// of onCreate, so mediaPlayer stays null, which onDestroy allows for.
		if (!MusicRadioFragment.ACTION.equals(getIntent().getAction()) || MusicRadioFragment.stationsList == null) {
			finish();
			return;
		}
		// A missing "position" extra falls back to index 0, the first station.
		MusicRadioStation station = MusicRadioFragment.stationsList.get(getIntent().getIntExtra("position", 0));
		((TextView) findViewById(R.id.station_name)).setText(station.getName());

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		try {
			mediaPlayer.setDataSource(station.getStreamUrl());
			// prepareAsync returns at once so the UI thread does not wait while the stream
			// buffers.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			// A failed setDataSource is only logged; the screen stays open with no sound.
			Log.e("MusicRadioPlayer", "" + e);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate ended early; it is cleared after release so a second call never
		// touches the freed player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
