/*
 * Turns a list of MyCircle entries into message rows that show a photo, title, description and
 * date. Photos load through Picasso, or fall back to an orange placeholder when the URL is missing
 * or too short. Tapping the photo opens Profile with that entry's user ID, name and photo URL.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysanix.africanamericansocialnetwork.Profile;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyCircle;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentsListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so changes the caller makes to this list show after the adapter is
	 * notified.
	 */
	private List<MyCircle> circleItems;
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	public CommentsListAdapter(Activity activity, List<MyCircle> circleItems) {
		this.activity = activity;
		this.circleItems = circleItems;
	}

	@Override
	public int getCount() {
		return circleItems.size();
	}
	@Override
	public Object getItem(int location) {
		return circleItems.get(location);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is looked up on the first getView and reused after that.
		if (inflater == null) 
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled rows skip inflation, which is why every view below is reset on each call.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_row_messages, null);

		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();

		ImageView profile_photo = (ImageView) convertView.findViewById(R.id.thumbnail);
		// Clears the old bitmap so a recycled row does not briefly show a previous entry's photo.
		profile_photo.setImageBitmap(null);

		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView description = (TextView) convertView.findViewById(R.id.description);
		TextView msgdate = (TextView) convertView.findViewById(R.id.msgdate);

		final MyCircle circle = circleItems.get(position);
		// URLs of six characters or fewer are treated as absent and get the placeholder.
		if(circle.getThumbnailUrl() != null && circle.getThumbnailUrl().length() > 6) {

			if(circle.getThumbnailUrl().contains("https://graph.facebook.com")) {
				Log.i("FACEBOOK", "YESEYSE"+ circle.getTitle());
				// Graph API picture URLs get "?type=large" appended to request the larger image.
				Picasso.with(activity).load(circle.getThumbnailUrl()+"?type=large").into(profile_photo);
			}else {
				Picasso.with(activity).load(circle.getThumbnailUrl()).into(profile_photo);
			}
		}else{
			// Cancels any pending load on this view so a late Picasso result cannot overwrite the
			// placeholder.
			Picasso.with(activity).cancelRequest(profile_photo);
			profile_photo.setImageResource(R.drawable.smallcircle_orange);
		}
		profile_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extras are built with "" + value, so a null field is sent as the string "null".
				activity.startActivity(new Intent(activity,Profile.class)
						.putExtra("ReceiverID", ""+ circle.getUserID())
						.putExtra("Receiver", ""+ circle.getTitle())
						.putExtra("ReceiverPhoto", ""+ circle.getThumbnailUrl()));}});

		title.setText(circle.getTitle());
		description.setText(circle.getDescription());
		msgdate.setText(circle.getDate());

		return convertView;
	}
}
