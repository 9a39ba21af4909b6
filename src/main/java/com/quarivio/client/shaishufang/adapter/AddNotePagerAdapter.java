/*
 * Shows a fixed list of ready-made Views as ViewPager pages. Each page object is the View itself,
 * so isViewFromObject is a plain identity check. instantiateItem puts the View into the pager at
 * child index 0 and destroyItem takes it out again. The context is stored but not used here.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AddNotePagerAdapter extends PagerAdapter {


	Context context;
	List<View> views;

	public AddNotePagerAdapter(List<View> views, Context context) {
		this.views = views;
		this.context = context;
	}


	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The View for this position must not already have a parent, because it is added to the pager
	 * here and only removed in destroyItem.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}
}
