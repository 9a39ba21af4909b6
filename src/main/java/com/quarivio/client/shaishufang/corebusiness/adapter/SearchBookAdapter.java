/*
 * Shows book search results, each with a cover, name, author and an add-to-shelf check box, and
 * lets the user open a book's details or add it to their store. Binding sets the check box from
 * the book's hold flag, where "1" means already held. Tapping the box on a book whose hold is "0"
 * marks it held at once, updates the box, and calls addToShelf, which sends the book's sid to the
 * service on an IO thread. If the request fails, hold goes back to "0" and the list is redrawn so
 * the box is enabled again.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.BookAddedEvent;
import com.quarivio.client.shaishufang.event.RefreshEvent;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.AddBookResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class SearchBookAdapter extends RecyclerView.Adapter<SearchBookAdapter.MyViewHolder> {
    private ArrayList<BookModel> books;
    private Context context;

    public SearchBookAdapter(Context context, ArrayList<BookModel> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_book_result, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final BookModel book = books.get(position);
        // A null entry is skipped, and the holder is not bound for it.
        if (book == null) return;
        String img = book.getImg();
        // Only this fixed placeholder address shows the name on the cover; any other img value,
        // including null or empty, is loaded through Glide.
        if ("https://app.example/assets/books/none.png".equals(img)) {
            holder.bookNameOnCoverTextView.setVisibility(View.VISIBLE);
            holder.bookNameOnCoverTextView.setText(book.getName());
            // Sets the default cover directly, replacing whatever image the recycled view held.
            holder.bookCoverImageView.setImageResource(R.mipmap.book_default_cover);
        } else {
            holder.bookNameOnCoverTextView.setVisibility(View.GONE);
            holder.bookNameOnCoverTextView.setText("");
            Glide.with(context).load(img).placeholder(R.mipmap.book_default_cover)
                    .error(R.mipmap.book_default_cover)
                    .into(holder.bookCoverImageView);
        }
        holder.bookNameTextView.setText(book.getName());
        holder.bookAuthorTextView.setText(book.getAuthor());
        // Any hold value other than "1" shows the enabled "put in store" state.
        if ("1".equals(book.getHold())) {
            holder.checkBox.setText("已在书库");
            holder.checkBox.setChecked(true);
            holder.checkBox.setClickable(false);
            holder.checkBox.setEnabled(false);
        } else {
            holder.checkBox.setText("放入书库");
            holder.checkBox.setChecked(false);
            holder.checkBox.setClickable(true);
            holder.checkBox.setEnabled(true);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The book is looked up by the current adapter position rather than the position
                // it was bound at.
                int position = holder.getAdapterPosition();
                if (position >= 0 && position <= books.size()) {
                    BookModel book = books.get(position);
                    if (book != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, BookDetailActivity.class);
                        intent.putExtra("bid", book.getBid());
                        intent.putExtra("BookModel", book);
                        context.startActivity(intent);
                        // Logs an analytics event after starting the detail screen.
                        TCAgent.onEvent(context, "A02030500");
                    }
                }
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book == null) return;
                // Only hold "0" starts an add, so a book with some other value that is not "1"
                // shows an enabled box but ignores the tap.
                if ("0".equals(book.getHold())) {
                    // hold is set before the request, so rebinding the row while the request runs
                    // already shows the book as in the store.
                    book.setHold("1");
                    TCAgent.onEvent(context, "A02030400");
                    // Passes the holder's current position, which addToShelf checks against the
                    // list bounds before reading.
                    addToShelf(holder.getAdapterPosition());
                    CheckBox checkBox = (CheckBox) v;
                    checkBox.setChecked(true);
                    checkBox.setText("已在书库");
                    checkBox.setClickable(false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameOnCoverTextView)
        TextView bookNameOnCoverTextView;
        @BindView(R.id.checkBox)
        CheckBox checkBox;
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

    private void addToShelf(int position) {
        // A position outside the list, such as NO_POSITION (-1), sends no request.
        if (position >= 0 && position < books.size()) {
            final BookModel book = books.get(position);
            String sid = book.getSid();
            // The request runs on the IO scheduler and its callbacks arrive on the main thread, so
            // the notify call and the EventBus posts happen on the UI thread.
            ApiServiceHolder.getService().addBookToStoreBySid(sid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onCompleted() {
                            // Both events are posted only on completion; an error posts nothing
                            // and opens the book to be added again.
                            EventBus.getDefault().post(new BookAddedEvent());
                            EventBus.getDefault().post(new RefreshEvent(4));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Undoes the early hold change and redraws every row, so this book's
                            // check box is enabled again.
                            book.setHold("0");
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onNext(Object o) {
                            // Each emitted item is cast to HttpResult and passed to
                            // handleAddResult.
                            handleAddResult((HttpResult) o);
                        }

                        public void handleAddResult(HttpResult<AddBookResult> result) {

                        }
                    });
        }
    }
}
