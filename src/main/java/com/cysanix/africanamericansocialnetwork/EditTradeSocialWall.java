/*
 * Loads one existing wall post by the EditID passed in the intent, shows its title, and sends the
 * edited title back as a multipart form post, with up to three picked images. onCreate reads the
 * intent extras and the login preferences, checks the network, and fills the title field from
 * getListingDetailsData. PostModule must be set before that call, because it chooses both the read
 * method and the save endpoint. openImageIntent and onActivityResult fill the shared bitmaps
 * b_photoBtn1 to b_photoBtn3 for whichever slot flag is set. The submit button then builds a query
 * string that SendHttpRequestTask splits into form parts, attaches those bitmaps to, and posts.
 * Static helpers read a city or postal code from the first geocoding result for a latitude and
 * longitude.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTradeSocialWall extends Activity {
	SharedPreferences preferences;
	/**
	 * Name of the private SharedPreferences file holding the login values this screen reads:
	 * User_ID, City, Zip, Latitude, Longitude, Phone, GID and locale.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	String barTitle;
	String User_ID;
	/**
	 * Id of the post being edited, taken from the intent. It is sent as IDs when loading and as
	 * EditID when saving.
	 */
	String EditID;
	/**
	 * Rows returned by getListingDetailsData; only the first row's Title is shown.
	 */
	List<Map> idata;
	Button btn_submit;
	ImageButton btn_youtube;
	TextView txt_limit;
	EditText zip;
	EditText city;
	Spinner spinnercountry;
	Spinner spinnerstate;
	Spinner spinnermaincategory;
	EditText title;
	EditText description;
	EditText price;
	ImageButton photoBtn1;
	ImageButton photoBtn2;
	ImageButton photoBtn3;
	TextView txt_media_preview;
	ImageView showImageView;
	/**
	 * Reset to "0" and "" in onActivityResult whenever an image result arrives for slot one.
	 */
	String youtube;
	String video;
	public static String completeresult;
	/**
	 * Bitmaps decoded with a 640x640 sample target. Each non-null one is uploaded as userfile,
	 * userfile2 or userfile3 in SendHttpRequestTask.
	 */
	Bitmap b_photoBtn1;
	Bitmap b_photoBtn2;
	Bitmap b_photoBtn3;

	private static final int PICK_IMAGE = 1;
	public Button selectCategoryButton;
	ImageView selected_image_view;
	Bitmap bitmap;
	Uri selectedImageUri;
	String myZip;
	String myCity;
	String myLat;
	String myLng;
	String myaccess;
	public String sd_ImageMainDirectory;
	File sdImageMainDirectory;
	String imaincategory;
	String categoryID;
	public CharSequence[] categories = new CharSequence[] {};
	public ArrayList<CharSequence> selectedCategories = new ArrayList<CharSequence>();
	public String[] maincategories;
	public Integer[] ckeys;
	Boolean fileuploaded = false;
	/**
	 * isPhoto1 to isPhoto3 choose which button slot an activity result fills. onActivityResult
	 * reads them in the order 1, 2, 3.
	 */
	Boolean isMyGallery = false;
	Boolean isMyCamera = false;
	Boolean isPhoto1 = false;
	Boolean isPhoto2 = false;
	Boolean isPhoto3 = false;
	/**
	 * Path of the image picked for each slot. On submit it is stored in preferences as image1 to
	 * image3, or as "" when null.
	 */
	String photoBtn1Link;
	String photoBtn2Link;
	String photoBtn3Link;

	/**
	 * Set in openImageIntent and handed to every camera app as EXTRA_OUTPUT. A camera result reads
	 * it back in onActivityResult, so it must keep its value between the two calls.
	 */
	private Uri outputFileUri;
	String postback_image;
	String postback_title;
	String postback_youtube_link;
	String postback_youtubeid;
	/**
	 * "TradeWall" or "SocialWall" chooses the endpoints. Loading compares it ignoring case, but
	 * submit uses equals, so on submit any other spelling leaves the URL empty.
	 */
	String PostModule;

	/**
	 * The action bar's home/up item closes this screen; every other item goes to the default
	 * handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_trade_social_wall);
		Intent getvars = getIntent();
		// Prefixing with "" turns a missing extra into the text "null" where these values are
		// later concatenated, for example EditID in the load and save requests.
		EditID = getvars.getStringExtra("EditID");
		barTitle = getvars.getStringExtra("barTitle");
		PostModule = getvars.getStringExtra("PostModule");

		preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
		// getString has a default of "", so these fields are never null.
		User_ID = "" + preferences.getString("User_ID", "");
		myCity = "" + preferences.getString("City", "");
		myZip = "" + preferences.getString("Zip", "");
		myLat = "" + preferences.getString("Latitude", "");
		myLng = "" + preferences.getString("Longitude", "");

		// Show the Up button in the action bar.
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);

		getActionBar().setTitle("" + barTitle);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));

		title = (EditText) findViewById(R.id.txt_title);

		// Hides the soft keyboard as soon as the title field loses focus.
		title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});

		MyUtilities Outils;
		Outils = new MyUtilities();

		// finish() only schedules the close, so onCreate returns right after it and the
		// listing request below is not sent.
		if (Outils.isNetworkAvailable(EditTradeSocialWall.this)) {
			// Nothing
		} else {
			Intent intent = new Intent(EditTradeSocialWall.this,
					Nointernet.class);
			startActivity(intent);
			finish();
			return;
		}

		// getListingDetailsData returns null on a JSON error. The screen closes when no row
		// comes back for EditID.
		idata = getListingDetailsData("" + EditID);

		if (idata == null || idata.isEmpty()) {
			finish();
			return;
		}

		// The text comes from the Title key, which getListingDetailsData fills from the server's
		// DESCRIPTION column.
		title.setText("" + idata.get(0).get("Title"));

		btn_submit = (Button) findViewById(R.id.btn_submit);

		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// A title needs at least 4 characters after trimming.
				if (title.getText().toString().trim().length() > 3) {
					// A 500 ms vibration confirms that the submit was accepted before the request
					// starts.
					Vibrator v = (Vibrator) EditTradeSocialWall.this
							.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(500);

					// Image paths are written under image1 to image3 before the request is sent.
					// commit writes synchronously, so the values are saved before the task starts.
					final SharedPreferences.Editor editor5 = preferences.edit();

					if (photoBtn1Link != null) {
						editor5.putString("image1", ""
								+ photoBtn1Link.toString().trim());
					} else {
						editor5.putString("image1", "");

					}

					if (photoBtn2Link != null) {
						editor5.putString("image2", ""
								+ photoBtn2Link.toString().trim());
					} else {
						editor5.putString("image2", "");
					}

					if (photoBtn3Link != null) {
						editor5.putString("image3", ""
								+ photoBtn3Link.toString().trim());
					} else {
						editor5.putString("image3", "");

					}

					editor5.commit();

					// iurl stays empty when PostModule is neither of the two exact module names.
					String iurl = "";
					if (PostModule.equals("TradeWall")) {
						iurl = Globals.webservice_url
								+ "edit_trade_wall_request.cfm";
					}
					if (PostModule.equals("SocialWall")) {
						iurl = Globals.webservice_url
								+ "edit_social_wall_request.cfm";
					}

					// The callback only echoes its argument. What happens after the request is
					// decided in onPostExecute.
					SendHttpRequestTask t = new SendHttpRequestTask(
							new AsyncCallback() {

								public String run(String result) {
									return result;
								}

							});

					// The string is later split on & and = in doInBackground, so each value must
					// carry no raw separators. Title and locale go through Uri.encode; for
					// example, the title "A&B" becomes "A%26B". Phone and GID only have & and
					// spaces escaped. Every non-empty value is Uri.decoded before it is sent.
					String qryparams = "UserID="
							+ preferences.getString("User_ID", "").trim()
							+ "&phone="
							+ preferences.getString("Phone", "").trim()
									.replaceAll("&", "%26").trim()
									.replaceAll(" ", "%20").trim()
							+ "&SocialID="
							+ preferences.getString("GID", "").trim()
									.replaceAll("&", "%26").trim()
									.replaceAll(" ", "%20").trim() + "&title="
							+ Uri.encode(title.getText().toString().trim())

							+ "&locale="
							+ Uri.encode(preferences.getString("locale", "us")
									.trim()) + "&os=Android"
							+ "&network=CysaNix" + "&Action=Edit"
							+ "&EditID=" + EditID;

					// The order matters: doInBackground reads params[0] as the URL and params[1]
					// as the query string.
					String[] params = new String[] { iurl, qryparams };
					t.execute(params);

				} else {
					// Reached only when the trimmed title has three characters or fewer, for
					// example "  ab ".
					String alerttext = "";
					if (title.getText().toString().trim().length() <= 3) {
						alerttext = "You must enter a title!";
					}
					showAlert("" + alerttext);

				}
			}
		});

	}

	/**
	 * Sets the action bar title again each time the screen comes back to the front.
	 */
	public void onResume() {
		super.onResume();
		getActionBar().setTitle("" + barTitle);

	}

	/**
	 * The response text is not inspected; any non-null response gives a 500 ms vibration and
	 * closes the screen.
	 */
	public void finishrequest(String data) {
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(500);

		finish();

	}

	/**
	 * Shows a cancelable message with a single OK button that dismisses it, plus a short 100 ms
	 * vibration.
	 */
	public void showAlert(String m) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Setting Dialog Message
		alertDialogBuilder.setMessage("" + m);
		alertDialogBuilder.setCancelable(true);

		alertDialogBuilder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(100);

	}

	/**
	 * Uses the window token of the given view; a flags value of 0 means no extra hide conditions.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public boolean isValidEmail(String email) {
		Pattern pattern = Pattern
				.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	private void openImageIntent() {

		// Determine Uri of camera image to save.
		String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
		String fname = "i" + timeStamp + ".jpg";

		// Newer releases use the public Pictures directory. Older ones build a Pictures folder
		// under the external storage root and create it with mkdirs.
		if (froyoOrNewer()) {

			sdImageMainDirectory = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					fname);
		} else {

			File root = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Pictures" + File.separator);
			root.mkdirs();
			sdImageMainDirectory = new File(root, fname);
		}

		outputFileUri = Uri.fromFile(sdImageMainDirectory);
		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra("android.intent.extra.screenOrientation", 1);

		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
				captureIntent, 0);
		// Builds one explicit intent per camera activity, with its component and package set. The
		// chooser then lists each camera app on its own, and each one writes to outputFileUri.
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intentcam = new Intent(captureIntent);
			intentcam.setComponent(new ComponentName(
					res.activityInfo.packageName, res.activityInfo.name));
			intentcam.setPackage(packageName);
			intentcam.putExtra("android.intent.extra.screenOrientation", 1);
			intentcam.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			cameraIntents.add(intentcam);
		}

		// Gallery.

		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				"Select Source");

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));

		startActivityForResult(chooserIntent, PICK_IMAGE);
	}

	/**
	 * Checks the release string's prefix: "2.2" and "10" give true, while "1.6", "2.0.1" and
	 * "2.1-update1" give false.
	 */
	public static boolean froyoOrNewer() {

		if (!Build.VERSION.RELEASE.startsWith("1.")
				&& !Build.VERSION.RELEASE.startsWith("2.0")
				&& !Build.VERSION.RELEASE.startsWith("2.1")) {

			return true;

		} else {
			return false;

		}

	}

	/**
	 * The locale's NumberFormat parses as far as it can, and the result is true only when that
	 * reaches the end of the string. In a US locale "12.5" stops at index 4 and returns true;
	 * "12a" stops at 2 and returns false. An empty string also returns true, since both the length
	 * and the index are 0.
	 */
	public static boolean isNumeric(String str) {
		NumberFormat formatter = NumberFormat.getInstance();
		ParsePosition pos = new ParsePosition(0);
		formatter.parse(str, pos);
		return str.length() == pos.getIndex();
	}

	/**
	 * Divides the shorter side by its target and rounds. A 3000x2000 image with a 640 target gives
	 * round(2000/640) = round(3.125) = 3, and with a 100 target gives 20. When both sides are
	 * within the targets, the result is 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / reqHeight);
			} else {
				inSampleSize = Math.round((float) width / reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and outHeight
	 * without allocating pixels. The second decodes with the computed sample size. filepath must
	 * be a filesystem path, and decodeFile returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromUri(String filepath,
			int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filepath, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filepath, options);

	}

	/**
	 * helper to retrieve the path of an image URI
	 */
	public String getPath(Uri uri) {
		// A null cursor, which can happen for a file URI, falls back to the URI's own path.
		// Otherwise the DATA column of the first row gives the file path.
		Cursor cursor = getContentResolver().query(uri, null, null, null,
				null);
		if (cursor == null) {

			return uri.getPath();
		} else {
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

			String e = cursor.getString(column_index);
			cursor.close();
			return e;
		}
	}

	/**
	 * Asks the media scanner to index the file at selectedImageUri so it shows up in gallery apps.
	 */
	public void galleryAddPic() {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(selectedImageUri);
		sendBroadcast(mediaScanIntent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		sdImageMainDirectory = sdImageMainDirectory;
		// Only a successful result fills a slot; any other result clears the slot that was active.
		if (resultCode == RESULT_OK) {
			if (requestCode >= 0) {
				fileuploaded = true;

				// If more than one flag is set, the lowest-numbered one wins: with isPhoto1 and
				// isPhoto2 both set, the first block clears isPhoto2, so the second block is
				// skipped. Exactly one flag, or none, stays set afterwards.
				if (isPhoto1) {
					isPhoto1 = true;
					isPhoto2 = false;
					isPhoto3 = false;
					youtube = "0";
					video = "";
				}
				;
				if (isPhoto2) {
					isPhoto2 = true;
					isPhoto1 = false;
					isPhoto3 = false;
				}
				;
				if (isPhoto3) {
					isPhoto3 = true;
					isPhoto1 = false;
					isPhoto2 = false;
				}
				;

				final boolean isCamera;
				// A camera that was given EXTRA_OUTPUT may return no intent, so null data counts
				// as a camera shot. Data without an action counts as a gallery pick when it holds a URI.
				if (data == null) {
					isCamera = true;
				} else {
					final String action = data.getAction();
					if (action == null) {
						isCamera = data.getData() == null;
					} else {
						isCamera = action
								.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}

				if (isCamera) {

					// A camera result has no content URI, so the image is read from the file given
					// to the camera in openImageIntent.
					isMyCamera = true;

					selectedImageUri = outputFileUri;

					// When the field is null, the path stored under sd_ImageMainDirectory in
					// preferences is used instead.
					if (sdImageMainDirectory == null) {

						sdImageMainDirectory = new File(
								preferences.getString("sd_ImageMainDirectory",
										""));
						selectedImageUri = Uri.fromFile(new File("file://"
								+ sdImageMainDirectory));

						if (isPhoto1) {

						}
						;
						if (isPhoto2) {

						}
						;
						if (isPhoto3) {

						}
						;
					}

					// Scanning the new camera file makes the photo visible in the device gallery.
					if (selectedImageUri != null) {

						Intent mediaScanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(selectedImageUri);
						sendBroadcast(mediaScanIntent);

					}

					String s = "" + selectedImageUri;

					// In both branches below, the active slot's button gets a thumbnail sampled
					// for 100x100, and a bitmap sampled for 640x640 is kept for upload. The path
					// is read straight from the file URI.
					if (selectedImageUri != null) {
						String oo = "" + selectedImageUri;
						if (oo.toLowerCase().contains("mnt")) {
							bitmap = null;
							if (isPhoto1) {

								// Clearing the button first drops the previous thumbnail before
								// the new one is decoded.
								photoBtn1.setImageBitmap(null);
								photoBtn1
										.setImageBitmap(decodeSampledBitmapFromUri(
												"" + selectedImageUri.getPath(),
												100, 100));
								b_photoBtn1 = decodeSampledBitmapFromUri(
										"" + selectedImageUri.getPath(), 640,
										640);
							} else {
								if (isPhoto2) {
									photoBtn2.setImageBitmap(null);
									photoBtn2
											.setImageBitmap(decodeSampledBitmapFromUri(
													""
															+ selectedImageUri
																	.getPath(),
													100, 100));
									b_photoBtn2 = decodeSampledBitmapFromUri(
											"" + selectedImageUri.getPath(),
											640, 640);
								} else {
									if (isPhoto3) {
										photoBtn3
												.setImageBitmap(null);
										photoBtn3
												.setImageBitmap(decodeSampledBitmapFromUri(
														""
																+ selectedImageUri
																		.getPath(),
														100, 100));
										b_photoBtn3 = decodeSampledBitmapFromUri(
												""
														+ selectedImageUri
																.getPath(),
												640, 640);
									}
								}
							}
						} else {
							String ka = "" + selectedImageUri;
							if (isPhoto1) {

								photoBtn1.setImageBitmap(null);
								photoBtn1
										.setImageBitmap(decodeSampledBitmapFromUri(
												"" + selectedImageUri.getPath(),
												100, 100));
								b_photoBtn1 = decodeSampledBitmapFromUri(
										"" + selectedImageUri.getPath(), 640,
										640);
							} else {
								if (isPhoto2) {
									photoBtn2.setImageBitmap(null);
									photoBtn2
											.setImageBitmap(decodeSampledBitmapFromUri(
													""
															+ selectedImageUri
																	.getPath(),
													100, 100));
									b_photoBtn2 = decodeSampledBitmapFromUri(
											"" + selectedImageUri.getPath(),
											640, 640);
								} else {
									if (isPhoto3) {
										photoBtn3
												.setImageBitmap(null);
										photoBtn3
												.setImageBitmap(decodeSampledBitmapFromUri(
														""
																+ selectedImageUri
																		.getPath(),
														100, 100));
										b_photoBtn3 = decodeSampledBitmapFromUri(
												""
														+ selectedImageUri
																.getPath(),
												640, 640);
									}
								}
							}

						}

					}

					// The stored path is saved later as image1 to image3 when the user submits.
					if (isPhoto1) {
						photoBtn1Link = selectedImageUri.getPath();
					}
					;
					if (isPhoto2) {
						photoBtn2Link = selectedImageUri.getPath();
					}
					;
					if (isPhoto3) {
						photoBtn3Link = selectedImageUri.getPath();
					}
					;
				} else {
					// A gallery pick returns a content URI. getPath resolves it to a file path
					// through the content resolver before decoding.
					isMyGallery = true;
					selectedImageUri = data == null ? null : data.getData();

					if (selectedImageUri != null) {

						if (isPhoto1) {

							photoBtn1.setImageBitmap(null);
							photoBtn1
									.setImageBitmap(decodeSampledBitmapFromUri(
											"" + getPath(selectedImageUri), 100,
											100));
							b_photoBtn1 = decodeSampledBitmapFromUri(
									"" + getPath(selectedImageUri), 640, 640);
						} else {
							if (isPhoto2) {
								photoBtn2
										.setImageBitmap(decodeSampledBitmapFromUri(
												"" + getPath(selectedImageUri),
												100, 100));
								b_photoBtn2 = decodeSampledBitmapFromUri(
										"" + getPath(selectedImageUri), 640,
										640);
							} else {
								if (isPhoto3) {
									photoBtn3
											.setImageBitmap(decodeSampledBitmapFromUri(
													""
															+ getPath(selectedImageUri),
													100, 100));
									b_photoBtn3 = decodeSampledBitmapFromUri(
											""
													+ getPath(selectedImageUri),
											640, 640);
								}
							}
						}
					}

					// The link keeps the URI's own path, not the file path resolved by getPath.
					if (isPhoto1) {
						photoBtn1Link = selectedImageUri.getPath();
					}
					;
					if (isPhoto2) {
						photoBtn2Link = selectedImageUri.getPath();
					}
					;
					if (isPhoto3) {
						photoBtn3Link = selectedImageUri.getPath();
					}
					;

				}

			}
		} else { // result NOT_OK

			// On cancel, slot one gets its camera icon back, slot two also clears and hides the
			// third button, and slot three just clears itself. Slot one's block resets all flags,
			// so the later blocks do not also run.
			sdImageMainDirectory = null;

			if (isPhoto1) {
				isPhoto1 = false;
				isPhoto2 = false;
				isPhoto3 = false;
				photoBtn1.setImageBitmap(null);
				photoBtn1.setImageResource(R.drawable.ic_tab_camera_selected);
				photoBtn1Link = null;
				b_photoBtn1 = null;

			}
			;

			if (isPhoto2) {
				isPhoto2 = false;
				isPhoto3 = false;
				photoBtn2.setImageBitmap(null);
				photoBtn3.setImageBitmap(null);
				photoBtn3.setVisibility(View.GONE);
				photoBtn2Link = null;
				b_photoBtn2 = null;
			}
			;
			if (isPhoto3) {
				isPhoto3 = false;
				photoBtn3.setImageBitmap(null);
				photoBtn3Link = null;
				b_photoBtn3 = null;
			}
			;

		}

	}

	/**
	 * Sends the coordinates as "lat,lng", for example 40.7 and -74.0 give "latlng=40.7,-74.0", and
	 * returns the trimmed locality name from the first result.
	 */
	public static String getLocationCityName(double latitude, double longitude) {

		JSONObject result = getLocationFormGoogle(latitude + "," + longitude);
		String city_result = getCityAddress(result);

		return ("" + city_result.toString().trim());

	}

	/**
	 * Same request as getLocationCityName, but returns the trimmed postal code.
	 */
	public static String getLocationZipName(double latitude, double longitude) {

		JSONObject result = getLocationFormGoogle(latitude + "," + longitude);
		String zip_result = getZipAddress(result);

		return ("" + zip_result.toString().trim());

	}

	/**
	 * Passes the geocoding URL and the "latlng=..." query to MyUtilities.getJsonHttpDataWithTask
	 * and returns its JSON object unchanged.
	 */
	protected static JSONObject getLocationFormGoogle(String placesName) {
		String apiRequest = "latlng=" + placesName;
		String urlstring = "https://maps.googleapis.com/maps/api/geocode/json";

		MyUtilities Outils;
		Outils = new MyUtilities();

		JSONObject jsonObj = Outils.getJsonHttpDataWithTask(urlstring,
				apiRequest);
		return jsonObj;
	}

	/**
	 * Scans the first result's address components in order and returns the long_name of the first
	 * one whose types include "locality". Returns null when there are no results, no match, or a
	 * JSON error.
	 */
	protected static String getCityAddress(JSONObject result) {
		if (result.has("results")) {
			try {
				JSONArray array = result.getJSONArray("results");

				if (array.length() > 0) {
					JSONObject place = array.getJSONObject(0);

					JSONArray components = place
							.getJSONArray("address_components");

					for (int i = 0; i < components.length(); i++) {
						JSONObject component = components.getJSONObject(i);
						JSONArray types = component.getJSONArray("types");

						for (int j = 0; j < types.length(); j++) {
							if (types.getString(j).equals("locality")) {
								return component.getString("long_name");
							}
						}
					}
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Same scan as getCityAddress, matching the "postal_code" type instead.
	 */
	protected static String getZipAddress(JSONObject result) {
		if (result.has("results")) {
			try {
				JSONArray array = result.getJSONArray("results");

				if (array.length() > 0) {
					JSONObject place = array.getJSONObject(0);

					JSONArray components = place
							.getJSONArray("address_components");

					for (int i = 0; i < components.length(); i++) {
						JSONObject component = components.getJSONObject(i);
						JSONArray types = component.getJSONArray("types");

						for (int j = 0; j < types.length(); j++) {
							if (types.getString(j).equals("postal_code")) {
								return component.getString("long_name");
							}
						}
					}
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * The server returns COLUMNS, a list of names, and DATA, rows given as arrays. With COLUMNS
	 * ["ID","TITLE","DESCRIPTION"] and a row [17,"x","Hello"], the result is {ID:"17",
	 * Title:"Hello"}. Returns null when the request gives nothing or the JSON is malformed, and an
	 * empty list when DATA is empty.
	 */
	public List<Map> getListingDetailsData(String id) {

		List<Map> tablebody1 = null;
		String apiRequest = "";
		String urlstring = "";

		if (PostModule.equalsIgnoreCase("TradeWall")) {
			apiRequest = "wsdl&method=getMyWallMessages" + "&IDs=" + id
					+ "&UserID=" + User_ID;

			urlstring = Globals.webservice_url + "mobile.cfc";

		}

		if (PostModule.equalsIgnoreCase("SocialWall")) {
			apiRequest = "wsdl&method=getMySocialWallMessages" + "&IDs=" + id
					+ "&UserID=" + User_ID;

			urlstring = Globals.webservice_url + "mobile.cfc";

		}

		MyUtilities Outils;
		Outils = new MyUtilities();

		JSONArray json_dataArray;
		JSONArray json_columnArray;

		try {
			JSONObject j = Outils.getJsonHttpDataWithTask(urlstring, apiRequest);
			if (j == null) {
				return null;
			}

			json_dataArray = (JSONArray) j.get("DATA");
			json_columnArray = (JSONArray) j.get("COLUMNS");

			int i;
			// Maps each column name to its index, stored as text, which is why the index is parsed
			// back with Integer.parseInt below.
			HashMap<String, String> column = new HashMap<String, String>();

			String kkey = "";
			for (i = 0; i < json_columnArray.length(); ++i) {
				String v = "" + i;
				kkey = "" + json_columnArray.getString(i);
				column.put(kkey, v);

			}

			Log.i("Return SubCategories", "" + json_dataArray);
			tablebody1 = new ArrayList<Map>();
			Map map;

			HashMap<String, String> rowitem = new HashMap<String, String>();

			for (i = 0; i < json_dataArray.length(); ++i) {

				map = new HashMap();

				// ID is always taken from column 0, whatever that column is named.
				map.put("ID", json_dataArray.getJSONArray(i).getString(0));

				map.put("Title",
						json_dataArray.getJSONArray(i)
								.getString(
										Integer.parseInt(column
												.get("DESCRIPTION"))));

				tablebody1.add(map);

			}

		} catch (JSONException ex) {
			ex.printStackTrace();
			tablebody1 = null;
		}

		return (tablebody1);

	}

	/**
	 * Downloads an image from a URL on a background thread and shows it in the given view. It also
	 * stores the image as b_photoBtn1, whichever view it was given, so the image is uploaded as
	 * userfile. A failed download is logged and leaves a null bitmap.
	 */
	class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public ImageDownloader(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String url = urls[0];
			Bitmap mIcon = null;
			try {
				InputStream in = new URL(url).openStream();
				mIcon = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
			}
			return mIcon;
		}

		protected void onPostExecute(Bitmap result) {
			b_photoBtn1 = result;
			bmImage.setImageBitmap(result);
		}
	}

	/**
	 * Sends a multipart POST from a URL and a query string. A progress dialog is shown while the
	 * request runs, and the trimmed response, or null after any error, goes to onPostExecute.
	 */
	private class SendHttpRequestTask extends AsyncTask<String, Void, String> {

		public String getvalue;

		/**
		 * Created when the task is constructed, which happens in the submit click handler on the
		 * UI thread.
		 */
		public ProgressDialog Dialog = new ProgressDialog(
				EditTradeSocialWall.this);
		AsyncCallback callback;

		public SendHttpRequestTask(AsyncCallback callback) {
			this.callback = callback;

		}

		@Override
		protected void onPreExecute() {
			// NOTE: You can call UI Element here.
			super.onPreExecute();

			Dialog.setMessage("Processing..");
			
			EditTradeSocialWall.this.runOnUiThread(new Runnable() {
				public void run() {
					Dialog.show();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			String s = params[1];
			String response = null;
			try {
				Log.i("SSSSSSSSSSSSSSSSS", "Starting upload");

				HttpClient client = new HttpClient(url);

				client.connectForMultipart();

				String userRequestParams = params[1];
				// Each "key=value" pair becomes one form part.
				String[] posts = userRequestParams.split("&");
				Log.i("THEEEEE Split:", " " + posts);
				Log.i("params:", " " + params[1]);

				for (String pp : posts) {
					Log.i("posts[i]:", " " + pp);
					// The limit of -1 keeps a trailing empty value, so "title=" splits into
					// ["title",""] and kkdata[1] always exists. Empty values are sent as they are;
					// the others are decoded first.
					String[] kkdata = pp.split("=", -1);
					if (TextUtils.isEmpty(kkdata[1])) {
						client.addFormPart(kkdata[0], kkdata[1]);

						Log.i("crazy", " " + kkdata[0] + ",");
					} else {
						client.addFormPart(kkdata[0], Uri.decode(kkdata[1]));
						Log.i("crazy00", " " + kkdata[0] + "," + kkdata[1]);
					}
				}

				// Each slot is independent and compressed as JPEG at quality 100 in memory. If
				// only slot two has an image, only userfile2 is attached.
				if (b_photoBtn1 != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					b_photoBtn1.compress(Bitmap.CompressFormat.JPEG, 100,
							stream);
					byte[] byte_arr = stream.toByteArray();
					client.addFilePart("userfile", "userfile.jpg", byte_arr);
				}
				if (b_photoBtn2 != null) {
					ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
					b_photoBtn2.compress(Bitmap.CompressFormat.JPEG, 100,
							stream2);
					byte[] byte_arr2 = stream2.toByteArray();
					client.addFilePart("userfile2", "userfile2.jpg", byte_arr2);
				}
				if (b_photoBtn3 != null) {
					ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
					b_photoBtn3.compress(Bitmap.CompressFormat.JPEG, 100,
							stream3);
					byte[] byte_arr3 = stream3.toByteArray();
					client.addFilePart("userfile3", "userfile3.jpg", byte_arr3);
				}

				// The multipart body must be closed before the response is read.
				client.finishMultipart();

				response = client.getResponse();

				Log.i("REREEEE", " " + response);

				// Any Throwable along the way, including a null response, is caught and makes the
				// task return null.
				return "" + response.trim();

			} catch (Throwable t) {
				t.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is handled, so an alert or the screen
			// closing does not leave it showing.
			if (Dialog.isShowing()) {
				Dialog.dismiss();
			}
			// The callback's return value is ignored. finishrequest closes the screen for any
			// non-null result. A null result shows an alert and keeps the screen open.
			callback.run(result);

			if (result == null) {
				showAlert("The post could not be updated. Please try again.");
				return;
			}

			finishrequest(result);

			Log.i("logREEEREEREE post exe2:", "" + result);
			return;

		}

	}

}
