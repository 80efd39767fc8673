/*
 * Shows a seller's products as list rows with a store thumbnail, the owner's photo, price, stock
 * and view counts, and lets the owner open a product for editing or delete it. getView binds each
 * row from msgItems and wires the row's buttons. The delete button sends a GET request through the
 * app's shared Volley queue and then closes the hosting activity. The Filterable filter searches
 * mStringFilterList, which is the list first given to the constructor. It swaps its result into
 * msgItems before redrawing, so getCount, getItem and getView read whatever the last filter
 * published.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.EditProduct;
import com.cysanix.africanamericansocialnetwork.Globals;
import com.cysanix.africanamericansocialnetwork.Profile;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyProducts;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MyStoresProductManageListAdapter extends BaseAdapter implements Filterable {
    /**
     * Fetched from the app-wide controller at construction and fetched again in getView if it is
     * ever null, though the rows here load their images with Picasso.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Rows currently shown; it starts as the constructor's list and is replaced by each published
     * filter result.
     */
    private List<MyProducts> msgItems;
    private String User_ID;
    /**
     * The full, unfiltered list that every search runs against; it is the same list object passed
     * to the constructor, so later changes the caller makes to that list show up in later
     * searches.
     */
    private List<MyProducts> mStringFilterList;
    private ValueFilter valueFilter;


    public MyStoresProductManageListAdapter(Activity activity, List<MyProducts> msgItems, String User_ID) {
        this.activity = activity;
        this.msgItems = msgItems;
        this.mStringFilterList = msgItems;
        this.User_ID = User_ID;
        // Creating the filter up front means getFilter later returns this same instance every
        // time.
        getFilter();
    }

    @Override
    public int getCount() {
        return msgItems.size();
    }

    @Override
    public Object getItem(int location) {
        return msgItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever a filter changes which items are
        // shown.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is looked up on first use and kept for all later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_stores_product_manage, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        final ImageView profile_photo = (ImageView) convertView.findViewById(R.id.thumbnail);
        // A recycled row would otherwise keep showing the previous product's pictures until the
        // new loads finish.
        profile_photo.setImageBitmap(null);
        final ImageView thumbnail_store = (ImageView) convertView.findViewById(R.id.thumbnail_store);
        thumbnail_store.setImageBitmap(null);
        TextView profile_name = (TextView) convertView.findViewById(R.id.store_profile_name);
        TextView title = (TextView) convertView.findViewById(R.id.store_title);
        TextView price = (TextView) convertView.findViewById(R.id.store_product_price);
        TextView store_product_id = (TextView) convertView.findViewById(R.id.store_product_id);
        TextView store_product_count = (TextView) convertView.findViewById(R.id.store_product_count);
        TextView store_product_views = (TextView) convertView.findViewById(R.id.store_product_views);
        Button btn_delete_product = (Button) convertView.findViewById(R.id.btn_delete_product);
        Button btn_edit_product = (Button) convertView.findViewById(R.id.btn_edit_product);


        final MyProducts m = msgItems.get(position);

        // Dropping the cached copy first makes Picasso fetch the store thumbnail again, so a
        // picture changed on the server replaces the older cached one; the same "?type=large"
        // suffix is used in both calls so the cache key matches.
        Picasso.with(activity).invalidate(m.getThumbnailUrl() + "?type=large");
        Picasso.with(activity).load(m.getThumbnailUrl() + "?type=large")
                .into(thumbnail_store);

        thumbnail_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // A value of six characters or fewer counts as no photo. The placeholder branch also
        // cancels any load still pending for this recycled ImageView, so that load cannot
        // overwrite the placeholder later.
        if (m.getProfilePic() != null && m.getProfilePic().length() > 6) {
            Picasso.with(activity).load(m.getProfilePic() + "?type=large")
                    .into(profile_photo);
            Log.i("PHOTOURL", "" + m.getProfilePic());
        } else {
            Picasso.with(activity).cancelRequest(profile_photo);
            profile_photo.setImageResource(R.drawable.smallcircle_orange);
        }


        profile_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each value is turned into a string with an empty-string prefix, so a null field
                // arrives as the text "null" rather than as a missing extra.
                activity.startActivity(
                        new Intent(activity, Profile.class)
                                .putExtra("ReceiverID", "" + m.getUserId())
                                .putExtra("Receiver", "" + m.getScreenName())
                                .putExtra("ReceiverPhoto", "" + m.getProfilePic())
                );

            }
        });

        // Button action delete product
        btn_delete_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is only queued here; finish() runs right away, so the activity
                // closes before the server answers and the list is not updated in place.
                deleteItem("" + m.getProductid(), "" + m.getStoreId(), "" + m.getUserId());

                ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))
                        .vibrate(500);
                activity.finish();
            }
        });

        // Button action edit product details
        btn_edit_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, EditProduct.class)
                                .putExtra("StoreID", "" + m.getStoreId())
                                .putExtra("UserID", "" + m.getUserId())
                                .putExtra("ProductID", "" + m.getProductid())

                );


            }
        });

        title.setText(m.getTitle());
        // The price is shown exactly as getPrice returns it, with a dollar sign in front.
        price.setText("$" + m.getPrice());
        profile_name.setText(m.getScreenName());
        store_product_views.setText(m.getProductViews() + " views");
        store_product_count.setText(m.getQuantity() + " available");
        // For a product id of 42 this shows "#42" followed by two spaces.
        store_product_id.setText("#" + m.getProductid() + "  ");

        return convertView;
    }

    /**
     * Masks the bitmap to an oval the size of the image: an opaque oval is drawn first, then
     * SRC_IN keeps only the source pixels that fall inside it, so the corners come out transparent
     * and a square image becomes a circle. The input bitmap is recycled, so the caller must not
     * draw it again.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so that everything outside the oval stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;
    }


    /**
     * Downloads one image URL on a background thread and sets it on the given ImageView on the UI
     * thread; any failure is logged, and the view then gets a null bitmap, which clears it.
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
            bmImage.setImageBitmap(result);
        }

    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test over title, description, keywords, tag
            // line and screen name. For example, "shoe" matches the title "Running Shoes" because
            // "RUNNING SHOES" contains "SHOE". Each of those five getters must return non-null
            // text, since toUpperCase is called on every one.
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<MyProducts> filterList = new ArrayList<MyProducts>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if ((mStringFilterList.get(i).getTitle().toUpperCase())
                            .contains(constraint.toString().toUpperCase()) ||
                            ( mStringFilterList.get(i).getDescription().toUpperCase())
                                    .contains(constraint.toString().toUpperCase())|| (mStringFilterList.get(i).getKeywords().toUpperCase())
                            .contains(constraint.toString().toUpperCase())|| (mStringFilterList.get(i).getTagLine().toUpperCase())
                            .contains(constraint.toString().toUpperCase())|| (mStringFilterList.get(i).getScreenName().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        // Matches are copied into fresh MyProducts objects, so filtered rows are
                        // separate objects from the originals; any field not set here keeps
                        // whatever a new MyProducts starts with.
                        MyProducts pro = new MyProducts();
                        pro.setProductid((mStringFilterList.get(i).getProductid()));
                        pro.setTitle(mStringFilterList.get(i).getTitle());
                        pro.setStoreId(mStringFilterList.get(i).getStoreId());
                        pro.setProfilePic(mStringFilterList.get(i).getProfilePic());
                        pro.setScreenName(mStringFilterList.get(i).getScreenName());
                        pro.setKeywords(mStringFilterList.get(i).getKeywords());
                        pro.setUrlLink(mStringFilterList.get(i).getlUrlLink());
                        pro.setThumbnailUrl(mStringFilterList.get(i).getThumbnailUrl());
                        pro.setDescription(mStringFilterList.get(i).getDescription());
                        pro.setTagLine(mStringFilterList.get(i).getTagLine());
                        pro.setPrice(mStringFilterList.get(i).getPrice());
                        pro.setQuantity(mStringFilterList.get(i).getQuantity());
                        pro.setSku(mStringFilterList.get(i).getSku());
                        pro.setCondition(mStringFilterList.get(i).getCondition());
                        pro.setUserId(mStringFilterList.get(i).getUserId());
                        pro.setProductViews(mStringFilterList.get(i).getProductViews());

                        filterList.add(pro);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty query hands back the original list object itself, which restores
                // the full list.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The cast needs the result to be an ArrayList, which holds for
            // filtered results, and holds for the original list only when the caller passed an
            // ArrayList.
            msgItems = (ArrayList<MyProducts>) results.values;
            notifyDataSetChanged();

        }
    }

    /**
     * Builds the delete URL from the three ids and queues it as a GET on the shared Volley queue.
     * For item 12, store 3 and user 7 the query becomes
     * wsdl&method=deleteProduct&UserID=7&StoreID=3&ProductID=12&status=1. The method returns null
     * at once, before any reply arrives. A successful reply is ignored, and only a failure shows a
     * toast.
     */
    public String deleteItem(String ItemID, String StoreID, String UserID) {
        String SUBMIT_REQUEST_URL = "";


        SUBMIT_REQUEST_URL += "wsdl&method=deleteProduct&UserID=" + UserID + "&StoreID=" + StoreID + "&ProductID=" + ItemID + "&status=1";
        String urlstring = Globals.webservice_url + "mobile.cfc?" + SUBMIT_REQUEST_URL;

        Log.i("DELETE ", "" + urlstring);
        StringRequest strReq = new StringRequest(Request.Method.GET, urlstring,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Toast.makeText(activity, "Could not delete the product. Please try again.",
                        Toast.LENGTH_LONG).show();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

        return null;
    }
}
