/*
 * Fills each reused list_row view from a MyList item, showing its title and an image. getView
 * chooses the image path by URL. Facebook graph URLs go through the app's own imageloader package
 * with a clear placeholder. Other URLs go through Volley's NetworkImageView with the shared
 * AppController loader. Null or very short URLs get an orange circle placeholder.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyList;

import java.util.List;

public class MyListListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<MyList> circleItems;
    /**
     * Shared Volley image loader from the application singleton; getView fetches it again if it is
     * null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public MyListListAdapter(Activity activity, List<MyList> circleItems) {
        this.activity = activity;
        this.circleItems = circleItems;
    }

    @Override
    public int getCount() {
        return circleItems.size();
    }

    @Override
    public Object getItem(int location) {
        return circleItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A non-null convertView is a recycled row, so its image and title are overwritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        // thumbNail and profile_photo both look up R.id.thumbnail, so they are the same view, used
        // once as a NetworkImageView and once as a plain ImageView. Clearing it keeps a recycled
        // row from showing its old picture.
        NetworkImageView thumbNail = (NetworkImageView) convertView
                .findViewById(R.id.thumbnail);
        thumbNail.setImageBitmap(null);

        ImageView profile_photo = (ImageView) convertView
                .findViewById(R.id.thumbnail);
        profile_photo.setImageBitmap(null);


        TextView title = (TextView) convertView.findViewById(R.id.title);

        // getting list data for the row
        MyList m = circleItems.get(position);

        // thumbnail image
        if (m.getThumbnailUrl()!=null&&m.getThumbnailUrl().length()>6) {
            // Facebook graph addresses are loaded with the app's own ImageLoader, created anew for
            // each such row, showing clear10 until the image arrives.
            if (m.getThumbnailUrl().contains("https://graph.facebook.com"))
            {Log.i("FACEBOOK","YESEYSE"+m.getTitle());

                com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader imgLoader =
                        new com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader(activity.getApplicationContext());
                imgLoader.DisplayImage(m.getThumbnailUrl(),R.drawable.clear10, profile_photo);
            }
            else
            {
                // Any other URL is fetched through Volley's NetworkImageView using the shared
                // loader.
                thumbNail.setImageUrl(m.getThumbnailUrl(), imageLoader);
            }


        }
        else
        {

            // With no usable URL, the orange circle placeholder is shown instead.
            profile_photo.setImageResource(R.drawable.smallcircle_orange);
        }


            // title
            title.setText(m.getTitle());



        return convertView;
    }

}
