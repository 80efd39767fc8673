/*
 * Lets the user register payout e-mail addresses and see the ones already stored. onCreate reads
 * the user id from the shared login preferences and sets up the action bar, the add button and the
 * list. It then loads the list with runQuery if the network is up. Adding an address validates it
 * locally and sends it to the web service. On success the whole list is reloaded through runQuery,
 * whose response parseJsonFeed turns into payEmailItems, the list behind the adapter.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.PaySetupEmailListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.PaySetupEmail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSetup extends Activity {
    public static String logindatafile = "mySharedLoginDataFile";
    String User_ID;
    SharedPreferences preferences;
    EditText payform;
    private List<PaySetupEmail> payEmailItems;
    private ListView listView;
    private PaySetupEmailListAdapter listAdapter;
    Button btn_paypal_Add;
    String paypalemail;
    String myaccess;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action bar home arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentsetup);
        preferences = getSharedPreferences(logindatafile,Context.MODE_PRIVATE);
        // Defaults to an empty string, unlike the referrals screen, so without a stored id the
        // requests carry an empty UserID.
        User_ID = preferences.getString("User_ID","");
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
        getActionBar().setTitle("Payment Setup");

        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFff6633));
        payform = (EditText)findViewById(R.id.payform);

        btn_paypal_Add = (Button)findViewById(R.id.btn_paypal_Add);
        btn_paypal_Add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Trimmed before checking, so leading or trailing spaces do not fail validation.
                paypalemail=payform.getText().toString().trim();
                if(isValidEmail(paypalemail)){
                    Log.i("BBBBB", "BBBBBBBBB");
                    String qryparams = "wsdl&method=AddPaymentEmail&UserID="+User_ID+"&Email="+ Uri.encode(paypalemail)+"&AccountType=Paypal";
                    String jqry = new Globals().webservice_url;
                    String jsonqry = jqry + "mobile.cfc?"+qryparams;
                    Log.i("BBBBB", "URL:"+jsonqry);

                    StringRequest strReq = new StringRequest(Request.Method.GET,
                            jsonqry,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    Log.i("TAG", ">>>>>>>>>>MMMMM" + response.toString());
                                    // Runs only on a successful response: the field is cleared and
                                    // the device vibrates for 500 ms, then the list is fetched
                                    // again to show the new entry.
                                    payform.setText("");
                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(500);
                                    runQuery("");

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only a debug log is written and the typed address stays
                            // in the field.
                            VolleyLog.d("TAG", "Error: " + error.getMessage());
                        }
                    });

// Adding request to request queue
                    AppController.getInstance().addToRequestQueue(strReq);


                }
                else{
                    // Invalid input never reaches the network; the close button's handler is empty
                    // because the dialog dismisses itself when a button is pressed.
                    AlertDialog ad = new AlertDialog.Builder(PaymentSetup.this)
                            .setMessage("Invalid emaill!")
                            .setTitle("Input Error:")
                            .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create();
                    ad.show();
                }





            }
        });


        listView = (ListView) findViewById(R.id.list);
        payEmailItems = new ArrayList<PaySetupEmail>();
        listAdapter = new PaySetupEmailListAdapter(this, payEmailItems);
        listView.setAdapter(listAdapter);
        // Without a connection the no-internet screen is started and the list is not loaded.
        if(!new MyUtilities().isNetworkAvailable(getApplicationContext())) {
            startActivity(new Intent(this,
                    Nointernet.class));
        } else {
            runQuery("");
        }
    }
    /**
     * Fetches the user's stored addresses; the query argument is not used. Each call has its own
     * final dialog, so its callbacks dismiss the dialog that call showed.
     */
    public void runQuery(String query) {
        String wsurl = "wsdl&method=getPaymentEmails&UserID="+User_ID;
        String url= new Globals().webservice_url;
        String jsonurl = url + "mobile.cfc?"+wsurl;
        Log.i("JSON URL:", "" + jsonurl);
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                jsonurl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The isDestroyed check avoids dismissing after the activity is gone, since the
                // response can arrive later.
                if (!isDestroyed()) pDialog.dismiss();
                try {
                    JSONObject Jobject = new JSONObject(response);
                    parseJsonFeed(Jobject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                if (!isDestroyed()) pDialog.dismiss();
            }
        });
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Uses the same table format as the referrals screen: COLUMNS names map to their indices, and
     * each DATA row is read through that map. USER_ID, EMAIL, VERIFIED, PRIMARYACCOUNT and
     * DATEADDED must all be present.
     */
    private void parseJsonFeed(JSONObject response) {
        try {
            JSONObject jObj = response;
            JSONArray json_dataArray = (JSONArray)jObj.get("DATA");
            JSONArray json_columnArray = (JSONArray)jObj.get("COLUMNS");
            HashMap< String, String > columns = new HashMap<String, String>();
            String key;
            String value;
            for (int i = 0; i < json_columnArray.length(); i++) {
                value = ""+i;
                key = ""+json_columnArray.getString(i);
                columns.put(key, value);
            }
            // The list is reloaded after each added e-mail, so drop the old entries
            payEmailItems.clear();
            for (int i = 0; i < json_dataArray.length(); i++) {
                PaySetupEmail item = new PaySetupEmail();
                item.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));
                item.setUserId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                item.setEmail(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
                item.setVerified(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VERIFIED"))));
                item.setPrimaryAccount(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRIMARYACCOUNT"))));
                item.setDateAdded(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
                payEmailItems.add(item);
            }
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // Also notified on failure, because the list may already have been cleared or partly
            // refilled and the adapter must match its current contents.
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }



}
