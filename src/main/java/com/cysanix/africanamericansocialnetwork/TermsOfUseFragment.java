/*
 * Shows the terms of use in a WebView. onCreateView sends the user to Nointernet when there is no
 * network, and otherwise runQuery starts an AsyncTask whose doInBackground fetches the HTML
 * through getTerms off the UI thread. onPostExecute loads that HTML on the UI thread, while a
 * spinner dialog is shown in onPreExecute and dismissed at the end. onResume applies the title set
 * in onCreateView.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class TermsOfUseFragment extends Fragment {
	WebView terms;
	String barTitle;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		barTitle = "Terms of Use";
		View rootView = inflater.inflate(R.layout.fragment_termsofuse, container, false);
		terms = (WebView) rootView.findViewById(R.id.terms);
		if (!new MyUtilities().isNetworkAvailable(getActivity())) {
			startActivity(new Intent(getActivity(), Nointernet.class));
		} else {
			runQuery();
		}


		return rootView;
	}
	public void runQuery(){
		new MyAsyncTaskTerms().execute();
	}
	public String getTerms(){
		String j = null;

		// Query string for the getEULA method of the mobile.cfc web service.
		String params = "wsdl&method=getEULA&Network=CysaNix";
		String urlstring = Globals.webservice_url+"mobile.cfc";
		// Any exception is printed and leaves j null, which onPostExecute treats as nothing to
		// show.
		try{

			try {
				j =  new MyUtilities().getUrlHttpData(urlstring, params);
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			} } catch(Exception ee) { ee.printStackTrace(); }
		return j;
	}

	public class MyAsyncTaskTerms extends AsyncTask<String,String,String> {
		/**
		 * Built with getActivity when the task is constructed, so the task must be created while
		 * the fragment is attached.
		 */
		private ProgressDialog dialog = new ProgressDialog(getActivity());
		public MyAsyncTaskTerms(){
			super();
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("loading data ... please wait!");
		}
		@Override
		protected String doInBackground(String... params) {

			return getTerms();
		}
		@Override
		protected void onPostExecute(final String result) {
			// A null or empty result leaves the WebView blank, but the dialog below is still
			// dismissed.
			if(result != null && !result.isEmpty()){
				terms.setBackgroundColor(0x00000000);
				terms.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
				terms.getSettings().setJavaScriptEnabled(true);
				// setAppCacheEnabled(false) is gone from the platform (API 33), with the app cache it turned off.
				terms.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				// A null encoding tells loadData the data is not base64, and the charset comes
				// from the MIME type.
				terms.loadData(result, "text/html; charset=UTF-8", null);
			}

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			 dialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle(barTitle);
	}

}
