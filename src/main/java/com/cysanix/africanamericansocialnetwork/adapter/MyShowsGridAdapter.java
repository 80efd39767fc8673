package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.Globals;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.ShowComments;
import com.cysanix.africanamericansocialnetwork.ShowVideoDetailsDisplay;
import com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader;
import com.cysanix.africanamericansocialnetwork.model.ShowItems;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import java.net.URI;
import java.util.List;

/**
 * Cells of the shows grid (grid_row_show): picture, name, rating, runtime and views. Tapping a show
 * opens its video full screen, Comments opens its comments. A show with id "0" is an ad cell: a
 * Millennial Media banner of the ad unit given, as tall as a show's cell. A show's video is show<ID>.mp4 in the server's images.
 * The user id is not needed here: the screens that the cells open read it themselves.
 */
public class MyShowsGridAdapter extends BaseAdapter {
	private Activity activity;
	private List<ShowItems> showItems;
	private String adUnitCode;
	private ImageLoader imageLoader;

	public MyShowsGridAdapter(Activity activity, List<ShowItems> showItems, String adUnitCode, String userId) {
		this.activity = activity;
		this.showItems = showItems;
		this.adUnitCode = adUnitCode;
		imageLoader = new ImageLoader(activity);
	}

	@Override
	public int getCount() {
		return showItems.size();
	}

	@Override
	public Object getItem(int location) {
		return showItems.get(location);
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
		return showItems.get(position).getshowID().equals("0") ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShowItems item = showItems.get(position);
		if (getItemViewType(position) == 1) {
			if (convertView == null) {
				MMAdView adView = new MMAdView(activity);
				adView.setApid(adUnitCode);
				adView.setMMRequest(new MMRequest());
				adView.getAd();
				adView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						activity.getResources().getDimensionPixelSize(R.dimen.show_cell_height)));
				convertView = adView;
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.grid_row_show, parent, false);
		}
		imageLoader.DisplayImage(item.getimageId(), R.drawable.clear100, (ImageView) convertView.findViewById(R.id.thumbnail));
		((TextView) convertView.findViewById(R.id.show_name)).setText(item.getshowName());
		((TextView) convertView.findViewById(R.id.show_rating)).setText(item.getshowRating());
		((TextView) convertView.findViewById(R.id.show_runtime)).setText(item.getshowDuration());
		((TextView) convertView.findViewById(R.id.show_views)).setText(item.getshowViews());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String videourl = URI.create(Globals.webservice_url).resolve("/images/show" + item.getshowID() + ".mp4").toString();
				activity.startActivity(new Intent(activity, ShowVideoDetailsDisplay.class)
						.putExtra("videourl", videourl).putExtra("showID", item.getshowID()));
			}
		});
		convertView.findViewById(R.id.show_comments).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, ShowComments.class).putExtra("ShowID", item.getshowID()));
			}
		});
		return convertView;
	}
}
