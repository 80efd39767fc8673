/*
 * Fills recycled grid_row_music cells with each MusicRadioStation's name and picture from the list
 * passed in.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.MusicRadioStation;
import com.cysanix.africanamericansocialnetwork.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/** The radio stations of a genre, each a picture and its name. */
public class RadioListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<MusicRadioStation> stations;

	public RadioListAdapter(Activity activity, List<MusicRadioStation> stations) {
		this.activity = activity;
		this.stations = stations;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the caller changes it and then calls
		// notifyDataSetChanged().
		return stations.size();
	}

	@Override
	public Object getItem(int position) {
		return stations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched on the first getView and reused.
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.grid_row_music, null);

		MusicRadioStation station = stations.get(position);
		ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
		TextView name = (TextView) convertView.findViewById(R.id.grid_text);
		name.setText(station.getName());
		// Picasso's into replaces any earlier load for a recycled cell's ImageView, so a scrolled
		// cell ends up with this station's picture.
		Picasso.with(activity).load(station.getPhotoLink()).into(thumbnail);
		return convertView;
	}
}
