/*
 * Shows a growing grid of TopBookBean covers. Each page passed to addBooks is appended and the
 * grid is redrawn. Covers load through the image loader, and a tap opens NewBookDetailActivity
 * with the book's bid. When the source is "hot", the name line numbers the first five covers.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
 * The paged cover grid of the old "more" discovery screen; "hot" numbers the first five covers.
 */
public class BookGridAdapter2 extends RecyclerView.Adapter<BookGridAdapter2.Holder> {
    private final Context context;
    /**
     * Empty until setSource is called, so no numbering applies before that.
     */
    private String source = "";
    private final ArrayList<TopBookBean> books = new ArrayList<>();

    public BookGridAdapter2(Context context) {
        this.context = context;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void addBooks(ArrayList<TopBookBean> more) {
        // Appends after the earlier pages, then redraws the whole grid.
        books.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_discovery_book_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final TopBookBean book = books.get(position);
        // For "hot", position 0 reads "1. " followed by the name, while position 5 shows the bare
        // name.
        holder.name.setText("hot".equals(source) && position < 5 ? (position + 1) + ". " + book.getName() : book.getName());
        ImageLoader.getInstance().displayImage(book.getCover(), holder.cover);
        // Set on every bind, so a recycled cell opens the book it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewBookDetailActivity.class);
                intent.putExtra("bid", book.getBid());
                context.startActivity(intent);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        Holder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.ivCover);
            name = (TextView) view.findViewById(R.id.tvName);
        }
    }
}
