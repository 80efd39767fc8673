/*
 * ArrayAdapter over three parallel arrays of names, descriptions and drawable IDs, producing one
 * row per name. Tapping a row's image or its play button runs the same routing. A logged-in user
 * goes to Music at position 0 and RadioDetails at position 1, while positions 2 to 4 call
 * MainActivity.callShowHome with codes "1" to "3" and a title. Any other position does nothing. A
 * user who is not logged in is sent to Login instead.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.Login;
import com.cysanix.africanamericansocialnetwork.MainActivity;
import com.cysanix.africanamericansocialnetwork.Music;
import com.cysanix.africanamericansocialnetwork.MyUtilities;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.RadioDetails;

public class EntertainmentDisplayListAdapter extends ArrayAdapter<String> {

	private final Activity context;
	/**
	 * itemdesc and imgid are indexed by the same position as itemname, so they must be at least as
	 * long as it; the row count comes from itemname alone.
	 */
	private final String[] itemname;
	private final String[] itemdesc;
	private final Integer[] imgid;

	public EntertainmentDisplayListAdapter(Activity context, String[] itemname, String[] itemdesc, Integer[] imgid) {
		// Passing itemname to the superclass makes its length the adapter's row count.
		super(context, R.layout.list_ent_row, itemname);
		this.context=context;
		this.itemname=itemname;
		this.itemdesc=itemdesc;
		this.imgid=imgid;
	}

	public View getView(int position,View view,ViewGroup parent) {
		LayoutInflater inflater=context.getLayoutInflater();

		View rowView;
		// A fresh row is inflated on every call; the recycled view argument is not reused.
		rowView=inflater.inflate(R.layout.list_ent_row, null, true);

		final TextView txtTitle = (TextView) rowView.findViewById(R.id.name_ent);
		final ImageView imageViewBG = (ImageView) rowView.findViewById(R.id.thumbnail_ent);
		final ImageView playButton= (ImageView) rowView.findViewById(R.id.playButton);
		final TextView extratxt = (TextView) rowView.findViewById(R.id.desc_ent);

		txtTitle.setText(itemname[position]);
		imageViewBG.setImageResource(imgid[position]);
		// The "" + prefix shows a null description as the text "null".
		extratxt.setText(""+ itemdesc[position]);

		imageViewBG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(new MyUtilities().isLoggedIn(context) == true) {
					// Positions 2 to 4 cast context to MainActivity, so the adapter must be hosted
					// by MainActivity for those rows.
					if(position == 0) {
						context.startActivity(new Intent(context, Music.class));
					} else if(position == 1) {
						// FLAG_ACTIVITY_NO_HISTORY keeps the radio screen off the back stack once
						// the user leaves it.
						context.startActivity(new Intent(context, RadioDetails.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
					} else if(position == 2) {
						((MainActivity)context).callShowHome("1", "Television");
					} else if(position == 3) {
						((MainActivity)context).callShowHome("2", "Movies");
					} else if(position == 4) {
						((MainActivity)context).callShowHome("3", "Live Stream");
					}
				}else{
					// Without a login, every position opens the Login screen instead.
					context.startActivity(new Intent(context, Login.class));
				}
			}
		});

		// Routes exactly like the image tap above, so both targets in a row lead to the same
		// screen.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(new MyUtilities().isLoggedIn(context) == true) {
					if(position == 0) {
						context.startActivity(new Intent(context, Music.class));
					} else if(position == 1) {
						context.startActivity(new Intent(context, RadioDetails.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
					} else if(position == 2) {
						((MainActivity)context).callShowHome("1", "Television");
					} else if(position == 3) {
						((MainActivity)context).callShowHome("2", "Movies");
					} else if(position == 4) {
						((MainActivity)context).callShowHome("3", "Live Stream");
					}
				}else{
					context.startActivity(new Intent(context, Login.class));
				}
			}
		});
		return rowView;
	};
}
