/*
 * Collects a community's fields and an optional gallery photo, then posts them as a multipart form
 * to the page named in webappname. The screen closes on any answer. The submit handler builds one
 * encoded "key=value&..." string. SendHttpRequestTask splits that string back into form parts off
 * the UI thread and adds the photo as a JPEG. webappname and extraparams choose the target page
 * and any further fields.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Creates a community: its name, tagline, description, keywords, website and photo, sent as a
 * multipart post (as PostCommunityWall sends a wall post). EditCommunity sends the same form to
 * edit_community_request.cfm.
 */
public class PostCommunity extends Activity {

	/**
	 * Request code that onActivityResult checks to recognise the gallery result.
	 */
	private static final int PICK_IMAGE = 1;

	EditText name, tagline, description, keywords, website;
	ImageView showImageView;
	/**
	 * The photo last picked; while null, no file part is sent.
	 */
	Bitmap b_photoBtn1;
	SharedPreferences preferences;
	String User_ID;
	/**
	 * Page under Globals.webservice_url that receives the form.
	 */
	String webappname = "post_community_request.cfm";
	/**
	 * Appended as is to the form string, so it must be empty or start with "&" and hold already
	 * encoded key=value pairs, since the task splits and decodes it like the rest.
	 */
	String extraparams = "";

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_community);
		preferences = getSharedPreferences(Globals.logindatafile, Context.MODE_PRIVATE);
		// Empty when no user is stored, in which case UserID is sent empty.
		User_ID = preferences.getString("User_ID", "");
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.icon_72);
		actionBar.setTitle("Create Community");
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF6633")));

		name = (EditText) findViewById(R.id.txt_name);
		tagline = (EditText) findViewById(R.id.txt_tagline);
		description = (EditText) findViewById(R.id.txt_description);
		keywords = (EditText) findViewById(R.id.txt_keywords);
		website = (EditText) findViewById(R.id.txt_website);
		showImageView = (ImageView) findViewById(R.id.showImageView);

		findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a content pick of any image type is offered here, shown in a chooser titled
				// "Select Source".
				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
				startActivityForResult(Intent.createChooser(galleryIntent, "Select Source"), PICK_IMAGE);
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The trimmed name needs at least four characters; "abc" gets the alert below
				// instead.
				if (name.getText().toString().trim().length() > 3) {
					// Each value is Uri-encoded, so that a typed "&" or "=" can't break the split into form fields.
					String myparams = "UserID=" + User_ID + "&name=" + field(name) + "&tagline=" + field(tagline)
							+ "&description=" + field(description) + "&keywords=" + field(keywords)
							+ "&website=" + field(website) + "&locale=" + Uri.encode(preferences.getString("locale", "us").trim())
							+ "&os=Android&network=CysaNix" + extraparams;
					// The upload runs off the UI thread; the URL and the form string reach
					// doInBackground as params[0] and params[1].
					new SendHttpRequestTask().execute(Globals.webservice_url + webappname, myparams);
				} else {
					new AlertDialog.Builder(PostCommunity.this).setMessage("You must enter a community name!")
							.setNegativeButton("OK", null).show();
				}
			}
		});
	}

	/**
	 * Trimmed and encoded so that the value survives the split in SendHttpRequestTask and is
	 * decoded back there, e.g. "R&B fans" becomes "R%26B%20fans".
	 */
	private static String field(EditText text) {
		return Uri.encode(text.getText().toString().trim());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or an empty result keeps the earlier photo.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				// Decoded at full size. If opening the stream throws, the earlier photo stays; if
				// the data does not decode, decodeStream yields null and no photo is sent.
				b_photoBtn1 = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				showImageView.setImageBitmap(b_photoBtn1);
			} catch (Exception e) {
				Log.e("PostCommunity", "" + e);
			}
		}
	}

	/** params[0] is the .cfm URL and params[1] the form fields; the photo goes as userfile. The screen closes once the server has answered. */
	private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient client = new HttpClient(params[0]);
				client.connectForMultipart();
				for (String post : params[1].split("&")) {
					// Values are encoded, so "=" appears only between key and value; the -1 limit
					// keeps an empty value, so "tagline=" gives ["tagline", ""] and kv[1] exists.
					String[] kv = post.split("=", -1);
					client.addFormPart(kv[0], Uri.decode(kv[1]));
				}
				if (b_photoBtn1 != null) {
					ByteArrayOutputStream photoStream = new ByteArrayOutputStream();
					// Always sent as a JPEG at quality 100, whatever format was picked.
					b_photoBtn1.compress(Bitmap.CompressFormat.JPEG, 100, photoStream);
					client.addFilePart("userfile", "userfile.jpg", photoStream.toByteArray());
				}
				client.finishMultipart();
				return client.getResponse().trim();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				new AlertDialog.Builder(PostCommunity.this).setMessage("Your community could not be sent. Please try again.")
						.setNegativeButton("OK", null).show();
				return;
			}
			// Any non-null answer, whatever its text, counts as success.
			finish();
		}
	}
}
