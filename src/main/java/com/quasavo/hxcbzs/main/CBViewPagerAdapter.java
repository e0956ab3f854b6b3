/*
 * Feeds a ViewPager from a list of prebuilt views, one page per view, adding a view to the
 * container when its page is created and removing it when the page is destroyed.
 */
package com.quasavo.hxcbzs.main;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager, one view each.
 */
public class CBViewPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public CBViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object that instantiateItem returns is the view itself, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
