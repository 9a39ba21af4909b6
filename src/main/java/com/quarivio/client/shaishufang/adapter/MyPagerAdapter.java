/*
 * Pages through a fixed list of pre-built views in a ViewPager. instantiateItem adds the view for
 * a position to the container and returns that same view as the page key. isViewFromObject then
 * matches pages by identity, and destroyItem removes the view again. No state is saved or
 * restored.
 */
package com.quarivio.client.shaishufang.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.PagerAdapter;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
	private List<View> mListView;

	public MyPagerAdapter(List<View> listView) {
		super();
		this.mListView = listView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView(mListView.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	
	@Override
	public int getCount() {
		return mListView.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewGroup) container).addView(mListView.get(position), 0);
		return mListView.get(position);
	}

	@Override
	public boolean isViewFromObject(View container, Object object) {
		// The key returned by instantiateItem is the view itself, so a reference comparison is
		// enough.
		return container == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
}
