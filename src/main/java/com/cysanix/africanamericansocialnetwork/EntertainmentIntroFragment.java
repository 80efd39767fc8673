/*
 * Entertainment intro screen with a two-page image pager and a dot indicator. As the pager
 * scrolls, the header image, title, description and button label follow the page position through
 * four parallel arrays. The button opens Music or RadioDetails for a logged-in user and Login
 * otherwise. Below the pager, a list shows the section's entries, and onResume restores the action
 * bar title. decodeResource decodes a drawable, lowering resolution step by step when memory runs
 * out.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.adapter.EntertainmentDisplayListAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class EntertainmentIntroFragment extends Fragment {
	/**
	 * Parallel arrays indexed by pager position: arrayOfTitles, arrayOfButtonText and
	 * arrayOfDescriptions must each have at least as many entries as arrayOfImages (two), because
	 * onPageScrolled reads all four at the same index.
	 */
	public static final int[] arrayOfImages = {
			R.drawable.ent_front,

			R.drawable.radio_two

	};
	public static final String[] arrayOfTitles = { "Play, Add, Listen",
			"Radio Stream" };
	public static final String[] arrayOfButtonText = { "Music", "Radio" };
	public static final String[] arrayOfDescriptions = {
			"We provide the core elements of our social consciousness being entertainment.",
			"Enjoy live streaming radio. Get the latest information about the state of the community." };
	TextView label_title, label_bottom_sub_title, label_sub_title;
	ImageView header_imageview;
	Button profile_btn_follow, store_btn_get_started;
	View rootView;
	ViewPager viewPager;
	int mypos;
	private ViewPager mPager;
	public static final String EXTRA_IMAGE = "extra_image";
	String barTitle;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
		barTitle = "Entertainment";
		mypos = 0;
		View rootView = inflater.inflate(R.layout.fragment_entertainment_intro,
				container, false);
		header_imageview = (ImageView) rootView
				.findViewById(R.id.header_imageview);
		label_title = (TextView) rootView.findViewById(R.id.label_title);

		label_bottom_sub_title = (TextView) rootView
				.findViewById(R.id.label_bottom_sub_title);
		profile_btn_follow = (Button) rootView
				.findViewById(R.id.profile_btn_follow);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		ImagePagerAdapterBlock adapter = new ImagePagerAdapterBlock(
				getActivity(), arrayOfImages);
		viewPager.setAdapter(adapter);
		CirclePageIndicator circleIndicator = (CirclePageIndicator) rootView
				.findViewById(R.id.indicator);

		circleIndicator.setViewPager(viewPager);
		final float density = getResources().getDisplayMetrics().density;

		circleIndicator.setFillColor(0xFFFF7B33);
		circleIndicator.setStrokeColor(0xFFFFFFFF);
		circleIndicator.setStrokeWidth(1);

		// Set circle indicator radius
		circleIndicator.setRadius(6 * density);
		// The listener is set on the indicator rather than on the pager because
		// CirclePageIndicator registers itself as the pager's listener in setViewPager and
		// forwards the page events.
		circleIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// Called on every scroll frame with the leftmost visible page, so while
					// dragging from page 0 to page 1 the header stays on page 0 until page 1 fills
					// the view. Each call also rebinds the button's click listener.
					@Override
					public void onPageScrolled(final int position,
							final float positionOffset,
							final int positionOffsetPixels) {
						header_imageview
								.setImageResource(arrayOfImages[position]);
						label_title
								.setText("" + arrayOfTitles[position]);
						label_bottom_sub_title
								.setText(""
										+ arrayOfDescriptions[position]);
						label_bottom_sub_title
								.setText(""
										+ arrayOfDescriptions[position]);
						profile_btn_follow
								.setText(""
										+ arrayOfButtonText[position]);
						mypos = position;
						profile_btn_follow
								.setOnClickListener(new View.OnClickListener() {
									// position is captured when the listener is built, so a click
									// acts on the page last reported by onPageScrolled: 0 opens
									// Music, 1 opens RadioDetails, and any other value does
									// nothing.
									public void onClick(View v) {
										boolean isLoggedIn = new MyUtilities()
												.isLoggedIn(getActivity());
										if (isLoggedIn) {
											if (position == 0) {
												Intent intent = new Intent(
														getActivity(),
														Music.class);
												startActivity(intent);
												
											} else if (position == 1) {
												// NO_HISTORY keeps RadioDetails off the back stack
												// once the user leaves it.
												Intent intent = new Intent(
														getActivity(),
														RadioDetails.class)
														.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												
												startActivity(intent);
											}
										} else {
											Intent intent = new Intent(
													getActivity(), Login.class);
											startActivity(intent);
										}
									}
								});
					}

					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		// The section's entries below the pager: Music, Radio, Television, Movies and Live Stream.
		((ListView) rootView.findViewById(R.id.list)).setAdapter(new EntertainmentDisplayListAdapter(getActivity(),
				getResources().getStringArray(R.array.ent_names), getResources().getStringArray(R.array.ent_descriptions),
				new Integer[] { R.drawable.ent_front, R.drawable.radio_two, R.drawable.ent_television, R.drawable.ent_movies, R.drawable.ent_livestream }));
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Returns true to consume the home press without navigating anywhere.
		case android.R.id.home:

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onResume() {
		super.onResume();
		// Set on every resume, so the title comes back after another screen has changed it.
		getActivity().getActionBar().setTitle(barTitle);
	}

	/**
	 * Decodes at inSampleSize 1 and, after each OutOfMemoryError, retries with the size one
	 * higher. Example: failures at 1 and 2 lead to a decode at 3, which BitmapFactory treats as
	 * the nearest lower power of two. If a failure pushes the size to 33, the check at the loop
	 * top breaks out and null is returned.
	 */
	private static Bitmap decodeResource(Resources res, int resId) {
		Bitmap b = null;
		// Try to decode bitmap with inSampleSize 1
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 1;
		boolean recoverableOOM;
		do {
			if (o.inSampleSize > 32) {
				break;
			}
			recoverableOOM = false;
			try {
				b = BitmapFactory.decodeResource(res, resId, o);
				Log.d("TAG_LOG", "Decoded successfully for sampleSize "
						+ o.inSampleSize);
			} catch (OutOfMemoryError e) {
				recoverableOOM = true;
				Log.e("TAG_LOG",
						"outOfMemoryError while reading file for sampleSize "
								+ o.inSampleSize + " retrying with higher value");
				// retry with higher value
				o.inSampleSize++;
			}
		} while (recoverableOOM);
		return b;
	}
}
