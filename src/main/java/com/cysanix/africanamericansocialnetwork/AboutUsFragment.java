/*
 * Shows an about screen with a play button that opens a video in VideoDetailsDisplay, and also
 * opens that video as soon as the view is built. The button is sized by screen class, the search
 * menu item is hidden and the action bar title is set.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class AboutUsFragment extends Fragment {

    String barTitle;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This assumes the host menu already contains the search item; findItem returns null
        // otherwise, and setVisible would then throw.
        MenuItem item = menu.findItem(R.id.search);
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);

        final ImageButton PlayButton  = (ImageButton) rootView.findViewById(R.id.playButton);
        PlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video link travels under the extra key "iiurl", which VideoDetailsDisplay
                // must read under the same key.
                Intent i = new Intent(getActivity(), VideoDetailsDisplay.class);
                i.putExtra("iiurl", "https://www.youtube.com/watch?v=r9lRSPDwYxg");
                startActivity(i);
            }
        });

        PlayButton.setBackgroundResource(R.drawable.playicon);
        // The sizes are raw pixels, not dp: 200x200 on large or xlarge screens, 100x100 on all
        // others.
        if(isTablet(getActivity())){
            ViewGroup.LayoutParams params = PlayButton.getLayoutParams();
            params.width = 200;
            params.height = 200;
            PlayButton.setLayoutParams(params);
        }else{
            ViewGroup.LayoutParams params = PlayButton.getLayoutParams();
            params.width = 100;
            params.height = 100;
            PlayButton.setLayoutParams(params);
        }

        // This launch needs no click, so each time the view is built the video screen opens on top
        // of this one.
        Intent i = new Intent(getActivity(), VideoDetailsDisplay.class);
        i.putExtra("iiurl", "https://www.youtube.com/watch?v=r9lRSPDwYxg");
        startActivity(i);

        // This requires the host activity to have an action bar; getActionBar returns null
        // otherwise.
        getActivity().getActionBar().setTitle("About Us");

        return rootView;
    }

    /**
     * This is true only when the masked screenLayout size is LARGE or XLARGE; normal and small
     * screens count as phones.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
