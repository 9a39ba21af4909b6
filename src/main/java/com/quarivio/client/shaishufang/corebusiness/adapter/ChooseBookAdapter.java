/*
 * Lists books from a book list result as cover-and-title rows in a RecyclerView. Rows inflate from
 * one layout, covers load through Glide with the default cover as placeholder and error image, and
 * a tap on the row root reports the holder's current position to the listener given to
 * setListener. The list passed in is held by reference and read on each bind and count.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.entity.BookListResult;

import java.util.ArrayList;

public class ChooseBookAdapter extends RecyclerView.Adapter<ChooseBookAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<BookListResult.BooksBean> books;
    private OnItemClickListener listener;

    public ChooseBookAdapter(Context context, ArrayList<BookListResult.BooksBean> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_choose_book, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        BookListResult.BooksBean book = books.get(position);
        // The placeholder shows the default cover while loading, so a recycled row does not keep
        // the previous book's cover; error covers a failed load.
        Glide.with(context)
                .load(book.getImg())
                .error(R.mipmap.book_default_cover)
                .placeholder(R.mipmap.book_default_cover)
                .into(holder.bookCoverImageView);
        holder.bookNameTextView.setText(book.getName());

        // The handler goes on rootView, not itemView, and reads the position at tap time via
        // getAdapterPosition.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if(listener != null){
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();

    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Fields are package-private so the binding class in this package can assign them;
     * ButterKnife.bind fills them in the constructor.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.rootView)
        RelativeLayout rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
