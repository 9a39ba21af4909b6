/*
 * Returns the position as the row id, so ids shift whenever rows are inserted or removed.
 */
package com.quarivio.client.shaishufang.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the list adapters whose rows carry no id of their own: the id is the position.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    @Override
    public long getItemId(int position) {
        return position;
    }
}
