package com.cysanix.africanamericansocialnetwork;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the radio stations of a genre from the web service. */
public class MusicSongsManager {

	public MusicSongsManager() {
	}

	/**
	 * The stations of a genre, by its position in the RADIO tab's genre list (0 is Rap Music). An
	 * empty list when the service can't be reached.
	 */
	public List<MusicRadioStation> getRadioStations(int genre) {
		List<MusicRadioStation> stations = new ArrayList<MusicRadioStation>();
		String params = "wsdl&method=GetRadioStations&Genre=" + genre;
		JSONObject json = new MyUtilities().getJsonHttpDataWithTask(Globals.webservice_url + "mobile.cfc", params);
		if (json == null) {
			return stations;
		}
		try {
			JSONArray data = json.getJSONArray("DATA");
			JSONArray names = json.getJSONArray("COLUMNS");
			HashMap<String, Integer> columns = new HashMap<String, Integer>();
			for (int i = 0; i < names.length(); i++) {
				columns.put(names.getString(i), i);
			}
			for (int i = 0; i < data.length(); i++) {
				JSONArray row = data.getJSONArray(i);
				stations.add(new MusicRadioStation(row.getString(columns.get("NAME")),
						row.getString(columns.get("STREAMLINK")), row.getString(columns.get("PHOTOLINK"))));
			}
		} catch (JSONException e) {
			Log.e("MusicSongsManager", "" + e);
		}
		return stations;
	}
}
