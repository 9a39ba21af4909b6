/*
 * RecyclerView adapter that shows each BookModel as a cover loaded with Glide and a name, and
 * tells an optional listener the position of a tapped row. It keeps the very list reference it was
 * given. Changes the caller makes to that list show once the adapter is notified.
 */
package com.quarivio.client.shaishufang.corebusiness.ssfocr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;

import java.util.List;

/** The row of books an excerpt can be linked to: cover and name; a tap reports the position. */
public class RelateBookAdapter extends RecyclerView.Adapter<RelateBookAdapter.BookHolder> {
    private final Context context;
    /**
     * protected so subclasses can read or replace the list. A null list counts as empty in
     * getItemCount.
     */
    protected List<BookModel> books;
    private OnItemClickListener onItemClickListener;

    public RelateBookAdapter(Context context, List<BookModel> books) {
        this.context = context;
        this.books = books;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(context).inflate(R.layout.item_ocr_recent_book, parent, false));
    }

    @Override
    public void onBindViewHolder(final BookHolder holder, int position) {
        BookModel book = books.get(position);
        holder.nameView.setText(book.getName());
        Glide.with(context).load(book.getImg()).into(holder.coverView);
        // A new click listener is set on every bind, replacing the one left from the book the
        // recycled row showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, taps do nothing.
                if (onItemClickListener != null) {
                    // The position is read at click time instead of using the bound position,
                    // since rows can move after binding. RecyclerView returns NO_POSITION (-1)
                    // while the row's position is pending.
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView nameView;

        BookHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.ivCover);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
