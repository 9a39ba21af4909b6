/*
 * Shows mall books in a RecyclerView, optionally headed by one ad image. offset() is the only
 * source of the shift between row positions and list indexes. getItemCount, getItemViewType,
 * onBindViewHolder and the cart click handler all apply it, so they must stay in step. Book rows
 * open the detail screen on tap and pass cart taps to the registered CartClickListener. The
 * adapter never notifies itself, so the caller must refresh the RecyclerView after changing the ad
 * URL or the list.
 */
package com.quarivio.client.shaishufang.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.mall.MallBookDetailActivity;
import com.quarivio.client.shaishufang.mall.entity.MallHomeInfo;

import java.util.List;

/**
 * The mall's book list. With an ad URL set, the ad image is row 0 and book p is row p + 1; the cart
 * button of a book reports the book's index in the list the adapter was given.
 */
public class MallBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_AD = 1;
    private static final int TYPE_BOOK = 0;

    private final Context context;
    /**
     * Stored as given, not copied, so edits the caller makes to this list appear on the next
     * refresh.
     */
    private final List<MallHomeInfo.MallBook> books;
    /**
     * Null or empty means there is no ad row.
     */
    private String adUrl;
    private CartClickListener cartClickListener;

    public interface CartClickListener {
        void onCartClick(int position);
    }

    public MallBookAdapter(Context context, List<MallHomeInfo.MallBook> books) {
        this.context = context;
        this.books = books;
    }

    public void setCartClickListener(CartClickListener cartClickListener) {
        this.cartClickListener = cartClickListener;
    }

    public String getAdUrl() {
        return adUrl;
    }

    /**
     * This changes getItemCount by one without notifying, so call a notify method afterwards or
     * rows are bound against stale positions.
     */
    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, and both give 0.
     */
    private int offset() {
        return TextUtils.isEmpty(adUrl) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // With 5 books and an ad URL this is 6; with no books and an ad URL it is 1, the ad alone.
        return books.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_AD : TYPE_BOOK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            ImageView ad = new ImageView(context);
            ad.setAdjustViewBounds(true);
            ad.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty anonymous subclass wraps the ad ImageView.
            return new RecyclerView.ViewHolder(ad) {
            };
        }
        return new BookHolder(LayoutInflater.from(context).inflate(R.layout.item_mall_book, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_AD) {
            Glide.with(context).load(adUrl).into((ImageView) holder.itemView);
            return;
        }
        final BookHolder h = (BookHolder) holder;
        // With an ad, row 3 maps to books index 2; without one it maps to index 3.
        final MallHomeInfo.MallBook book = books.get(position - offset());
        h.name.setText(book.getName());
        h.author.setText(book.getAuthor());
        h.price.setText(context.getString(R.string.mall_price, book.getPrice()));
        Glide.with(context).load(book.getImg()).placeholder(R.mipmap.book_default_cover).into(h.cover);
        // Only exactly 1 counts as in the cart, and the button is then disabled, so its click
        // listener does not fire.
        boolean inCart = book.getInCart() == 1;
        h.cart.setEnabled(!inCart);
        h.cart.setText(inCart ? R.string.mall_in_cart : R.string.mall_add_to_cart);
        h.cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartClickListener != null) {
                    // The position is read at click time rather than captured at bind time, so the
                    // index stays right after rows shift. If the holder has no position
                    // (RecyclerView.NO_POSITION, -1), the listener receives -1 or -2.
                    cartClickListener.onCartClick(h.getAdapterPosition() - offset());
                }
            }
        });
        // Captures the book bound now, and the detail screen receives its bid under the extra key
        // "bid".
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MallBookDetailActivity.class);
                intent.putExtra("bid", book.getBid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Finds the row's child views once, when the row is created, so binding makes no findViewById
     * calls.
     */
    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView author;
        final TextView price;
        final TextView cart;

        BookHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.mallBookCoverImageView);
            name = (TextView) view.findViewById(R.id.mallBookNameTextView);
            author = (TextView) view.findViewById(R.id.mallBookAuthorTextView);
            price = (TextView) view.findViewById(R.id.mallBookPriceTextView);
            cart = (TextView) view.findViewById(R.id.mallBookCartTextView);
        }
    }
}
