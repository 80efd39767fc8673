/*
 * Shows the current user's communities as a searchable list in which each row has actions. getView
 * fills each recycled row from a MyCommunities item: it loads the community thumbnail and owner
 * photo with Picasso and sets the text fields. It also wires buttons that open the profile, edit,
 * moderation and member-management screens, or queue a delete request through deleteItem. The
 * filter searches mStringFilterList, the list passed to the constructor, and publishResults swaps
 * msgItems, which getCount, getItem and getView read, then notifies the list.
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
import com.cysanix.africanamericansocialnetwork.CommunityMembersManage;
import com.cysanix.africanamericansocialnetwork.CommunityWallModerate;
import com.cysanix.africanamericansocialnetwork.EditCommunity;
import com.cysanix.africanamericansocialnetwork.Globals;
import com.cysanix.africanamericansocialnetwork.Profile;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyCommunities;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MyCommunitiesManageListAdapter extends BaseAdapter implements
        Filterable {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The list currently shown; getCount, getItem and getView all read it, and publishResults
     * replaces it after each filter pass.
     */
    private List<MyCommunities> msgItems;
    /**
     * Unfiltered source for searching. It starts as the same list object as msgItems, but only
     * msgItems is ever reassigned, so every search runs over the full set rather than over the
     * previous result.
     */
    private List<MyCommunities> mStringFilterList;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private String User_ID;
    private ValueFilter valueFilter;

    public MyCommunitiesManageListAdapter(Activity activity,
                                          List<MyCommunities> msgItems, String User_ID) {
        this.activity = activity;
        this.msgItems = msgItems;
        this.mStringFilterList = msgItems;
        this.User_ID = User_ID;
        // Creates the filter now; getFilter is lazy, so later calls return this same instance.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched once and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are recycled: a non-null convertView is an old row, so everything below must
        // overwrite its images, text and listeners.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_communities_manage,
                    null);



        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        ImageView profile_photo = (ImageView) convertView
                .findViewById(R.id.thumbnail);
        // Clearing both images first keeps a recycled row from briefly showing the previous
        // community's pictures while the new ones load.
        profile_photo.setImageBitmap(null);

        ImageView thumbnail_community = (ImageView) convertView
                .findViewById(R.id.thumbnail_community);
        thumbnail_community.setImageBitmap(null);


        TextView profile_name = (TextView) convertView
                .findViewById(R.id.community_profile_name);
        TextView title = (TextView) convertView.findViewById(R.id.community_title);
        TextView tagline = (TextView) convertView
                .findViewById(R.id.community_tagline);
        TextView community_product_count = (TextView) convertView.findViewById(R.id.community_product_count);
        TextView community_views = (TextView) convertView.findViewById(R.id.community_views);
        Button btn_delete_community=(Button)convertView.findViewById(R.id.btn_delete_community);
        Button btn_edit_community=(Button)convertView.findViewById(R.id.btn_edit_community);
        Button btn_manage_items_community=(Button)convertView.findViewById(R.id.btn_manage_items_community);
        Button btn_manage_members_community=(Button)convertView.findViewById(R.id.btn_manage_members_community);

        final MyCommunities m = msgItems.get(position);
        // Invalidating the URL drops Picasso's cached copy so the thumbnail is fetched again and a
        // changed community image shows up. The same "?type=large" suffix must be used in both
        // calls, or the invalidation targets a different key than the load.
        Picasso.with(activity).invalidate(m.getThumbnailUrl() + "?type=large");
        Picasso.with(activity).load(m.getThumbnailUrl() + "?type=large").into(thumbnail_community);
        thumbnail_community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // A profile picture URL is used only if it is non-null and longer than six characters;
        // anything shorter, such as an empty string, falls back to the placeholder.
        if (m.getProfilePic()!=null&&m.getProfilePic().length()>6) {
            {
                Picasso.with(activity).load(m.getProfilePic() + "?type=large").into(profile_photo);
                Log.i("PHOTOURL", "" + m.getProfilePic());
            }
        }
        else {
            // Cancelling any pending load for this ImageView matters on recycled rows: otherwise
            // an earlier row's request could finish later and replace the placeholder.
            Picasso.with(activity).cancelRequest(profile_photo);

            profile_photo.setImageResource(R.drawable.smallcircle_orange);
        }

        // The listeners capture the final m, so each click acts on the community bound to this row
        // when it was drawn.
        profile_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile receives the owner's id, screen name and photo URL as string extras.
                activity.startActivity(new Intent(activity, Profile.class).
                        putExtra("ReceiverID", "" + m.getUserId()).
                        putExtra("Receiver", "" + m.getScreenName()).
                        putExtra("ReceiverPhoto", "" + m.getProfilePic()));

            }
        });


        btn_delete_community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete is only queued here. The activity is finished right away without
                // waiting for the response, so the list is never refreshed in place, and a failure
                // is reported only by the toast in deleteItem.
                deleteItem(""+m.getCommunityId(), ""+m.getUserId());
                ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).
                        vibrate(500);
                activity.finish();
            }
        });

        btn_edit_community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit, moderation and member screens each receive the community id and the
                // owner's id as strings: under key UserID for editing and OwnerID for the other
                // two.
                activity.startActivity(new Intent(activity, EditCommunity.class)
                        .putExtra("CommunityID", ""+m.getCommunityId())
                        .putExtra("UserID", ""+m.getUserId()));
            }
        });
        btn_manage_items_community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, CommunityWallModerate.class)
                        .putExtra("CommunityID", ""+m.getCommunityId())
                        .putExtra("OwnerID", ""+m.getUserId()));
            }
        });
        btn_manage_members_community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, CommunityMembersManage.class)
                        .putExtra("CommunityID", ""+m.getCommunityId())
                        .putExtra("OwnerID", ""+m.getUserId()));
            }
        });

        title.setText(m.getTitle());
        tagline.setText(m.getTagLine());
        profile_name.setText(m.getScreenName());
        // Counts are concatenated with their labels; for example a count of 12 shows as "12
        // Members" and 340 views as "340 views".
        community_product_count.setText(m.getProductCountId()+" Members");
        community_views.setText(m.getCommunityViews()+" views");

        return convertView;
    }

    /**
     * Fetches one image URL on a background thread and sets it on the given ImageView on the UI
     * thread. Any exception leaves the result null, which clears the view.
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

    /**
     * Crops a bitmap to an oval with transparent corners. It fills an oval the size of the bitmap,
     * then draws the source with SRC_IN, so only pixels inside that oval keep the source colour. A
     * 200x200 input gives a circle and a 200x100 input an ellipse. The input is recycled, so
     * callers must not use it afterwards.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the oval's alpha matters for SRC_IN; the red itself never shows in the output.
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas so everything outside the oval stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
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

    private class ValueFilter extends Filter {

        /**
         * Runs on the filter's worker thread. It uppercases both sides and tests substring
         * containment against title, description, keywords, tag line and screen name; for example
         * "art" matches the title "Smart Kids" because "SMART KIDS" contains "ART". Each of these
         * five fields must be non-null, or the call on it throws.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<MyCommunities> filterList = new ArrayList<MyCommunities>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if ((mStringFilterList.get(i).getTitle().toUpperCase())
                            .contains(constraint.toString().toUpperCase()) ||
                            (mStringFilterList.get(i).getDescription().toUpperCase())
                                    .contains(constraint.toString().toUpperCase()) ||
                            (mStringFilterList.get(i).getKeywords().toUpperCase())
                                    .contains(constraint.toString().toUpperCase()) ||
                            (mStringFilterList.get(i).getTagLine().toUpperCase())
                                    .contains(constraint.toString().toUpperCase()) ||
                            (mStringFilterList.get(i).getScreenName().toUpperCase())
                                    .contains(constraint.toString().toUpperCase()))

                    {
                        // Each match is copied field by field into a new MyCommunities, so rows in
                        // a filtered result are separate objects from those in the source list.
                        MyCommunities community = new MyCommunities();

                        community.setTitle(mStringFilterList.get(i).getTitle());
                        community.setCommunityId(mStringFilterList.get(i).getCommunityId());
                        community.setProfilePic(mStringFilterList.get(i).getProfilePic());
                        community.setScreenName(mStringFilterList.get(i).getScreenName());
                        community.setKeywords(mStringFilterList.get(i).getKeywords());
                        community.setUrlLink(mStringFilterList.get(i).getlUrlLink());
                        community.setThumbnailUrl(mStringFilterList.get(i).getThumbnailUrl());
                        community.setDescription(mStringFilterList.get(i).getDescription());
                        community.setTagLine(mStringFilterList.get(i).getTagLine());
                        community.setCommunityLikes(mStringFilterList.get(i).getCommunityLikes());
                        community.setCommunityViews(mStringFilterList.get(i).getCommunityViews());
                        community.setProductCountId(mStringFilterList.get(i).getProductCountId());
                        community.setUserId(mStringFilterList.get(i).getUserId());
                        filterList.add(community);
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


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; swapping msgItems before notifying makes the list redraw with
            // the new rows.
            msgItems = (ArrayList<MyCommunities>) results.values;
            notifyDataSetChanged();
        }

    }

    // Delete Item
    public String deleteItem(String ItemID, final String UserID) {

        // Builds the query for the web service's deleteCommunity method. For example, UserID 7 and
        // CommunityID 42 give
        // "mobile.cfc?wsdl&method=deleteCommunity&UserID=7&CommunityID=42&status=1" after the base
        // URL.
        String params = "wsdl&method=deleteCommunity&UserID=" + UserID + "&CommunityID=" + ItemID + "&status=1";
        String urlstring = Globals.webservice_url + "mobile.cfc?" + params;
        Log.i("DELETE ", "" + urlstring);

        // The request is asynchronous: this method returns before the server answers, the success
        // callback does nothing, and only errors produce visible feedback.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                urlstring, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                // The toast uses the application context, which stays valid after the delete
                // button has already finished the activity.
                Toast.makeText(activity.getApplicationContext(),
                        "Could not delete community. Please try again.",
                        Toast.LENGTH_LONG).show();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
        return null;

    }
}
