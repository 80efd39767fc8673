/*
 * Shows products as a grid of thumbnails; tapping one opens that product's detail screen through
 * MainActivity. getView binds a cell from iproductlist and loads its thumbnail through the shared
 * Volley ImageLoader. It uses the view's tag to ignore replies meant for a product that a recycled
 * cell no longer shows. The Filterable filter searches mStringFilterList, the list given to the
 * constructor, and publishes the matches into iproductlist before the grid redraws.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cysanix.africanamericansocialnetwork.MainActivity;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyProducts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ProductGridAdapter extends BaseAdapter implements Filterable{
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Context context;
    private Activity activity;
    /**
     * The full list the filter searches; it is the same object the constructor received.
     */
    private List<MyProducts> mStringFilterList;
    /**
     * Items currently in the grid; this is replaced each time the filter publishes a result.
     */
    private List<MyProducts> iproductlist;
    private String User_ID;
    private LayoutInflater inflater;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private ValueFilter valueFilter;

    public ProductGridAdapter(Activity activity, ArrayList <MyProducts> iproducts, String User_ID) throws JSONException {

        this.activity = activity;
        this.iproductlist = iproducts;
        this.mStringFilterList = iproducts;
        this.User_ID= User_ID;
        getFilter();

    }

    //Override getCount() so it returns the number of products in our list
    @Override
    public int getCount() {
        return iproductlist.size();
    }

    //Override getItem() and return the product at index i
    @Override
    public Object getItem(int i) {
        return iproductlist.get(i);
    }

    //Override getItemId() and return the index of every row
    @Override
    public long getItemId(int i) {
        // The index is used as the id, so ids follow the current filtered order.
        return i;
    }



    @Override
    public Filter getFilter() {
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final MyProducts temp = iproductlist.get(i);

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = inflater.inflate(R.layout.grid_row, null);



        final ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
        ImageView playButton = (ImageView)view.findViewById(R.id.playButton);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) activity).callStoreProductDetails(""+temp.getProductid(),""+temp.getTitle());
            }
        });

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        final ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        // The tag records which product this view now shows, so the callback below can tell
        // whether its reply is still wanted after the cell has been recycled.
        imageView.setTag(temp);

        // Volley calls onResponse right away with the cached bitmap or null, and again when a
        // download finishes. Both branches set a 200 by 200 size with center crop, so every cell
        // keeps one size even before its image arrives.
        imageLoader.get(temp.getThumbnailUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Image Load Error: " + error.getMessage());
            }
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // This is an identity comparison: a recycled cell now tagged with another product
                // drops this reply.
                if (imageView.getTag() != temp) {
                    return;
                }
                if (response.getBitmap() != null) {
                    imageView.setImageBitmap(response.getBitmap());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Replacing the layout params with RelativeLayout.LayoutParams assumes the
                    // ImageView sits inside a RelativeLayout.
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(200, 200));
                } else {
                    imageView.setImageBitmap(null);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(200, 200));
                }
            }
        });
         return  view;


    }

    public class ViewHolder {

        ImageView myImage;
        TextView myDescription;

        ViewHolder(View v){

        }
    }



    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Case-insensitive substring search over title, description, keywords, price and
            // screen name. The price is compared as its plain string form, so the query "19"
            // matches a price whose string is "19.99". Title, description, keywords and screen
            // name must be non-null.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<MyProducts> filterList = new ArrayList<MyProducts>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if ((mStringFilterList.get(i).getTitle().toUpperCase())
                            .contains(constraint.toString().toUpperCase()) ||
                            (mStringFilterList.get(i).getDescription().toUpperCase())
                                    .contains(constraint.toString().toUpperCase())
                            ||
                            (mStringFilterList.get(i).getKeywords().toUpperCase())
                                    .contains(constraint.toString().toUpperCase())
                            || (mStringFilterList.get(i).getPrice() + "").contains(constraint.toString().toUpperCase())
                            ||
                            (mStringFilterList.get(i).getScreenName().toUpperCase())
                                    .contains(constraint.toString().toUpperCase()))

                    {

                        // Matches become new MyProducts objects carrying only the fields set here;
                        // any other field keeps the value a new object starts with.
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
                        pro.setPrice(mStringFilterList.get(i).getPrice());
                        pro.setUserId(mStringFilterList.get(i).getUserId());
                        filterList.add(pro);

                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // With no query, the original list object is published again, which restores every
                // product.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast needs an ArrayList; the constructor only accepts one, so both the filtered
            // list and the full list qualify.
            iproductlist = (ArrayList<MyProducts>) results.values;
            notifyDataSetChanged();

        }

    }



}
