/*
 * Lets the signed-in user add PayPal payment email addresses and shows the ones already stored for
 * them. onCreate reads User_ID from shared preferences and sets up the action bar, the add button
 * and the list adapter. It then either opens the no-internet screen or loads the list with
 * runQuery. The add button checks the text with isValidEmail and sends an AddPaymentEmail GET
 * through Volley; on success it reloads the list with runQuery. runQuery fetches getPaymentEmails,
 * and parseJsonFeed rebuilds payEmailItems in place before notifying the adapter.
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

public class StorePaymentSetup extends Activity {
	private ListView listView;
	private PaySetupEmailListAdapter listAdapter;
	private List<PaySetupEmail> payEmailItems;
	String paypalemail;
	EditText payform;
	Button btn_paypal_Add;
	String myaccess;
	/**
	 * StoreProductDisplayFragment declares the same preferences file name, so both screens read
	 * the same stored User_ID.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String User_ID;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up button closes this screen; every other item goes to the default Activity
		// handling.
		boolean flag=false;
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				flag=true;
				break;
			default:
				flag=super.onOptionsItemSelected(item);
		}
		return flag;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_paymentsetup);

		preferences = getSharedPreferences(logindatafile, 0);
		// With no stored login this is the empty string, and the requests below then send an empty
		// UserID value.
		User_ID = preferences.getString("User_ID", "");
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle("Store Payment Setup");
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));

		payform = (EditText) findViewById(R.id.payform);
		btn_paypal_Add = (Button) findViewById(R.id.btn_paypal_Add);
		btn_paypal_Add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first so leading or trailing spaces do not fail the
				// whole-string regex match.
				paypalemail = payform.getText().toString().trim();
				if (isValidEmail(paypalemail)) {
					/** Ajax call * */
					Log.i("BBBBB", "BBBBBBBBB");
					// Only the email is passed through Uri.encode, so characters such as '+' and
					// '@' become percent escapes; User_ID is appended as stored.
					String qryparams = "wsdl&method=AddPaymentEmail&UserID=" + User_ID
							+ "&Email=" + Uri.encode(paypalemail)
							+ "&AccountType=Paypal";
					Globals curUrl = new Globals();
					String urlstring = curUrl.webservice_url;
					urlstring = urlstring + "mobile.cfc?" + qryparams;
					Log.i("BBBBB", "URL:" + urlstring);
					// Creating volley request obj
					StringRequest strReq = new StringRequest(Request.Method.GET,
							urlstring, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.i("TAG", ">>>>>>>>>>MMMMM" + response.toString());
							// The response body is only logged. Any success response clears the
							// field, vibrates for 500 ms and reloads the list from the server.
							payform.setText("");
							Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							v.vibrate(500);
							// The add and the reload are two separate requests, so the list
							// reflects whatever the server returns after the add.
							runQuery("");

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the typed address stays in the field, so the user can
							// press the button again.
							VolleyLog.d("TAG", "Error: " + error.getMessage());

						}
					});

					// Adding request to request queue
					AppController.getInstance().addToRequestQueue(strReq);
				} else {
					// The Close button's listener is empty, so pressing it only dismisses the
					// dialog.
					AlertDialog aDialog = new AlertDialog.Builder(StorePaymentSetup.this)
							.setMessage("Invalid emaill!")
							.setTitle("Input Error:")
							.setNeutralButton("Close",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int which) {

										}
									}).create();
					aDialog.show();
				}
			}
		});

		listView = (ListView) findViewById(R.id.list);
		// The adapter keeps this list object, and parseJsonFeed changes it in place, so the field
		// must not be reassigned.
		payEmailItems = new ArrayList<PaySetupEmail>();
		listAdapter = new PaySetupEmailListAdapter(this, payEmailItems);
		listView.setAdapter(listAdapter);
		MyUtilities myutilities = new MyUtilities();
		// When offline, Nointernet is started on top of this screen and no load is attempted.
		if (!myutilities.isNetworkAvailable(getApplicationContext())) {
			Intent i = new Intent(this, Nointernet.class);
			startActivity(i);
		} else {

			runQuery("");
		}

	}
	public void runQuery(String query) {
		String qryparams = "wsdl&method=getPaymentEmails&UserID=" + User_ID;

		Globals curUrl = new Globals();
		String urlstring = curUrl.webservice_url;
		urlstring = urlstring + "mobile.cfc?" + qryparams;
		Log.i("JSON URL:", "" + urlstring);

		// Both the success and error listeners dismiss this dialog. The isDestroyed check skips
		// the dismiss once the activity has gone.
		final ProgressDialog pDialog = new ProgressDialog(this);
		// typically you will define such
		// strings in a remote repository,
		// e.g. in strings.xml, to support
		// internationalization
		pDialog.setMessage("Loading...");
		pDialog.show();

		// Creating volley request obj
		StringRequest strReq = new StringRequest(Request.Method.GET, urlstring,

				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Dismissed before parsing so a malformed body can't leave the dialog on
						// screen.
						if (!isDestroyed()) pDialog.dismiss();

						try {
							// If the body is not valid JSON, the exception is only printed and the
							// list keeps its previous contents.
							JSONObject jsonObject = new JSONObject(response);
							parseJsonFeed(jsonObject);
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

	private void parseJsonFeed(JSONObject response) {
		try {
			// Expects {"COLUMNS":[names], "DATA":[[row values], ...]}. Each column name is mapped
			// to its index as text; for example, COLUMNS ["ID","USER_ID","EMAIL"] gives EMAIL ->
			// "2", so a row's email is read from position 2.
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();
			for (int i = 0; i < json_columnArray.length(); i++) {
				String value = "" + i;
				String name = "" + json_columnArray.getString(i);
				columns.put(name, value);
			}
			// replace previously loaded entries so a reload doesn't duplicate them
			payEmailItems.clear();
			// Taking each row in json and adding each to a payment email item
			// object
			for (int i = 0; i < json_dataArray.length(); i++) {
				PaySetupEmail item = new PaySetupEmail();
				// The id is always read from position 0 of the row, not looked up by column name.
				// Every other field requires its column name to be present in COLUMNS.
				item.setId(Integer.parseInt(""+ json_dataArray.getJSONArray(i).getString(0)));
				item.setUserId(Integer.parseInt(""+ json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				item.setEmail("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
				item.setVerified("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VERIFIED"))));
				item.setPrimaryAccount("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRIMARYACCOUNT"))));
				item.setDateAdded("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
				payEmailItems.add(item);
			}
			// notify data changes to list adapater

			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			// If parsing fails partway through, the rows added before the failure stay in the
			// list, and the adapter is still told to redraw.
			e.printStackTrace();
			listAdapter.notifyDataSetChanged();
		}
	}
	public void hideKeyboard(View v) {

		InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}
	public boolean isValidEmail(String email) {
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		// matches() must cover the whole string, so extra characters before or after the address
		// make it invalid.
		return matcher.matches();
	}
}
