/*
 * Turns NavDrawerItem entries into navigation drawer rows, each with an icon, a title and an
 * optional counter. Five of the titles are shown as capitalized, indented section headers without
 * icons. The first row depends on login data saved in SharedPreferences. When signed in with a
 * stored photo URL, that row shows the photo cropped round and renames the item to Profile; when
 * signed out, the row is blanked. The photo is loaded through the shared Volley ImageLoader, which
 * redraws the list once the download arrives.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cysanix.africanamericansocialnetwork.Globals;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.helper.ImageCircular;
import com.cysanix.africanamericansocialnetwork.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    /**
     * Name of the SharedPreferences file holding the "access" and "GPhoto" values read below in
     * private mode.
     */
    private static String logindatafile = "" + Globals.logindatafile;


    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    SharedPreferences preferences;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        preferences = this.context.getSharedPreferences(logindatafile, Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
        // Every row is reset to 48 by 48 pixels because a recycled view may still carry the 64 by
        // 64 size set for the profile row.
        imgIcon.getLayoutParams().width = 48;
        imgIcon.getLayoutParams().height = 48;
        txtTitle.setText(navDrawerItems.get(position).getTitle());
        // Visibility is reset for the same reason: header rows hide the icon, and a recycled view
        // must not keep that state.
        imgIcon.setVisibility(View.VISIBLE);


        // displaying count
        // check whether it set visible or not
        if (navDrawerItems.get(position).getCounterVisibility()) {
            txtCount.setText(navDrawerItems.get(position).getCount());
            txtCount.setVisibility(View.VISIBLE);
        } else {
            // hide the counter view
            txtCount.setVisibility(View.GONE);
        }


        // These titles act as section headers: the text is upper-cased and indented with spaces,
        // and the icon is hidden.
        if (navDrawerItems.get(position).getTitle().equalsIgnoreCase("Trade Circle")) {
            txtTitle.setText("    TRADE CIRCLE");
            imgIcon.setVisibility(View.GONE);

        }
        if (navDrawerItems.get(position).getTitle().equalsIgnoreCase("Trade Exchange")) {
            txtTitle.setText("    TRADE EXCHANGE");
            imgIcon.setVisibility(View.GONE);

        }

        if (navDrawerItems.get(position).getTitle().equalsIgnoreCase("Business")) {
            txtTitle.setText("    BUSINESS");
            imgIcon.setVisibility(View.GONE);

        }


        if (navDrawerItems.get(position).getTitle().equalsIgnoreCase("Trade Currency")) {
            txtTitle.setText("    TRADE CURRENCY");
            imgIcon.setVisibility(View.GONE);

        }

        if (navDrawerItems.get(position).getTitle().equalsIgnoreCase("The Network")) {
            txtTitle.setText("    THE NETWORK");
            imgIcon.setVisibility(View.GONE);

        }

        if (navDrawerItems.get(position).getTitle().equalsIgnoreCase("Whos nearby")) {
            // Only the displayed text gains the apostrophe; the item's stored title stays
            // unchanged.
            txtTitle.setText("Who's nearby");
            imgIcon.setVisibility(View.VISIBLE);

        }


        //Check if is the first menu
        if (position == 0) {
            // "access" must equal "true", in any letter case, for the user to count as signed in.
            if (preferences.getString("access", "").equalsIgnoreCase("true")) {
                if (preferences.getString("GPhoto", "").trim().length() > 0) {
                    // Fetched off the UI thread and kept in the image cache; once it has come, the
                    // list is drawn again and finds it there.
                    Bitmap myIcon = AppController.getInstance().getImageLoader().get("" + preferences.getString("GPhoto", "").trim(),
                            new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    if (!isImmediate && response.getBitmap() != null) notifyDataSetChanged();
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            }, 120, 120).getBitmap();
                    // The bitmap is null until it is in the cache, and until then the row keeps
                    // the item's own icon and title. Renaming item 0 changes the shared model list
                    // itself, not just this view.
                    if (myIcon != null) {
                        ImageCircular img = new ImageCircular(myIcon);
                        imgIcon.getLayoutParams().width = 64;
                        imgIcon.getLayoutParams().height = 64;
                        imgIcon.setImageDrawable(img);
                        navDrawerItems.get(0).setTitle("Profile");
                        txtTitle.setText(navDrawerItems.get(0).getTitle());
                    }
                }
            } else {
                // When signed out, the first row's icon is cleared and its title is emptied in the
                // model as well.
                imgIcon.setImageDrawable(null);
                navDrawerItems.get(0).setTitle("");
                txtTitle.setText(navDrawerItems.get(0).getTitle());
            }
        }

        return convertView;
    }

}
