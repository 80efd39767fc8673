/*
 * Binds chat messages to rows whose layout depends on who sent them. The two view types make the
 * ListView hand back a recycled row only from the same side. getView relies on this because it
 * inflates a layout only when no row is passed in. The sender's name shows only when names are on
 * and the message is not the user's.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.other.Message;

import java.util.List;

/**
 * The messages of a chat: the user's own on the right, the others' on the left. showNames "1" (the
 * group chats) puts the sender's name over each message of the others.
 */
public class MessagesListAdapter extends BaseAdapter {

	private final Context context;
	private final List<Message> messagesItems;
	/**
	 * True only for the string "1"; "0", null or any other value hides names. The two-argument
	 * constructor passes "0".
	 */
	private final boolean showNames;

	public MessagesListAdapter(Context context, List<Message> navDrawerItems) {
		this(context, navDrawerItems, "0");
	}

	public MessagesListAdapter(Context context, List<Message> navDrawerItems, String showNames) {
		this.context = context;
		this.messagesItems = navDrawerItems;
		this.showNames = "1".equals(showNames);
	}

	@Override
	public int getCount() {
		return messagesItems.size();
	}

	@Override
	public Object getItem(int position) {
		return messagesItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for the user's own messages (right layout) and 0 for the others' (left
		// layout), matching the view type count of 2.
		return messagesItems.get(position).isSelf() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message m = messagesItems.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					m.isSelf() ? R.layout.list_item_message_right : R.layout.list_item_message_left, parent, false);
		}
		TextView lblFrom = (TextView) convertView.findViewById(R.id.lblMsgFrom);
		lblFrom.setText(m.getFromName());
		// Visibility is set on every bind, since a recycled left-side row may come from either a
		// named or unnamed state.
		lblFrom.setVisibility(showNames && !m.isSelf() ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.txtMsg)).setText(m.getMessage());
		((TextView) convertView.findViewById(R.id.txtMsgDate)).setText(m.getDateAdded());
		return convertView;
	}
}
