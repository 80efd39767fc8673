/*
 * Binds each MyMusicAlbums of the caller's list to a recycled list_row_music_album_manage row and
 * makes the cover a link to MusicAlbumDetails. getView resets the cover before loading, so a
 * reused row never keeps another album's picture. It also rebinds the click, so a tap carries this
 * row's album. The list is held by reference, so the caller changes it and then calls
 * notifyDataSetChanged().
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.MusicAlbumDetails;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.model.MyMusicAlbums;
import com.squareup.picasso.Picasso;

import java.util.List;

/** The user's own albums: cover, title, description, views and likes; the cover opens the album. */
public class MyMusicAlbumsManageListAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Looked up from the activity on the first getView and reused for every later row.
	 */
	private LayoutInflater inflater;
	private List<MyMusicAlbums> albumItems;

	public MyMusicAlbumsManageListAdapter(Activity activity, List<MyMusicAlbums> albumItems, String User_ID) {
		this.activity = activity;
		this.albumItems = albumItems;
	}

	@Override
	public int getCount() {
		return albumItems.size();
	}

	@Override
	public Object getItem(int location) {
		return albumItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a row's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_row_music_album_manage, null);

		final MyMusicAlbums m = albumItems.get(position);
		ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
		// Cancelling first stops a load started for this view's earlier row from landing after the
		// placeholder. A thumbnail URL of six characters or fewer is not loaded, so icon_72 stays.
		Picasso.with(activity).cancelRequest(thumbnail);
		thumbnail.setImageResource(R.drawable.icon_72);
		if (m.getThumbnailUrl().length() > 6) {
			Picasso.with(activity).load(m.getThumbnailUrl()).into(thumbnail);
		}
		((TextView) convertView.findViewById(R.id.album_title)).setText(m.getTitle());
		((TextView) convertView.findViewById(R.id.album_description)).setText(m.getDescription());
		((TextView) convertView.findViewById(R.id.album_views)).setText(m.getAlbumViews() + " views, "
				+ m.getAlbumLikes() + " likes");
		// The listener is rebound on every getView, so a recycled row opens its current album
		// rather than the one it showed before.
		thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each extra is made a String by "" + value, so a null field arrives as the text
				// "null".
				activity.startActivity(new Intent(activity, MusicAlbumDetails.class)
						.putExtra("AlbumID", "" + m.getAlbumId())
						.putExtra("AlbumName", "" + m.getTitle())
						.putExtra("AlbumDescription", "" + m.getDescription())
						.putExtra("AlbumPhotoLink", "" + m.getThumbnailUrl()));
			}
		});
		return convertView;
	}
}
