/*
 * RecyclerView adapter for the search grid, showing each book's cover image, or a default cover
 * with the name on it, plus the name below. It reads from the list handed in by the activity and
 * never changes it, so the owner must notify the adapter after changing the list. Clicks are
 * passed to an optional listener as the holder's current adapter position.
 */
package com.quarivio.client.shaishufang.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;

import java.util.ArrayList;

/**
 * 搜索页面适配器
 */

public class MainSearchAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list, stored as given; getItemCount and binding read it live.
     */
    private ArrayList<BookModel> books; //书籍集合
    private Context context;

    class SearchViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;

        @BindView(R.id.bookNameOnCoverTextView)
        TextView bookNameOnCoverTextView;

        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        public SearchViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    public MainSearchAdapter(Context context, ArrayList<BookModel> books) {
        this.books = books;
        this.context = context;
    }

    private OnItemClickListener listener;
    public void setListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClick(int pos);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One view type only; every holder is a SearchViewHolder, which makes the cast in
        // onBindViewHolder hold.
        return createSearchViewHolder(parent, viewType);
    }

    public SearchViewHolder createSearchViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_adapter_item, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, int position) {
        bindSearchViewHolder((SearchViewHolder)h, position);
    }

    /**
     * 数据绑定
     */
    public void bindSearchViewHolder(final SearchViewHolder holder, int position) {
        // A null entry returns early without updating the holder, leaving its views as they were.
        final BookModel book = books.get(position);

        if(book == null) {
            return;
        }

        String imgUrl = book.getImg();
        // The server's placeholder image URL and an empty URL are treated alike: show the local
        // default cover with the book name printed over it.
        if("https://app-host.example/assets/books/none.png".equals(imgUrl) || TextUtils.isEmpty(imgUrl)){// 如果没有封面图，显示默认封面，显示书名
            holder.bookNameOnCoverTextView.setVisibility(View.VISIBLE);
            holder.bookNameOnCoverTextView.setText(book.getName());
            // Cancels any Glide load still targeting this recycled ImageView, so an earlier book's
            // cover cannot arrive later and replace the default.
            Glide.clear(holder.bookCoverImageView);
            holder.bookCoverImageView.setImageResource(R.mipmap.book_default_cover);
        }else{ // 隐藏书名，显示封面
            holder.bookNameOnCoverTextView.setVisibility(View.GONE);
            // The name overlay is hidden here because a recycled holder may still have it visible
            // from a book without a cover.
            Glide.with(context).load(imgUrl).placeholder(R.mipmap.book_default_cover).error(R.mipmap.book_default_cover).into(holder.bookCoverImageView);
        }
        holder.bookNameTextView.setText(book.getName());


        // A new listener is set on every bind; the position is read at click time with
        // getAdapterPosition, so it follows later insertions or removals and may be -1.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}
