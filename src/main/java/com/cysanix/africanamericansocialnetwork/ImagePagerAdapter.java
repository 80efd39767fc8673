/*
 * Feeds a ViewPager with one video page followed by image pages. Position 0 gets a single
 * VideoView, built lazily and kept in a field. Every later position gets a new ImageView showing
 * the drawable at the same index of GalImages. The page count is the array length, so GalImages[0]
 * is never drawn. The video first tries a raw resource looked up by name and falls back to a
 * network URI if that throws. Its prepared and completion listeners start playback only while the
 * login preferences have no PLAYED_HOME_VIDEO value, then store "true", so it autoplays at most
 * once while that flag stays stored.
 */
package com.cysanix.africanamericansocialnetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

public class ImagePagerAdapter extends PagerAdapter {
	   /**
	    * Opened on the login data file in the constructor; read and written by the video playback
	    * listeners.
	    */
	   SharedPreferences preferences;
	    String myaccess;
	    private static String logindatafile = "mySharedLoginDataFile";
	/**
	 * Created on the first request for page 0 and reused afterwards, so each later instantiation
	 * of page 0 reconfigures the same view.
	 */
	private VideoView video_view;
	private MediaController mediaController = null;
		   
	    /**
	     * Replaced by the constructor's argument; only its length and its entries from index 1
	     * upward are used.
	     */
	    int[] GalImages = new int[] {  
	   	      R.drawable.icon_72,

	   	   };  
	    Context context; 
	    
	    ImagePagerAdapter(Context context, int[] GalImages) { 
	    		   this.context = context; 
	    		   this.GalImages = GalImages;
	    		   // Mode 0 is private mode. The preferences must be ready before any page is
	    		   // built, because the video listeners read them.
	    		   this.preferences = context.getSharedPreferences(logindatafile, 0);
	    
	    } 
	   
	    @Override
	    public int getCount() { 
	       // Includes the video page: with an array of 3, page 0 is the video and pages 1 and 2
	       // show GalImages[1] and GalImages[2].
	       return GalImages.length; 
	    } 
	   
	    @Override 
	    public boolean isViewFromObject(View v, Object obj) { 
	    	Log.i("VIDEOOBJ ", "VIEW"+obj);
	    	// Page keys are the views themselves, so identity comparison matches a page to its
	    	// view.
	    	if (obj instanceof VideoView) {
	    		return v == ((VideoView)obj);
	    	} else {
	    		return v == ((ImageView)obj);
	    	}
	      
	    } 
	    
	    
	    @Override 
	    public Object instantiateItem(ViewGroup container, int position) { 
	    	
	    	  View mView = null;

	    	    Log.w("VIDEO POS ", " "+position);
	    	    
	        if (position == 0) { 
	        	String iurl = "http://media.example/media/videos/cellphone.mp4";
	 		   Uri video = Uri.parse(""+iurl);	 	
	        	
	            // The MediaController is created together with the VideoView, so both exist from
	            // here on.
	            if (video_view == null) {
	            	video_view = new VideoView(context);
	            	 mediaController = new MediaController(context);
		        }
	    	      
	    	    mediaController.setAnchorView(video_view);  
	    	   
	    	    //Set media controller object for a video view
	    	    video_view.setMediaController(mediaController);
	    	    		  

	            try{
	        	    
	 		    //set the uri for the video view
	        	    int id = this.getRawResIdByName("cellphone");
	        	    video_view.setVideoURI(Uri.parse("android.resource://" + context.getPackageName() + "/" + id));
	        	   
	        	    } catch(Exception e){
	        	     Log.e("Error", e.getMessage());
	        	     e.printStackTrace();
	        	     // Fallback: play the network URI parsed above instead of the packaged
	        	     // resource.
	        	     video_view.setVideoURI(video);
	        	    }
	        	    

	        	    //Request focus (optional)
	 		    video_view.requestFocus();
	 		    // Stops playback on any player error; returning false means the error is not
	 		    // reported as handled.
	 		    video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() { 
 		          public boolean onError(MediaPlayer m, int what, int extra) { 
 		              Log.i("VIDEO ERROR ", "VIDEO ERROR"+m.getCurrentPosition());
 		               	video_view.stopPlayback();
			               
 		              return false; 
 		           } 
 		          }); 
	        	    video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { 

	        		      public void onPrepared(MediaPlayer mp) { 
	        		    	  
	        		    	  // An empty or blank flag means the video has not autoplayed yet.
	        		    	  // Once playback starts, "true" is committed, so later prepares leave
	        		    	  // the video stopped.
	        		    	  if (preferences.getString("PLAYED_HOME_VIDEO", "").trim().equals(""))
	        		    	  {
	        		    		  
	        		    		  video_view.start();
	        		    		  	 	
	        		        		SharedPreferences.Editor editor = preferences.edit();
	        		    		  
	        		    		  editor.putString("PLAYED_HOME_VIDEO", "true");
	        		    		  editor.commit();  
	        		    		  
	        		    	  }
	        		      } 
	        		      }); 
	        	    
	        	    video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 

	         		      public void onCompletion(MediaPlayer mp) { 
	        		    	  
	         		    	  // Repeats the prepare check, so completion restarts the video only
	         		    	  // while the flag is still unset.
	         		    	  if (preferences.getString("PLAYED_HOME_VIDEO", "").trim().equals(""))
		        		    	  {
		        		    		  
		        		    		  video_view.start();
		        		    		  	 	
		        		        		SharedPreferences.Editor editor = preferences.edit();
		        		    		  
		        		    		  editor.putString("PLAYED_HOME_VIDEO", "true");
		        		    		  editor.commit();  
		        		    		  
		        		    	  }
	        		    	  
	        		    	  
	        		      } 
	        		      }); 
	            
	        	    ((ViewPager) container).addView(video_view, 0);
	        	    // Returned as the page key so isViewFromObject and destroyItem can match it.
	        	    mView = video_view;
	        	    } 
	        	    else 
	        	    { 
	        	        // Moving to an image page stops the shared video if it was ever built.
	        	        if (video_view !=null){
	            		video_view.stopPlayback();
	        	                 
	        	        }
	        	        
	            ImageView imageView = new ImageView(context); 
	            mView = (View) imageView; 
	     
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); 
	            
	            
	            
	            	// The index matches the page position directly, so page 1 shows GalImages[1].
	            	imageView.setImageBitmap(decodeResource(context.getResources(), 
	                    GalImages[position])); 
	     
	           
	            ((ViewPager) container).addView(imageView, 0); 
	        	    } 
	        	    
	        	    return (mView);
	    } 
	   
	    @Override 
	    public void destroyItem(ViewGroup container, int position, Object object) { 
	    	// Page 0 always holds the VideoView and other pages hold ImageViews, so the position
	    	// picks the cast.
	    	if (position == 0)
	    	{    ((ViewPager) container).removeView((VideoView) object);
	    	} else {
	    		((ViewPager) container).removeView((ImageView) object); 
	    	}
	    } 
	    
	    /**
	     * Resolves a raw resource by name in this app's package; the id feeds the android.resource
	     * URI built in instantiateItem.
	     */
	    public int getRawResIdByName(String resName) 
	    {
	        
	    	String pkgName = context.getPackageName();
	        // Return 0 if not found.
	        int resID = context.getResources().getIdentifier(resName, "raw", pkgName);
	        Log.i("AndroidVideoView", "Res Name: "+ resName +"==> Res ID = "+ resID);
	        return resID;
	        
	    }
	    
	    /**
	     * Decodes a drawable, raising inSampleSize by one after each OutOfMemoryError. It tries
	     * sizes 1 through 32 and returns null if all fail. Example: a failure at size 1 retries at
	     * 2, which roughly halves each dimension.
	     */
	    private static Bitmap decodeResource(Resources res,int resId) 
	    { 
	        Bitmap bitmap = null; 
	        BitmapFactory.Options options = new BitmapFactory.Options(); 
	        options.inSampleSize = 1; 
	        while(options.inSampleSize <=32){ 
	            try { 
	                bitmap = BitmapFactory.decodeResource(res, resId, options); 
	                Log.d("TAG_LOG", "Decoded successfully for sampleSize "+options.inSampleSize); 
	                break; 
	            } catch(OutOfMemoryError outOfMemoryError) { 
	                 Log.e("TAG_LOG", "outOfMemoryError while reading file for sampleSize "+options.inSampleSize +" retrying with higher value");
	                options.inSampleSize++; 
	            } 
	        } 
	        return bitmap; 
	    } 
	    
}
