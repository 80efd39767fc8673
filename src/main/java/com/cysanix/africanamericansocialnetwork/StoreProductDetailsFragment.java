/*
 * Shows one store product and a grid of more products from the same store. onCreateView reads the
 * product id and title from the fragment arguments, binds the views, and, when the network is
 * available, calls runQuery; parseJsonFeed turns the web service's COLUMNS/DATA reply into
 * MyProducts objects in msgItems. runSetup fills the views from the first parsed item and wires
 * its buttons to profile, chat, favorites, PayPal checkout, sharing and store navigation through
 * MainActivity. It then fetches the store's products on an AsyncTask and passes them to
 * updateProductGridData, whose ExploreGridAdapter rebuilds the shared iproductlist that the grid's
 * click handler reads by position.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.helper.GridViewScrollable;
import com.cysanix.africanamericansocialnetwork.model.MyProducts;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class StoreProductDetailsFragment extends Fragment {
    /**
     * Name of the SharedPreferences file that holds login data; User_ID and the RemoveAds flag are
     * read from it.
     */
    public static String logindatafile = "mySharedLoginDataFile";
    SharedPreferences preferences;

    /**
     * Declared but not read or written anywhere in this class.
     */
    String myaccess;


    String User_ID;
    /**
     * Product_ID comes from the "ProductID" argument; Store_ID is never assigned here, and the
     * store id used later is taken from the parsed product instead.
     */
    String Product_ID, Store_ID;
    View rootView;

    ImageView profile_photo, thumbnail_store;

    TextView profile_name, title, price, price_large, description, product_condition, product_back_to_store, product_views;
    Button product_ask, product_buy, product_details_follow, product_btn_foot_heart, product_btn_foot_share;
    GridViewScrollable gridView;
    /**
     * Rows parsed from the single-product query. runSetup only reads index 0, so any extra rows
     * are parsed but not shown.
     */
    private List<MyProducts> msgItems;
    /**
     * Products of the same store, shown in the grid. ExploreGridAdapter's constructor fills it,
     * and the grid's item click handler reads it by position, so the two must stay in step.
     */
    ArrayList<MyProducts> iproductlist;
    /**
     * barTitle is the action bar title, taken from the "ProductName" argument and reapplied in
     * onResume.
     */
    String SearchData, barTitle;

    /**
     * A Fragment must keep a public no-argument constructor so the system can recreate it; the
     * product data arrives through getArguments() instead.
     */
    public StoreProductDetailsFragment() {
        // required empty constructor
    }

    /**
     * getArguments() must be non-null and carry "ProductName" and "ProductID"; without a Bundle
     * the getString calls fail before any view is inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        preferences = getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        // Falls back to "0" when no login has stored a User_ID; that value is later sent as UserID
        // with a like.
        User_ID = preferences.getString("User_ID", "0");
        barTitle = getArguments().getString("ProductName");
        Product_ID = getArguments().getString("ProductID");
        msgItems = new ArrayList<MyProducts>();

        rootView = inflater.inflate(R.layout.fragment_store_product_details, container,
                false);



        gridView = (GridViewScrollable) rootView.findViewById(R.id.product_grid_view);
        // Expanding the grid lets it lay out every row inside the page's scrolling layout rather
        // than scrolling on its own.
        gridView.setExpanded(true);

        //load photos
        profile_photo = (ImageView) rootView.findViewById(R.id.thumbnail);
        // Both image views start empty so nothing is shown until the product's photos are loaded
        // in runSetup.
        profile_photo.setImageBitmap(null);

        thumbnail_store = (ImageView) rootView.findViewById(R.id.thumbnail_store);
        thumbnail_store.setImageBitmap(null);

        profile_name = (TextView) rootView.findViewById(R.id.store_profile_name);

        title = (TextView) rootView.findViewById(R.id.product_title);

        price = (TextView) rootView.findViewById(R.id.product_price);
        price_large = (TextView) rootView.findViewById(R.id.product_price_large);

        product_condition = (TextView) rootView.findViewById(R.id.product_condition);
        description = (TextView) rootView.findViewById(R.id.product_description);
        // Lets the description scroll by itself inside the scrolling page. While a finger is on
        // it, the parent is told not to intercept touches. On ACTION_UP the parent may intercept
        // again. Returning false leaves the event to the TextView's own handling.
        description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                if(v.getId() == R.id.product_description){
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Masking with ACTION_MASK strips the pointer-index bits, so the action
                    // compares correctly even during multi-touch events.
                    switch (event.getAction()&MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            // Allow ScrollView to intercept touch events once again.
                            v.getParent().requestDisallowInterceptTouchEvent(false);

                            break;
                    }
                }

                return false;

            }
        });





        product_back_to_store = (TextView) rootView.findViewById(R.id.product_back_to_store);
        product_views = (TextView) rootView.findViewById(R.id.product_views);
        product_btn_foot_heart = (Button) rootView.findViewById(R.id.product_btn_foot_heart);
        product_ask = (Button) rootView.findViewById(R.id.product_ask);
        product_buy = (Button) rootView.findViewById(R.id.product_buy);
        product_btn_foot_share = (Button) rootView.findViewById(R.id.product_btn_foot_share);

        // With no network the Nointernet activity is started and no product query runs, so the
        // views stay empty.
        boolean ISIntic = (new MyUtilities().isNetworkAvailable(getActivity()));
        if (!ISIntic) {
            Intent iNointernet = new Intent(getActivity(), Nointernet.class);
            startActivity(iNointernet);
        } else {
            // The product query runs only when the network check passes.
            runQuery("" + Product_ID);
        }



        //check for open interstitial at the end
        String RemoveAds = preferences.getString("RemoveAds", "");
        if(!RemoveAds.trim().equals("true")) {
            //Interstitial Mobile Millennial
            final MMInterstitial interstitial = new MMInterstitial(getActivity());
            // Targeting values are attached to the ad request before it is set on the
            // interstitial.
            MMRequest request = new MMRequest();
            request.setEthnicity("BLACK");
            request.setPolitics("REPUBLICAN");
            interstitial.setMMRequest(request);

            Globals global = new Globals();
            // The ad placement id comes from Globals; prefixing "" turns it into the String the
            // setter takes.
            interstitial.setApid("" + Globals.MMBannerInterstitial_Code);
            // The interstitial is shown only when its fetch reports completion, so display() is
            // never called on an ad that has not loaded.
            interstitial.setListener(new RequestListener.RequestListenerImpl() {
                @Override
                public void requestCompleted(MMAd mmAd) {
                    interstitial.display();
                }
            });

            // fetch() starts the ad request; it must come after setMMRequest, setApid and
            // setListener so those settings apply to it.
            interstitial.fetch();
        }








        //-- return rootview
        return rootView;
    }

    /**
     * Builds the query for one product with Status=1, e.g. product 17 gives
     * "wsdl&method=GetMyStoreProducts&Status=1&ProductID=17", and posts it to mobile.cfc under the
     * web service URL.
     */
    public void runQuery(String iProduct) {

        String sEvent = "wsdl&method=GetMyStoreProducts&Status=1&ProductID=" + iProduct;
        Globals global = new Globals();
        String urlstring = Globals.webservice_url + "mobile.cfc";
        Log.i("JSON iyua URL:", "" + urlstring + "?" + sEvent);


        MyUtilities myutilities = new MyUtilities();
        JSONObject j = myutilities.getJsonHttpDataWithTask(urlstring, sEvent);
        // A null reply skips parsing, so the views keep their empty state with no message.
        if (j!=null) parseJsonFeed(j);


    }

    /**
     * Parses the web service's tabular JSON, which has a COLUMNS array of field names and a DATA
     * array of rows holding values in the same order. A non-empty result triggers runSetup, and
     * any parsing failure shows a short toast.
     */
    private void parseJsonFeed(JSONObject response) {
        JSONObject j = response;
        try {

            JSONArray json_dataArray = (JSONArray) j.get("DATA");
            JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
            // Maps each column name to its index held as a String. For example, COLUMNS
            // ["PRODUCT_ID","PRICE"] gives PRODUCT_ID→"0" and PRICE→"1".
            HashMap<String, String> columns = new HashMap();
            for (int i = 0; i < json_columnArray.length(); i++) {

                String columnindex = "" + i;
                String columnvalue = "" + json_columnArray.getString(i);
                columns.put(columnvalue, columnindex);
            }
            // Each DATA row becomes one MyProducts. For each field, the index is looked up by
            // column name and parsed back to an int, then the row's value is read at that index.
            // For example, the row ["17","9.99"] gives productid 17 and price 9.99.
            for (int i = 0; i < json_dataArray.length(); i++) {


                MyProducts item = new MyProducts();

                // A column missing from COLUMNS makes columns.get return null, and
                // Integer.parseInt(null) throws NumberFormatException. A non-numeric value in a
                // numeric field does the same, and both land in the second catch.
                item.setProductid(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRODUCT_ID")))));
                item.setPrice(Double.parseDouble("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE")))));
                item.setQuantity(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("QUANTITY")))));
                item.setStatus(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATUS")))));
                item.setFlag_external(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("FLAG_EXTERNAL")))));
                item.setUserId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                item.setStoreId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STORE_ID")))));
                item.setProductViews(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIEWS")))));
                item.setProductLikes(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));

                item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
                item.setSku("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SKU"))));
                item.setCondition("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CONDITION"))));
                item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                item.setKeywords("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
                item.setThumbnailUrl("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK_THUMB"))));
                item.setThumbnailUrlHigh("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));
                item.setScreenName("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
                item.setProfilePic("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));

                item.setUrlLink("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EXTERNALLINK"))));
                item.setPaypal("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PAYPAL"))));
                item.setTwitter("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TWITTER"))));
                item.setShipping(Double.parseDouble("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SHIPPING")))));

                item.setDiscountDollar(Double.parseDouble("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DISCOUNT_DOLLAR")))));
                item.setDiscountPercent(Double.parseDouble("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DISCOUNT_PERCENT")))));

                // Items are appended, so calling this again on the same fragment would add to the
                // rows already held.
                msgItems.add(item);




            }

                // The page is filled only when at least one row came back; an empty DATA array
                // leaves the views blank.
                if (!msgItems.isEmpty()) runSetup();


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unable to load product details", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException | NumberFormatException ea) {
            ea.printStackTrace();
            Toast.makeText(getActivity(), "Unable to load product details", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Binds the first parsed product to the views and buttons. Every listener captures that same
     * item m, so the buttons act on the shown product. The last step fetches the rest of the
     * store's products for the grid.
     */
    public void runSetup() {


        Log.i("JSON LOGG:","" +msgItems.get(0).getTitle());

        //set the data to our UI
        final MyProducts m = msgItems.get(0);

                // Invalidating the exact URL before loading drops Picasso's cached copy, so the
                // large photo is fetched again rather than served from cache.
                Picasso.with(getActivity()).invalidate(m.getThumbnailUrlHigh() + "?type=large");
                Picasso.with(getActivity()).load(m.getThumbnailUrlHigh() + "?type=large").into(thumbnail_store);
                thumbnail_store.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // A tap on the large product photo opens the full-screen viewer, but
                            // it passes the thumbnail URL rather than the large one.
                            Intent io = new Intent(getActivity(), ImageFullScreen.class).putExtra("photo", "" + m.getThumbnailUrl());
                            startActivity(io);
                    }
                });


        // A profile picture string of six characters or fewer is treated as no picture, and the
        // orange circle drawable is shown instead.
        if (m.getProfilePic() != null && m.getProfilePic().length() > 6) {
            Picasso.with(getActivity()).invalidate(m.getProfilePic() + "?type=large");
            Picasso.with(getActivity()).load(m.getProfilePic() + "?type=large").into(profile_photo);
            Log.i("PHOTOURL", "" + m.getProfilePic());
        } else {
            profile_photo.setImageResource(R.drawable.smallcircle_orange);
        }

        profile_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seller's user id, screen name and photo are passed as extras so the profile
                // screen can open for that user.
                getActivity().startActivity(new Intent(getActivity(), Profile.class).putExtra("ReceiverID", "" + m.getUserId()).putExtra("Receiver", "" + m.getScreenName()).putExtra("ReceiverPhoto", ""+m.getProfilePic()));

            }
        });

        product_back_to_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mMainActivity = (MainActivity) getActivity();
                // Returns to the store this product belongs to, passing the product title as the
                // second argument.
                mMainActivity.callStoreDetails("" + m.getStoreId(), "" + m.getTitle());
            }
        });




        // A favorite tap saves the product id locally, vibrates for 500 ms and sends a like to the
        // server. The count on the button is then bumped locally.
        product_btn_foot_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(getActivity(), "Favorites!", Toast.LENGTH_SHORT).show();

                MyPreferences mPreferences = new MyPreferences(getActivity());
                mPreferences.savePrefFavorites("Stores", "" + m.getProductid(), "Product");

                Vibrator myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                myVib.vibrate(500);

                String sEvent = "wsdl&method=StoreProductAddLike&Like=1&UserID=" + User_ID + "&ProductID=" + m.getProductid() + "&StoreID="+ m.getStoreId();
                // post the like; the response is not needed here
                String urlstring = Globals.webservice_url + "mobile.cfc";
                MainActivity mMainActivity = (MainActivity) getActivity();
                mMainActivity.callGetUrl(urlstring, sEvent);
                // The like count is read back from the button's own text with any "+" removed and
                // then increased by one, so "12" becomes "13". The server's count is not fetched
                // again.
                Integer likes = Integer.parseInt(product_btn_foot_heart.getText().toString().replace("+", "")) + 1;
                product_btn_foot_heart.setText("" + likes);
            }
        });
        // Sets the starting like count from the server data before any tap, so the increment above
        // has a number to parse.
        product_btn_foot_heart.setText("" + m.getProductLikes());

        product_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), Chat.class).putExtra("ReceiverID", "" + m.getUserId()).putExtra("Receiver", "" + m.getScreenName()).putExtra("ReceiverPhoto", ""+m.getProfilePic()));

            }
        });
        product_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items whose seller user id equals this fixed value get the demo-only alert
                // instead of checkout.
                if(("" + m.getUserId()).toString().equalsIgnoreCase("95")) {
                    MainActivity mMainActivity = (MainActivity) getActivity();
                    mMainActivity.showAlert("Items from this store are for demo purposes only. \n\nPlease check another store!");
                }
                else{
                        Log.i("PAYLL:", "" + m.getPaypal());
                        // Checkout through PayPal needs a PayPal value longer than five characters
                        // after trimming; otherwise the buyer is told to contact the merchant.
                        if (("" + m.getPaypal()).trim().length() > 5) {
                            MainActivity mMainActivity = (MainActivity) getActivity();
                            // The item code is "B", then the product id, then "-0", then the SKU;
                            // for example, product 17 with SKU "A1" gives "B17-0A1". Price and
                            // shipping are passed as the text form of their double values, e.g.
                            // "9.99".
                            mMainActivity.callStoreBuyNowPayPal(("" + m.getPaypal()).trim(), ("" + m.getTitle()).trim(), "B" + m.getProductid() + "-0" + m.getSku(), "" + m.getPrice(), "" + m.getShipping());
                        } else {
                            MainActivity mMainActivity = (MainActivity) getActivity();
                            mMainActivity.showAlert("Please contact merchant about payment!");
                        }

                }
            }
        });
        product_btn_foot_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mMainActivity = (MainActivity) getActivity();
                // The share text is the title, the price formatted in the device locale's
                // currency, a store item link whose last part is the title with spaces replaced by
                // hyphens, and the seller's Twitter value. The large photo URL goes along as the
                // image.
                mMainActivity.share("" + m.getTitle(), "" + m.getTitle()  + " " + NumberFormat.getCurrencyInstance().format(m.getPrice()) + "\n" + "http://storefront.example/store/" + m.getStoreId() + "/item/" + m.getProductid() + "/" + m.getTitle().replace(" ","-")+"\n"+"- Marketplace App " + m.getTwitter(), "" + m.getThumbnailUrlHigh());
            }
        });



    Log.i("JSON LOGG222:", "" + m.getTitle());

    title.setText(m.getTitle());
    // getCurrencyInstance() uses the default locale, so the same price shows with that locale's
    // currency symbol and separators.
    price.setText("" + NumberFormat.getCurrencyInstance().format(m.getPrice()));
    price_large.setText("" + NumberFormat.getCurrencyInstance().format(m.getPrice()));

    description.setText(m.getDescription());
    profile_name.setText(m.getScreenName());
    product_condition.setText("" + m.getCondition());
    // Shows the view count with the word "views" after it, e.g. "42 views".
    product_views.setText(m.getProductViews()+" views");

    //RUN THE GRID INNER PRODUCTS SECTION WITH THE PRODUCTS OF THE STORE ID
    new AsyncTask<Void, Void, JSONObject>() {

        @Override
        protected JSONObject doInBackground(Void... params) {

            return runProductGridQuery("" + m.getStoreId());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // A failed or null reply leaves the grid empty.
            if (result != null) {
                updateProductGridData(result);
            }
        }
    }.execute();


}



    /**
     * Requests the products of the given store with Status=1. It is called from doInBackground, so
     * the blocking HTTP call stays off the main thread.
     */
    public JSONObject runProductGridQuery(String iStoreID) {

        String sEvent = "wsdl&method=GetMyStoreProducts&StoreID=" + iStoreID + "&Status=1";

        Globals global = new Globals();
        String urlstring = Globals.webservice_url + "mobile.cfc";
        Log.i("JSON URL:", "" + urlstring);

        JSONObject j = null;
        //http post and get json
        try {
            j = new MyUtilities().getJsonHttpData(urlstring, sEvent);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return j;
    }

    /**
     * Attaches an adapter built from the store reply, then sets the click and scroll listeners.
     * The adapter constructor rebuilds iproductlist, so the click handler's positions match what
     * the grid shows.
     */
    public void updateProductGridData(JSONObject result) {
            try {
                gridView.setAdapter(new ExploreGridAdapter(getActivity(), result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {

                    MainActivity mMainActivity = (MainActivity) getActivity();
                    // A tap on a grid item opens that product's own details page through
                    // MainActivity, using the clicked position in iproductlist.
                    mMainActivity.callStoreProductDetails("" + iproductlist.get(position).getProductid(), "" + iproductlist.get(position).getTitle());
                }
            });
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Two checks look for the top of the grid (first item at offset 0) and for the
                    // bottom (the last items visible). Neither branch acts on it yet.
                    if (firstVisibleItem == 0) {
                        View v = gridView.getChildAt(0);
                        int offset = (v == null) ? 0 : v.getTop();
                        if (offset == 0) {

                        }
                    } else if (totalItemCount - visibleItemCount == firstVisibleItem) {
                        View v = gridView.getChildAt(totalItemCount - 1);
                        int offset = (v == null) ? 0 : v.getTop();
                        if (offset == 0) {

                        }
                    }
                }
            });
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void refreshfrag(){
        FragmentManager fmanager = getActivity().getFragmentManager();
        Fragment fragment = null;
        if(fragment != null) {
            fragment = fmanager.findFragmentByTag("store_f001");
            fmanager.beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set again on each resume, so returning to this fragment restores the
        // product name in the action bar.
        getActivity().getActionBar().setTitle(barTitle);
    }

    /**
     * Grid adapter over the store's products. It parses the same COLUMNS/DATA format as
     * parseJsonFeed into the outer iproductlist, and loads each thumbnail through Volley's
     * ImageLoader.
     */
    class ExploreGridAdapter extends BaseAdapter {


        Context context;
        private LayoutInflater inflater;
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        private JSONObject mData;
        private RequestQueue mQueue;
        private ImageLoader mImageLoader;

        ExploreGridAdapter(Context context, JSONObject data) throws JSONException {
            this.context = context;
            mData = data;
            // A new list replaces the outer field, so products from an earlier grid reply do not
            // carry over.
            iproductlist = new ArrayList<MyProducts>();

            JSONObject j = mData;

            //object column and column maps
            JSONArray json_dataArray = (JSONArray) j.get("DATA");
            JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
            // Same name-to-index column map as in parseJsonFeed; a column missing from the reply
            // makes parseInt(null) throw NumberFormatException.
            HashMap<String, String> columns = new HashMap();
            for (int i = 0; i < json_columnArray.length(); i++) {
                String columnindex = "" + i;
                String columnvalue = "" + json_columnArray.getString(i);
                columns.put(columnvalue, columnindex);
            }


            for (int i = 0; i < json_dataArray.length(); i++) {
                MyProducts item = new MyProducts();
                item.setProductid(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRODUCT_ID")))));
                item.setPrice(Double.parseDouble("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE")))));
                item.setPaypal("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PAYPAL"))));
                item.setTwitter("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TWITTER"))));
                item.setShipping(Double.parseDouble("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SHIPPING")))));
                item.setDiscountDollar(Double.parseDouble("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DISCOUNT_DOLLAR")))));
                item.setDiscountPercent(Double.parseDouble("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DISCOUNT_PERCENT")))));

                item.setQuantity(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("QUANTITY")))));
                item.setStatus(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATUS")))));
                item.setFlag_external(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("FLAG_EXTERNAL")))));
                item.setUserId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                item.setStoreId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STORE_ID")))));
                item.setProductViews(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIEWS")))));
                item.setProductLikes(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));

                item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
                item.setSku("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SKU"))));
                item.setCondition("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CONDITION"))));
                item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                item.setKeywords("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
                item.setThumbnailUrl("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK_THUMB"))));
                item.setThumbnailUrlHigh(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));
                item.setScreenName("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
                item.setProfilePic("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));

                item.setUrlLink("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EXTERNALLINK"))));
                iproductlist.add(item);

            }
        }

        @Override
        public int getCount() {
            return iproductlist.size();
        }

        @Override
        public Object getItem(int i) {
            return iproductlist.get(i);
        }

        /**
         * Uses the position as the id, since the rows have no separate stable key here.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }



        /**
         * Reuses convertView when the grid offers one and inflates grid_row only otherwise. Each
         * call binds the row's play button and starts a thumbnail load for position i.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final MyProducts temp = iproductlist.get(i);

            if (inflater == null)
                inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_row, null);
            }
            final ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.thumbnail);

            ImageView playButton = (ImageView) convertView
                    .findViewById(R.id.playButton);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play button opens SocialWallDetails and passes this row's product id
                    // under "IDs".
                    startActivity(new Intent(getActivity(), SocialWallDetails.class).putExtra("IDs", "" + temp.getProductid()));
                }
            });




            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();

            ImageLoader imageLoader = AppController.getInstance().getImageLoader();

            // The view is tagged with its product so a late image reply can be matched to the row
            // the view shows now.
            imageView.setTag(temp);
            imageLoader.get(temp.getThumbnailUrl(), new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("TAG", "Image Load Error: " + error.getMessage());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    // Recycled views may already show another product by the time the image
                    // arrives, so replies for an older item are dropped instead of showing the
                    // wrong picture.
                    if (imageView.getTag() != temp) {
                        return;
                    }

                    // With or without a bitmap, the view is set to center-crop and a fixed 200×200
                    // pixel size, so rows keep the same size when an image fails or is still
                    // loading.
                    if (response.getBitmap() != null) {
                        imageView.setImageBitmap(response.getBitmap());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(200, 200));
                    } else {
                        imageView.setImageBitmap(null);

                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(200, 200));
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            ImageView myImage;
            TextView myDescription;
            ViewHolder(View v) {
            }
        }

    }




}
