/*
 * Shows a list of BookModel entries as cover tiles in a RecyclerView and opens a book's detail
 * screen when its cover is tapped. The framework calls onCreateViewHolder and onBindViewHolder,
 * which forward to the public createHolder and bindHolder. createHolder picks one of two row
 * layouts from the qrMode flag, and bindHolder fills a row from the shared books list. The list is
 * held by reference, so getItemCount and the click lookups see whatever the caller's list holds at
 * that moment.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.model.BookModel;

import java.util.List;

public class BookListAdapter2 extends RecyclerView.Adapter {

    /**
     * bindHolder uses all three views, so both row layouts must contain these three ids because
     * the same holder class serves either layout.
     */
    class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView;

        private TextView coverNameView;
        public BookViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.ivBookItemCover);
            titleView = (TextView) itemView.findViewById(R.id.tvBookItemTitle);
            coverNameView = (TextView) itemView.findViewById(R.id.tvCoverName);
        }
    }

    /**
     * Read only when a holder is created, so calling setQrMode after rows exist affects only rows
     * inflated afterwards; recycled holders keep the layout they were built with.
     */
    private boolean qrMode = false;
    private List<BookModel> books;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BookViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public BookListAdapter2(Context context, List<BookModel> books) {
        this.context = context;
        this.books = books;
    }

    public void setQrMode(boolean qrMode) {
        this.qrMode = qrMode;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public void bindHolder(final BookViewHolder holder, int position) {
        final BookModel book = books.get(position);
        // A null img, an empty img or the one fixed placeholder-image address all count as having
        // no cover, and the book name is then shown over the default cover.
        String img = book.getImg();

        // 无封面的书显示书名
        if ( img==null || "".equals(img) || "https://app.example/assets/books/none.png".equals(img) ) {
            holder.coverNameView.setVisibility(View.VISIBLE);
            holder.coverNameView.setText(book.getName());
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout; the text is
            // cleared because the holder may be recycled from a row that showed a name.
            holder.coverNameView.setVisibility(View.INVISIBLE);
            holder.coverNameView.setText("");
        }

        // Glide shows the default cover while loading, on a load error, and as the fallback when
        // img is null.
        Glide.with(context)
                .load(img)
                .placeholder(R.mipmap.book_default_cover)
                .error(R.mipmap.book_default_cover)
                .fallback(R.mipmap.book_default_cover)
                .into(holder.coverView);

        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the row is detached (no adapter position) is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // The book is read by the current adapter position rather than the bound position,
                // so a row that moved after binding still opens the book it now shows.
                BookModel book = books.get(pos);

                Intent intent = new Intent(context, BookDetailActivity.class);
                // The detail screen gets a new BookModel carrying only bid, name, isbn and img,
                // with hold set to "1", instead of the list item itself; bid is also sent as its
                // own extra.
                BookModel bookModel = new BookModel();
                bookModel.setBid(book.getBid());
                bookModel.setName(book.getName());
                bookModel.setIsbn(book.getIsbn());
                bookModel.setImg(book.getImg());
                bookModel.setHold("1");
                intent.putExtra("BookModel", bookModel);
                intent.putExtra("bid", bookModel.getBid());
                context.startActivity(intent);
            }
        });
    }

    public BookViewHolder createHolder(ViewGroup parent, int viewType) {
        BookViewHolder holder;
        if (qrMode) {
            View view = LayoutInflater.from(context).inflate(R.layout.book_item_qr, parent, false);
            holder = new BookViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.book_item, parent, false);
            holder = new BookViewHolder(view);
        }
        return holder;
    }

}
