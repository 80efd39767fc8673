/*
 * Supplies a ViewPager with one full-page ImageView per entry of GalImages. getCount gives the
 * number of pages, instantiateItem builds and adds the view for a position, and destroyItem
 * removes it when the pager drops that page.
 */
package com.cysanix.africanamericansocialnetwork;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A pager of still pictures, one page per drawable id (the intro slides of the stores,
 * communities, business, entertainment and referral screens).
 */
public class ImagePagerAdapterBlock extends PagerAdapter {

	Context context;
	int[] GalImages;

	public ImagePagerAdapterBlock(Context context, int[] GalImages) {
		this.context = context;
		this.GalImages = GalImages;
	}

	@Override
	public int getCount() {
		return GalImages.length;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// Each page's key object is its ImageView itself, as instantiateItem returns it.
		return v == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// CENTER_CROP fills the whole page and trims whatever overflows.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(GalImages[position]);
		((ViewPager) container).addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}
}
