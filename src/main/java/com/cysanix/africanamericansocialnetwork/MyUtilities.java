package com.cysanix.africanamericansocialnetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
