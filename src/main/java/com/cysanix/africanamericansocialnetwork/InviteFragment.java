/*
 * Shows an invite screen whose share button opens a Google+ share dialog. The dialog carries fixed
 * promotional text and a store link whose referrer holds a code built from the logged-in user's
 * ID. The user ID is read from the login preferences when the view is created, so the button uses
 * the value current at that time.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.plus.PlusShare;

public class InviteFragment extends Fragment {

	String User_ID; 
	String myaccess;
	SharedPreferences preferences;
	Button plus_share;
	String barTitle;
	public static String logindatafile = "mySharedLoginDataFile";
	Button twitter_share;
	public InviteFragment() {
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        barTitle = "Invite";
        View rootView = inflater.inflate(R.layout.fragment_invite, container, false);
        
        this.preferences = getActivity().getSharedPreferences(logindatafile, 0);
		// Empty when no user is stored, which leaves only the fixed prefix and suffix in the
		// referral code.
		User_ID = preferences.getString("User_ID", "");

		  plus_share  = (Button)rootView.findViewById(R.id.share_button);
		  plus_share.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			 // The referral code is URI-encoded before it is appended as the referrer query value.
			 Intent shareIntent = new PlusShare.Builder(getActivity())
		        .setType("text/plain")
		        .setText("Download the CysaNix App! #BlackOwned #BlackTradeLines #BlackTwitter")
		        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.cysanix.africanamericansocialnetwork&referrer=" +
                Uri.encode("RefCode=Ax1"+User_ID+"54")))
		        .getIntent();

				// Launched for a result with request code 0.
				startActivityForResult(shareIntent, 0);
			
		}

    });
		
		  
        
        return rootView;
    }
    
    @Override
    
    public void onResume() {
    	
    super.onResume();
    
    // The title set in onCreateView is reapplied each time the fragment resumes.
    getActivity().getActionBar().setTitle(barTitle);
    
    }
    
    
}
