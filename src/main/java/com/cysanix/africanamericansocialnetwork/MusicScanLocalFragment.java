/*
 * Lists the device's music from the media store, sorted by title with the artist below, and plays
 * a tapped song. The player is created on the first tap and reused after that. A long press hands
 * the song's file path to MusicLongClickDialog. The query cursor backs the list adapter while the
 * view lives, and both clicks read paths from it by list position. It is closed in onDestroyView,
 * and the player is released whenever the fragment pauses.
 */
package com.cysanix.africanamericansocialnetwork;

import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.IOException;

/**
 * The LOCAL tab: the songs on the device, from the media store. A tap plays the song; a long
 * press offers it as ringtone, notification or alarm sound, or to share (MusicLongClickDialog).
 */
public class MusicScanLocalFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private Cursor songs;
	MediaPlayer mediaPlayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_music_local, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.list);
		// Only rows with IS_MUSIC non-zero are kept, ordered by title; _ID is queried because a
		// cursor adapter needs an _id column.
		songs = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
		listView.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, songs,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		return rootView;
	}

	/**
	 * Moves the shared cursor to the tapped row, so list positions must match cursor rows one for
	 * one, as they do while the adapter shows the cursor unfiltered.
	 */
	private String pathAt(int position) {
		songs.moveToPosition(position);
		return songs.getString(songs.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		// reset returns a reused player to the idle state, so a new source can be set while an
		// earlier song plays.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(pathAt(position));
			// prepare is synchronous and holds the UI thread until the local file is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			Log.e("MusicScanLocal", "" + e);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		new MusicLongClickDialog(getActivity(), pathAt(position)).showDialog();
		// Returning true consumes the press, so no ordinary click follows it.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing stops the music; the next tap builds a new player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (songs != null) {
			songs.close();
		}
	}
}
