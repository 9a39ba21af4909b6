/*
 * Shows book covers in a RecyclerView from a list of BookModel items and reports taps by position
 * to an optional listener. onCreateViewHolder inflates book_item through inflateViewHolder, and
 * onBindViewHolder hands off to bindBookCover. bindBookCover chooses between a loaded cover image
 * and the default cover with the book name written over it. The list is stored as passed in, not
 * copied, so callers that change it must notify the adapter themselves.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;

import java.util.ArrayList;
import java.util.List;

public class BookCoverAdapter extends RecyclerView.Adapter<BookCoverAdapter.BookCoverViewHolder> {
    /**
     * Created once in the constructor from the given context and reused for every row that is
     * inflated.
     */
    private LayoutInflater inflater;
    private Context context;

    private List<BookModel> books;
    /**
     * Null until setItemClickListener is called; taps before then do nothing.
     */
    private BookClickListener itemClickListener;

    public BookCoverAdapter(Context context, ArrayList<BookModel> books) {
        this.context = context;
        this.books = books;
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(BookClickListener listener) {
        itemClickListener = listener;
    }

    @Override public int getItemCount() {
        return books.size();
    }

    /**
     * Every book bound, with or without a cover, gets the click listener.
     */
    public void bindBookCover(final BookCoverViewHolder holder, int position) {
        // A null entry is skipped entirely, so no cover, name or click listener is set for that
        // row.
        BookModel bookModel = books.get(position);
        if (bookModel != null) {
            String img = bookModel.getImg();
            // An empty address, or one containing "none" anywhere, counts as no cover. For
            // example, an img ending in none.png takes this branch and shows the book name over
            // the bundled default image.
            if (TextUtils.isEmpty(img) || img.contains("none")) {
                //显示书名
                holder.coverNameText.setVisibility(View.VISIBLE);
                holder.coverNameText.setText(bookModel.getName());
                Glide.with(context).load(R.mipmap.book_default_cover).into(holder.coverImage);
            }
            else {
                //显示图片
                holder.coverNameText.setVisibility(View.INVISIBLE);
                holder.coverNameText.setText("");
                Glide.with(context).load(img).into(holder.coverImage);
            }
            //点击行为
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read with getAdapterPosition at tap time instead of
                        // capturing the bound position, so the index stays right after items move.
                        // It is RecyclerView.NO_POSITION (-1) if the item has been removed.
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(BookCoverViewHolder holder, int position) {
        bindBookCover(holder, position);
    }

    @Override
    public BookCoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BookCoverViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.book_item, parent, false);
        return new BookCoverViewHolder(itemView);
    }

    /**
     * Looks up the cover, title and name views once per inflated row, so binding does not search
     * the layout again.
     */
    class BookCoverViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;
        private TextView coverNameText;

        public BookCoverViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.ivBookItemCover);
            titleText = (TextView) view.findViewById(R.id.tvBookItemTitle);
            coverNameText = (TextView) view.findViewById(R.id.tvCoverName);
        }
    }

    /**
     * 点击接口
     */
    public interface BookClickListener {
        void onItemClick(int index);
    }
}
