/*
 * Shows the logged-in user's bank balance and credit balance, then shows a full-screen ad.
 * onCreateView reads User_ID from the login preferences. When a network is available it queues one
 * Volley GET for each balance, and each response callback writes its TextView. With no network it
 * opens the Nointernet screen instead, and the ad is fetched either way.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class BankFragment extends Fragment 
{
		// Store instance variables
		public static String logindatafile = "mySharedLoginDataFile";
		/**
		 * barTitle is set in onCreateView and read in onResume, which always runs after it.
		 */
		String barTitle,BankBalance,TolenBalance, myaccess;
		String User_ID;
		SharedPreferences preferences;
		TextView tolen_balance, bank_balance;
			
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		
		// Inflate the layout for this fragment
			barTitle = "Bank";
			View rootView = inflater.inflate(R.layout.fragment_bank, container, false);
					
			// User_ID falls back to "", which still sends a request with an empty UserID.
			preferences = getActivity().getSharedPreferences(logindatafile,Activity.MODE_PRIVATE);
			User_ID = preferences.getString("User_ID", "");
			
			bank_balance = (TextView) rootView.findViewById(R.id.bank_balance);
			tolen_balance = (TextView) rootView.findViewById(R.id.tolen_balance);
		
			if(!new MyUtilities().isNetworkAvailable(getActivity()))
			{
				startActivity(new Intent(getActivity(), Nointernet.class));
		
			
			} else {
						
						// The two requests are independent and may return in either order, because
						// each writes only its own TextView.
						getTolenBalance("");
						getBankBalance("");
			}
		
			
	
	        // The ad shows as soon as it has loaded, through the listener's requestCompleted.
	        MMInterstitial mmInterstitial = new MMInterstitial(getActivity());
			final MMInterstitial interstitial = mmInterstitial;
	        MMRequest request = new MMRequest();
	        interstitial.setMMRequest(request);
			
	    	interstitial.setApid(""+ Globals.MMBannerInterstitial_Code);
		    interstitial.setListener(new RequestListener.RequestListenerImpl() {
						@Override
						/**
						 * Called when a request to load ad successfully completes.
						 */
						public void requestCompleted(MMAd arg0) {
						interstitial.display();
						}
			});
		            
			interstitial.fetch();

			return rootView;
		}
		
		public void getBankBalance(String value) {
			 
			 String params   = "wsdl&method=getUserBankBalance&UserID=" + User_ID;
			 // The URL joins the service base, "android.cfc?" and the query, for example ending in
			 // "?wsdl&method=getUserBankBalance&UserID=42".
			 String urlstring = Globals.webservice_url_ipwet + "android.cfc?" + params;
			
						StringRequest strReq = new StringRequest(Request.Method.GET,  
							urlstring,
							new Response.Listener<String>() {
								@Override
			    		
							public void onResponse(String response) {
			    	        
			    	   	 // The body must be a bare decimal number; it is formatted in the device's
			    	   	 // default currency, so "1234.5" shows as "$1,234.50" in a US locale.
			    	   	 bank_balance.setText("" + NumberFormat.getCurrencyInstance().format(new BigDecimal(response.toString())));
			    	        
			    	        }
			    	}, new Response.ErrorListener()
			    	  { 
			    		  
			    		@Override
			    		public void onErrorResponse(VolleyError error) {
			    	  	   // On failure only a debug log is written, and the TextView keeps its
			    	  	   // layout text.
			    	  	   VolleyLog.d("TAG", "Error: " + error.getMessage());
			    		}
	    			});
					 
					 // Queued on the app-wide request queue; Volley delivers the callbacks on the
					 // main thread, so setText is allowed there.
					 AppController.getInstance().addToRequestQueue(strReq);

		}	 
		

		public void getTolenBalance(String value) {
			 
			 String params   = "wsdl&method=getUserCredits&UserID=" + User_ID;
			 String urlstring = Globals.webservice_url_ipwet + "android.cfc?" + params;
			
						StringRequest strReq = new StringRequest(Request.Method.GET,  
							urlstring,
							new Response.Listener<String>() {
								@Override
			    		
							public void onResponse(String response) {
			    	        
			    	   	 // Shown as a plain number prefixed with "t", with no currency formatting,
			    	   	 // so "250" shows as "t250".
			    	   	 tolen_balance.setText("t" + new BigDecimal(response.toString()));
			    	        
			    	        }
			    	}, new Response.ErrorListener()
			    	  { 
			    		  
			    		@Override
			    		public void onErrorResponse(VolleyError error) {
			    	  	   VolleyLog.d("TAG", "Error: " + error.getMessage());
			    		}
	    			});
	
					 
					 AppController.getInstance().addToRequestQueue(strReq);
	
		}	 
		
		@Override
		public void onResume() {
			super.onResume();
			getActivity().getActionBar().setTitle(barTitle);
		}
}
