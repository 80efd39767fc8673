/*
 * Drives a form screen for subclasses, which call setUp from onCreate and supply check(), fields()
 * and postUrl(). A photo picked from the gallery is decoded at half size into b_photo and shown.
 * Submit either shows check()'s message or runs SendHttpRequestTask with fields(), which posts
 * them as a multipart form with b_photo as a JPEG part. Any non-null response vibrates the phone
 * and closes the screen; a failure shows an alert and keeps the form.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * What the store and product forms share: the photo picked from the gallery, the multipart post of
 * the fields with the photo as "userfile", and the screen closing once the server has answered.
 */
public abstract class StoreForm extends Activity {
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String User_ID;
	ImageView img_photo;
	Bitmap b_photo;

	/** The form's fields as name, value, name, value, ... */
	abstract String[] fields();

	/** The message of the first field that isn't right, or null when the form can be sent. */
	abstract String check();

	/**
	 * The address SendHttpRequestTask posts to; it is read on the background thread.
	 */
	abstract String postUrl();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Must run after super.onCreate and before the form is used, since it sets the layout,
	 * preferences, User_ID and img_photo that later calls read; User_ID is empty when none is
	 * stored.
	 */
	void setUp(int layout, String barTitle) {
		setContentView(layout);
		preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle(barTitle);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xffff6633));
		img_photo = (ImageView) findViewById(R.id.img_photo);
		findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
				startActivityForResult(Intent.createChooser(galleryIntent, "Select Source"), 1);
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String alerttext = check();
				if (alerttext != null) {
					new AlertDialog.Builder(StoreForm.this).setMessage(alerttext).setNegativeButton("OK", null).show();
					return;
				}
				// fields() runs here on the UI thread, so the EditTexts are read before the task
				// moves to the background.
				new SendHttpRequestTask().execute(fields());
			}
		});
	}

	/** The text of an EditText, trimmed. */
	String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	/** Fills the EditTexts from row 0 of a query answer: ids and column names in pairs. */
	void fill(JSONObject json, Object... idsAndColumns) {
		try {
			JSONArray columns = json.getJSONArray("COLUMNS");
			// An answer with no rows throws here, is caught below, and fills nothing.
			JSONArray row = json.getJSONArray("DATA").getJSONArray(0);
			// Pairs are walked two at a time, and a trailing id without a column is skipped. Each
			// id must be a boxed Integer, and a column that is not in COLUMNS leaves its field
			// unchanged.
			for (int i = 0; i + 1 < idsAndColumns.length; i += 2) {
				for (int c = 0; c < columns.length(); c++) {
					if (columns.getString(c).equals(idsAndColumns[i + 1])) {
						((EditText) findViewById((Integer) idsAndColumns[i])).setText(row.getString(c));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any successful result carrying a Uri is taken as the
		// photo and replaces an earlier pick.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and height, so a 4000x3000 photo becomes 2000x1500, a quarter
			// of the memory.
			options.inSampleSize = 2;
			b_photo = BitmapFactory.decodeFile(MyUtilities.getPath(this, data.getData()), options);
			img_photo.setImageBitmap(b_photo);
		}
	}

	private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
		ProgressDialog Dialog = new ProgressDialog(StoreForm.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Processing..");
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... fields) {
			try {
				HttpClient client = new HttpClient(postUrl());
				client.connectForMultipart();
				// Sends fields as name/value pairs: 4 entries give parts (0,1) and (2,3), and an
				// odd last entry is dropped.
				for (int i = 0; i + 1 < fields.length; i += 2) {
					client.addFormPart(fields[i], fields[i + 1]);
				}
				if (b_photo != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					b_photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					client.addFilePart("userfile", "userfile.jpg", stream.toByteArray());
				}
				client.finishMultipart();
				return client.getResponse();
			} catch (Exception e) {
				// Any failure returns null, which onPostExecute turns into the retry alert.
				Log.e("StoreForm", "" + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			if (result == null) {
				new AlertDialog.Builder(StoreForm.this).setMessage("The form could not be sent. Please try again.").setNegativeButton("OK", null).show();
				return;
			}
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
			finish();
		}
	}
}
