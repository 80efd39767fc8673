/*
 * Streams one audio file from the app's server when Play is tapped, keeping at most one
 * MediaPlayer in player. play() builds the player and prepares it asynchronously. The prepared
 * listener starts it, and the error and completion listeners release it through clearPlayer, which
 * frees player for a later tap.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.net.URI;

/**
 * The radio stream's page: its picture, name and description, and Play, which streams it from the
 * app's server (radio_stream.mp3 in its images). Leaving the page stops it.
 */
public class RadioDetails extends Activity {
	private static final String TAG = RadioDetails.class.getSimpleName();
	MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_details);
		getActionBar().setTitle(R.string.radio_title);
		findViewById(R.id.radio_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
	}

	void play() {
		// A tap while a player exists, whether it is preparing or playing, is ignored.
		if (player != null) {
			return;
		}
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			// The leading slash makes resolve replace the whole path of webservice_url and keep
			// its scheme and host, so a base whose path is /a/b/ gives /images/radio_stream.mp3.
			player.setDataSource(URI.create(Globals.webservice_url).resolve("/images/radio_stream.mp3").toString());
		} catch (IOException e) {
			Log.e(TAG, "" + e);
			player.release();
			player = null;
			return;
		}
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "MediaPlayer error " + what + " " + extra);
				clearPlayer(mp);
				// Returning true marks the error as handled, so the completion listener is not
				// called as well.
				return true;
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				clearPlayer(mp);
			}
		});
		player.prepareAsync();
	}

	private void clearPlayer(MediaPlayer mp) {
		mp.release();
		if (player == mp) {
			player = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}
}
