/*
 * Serves fragments from the caller's list, by position, to a ViewPager.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each, in the order given.
 */
public class SharingPagerAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> fragments;

    public SharingPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment is attached yet for that position,
        // so the list's fragment is the one kept from then on.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
