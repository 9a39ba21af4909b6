/*
 * Shows search results as rows with a cover, title and author, and reports a tap on a row with its
 * current adapter position to the listener set by setListener. When a book's image URL equals one
 * fixed URL, the row shows the bundled default cover with the title written over it instead of
 * loading an image; any other URL is loaded through Glide. The books list is held by reference and
 * read on each bind and count.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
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
import com.quarivio.client.shaishufang.model.BookModel;

import java.util.ArrayList;

public class ChooseBookBySearchAdapter extends RecyclerView.Adapter<ChooseBookBySearchAdapter.MyViewHolder> {

    private Context context;
    /**
     * Null until setListener is called; checked at tap time.
     */
    private OnItemClickListener listener;
    private ArrayList<BookModel> books;

    public ChooseBookBySearchAdapter(Context context, ArrayList<BookModel> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_search_book,
                parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        BookModel book = books.get(position);
        // A null entry skips binding, leaving the holder's views and click handler as they were.
        if (book != null) {
            String imgUrl = book.getImg();
            // equals is called on the literal, so a null URL takes the else branch instead of
            // throwing.
            if ("https://books.example/assets/books/none.png".equals(imgUrl)) {
                holder.bookNameOnCoverTextView.setVisibility(View.VISIBLE);
                holder.bookNameOnCoverTextView.setText(book.getName());
                // The title over the default cover stands in for the missing image.
                holder.bookCoverImageView.setImageResource(R.mipmap.book_default_cover);
            } else {
                // The overlay is hidden and cleared for real covers, undoing what this recycled
                // holder may have shown for the fixed URL.
                holder.bookNameOnCoverTextView.setVisibility(View.GONE);
                holder.bookNameOnCoverTextView.setText("");
                Glide.with(context)
                        .load(imgUrl)
                        .placeholder(R.mipmap.book_default_cover)
                        .error(R.mipmap.book_default_cover)
                        .into(holder.bookCoverImageView);
            }

            holder.bookNameTextView.setText(book.getName());
            holder.bookAuthorTextView.setText(book.getAuthor());

            // Set on each bind; reading getAdapterPosition at tap time keeps the position right
            // after items move.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One row per list entry, null entries included.
        return books.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Package-private fields let the binding class set them; ButterKnife.bind must run in the
     * constructor before any bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameOnCoverTextView)
        TextView bookNameOnCoverTextView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.bookAuthorTextView)
        TextView bookAuthorTextView;
        @BindView(R.id.dividerView)
        View dividerView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
