/*
 * Shows a list of BookModel entries in a RecyclerView as rows with a cover and a title, and
 * reports taps back by position. The list is held by reference, not copied, so the owner changes
 * it and calls notifyDataSetChanged itself, and getItemCount reads its current size each time.
 * onCreateViewHolder inflates a row whose views ButterKnife binds into SearchViewHolder.
 * onBindViewHolder fills that holder from the book at the given position, choosing between the
 * name drawn on a default cover and an image loaded by Glide.
 */
package com.quarivio.client.shaishufang;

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
import com.quarivio.client.shaishufang.model.BookModel;

import java.util.ArrayList;

public class MainSearchAdapter extends RecyclerView.Adapter
{
    class SearchViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameOnCoverTextView)
        TextView bookNameOnCoverTextView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;

        public SearchViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
    private Context context;
    private ArrayList<BookModel> books;
    /**
     * The listener is optional and taps are ignored while it is null; it can be set or replaced at
     * any time because the click handler reads the field when the tap happens.
     */
    private OnItemClickListener listener;
    public MainSearchAdapter(Context context, ArrayList<BookModel> books){
        this.books = books;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.listener = onItemClickListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSearchViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createSearchViewHolder is the only source of holders for this
        // adapter.
        bindSearchViewHolder((SearchViewHolder)holder,position);
    }

    public SearchViewHolder createSearchViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but with attachToRoot false gives the row the RecyclerView's
        // layout params and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.search_adapter_item,parent,false);
        return new SearchViewHolder(view);
    }

    public void bindSearchViewHolder(final SearchViewHolder holder,int position) {
        BookModel model = books.get(position);
        if(model!=null) {
            String imgUrl = model.getImg();
            // Without a real cover image, the book name is drawn on the default cover
            if("https://bookshelf.example/assets/books/none.png".equals(imgUrl)||TextUtils.isEmpty(imgUrl)){
                holder.bookNameOnCoverTextView.setVisibility(View.VISIBLE);
                holder.bookNameOnCoverTextView.setText(model.getName());
                // Clearing any pending load and setting the default cover explicitly stops a
                // recycled holder from showing an image loaded for an earlier row.
                Glide.clear(holder.bookCoverImageView);
                holder.bookCoverImageView.setImageResource(R.mipmap.book_default_cover);
            }else{
                // Hiding the overlay title matters on a recycled holder that last showed a book
                // without a cover; if the download fails, Glide puts the default cover in place.
                holder.bookNameOnCoverTextView.setVisibility(View.GONE);
                Glide.with(context).load(imgUrl).error(R.mipmap.book_default_cover).fallback(R.mipmap.book_default_cover).into(holder.bookCoverImageView);
            }
            holder.bookNameTextView.setText(model.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read when the tap happens, so it reflects rows inserted
                        // or removed since this holder was bound.
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
