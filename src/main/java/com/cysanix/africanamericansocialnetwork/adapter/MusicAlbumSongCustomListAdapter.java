/*
 * Lists an album's songs with title and duration and hands playback to the album page. getView
 * binds a MySongs row and sets its Play button to call playsong on the hosting MusicAlbumDetails
 * with the song's link. The adapter itself keeps no player state.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.MusicAlbumDetails;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.model.MySongs;

import java.util.List;

/** The songs of an album: title and duration, and a Play button that plays the song on the album page. */
public class MusicAlbumSongCustomListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<MySongs> songItems;

	/** The player and the list are the album page's; the page plays the songs itself (playsong). */
	public MusicAlbumSongCustomListAdapter(Activity activity, List<MySongs> songItems, String type,
			MediaPlayer mediaPlayer, ListView listView) {
		this.activity = activity;
		this.songItems = songItems;
	}

	@Override
	public int getCount() {
		return songItems.size();
	}

	@Override
	public Object getItem(int location) {
		return songItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched on the first row and reused.
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_row_music_song, null);

		final MySongs song = songItems.get(position);
		((TextView) convertView.findViewById(R.id.song_title)).setText(song.getTitle());
		((TextView) convertView.findViewById(R.id.song_duration)).setText(song.getDuration());
		// The listener is replaced on every bind, so a recycled row plays the song it now shows.
		// The cast requires the adapter to be built with a MusicAlbumDetails activity.
		convertView.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MusicAlbumDetails) activity).playsong(song.getUrllink());
			}
		});
		return convertView;
	}
}
