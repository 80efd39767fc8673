/*
 * Shows a swipeable intro carousel whose three text labels follow the page being scrolled, and
 * runs network work in onCreateView using values cached in the login preferences file. When the
 * device is online, no city is cached and a longitude is, it reverse-geocodes the stored latitude
 * and longitude and writes state, city, zip and country back to preferences. It then sends a
 * registration request built from those preferences, and skips later sends while AUTOREGIID is
 * stored. It also fetches a message count in the background and caches it as MessageCount. The
 * options menu shows a flag icon picked by reflection from the stored locale, and onResume
 * refreshes it.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {


    /**
     * Name of the SharedPreferences file that every read and write in this fragment goes through;
     * it is opened in onCreateView.
     */
    public static String logindatafile = "mySharedLoginDataFile";

    String User_ID;

    String barTitle;
    View rootView;
    public static final String EXTRA_IMAGE = "extra_image";

    String registrationid;
    String AUTOREGIID;
    String AUTOREG_APP_VERSION;
    String referrer_String;

    String myZip;
    String myLat;
    String myLng;

    SharedPreferences preferences;

    String locale;

    private Tracker mTracker;


    String myaccess;

    private ViewPager mPager;
    ViewPager viewPager;

    TextView label_title;
    TextView label_sub_title;
    TextView label_bottom_sub_title;

    String myCity;
    String myState;
    String myState_Abr;
    String myCountry;
    String myCountry_Abr;


    /**
     * The image array feeds the pager adapter, and the three text arrays below are read at the
     * same pager position, so all four keep the same length (11) and order; index 0 is the welcome
     * page.
     */
    public static final int[] arrayOfImages= {
            R.drawable.clear100,
            R.drawable.two,
            R.drawable.three,
            R.drawable.four,
            R.drawable.five,
            R.drawable.six,
            R.drawable.seven,
            R.drawable.eight,
            R.drawable.nine,
            R.drawable.ten,
            R.drawable.eleven
    };
    public static final String[] arrayOfTitles = {
            "Welcome",
            "Search",
            "Locate",
            "Transform",
            "Quality",
            "Services",
            "Sell Items",
            "Connect",
            "Talent",
            "Events",
            "Trade Smart"
    };

    public static final String[] arrayOfSubTitles = {
            "Your Network Is Your Networth",
            "All within the community",
            "Find whats within your proximity",
            "Convert your value to wealth",
            "Own to create wealth",
            "Home, office or business",
            "Turn all into cash",
            "Socialize",
            "Increase your networth",
            "Celebrate with fun",
            "Recycle your dollars"
    };
    public static final String[] arrayOfDescriptions = {
            "Building your community is in your own hands. The question is how far are you willing to go?",
            "Find services within your community and enjoy great service.",
            "Use your smart device to locate businesses within your community. You just have to look :)",
            "Ownership and creativity come hand in hand. List your own business and help make a difference.",
            "You deserve great customer service and quality within the community. A cup of kindness goes a long way",
            "Need help with your house cleaning chores? The community can help :)",
            "Have new or used items for sale? List all your items fast and easy.",
            "Meet great people in your community. Life is about making relationships!",
            "Do you have talent or what someone might need? List what you can do.",
            "Post the events and activities you have going on. Invite your friends and community to join and connect.",
            "Keep the dollars you spend within the community and help end poverty."
    };


    ListView ilist;

    Menu flag_menu;
    MenuItem flag_menu_item;



    /**
     * Keeps the inflated Menu in flag_menu so changeFlag can swap the icon later. The icon name is
     * the stored locale lower-cased, with "us" when none is stored; any failure, such as
     * preferences not yet being loaded, leaves the menu's own icon in place.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.locales, menu);

        flag_menu = menu;

        //change flag
        if (flag_menu != null) {
            MenuItem item = flag_menu.findItem(R.id.action_locale);

            if (item != null) {
                try {
                    item.setIcon(getFlagResource("" + preferences.getString("locale", "us").toString().toLowerCase()));
                } catch (NullPointerException e) {
                    e.getStackTrace();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Share builds a download link that embeds User_ID; the locale item opens the locales
        // activity, and the stored locale is read again in onResume to refresh the flag.
        switch (id) {
            case android.R.id.home:

                return true;
            case R.id.action_actionbar_share:
                ((MainActivity)getActivity()).share("CysaNix", "Download CysaNix App!\nAvailable in the App Store.\nhttp://www.BlackTradeLines.com/CysaNix/Ax1"+ User_ID +"54", "http://blacktradelines.com/cysanix/images/sharelogo.png");

                // An analytics event is recorded for each share, after the share call returns.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("ShareHome").build());
                return true;
            case R.id.action_locale:
                Intent locales = new Intent(getActivity(), com.cysanix.africanamericansocialnetwork.locales.class);
                startActivity(locales);
                return true;

        }

        // Items not handled above go to the default handling, which returns false.
        return super.onOptionsItemSelected(item);
    }



    /**
     * Order matters here: preferences must be loaded before the menu or the network code reads
     * them, and the labels must be bound before the page listener can write to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this the fragment never gets onCreateOptionsMenu, so neither the share item nor
        // the flag appears.
        setHasOptionsMenu(true);

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        barTitle = "Trade Circle";

        // load the xml layout
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        //prefrences
        preferences = getActivity().getSharedPreferences(logindatafile, 0);

        // Missing keys default to empty strings, so the later length and equals checks work on a
        // first run with nothing stored.
        User_ID = preferences.getString("User_ID", "");
        registrationid = "" + preferences.getString("registrationid", "");
        AUTOREGIID = "" + preferences.getString("AUTOREGIID", "");
        AUTOREG_APP_VERSION = "" + preferences.getString("AUTOREG_APP_VERSION", "");
        referrer_String = "" + preferences.getString("referrer_String", "");

        //location

        myCity = preferences.getString("city", "");
        myZip = preferences.getString("zip", "");
        myLat = preferences.getString("Latitude", "");
        myLng = preferences.getString("Longitude", "");
        // The locale read here is not used by the menu code, which reads the key again with "us"
        // as its default.
        locale = preferences.getString("locale", "");

        label_title = (TextView) rootView.findViewById(R.id.label_title);
        label_sub_title= (TextView) rootView.findViewById(R.id.label_sub_title);
        label_bottom_sub_title = (TextView) rootView.findViewById(R.id.label_bottom_sub_title);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(),
                arrayOfImages
        );

        viewPager.setAdapter(adapter);

        CirclePageIndicator circleIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        circleIndicator.setViewPager(viewPager);

        // Converts the 6dp dot radius to pixels; for example a density of 2.0 gives a 12px radius.
        final float density = getResources().getDisplayMetrics().density;
        circleIndicator.setFillColor(0xFFFF7B33);
        circleIndicator.setStrokeColor(0xFFFFFFFF);
        circleIndicator.setStrokeWidth(1);
        circleIndicator.setRadius(6 * density);

        // The indicator registers itself as the pager's listener and forwards the events, so this
        // listener goes on the indicator rather than on the pager.
        circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the first page currently on screen, so when dragging from page 2 to
                // page 3 the labels stay on page 2 until page 3 settles, while dragging back from
                // 3 to 2 they switch at once.
                label_title.setText(""+arrayOfTitles[position]);
                label_sub_title.setText(""+arrayOfSubTitles[position]);
                label_bottom_sub_title.setText(""+arrayOfDescriptions[position]);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });



        // Geocoding and registration run only with a connection; offline, nothing is sent and the
        // cached values stay as they are.
        if (new MyUtilities().isNetworkAvailable(getActivity())) {

            // A city shorter than 2 characters counts as not cached, and a longitude longer than 4
            // characters counts as a real coordinate; for example city "" with longitude "-84.39"
            // triggers the lookup, while a stored city of "Atlanta" skips it.
            if (myCity.length() < 2 && myLng.length() > 4) {
                //Get From Google
                List<Map> location_data = getLocationCityStateZipCountry(Double.parseDouble("" + myLat), Double.parseDouble("" + myLng));

                Log.i("MYGLOcation", "" + location_data);

                // getCityStateZipCountry always returns one map holding all six keys, so get(0)
                // finds a value for each; a part the geocoder did not return comes back as an
                // empty string.
                myState = "" + location_data.get(0).get("State");
                myState_Abr = "" + location_data.get(0).get("State_Abr");
                myCity = "" + location_data.get(0).get("City");
                myZip = "" + location_data.get(0).get("Zip");
                myCountry = "" + location_data.get(0).get("Country");
                myCountry_Abr = "" + location_data.get(0).get("Country_Abr");

                // These are written so the request parameters below, which read the keys from
                // preferences, include them. A non-empty city also stops the lookup on later
                // views; an empty one lets it run again.
                SharedPreferences.Editor edit_pref = preferences.edit();
                edit_pref.putString("state", "" + myState);
                edit_pref.putString("state_abr", "" + myState_Abr);
                edit_pref.putString("city", "" + myCity);
                edit_pref.putString("zip", "" + myZip);
                edit_pref.putString("country", "" + myCountry);
                edit_pref.putString("country_abr", "" + myCountry_Abr);

                edit_pref.commit();

            }

            //get phone
            String phone = preferences.getString("phone", "").trim();

            //get email
            String email = preferences.getString("email", "").trim();

            // Both requests in this method go to the same web service endpoint and differ only in
            // their method parameter.
            String xiurl = "" + new Globals().webservice_url + "mobile.cfc";
            // The text fields are URI-encoded, while User_ID, registrationid and the coordinates
            // are appended as they are. The location values come from preferences rather than from
            // the fields, so they hold what was just committed or what an earlier run cached.
            String xparams = "wsdl&method=InsertGCMRegistrations&User_ID=" + User_ID + "&Email=" + Uri.encode(email) + "&Phone=" + Uri.encode(phone)
                    + "&campaign_referrer=" + Uri.encode(referrer_String.trim()) + "&registrationid=" + registrationid
                    + "&latitude=" + myLat + "&longitude=" + myLng
                    + "&state=" + Uri.encode(preferences.getString("state", "").trim())
                    + "&state_abr=" + Uri.encode(preferences.getString("state_abr", "").trim())
                    + "&city=" + Uri.encode(preferences.getString("city", "").trim())
                    + "&zip=" + Uri.encode(preferences.getString("zip", "").trim())
                    + "&country=" + Uri.encode(preferences.getString("country", "").trim())
                    + "&country_abr=" + Uri.encode(preferences.getString("country_abr", "").trim())
                    + "&locale=" + Uri.encode(preferences.getString("locale", "").trim())
                    + "&Network=CysaNix"
                    + "&Status=1";


            // Only log whether a registration is stored, not the token itself
            Log.i("AUTOREGIID", "" + (AUTOREGIID.equals("") ? "" : "set"));
            // Only the endpoint is logged; the parameters, which carry email and phone, are not.
            Log.i("xiurl", "" + xiurl);

            // The request goes out only when no earlier send is recorded and both the token and
            // the user ID are known. Storing the token as AUTOREGIID afterwards makes this
            // condition false on later views.
            if (AUTOREGIID.equals("") && !registrationid.equalsIgnoreCase("") && !User_ID.equalsIgnoreCase("") ) {
                //Send To Server
                sendTokens(xiurl, xparams);


                SharedPreferences.Editor edit_pref = preferences.edit();
                edit_pref.putString("AUTOREGIID", "" + registrationid);
                // AUTOREG_APP_VERSION stores the platform API level of the device.
                edit_pref.putString("AUTOREG_APP_VERSION", "" + Build.VERSION.SDK_INT);
                edit_pref.commit();
            }

        }



        //Check Messages and Count
        if (new MyUtilities().isNetworkAvailable(getActivity())) {

            // The message count check needs only the receiver ID, so it runs on every online view,
            // including when registration is skipped.
            String miurl = "" + new Globals().webservice_url + "mobile.cfc";
            String mparams = "wsdl&method=CheckMessages&ReceiverID=" + User_ID + "&Network=CysaNix&Status=1";

            // callGetUrlNoTask runs in doInBackground, off the main thread; the result is then
            // written to preferences in onPostExecute, on the main thread.
            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {


                    String return_string = "";

                    try {
                        // getActivity() returns null once the fragment is detached; the resulting
                        // NullPointerException is caught and the count falls back to "0".
                        return_string += "" + ((MainActivity) getActivity()).callGetUrlNoTask(params[0], params[1]);
                    } catch (NullPointerException e) {
                        return_string = "0";
                        e.getStackTrace();
                    }

                    return return_string;

                }

                @Override
                protected void onPostExecute(String result) {

                    // The returned string is stored without any check, so an empty response is
                    // saved as an empty MessageCount.
                    SharedPreferences.Editor edit_pref = preferences.edit();
                    edit_pref.putString("MessageCount", "" + result);
                    edit_pref.commit();

                }
            }.execute(miurl, mparams);


        }

        return rootView;




    }

    /**
     * Runs each time the fragment returns to the foreground, so a locale changed in the locales
     * activity shows up as a new flag. flag_menu may still be null at this point, and then
     * changeFlag does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();

        getActivity().getActionBar().setTitle(barTitle);
        changeFlag("" + preferences.getString("locale", "us"));

        Log.i("TAG", "Setting screen name: " );
        // The screen name has a fixed "~" suffix, and each resume sends one screen view.
        mTracker.setScreenName("MainActivity" + "~");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());



    }
    /**
     * Hands the request to the host activity, so the fragment must be attached to a MainActivity
     * when this is called.
     */
    public void sendTokens(String iurl, String iparam){


        ((MainActivity)getActivity()).callGetUrl(iurl, iparam);


    }

    //change the flag
    public void changeFlag(String ilocale) {
        // Both guards are needed: the menu exists only after onCreateOptionsMenu, and the locale
        // string may be null.
        if (ilocale != null && flag_menu != null) {
            MenuItem item = flag_menu.findItem(R.id.action_locale);
            if (item != null) {
                item.setIcon(getFlagResource("" + ilocale.toLowerCase()));
            }
        }
    }
    /**
     * Looks up a public static field of R.drawable named by the argument. For example "us"
     * resolves to R.drawable.us, while a name with no matching drawable, or one in upper case,
     * throws, is logged, and falls back to R.drawable.us; callers lower-case the name for this
     * reason.
     */
    public int getFlagResource(String name) {
        Integer resId;
        try {
            Class<R.drawable> res = R.drawable.class;
            Field field = res.getField(name);
            resId = field.getInt(null);
        } catch (Exception e) {
            Log.e("MyTag", "Failure to get drawable id.", e);
            return R.drawable.us;
        }
        return resId;
    }

    /**
     * Chains the geocoding request and the parsing; the coordinates are joined as "lat,lon" using
     * Java's default double formatting.
     */
    public List<Map> getLocationCityStateZipCountry(double lat, double lon) {
        // Json Object
        JSONObject result = getLocationFormGoogle(lat + "," + lon);
        return getCityStateZipCountry(result);
    }



    /**
     * Returns the trimmed city, or "" when the response has no locality component or fails to
     * parse.
     */
    public static String getLocationCityName(double lat, double lon) {
        // Json Object
        JSONObject result = getLocationFormGoogle(lat + "," + lon);
        String city = getCityAddress(result);
        return city == null ? "" : city.trim();
    }

    /**
     * Returns the trimmed postal code, or "" when the response has none or fails to parse.
     */
    public static String getLocationZipName(double lat, double lon) {
        // Json Object
        JSONObject result = getLocationFormGoogle(lat + "," + lon);
        String zip = getZipAddress(result);
        return zip == null ? "" : zip.trim();
    }

    /**
     * Sends a single latlng parameter, for example "latlng=40.5,-74.25", and returns whatever JSON
     * object the utility call produces.
     */
    protected static JSONObject getLocationFormGoogle(String placesName) {
        String params = "latlng=" + placesName;
        String urlstring = "https://maps.googleapis.com/maps/api/geocode/json";
        return new MyUtilities().getJsonHttpDataWithTask(urlstring, params);
    }


    /**
     * Pre-filling all six keys with "" lets callers read every key without null checks. Only the
     * first result is used; within it a later component with the same type overwrites an earlier
     * one, and a JSONException partway through keeps the values set so far.
     */
    public List<Map> getCityStateZipCountry(JSONObject result) {
        List<Map> datas = new ArrayList();
        Map value = new HashMap();

        value.put("City", "");
        value.put("State", "");
        value.put("State_Abr", "");
        value.put("Zip", "");
        value.put("Country", "");
        value.put("Country_Abr", "");

        if (result.has("results")) {
            try {

                // Extract JSON array from the response
                JSONArray array = result.getJSONArray("results");
                // If no of array elements is not zero
                if (array.length() > 0) {
                    // Get the JSON object of the first index of the array test.

                    JSONObject place = array.getJSONObject(0);
                    // Get the address array

                    JSONArray address = place.getJSONArray("address_components");
                    // Loop through the array to extract city, state, zip and country

                    for (int i = 0; i < address.length(); i++) {

                        // Extract the JSON object from the array
                        JSONObject area = address.getJSONObject(i);
                        // Get the type.
                        JSONArray types = area.getJSONArray("types");

                        // Loop through the types array
                        for (int j = 0; j < types.length(); j++) {
                            if (types.getString(j).equals("locality")) {
                                // Set the city
                                value.put("City", "" + area.getString("long_name"));
                            }

                            if (types.getString(j).equals("administrative_area_level_1")) {
                                // Set the state
                                value.put("State", "" + area.getString("long_name"));
                                // short_name supplies the abbreviated form, for example a
                                // two-letter state code, beside the full long_name.
                                value.put("State_Abr", "" + area.getString("short_name"));
                            }

                            if (types.getString(j).equals("postal_code")) {
                                // Set the zip
                                value.put("Zip", "" + area.getString("long_name"));
                            }

                            if (types.getString(j).equals("country")) {
                                // Set the country
                                value.put("Country", "" + area.getString("long_name"));
                                value.put("Country_Abr", "" + area.getString("short_name"));
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The list always holds exactly one map, whether or not anything was found.
        datas.add(value);

        return datas;
    }

    /**
     * Returns the long_name of the first locality component in the first result, or null when
     * there is none or parsing fails; the initial "" is never returned.
     */
    protected static String getCityAddress(JSONObject result) {
        String City = "";

        if (result.has("results")) {

            try {
                // Extract JSON array from the response

                JSONArray array = result.getJSONArray("results");

                // If no of array elements is not zero

                if (array.length() > 0) {

                    // Get the JSON object of the first index of the array test.

                    JSONObject place = array.getJSONObject(0);

                    // Get the address array

                    JSONArray address = place.getJSONArray("address_components");

                    // Get the type. It shoould be "locality"

                    // Loop through the array to extract the localiy and the area



                    for (int i = 0; i < address.length(); i++) {

                        // Extract the JSON object from the array
                        JSONObject area = address.getJSONObject(i);

                        // Get the type.
                        JSONArray types = area.getJSONArray("types");

                        // Loop through the types array
                        for (int j = 0; j < types.length(); j++) {

                            if (types.getString(j).equals("locality")) {

                                // Set the city
                                City = area.getString("long_name");
                                return City;
                            }

                        }

                    }

                }

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }

        return null;


    }

    /**
     * Same walk as getCityAddress, but it stops at the first postal_code component and returns
     * null when none is found.
     */
    protected static String getZipAddress(JSONObject result) {
        String Zip = "";

        if (result.has("results")) {

            try {
                // Extract JSON array from the response
                JSONArray array = result.getJSONArray("results");

                // If no of array elements is not zero
                if (array.length() > 0) {

                    // Get the JSON object of the first index of the array test.

                    JSONObject place = array.getJSONObject(0);

                    // Get the address array
                    JSONArray address = place.getJSONArray("address_components");

                    // Get the type. It should be "postal_code"
                    // Loop through the array to extract the zip

                    for (int i = 0; i < address.length(); i++) {
                        // Extract the JSON object from the array
                        JSONObject area = address.getJSONObject(i);

                        // Get the type.
                        JSONArray types = area.getJSONArray("types");

                        // Loop through the types array
                        for (int j = 0; j < types.length(); j++) {

                            if (types.getString(j).equals("postal_code")) {

                                // Set the zip
                                Zip = area.getString("long_name");
                                return Zip;
                            }

                        }

                    }

                }

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }

        return null;


    }





}
