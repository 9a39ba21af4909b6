/*
 * Both constructors lead to the one that turns nested scrolling off, so the list passes no scroll
 * deltas to an enclosing nested-scrolling parent, and that parent scrolls the rows as part of its
 * own content.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView inside a scrolling parent: it does not scroll itself, the parent scrolls it.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }
}
