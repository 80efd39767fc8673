/*
 * Shows the signed-in user's referral screen: a referral code and invite link built from the
 * stored user id, a button that opens payment setup, a list of referred users loaded from the web
 * service, and the user's balance in the options menu. onCreateView reads the id from shared
 * preferences and wires the views. If the network is up, it then fires two independent Volley
 * requests. The referrals response flows through parseJsonFeed into circleItems, the list behind
 * the adapter, and the balance response writes into the menu item captured in onCreateOptionsMenu.
 * Tapping a row opens a profile for that user.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.CustomListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyCircle;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReferralsFragment extends Fragment {
    private static final String TAG = MainActivity.class.getSimpleName();
    ProgressDialog pDialog;
    String User_ID;

    /**
     * Name of the shared-preferences file that holds User_ID; PaymentSetup declares the same name,
     * so both screens read the same user.
     */
    public static String logindatafile = "mySharedLoginDataFile";
    SharedPreferences preferences;
    private String URL_FEED = "";
    TextView refcode;
    TextView reflink;
    Button paysetup;
    /**
     * Backing list for listAdapter; parseJsonFeed appends to it and the item click listener reads
     * from it by position, so the adapter and the click handler see the same rows.
     */
    private List<MyCircle> circleItems;
    private ListView listView;
    private CustomListAdapter listAdapter;
    String barTitle;
    /**
     * Set in onCreateOptionsMenu and later given the balance text by the listener in
     * getBankBalance.
     */
    MenuItem itemBalance;
    String BankBalance;

    String myaccess;
    DecimalFormat df = new DecimalFormat("'$'0.00");
    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.referrals, menu);
        // The balance listener writes into this item, which is assigned only here, so the menu has
        // to exist before the balance response arrives.
        itemBalance = menu.findItem(R.id.action_bank_balance);
        MenuItem item = menu.findItem(R.id.search);
        // The menu resource includes a search item that this screen hides.
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, menuInflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so the host activity calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_myreferrals, container, false);
        preferences = getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        // Falls back to "0" when no user id is stored, so the code and link below are still built.
        User_ID = preferences.getString("User_ID","0");
        // The caller must supply an arguments bundle with ActionBarTitle; the title is applied in
        // onResume rather than here.
        barTitle = getArguments().getString("ActionBarTitle");

        refcode = (TextView)rootView.findViewById(R.id.refcode);
        reflink = (TextView)rootView.findViewById(R.id.reflink);
        // The code wraps the user id in fixed text on each side, e.g. User_ID "12" gives
        // "AX11254"; the link on the next line ends in the same code.
        refcode.setText("AX1"+User_ID+"54");
        reflink.setText("http://referrals.example/invite/AX1"+User_ID+"54");
        paysetup = (Button)rootView.findViewById(R.id.btnPaySetup);
        paysetup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),PaymentSetup.class));
            }
        });

        // Bind listview from xml by ID
        listView = (ListView) rootView.findViewById(R.id.list);
        circleItems = new ArrayList<MyCircle>();
        listAdapter = new CustomListAdapter(getActivity(), circleItems);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each extra is taken from the tapped row and turned into a string, e.g. an id of
                // 7 becomes "7".
                startActivity(new Intent(getActivity(),Profile.class)
                        .putExtra("ReceiverID",""+circleItems.get(position).getId())
                        .putExtra("Receiver",""+circleItems.get(position).getTitle())
                        .putExtra("ReceiverPhoto",""+circleItems.get(position).getThumbnailUrl())
                );
            }
        });
        // Without a connection the no-internet screen is started and neither request runs, so the
        // list stays empty and the balance title is not set.
        if(!new MyUtilities().isNetworkAvailable(getActivity())) {
            startActivity(new Intent(getActivity(), Nointernet.class));
        } else {
            // Both requests are queued together and may complete in either order.
            runQuery("");
            getBankBalance("");
        }

        return rootView;

    }
    @Override
    public void onResume() {

        super.onResume();
        // Set on each resume so the title is restored when the user returns to this fragment.
        getActivity().getActionBar().setTitle(barTitle);
    }

    /**
     * Asks the web service for the user's balance and shows it as the menu item title; the query
     * argument is not used in building the URL.
     */
    public void getBankBalance(String query){
        String wsurl = "wsdl&method=getUserBankBalance&UserID="+User_ID;
        String url= new Globals().webservice_url_ipwet;
        // Built on a different base URL from the one runQuery uses; both come from Globals.
        String jsonurl = url + "android.cfc?"+wsurl;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                jsonurl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The body is read as a plain decimal number and formatted as currency in the
                // device's default locale, e.g. "12.5" becomes "$12.50" in a US locale.
                itemBalance.setTitle(""+NumberFormat.getCurrencyInstance().format(new BigDecimal(response.toString())));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a debug log is written and the menu title keeps its previous
                // text.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }
    /**
     * Loads the user's referrals into the list; a progress dialog stays up from the request until
     * its success or error callback runs.
     */
    public void runQuery(String query) {
        if(!query.equals(null) && !query.equals("null")) {      String func = query.toString();   }

        String string1 = "wsdl&method=getReferrals&UserID=" + User_ID;
        String url= new Globals().webservice_url;
        String jsonurl = url + "mobile.cfc?"+string1;

        Log.i("JSON URL:", "" + jsonurl);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                jsonurl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed only while the fragment is still attached to an activity, since the
                // response can arrive after it has left.
                if (getActivity() != null) pDialog.dismiss();
                try {
                    JSONObject Jobject = new JSONObject(response);
                    parseJsonFeed(Jobject);
                } catch (JSONException e) {
                    // Malformed JSON is only logged and the list stays as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (getActivity() != null) pDialog.dismiss();
            }
        });
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * The response is table-shaped: COLUMNS holds column names and DATA holds one array per row in
     * that order. Names are first mapped to their index so fields can be read by name, e.g.
     * COLUMNS ["SENDERNAME","USER_ID","SOCIALPHOTO"] maps USER_ID to "1", and row
     * ["Ann","42","p.jpg"] yields id 42 and title Ann.
     */
    private void parseJsonFeed(JSONObject response) {
        try { JSONObject jObj = response;
            JSONArray json_dataArray  = (JSONArray)jObj.get("DATA");
            JSONArray json_columnArray  = (JSONArray)jObj.get("COLUMNS");

            HashMap< String, String > columns = new HashMap<String, String>();
            String value;
            String column;
            for (int i = 0; i < json_columnArray.length(); i++) {
                value = ""+i;
                column = ""+json_columnArray.getString(i);
                // Indices are kept as strings, so each lookup below goes back through
                // Integer.parseInt; a repeated column name keeps its last index.
                columns.put(column, value);
            }

            for (int i = 0; i < json_dataArray.length(); i++) {

                MyCircle item = new MyCircle();
                // USER_ID, SENDERNAME and SOCIALPHOTO each have to appear in COLUMNS, and USER_ID
                // values must parse as integers.
                item.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))));
                item.setThumbnailUrl(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SOCIALPHOTO"))));
                // Rows are appended to whatever the list already holds rather than replacing it.
                circleItems.add(item);
            }

            // The adapter is told once, after every row has been added.
            listAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
