/*
 * Hands the cell layout to BookListAdapter's row helper, then fills in the name line, which is
 * shown or hidden by the showName value fixed at construction.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TopBookBean;

/**
 * The cover grid of the old discovery page; with showName the name stands under each cover. The
 * type ("new", "hot") says which list the grid shows; a cell opens the book.
 */
public class BookGridAdapter extends BookListAdapter {
    private final boolean showName;
    private String type;

    public BookGridAdapter(Context context, boolean showName) {
        super(context);
        this.showName = showName;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(position, convertView, parent, R.layout.item_discovery_book_grid);
        TextView name = (TextView) convertView.findViewById(R.id.tvName);
        // The item at this position must be a TopBookBean, or the cast fails.
        name.setText(((TopBookBean) getItem(position)).getName());
        // Visibility is set on every bind, so a recycled cell carries no old state.
        name.setVisibility(showName ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
