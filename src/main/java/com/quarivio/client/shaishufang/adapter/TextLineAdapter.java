/*
 * Shows a list of T as single lines of text, each line taken from the subclass's text(item).
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** One line per item (the book form's pick lists, the book names found): showing text(item). */
public abstract class TextLineAdapter<T> extends BaseAdapter {
    private final Context context;
    private List<T> items = new ArrayList<>();

    public TextLineAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        // Replaces the list without refreshing; the list must not be null.
        this.items = items;
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform's simple_list_item_1 layout is a bare TextView, which is why
            // convertView is cast directly.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(text(items.get(position)));
        return convertView;
    }

    protected abstract CharSequence text(T item);
}
