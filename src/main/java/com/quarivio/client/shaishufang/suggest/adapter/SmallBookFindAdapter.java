/*
 * Fills a RecyclerView with compact book cards showing a cover, name, author and cart icon, drawn
 * from a shared books list. The name is laid over the cover when the cover address matches one
 * fixed string. onCreateViewHolder inflates item_book_find_small into a MyViewHolder, and
 * onBindViewHolder passes it with its position to bindItemViewHolder. A row tap opens
 * BookDetailActivity, and a cart tap goes to the listener from setCartClickListener. The icon is
 * set only while binding, so it changes only once the book data is updated and the row is rebound.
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

public class SmallBookFindAdapter extends RecyclerView.Adapter {

    /**
     * Keeps the given list itself rather than a copy, so getItemCount and binding see later
     * changes to it.
     */
    public SmallBookFindAdapter(Context context, List<BookModel> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((MyViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    class MyViewHolder extends ClickViewHolder {

        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;  //封面

        @BindView(R.id.bookNameOnCoverTextView)
        TextView bookNameOnCoverTextView;  //应对没有封面图的策略  书名覆盖在封面上

        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;  //书名

        @BindView(R.id.bookAuthorTextView)
        TextView bookAuthorTextView;  //作者

        @BindView(R.id.cartStatusImageView)
        ImageView cartStatusImageView;  //购入按钮

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private List<BookModel> books;
    private Context context;

    public interface SmallBookCartClickListener {
        void onCartClick(int position);
    }

    /**
     * Null until set, and cart taps are dropped while it is null.
     */
    private SmallBookCartClickListener cartClickListener;

    public void setCartClickListener(SmallBookCartClickListener cartClickListener) {
        this.cartClickListener = cartClickListener;
    }

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_find_small, parent, false);
        return new MyViewHolder(view);
    }

    public void bindItemViewHolder(final MyViewHolder viewHolder, final int position) {
        // Throws IndexOutOfBoundsException when position lies outside the list, for example after
        // the list shrinks without the adapter being notified.
        final BookModel book = books.get(position);

        viewHolder.bookNameTextView.setText(book.getName());
        viewHolder.bookAuthorTextView.setText(book.getAuthor());

        // Glide shows the default cover while loading and falls back to it if the load fails.
        Glide.with(context)
                .load(book.getImg())
                .placeholder(R.mipmap.book_default_cover)
                .placeholder(R.mipmap.book_default_cover)
                .error(R.mipmap.book_default_cover)
                .into(viewHolder.bookCoverImageView); //设置给谁

        // Only this exact address shows the name overlay; any other value, null included, hides
        // it. Visibility is set in both branches so recycled holders stay correct.
        if ("https://cdn.example/assets/books/none.png".equals(book.getImg())){
            viewHolder.bookNameOnCoverTextView.setVisibility(View.VISIBLE);
            viewHolder.bookNameOnCoverTextView.setText(book.getName());
        } else {
            viewHolder.bookNameOnCoverTextView.setVisibility(View.GONE);
        }

        // 绑定点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 (NO_POSITION) marks a holder that no longer maps to data, and such
                // taps are skipped. The intent carries the book captured when the row was bound.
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
                    // Forwards the position without a range check, so the listener may receive -1
                    // and must handle it.
                    cartClickListener.onCartClick(viewHolder.getAdapterPosition());
                }
            }
        });
        // Tags the icon with the bind-time position, which goes stale if rows move without a
        // rebind.
        viewHolder.cartStatusImageView.setTag(R.id.key_to_position,position);
        // A book with in_cart of 1 shows the first icon even if its hold is "1". A hold of "1"
        // shows the second icon, and any other case shows the add icon.
        if (1 == book.getIn_cart()) {
            viewHolder.cartStatusImageView.setImageResource(R.mipmap.icon_book_find_yes);
        } else if ("1".equals(book.getHold())) {
            viewHolder.cartStatusImageView.setImageResource(R.mipmap.icon_book_find_null);
        } else {
            viewHolder.cartStatusImageView.setImageResource(R.mipmap.icon_book_find_add);
        }

    }

    @Override
    public int getItemCount() {
        // Reflects the shared list's current size, so the caller must notify the adapter after
        // changing that list.
        return books.size();
    }
}
