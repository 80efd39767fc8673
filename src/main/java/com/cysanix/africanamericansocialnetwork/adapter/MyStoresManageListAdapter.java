/*
 * Backs a list of the user's stores. Each row shows a store's thumbnail, the owner's photo, title,
 * tagline, item count and views, with buttons to open the edit, product-manage and post-product
 * screens or to delete the store. Rows are read from msgItems, which starts as the same list held
 * in mStringFilterList. ValueFilter builds a narrowed list from mStringFilterList and swaps it
 * into msgItems before the list redraws. Deletion goes through deleteItem, which queues a GET to
 * the web service on the shared Volley queue. A circle-cropping helper and a background image
 * download task sit alongside.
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
import com.cysanix.africanamericansocialnetwork.EditStore;
import com.cysanix.africanamericansocialnetwork.Globals;
import com.cysanix.africanamericansocialnetwork.MainActivity;
import com.cysanix.africanamericansocialnetwork.PostProduct;
import com.cysanix.africanamericansocialnetwork.ProductManage;
import com.cysanix.africanamericansocialnetwork.Profile;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyStores;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MyStoresManageListAdapter extends BaseAdapter implements Filterable {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Rows currently shown. publishResults replaces this list after each filter pass, so positions
     * index it and not the full list.
     */
    private List<MyStores> msgItems;
    private ValueFilter valueFilter;
    /**
     * Full list that every filter pass searches. It is the same list object passed to the
     * constructor, so changes its owner makes to that list are seen here.
     */
    private List<MyStores> mStringFilterList;
    private String User_ID;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public MyStoresManageListAdapter(Activity activity, List<MyStores> msgItems, String User_ID) {
        this.activity = activity;
        this.msgItems = msgItems;
        mStringFilterList = msgItems;
        this.User_ID = User_ID;
        // Creates the ValueFilter up front so that every later getFilter call returns this same
        // instance.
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
        // The position doubles as the id, so the same id points to a different store once
        // filtering changes msgItems.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the activity once, on the first row drawn, and reused
        // afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates only when no recycled row is offered. A recycled row keeps its old images and
        // listeners until they are reset below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_stores_manage, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        ImageView profile_photo = (ImageView) convertView.findViewById(R.id.thumbnail);
        // Images are cleared first so a recycled row does not briefly show the previous store's
        // pictures while the new loads run.
        profile_photo.setImageBitmap(null);
        ImageView thumbnail_store = (ImageView) convertView.findViewById(R.id.thumbnail_store);
        thumbnail_store.setImageBitmap(null);


        TextView profile_name = (TextView) convertView.findViewById(R.id.store_profile_name);
        TextView title = (TextView) convertView.findViewById(R.id.store_title);
        TextView tagline = (TextView) convertView.findViewById(R.id.store_tagline);
        TextView store_product_count = (TextView) convertView.findViewById(R.id.store_product_count);
        TextView store_views = (TextView) convertView.findViewById(R.id.store_views);

        Button btn_delete_store = (Button) convertView.findViewById(R.id.btn_delete_store);
        Button btn_edit_store = (Button) convertView.findViewById(R.id.btn_edit_store);
        Button btn_manage_items_store = (Button) convertView.findViewById(R.id.btn_manage_items_store);
        Button btn_add_item_store = (Button) convertView.findViewById(R.id.btn_add_item_store);


        final MyStores m = msgItems.get(position);

        // Dropping the cached copy before loading makes Picasso fetch the thumbnail again, so a
        // changed store image appears. Both calls must use the same URL with the size suffix for
        // the invalidation to match.
        Picasso.with(activity)
                .invalidate(m.getThumbnailUrl() + "?type=large");
        Picasso.with(activity)
                .load(m.getThumbnailUrl() + "?type=large")
                .into(thumbnail_store);

        thumbnail_store.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ids and titles are turned into strings by concatenation with "", so a null value
                // arrives as the text "null".
                activity.startActivity(new Intent(activity, MainActivity.class)
                        .putExtra("StoreID", "" + m.getStoreId()).putExtra("StoreName", "" + m.getTitle()));
            }
        });

        // Only a photo value longer than six characters is loaded. A null or shorter value gets
        // the orange placeholder instead.
        if (m.getProfilePic()!=null && m.getProfilePic().length()>6) {
            Picasso.with(activity)
                    .load(m.getProfilePic() + "?type=large")
                    .into(profile_photo);
            Log.i("PHOTOURL", "" + m.getProfilePic());

        } else {
            // Cancelling first stops a load started for the row's previous store from finishing
            // after the placeholder is set and overwriting it.
            Picasso.with(activity).cancelRequest(profile_photo);
            int imageid  =  R.drawable.smallcircle_orange;
            profile_photo.setImageResource(imageid);
        }


        profile_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, Profile.class)
                        .putExtra("ReceiverID", "" + m.getUserId())
                        .putExtra("Receiver", "" + m.getScreenName())
                        .putExtra("ReceiverPhoto", "" + m.getProfilePic()));
            }
        });

        btn_delete_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // deleteItem only queues the request. The vibration and the finishing of the
                // activity follow at once, without waiting for the server, so a failure surfaces
                // only as the toast raised in deleteItem.
                deleteItem("" + m.getStoreId(), "" + m.getUserId());

                Vibrator v_ani = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                v_ani.vibrate(500);

                activity.finish();

            }
        });

        // The edit, manage-items and add-item buttons each open their screen with the store id and
        // user id passed as string extras.
        btn_edit_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, EditStore
                        .class).putExtra("StoreID","" + m.getStoreId()).putExtra("UserID", ""
                        + m.getUserId()));

            }
        });

        btn_manage_items_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ProductManage
                        .class).putExtra("StoreID","" + m.getStoreId()).putExtra("UserID", ""
                        + m.getUserId()));

            }
        });

        btn_add_item_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PostProduct
                        .class).putExtra("StoreID","" + m.getStoreId()).putExtra("UserID", ""
                        + m.getUserId()));

            }
        });

        title.setText(m.getTitle());
        tagline.setText(m.getTagLine());
        profile_name.setText(m.getScreenName());
        // Counts get a fixed suffix: a product count of 3 shows as "3 Items", and 40 views shows
        // as "40 views".
        store_product_count.setText(m.getProductCountId() + " Items");
        store_views.setText(m.getStoreViews() + " views");

        return convertView;
    }


    /**
     * Returns a copy of the bitmap cropped to the largest oval that fits its bounds. Each corner
     * outside the oval is transparent, and the result is the same size as the input.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        
        // SRC_IN keeps the bitmap's pixels only where the oval was painted, so the red fill never
        // shows and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        
        // The input bitmap is recycled, so callers must not draw or reuse it after this call.
        bitmap.recycle();
        
return output;
}

    @Override
    public Filter getFilter() {

        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    /**
     * Fetches one bitmap from the first URL off the UI thread and sets it on the given view in
     * onPostExecute. On any error it logs the failure and sets null, which leaves the view empty.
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

    private class ValueFilter extends Filter {

        // Invoked in a worker thread to filter the data according to the
        // constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty constraint skips the search and publishes the full list object
            // itself.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<MyStores> filterList = new ArrayList<MyStores>();

                for (int i = 0; i < mStringFilterList.size(); i++) {
                    // Case-insensitive substring match on title, description, keywords, tagline
                    // and screen name. Each of these must be non-null, since toUpperCase is called
                    // on them directly. For example, the constraint "shoe" matches the tagline
                    // "Best Shoes in town".
                    if (((mStringFilterList.get(i).getTitle()).toUpperCase())
                            .contains(constraint.toString().toUpperCase()) || ((mStringFilterList.get(i).getDescription()).toUpperCase())
                            .contains(constraint.toString().toUpperCase()) || ((mStringFilterList.get(i).getKeywords()).toUpperCase())
                            .contains(constraint.toString().toUpperCase()) || ((mStringFilterList.get(i).getTagLine()).toUpperCase())
                            .contains(constraint.toString().toUpperCase()) || ((mStringFilterList.get(i).getScreenName()).toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        // Matches are copied field by field into new MyStores objects, so the
                        // filtered rows are separate objects from the entries of the full list.
                        MyStores ai = new MyStores();
                        ai.setTitle(mStringFilterList.get(i).getTitle());
                        ai.setStoreId(mStringFilterList.get(i).getStoreId());
                        ai.setProfilePic(mStringFilterList.get(i).getProfilePic());
                        ai.setScreenName(mStringFilterList.get(i).getScreenName());
                        ai.setKeywords(mStringFilterList.get(i).getKeywords());
                        ai.setUrlLink(mStringFilterList.get(i).getlUrlLink());
                        ai.setThumbnailUrl(mStringFilterList.get(i).getThumbnailUrl());
                        ai.setDescription(mStringFilterList.get(i).getDescription());
                        ai.setTagLine(mStringFilterList.get(i).getTagLine());
                        ai.setStoreLikes(mStringFilterList.get(i).getStoreLikes());
                        ai.setStoreViews(mStringFilterList.get(i).getStoreViews());
                        ai.setProductCountId(mStringFilterList.get(i).getProductCountId());
                        ai.setUserId(mStringFilterList.get(i).getUserId());

                        filterList.add(ai);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;

        }

        // Invoked in the UI thread to publish the filtering results in the
        // user interface.
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // msgItems must be swapped before notifyDataSetChanged so that getCount and getView
            // read the new rows on the redraw.
            msgItems = (ArrayList<MyStores>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Asks the web service to delete one store for one user. The request runs asynchronously, and
     * the returned string carries no result.
     */
    public String deleteItem(String ItemID, String UserID) {

        String lc_result;


        // With UserID "7" and ItemID "12", the full URL becomes the service base followed by
        // "mobile.cfc?wsdl&method=deleteStore&UserID=7&StoreID=12&status=1".
        String params = "wsdl&method=deleteStore&UserID=" + UserID + "&StoreID=" + ItemID+"&status=1";
        String url = Globals.webservice_url + "mobile.cfc?";
        url = url + params;
        Log.i("DELETE ", "" + url);
        // A successful response is received but ignored. Only an error produces visible feedback.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                // The application context is used so the toast can still show after the delete
                // handler has finished the activity.
                Toast.makeText(activity.getApplicationContext(),
                        "Store could not be deleted. Please try again.", Toast.LENGTH_LONG).show();
            }
        });

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(strReq);

        // The method returns null right away, before the request completes, so callers cannot
        // learn the outcome from its return value.
        lc_result = null;
        return lc_result;

    }
}
