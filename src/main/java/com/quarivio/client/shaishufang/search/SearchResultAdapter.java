/*
 * Grid adapter for search results. It owns the book list but hands view creation and binding to a
 * MainSearchAdapter that shares the same list, adding only a click that opens the book's detail
 * screen. setBooks and addBooks change the list without notifying, so the caller must call a
 * notify method afterwards.
 */
package com.quarivio.client.shaishufang.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;

import java.util.ArrayList;

/**
 * The covers found by SearchFragment, three a row; a cover opens the book. from is where the
 * search was opened (the recent-books screen passes its name), handed on to the book.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * This list object is also passed to cells, so both adapters always see the same books; for
     * that reason it is never reassigned.
     */
    private final ArrayList<BookModel> books = new ArrayList<>();
    private final MainSearchAdapter cells;
    private String from;

    public SearchResultAdapter(Context context) {
        this.context = context;
        cells = new MainSearchAdapter(context, books);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setBooks(ArrayList<BookModel> found) {
        // Clearing and refilling keeps the shared list instance; null input leaves the list empty.
        books.clear();
        if (found != null) books.addAll(found);
    }

    public void addBooks(ArrayList<BookModel> more) {
        if (more != null) books.addAll(more);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return cells.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        cells.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the holder may now show a different
                // item than when it was bound; a stale or removed position is ignored.
                int p = holder.getAdapterPosition();
                if (p < 0 || p >= books.size()) return;
                Intent intent = new Intent(context, NewBookDetailActivity.class);
                // Both the id and the whole book object are passed; from is null when setFrom was
                // never called.
                intent.putExtra("bid", books.get(p).getBid());
                intent.putExtra("book", books.get(p));
                intent.putExtra("from", from);
                context.startActivity(intent);
            }
        });
    }
}
