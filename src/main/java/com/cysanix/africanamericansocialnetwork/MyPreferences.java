/*
 * Wraps the "mySharedLoginDataFile" preferences with plain string reads and writes, plus
 * comma-separated lists for favorites and background business alerts. Each list lives under the
 * key Key + Tabname. Saving appends a value only if it is not already present, and deleting
 * rebuilds the list without it. One editor is created in the constructor and reused, and each
 * write commits it synchronously.
 */
package com.cysanix.africanamericansocialnetwork;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences {
	private static final String logindatafile = "mySharedLoginDataFile";
	private SharedPreferences appSharedPrefs;
	/**
	 * Created once and shared by every save and delete; commit() writes its pending changes before
	 * returning.
	 */
	private SharedPreferences.Editor prefsEditor;
	
	public MyPreferences(Context context) {
		this.appSharedPrefs = context.getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}
	
	public String getPref(String Key,String defaultText) {
		return appSharedPrefs.getString(Key, defaultText); 
	}

	public void savePref(String Key, String text) {
		prefsEditor.putString(Key, text);
		prefsEditor.commit();
	}

	public String getPrefFavorites(String Key,String defaultText,String Tabname) {
		// The key is the plain concatenation, so Key "A" with Tabname "B" reads "AB".
		String mykey=Key.concat(Tabname);
		return appSharedPrefs.getString(mykey,defaultText); 
	}

	/**
	 * Appends only when the value is not already present. For example, "1,2" plus "3" becomes
	 * "1,2,3", while "1,2" plus "2" stays unchanged. With nothing stored, the value becomes the
	 * whole list.
	 */
	public void savePrefFavorites(String Key, String text,String Tabname) {
		String mykey=Key.concat(Tabname).toString();
		String existOrders = appSharedPrefs.getString(mykey,"");
		if (existOrders.length() !=0) {
			boolean exist=false;
			String[] array_existOrders = existOrders.split(",");
			for (int i = 0; i< array_existOrders.length; i++) {
				
				if (array_existOrders[i].equals(text)) {
					exist=true;
					break;
				}
			}
			if (!exist) {
				prefsEditor.putString(mykey, existOrders +","+ text.toString());
				prefsEditor.commit();
			}
		}
		else {
			existOrders=text.toString();
			prefsEditor.putString(mykey, existOrders);
			prefsEditor.commit();
			
		}
		
	}
	/**
	 * Removes a value by rebuilding the list without it. For example, removing "2" from
	 * "1,2,3" gives "1,3". A list with one entry has the value itself removed, so "5" becomes "".
	 */
	public void deletePrefFavorites(String Key, String text,String Tabname) {
		String mykey=Key.concat(Tabname).toString();
		String existOrders = appSharedPrefs.getString(mykey,"");
		String newOrders ="";
		String[] array_existOrders = existOrders.split(",");
		if (array_existOrders.length == 1) {
			newOrders = existOrders.toString().replace(text,"");
			
		} else if (array_existOrders.length == 2) {
			newOrders = removeEntry(array_existOrders, text);
			
		} else {
			newOrders = removeEntry(array_existOrders, text);
			
		}
		prefsEditor.putString(mykey, newOrders.toString());
		prefsEditor.commit();
		
	}
	/**
	 * Drops every entry equal to text and joins the rest with single commas, without a leading
	 * comma. For example, ["1","2","1"] without "1" gives "2", and removing the only value gives
	 * "".
	 */
	private static String removeEntry(String[] entries, String text) {
		StringBuilder sb = new StringBuilder();
		for (String entry : entries) {
			if (!entry.equals(text)) {
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append(entry);
			}
		}
		return sb.toString();
	}
	public String getPrefBackGroundBusinessAlerts(String Key,String defaultText,String Tabname) {
		String mykey=Key.concat(Tabname);
		return appSharedPrefs.getString(mykey,defaultText); 
		
	}
	/**
	 * Follows the same add-if-absent rule as savePrefFavorites, applied to the key Key + Tabname
	 * passed here.
	 */
	public void savePrefBackGroundBusinessAlerts(String Key, String text,String Tabname) {
		String mykey=Key.concat(Tabname).toString();
		String existOrders = appSharedPrefs.getString(mykey,"");
		if (existOrders.length() !=0) {
			boolean exist=false;
			String[] array_existOrders = existOrders.split(",");
			for (int i = 0; i< array_existOrders.length; i++) {
				
				if (array_existOrders[i].equals(text)) {
					exist=true;
					break;
				}
			}
			if (!exist) {
				prefsEditor.putString(mykey, existOrders +","+ text.toString());
				prefsEditor.commit();
			}
		}
		else {
			existOrders=text.toString();
			prefsEditor.putString(mykey, existOrders);
			prefsEditor.commit();
			
		}
		
	}
	/**
	 * Follows the same one-entry and rebuild rules as deletePrefFavorites.
	 */
	public void deletePrefBackGroundBusinessAlerts(String Key, String text,String Tabname) {
		String mykey=Key.concat(Tabname).toString();
		String existOrders = appSharedPrefs.getString(mykey,"");
		String newOrders ="";
		String[] array_existOrders = existOrders.split(",");
		if (array_existOrders.length == 1) {
			newOrders = existOrders.toString().replace(text,"");
			
		} else if (array_existOrders.length == 2) {
			newOrders = removeEntry(array_existOrders, text);
			
		} else {
			newOrders = removeEntry(array_existOrders, text);
			
		}
		prefsEditor.putString(mykey, newOrders.toString());
		prefsEditor.commit();
		
	}
}
