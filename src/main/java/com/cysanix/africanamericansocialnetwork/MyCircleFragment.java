/*
 * Shows the signed-in user's circle as a list fetched from a web service, with a search box that
 * filters the loaded rows and a settings dialog that stores browse filters in shared preferences.
 * onCreateView reads the user id and saved filters, wires swipe-to-refresh and the list, then
 * calls runQuery when the network is available. runQuery builds a GET URL from the filter fields
 * and queues a Volley request, and parseJsonFeed turns the column/row JSON reply into MyCircle
 * items. Saving or resetting the dialog writes the filter fields to preferences and calls the host
 * activity's callMyCircleDisplay. A swipe detaches and reattaches the fragment named by the
 * "currentfragment" preference.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.CustomListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyCircle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCircleFragment extends Fragment {

	// Log tag
	private static final String TAG = MainActivity.class.getSimpleName();
	private String URL_FEED = "";

	private ListView listView;
	private CustomListAdapter listAdapter;
	/**
	 * Row list given to listAdapter in onCreateView; parseJsonFeed appends to it and then calls
	 * notifyDataSetChanged, and nothing shown here clears it.
	 */
	private List<MyCircle> circleItems;

	/**
	 * Starts disabled and is turned on only by the scroll listener when the first row sits flush
	 * at the top, so a swipe elsewhere in the list scrolls instead of refreshing.
	 */
	SwipeRefreshLayout swipeLayout;

	SharedPreferences preferences;
    /**
     * Name of the preferences file holding both the login data (User_ID, locale, currentfragment)
     * and the saved mycircle_search_* filters.
     */
    public static String logindatafile = "mySharedLoginDataFile";
    /**
     * Read once in onCreateView with an empty default, so a missing login gives an empty UserID
     * parameter in the request.
     */
    String User_ID;
    String barTitle;
    String searchdata;

    //Search Elements
    String imycircle_search_country;
    /**
     * Like the country field, these hold the current filter: onCreateView loads them from
     * preferences, the settings dialog overwrites them with its own defaults and spinner choices,
     * and runQuery reads them.
     */
    String imycircle_search_city;
    String imycircle_search_miles;
    String imycircle_search_gender;
    String imycircle_search_age_from;
    String imycircle_search_age_to;
    String imycircle_search_interest;
    String imycircle_search_relationship;
    String imycircle_search_entrepreneur;

    //Search Spinners
    Spinner Miles;
    Spinner Age_From;
    Spinner Age_To;
    Spinner Gender;
    Spinner Interest;
    Spinner Relationship;
    Spinner Entrepreneur;
    
    //Location Spinner
    String[] countries;
    Spinner spinnercountry;
    EditText City;

    /**
     * The search-settings item opens the browse dialog and reports the event as handled; the home
     * item and every other id go to the superclass.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

        boolean menuflag;

        switch (item.getItemId()) {

            //Search Settings
            case R.id.mycircle_search_settings:

                MyCircleSearchSettingsDisplay();

                menuflag = true;
                break;

            //Home
            case android.R.id.home:
                menuflag = super.onOptionsItemSelected(item);
                break;

            default:
                menuflag = super.onOptionsItemSelected(item);
        }
        return menuflag;
    }

    /**
     * Inflates the menu, makes the search item visible and wires its SearchView so that typed or
     * submitted text filters the rows already loaded, without a new request.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mycircle, menu);

        MenuItem item = menu.findItem(R.id.search);
        item.setVisible(true);
        super.onCreateOptionsMenu(menu,inflater);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Keeps the search field expanded instead of showing only the search icon.
        searchView.setIconifiedByDefault(false);

        //force a textfilter on edittext
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A query of only spaces counts as empty: " " trims to length 0, so the filter is
            // cleared and the search view is collapsed and unfocused.
            public boolean onQueryTextSubmit(String query) {

                if (query.trim().length()>0) {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter(""+query.toString().trim());
                    }
                }
                else {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("");
                    }
                    // Collapsing both the SearchView and its menu item hides the field; menu is
                    // captured from the enclosing method, so this listener needs the same menu
                    // instance.
                    searchView.setIconified(true);
                    searchView.clearFocus();
                    searchView.setFocusable(false);
                    searchView.onActionViewCollapsed();
                    menu.findItem(R.id.search).collapseActionView();
                }

                // A non-empty submit keeps the filter applied by the branch above.

                return false;
            }

            // Runs on every keystroke: "ab " filters with "ab"; deleting the last character clears
            // the filter and iconifies the view.
            public boolean onQueryTextChange(String query) {

                if (query.trim().length() > 0) {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter(""+query.toString().trim());
                    }
                } else {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("");
                    }
                    searchView.setIconified(true);
                }
                return false;
            }
        });
        SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
            @Override
            public boolean onClose()
            {
                listAdapter.getFilter().filter("");
                searchView.setIconified(true);
                return true;
            }
        };
    }

	
	/**
	 * Requires arguments holding ActionBarTitle and SearchData; getArguments() is not
	 * null-checked. Builds the list and its listeners before the first query so that parsed rows
	 * have an adapter to notify.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_mycircle, container, false);

        // Mode 0 is Context.MODE_PRIVATE.
        preferences = getActivity().getSharedPreferences(logindatafile, 0);
        User_ID = preferences.getString("User_ID","");

        // barTitle is applied to the action bar in onResume, not here, so the title is set again
        // each time the fragment returns.
        Bundle extras = this.getArguments();
        barTitle = extras.getString("ActionBarTitle");
        searchdata = extras.getString("SearchData");

        //Location Country - MYUtilities
        MyUtilities myUtilities = new MyUtilities();
        countries = myUtilities.getCountries();

        //Get Search preferences
        imycircle_search_country = preferences.getString("mycircle_search_country","United States");
        // These defaults apply only when a key was never saved; the dialog uses different defaults
        // for miles, gender, interest, relationship and entrepreneur, so the first request may
        // send empty values that the dialog would show as "10", "Both" and so on.
        imycircle_search_city = preferences.getString("mycircle_search_city","");
        imycircle_search_miles = preferences.getString("mycircle_search_miles","");
        imycircle_search_gender = preferences.getString("mycircle_search_gender","");
        imycircle_search_age_from = preferences.getString("mycircle_search_age_from","18");
        imycircle_search_age_to = preferences.getString("mycircle_search_age_to","99");
        imycircle_search_interest = preferences.getString("mycircle_search_interest","");
        imycircle_search_relationship = preferences.getString("mycircle_search_relationship","");
        imycircle_search_entrepreneur = preferences.getString("mycircle_search_entrepreneur","");

        //Get SwipeRefreshLayout
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // The refresh body is posted through a Handler with a 1 ms delay, so it runs on a later
        // pass of the main loop rather than inside the refresh callback; the spinner is stopped
        // right after refreshfrag returns.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshfrag();
                        swipeLayout.setRefreshing(false); //Stop Refreshing Icon
                    }
                }, 1);
            }
        });
        // Swipe is off until onScroll sees the first row at the top.
        swipeLayout.setEnabled(false);
        //Colors of Refreshing Icon
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);

		listView = (ListView) rootView.findViewById(R.id.list);

		circleItems = new ArrayList<MyCircle>();
		// The "MyCircle" string is passed through to CustomListAdapter with the list.
		listAdapter = new CustomListAdapter(getActivity(), circleItems,"MyCircle");
	    
		//Needs to be before setAdapter
		View header = new View(getActivity());
		// An empty header view becomes adapter position 0 inside the ListView, so list positions
		// are one ahead of indexes in circleItems.
		listView.addHeaderView(header);

		listView.setAdapter(listAdapter);
		
	    // Turns on the ListView's text filtering; the SearchView listeners also call the adapter
	    // filter directly.
	    listView.setTextFilterEnabled(true);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int  visibleItemCount, int totalItemCount) {

                //When First Item Visible
                if (firstVisibleItem==0){

                    int top;
                    // getChildAt uses visible-child indexes, so child 0 is the topmost row on
                    // screen; with no children yet, top is taken as 0 and refresh is enabled.
                    View v = listView.getChildAt(0);
                    if (v == null) {
                        top = 0;
                    } else {
                        top = v.getTop();
                    }

                    //When First Item is fully at the top enable refresh
                    if (top==0) {
                        swipeLayout.setEnabled(true);
                    }
                } else {

                    //When Last Item is Visible
                    if (totalItemCount - visibleItemCount == firstVisibleItem) {

                        int bottom;
                        // getChildAt is given an adapter-wide count here, and with more rows than
                        // fit on screen that index lies past the visible children and returns
                        // null, so bottom becomes 0 and refresh is disabled.
                        View v = listView.getChildAt(totalItemCount - 1);
                        if (v == null) {
                            bottom = 0;
                        } else {
                            bottom = v.getTop();
                        }

                        //If last item is visible at the bottom disable swipe refresh
                        if (bottom==0){
                            swipeLayout.setEnabled(false);
                        }
                    } else {
                        // Any middle scroll position disables swipe so a downward drag scrolls the
                        // list.
                        swipeLayout.setEnabled(false);
                    }
                }
            }
        });

		MyUtilities utilities = new MyUtilities();
		// Offline, the Nointernet activity is started and no request is queued, so the list stays
		// empty.
		if (!utilities.isNetworkAvailable(getActivity())) {
			Intent intent = new Intent(getActivity(),Nointernet.class);
		    startActivity(intent);
		} else {
            // Starts with no keyword; the search box filters locally and does not call runQuery
            // again.
            runQuery("");
        }
				
		return rootView;
	}

    /**
     * Sets the title on every resume, so the title from this fragment's arguments is restored when
     * it comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(barTitle);
    }
	
	//Fill Search Data
	public void runQuery(String str) {
		
		// A literal "null" string is treated as no keyword and sends keyword= with an empty value.
		String searchtext = "";
		//Make sure to have a value coming in
		if (!str.equals(null) && !str.equals("null") ){
			searchtext = str.toString();
		}
		
		// The keyword, country, city, relationship and locale are percent-encoded. The other
		// values are appended as stored, and they come from the spinner arrays, the preference
		// defaults or the empty Reset values.
		String myurl = "wsdl&method=getCircle&UserID="+User_ID+"&keyword="+Uri.encode(searchtext.trim());
        // Example: User_ID "42", keyword " Jo Ann ", country "United States", city "" gives
        // "UserID=42&keyword=Jo%20Ann&country=United%20States&city=&miles=...".
        myurl = myurl + "&country="+Uri.encode(imycircle_search_country)
                      + "&city="+Uri.encode(imycircle_search_city)
                      + "&miles="+imycircle_search_miles
                      + "&gender="+imycircle_search_gender
                      + "&age_from="+imycircle_search_age_from
                      + "&age_to="+imycircle_search_age_to
                      + "&interest="+imycircle_search_interest
                      + "&relationship="+Uri.encode(imycircle_search_relationship)
                      + "&entrepreneur="+imycircle_search_entrepreneur;

        // The locale comes from the same preferences file, with "us" as default, and is trimmed
        // before encoding; Status is always 1.
        myurl = myurl + "&locale="+Uri.encode(preferences.getString("locale","us").trim())
                      + "&Status=1";

        Globals mymethods = new Globals();
        // The web-service prefix from Globals plus the mobile.cfc path gives the full GET address,
        // which is then written to the info log.
        String feedUrl = mymethods.webservice_url+"mobile.cfc?"+myurl;
        Log.i("JSON URL:",""+feedUrl);

        // The dialog is dismissed in both the success and the error listener. A body that fails to
        // parse as JSON still dismisses it, because dismiss() runs before parsing.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
		// The dialog is shown before the request is queued, so it covers the whole round trip.
		pDialog.setMessage("Loading...");
		pDialog.show();

	  	// Creating volley request obj
	    StringRequest strReq = new StringRequest(Request.Method.GET,feedUrl, new Response.Listener<String>() {
		   @Override
			public void onResponse(String response) {
			   // The dismiss is skipped once the fragment has no activity, such as after it was
			   // detached while the request was in flight.
			   if (getActivity() != null) pDialog.dismiss();
	    	   try {
				// Volley delivers the response on the main thread, so the parser can add items and
				// notify the adapter directly; a body that is not a JSON object is only logged.
				parseJsonFeed(new JSONObject(response));
			   } catch (JSONException e) {
					e.printStackTrace();
			   }
           }	
	    } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // On a network or server error the list is left unchanged and only the debug log
                // records the message.
                if (getActivity() != null) pDialog.dismiss();
            }
        });
	    // Queued on the app-wide Volley queue held by AppController.
	    AppController.getInstance().addToRequestQueue(strReq);
	}
	
	/**
	 * Expects an object with COLUMNS, an array of column names, and DATA, an array of rows whose
	 * values sit at the matching column positions. Every one of the six column names read below
	 * must appear in COLUMNS.
	 */
	private void parseJsonFeed(JSONObject response) {
		
	   JSONObject j = response;
	   
	   //Get DataArray
	   JSONArray json_dataArray = null;
	   JSONArray json_columnArray = null;
	   try {
		    
		    // A missing DATA or COLUMNS key throws JSONException, which skips every row and only
		    // refreshes the adapter.
		    json_dataArray  = (JSONArray) j.get("DATA");
		    json_columnArray  = (JSONArray) j.get("COLUMNS");
		    
		    //Map each column name to its position
		    HashMap<String, String> columns = new HashMap<String, String>();
		    
			// Example: COLUMNS ["USER_ID","SENDERNAME","FIRSTNAME"] maps USER_ID to "0",
			// SENDERNAME to "1" and FIRSTNAME to "2"; the index is stored as a string and parsed
			// back with Integer.parseInt for each lookup.
			for (int x=0; x < json_columnArray.length();x++)
			{
			  String myindex=""+x;
			  String mycolumn = ""+json_columnArray.getString(x);
			  columns.put(mycolumn,myindex);
			}
			
		    //Loop through each data row and create an item
		    for (int i = 0; i < json_dataArray.length(); i++) {

		    	// Each field is read from row i at its column's position; with the example
		    	// mapping, SENDERNAME is row.getString(1). USER_ID must hold an integer, and every
		    	// value is turned into a string, so a JSON null becomes the text "null".
		    	MyCircle item = new MyCircle();
		    	
		    	//Values
		    	item.setId(Integer.parseInt(""+(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID"))))));
		    	item.setTitle(""+(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME")))));
		    	item.setFirstName(""+(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("FIRSTNAME")))));
		    	item.setLastName(""+(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LASTNAME")))));
		    	item.setEmail(""+(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL")))));
				item.setThumbnailUrl(""+(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SOCIALPHOTO")))));
		    	
		        // adding item to circleItems list
		    	circleItems.add(item);
		    }
		    
		    // Rows are appended to whatever is already in circleItems, so a second parse on the
		    // same fragment instance adds to the earlier rows.
		    listAdapter.notifyDataSetChanged();
		    
		 } catch (JSONException e) {
		            e.printStackTrace();
		            // Rows added before the failing row stay in the list and are shown.
		            listAdapter.notifyDataSetChanged();
		 }
	}
	
	//Refresh Fragment
	public void refreshfrag(){
		    
		// Only acts when a fragment tag was saved under "currentfragment"; an empty value makes
		// the swipe a no-op.
		if (!preferences.getString("currentfragment","").toString().equalsIgnoreCase("")){
		    FragmentManager mFragmentManager = getActivity().getFragmentManager();
		    // The fragment is looked up by that tag, which may name a fragment other than this
		    // one; a tag with no match is only logged.
		    Fragment aFag = mFragmentManager.findFragmentByTag(""+preferences.getString("currentfragment",""));
		    if (aFag != null) {
		      // Detach then attach destroys and rebuilds the fragment's view, which runs
		      // onCreateView again and so issues a fresh runQuery.
		      mFragmentManager.beginTransaction().detach(aFag).attach(aFag).commit();
		    }
		    Log.i("currentfragmentRefresh",""+preferences.getString("currentfragment",""));
		}

	}
	
	//Browse Search Settings Dialog
    public void MyCircleSearchSettingsDisplay(){

        // Builds the browse-settings dialog, fills its city field and spinners from the saved
        // filter, and stores the user's choices only when Save or Reset is pressed.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View convertView = (View) inflater.inflate(R.layout.mycircle_search_settings, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle("Browse Settings... ");

        // The builder's Save and Reset handlers are empty; after show() both buttons get their own
        // click listeners below.
        alertDialog
                .setCancelable(false)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    // Left empty because the real Save handler is attached to the button after the
                    // dialog is shown.
                    public void onClick(DialogInterface dialog,int id) {
                    }
                })
                .setNeutralButton("Reset", new DialogInterface.OnClickListener() {
                    // Left empty for the same reason as Save; the Reset logic is attached after
                    // show().
                    public void onClick(DialogInterface dialog,int id) {
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                    }
                });


        //Get Search preferences
        imycircle_search_country = preferences.getString("mycircle_search_country","United States");
        // These reloads overwrite the fields used by runQuery even if the dialog is cancelled
        // later, and their defaults ("10", "Both", "Single", "NO") decide which spinner entries
        // are preselected for a user with nothing saved.
        imycircle_search_city = preferences.getString("mycircle_search_city","");
        imycircle_search_miles = preferences.getString("mycircle_search_miles","10");
        imycircle_search_gender = preferences.getString("mycircle_search_gender","Both");
        imycircle_search_age_from = preferences.getString("mycircle_search_age_from","18");
        imycircle_search_age_to = preferences.getString("mycircle_search_age_to","99");
        imycircle_search_interest = preferences.getString("mycircle_search_interest","Both");
        imycircle_search_relationship = preferences.getString("mycircle_search_relationship","Single");
        imycircle_search_entrepreneur = preferences.getString("mycircle_search_entrepreneur","NO");

        //Cities
        City = (EditText) convertView.findViewById(R.id.city);
        // Prefixing with "" turns a null into the text "null", though getString with a default
        // does not return null here.
        City.setText(""+imycircle_search_city);

        //----------Get Country Spinner----------//
        ArrayAdapter<String> adaptercountry = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, countries);
        adaptercountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnercountry = (Spinner)convertView.findViewById(R.id.spinnercountry);
        spinnercountry.setAdapter(adaptercountry);
        // Spinners also report their initial selection once laid out, so each field follows the
        // entry shown even if the user changes nothing.
        spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                imycircle_search_country = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        // An empty country, for example after Reset, preselects "United States"; a saved name not
        // in countries gives getPosition -1.
        if ((""+imycircle_search_country).length()>0) {
            spinnercountry.setSelection(adaptercountry.getPosition(""+imycircle_search_country));
        } else {
            spinnercountry.setSelection(adaptercountry.getPosition("United States"));
        }
        //----------Get Country End----------//

        Miles = (Spinner)convertView.findViewById(R.id.spinner_miles);
        Age_From = (Spinner)convertView.findViewById(R.id.spinner_age_range_from);
        Age_To = (Spinner)convertView.findViewById(R.id.spinner_age_range_to);
        Gender = (Spinner)convertView.findViewById(R.id.spinner_gender);
        Interest = (Spinner)convertView.findViewById(R.id.spinner_interest);
        Relationship = (Spinner)convertView.findViewById(R.id.spinner_relationship);
        Entrepreneur = (Spinner)convertView.findViewById(R.id.spinner_entrepreneur);

        //Get Spinner Selected Item
        ArrayAdapter<CharSequence> adapterMiles  = ArrayAdapter.createFromResource(getActivity(), R.array.array_miles,android.R.layout.simple_spinner_item);
        // The position comes from an adapter built from the same array resource, but that adapter
        // is never attached; the stored string has to match an entry in that array exactly.
        Miles.setSelection(adapterMiles.getPosition(""+imycircle_search_miles));
        // The same pattern repeats for age from, age to, gender, interest, relationship and
        // entrepreneur: preselect the saved value, then copy each new choice into its field.
        Miles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                imycircle_search_miles = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        //Get Spinner Selected Item
        ArrayAdapter<CharSequence> adapterAge_From = ArrayAdapter.createFromResource(getActivity(), R.array.array_age_range,android.R.layout.simple_spinner_item);
        Age_From.setSelection(adapterAge_From.getPosition(""+imycircle_search_age_from));
        Age_From.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                imycircle_search_age_from = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        //Get Spinner Selected Item
        ArrayAdapter<CharSequence> adapterAge_To = ArrayAdapter.createFromResource(getActivity(), R.array.array_age_range,android.R.layout.simple_spinner_item);
        Age_To.setSelection(adapterAge_To.getPosition(""+imycircle_search_age_to));
        Age_To.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                imycircle_search_age_to = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        //Get Spinner Selected Item
        ArrayAdapter<CharSequence> adapterGender = ArrayAdapter.createFromResource(getActivity(), R.array.array_gender,android.R.layout.simple_spinner_item);
        Gender.setSelection(adapterGender.getPosition(""+imycircle_search_gender));
        Gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                imycircle_search_gender = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        //Get Spinner Selected Item
        ArrayAdapter<CharSequence> adapterInterest = ArrayAdapter.createFromResource(getActivity(), R.array.array_interest,android.R.layout.simple_spinner_item);
        Interest.setSelection(adapterInterest.getPosition(""+imycircle_search_interest));
        Interest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                imycircle_search_interest = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        //Get Spinner Selected Item
        ArrayAdapter<CharSequence> adapterRelationship = ArrayAdapter.createFromResource(getActivity(), R.array.array_relationship,android.R.layout.simple_spinner_item);
        Relationship.setSelection(adapterRelationship.getPosition(""+imycircle_search_relationship));
        Relationship.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                imycircle_search_relationship = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        //Get Spinner Selected Item
        ArrayAdapter<CharSequence> adapterEntrepreneur = ArrayAdapter.createFromResource(getActivity(), R.array.array_entrepreneur,android.R.layout.simple_spinner_item);
        Entrepreneur.setSelection(adapterEntrepreneur.getPosition(""+imycircle_search_entrepreneur));
        Entrepreneur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                imycircle_search_entrepreneur = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });


        // The builder made the dialog non-cancelable, but this turns cancel back on for the
        // created dialog, so Back or an outside touch may close it without saving.
        AlertDialog ialert = alertDialog.create();
        ialert.setCancelable(true);

        // The dismiss listener does nothing, so closing the dialog by any route leaves the fields
        // as the spinners last set them.
        ialert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        // getButton returns the dialog's buttons only after show(), so the listener setup below
        // must stay after this call.
        ialert.show();

        //Save Settings Button
        Button b = ialert.getButton(DialogInterface.BUTTON_POSITIVE);
        // Replacing the button's click listener stops the dialog from closing on its own, which is
        // why this handler dismisses it explicitly.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Vibrator v2 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                v2.vibrate(500);

                //Get City Value from EditText Control
                imycircle_search_city = City.getText().toString().trim();

                //Store an upper age of 18 as 100
                if ("18".equals(imycircle_search_age_to)){
                    // Example: from 18 and to 18 are stored as 18 to 100.
                    imycircle_search_age_to = "100";
                }

                //Save User Selections in Shared Prefences
                SharedPreferences.Editor editor = preferences.edit();
                // Each value is written with "" prefixed, so a null field would be stored as the
                // text "null"; commit() writes synchronously before the activity is asked to
                // redisplay.
                editor.putString("mycircle_search_country",""+imycircle_search_country);
                editor.putString("mycircle_search_city",""+imycircle_search_city);
                editor.putString("mycircle_search_miles",""+imycircle_search_miles);
                editor.putString("mycircle_search_gender",""+imycircle_search_gender);
                editor.putString("mycircle_search_age_from",""+imycircle_search_age_from);
                editor.putString("mycircle_search_age_to",""+imycircle_search_age_to);
                editor.putString("mycircle_search_interest",""+imycircle_search_interest);
                editor.putString("mycircle_search_relationship",""+imycircle_search_relationship);
                editor.putString("mycircle_search_entrepreneur",""+imycircle_search_entrepreneur);
                editor.commit();

                //Debug Mode
                Log.i("DIA imycircle_search_country",""+imycircle_search_country);
                Log.i("DIA imycircle_search_city",""+imycircle_search_city);
                Log.i("DIA imycircle_search_miles",""+imycircle_search_miles);
                Log.i("DIA imycircle_search_gender",""+imycircle_search_gender);
                Log.i("DIA imycircle_search_age_from",""+imycircle_search_age_from);
                Log.i("DIA imycircle_search_age_to",""+imycircle_search_age_to);
                Log.i("DIA imycircle_search_interest",""+imycircle_search_interest);
                Log.i("DIA imycircle_search_relationship",""+imycircle_search_relationship);
                Log.i("DIA imycircle_search_entrepreneur",""+imycircle_search_entrepreneur);

                //Cancel Dialog
                if (ialert.isShowing()) {
                    // The dialog is closed before the activity call below so it does not outlive
                    // the view it belongs to.
                    ialert.dismiss();
                }

                //Refresh Fragment with new data
                MainActivity mainActivity =(MainActivity)getActivity();
                // The cast assumes the host activity is MainActivity; any other host throws
                // ClassCastException here.
                mainActivity.callMyCircleDisplay();
            }
        });

        //Reset Settings Button
        Button n = ialert.getButton(DialogInterface.BUTTON_NEUTRAL);
        n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Vibrator v2 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                v2.vibrate(500);

                //Reset All To New Values
                imycircle_search_country = "";
                // Reset stores empty strings rather than the dialog's defaults, so the next
                // request sends empty country, city, miles and similar values with ages 18 to 100,
                // and reopening the dialog shows United States for the empty country.
                imycircle_search_city = "";
                imycircle_search_miles = "";
                imycircle_search_gender = "";
                imycircle_search_age_from = "18";
                imycircle_search_age_to = "100";
                imycircle_search_interest = "";
                imycircle_search_relationship = "";
                imycircle_search_entrepreneur = "";

                //Save User Selections in Shared Prefences
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("mycircle_search_country", "" + imycircle_search_country);
                editor.putString("mycircle_search_city", "" + imycircle_search_city);
                editor.putString("mycircle_search_miles", "" + imycircle_search_miles);
                editor.putString("mycircle_search_gender", "" + imycircle_search_gender);
                editor.putString("mycircle_search_age_from", "" + imycircle_search_age_from);
                editor.putString("mycircle_search_age_to", "" + imycircle_search_age_to);
                editor.putString("mycircle_search_interest", "" + imycircle_search_interest);
                editor.putString("mycircle_search_relationship", "" + imycircle_search_relationship);
                editor.putString("mycircle_search_entrepreneur", "" + imycircle_search_entrepreneur);
                // Written synchronously like Save, so the reload below reads the reset values.
                editor.commit();

                //Debug Mode
                Log.i("DIA imycircle_search_country", "" + imycircle_search_country);
                Log.i("DIA imycircle_search_city", "" + imycircle_search_city);
                Log.i("DIA imycircle_search_miles", "" + imycircle_search_miles);
                Log.i("DIA imycircle_search_gender", "" + imycircle_search_gender);
                Log.i("DIA imycircle_search_age_from", "" + imycircle_search_age_from);
                Log.i("DIA imycircle_search_age_to", "" + imycircle_search_age_to);
                Log.i("DIA imycircle_search_interest", "" + imycircle_search_interest);
                Log.i("DIA imycircle_search_relationship", "" + imycircle_search_relationship);
                Log.i("DIA imycircle_search_entrepreneur", "" + imycircle_search_entrepreneur);

                //Cancel Dialog
                if (ialert.isShowing()) {
                    ialert.dismiss();
                }

                //Refresh Fragment with new data
                MainActivity mainActivity =(MainActivity)getActivity();
                // Same redisplay path as Save, again needing MainActivity as host.
                mainActivity.callMyCircleDisplay();
            }
        });

    }
}
