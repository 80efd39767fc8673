/*
 * Shows radio stations in a grid, with the action bar's list navigation choosing among five genre
 * names. Selecting a genre rebuilds the station list through MusicSongsManager, stores it in the
 * static stationsList and installs a new RadioListAdapter. Tapping a station opens
 * MusicRadioPlayerActivity with the tapped position when the network is up, and shows a warning
 * dialog otherwise. The last chosen genre is kept in a static field, so a recreated fragment
 * restores it in onActivityCreated once the grid exists.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.cysanix.africanamericansocialnetwork.adapter.RadioListAdapter;

import java.util.List;

public class MusicRadioFragment extends Fragment implements AdapterView.OnItemClickListener,
        ActionBar.OnNavigationListener {

    /**
     * -1 means no genre has been chosen yet; the value is static, so it outlives this instance and
     * is shared by every instance.
     */
    private static int LAST_SELECTED_NAV = -1;
    private GridView radioStationsListView;
    /**
     * Replaced on each genre change; grid positions index into this list, and the player is given
     * only the position.
     */
    public static List<MusicRadioStation> stationsList = null;
    /**
     * Genre labels for the navigation drop-down; the index chosen there is what getRadioStations
     * receives.
     */
    public static String[] radioStations =
            { "Rap Music", "Rock Music", "Blues Music", "Metal Music",
                    "Pop Music", };
    private RadioListAdapter adapter;
    public static final String ACTION = "radio_list";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasMenuActionCalled = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                break;

            // The create-new entry only writes a log line and still reports the item as handled.
            case R.id.action_music_radio_create_new:
                Log.i("ADDDDD", "VVVV");
                break;

            default:
                wasMenuActionCalled = super.onOptionsItemSelected(item);
                break;
        }
        return wasMenuActionCalled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.music, menu);
        // The music menu also carries album entries, so those are hidden on this screen.
        menu.findItem(R.id.action_music_album_create_new).setVisible(false);
        menu.findItem(R.id.action_music_album_manage).setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        // The navigation list is set up before super.onAttach and switches the host's action bar
        // into list mode with this fragment as the callback.
        setUpAction(activity);
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only replays a stored selection; the grid from onCreateView exists by now, which
        // updateUI needs.
        if (LAST_SELECTED_NAV != -1)
            updateUI(LAST_SELECTED_NAV);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.listview_music, container,
                false);
        radioStationsListView = (GridView) view
                .findViewById(R.id.song_grid_view);
        // The column count comes from ViewUtils for the current activity rather than from the
        // layout.
        radioStationsListView.setNumColumns(ViewUtils.getInstance()
                .getNoOfColumns(getActivity()));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position,
            long arg3) {
        // The grid position is passed on unchanged, so it must line up with stationsList; with no
        // connection, nothing is started.
        if (InternetConnection.checkNetworkConnection(getActivity())) {
            Intent intent = new Intent(getActivity(),
                    MusicRadioPlayerActivity.class);
            intent.setAction(ACTION);
            intent.putExtra("position", position);
            startActivity(intent);
        } else {
            showDialog(getActivity());
        }
    }

    private void setUpAction(Activity activity) {
        final ArrayAdapter<String> navigator_adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_dropdown_item_1line, radioStations);
        ActionBar actionBar = activity.getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(navigator_adapter, this);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        LAST_SELECTED_NAV = itemPosition;
        updateUI(itemPosition);
        // Returning false tells the action bar the event was not consumed, although the grid has
        // already been refreshed.
        return false;
    }

    private void updateUI(int item) {
        stationsList = new MusicSongsManager()
                .getRadioStations(item);
        adapter = new RadioListAdapter(getActivity(),
                stationsList);
        radioStationsListView.setAdapter(adapter);
        radioStationsListView.setOnItemClickListener(this);
    }

    /**
     * Static and needs only an Activity, so it can run without a fragment instance; its only
     * button just closes the dialog.
     */
    public static void showDialog(final Activity context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("It seems like your internet connection is not active\n"
                + "Enable it..");
        builder.setTitle("Caution");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
