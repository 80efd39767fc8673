/*
 * Binds inbox rows from MyMessages items: the sender's photo through Picasso, the name, the last
 * message and its date, and a New marker.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.model.MyMessages;
import com.squareup.picasso.Picasso;

import java.util.List;

/** The rows of the messages inbox: photo, name, last message, date, and "New" while some are unread. */
public class MyMessagesListAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<MyMessages> items;

	public MyMessagesListAdapter(Activity activity, List<MyMessages> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_row_messages, parent, false);
		}
		MyMessages item = items.get(position);
		ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
		// Only a URL starting with "http" is loaded. Otherwise the recycled view's pending load is
		// cancelled and the app icon shown.
		if (item.getThumbnailUrl() != null && item.getThumbnailUrl().startsWith("http")) {
			Picasso.with(activity).load(item.getThumbnailUrl()).into(thumbnail);
		} else {
			Picasso.with(activity).cancelRequest(thumbnail);
			thumbnail.setImageResource(R.drawable.icon_72);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.description)).setText(item.getDescription());
		((TextView) convertView.findViewById(R.id.messagedate)).setText(item.getMessageDate());
		String isNew = item.getIsNewMessage();
		// A message counts as unread when the flag is present, not empty and not "0". For example,
		// "3" shows New, while "0", "" or null hide it. Visibility is set on every bind because
		// rows are reused.
		boolean unread = isNew != null && !isNew.equals("") && !isNew.equals("0");
		convertView.findViewById(R.id.newmessage).setVisibility(unread ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
