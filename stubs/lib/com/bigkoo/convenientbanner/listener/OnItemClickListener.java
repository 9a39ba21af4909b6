/*
 * Stand-in for ConvenientBanner (com.bigkoo:convenientbanner, not served by Maven Central): told
 * the data position of a tapped banner page.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
