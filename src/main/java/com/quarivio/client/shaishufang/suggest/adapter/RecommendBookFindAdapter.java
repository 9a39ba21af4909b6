/*
 * Feeds a RecyclerView with recommendation rows showing a cover, name, author, description and
 * cart icon, taken from a shared list of books. onCreateViewHolder inflates item_book_find_commend
 * into a MyViewHolder, and onBindViewHolder fills it by position through bindItemViewHolder. A row
 * tap opens BookDetailActivity for the bound book, and a cart tap is handed to the listener from
 * setCartClickListener. Unlike BigBookFindAdapter, it does no cover sizing, shows no name overlay
 * and has no rank badge.
 */
package com.quarivio.client.shaishufang.suggest.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.ClickViewHolder;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.model.BookModel;

import java.util.List;

public class RecommendBookFindAdapter extends RecyclerView.Adapter {

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor itself, so changes to that list appear only
        // after the caller notifies the adapter.
        return books.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public interface RecommendBookCartClickListener {
        void onCartClick(int position);
    }

    /**
     * Optional, and cart taps do nothing while it is null.
     */
    private RecommendBookCartClickListener cartClickListener;

    public void setCartClickListener(RecommendBookCartClickListener cartClickListener) {
        this.cartClickListener = cartClickListener;
    }

    class MyViewHolder extends ClickViewHolder {
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;

        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;

        @BindView(R.id.bookAuthorTextView)
        TextView bookAuthorTextView;

        @BindView(R.id.bookDescTextView)
        TextView bookDescTextView;

        @BindView(R.id.cartStatusImageView)
        ImageView cartStatusImageView;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private List<BookModel> books;
    private Context context;

    public RecommendBookFindAdapter(Context context, List<BookModel> books) {
        this.context = context;
        this.books = books;
    }

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_find_commend, parent, false);
        return new MyViewHolder(view);
    }

    public void bindItemViewHolder(final MyViewHolder viewHolder, final int position) {
        // Throws IndexOutOfBoundsException if position is outside the list, which can happen when
        // the list shrinks without the adapter being notified.
        final BookModel book = books.get(position);

        viewHolder.bookNameTextView.setText(book.getName());
        viewHolder.bookAuthorTextView.setText(book.getAuthor());

        // Glide shows the default cover while loading, and the error call keeps that same cover
        // when the load fails.
        Glide.with(context)
                .load(book.getImg())
                .placeholder(R.mipmap.book_default_cover)
                .placeholder(R.mipmap.book_default_cover)
                .error(R.mipmap.book_default_cover)
                .into(viewHolder.bookCoverImageView); //设置给谁

        viewHolder.bookDescTextView.setText(book.getDesc());


        // 绑定点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 (NO_POSITION) means the holder no longer maps to data, for example
                // because its row was removed, and such taps are ignored. The book sent is the one
                // captured at bind, along with its bid.
                int p = viewHolder.getAdapterPosition();
                if (p > -1 && p < books.size()) {
                    Intent bookDetailIntent = new Intent(context, BookDetailActivity.class);
                    bookDetailIntent.putExtra("BookModel", book);
                    bookDetailIntent.putExtra("bid",book.getBid());
                    context.startActivity(bookDetailIntent);
                }
            }
        });
        viewHolder.cartStatusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartClickListener != null) {
                    // Hands over the live adapter position without checking it, so the listener
                    // can receive -1.
                    cartClickListener.onCartClick(viewHolder.getAdapterPosition());
                }
            }
        });
        // Holds the position from this bind only; it is not updated if rows move without a rebind.
        viewHolder.cartStatusImageView.setTag(R.id.key_to_position,position);
        // An in_cart of 1 takes precedence; otherwise a hold of "1" picks the middle icon and
        // anything else the add icon. Every branch sets an image so a reused holder never keeps
        // the previous row's icon.
        if (1 == book.getIn_cart()) {
            viewHolder.cartStatusImageView.setImageResource(R.mipmap.icon_book_find_yes);
        } else if ("1".equals(book.getHold())) {
            viewHolder.cartStatusImageView.setImageResource(R.mipmap.icon_book_find_null);
        } else {
            viewHolder.cartStatusImageView.setImageResource(R.mipmap.icon_book_find_add);
        }
    }


}
