package com.cysanix.africanamericansocialnetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers that the screens share: the network check, the sign-in check, and the HTTP calls to
 * the backend. A call fetches url + "?" + params; the JSON answers are ColdFusion query JSON
 * ({"COLUMNS":[...],"DATA":[[...],...]}).
 */
public class MyUtilities {

	private static final ExecutorService tasks = Executors.newCachedThreadPool();

	private static final String[] COUNTRIES = {
			"Afghanistan", "Albania", "Algeria", "Andorra", "Angola", "Antigua and Barbuda", "Argentina", "Armenia",
			"Australia", "Austria", "Azerbaijan", "Bahamas", "Bahrain", "Bangladesh", "Barbados", "Belarus",
			"Belgium", "Belize", "Benin", "Bhutan", "Bolivia", "Bosnia and Herzegovina", "Botswana", "Brazil",
			"Brunei", "Bulgaria", "Burkina Faso", "Burundi", "Cambodia", "Cameroon", "Canada", "Cape Verde",
			"Central African Republic", "Chad", "Chile", "China", "Colombia", "Comoros", "Congo", "Costa Rica",
			"Cote d'Ivoire", "Croatia", "Cuba", "Cyprus", "Czech Republic", "Democratic Republic of the Congo",
			"Denmark", "Djibouti", "Dominica", "Dominican Republic", "Ecuador", "Egypt", "El Salvador",
			"Equatorial Guinea", "Eritrea", "Estonia", "Eswatini", "Ethiopia", "Fiji", "Finland", "France", "Gabon",
			"Gambia", "Georgia", "Germany", "Ghana", "Greece", "Grenada", "Guatemala", "Guinea", "Guinea-Bissau",
			"Guyana", "Haiti", "Honduras", "Hungary", "Iceland", "India", "Indonesia", "Iran", "Iraq", "Ireland",
			"Israel", "Italy", "Jamaica", "Japan", "Jordan", "Kazakhstan", "Kenya", "Kiribati", "Kuwait",
			"Kyrgyzstan", "Laos", "Latvia", "Lebanon", "Lesotho", "Liberia", "Libya", "Liechtenstein", "Lithuania",
			"Luxembourg", "Madagascar", "Malawi", "Malaysia", "Maldives", "Mali", "Malta", "Marshall Islands",
			"Mauritania", "Mauritius", "Mexico", "Micronesia", "Moldova", "Monaco", "Mongolia", "Montenegro",
			"Morocco", "Mozambique", "Myanmar", "Namibia", "Nauru", "Nepal", "Netherlands", "New Zealand",
			"Nicaragua", "Niger", "Nigeria", "North Korea", "North Macedonia", "Norway", "Oman", "Pakistan", "Palau",
			"Panama", "Papua New Guinea", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "Qatar", "Romania",
			"Russia", "Rwanda", "Saint Kitts and Nevis", "Saint Lucia", "Saint Vincent and the Grenadines", "Samoa",
			"San Marino", "Sao Tome and Principe", "Saudi Arabia", "Senegal", "Serbia", "Seychelles", "Sierra Leone",
			"Singapore", "Slovakia", "Slovenia", "Solomon Islands", "Somalia", "South Africa", "South Korea",
			"South Sudan", "Spain", "Sri Lanka", "Sudan", "Suriname", "Sweden", "Switzerland", "Syria", "Taiwan",
			"Tajikistan", "Tanzania", "Thailand", "Togo", "Tonga", "Trinidad and Tobago", "Tunisia", "Turkey",
			"Turkmenistan", "Tuvalu", "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States",
			"Uruguay", "Uzbekistan", "Vanuatu", "Vatican City", "Venezuela", "Vietnam", "Yemen", "Zambia", "Zimbabwe"
	};

	public MyUtilities() {
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Signed in: Login stored access "true" and the user's id. */
	public boolean isLoggedIn(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(Globals.logindatafile, Context.MODE_PRIVATE);
		return preferences.getString("access", "").equalsIgnoreCase("true")
				&& preferences.getString("User_ID", "").trim().length() > 0;
	}

	/** Fetches url?params and returns the body as text. */
	public String getUrlHttpData(String url, String params) throws IOException {
		return new String(fetch(url + "?" + params), "UTF-8");
	}

	/** Fetches url?params and parses the JSON answer; null when the answer is not JSON. */
	public JSONObject getJsonHttpData(String url, String params) throws IOException {
		String text = getUrlHttpData(url, params);
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			Log.e("MyUtilities", "Not JSON from " + url + ": " + text);
			return null;
		}
	}

	/** As getJsonHttpData, run as a task and waited for, so the UI thread may call it; null on failure. */
	public JSONObject getJsonHttpDataWithTask(final String url, final String params) {
		return runTask(new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				return getJsonHttpData(url, params);
			}
		});
	}

	/** As getUrlHttpData, run as a task and waited for, so the UI thread may call it; null on failure. */
	public String getdataHTMLWithTask(final String url, final String params) {
		return runTask(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return getUrlHttpData(url, params);
			}
		});
	}

	/**
	 * Looks an address (a city, a zip, a street address) up with Google's geocoding service:
	 * mode "city" gives the city it lies in, "gps" gives "latitude,longitude"; null when not found.
	 */
	public String getGeoLocationFromAddress(Context context, String address, String mode) {
		JSONObject answer = getJsonHttpDataWithTask("https://maps.googleapis.com/maps/api/geocode/json",
				"address=" + Uri.encode(address));
		try {
			JSONArray results = answer == null ? null : answer.optJSONArray("results");
			if (results == null || results.length() == 0) {
				return null;
			}
			JSONObject place = results.getJSONObject(0);
			if (mode.equals("gps")) {
				JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
				return location.getDouble("lat") + "," + location.getDouble("lng");
			}
			JSONArray components = place.getJSONArray("address_components");
			for (int i = 0; i < components.length(); i++) {
				JSONArray types = components.getJSONObject(i).getJSONArray("types");
				for (int j = 0; j < types.length(); j++) {
					if (types.getString(j).equals("locality")) {
						return components.getJSONObject(i).getString("long_name");
					}
				}
			}
			return place.getString("formatted_address");
		} catch (JSONException e) {
			Log.e("MyUtilities", "" + e);
			return null;
		}
	}

	/** The countries the profile offers, by name. */
	public String[] getCountries() {
		return COUNTRIES.clone();
	}

	/** Fetches a picture and scales it to width x height; null when it can't be had. */
	public Bitmap getBitmapFromUrl(final String url, final String width, final String height) {
		return runTask(new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws Exception {
				byte[] data = fetch(url);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return null;
				}
				return Bitmap.createScaledBitmap(bitmap, Integer.parseInt(width), Integer.parseInt(height), true);
			}
		});
	}

	/** The file path of a picked file: a file: Uri's own path, or the media store's DATA column of a content: Uri. */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		android.database.Cursor cursor = context.getContentResolver().query(uri,
				new String[] { android.provider.MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static <T> T runTask(Callable<T> task) {
		try {
			return tasks.submit(task).get();
		} catch (Exception e) {
			Log.e("MyUtilities", "" + e);
			return null;
		}
	}

	static byte[] fetch(String url) throws IOException {
		// Some screens put spaces in their parameters unencoded.
		HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			return readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/** All the bytes of a stream, which it then closes. */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// ---- Business directory ----

	private static final String[] STATES = { "--- Select State ---", "AL", "AK", "AZ", "AR", "CA", "CO", "CT",
			"DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN",
			"MS", "MO", "MT", "NE", "NV", "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC",
			"SD", "TN", "TX", "UT", "VT", "VA", "WA", "WV", "WI", "WY" };

	/** The US states the forms offer, by postal code, after the "--- Select State ---" prompt. */
	public String[] getStates() {
		return STATES.clone();
	}

	/** A plain message dialog with an OK button. */
	public void showDialog(Context context, String title, String message) {
		new android.app.AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	/** Posts params (a form-encoded "a=1&b=2" string) to url and returns the answer as text. */
	public String do_http_postdata(String url, String params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try {
			connection.getOutputStream().write(params.getBytes("UTF-8"));
			connection.getOutputStream().close();
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** As do_http_postdata, as a multipart form with the file attached as "userfile". */
	public String do_file_http_postdata(File file, String url, String params) throws IOException {
		HttpClient client = new HttpClient(url);
		client.connectForMultipart();
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				client.addFormPart(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
			}
		}
		client.addFilePart("userfile", file.getName(), readAll(new FileInputStream(file)));
		client.finishMultipart();
		return client.getResponse();
	}

	/** As do_http_postdata, run as a task and waited for, so the UI thread may call it; null on failure. */
	public String postdataHTMLWithTask(final String url, final String params) {
		return runTask(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return do_http_postdata(url, params);
			}
		});
	}

	/**
	 * The subcategories of every tab that match a key term (mobile.cfc getSearchCategories), as
	 * maps of TABNAME, CATEGORY_ID, CATEGORY, SUBCATEGORY_ID, SUBCATEGORY; null when the answer
	 * can't be had.
	 */
	public List<Map> getSearchCategories(String keyterm) {
		JSONObject j = getJsonHttpDataWithTask(Globals.webservice_url + "mobile.cfc",
				"wsdl&method=getSearchCategories&keyword=" + Uri.encode(keyterm));
		try {
			JSONArray columns = j.getJSONArray("COLUMNS");
			JSONArray data = j.getJSONArray("DATA");
			List<Map> list = new ArrayList<Map>();
			for (int i = 0; i < data.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				for (int k = 0; k < columns.length(); k++) {
					map.put(columns.getString(k), data.getJSONArray(i).getString(k));
				}
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			Log.e("MyUtilities", "" + e);
			return null;
		}
	}

	// Walls

	/** The 11-letter id of a YouTube link ("" when it holds none). */
	public String getYoutubeVideoId(String youtubeUrl) {
		return VideoDetailsDisplay.getYoutubeVideoId(youtubeUrl);
	}

	// ---- deals and events ----

	/** A number with an optional sign and decimals, e.g. "12", "0.00", "-1.5". */
	public boolean validateFloat(String value) {
		return value != null && value.trim().matches("[-+]?[0-9]*\\.?[0-9]+");
	}

	/** Signed in: true. Otherwise opens Login, closes the calling screen and returns false. */
	public boolean checkUserAccess(Context context) {
		if (isLoggedIn(context)) {
			return true;
		}
		context.startActivity(new android.content.Intent(context, Login.class));
		if (context instanceof android.app.Activity) {
			((android.app.Activity) context).finish();
		}
		return false;
	}
}
