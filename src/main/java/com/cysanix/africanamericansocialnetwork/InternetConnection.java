/*
 * Reports whether the device has a network link that is connected or still connecting.
 */
package com.cysanix.africanamericansocialnetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {
	public static boolean checkNetworkConnection(Context ctx)
	{
	boolean network=false, wifi=false, mobile=false;

	ConnectivityManager cm=(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

	try{
	  // A null manager throws here and is caught below, leaving every flag false. A null active
	  // network returns false at once.
	  NetworkInfo ni=cm.getActiveNetworkInfo();
	  if (ni==null) return false;

	  network=ni.isConnectedOrConnecting();

	  ni=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	  if (ni!=null) wifi=ni.isConnectedOrConnecting();

	  ni=cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	  if (ni!=null) mobile=ni.isConnectedOrConnecting();

	}catch(NullPointerException npe)
	{System.out.println(npe.getMessage());}

	// True if the active network, Wi-Fi or mobile is connected or connecting.
	return (network || wifi || mobile);
	}
}
