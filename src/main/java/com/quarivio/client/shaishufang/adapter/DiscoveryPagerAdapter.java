package com.quarivio.client.shaishufang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the discovery screens: one fragment a page, read from the caller's list.
 */
public class DiscoveryPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public DiscoveryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
