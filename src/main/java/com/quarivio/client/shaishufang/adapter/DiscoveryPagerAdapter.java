/*
 * Adds nothing to SharingPagerAdapter: it passes the fragment list through, so pages follow that
 * list's order.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the discovery screens: one fragment a page, read from the caller's list.
 */
public class DiscoveryPagerAdapter extends SharingPagerAdapter {

    public DiscoveryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
