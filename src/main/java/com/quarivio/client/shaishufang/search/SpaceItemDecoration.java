/*
 * Computes per-cell offsets so that every column gives up the same total width. With space 30 and
 * 3 columns, column 0 gets left 0 and right 20, column 1 gets left 10 and right 10, and column 2
 * gets left 20 and right 0, which leaves 30 between neighbours.
 */
package com.quarivio.client.shaishufang.search;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid of spanCount columns: space between columns and under
 * each row.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    public SpaceItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = parent.getChildAdapterPosition(view) % spanCount;
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.bottom = space;
    }
}
