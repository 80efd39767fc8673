/*
 * Shows three checkbox lists of goals (personal, business and non-profit) and keeps each box's
 * state in the shared preferences file as the string "true" or "false". onCreateView opens the
 * preferences before displayListView runs, because each list is built by parsing an inline table
 * of key|code|label entries and looking up each key's stored value. Each list gets its own
 * SettingsCustomAdapter over SettingName rows. A click on a row's checkbox updates that
 * SettingName, then searches the same three tables for the entry whose code matches and writes the
 * new state under that entry's key, so the next build shows it again.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class GoalsFragment extends Fragment{
    /**
     * Same file name that Gps and GpsService use, so goal flags share one preferences file with
     * the login and location values.
     */
    public static String logindatafile = "mySharedLoginDataFile";	 
    MyUtilities ultilities;
    SharedPreferences preferences;
    SettingsCustomAdapter dataAdapter_personal = null;
    SettingsCustomAdapter dataAdapter_business = null;
    SettingsCustomAdapter dataAdapter_non_profit = null;
    String myaccess;
    String barTitle;
    View rootView;

	public GoalsFragment(){}
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){ 
        // Kept in a field so onResume can put it back on the action bar each time the fragment
        // returns to the front.
        barTitle = "Goals";
        rootView=inflater.inflate(R.layout.fragment_goals, container, false);
		// Must be set before displayListView, which reads every goal flag from it; the adapters'
		// click listeners also write through this same object.
		preferences = getActivity().getSharedPreferences(logindatafile,Context.MODE_PRIVATE);
        displayListView();
        return rootView;
    }
	
	public void onResume(){ 
		super.onResume();
		getActivity().getActionBar().setTitle(barTitle);
    } 
	
	//*****************************************************************************
    //displayListView()
    //Display List view
	//*****************************************************************************
    private void displayListView() {
    	     
    	ArrayList<SettingName> personalList = new ArrayList<SettingName>();
    	// Each comma-separated entry is preference key|row code|label; for example
    	// "save_friends|ifriends|Friends" becomes key save_friends, code ifriends and label
    	// Friends.
    	String l = "save_personal|ipersonal|Personal, "+
    			   "save_friends|ifriends|Friends, " +
    			   "save_family|ifamily|Family";
    	
    	// Splitting on commas leaves a leading space on every entry after the first, which is why
    	// each field is trimmed below.
    	ArrayList<String> lList_personal = new ArrayList<String>(Arrays.asList(l.split(",")));
    	int i;
    	for(i = 0; i < lList_personal.size(); i++){
    		 // The pipe is escaped because split takes a regular expression, where a bare | would
    		 // match the empty string.
    		 ArrayList<String> items = new ArrayList<String>(Arrays.asList(lList_personal.get(i).split("[\\|]")));
    		 // A key that was never written returns the empty default, so goals that were never
    		 // saved start unchecked; only the exact text "true" checks the box.
    		 SettingName settingname_personal;
    		 //Checked when the saved preference is "true"
 			 if(preferences.getString(items.get(0).toString().trim(),"").equals("true")){
 				 settingname_personal = new SettingName(items.get(1).toString().trim(),items.get(2).toString().trim(),true);
 			 }else{
 				 settingname_personal = new SettingName(items.get(1).toString().trim(),items.get(2).toString().trim(),false);
 			 }
 			 personalList.add(settingname_personal);
    	}
     			 
       Log.i("DDDDDDD","BBBBAAAAA:"+personalList.size());
       //create an adapter from the setting list
       dataAdapter_personal = new SettingsCustomAdapter(getActivity(),R.layout.settings_info, personalList);
       // Looked up in rootView, so displayListView must run after the layout is inflated in
       // onCreateView.
       ListView listViewp= (ListView) rootView.findViewById(R.id.list_personal_goals);
       listViewp.setAdapter(dataAdapter_personal);
       listViewp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               SettingName itemAtPosition = (SettingName) parent.getItemAtPosition(position);
              }
           });
       
       ///// Business
       
       ArrayList<SettingName> businessList = new ArrayList<SettingName>();
       // Same key|code|label format as the personal table; these keys and codes must match the
       // copy in the adapter's click listener, or a flag is written under one key and read from
       // another.
       String b = "save_business_startup|ibusiness_startup|Business Startup, "+
    		      "save_business_capital|ibusiness_capital|Business Capital, "+
    			  "save_marketing|imarketing|Marketing & Advertising";
       
       ArrayList<String> lList_Business = new ArrayList<String>(Arrays.asList(b.split(",")));
       for(i = 0; i < lList_Business.size(); i++){
    		 ArrayList<String> items = new ArrayList<String>(Arrays.asList(lList_Business.get(i).split("[\\|]")));
    		 SettingName settingname_business;
    		 if(preferences.getString(items.get(0).toString().trim(),"").equals("true")){
 				 settingname_business = new SettingName(items.get(1).toString().trim(),items.get(2).toString().trim(),true);
 			 }else{
 				 settingname_business = new SettingName(items.get(1).toString().trim(),items.get(2).toString().trim(),false);
 			 }
 			 businessList.add(settingname_business);
    	}
     			 
       
       Log.i("DDDDDDD","BBBBAAAAA:"+businessList.size());
       //create an adapter from the setting list
       dataAdapter_business = new SettingsCustomAdapter(getActivity(),R.layout.settings_info, businessList);
       ListView listViewb= (ListView) rootView.findViewById(R.id.list_business_goals);
       listViewb.setAdapter(dataAdapter_business);
       listViewp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               SettingName itemAtPosition = (SettingName) parent.getItemAtPosition(position);
              }
           });
       
     //////////NonProfit
       
       ArrayList<SettingName> nonprofitList = new ArrayList<SettingName>();
       // The first entry has no space after its comma; trimming makes that harmless.
       String n = "save_charity|icharity|Charity,"+
    		      "save_community_awareness|icommunity_awareness|Community Awareness, "+
    	          "save_fundraising|ifundraising|Fundraising";
       
       ArrayList<String> lList_nonprofit = new ArrayList<String>(Arrays.asList(n.split(",")));
       for(i = 0; i < lList_nonprofit.size(); i++){
    		 ArrayList<String> items = new ArrayList<String>(Arrays.asList(lList_nonprofit.get(i).split("[\\|]")));
    		 SettingName settingname_nonprofit;
    		 if(preferences.getString(items.get(0).toString().trim(),"").equals("true")){
				 settingname_nonprofit = new SettingName(items.get(1).toString().trim(),items.get(2).toString().trim(),true);
			 }else{
				 settingname_nonprofit = new SettingName(items.get(1).toString().trim(),items.get(2).toString().trim(),false);
			 }
			 nonprofitList.add(settingname_nonprofit);
    	}
     			 
       Log.i("DDDDDDD","BBBBAAAAA:"+nonprofitList.size());
       //create an adapter from the setting list
       dataAdapter_non_profit = new SettingsCustomAdapter(getActivity(),R.layout.settings_info, nonprofitList);
       ListView listViewn= (ListView) rootView.findViewById(R.id.list_non_profit_goals);
       listViewn.setAdapter(dataAdapter_non_profit);
       listViewn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               SettingName itemAtPosition = (SettingName) parent.getItemAtPosition(position);
              }
           });
           
    }

    //*****************************************************************************
    //SettingName
    //Setting Name
    //*****************************************************************************
    public class SettingName {
	  
	 /**
	  * code is matched against the second field of the tables when a click is saved, name is the
	  * checkbox label, and selected mirrors the checkbox state.
	  */
	 String code = null;
	 String name = null;
	 boolean selected = false;
	 
	 public SettingName(String code, String name,boolean selected) {
	  this.code = code;
	  this.name = name;  
	  this.selected = selected;
	 }

	 public String getCode() {
	  return code;
	 }

	 public void setCode(String code) {
	  this.code = code;
	 }

	 public String getName() {
	  return name;
	 }

	 public void setName(String name) {
	  this.name = name;
	 }

	 public boolean isSelected() {
	  return selected;
	 }

	 public void setSelected(boolean selected) {
	  this.selected = selected;
	 }
	 
	}
	
	//*****************************************************************************
	//SettingsCustomAdapter
	//Settings CustomAdapter
	//*****************************************************************************
	private class SettingsCustomAdapter extends ArrayAdapter<SettingName> {
	  
	 /**
	  * Copy of the list passed in, and getView reads rows from it; ArrayList.addAll copies
	  * references, so the SettingName objects are shared with the caller's list and setSelected is
	  * seen through both.
	  */
	 private ArrayList<SettingName> settingsList;
	 
	 public SettingsCustomAdapter(Context context, int textViewResourceId,ArrayList<SettingName> settingList) {
	  super(context, textViewResourceId, settingList);
	  this.settingsList = new ArrayList<SettingName>();
	  this.settingsList.addAll(settingList);
	 }

	 /**
	  * Caches a row's two child views so recycled rows skip findViewById.
	  */
	 private class ViewHolder {
	  TextView code;
	  CheckBox name;
	 }
	  
	 public View getView(final int position, View convertView, ViewGroup parent){
	  
	  Log.v("ConvertView", String.valueOf(position));
	   
	  ViewHolder holder = null;
	   
	  // The checkbox click listener is attached only when a row is first inflated and recycled
	  // rows keep it; this works because the listener reads the current item from the checkbox
	  // tag, not from position.
	  if(convertView == null)
	  {
	   LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(
	   Context.LAYOUT_INFLATER_SERVICE);
	   convertView = vi.inflate(R.layout.settings_info, null);
	    
	   holder = new ViewHolder();
	   holder.code = (TextView) convertView.findViewById(R.id. code);
	   holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
	   convertView.setTag(holder);

	   holder.name.setOnClickListener(new View.OnClickListener(){
	    public void onClick(View v){
	    CheckBox cb = (CheckBox) v ;
	    // The tag is set in the binding step below, so it names the item currently shown in this
	    // row.
	    SettingName settingname = (SettingName) cb.getTag();
	    settingname.setSelected(cb.isChecked());
	    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	    // Vibrates for 500 ms as click feedback.
	    vibrator.vibrate(500);
	    // None of the three tables here uses the code isounds; a row with that code has its state
	    // stored under the key sounds.
	    if(settingname.getCode().equals("isounds")){
				 SharedPreferences.Editor editor = preferences.edit();
			     editor.putString("sounds",""+ cb.isChecked() );
			     editor.commit();
			 }
	    
	      //////////////////Personal
	    	String l = "save_personal|ipersonal|Personal, "+
	 			   	   "save_friends|ifriends|Friends, " +
	 			   	   "save_family|ifamily|Family";
	 	
	     	// The tables are repeated here so a click can map the row's code back to its
	     	// preference key; every entry is checked, and only the one whose code matches gets the
	     	// new state.
	     	ArrayList<String> lList_personal = new ArrayList<String>(Arrays.asList(l.split(",")));
	     	int i;
	     	for(i = 0; i < lList_personal.size(); i++){
	     			 ArrayList<String> items = new ArrayList<String>(Arrays.asList(lList_personal.get(i).split("[\\|]")));
	     			 //Save the checked state under the matching preference key
	     			 if(settingname.getCode().equals(items.get(1).toString().trim())){
	     				 SharedPreferences.Editor editor = preferences.edit();
	     			     // Stored as the text "true" or "false", the same form displayListView
	     			     // compares against.
	     			     editor.putString(items.get(0).toString().trim(),""+ cb.isChecked() );
	     			     // commit writes synchronously, so the value is saved before the listener
	     			     // returns.
	     			     editor.commit();
	     			 }
	     	}
	 			 
	     
	     	
	     	/////////Business
	     	
	     	String b = "save_business_startup|ibusiness_startup|Business Startup, "+
	     		      "save_business_capital|ibusiness_capital|Business Capital, "+
	     			  "save_marketing|imarketing|Marketing & Advertising";
	              
	     	ArrayList<String> lList_Business = new ArrayList<String>(Arrays.asList(b.split(",")));
	     	for(i = 0; i < lList_Business.size(); i++){
	     			 ArrayList<String> items = new ArrayList<String>(Arrays.asList(lList_Business.get(i).split("[\\|]")));
	     			 if(settingname.getCode().equals(items.get(1).toString().trim())){
	     				 SharedPreferences.Editor editor = preferences.edit();
	     			     editor.putString(items.get(0).toString().trim(),""+ cb.isChecked() );
	     			     editor.commit();
	     			 }
	     	}
	           
	     	
	     	
	     	
	     	
			//////////NonProfit
	     	
	     	String n = "save_charity|icharity|Charity,"+
			      		"save_community_awareness|icommunity_awareness|Community Awareness,"+
			      		"save_fundraising|ifundraising|Fundraising";
			 
			 // This copy of the non-profit table has no spaces after the commas; the codes are
			 // trimmed anyway, so both copies resolve the same rows.
			 ArrayList<String> lList_nonprofit = new ArrayList<String>(Arrays.asList(n.split(",")));
			 for(i = 0; i < lList_nonprofit.size(); i++){
			 			 ArrayList<String> items = new ArrayList<String>(Arrays.asList(lList_nonprofit.get(i).split("[\\|]")));
			 			 if(settingname.getCode().equals(items.get(1).toString().trim())){
			 				 SharedPreferences.Editor editor = preferences.edit();
			 			     editor.putString(items.get(0).toString().trim(),""+ cb.isChecked() );
			 			     editor.commit();
			 			 }
			 }
	        
	    }
	   });
	  }
	  else
	  {
	   holder = (ViewHolder) convertView.getTag();
	  }
	  
	  // Binding runs for new and recycled rows alike.
	  SettingName settingname = settingsList.get(position);
	  // The code text view is cleared so only the checkbox label is visible.
	  holder.code.setText("");
	  holder.name.setText(settingname.getName());
	  // setChecked does not fire the OnClickListener, so binding a row never writes preferences.
	  holder.name.setChecked(settingname.isSelected());
	  // Set last so the click listener above finds the item this row now shows.
	  holder.name.setTag(settingname);
	  
	  return convertView;
	  
	 }

 }
}
