/*
 * Shows a ranked list of books, each row with its rank, cover, name and author, and opens the
 * book's detail screen when a row is tapped. setBooks swaps in the list and refreshes it. getView
 * builds each row through row(), which inflates or reuses the view, loads the cover and wires the
 * tap. getView then adds the rank and the text fields. row() works with any layout that has an
 * ivCover view, so other adapters can pass their own layout to it.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TopBookBean;

import java.util.ArrayList;

/**
 * The ranked list of the old discovery page (hot books): rank, cover, name and author; a row opens
 * the book.
 */
public class BookListAdapter extends BaseListAdapter {
    private final Context context;
    /**
     * Starts empty and is never null, so getCount and getView work before setBooks is called.
     */
    private ArrayList<TopBookBean> books = new ArrayList<>();

    public BookListAdapter(Context context) {
        this.context = context;
    }

    public void setBooks(ArrayList<TopBookBean> books) {
        // A null list is replaced by an empty one, which keeps the never-null rule.
        this.books = books == null ? new ArrayList<TopBookBean>() : books;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(position, convertView, parent, R.layout.item_discovery_book_list);
        // Ranks are one-based: position 0 shows "1" and position 9 shows "10".
        TopBookBean book = books.get(position);
        ((TextView) convertView.findViewById(R.id.tvRank)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.tvName)).setText(book.getName());
        ((TextView) convertView.findViewById(R.id.tvAuthor)).setText(book.getAuthor());
        return convertView;
    }

    /** A row (or BookGridAdapter's cell) of the layout showing the book's cover; it opens the book. */
    View row(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        final TopBookBean book = books.get(position);
        ImageLoader.getInstance().displayImage(book.getCover(), (ImageView) convertView.findViewById(R.id.ivCover));
        // The listener is set again on every bind, so a recycled view opens the book now at its
        // position and not the one it showed before; the book is captured as a final local for the
        // click.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewBookDetailActivity.class);
                // The detail screen gets the book's id under the extra key "bid".
                intent.putExtra("bid", book.getBid());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
