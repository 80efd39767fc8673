/*
 * Shows an introduction to referrals as a swipeable pager of images, with a header image, title
 * and description that follow the pager, and a button that asks the host activity to open the
 * referrals screen. The three public arrays are parallel: one page index picks an image, a title
 * and a description. The page indicator is bound to the pager and passes scroll events on to the
 * listener that updates the header views.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

public class MyReferralsIntroFragment extends Fragment {
    String barTitle;

    View rootView;
    Button profile_btn_follow;
    Button store_btn_get_started;
    TextView label_title;
    TextView label_sub_title;
    TextView label_bottom_sub_title;
    ImageView header_imageview;
    ViewPager viewPager;
    private ViewPager mPager;
    public static final String EXTRA_IMAGE = "extra_image";
    /**
     * Parallel to arrayOfTitles and arrayOfDescriptions; the scroll listener indexes all three
     * with one position, so they must keep the same length.
     */
    public static final int[] arrayOfImages = new int[]{
            R.drawable.referral_front,
            R.drawable.referral_front1
    };
    public static final String[] arrayOfTitles= new String[]{
            "Tell Everyone!",
            "Investment & Growth"
    };
    public static final String[] arrayOfDescriptions= new String[]{
            "Refer your family and friends. Get $5.00 for every business you refer and $0.05 for every user. We are the network that pays you just to be part of it :) ",
            "We want growth together as a community. Invest in your community and we cut the checks. Success for everyone, after all it's your community :)"
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fixed title, applied to the action bar in onResume.
        barTitle = "My Referrals";
        final View rootView = inflater.inflate(R.layout.fragment_myreferrals_intro,
                container, false);
        header_imageview =(ImageView)rootView.findViewById(R.id.header_imageview);
        label_title=(TextView)rootView.findViewById(R.id.label_title);
        label_bottom_sub_title=(TextView)rootView.findViewById(R.id.label_bottom_sub_title);
        profile_btn_follow =(Button)rootView.findViewById(R.id.profile_btn_follow);
        // The host activity must be a MainActivity, since the click handler casts to it to switch
        // screens.
        profile_btn_follow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).callMyreferralsFragment();
            }
        });
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // The adapter gets only the image ids; the text for each page comes from the listener
        // below.
        ImagePagerAdapterBlock mAdapter = new ImagePagerAdapterBlock(getActivity(), arrayOfImages);
        viewPager.setAdapter(mAdapter);
        CirclePageIndicator circleIndicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
        // The indicator now follows the pager, and page listeners are set on the indicator, which
        // forwards the pager's events.
        circleIndicator.setViewPager(viewPager);

        final float density = getResources().getDisplayMetrics().density;
        circleIndicator.setFillColor(0xFFFF7B33);
        circleIndicator.setStrokeColor(0xFFffffff);
        circleIndicator.setStrokeWidth(1f);
        // The radius is in pixels, so 6 is scaled by screen density, e.g. 12 pixels at density
        // 2.0.
        circleIndicator.setRadius(6 * density);

        circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly while swiping, with position being the page at the left edge,
                // so the header keeps showing the page being left until the next one is fully in
                // view.
                header_imageview.setImageResource(arrayOfImages[position]);
                label_title.setText(""+arrayOfTitles[position]);
                label_bottom_sub_title.setText(""+arrayOfDescriptions[position]);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(barTitle);
    }


    /**
     * Decodes a drawable, retrying after an OutOfMemoryError with a larger sample size: attempts
     * use 1, 2, 3 and so on up to 32 and stop at the first success. If every attempt fails, null
     * is returned.
     */
    private static Bitmap decodeResource(Resources resources, int id) {
        Bitmap bitmap = null;

        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        boolean success = false;
        while(!success && sampleSize <= 32) {
            try {
                bitmap = BitmapFactory.decodeResource(resources, id, options);

                Log.d("TAG_LOG", "Decoded successfully for sampleSize "+sampleSize);
                success = true;
            } catch(OutOfMemoryError outOfMemoryError) {
                Log.e("TAG_LOG","outOfMemoryError while reading file for sampleSize "+sampleSize+" retrying with higher value");
                // Fresh options for each attempt, so only the sample size differs from the
                // previous try.
                options = new BitmapFactory.Options();
                options.inSampleSize = ++sampleSize;
            }
        }



        return bitmap;
    }


}
