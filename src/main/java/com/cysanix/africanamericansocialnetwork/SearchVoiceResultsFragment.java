/*
 * Shows the sub-categories that match a spoken search term, grouped under their tabs, and lets the
 * user search again by voice. onCreateView reads the term from the arguments and gets rows from
 * MyUtilities.getSearchCategories. loadSomeData groups those rows into Continent groups of Country
 * children, and the expandable list shows them with every group open. A TextToSpeech engine
 * created at the end of onCreateView calls onInit, which speaks the result count or shows the
 * no-result messages. The microphone starts speech recognition, and onActivityResult plays two
 * sounds before asking MainActivity to open this screen again for the recognized phrase.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.adapter.SearchMyListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchVoiceResultsFragment  extends Fragment  implements TextToSpeech.OnInitListener, AdapterView.OnItemClickListener {


    /**
     * Holds the groups that loadSomeData builds; displayList hands this same list to the adapter,
     * so it must be filled before displayList runs.
     */
    private ArrayList<Continent> continentList = new ArrayList<Continent>();
    private SearchMyListAdapter listAdapter;
    private ExpandableListView myList;
    Context cntx;
    View rootView;
    String barTitle;

    public static String logindatafile = "mySharedLoginDataFile";
    SharedPreferences preferences;
    String User_ID;
    MyUtilities ultilities;
    /**
     * Result rows keyed by column name (TABNAME, SUBCATEGORY, CATEGORY, CATEGORY_ID,
     * SUBCATEGORY_ID); onInit also reads its size to choose what to say.
     */
    List<Map> data;
    TextView textmessage,smessage,vmessage;


    String keyterm;
    MediaPlayer searchingsound,load_in;

    private TextToSpeech tts;

    TextView txtkeyterm;

    private SearchView search;
    String myaccess;



    public SearchVoiceResultsFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_searchvoiceresults, container, false);

        barTitle="Businesses";

        getActivity().getActionBar().setTitle(barTitle);
        getActivity().getActionBar().setIcon(R.drawable.icon_72);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = getActivity().getSharedPreferences(logindatafile, 0);
        User_ID = preferences.getString("User_ID", "");

        cntx=getActivity();


        // The fragment must be created with an arguments Bundle holding "keyterm"; the child click
        // handler later calls trim on it.
        keyterm=getArguments().getString("keyterm");

        txtkeyterm  = (TextView) rootView.findViewById(R.id.textListingsTitle);
        textmessage = (TextView) rootView.findViewById(R.id.textmessage);
        smessage = (TextView) rootView.findViewById(R.id.smessage);
        vmessage = (TextView) rootView.findViewById(R.id.vmessage);

        txtkeyterm.setText("VOICE SEARCH RESULTS: "+keyterm);



        ultilities=new MyUtilities();

        // Rows are fetched only while data is null, so a view rebuilt on the same fragment
        // instance reuses the earlier rows instead of querying again.
        if(data==null){
            data= ultilities.getSearchCategories(keyterm);
        }

        //Loading data to model
        if(data.size()>0){
            loadSomeData();
        }

        //Loading listview adapter

        displayList();
        expandAll();



        // Any engine from an earlier view is shut down first; onInit runs later, after the
        // TextViews above are bound.
        if (tts != null) tts.shutdown();
        tts = new TextToSpeech(getActivity(), this);



        ImageView  micButtonBig = (ImageView) rootView.findViewById(R.id.micsearchicon);
        micButtonBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // QUEUE_FLUSH drops any speech still queued, such as the result announcement, so
                // the prompt plays at once.
                tts.speak("Speak your search key term!", TextToSpeech.QUEUE_FLUSH, null);

                // The 2000 ms wait runs off the main thread so the prompt can be heard before the
                // recognizer opens; the intent is sent in finally, so recognition still starts if
                // the sleep is interrupted.
                Thread timer = new Thread(){
                    public void run(){

                        try {
                            sleep(2000);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        } finally{
                            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"");
                            // Request code 1001 is the value onActivityResult checks for.
                            startActivityForResult(intent, 1001);

                        }
                    }
                };
                timer.start();





            }
        });



        return  rootView;

    }



    /**
     * Opens groups 0 to getGroupCount()-1 in adapter order; an IllegalStateException stops the
     * loop and is swallowed.
     */
    private void expandAll() {
        try{
            int count = listAdapter.getGroupCount();

            for (int i = 0; i < count; i++) {
                myList.expandGroup(i);
            }
        }catch (IllegalStateException ise){
            ise.getStackTrace();
        }


    }

    private void displayList() {

        // display the list
        myList = (ExpandableListView) rootView.findViewById(R.id.expandableList);

        // load the country list to the adapter
        listAdapter = new SearchMyListAdapter(cntx,continentList);
        myList.setAdapter(listAdapter);
        myList.setTextFilterEnabled(true);

        // open the business listings of the selected sub category
        myList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {


            // Passes the child's tab name, category ID and name, sub-category ID and name, and the
            // trimmed key term to MainActivity; each is prefixed with "", so a null arrives as the
            // text "null". Returning false leaves the click unconsumed.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                ((MainActivity) getActivity()).callBusinessListingsFragment(""+
                                listAdapter.getTabName(groupPosition, childPosition),
                        ""+listAdapter.getCategoryID(groupPosition, childPosition),
                        ""+listAdapter.getCategoryName(groupPosition, childPosition),
                        ""+listAdapter.getSubCategoryID(groupPosition, childPosition),
                        ""+listAdapter.getSubCategoryName(groupPosition, childPosition),
                        ""+keyterm.toString().trim()

                );

                return false;
            }
        });


    }

    /**
     * A row opens a new group when its TABNAME differs from the last tab that opened one; the
     * inner loop then collects every row with that tab. For rows A, A, B, the result is group A
     * with rows 0 and 1 and group B with row 2, so rows of one tab need to be adjacent to form a
     * single group.
     */
    private void loadSomeData() {

        continentList.clear(); // a view rebuilt on this fragment builds its groups again

        String TabName = "";

        ArrayList<Country> countryList = null;

        countryList = new ArrayList<Country>();

        for (int i = 0; i < data.size(); i++) {



            if(!data.get(i).get("TABNAME").equals(TabName)){

                TabName="" + data.get(i).get("TABNAME");

                for (int m = 0; m < data.size(); m++) {

                    if( data.get(m).get("TABNAME").equals(data.get(i).get("TABNAME"))){
                        Log.i("Tab", "- " + data.get(m).get("TABNAME"));
                        // Each child copies the row's sub-category, tab, category and both IDs as
                        // strings, taken from row m rather than row i.
                        Country country = new Country("", ""+data.get(m).get("SUBCATEGORY"), 0, "" + data.get(m).get("TABNAME"), "" + data.get(m).get("CATEGORY"), "" + data.get(m).get("CATEGORY_ID"), ""+data.get(m).get("SUBCATEGORY_ID"));
                        countryList.add(country);
                    }
                }

                Log.i("Tab", " " + data.get(i).get("TABNAME"));
                // The group title is the tab name with a leading space.
                Continent  continent = new Continent("" +" "+ data.get(i).get("TABNAME"), countryList);

                continentList.add(continent);

                // A new list is started so the next group does not share this group's children.
                countryList = new ArrayList<Country>();


            }
        }




    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled recognition, or any other request code, leaves the screen unchanged.
        if (requestCode == 1001 && getActivity() .RESULT_OK == resultCode){

            // EXTRA_RESULTS lists the recognizer's candidates; only the first one is used below.
            final ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            Toast.makeText(getActivity(), "Get:"+results.get(0),Toast.LENGTH_SHORT ).show();


            tts.speak("Searching for key term: "+results.get(0), TextToSpeech.QUEUE_FLUSH, null);


            // The background thread spaces the steps: 3000 ms after the spoken notice the
            // searching sound starts, 1000 ms later it is stopped and the load sound starts, and
            // 600 ms after that the new search opens, about 4.6 s in all.
            Thread timer = new Thread(){
                public void run(){

                    try {
                        sleep(3000);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    } finally{


                        //play voice search sound
                        Context ctx = getActivity(); // null once the user has left the screen
                        // MediaPlayer.create returns null when it cannot build a player, hence the
                        // null check before start.
                        searchingsound= ctx == null ? null : MediaPlayer.create(ctx, R.raw.searching);
                        if (searchingsound != null) searchingsound.start();

                    }

                    try {
                        sleep(1000);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    } finally{



                        if (searchingsound != null) searchingsound.stop();


                        //play load sound
                        Context ctx = getActivity();
                        load_in = ctx == null ? null : MediaPlayer.create(ctx, R.raw.loadsound_in);
                        if (load_in != null) load_in.start();



                    }

                    try {
                        sleep(600);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    } finally{


                        MainActivity act = (MainActivity) getActivity();
                        // MainActivity opens a fresh results screen for the recognized phrase.
                        if (act != null) act.callSearchVoiceResultsFragment(""+results.get(0).toString());
                        FragmentManager manager = act == null ? null : act.getFragmentManager();
                        // Only while the activity is still attached does it commit a removal
                        // transaction and pop the back stack.
                        if (manager != null) {
                            FragmentTransaction trans = manager.beginTransaction();
                            Fragment fragment = new SearchVoiceResultsFragment();
                            if (fragment != null) {
                                trans.remove(fragment);
                                trans.commit();
                                manager.popBackStack();
                            }
                        }


                    }
                }
            };
            timer.start();


        }




    }



    /**
     * Sends plain text through the system chooser; the subject is prefixed with "", so a null
     * subject is sent as "null".
     */
    public  void share(String subject, String shareMessage) {


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, ""+subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, "Choose ... "));

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * If the engine fails to start, nothing is shown or spoken. The count is the number of rows,
     * one per sub-category child: 1 row gives "Found 1 sub category that matches", and 3 give
     * "Found 3 sub categories that match".
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            if (data.size() < 1 ) {
                textmessage.setVisibility(View.VISIBLE);
                smessage.setVisibility(View.VISIBLE);
                vmessage.setVisibility(View.VISIBLE);

                tts.speak("Sorry no results found that match your key term: "+keyterm+". Please press the voice search icon to search again.", TextToSpeech.QUEUE_FLUSH, null);
            }else{

                textmessage.setVisibility(View.GONE);
                smessage.setVisibility(View.GONE);
                vmessage.setVisibility(View.GONE);

                textmessage.setText("");
                smessage.setText("");
                vmessage.setText("");

                if(data.size()<2){
                    tts.speak("Found "+data.size()+" sub category that matches your key term "+keyterm+". Press on sub category to view listings.", TextToSpeech.QUEUE_FLUSH, null);
                }else{
                    tts.speak("Found "+data.size()+" sub categories that match your key term "+keyterm+". Press on sub category to view listings.", TextToSpeech.QUEUE_FLUSH, null);
                }
            }

        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the speech engine when the fragment is destroyed, including one still speaking.
        if (tts != null) {
            tts.shutdown();
        }

    }


    /**
     * Home is consumed with no action. Search and Add behave the same: a logged-in user gets an
     * alert, and anyone else goes to Login. Manage shows a toast and then opens BusinessManage for
     * the Businesses tab, or Login.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;

            case R.id.search:

                MyUtilities  ut=new MyUtilities();
                boolean il = ut.isLoggedIn(getActivity());

                if(il==true){
                    ((MainActivity) getActivity()).showAlert("You can only manage your business via the mobile app. " + "\n\n" +
                                    "To add your business to this mobile directory, visit our website at www.business-directory.example.\n\nContact (555) 555 0100 for details."
                    );

                }else{
                    startActivity(new Intent(getActivity(), Login.class));
                }

                return true;


            case R.id.action_add:

                MyUtilities ut1=new MyUtilities();
                boolean il1 = ut1.isLoggedIn(getActivity());

                if(il1==true){
                    ((MainActivity) getActivity()).showAlert("You can only manage your business via the mobile app. " + "\n\n" +
                                    "To add your business to this mobile directory, visit our website at www.business-directory.example.\n\nContact (555) 555 0100 for details.");

                }else{
                    startActivity(new Intent(getActivity(), Login.class));
                }
                return true;
            case  R.id.action_manage:


                Toast.makeText(getActivity(), "Manage", Toast.LENGTH_SHORT).show();



                boolean login = new MyUtilities().isLoggedIn(getActivity());

                if(login==true){
                    startActivity(new Intent(getActivity(), BusinessManage.class).putExtra("tabname","Businesses"));
                }else{
                   startActivity(new Intent(getActivity(), Login.class));
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    public void onResume() {
        super.onResume();

    }
}
