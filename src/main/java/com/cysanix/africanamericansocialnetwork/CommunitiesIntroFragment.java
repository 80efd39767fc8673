/*
 * Introduces the communities feature with a two-page image pager whose header image, title and
 * description follow the page being scrolled. Three parallel static arrays supply each page's
 * image, title and text by page index. The follow button goes to the communities list through
 * MainActivity when the user is logged in, or to Login otherwise. The options menu mirrors
 * CommunitiesFragment's community actions, and a helper decodes drawables at growing sample sizes
 * after out-of-memory failures.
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

public class CommunitiesIntroFragment extends Fragment {

    ViewPager viewPager;
    String barTitle;
    ImageView header_imageview;
    TextView label_title,label_sub_title,label_bottom_sub_title;
    Button profile_btn_follow,store_btn_get_started;
    View rootView;
    private ViewPager mPager;
    public static final String EXTRA_IMAGE = "extra_image";
    /**
     * These three arrays must stay the same length, because onPageScrolled indexes all of them
     * with the same page position.
     */
    public static final int[] arrayOfImages= {R.drawable.community_front1, R.drawable.community_front};
    public static final String[] arrayOfTitles = {"Group Organization","Family"};
    public static final String[] arrayOfDescriptions = {"Think as collective unit. Post, Stream, Broadcast and Chat with your group. We provide you with tools to engage with your target audience.",
            "The center of the black community is the family. Devotion and commitment from family builds a stronger and healthy community."};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        barTitle = "Groups & Communities";
        // The title is set once here when the view is built; onResume does not set it again.
        getActivity().getActionBar().setTitle(barTitle);
        View rootView = inflater.inflate(R.layout.fragment_communities_intro, container, false);
        header_imageview = (ImageView)rootView.findViewById(R.id.header_imageview);
        label_title = (TextView)rootView.findViewById(R.id.label_title);
        label_bottom_sub_title = (TextView)rootView.findViewById(R.id.label_bottom_sub_title);
        profile_btn_follow = (Button)rootView.findViewById(R.id.profile_btn_follow);
        profile_btn_follow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(new MyUtilities().isLoggedIn(getActivity())){
                    ((MainActivity) getActivity()).callCommunitiesFragment();
                }else{
                    startActivity(new Intent(getActivity(), Login.class));
                }
            }
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The pager's adapter and the header both use arrayOfImages, so the page images and header
        // images come from one list.
        ImagePagerAdapterBlock adapter = new ImagePagerAdapterBlock(getActivity(), arrayOfImages);
        viewPager.setAdapter(adapter);
        CirclePageIndicator circleIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        circleIndicator.setViewPager(viewPager);
        // The radius is given in dp and scaled to pixels. For example, at density 2.0 a radius of
        // 6 becomes 12 pixels.
        final float density = getResources().getDisplayMetrics().density;
        circleIndicator.setFillColor(0xFFFF7B33);
        circleIndicator.setStrokeColor(0xFFFFFFFF);
        circleIndicator.setStrokeWidth(1);
        circleIndicator.setRadius(6*density);

        // Page events are received through the indicator, which setViewPager has bound to the
        // pager.
        circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a swipe from page 0 to page 1, position stays 0 until page 1 settles, so
                // the header switches only when the new page fully arrives.
                header_imageview.setImageResource(arrayOfImages[position]);
                label_title.setText(""+arrayOfTitles[position]);
                label_bottom_sub_title.setText(""+arrayOfDescriptions[position]);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }});
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item ) {
        switch ( item.getItemId()) {
            // Search has no body of its own and falls through to the create-new branch, acting
            // like create-new.
            case R.id.search:
            case R.id.action_community_create_new:
                if(new MyUtilities().isLoggedIn(getActivity())){
                    startActivity(new Intent(getActivity(), PostCommunity.class));
                }else{
                    startActivity(new Intent(getActivity(), Login.class));
                }
                return true;
            // A logged-in user's click is consumed without opening any screen.
            case R.id.action_community_manage:
                if(!new MyUtilities().isLoggedIn(getActivity())){
                    startActivity(new Intent(getActivity(), Login.class));
                }
                return true;
            case R.id.community_create_new:
                if(new MyUtilities().isLoggedIn(getActivity())){
                    startActivity(new Intent(getActivity(), PostCommunity.class));
                }else{
                    startActivity(new Intent(getActivity(), Login.class));
                }
                return true;
            case R.id.community_manage:
                if(new MyUtilities().isLoggedIn(getActivity())){
                    startActivity(new Intent(getActivity(), CommunityManage.class));
                }else{
                    startActivity(new Intent(getActivity(), Login.class));
                }
                return true;
            // The same fixed help number is dialed directly with ACTION_CALL, which needs the
            // CALL_PHONE permission.
            case R.id.community_help:
                String num = "15555550100";
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+num));
                startActivity(callIntent);
                return true;
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.communities_manage, menu);
    }

    // Decodes a drawable, raising the sample size after each out-of-memory failure
    private static Bitmap decodeResource( Resources res, int resId ) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Tries sample sizes 1, 2, 3 and so on up to 32, each giving a smaller bitmap. If every
        // attempt runs out of memory, the loop ends and null is returned.
        while ( options.inSampleSize <= 32 ) {
            try {
                bitmap = BitmapFactory.decodeResource( res, resId, options );
                Log.d( "TAG_LOG", "Decoded successfully for sampleSize " + options.inSampleSize );
                break;
            } catch ( OutOfMemoryError outOfMemoryError ) {
                Log.e( "TAG_LOG", "outOfMemoryError while reading file for sampleSize "
                        + options.inSampleSize +
                        " retrying with higher value" );
                options.inSampleSize++;
            }
        }
        return bitmap;
    }

    @Override
    public void onResume(){
        super.onResume();}
}
