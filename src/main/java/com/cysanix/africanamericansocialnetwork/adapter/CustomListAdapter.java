/*
 * Filterable adapter showing MyCircle rows with a photo and title, caching the row views in a
 * ViewHolder. It keeps two lists: circleItems is what is displayed, and mStringFilterList is the
 * list passed in. The filter replaces circleItems with copies of the entries whose title, email,
 * first name or last name contain the query, ignoring case. When the template is "MyCircle",
 * tapping the photo or the row opens Profile for that entry. getCircleBitmap separately crops a
 * bitmap to an oval.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysanix.africanamericansocialnetwork.Profile;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyCircle;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends BaseAdapter implements Filterable {
	private Activity activity;
	/**
	 * Only the value "MyCircle" (any case) turns on click-through to Profile; the two-argument
	 * constructor sets it to "", so those rows have no click handlers.
	 */
	private String mytemplate;
	private LayoutInflater inflater;
	/**
	 * The list currently shown; publishResults replaces it with each filter result.
	 */
	private List<MyCircle> circleItems;
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	// Unfiltered list the filter searches in
	private List<MyCircle> mStringFilterList;
	/**
	 * Created once and reused by getFilter.
	 */
	private ValueFilter valueFilter;

	public CustomListAdapter(Activity activity, List<MyCircle> circleItems) {
		this.activity = activity;
		this.circleItems = circleItems;
		this.mytemplate = "";
		// Both fields start out as the same list object, so until a filter result is published,
		// changes to the caller's list show in both.
		this.mStringFilterList = circleItems;
		// Called only to create the ValueFilter eagerly; the returned value is ignored.
		getFilter();
	}

	public CustomListAdapter(Activity activity, List<MyCircle> circleItems, String mytemplate) {
		this.activity = activity;
		this.circleItems = circleItems;
		this.mytemplate = mytemplate;
		this.mStringFilterList = circleItems;
		getFilter();
	}

	@Override
	public int getCount() {
		// Follows circleItems, so after filtering this is the number of matches.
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
		if (inflater == null) 
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();

		// The holder kept in the row's tag saves the findViewById lookups when a row is recycled.
		ViewHolder holder = null;
		if (convertView == null)  {
			convertView = inflater.inflate(R.layout.list_row, null);
			holder = new ViewHolder();
			holder.profile_photo = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Clears the previous bitmap on recycled rows before the new photo loads.
		holder.profile_photo.setImageBitmap(null);
		final MyCircle circle = circleItems.get(position);

		// As in the message adapter, a URL of six characters or fewer means no photo and gets the
		// placeholder.
		if(circle.getThumbnailUrl() != null && circle.getThumbnailUrl().length() > 6) {
			if(circle.getThumbnailUrl().contains("https://graph.facebook.com")) {
				Picasso.with(activity).load(circle.getThumbnailUrl()+"?type=large").into(holder.profile_photo);
			}else {
				Picasso.with(activity).load(circle.getThumbnailUrl()).into(holder.profile_photo);
			}
		}else{
			// Stops a pending load for this view so it cannot replace the placeholder later.
			Picasso.with(activity).cancelRequest(holder.profile_photo);
			holder.profile_photo.setImageResource(R.drawable.smallcircle_orange);
		}
		holder.title.setText(circle.getTitle());
		
		// mytemplate must not be null, or this call throws.
		if(mytemplate.equalsIgnoreCase("MyCircle")) {
			holder.profile_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the entry's getId() as ReceiverID, with every extra converted to a
					// string.
					activity.startActivity(new Intent(activity,Profile.class)
							.putExtra("ReceiverID", ""+ circle.getId())
							.putExtra("Receiver", ""+ circle.getTitle())
							.putExtra("ReceiverPhoto", ""+ circle.getThumbnailUrl()));
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity,Profile.class)
							.putExtra("ReceiverID", ""+ circle.getId())
							.putExtra("Receiver", ""+ circle.getTitle())
							.putExtra("ReceiverPhoto", ""+ circle.getThumbnailUrl()));
				}
			});
		}
		return convertView;
	}
	static class ViewHolder {
		ImageView profile_photo;
		TextView title;
	}

	/**
	 * Draws an opaque red oval filling the bitmap's bounds on a transparent canvas, then draws the
	 * source with SRC_IN so only the pixels inside the oval survive. A 100x60 input therefore
	 * gives a 100x60 ellipse, not a circle. The input bitmap is recycled, so the caller must not
	 * use it afterwards.
	 */
	public Bitmap getCircleBitmap(Bitmap bitmap) {
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final int color = Color.RED;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Alpha 0 makes the whole output start fully transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawOval(rectF, paint);
		// SRC_IN keeps source pixels only where the oval already made the destination opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		bitmap.recycle();
		return output;
	}

	@Override
	public Filter getFilter() {
		// Built on first request and then reused by every caller.
		if(valueFilter==null) {
			valueFilter=new ValueFilter();
		}
		return valueFilter;
	}
	private class ValueFilter extends Filter {

		//Invoked in a worker thread to filter the data according to the constraint.
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint returns the original list object itself rather than a
			// copy.
			if(constraint!=null && constraint.length()>0){
				ArrayList<MyCircle> filterList=new ArrayList<MyCircle>();
				for(int i=0;i<mStringFilterList.size();i++){
					// Fields are tried in order: title, email, first name, last name. The first
					// match adds one copy, so an entry appears at most once. For example, "ann"
					// matches the title "Joanne" because "JOANNE" contains "ANN". Each of these
					// getters must return non-null, or the filter throws.
					if((mStringFilterList.get(i).getTitle().toUpperCase()).contains(constraint.toString().toUpperCase())) {
						// Only these eight fields are copied onto the new MyCircle; any other
						// field keeps MyCircle's default value.
						MyCircle icircle = new MyCircle();
						icircle.setTitle(mStringFilterList.get(i).getTitle());
						icircle.setScreenName(mStringFilterList.get(i).getScreenName());
						icircle.setThumbnailUrl(mStringFilterList.get(i).getThumbnailUrl());
						icircle.setDescription(mStringFilterList.get(i).getDescription());
						icircle.setFirstName(mStringFilterList.get(i).getFirstName());
						icircle.setLastName(mStringFilterList.get(i).getLastName());
						icircle.setEmail(mStringFilterList.get(i).getEmail());
						icircle.setId(mStringFilterList.get(i).getId());
						filterList.add(icircle);
					}else if((mStringFilterList.get(i).getEmail().toUpperCase()).contains(constraint.toString().toUpperCase())) {
						MyCircle icircle = new MyCircle();
						icircle.setTitle(mStringFilterList.get(i).getTitle());
						icircle.setScreenName(mStringFilterList.get(i).getScreenName());
						icircle.setThumbnailUrl(mStringFilterList.get(i).getThumbnailUrl());
						icircle.setDescription(mStringFilterList.get(i).getDescription());
						icircle.setFirstName(mStringFilterList.get(i).getFirstName());
						icircle.setLastName(mStringFilterList.get(i).getLastName());
						icircle.setEmail(mStringFilterList.get(i).getEmail());
						icircle.setId(mStringFilterList.get(i).getId());
						filterList.add(icircle);
					}else if((mStringFilterList.get(i).getFirstName().toUpperCase()).contains(constraint.toString().toUpperCase())) {
						MyCircle icircle = new MyCircle();
						icircle.setTitle(mStringFilterList.get(i).getTitle());
						icircle.setScreenName(mStringFilterList.get(i).getScreenName());
						icircle.setThumbnailUrl(mStringFilterList.get(i).getThumbnailUrl());
						icircle.setDescription(mStringFilterList.get(i).getDescription());
						icircle.setFirstName(mStringFilterList.get(i).getFirstName());
						icircle.setLastName(mStringFilterList.get(i).getLastName());
						icircle.setEmail(mStringFilterList.get(i).getEmail());
						icircle.setId(mStringFilterList.get(i).getId());
						filterList.add(icircle);
					}else if((mStringFilterList.get(i).getLastName().toUpperCase()).contains(constraint.toString().toUpperCase())) {
						MyCircle icircle = new MyCircle();
						icircle.setTitle(mStringFilterList.get(i).getTitle());
						icircle.setScreenName(mStringFilterList.get(i).getScreenName());
						icircle.setThumbnailUrl(mStringFilterList.get(i).getThumbnailUrl());
						icircle.setDescription(mStringFilterList.get(i).getDescription());
						icircle.setFirstName(mStringFilterList.get(i).getFirstName());
						icircle.setLastName(mStringFilterList.get(i).getLastName());
						icircle.setEmail(mStringFilterList.get(i).getEmail());
						icircle.setId(mStringFilterList.get(i).getId());
						filterList.add(icircle);
					}
				}
				results.count=filterList.size();
				results.values=filterList;
			}else{
				results.count=mStringFilterList.size();
				results.values=mStringFilterList;
			}
			return results;
		}
		//Invoked in the UI thread to publish the filtering results in the user interface.
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The cast needs the value to be an ArrayList. The empty-query path returns
			// mStringFilterList, so the list given to the constructor must be an ArrayList.
			circleItems = (ArrayList<MyCircle>) results.values;
			notifyDataSetChanged();
		}
	}
}
