/*
 * Places each row's content at child 0 of a SwipeMenuLayout and appends menu buttons after it. The
 * buttons are made once, when the row is first built, from a fresh SwipeMenu filled by the
 * creator. Recycled rows keep their buttons and only refresh the content view, so changes to the
 * creator or the direction reach only rows built afterward.
 */
package com.quarivio.client.shaishufang.widget.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.view.SwipeMenuLayout;

/**
 * ListView whose rows, swiped to the left, reveal the buttons of a menu from the
 * SwipeMenuCreator. A tap on a button goes to the OnMenuItemClickListener with the row position
 * and the button index; unless it returns true, the row then closes.
 */
public class SwipeMenuListView extends ListView {
    /**
     * Passed to setSwipeDirection; any value other than DIRECTION_LEFT, DIRECTION_RIGHT included,
     * makes new rows without buttons.
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * DIRECTION_LEFT (the menu lies to the right of the row) is the only direction rows open in.
     */
    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * The wrapper forwards counts, items, ids, view types and observer registration to adapter
     * unchanged, so notifyDataSetChanged on the original adapter still refreshes the list; only
     * getView adds the swipe layer.
     */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because every convertView the list hands back was created by this
                // getView.
                SwipeMenuLayout row = (SwipeMenuLayout) convertView;
                if (row == null) {
                    row = new SwipeMenuLayout(getContext());
                    // Content goes in at child index 0 before any button, which the recycling
                    // branch relies on.
                    row.addView(adapter.getView(position, null, row));
                    addMenu(row);
                } else {
                    // Resets the row's scroll position so a recycled row starts unscrolled at its
                    // new position.
                    row.scrollTo(0, 0);
                    View content = adapter.getView(position, row.getChildAt(0), row);
                    // If the inner adapter built a new view instead of reusing child 0, it is
                    // swapped in at index 0 so the buttons keep their place after it.
                    if (content != row.getChildAt(0)) {
                        row.removeViewAt(0);
                        row.addView(content, 0);
                    }
                }
                // Refreshed on every call because the buttons are created once per row and must
                // report the row's current position: a row first built for position 2 and reused
                // for 9 reports 9.
                row.setTag(position);
                return row;
            }

            @Override
            public void registerDataSetObserver(android.database.DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(android.database.DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }
        });
    }

    private void addMenu(final SwipeMenuLayout row) {
        // With no creator, or with any other direction, the row is built with content only.
        if (menuCreator == null || swipeDirection != DIRECTION_LEFT) {
            return;
        }
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.createMenu(menu);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            // Width comes from the item in pixels; height fills the row.
            button.setLayoutParams(new ViewGroup.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, keepOpen is false, so every tap closes the row.
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick((Integer) row.getTag(), menu, index);
                    if (!keepOpen) {
                        row.smoothClose();
                    }
                }
            });
            row.addView(button);
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
