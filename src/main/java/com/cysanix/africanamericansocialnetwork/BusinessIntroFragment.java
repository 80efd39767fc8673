/*
 * Shows the Businesses intro screen: a swipeable image pager with a dot indicator, a header image
 * and text that follow the current page, and a button that leads either to business categories or
 * to login. The image, title and description arrays share one index, so the pager position picks
 * the matching entry from each. The shared login preferences are read once in onCreateView to
 * decide whether to fetch a full-screen ad. The options menu offers add and manage actions, each
 * gated by the same login check. onResume puts the title chosen in onCreateView on the action bar.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The host activity must be a MainActivity, because the follow button and the add menu action cast
 * getActivity() to it.
 */
public class BusinessIntroFragment extends Fragment {

	ImageView header_imageview;
	
	TextView label_title;
	TextView label_sub_title;
	TextView label_bottom_sub_title;
	
	
	Button profile_btn_follow;
	Button store_btn_get_started;
	
	
	ViewPager viewPager;
	View rootView;
	
	/**
	 * Name of the shared-preferences file; the RemoveAds key is read from it.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String myaccess;
	
	String barTitle;
	
    @Override    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Without this call the framework never calls onCreateOptionsMenu, so the custom_items
    	// menu would not appear.
    	setHasOptionsMenu(true);
    	
    	// Stored in a field so that onResume, which runs after onCreateView, can set it as the
    	// action bar title.
    	barTitle = "Businesses";
    	
    	
    	
        View rootView = inflater.inflate(R.layout.fragment_businesses_intro, container, false);

    	
        preferences = getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);

        header_imageview = (ImageView) rootView.findViewById(R.id.header_imageview) ;
        label_title = (TextView) rootView.findViewById(R.id.label_title) ;
        label_bottom_sub_title = (TextView) rootView.findViewById(R.id.label_bottom_sub_title) ;        
        profile_btn_follow = (Button) rootView.findViewById(R.id.profile_btn_follow) ;
        
        
        
        // Logged-in users go straight to business categories; anyone else is sent to the Login
        // activity instead.
        profile_btn_follow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

	            if ((new MyUtilities().isLoggedIn(getActivity())))		           
	          
		            ((MainActivity) getActivity()).callBusinessCategoriesFragment() ;

	            else
	            	startActivity(new Intent(getActivity(), Login.class));            	
	            					
			}
		});
        
        
        
        
        



        viewPager = (ViewPager) rootView.findViewById(R.id.pager) ;
        // The adapter receives the same image array that the page listener indexes, which ties the
        // pager's pages to the header and text updates.
        ImagePagerAdapterBlock adapter = new ImagePagerAdapterBlock(getActivity(),arrayOfImages) ;
	    viewPager.setAdapter(adapter) ;
	

	    CirclePageIndicator circleIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
	    circleIndicator.setViewPager(viewPager);
	    // Converts the indicator radius from dp to pixels; for example, a density of 2.0 gives 6 ×
	    // 2.0 = 12 px.
	    float density = getResources().getDisplayMetrics().density;
	    circleIndicator.setFillColor(0xFFFF7B33);
	    circleIndicator.setStrokeColor(0xFFFFFFFF);
	    circleIndicator.setStrokeWidth(1.0f);
	    circleIndicator.setRadius(6.0f * density);	      

	    // The listener is set on the indicator rather than the pager, because the indicator has
	    // taken over the pager's page-change callbacks through setViewPager.
	    circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
		          
	        @Override 
	        public void onPageScrollStateChanged(int state) {
	        }
	
	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        	
	        	// This runs on every scroll frame, and position is the page on the left while a
	        	// drag is in progress. As a result, the header and labels switch as soon as a new
	        	// page becomes the left-most one. All three arrays must therefore keep the same
	        	// length and order, or a position can go out of range or show the wrong text.
	        	header_imageview.setImageResource(arrayOfImages[position]);
	        	label_title.setText(""+arrayOfTitles[position]);
		        label_bottom_sub_title.setText(""+arrayOfDescriptions[position]);
	            
	        }
	
	        @Override
	        public void onPageSelected(int position) {	         
	        }
	
	    });
	    
	    //Ads
	    if(!preferences.getString("RemoveAds", "").trim().equals("true"))
	    {
			// Declared final so that the anonymous listener below can call display on it.
			final MMInterstitial interstitial = new MMInterstitial(getActivity());
			MMRequest request = new MMRequest();
			request.setEthnicity("BLACK");
			request.setPolitics("REPUBLICAN");
            interstitial.setMMRequest(request);		            
            interstitial.setApid(""+new Globals().MMBannerInterstitial_Code);
            interstitial.setListener(new RequestListener.RequestListenerImpl(){
			    @Override
			    public void requestCompleted(MMAd ad) {
			        // MMAd has already been loaded, display without delay
			        interstitial.display();			        
			    }
			});
			// The fetch completes asynchronously, and the ad is shown only through
			// requestCompleted.
			interstitial.fetch();
	    }


        return rootView;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The Up/Home item is consumed without any action, so it does nothing on this screen.
            case android.R.id.home:
               
                return true;
                
            case R.id.search:
            	return super.onOptionsItemSelected(item);
            	
            	
               

            // A logged-in user sees an informational alert from MainActivity rather than an add
            // form; a user who is not logged in is sent to Login.
            case R.id.action_add:
           
            	if ((new MyUtilities().isLoggedIn(getActivity())))
            	{
            		((MainActivity) getActivity()).showAlert("You can only manage your business via the mobile app. \n\nTo add your business to this mobile directory, visit our website at www.business-directory.example.\n\nContact (555) 010 0000 for details.");	            		
            	} 
            	else  
	                startActivity(new Intent(getActivity(), Login.class));
            	
            	
            	return true;
            	
            // The Toast appears on every tap, before the login check decides where to go next.
            case R.id.action_manage:
                     
            	Toast.makeText(getActivity(), "Manage", Toast.LENGTH_SHORT).show();
            	
	            if ((new MyUtilities().isLoggedIn(getActivity()))) {
	    		    // The tabname extra tells BusinessManage which section it was opened from.
	    		    startActivity(new Intent(getActivity(), BusinessManage.class).putExtra("tabname", "Businesses"));            		
	            } 
	            else
	            	startActivity(new Intent(getActivity(), Login.class));
	            
            	
            	return true;
                
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override 
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  	 
    	super.onCreateOptionsMenu(menu, inflater);
        // Inflated after the superclass call, so these items are added to whatever the menu
        // already holds.
        inflater.inflate(R.menu.custom_items, menu);    
    }

    
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	getActivity().getActionBar().setTitle(barTitle) ;
    	
    }
    

    public static final String EXTRA_IMAGE = "extra_image"; 
    
    /**
     * Decodes a drawable and retries with a larger sample size each time an OutOfMemoryError
     * occurs. The size grows 1, 2, 3 and so on up to 32, and each step makes the decoder read
     * fewer pixels. For example, if decoding fails at sizes 1 and 2, the bitmap comes back decoded
     * at size 3. If every size up to 32 fails, the loop ends and null is returned.
     */
    private static Bitmap decodeResource(Resources resources, int id) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        while (options.inSampleSize <= 32) {
            try {
                bitmap = BitmapFactory.decodeResource(resources, id, options);
                Log.d("TAG_LOG", "Decoded successfully for sampleSize " + options.inSampleSize);
                // Leaves the loop on the first successful decode, so the smallest sample size that
                // works is the one kept.
                break;
            } catch (OutOfMemoryError outOfMemoryError) {
                // If an OutOfMemoryError occurred, retry with the next inSampleSize value
                Log.e("TAG_LOG", "outOfMemoryError while reading file for sampleSize " + options.inSampleSize
                        + " retrying with higher value");
                options.inSampleSize++;
            }
        }

        return bitmap;
    }
    
    private ViewPager mPager;
    /**
     * Drawable IDs for each pager page; index i lines up with the title and description at the
     * same index.
     */
    public static final int[] arrayOfImages = new int[]{		            
            R.drawable.business_front,
            R.drawable.business_front1,
            R.drawable.business_front2,
            R.drawable.business_front3,
            R.drawable.business_front4,
            R.drawable.business_front5,
            R.drawable.business_front6,
            R.drawable.business_front7,
            R.drawable.business_front8,
            R.drawable.business_front9,
            R.drawable.business_front10
    };	
    /**
     * Titles shown in label_title for the page at the same index.
     */
    public static final String[] arrayOfTitles = new String[]{		            
        "Search Your Proximity",
        "Your Key to Success",
        "List your Business",
        "Collaborate",
        "You the Professional",
        "Dedication",
        "Pencil Your Ideas",
        "A Better Future",
        "Strength & Pride",
        "Customer Service",
        "We Auto Promote"
	};       
    /**
     * Descriptions shown in label_bottom_sub_title for the page at the same index.
     */
    public static final String[] arrayOfDescriptions = new String[]{		            
        "Find businesses located nearest to you. We bring businesses to you via your mobile geo location. All at your finger tips, you just have to look :)",
        "We provide you with tools and the customers to help you succeed. Your personal and business success brings economic growth to the community. ", 
        "List and manage your Businesses from anywhere. We have customers reaching out to you. Increase your sales even when starting up.",
        "Aggregate your thoughts, share opinions with like minded professionals. We provide you will tools to collaborate on the best ideals for economic success.",
        "Don't forget who you are, the professional. Caring for your clients promotes & creates opportunities, wealth, social and economic power.",
        "Be the master at anything you do. Your customers will be full of rewards. After all you are for the community.",
        "Don't forget the power of your own mind. Organize and execute your thoughts to become successful. We believe in you :)",
        "Hoping for a better tomorrow? We provide you with business and marketing loans to help your business grow.",
        "Let your customers see the value and professional expertise you bring to the table. Good customer support is the key to individual and economic success. ",
        "Put that smile on your customer's face when we send them walking thru your business doors. We promote for you so you can focus on your business.",
        "We auto promote your business, product or service on other partner networks, web, mobile & social. Make $5.00 per business referral, $0.05 per mobile user."
	};
    
}
