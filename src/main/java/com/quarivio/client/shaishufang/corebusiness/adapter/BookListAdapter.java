/*
 * Shows a list of books in a RecyclerView and has a select mode. In select mode, tapping a row or
 * its tick toggles the book in a selection list shared with the caller; outside it, tapping a row
 * opens that book's detail screen. The books list and the selectedBooks list are the caller's own
 * objects, kept by reference, so changes made on either side show up on the other. setSelectMode
 * rebinds every row, which shows or hides all masks and ticks at once.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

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
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.BookListResult;

import java.util.ArrayList;

public class BookListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<BookListResult.BooksBean> books;
    private boolean selectMode = false;
    /**
     * Books the user has ticked. Membership is tested with ArrayList.contains, so it uses
     * BooksBean.equals, and the toggle code never adds a book that is already present.
     */
    private ArrayList<BookListResult.BooksBean> selectedBooks;


    public BookListAdapter(Context context, ArrayList<BookListResult.BooksBean> books, ArrayList<BookListResult.BooksBean> selectedBooks) {
        this.context = context;
        this.books = books;
        this.selectedBooks = selectedBooks;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, and bindItem then sets each mask and tick
     * for the new mode.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }


    public MyViewHolder createBookViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved.
        return new BookListAdapter.MyViewHolder(inflater.inflate(R.layout.item_book_list, parent, false));

    }

    /**
     * Runs for each row shown and again whenever a holder is reused for another book. That is why
     * every visibility below is set in both branches, so nothing carries over from the previous
     * book.
     */
    public void bindItem(final BookListAdapter.MyViewHolder holder, int position) {
        final BookListResult.BooksBean book = books.get(position);

        // A getHide() value of 1 shows the private sign on the cover.
        if (book.getHide() == 1) {//私密书
            holder.privateSignImageView.setVisibility(View.VISIBLE);
        } else {
            holder.privateSignImageView.setVisibility(View.GONE);
        }

        // The default cover is used both when the image URL is null (fallback) and when loading
        // fails (error).
        Glide.with(context).load(book.getImg())
                .fallback(R.mipmap.book_default_cover).error(R.mipmap.book_default_cover).into(holder.bookCoverImageView);
        holder.bookNameTextView.setText(book.getName());

        //选择模式
        if (selectMode) {
            holder.maskView.setVisibility(View.VISIBLE);
            holder.selectBookImageView.setVisibility(View.VISIBLE);
            // The tick state is read from the shared list, so a book ticked before its row
            // scrolled away shows as ticked again when the row is rebound.
            holder.selectBookImageView.setSelected(selectedBooks.contains(book));
        } else {//非选择模式
            holder.maskView.setVisibility(View.GONE);
            holder.selectBookImageView.setVisibility(View.GONE);
        }

        // Toggles the book in or out of selectedBooks and refreshes only this row's tick. No
        // notify call is made, so other rows are not redrawn.
        holder.selectBookImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBooks.contains(book)) {
                    selectedBooks.remove(book);
                } else {
                    selectedBooks.add(book);
                }
                holder.selectBookImageView.setSelected(selectedBooks.contains(book));
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectMode is read at tap time, not at bind time. Example: in select mode,
                // tapping a row whose book is absent adds it and selects the tick; tapping it
                // again removes the book and clears the tick.
                if (selectMode) {
                    if (selectedBooks.contains(book)) {
                        selectedBooks.remove(book);
                    } else {
                        selectedBooks.add(book);
                    }
                    holder.selectBookImageView.setSelected(selectedBooks.contains(book));
                } else {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    // The detail screen receives the book id under the "bid" extra.
                    intent.putExtra("bid", book.getBid());
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BookListAdapter.MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared books list, so after the caller
        // changes that list the adapter must be notified.
        return books.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.privateSignImageView)
        ImageView privateSignImageView;
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.selectBookImageView)
        ImageView selectBookImageView;
        @BindView(R.id.rootView)
        RelativeLayout rootView;
        @BindView(R.id.maskView)
        View maskView;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields below from itemView through the matching view binding
            // class.
            ButterKnife.bind(this, itemView);
        }

    }
}
