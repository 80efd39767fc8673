/*
 * Shows a stores landing screen: a pager of four drawable slides with a circle indicator, whose
 * scroll callback copies the image, title and description at the same index from three parallel
 * arrays into the header views. A button hands off to the host MainActivity's callDisplayStores.
 * The stores_manage menu routes store actions, most of them checking the login state through
 * MyUtilities and opening either the target activity or Login. onResume applies the action bar
 * title that onCreateView stores, and a static helper decodes a bitmap resource with growing
 * sample sizes when memory runs out.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

public class StoresFragment extends Fragment {
	ImageView header_imageview;
	Button profile_btn_follow;
	Button store_btn_get_started;
	ViewPager viewPager;
	View rootView;
	TextView label_title, label_sub_title, label_bottom_sub_title;
	public static final String  EXTRA_IMAGE = "extra_image";
	/**
	 * The three arrays are read at the same pager position, so they must keep the same length and
	 * order; a shorter titles or descriptions array would throw ArrayIndexOutOfBoundsException on
	 * the last slides.
	 */
	public static final int[] arrayOfImages = new int[]{
			R.drawable.stores_front,
			R.drawable.stores_front3,
			R.drawable.stores_front2,
			R.drawable.stores_front4
	};
	public static final String[] arrayOfTitles = new String[]{
			"Shop, Buy & Sell",
			"List your products",
			"We auto promote",
			"Recycle those dollars"
	};

	public static final String[] arrayOfDescriptions = new String[]{
			"Shop for your favorite products within the community. Shop mobile fast, secure and convenient. We bring it all on one network.",
			"List and manage your products, orders, customers and inventory from anywhere. Your customer service is at your fingertips while you increase sales.",
			"While advertising your products on social media is just a touch away. We help you  automatically advertise your products via our marketing and media outlets.",
			"Bring it all back within the community to create opportunities, wealth, social and economic power."
	};
	String barTitle;
	private ViewPager mPager;
	public StoresFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked.
		setHasOptionsMenu(true);
		barTitle = "Stores";


		// Declared locally, so the rootView field of the same name is left unassigned.
		View rootView = inflater.inflate(R.layout.fragment_stores, container, false);
		header_imageview = (ImageView ) rootView.findViewById(R.id.header_imageview);
		label_title = (TextView) rootView.findViewById(R.id.label_title);
		label_bottom_sub_title  = (TextView) rootView.findViewById(R.id.label_bottom_sub_title);
		profile_btn_follow = (Button) rootView.findViewById(R.id.profile_btn_follow);
		profile_btn_follow.setText("Start Shopping");
		// The click casts the host activity, so this fragment must live inside MainActivity or the
		// cast throws ClassCastException.
		profile_btn_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).callDisplayStores();
			}
		});

		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		ImagePagerAdapterBlock adapter = new ImagePagerAdapterBlock(getActivity(), arrayOfImages);
		viewPager.setAdapter(adapter);
		CirclePageIndicator circleindicator= (CirclePageIndicator)rootView.findViewById(R.id.indicator);

		//Set circle indicator radius
		circleindicator.setViewPager(viewPager);
		// Converts dp to pixels for the indicator: on a screen with density 2.0 the radius of 6
		// becomes 12 px.
		final float density = getResources().getDisplayMetrics().density;
		circleindicator.setFillColor(0xFFFF7B33);
		circleindicator.setStrokeColor(0xFFFFFFFF);
		circleindicator.setStrokeWidth(1);
		circleindicator.setRadius(6 * density);
		// The listener goes on the indicator rather than the pager because setViewPager makes the
		// indicator the pager's own listener, and it forwards the events on.
		circleindicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

				 // onPageScrolled fires repeatedly while dragging, with position being the left
				 // page of the pair in view, so swiping back from slide 2 to slide 1 switches the
				 // header to slide 1 at once.
				 header_imageview.setImageResource(arrayOfImages[position]);
				 label_title.setText("" + arrayOfTitles[position]);
				label_bottom_sub_title.setText("" + arrayOfDescriptions[position]);


			}
			@Override
			public void onPageSelected(int position) {
			}
		});


		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every handled case breaks to the final return true, marking the item consumed; unknown
		// ids go to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:

				break;
			case R.id.search:
				break;
			case R.id.action_store_create_new:
				// The login check picks between the store posting screen and the Login screen.
				if(new MyUtilities().isLoggedIn(getActivity())){
					startActivity(new Intent(getActivity(), PostStore.class));
				}else{
					startActivity(new Intent(getActivity(), Login.class));
				}
				break;
			// Same routing as action_store_create_new, so both menu ids lead to PostStore.
			case R.id.store_create_new:
				if(new MyUtilities().isLoggedIn(getActivity())){
					startActivity(new Intent(getActivity(), PostStore.class));
				}else{
					startActivity(new Intent(getActivity(), Login.class));
				}
				break;
			case R.id.store_manage:
				if(new MyUtilities().isLoggedIn(getActivity())){

					startActivity(new Intent(getActivity(), StoreManage.class));

				}else{
					startActivity(new Intent(getActivity(), Login.class));
				}
				break;
			case R.id.store_help:
				String phone = "15550001234";
				// ACTION_CALL places the call directly rather than opening the dialer, which
				// Android only allows with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
				break;
			case R.id.action_store_manage:
				if (!new MyUtilities().isLoggedIn(getActivity())) {
					startActivity(new Intent(getActivity(), Login.class));
				}
				break;
			case R.id.store_settings:
				// Logged-in users go to the payment setup screen, others to Login.
				if(new MyUtilities().isLoggedIn(getActivity())){
					startActivity(new Intent(getActivity(), StorePaymentSetup.class));
				}else{
					startActivity(new Intent(getActivity(), Login.class));
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.stores_manage, menu);

	}


	@Override
	public void onResume() {
		super.onResume();
		// barTitle is set in onCreateView, which the fragment lifecycle runs before onResume.
		getActivity().getActionBar().setTitle(barTitle);
	}



	/**
	 * Tries sample sizes 1, 2, 3 and so on up to 32, breaking out on the first decode that does
	 * not throw OutOfMemoryError; if all of them throw, the method returns null.
	 */
	private static Bitmap decodeResource(Resources res, int id) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
				while(options.inSampleSize <= 32) {
			try {
				bitmap = BitmapFactory.decodeResource(res, id, options);
				Log.d("TAG_LOG", "Decoded successfully for sampleSize " + options.inSampleSize);
				break;
			} catch(OutOfMemoryError outOfMemoryError) {
				Log.e("TAG_LOG", "outOfMemoryError while reading file for sampleSize "
						+ options.inSampleSize +" retrying with higher value");
				//Retry with higher value of sample size
				options.inSampleSize++;
			}
		}
		return bitmap;
	}

}
