/*
 * Pages through a fixed list of prebuilt views: a page's view is added to the pager when the page
 * is created and removed when it is destroyed.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of pre-built page views; each page object is the view itself.
 */
public class PageListAdapter extends PagerAdapter {
	private List<View> pages;

	public PageListAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		// The view itself is the page's key, which is why isViewFromObject compares by identity.
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view by position from the list rather than using the passed object; both
		// refer to the same view.
		container.removeView(pages.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
