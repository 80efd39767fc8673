/*
 * Settings screen showing six on/off options as a checkbox list, each mirrored to a "true"/"false"
 * string in the shared login preferences. displayListView builds SettingName rows from the stored
 * values and hands them to SettingsCustomAdapter, whose checkbox listener writes changes back
 * immediately. Driving and walking modes are kept opposite: toggling either one writes the reverse
 * value for the other and updates its row through select. Turning mobile alerts on registers for
 * push messages, using a registration intent below API 21 and the host MainActivity otherwise.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {
	Button settingsButton;
	Button GPSLocation;
	Button homeButton;
	Button saveLocation;
	Button useCurrent;
	Button securityButton;
	Button gpssetting;
	String itMessage;
	String itLocation;
	View rootView;
	TextView tMessage;
	/**
	 * Built in displayListView; the checkbox listener calls select on it to keep the driving and
	 * walking rows in step.
	 */
	SettingsCustomAdapter dataAdapter = null;
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String UserLocation;
	MyUtilities ultilities;
	EditText tLocation;
	String myaccess, myGPS, barTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		// The fragment must be created with an arguments bundle; the title read here is applied to
		// the action bar in onResume.
		barTitle = getArguments().getString("ActionBarTitle");

		ultilities = new MyUtilities();
		preferences = getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);

		// Must run after preferences is set, because every row's checked state is read from it.
		displayListView();

		GPSLocation = (Button) rootView.findViewById(R.id.GPSLocation);
		// Opens the location screen and vibrates for 500 ms as touch feedback.
		GPSLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyLocation.class));
				Vibrator v1 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				v1.vibrate(500);

			}
		});

		buttonSetup();
		return rootView;
	}

	public void buttonSetup() {
	}

	private void displayListView() {
		SettingName mobilealerts;
		SettingName sounds;
		SettingName backgroundmode;
		SettingName drivingmode;
		SettingName walkingmode;
		SettingName newsletter;

		ArrayList<SettingName> settingsList = new ArrayList<SettingName>();

		// Only the exact string "true" counts as on, so a missing key or any other value shows the
		// row unchecked.
		if (preferences.getString("mobilealerts", "").equals("true")) {
			mobilealerts = new SettingName("imobilealerts", "Mobile Alerts", true);
		} else {
			mobilealerts = new SettingName("imobilealerts", "Mobile Alerts", false);
		}
		settingsList.add(mobilealerts);

		if (preferences.getString("sounds", "").equals("true")) {
			sounds = new SettingName("isounds", "Sounds", true);
		} else {
			sounds = new SettingName("isounds", "Sounds", false);
		}
		settingsList.add(sounds);

		// The Background Mode row is stored under the "autosearch" key, not a key matching its
		// code.
		if (preferences.getString("autosearch", "").equals("true")) {
			backgroundmode = new SettingName("ibackgroundmode", "Background Mode", true);
		} else {
			backgroundmode = new SettingName("ibackgroundmode", "Background Mode", false);
		}
		settingsList.add(backgroundmode);

		if (preferences.getString("drivingmode", "").equals("true")) {
			drivingmode = new SettingName("idrivingmode", "Driving Mode", true);
		} else {
			drivingmode = new SettingName("idrivingmode", "Driving Mode", false);
		}
		settingsList.add(drivingmode);

		if (preferences.getString("walkingmode", "").equals("true")) {
			walkingmode = new SettingName("iwalkingmode", "Walking Mode", true);
		} else {
			walkingmode = new SettingName("iwalkingmode", "Walking Mode", false);
		}
		settingsList.add(walkingmode);

		if (preferences.getString("newsletter", "").equals("true")) {
			newsletter = new SettingName("inewsletter", "News Letter", true);
		} else {
			newsletter = new SettingName("inewsletter", "News Letter", false);
		}
		settingsList.add(newsletter);

		// create an ArrayAdapter from the settings list
		dataAdapter = new SettingsCustomAdapter(getActivity(), R.layout.settings_info, settingsList);
		// The adapter binds rows itself in getView, so the layout id passed to its constructor
		// only satisfies ArrayAdapter.
		ListView listView = (ListView) rootView.findViewById(R.id.listView1);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);

		// Row clicks change nothing; state changes come from the checkbox listener set up in
		// getView.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SettingName settingName = (SettingName) parent.getItemAtPosition(position);
			}
		});

	}

	/**
	 * One checkbox row: code is an internal key checked by the listener, name is the label shown,
	 * selected is the checked state.
	 */
	public class SettingName {

		String code = null;
		String name = null;
		boolean selected = false;

		public SettingName(String code, String name, boolean selected) {
			super();
			this.code = code;
			this.name = name;
			this.selected = selected;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

	}

	private class SettingsCustomAdapter extends ArrayAdapter<SettingName> {

		/**
		 * Holds the adapter's own copy of the list, but the SettingName objects are shared, so
		 * changes made through select are what getView binds next.
		 */
		private ArrayList<SettingName> settingsList = new ArrayList<SettingName>();

		public SettingsCustomAdapter(Context context, int textViewResourceId, ArrayList<SettingName> settingsList) {
			super(context, textViewResourceId, settingsList);
			this.settingsList.addAll(settingsList);
		}

		/** Shows the row of the other mode with the state that is stored for it. */
		private void select(String code, boolean selected) {
			// Matches by code, so every row carrying that code is updated before the list is
			// redrawn.
			for (SettingName setting : settingsList) {
				if (setting.getCode().equals(code)) {
					setting.setSelected(selected);
				}
			}
			notifyDataSetChanged();
		}

		private class ViewHolder {
			TextView code;
			CheckBox name;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.v("ConvertView", String.valueOf(position));

			ViewHolder holder = null;

			// The checkbox listener is attached only when a row is inflated; recycled rows keep it
			// and rely on the tag reset below.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.settings_info, null);

				holder = new ViewHolder();

				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);

				holder.name.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						// The tag is reset on every bind, so a recycled checkbox always acts on
						// the SettingName currently shown in its row.
						SettingName settingname = (SettingName) cb.getTag();
						settingname.setSelected(cb.isChecked());
						Vibrator v1 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
						v1.vibrate(500);

						// If mobile alerts
						if (settingname.getCode().equals("imobilealerts")) {
							SharedPreferences.Editor editor = preferences.edit();
							// Concatenating the boolean stores "true" or "false", the same strings
							// displayListView compares against.
							editor.putString("mobilealerts", "" + cb.isChecked());
							editor.commit();

							if (cb.isChecked()) {
								// Below API 21 registration goes through a service intent carrying
								// the sender ID; otherwise it is delegated to the host, which must
								// be a MainActivity for the cast to succeed.
								if (Build.VERSION.SDK_INT < 21) {

									Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
									registrationIntent.putExtra("app", PendingIntent.getBroadcast(v.getContext(), 0, new Intent(), 0)); // boilerplate

									// Sender ID
									Globals g = new Globals();
									registrationIntent.putExtra("sender", "" + g.GCM_SenderID);
									v.getContext().startService(registrationIntent);

								} else {
									((MainActivity) getActivity()).registerInBackground();
								}
							} else {
								// Unchecking sends an unregister intent only below API 21; on
								// later versions only the preference changes.
								if (Build.VERSION.SDK_INT < 21) {

									Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
									unregIntent.putExtra("app", PendingIntent.getBroadcast(v.getContext(), 0, new Intent(), 0)); // boilerplate
									getActivity().startService(unregIntent);

								}
							}
						}

						// If sounds
						if (settingname.getCode().equals("isounds")) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("sounds", "" + cb.isChecked());
							editor.commit();
						}

						// If background
						if (settingname.getCode().equals("ibackgroundmode")) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("autosearch", "" + cb.isChecked());
							editor.commit();
						}

						// If driving
						if (settingname.getCode().equals("idrivingmode")) {
							// The driving and walking writes are committed together, so the stored
							// pair always ends with one true and one false after either toggle.
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("drivingmode", "" + cb.isChecked());
							// Checking driving stores walking as false, and unchecking it stores
							// walking as true; select mirrors this on screen.
							if (cb.isChecked()) {
								editor.putString("walkingmode", "false");

								select("iwalkingmode", false);
							} else {
								editor.putString("walkingmode", "true");
								select("iwalkingmode", true);
							}
							editor.commit();
						}

						// If walking
						if (settingname.getCode().equals("iwalkingmode")) {
							// Mirror of the driving branch: walking on turns driving off, walking
							// off turns driving on.
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("walkingmode", "" + cb.isChecked());
							if (cb.isChecked()) {
								editor.putString("drivingmode", "false");

								select("idrivingmode", false);

							} else {
								editor.putString("drivingmode", "true");
								select("idrivingmode", true);
							}
							editor.commit();
						}

						// If newsletter
						if (settingname.getCode().equals("inewsletter")) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("newsletter", "" + cb.isChecked());
							editor.commit();
						}

					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Bound from the adapter's own list, which select updates, so the redraw from
			// notifyDataSetChanged shows the new states.
			SettingName settingname = settingsList.get(position);
			holder.code.setText("");
			holder.name.setText(settingname.getName());
			holder.name.setChecked(settingname.isSelected());
			holder.name.setTag(settingname);
			return convertView;

		}
	}

	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume so the title from the arguments is shown again whenever this
		// fragment returns to view.
		getActivity().getActionBar().setTitle(barTitle);
	}

}
