/*
 * Stand-in for ConvenientBanner (com.bigkoo:convenientbanner, not served by Maven Central): makes
 * the holder of each banner page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
