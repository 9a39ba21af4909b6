package com.quarivio.client.shaishufang.ssfocr;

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

import java.util.ArrayList;

/** The row of recently added books on the OCR result screen: cover and name of each. */
public class RecentBooksAdapter extends RecyclerView.Adapter<RecentBooksAdapter.BookHolder> {
    private final Context context;
    private ArrayList<BookModel> books = new ArrayList<>();

    public RecentBooksAdapter(Context context) {
        this.context = context;
    }

    public void setBooks(ArrayList<BookModel> books) {
        this.books = books;
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(context).inflate(R.layout.item_ocr_recent_book, parent, false));
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        BookModel book = books.get(position);
        holder.nameView.setText(book.getName());
        Glide.with(context).load(book.getImg()).into(holder.coverView);
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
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
