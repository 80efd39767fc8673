/*
 * Posts a new listing for the module named by the "PostModule" extra, with a title, description,
 * price, city, zip, a server-supplied category and up to three photos. onCreate leaves at once
 * without a network, loads the categories into a spinner by waiting on the web call, and keeps
 * their ids in ckeys. All three photo buttons share one chooser, and photoSlot records which
 * button asked so onActivityResult stores the result there. submit validates the fields and hands
 * a flat name/value array to SendHttpRequestTask. The task posts a multipart form with the photos,
 * then vibrates and closes once an answer arrives.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a new listing of the module given by PostModule (ItemsForSell, ItemsWanted,
 * ServicesOffered or ServicesNeeded): the posting twin of EditItemsAndServices, with its fields,
 * checks and up to three photos, sent as a multipart request to the module's add form.
 */
public class PostItemsAndServices extends Activity {
	EditText price, description, title, city, zip;
	String PostModule, barTitle, categoryID, imaincategory;
	SharedPreferences preferences;
	/**
	 * Name of the preferences file read for User_ID, Phone, GID and locale.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	/**
	 * Indexed by slot 0 to 2; b_photoBtns holds the upload copy of each photo, null for an empty
	 * slot.
	 */
	ImageButton[] photoBtns = new ImageButton[3];
	Bitmap[] b_photoBtns = new Bitmap[3];
	/**
	 * Set by the tapped button before the chooser opens; onActivityResult writes to this slot.
	 */
	int photoSlot;
	/**
	 * The file the camera apps are told to write; replaced each time the chooser opens.
	 */
	File sdImageMainDirectory;
	/**
	 * Category ids matching the spinner entries, so spinner position i has id ckeys[i]; the last
	 * entry's 0 marks "Choose category".
	 */
	Integer[] ckeys;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_items_services);
		// The "" prefix turns a missing extra into the text "null", so the later equals and
		// startsWith calls get a string rather than null.
		PostModule = "" + getIntent().getStringExtra("PostModule");
		barTitle = getIntent().getStringExtra("barTitle");
		preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle("" + barTitle);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xffff6633));
		price = (EditText) findViewById(R.id.txt_price);
		description = (EditText) findViewById(R.id.txt_description);
		city = (EditText) findViewById(R.id.txt_city);
		zip = (EditText) findViewById(R.id.txt_zip);
		title = (EditText) findViewById(R.id.txt_title);
		final TextView txt_limit = (TextView) findViewById(R.id.txt_limit);
		// Caps the description at 500 characters; the watcher shows what is left, e.g. 120 typed
		// gives "Limit 380/500".
		description.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		description.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable editable) {
				txt_limit.setText("Limit " + (500 - description.getText().length()) + "/500");
			}
		});
		// Checked before any web call, so without a network getMainCategories never runs.
		if (!new MyUtilities().isNetworkAvailable(this)) {
			startActivity(new Intent(this, Nointernet.class));
			finish();
			return;
		}

		// The categories end with "Choose category" (key 0), which is selected at first.
		String[] maincategories = getMainCategories();
		ArrayAdapter<String> adaptermaincategories = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, maincategories);
		adaptermaincategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinnermaincategory = (Spinner) findViewById(R.id.select_main_category);
		spinnermaincategory.setAdapter(adaptermaincategories);
		// Selects the last entry, the placeholder; with categoryID at "0", submit refuses until a
		// real category is picked.
		spinnermaincategory.setSelection(maincategories.length - 1);
		categoryID = "0";
		spinnermaincategory.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				imaincategory = parent.getItemAtPosition(position).toString();
				// Reads ckeys by the same position, which works because getMainCategories fills
				// names and keys in step.
				categoryID = "" + ckeys[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		findViewById(R.id.btn_submit).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		int[] ids = { R.id.btn_camera, R.id.btn_camera2, R.id.btn_camera3 };
		for (int i = 0; i < 3; i++) {
			// A final copy of i for the listener, so each button keeps its own slot.
			final int slot = i;
			photoBtns[i] = (ImageButton) findViewById(ids[i]);
			photoBtns[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photoSlot = slot;
					openImageIntent();
				}
			});
		}
		findViewById(R.id.btn_youtube).setVisibility(View.GONE);
	}

	/** The checks of EditItemsAndServices; a valid post goes to the module's add form. */
	void submit() {
		String t = title.getText().toString().trim(), d = description.getText().toString().trim();
		String p = price.getText().toString().trim(), z = zip.getText().toString().trim();
		// All five rules must hold: title of at least 3 characters, description of at least 5, zip
		// of at least 5, any non-empty price and a real category.
		if (t.length() > 2 && d.length() > 4 && z.length() > 4 && p.length() > 0 && !categoryID.equals("0")) {
			String form = "";
			if (PostModule.equals("ItemsForSell")) form = "post_item_for_sell_request.cfm";
			if (PostModule.equals("ItemsWanted")) form = "post_item_wanted_request.cfm";
			if (PostModule.equals("ServicesOffered")) form = "post_service_for_sell_request.cfm";
			if (PostModule.equals("ServicesNeeded")) form = "post_service_wanted_request.cfm";
			// Alternating names and values, read two at a time by the task; a missing preference
			// is sent as "", and locale defaults to "us".
			String[] fields = { "UserID", preferences.getString("User_ID", "").trim(), "phone", preferences.getString("Phone", "").trim(),
					"SocialID", preferences.getString("GID", "").trim(), "price", p, "title", t, "text", d,
					"Category", imaincategory, "CategoryID", categoryID, "city", city.getText().toString().trim(), "zip", z,
					"locale", preferences.getString("locale", "us").trim(), "os", "Android", "network", "CysaNix" };
			new SendHttpRequestTask(fields).execute(Globals.webservice_url + form);
			return;
		}
		// Each later check overwrites the message, so only the last failing rule shows; e.g. a
		// missing title and no category gives "Choose a category!".
		String alerttext = "";
		if (t.length() < 3) alerttext = "You must enter a title!";
		if (d.length() < 5) alerttext = "You must enter a description!";
		if (p.length() < 1) alerttext = "Enter a price or zero if free!";
		if (z.length() < 5) alerttext = "Enter a valid zip code!";
		if (categoryID.equals("0")) alerttext = "Choose a category!";
		new AlertDialog.Builder(this).setMessage(alerttext).setCancelable(true).setNegativeButton("OK", null).show();
	}

	/** The module's categories (items or services) and "Choose category" last; their ids go to ckeys. */
	private String[] getMainCategories() {
		// Modules starting with "Items" use item categories; any other uses service categories.
		String method = PostModule.startsWith("Items") ? "getItemCategories" : "getServiceCategories";
		List<String> names = new ArrayList<String>();
		List<Integer> keys = new ArrayList<Integer>();
		try {
			JSONObject j = new MyUtilities().getJsonHttpDataWithTask(Globals.webservice_url + "mobile.cfc", "wsdl&method=" + method);
			JSONArray columns = j.getJSONArray("COLUMNS"), data = j.getJSONArray("DATA");
			// Index of the NAME column, 0 if absent; column 0 is taken as the id.
			int name = 0;
			for (int i = 0; i < columns.length(); i++) {
				if (columns.getString(i).equals("NAME")) name = i;
			}
			for (int i = 0; i < data.length(); i++) {
				keys.add(Integer.parseInt(data.getJSONArray(i).getString(0)));
				names.add(data.getJSONArray(i).getString(name));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Entries parsed before the failure are kept, and the placeholder is still added
			// below.
			new AlertDialog.Builder(this).setMessage("The categories could not be loaded. Please try again later.").setCancelable(true)
					.setNegativeButton("OK", null).show();
		}
		// Added last to both lists, which keeps them aligned and gives the placeholder key 0.
		names.add("Choose category");
		keys.add(0);
		ckeys = keys.toArray(new Integer[0]);
		return names.toArray(new String[0]);
	}

	/** A chooser of the camera apps (writing to a new file in Pictures) and a gallery pick. */
	private void openImageIntent() {
		// A new file named by the current time for each chooser, so one photo does not overwrite
		// another.
		sdImageMainDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"i" + System.currentTimeMillis() + ".jpg");
		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// One explicit intent per installed camera app, each told to write into that file; they
		// appear next to the gallery pick in the chooser.
		for (ResolveInfo res : getPackageManager().queryIntentActivities(captureIntent, 0)) {
			cameraIntents.add(new Intent(captureIntent).setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name))
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdImageMainDirectory)));
		}
		Intent chooserIntent = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "Select Source");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
		// Any result is matched to its button only through photoSlot.
		startActivityForResult(chooserIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick clears the slot: the button shows the camera icon again and
		// nothing is sent from it.
		if (resultCode != Activity.RESULT_OK) {
			photoBtns[photoSlot].setImageResource(R.drawable.ic_tab_camera_selected);
			b_photoBtns[photoSlot] = null;
			return;
		}
		// A gallery pick brings its Uri; the camera wrote to sdImageMainDirectory.
		String path = data == null || data.getData() == null ? sdImageMainDirectory.getPath() : MyUtilities.getPath(this, data.getData());
		// Decoded twice, with 100 by 100 asked for the button and 640 by 640 for the upload.
		photoBtns[photoSlot].setImageBitmap(EditItemsAndServices.decodeSampledBitmapFromUri(path, 100, 100));
		b_photoBtns[photoSlot] = EditItemsAndServices.decodeSampledBitmapFromUri(path, 640, 640);
	}

	/** Posts the fields (name, value pairs) and the photos as userfile, userfile2, userfile3; then closes. */
	private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
		/**
		 * Created with the task, shown in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog dialog = new ProgressDialog(PostItemsAndServices.this);
		String[] fields;

		SendHttpRequestTask(String[] fields) {
			this.fields = fields;
		}

		protected void onPreExecute() {
			dialog.setMessage("Processing..");
			dialog.show();
		}

		protected String doInBackground(String... url) {
			try {
				HttpClient client = new HttpClient(url[0]);
				client.connectForMultipart();
				// Reads name, value pairs; i + 1 < length skips a name without a value, and the ""
				// prefix sends a null value as "null".
				for (int i = 0; i + 1 < fields.length; i += 2) {
					client.addFormPart(fields[i], "" + fields[i + 1]);
				}
				for (int i = 0; i < 3; i++) {
					if (b_photoBtns[i] != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						b_photoBtns[i].compress(Bitmap.CompressFormat.JPEG, 100, stream);
						// Slot 0 posts as userfile and slots 1 and 2 as userfile2 and userfile3;
						// empty slots are skipped, so photos in slots 0 and 2 send userfile and
						// userfile3.
						String name = i == 0 ? "userfile" : "userfile" + (i + 1);
						client.addFilePart(name, name + ".jpg", stream.toByteArray());
					}
				}
				client.finishMultipart();
				// Any answer counts as success; only an exception yields null.
				return client.getResponse().trim();
			} catch (Throwable t) {
				t.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(String result) {
			// Dismissed first on both paths, before the alert or the close.
			if (dialog.isShowing()) dialog.dismiss();
			if (result == null) {
				new AlertDialog.Builder(PostItemsAndServices.this).setMessage("The listing could not be posted. Please try again.")
						.setCancelable(true).setNegativeButton("OK", null).show();
				return;
			}
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
			finish();
		}
	}
}
