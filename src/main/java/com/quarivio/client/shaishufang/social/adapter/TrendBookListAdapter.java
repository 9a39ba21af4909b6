/*
 * Feeds a RecyclerView with one flat list that mixes title rows and book rows, where each item's
 * own type value picks the row. getItemViewType reads the type from the list, onCreateViewHolder
 * inflates the title or book layout from it, and onBindViewHolder reads the type again to cast the
 * holder back, so both must agree for a position. Book rows show cover, name and trend count, and
 * a tap opens the book's trend list screen with its id.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.social.BookTrendListActivity;
import com.quarivio.client.shaishufang.social.entity.TrendBookListAdapterItemBean;
import com.quarivio.client.shaishufang.social.entity.TrendBookResult;

import java.util.List;

/**
 * 书本动态列表 adapter（标题项与书本项）
 */

public class TrendBookListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Shared with the caller; its size and order are exactly the rows shown.
     */
    private List<TrendBookListAdapterItemBean> items;

    public TrendBookListAdapter(Context context, List<TrendBookListAdapterItemBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // 类型 1 为标题项，其余为书本项
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_trend_book_list_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_trend_book_list_book, parent, false);
            return new BookViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TrendBookListAdapterItemBean item = items.get(position);

        // Type is taken from the same item again, so the cast matches the holder type created for
        // this row's type.
        if (getItemViewType(position) == 1) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.titleTextView.setText(item.getTitle());
        } else {
            BookViewHolder viewHolder = (BookViewHolder) holder;
            bindBook(viewHolder, item);
        }
    }

    /**
     * Returns early if the item, its books bean or its book is null, leaving the row's views and
     * click listener as a recycled holder last had them.
     */
    private void bindBook(BookViewHolder holder, final TrendBookListAdapterItemBean item) {
        if (item == null) {
            return;
        }
        TrendBookResult.DynamicBooksBean.BooksBean booksBean = item.getBooksBean();
        if (booksBean == null) {
            return;
        }
        BookModel book = booksBean.getBook();
        if (book == null) {
            return;
        }

        // Set again on every bind, replacing the listener from the position this holder showed
        // before; the click reads the id from the item captured here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BookTrendListActivity.class);
                intent.putExtra("BookId", item.getBooksBean().getBook().getBid());
                context.startActivity(intent);
            }
        });

        // The default cover shows while the image loads and if loading fails; dontAnimate skips
        // the fade-in.
        Glide.with(context)
                .load(book.getImg())
                .error(R.mipmap.book_default_cover)
                .placeholder(R.mipmap.book_default_cover)
                .dontAnimate()
                .placeholder(R.mipmap.book_default_cover)
                .into(holder.bookCoverImageView);

        holder.bookNameTextView.setText(book.getName());
        // Appending "" turns the count into text, e.g. 12 becomes "12", so a numeric count is not
        // taken by setText as a string resource id.
        holder.trendNumTextView.setText(booksBean.getDynamicCount() + "");
    }

    @Override
    public int getItemCount() {
        // Counts title rows as well as book rows.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's stored type is passed on unchanged, so the values onCreateViewHolder receives
        // come straight from the data.
        return items.get(position).getType();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.titleTextView)
        TextView titleTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            // Fills titleTextView through the matching binding class.
            ButterKnife.bind(this, itemView);
        }
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.trendNumTextView)
        TextView trendNumTextView;
        @BindView(R.id.rootView)
        RelativeLayout rootView;

        public BookViewHolder(View itemView) {
            super(itemView);
            // Fills the four annotated fields; the book row layout must hold all these ids or
            // binding fails.
            ButterKnife.bind(this, itemView);
        }
    }
}
