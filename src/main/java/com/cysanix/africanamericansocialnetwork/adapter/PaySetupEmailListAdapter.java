/*
 * Binds each PaySetupEmail in the caller's list to a recycled paysetup_row: the address on one
 * line, and below it its verified and primary flags with the date it was added.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.model.PaySetupEmail;

import java.util.List;

/**
 * Rows of the user's payout emails (paysetup_row): the email, and whether it is verified and
 * primary, with the date it was added. It shows the caller's list, so changes need
 * notifyDataSetChanged().
 */
public class PaySetupEmailListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<PaySetupEmail> emailItems;

	public PaySetupEmailListAdapter(Activity activity, List<PaySetupEmail> emailItems) {
		this.activity = activity;
		this.emailItems = emailItems;
	}

	@Override
	public int getCount() {
		return emailItems.size();
	}

	@Override
	public Object getItem(int location) {
		return emailItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts when emails are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is looked up once, on the first row, and kept.
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.paysetup_row, null);

		TextView email = (TextView) convertView.findViewById(R.id.payemail);
		TextView details = (TextView) convertView.findViewById(R.id.paydetails);
		PaySetupEmail item = emailItems.get(position);
		email.setText(item.getEmail());
		// Each value is written as its string form, giving "Verified: <verified>   Primary:
		// <primary>" and, on a second line, "Added <date>".
		details.setText("Verified: " + item.getVerified() + "   Primary: " + item.getPrimaryAccount()
				+ "\nAdded " + item.getDateAdded());
		return convertView;
	}
}
