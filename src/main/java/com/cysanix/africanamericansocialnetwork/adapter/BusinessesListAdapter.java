/*
 * Turns BusinessesItem objects into listing rows and picks the middle line by tabname: Deals show
 * a price and a date range, Events show the venue with start and end date and time, and any other
 * tab shows the street address. Backend dates and times are parsed with dateparser and reformatted
 * by show(), which falls back to the raw text.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.data.BusinessesItem;
import com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a listing: picture, name, where (a business's address, a deal's price and dates, an
 * event's venue, dates and times), description and distance.
 */
public class BusinessesListAdapter extends BaseAdapter {

	private Context context;
	private String tabname;
	private List<BusinessesItem> bItems;
	private ImageLoader imageLoader;
	// The backend's dates and times, shown as the deal and event forms show them
	private SimpleDateFormat dateparser = new SimpleDateFormat("MMM, dd yyyy H:mm:ss", Locale.US);
	/**
	 * dateparser and dateformater use the US locale, while timeformater uses the device's default
	 * locale for its AM/PM marker.
	 */
	private SimpleDateFormat dateformater = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	private SimpleDateFormat timeformater = new SimpleDateFormat("hh:mm a");

	public BusinessesListAdapter(Context context, String tabname, List<BusinessesItem> bItems) {
		this.context = context;
		this.tabname = tabname;
		this.bItems = bItems;
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return bItems.size();
	}

	@Override
	public Object getItem(int location) {
		return bItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return bItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; every view in it is set below, so nothing from its previous
		// item remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.businessesitems, parent, false);
		}
		BusinessesItem b = bItems.get(position);
		String where;
		// Tab names are compared exactly, so a null or unknown tab falls through to the address
		// layout.
		if ("Deals".equals(tabname)) {
			where = "$" + b.getPrice() + "  " + show(dateformater, b.getStartdate()) + " - "
					+ show(dateformater, b.getEnddate());
		} else if ("Events".equals(tabname)) {
			where = b.getVenue() + "\n" + show(dateformater, b.getStartdate()) + " " + show(timeformater, b.getStarttime())
					+ " - " + show(dateformater, b.getEnddate()) + " " + show(timeformater, b.getEndtime());
		} else {
			where = b.getAddress() + "\n" + b.getCity() + ", " + b.getState() + " " + b.getZip();
		}
		// clear10 is shown until the picture loads.
		imageLoader.DisplayImage(b.getImge(), R.drawable.clear10, (ImageView) convertView.findViewById(R.id.listingIcon));
		((TextView) convertView.findViewById(R.id.listingTitle)).setText(b.getTitle());
		((TextView) convertView.findViewById(R.id.listingAddress)).setText(where);
		((TextView) convertView.findViewById(R.id.listingDescription)).setText(b.getDescription());
		((TextView) convertView.findViewById(R.id.listingMiles)).setText(b.getMiles() + " Miles");
		return convertView;
	}

	/** A backend date or time in the given form; a value that is not one is shown as it is. */
	private String show(SimpleDateFormat format, String value) {
		try {
			// A time is reformatted from its parsed value, so 14:30:00 becomes 02:30 PM.
			return format.format(dateparser.parse(value));
		} catch (ParseException e) {
			return value;
		}
	}
}
