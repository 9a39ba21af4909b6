/*
 * Gathers the styleable arrays of the custom views under one nested class that points at
 * R.styleable.
 */
package com.quarivio.client.shaishufang;

/**
 * The styleable arrays that the app's views read in obtainStyledAttributes (res/values/attrs.xml).
 */
public final class StyleAttrs {

    public static final class ViewAttrs {
        public static final int[] CustomerToolBar = R.styleable.CustomerToolBar;
        public static final int[] LoadingLayout = R.styleable.LoadingLayout;
    }
}
