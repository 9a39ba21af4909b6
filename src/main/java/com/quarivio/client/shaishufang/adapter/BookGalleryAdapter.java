/*
 * Renders discovery book cards plus one footer row and toggles each card's want-to-buy state. The
 * item count is the number of cards plus one, so the footer exists even with no cards. toggleCart
 * first asks the pager to adjust its badge, then updates the card and redraws. Only then does it
 * send the add or delete to the server through RxJava, on an io thread, with the answer observed
 * on the main thread. setData, addData and the setters do not notify, so the caller must redraw.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.ListOperationCommonResult;
import com.quarivio.client.shaishufang.model.BookGalleryCard;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.suggest.BookFindPagerFragment;
import com.quarivio.client.shaishufang.util.ToastUtils;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The book cards of one discovery source with a footer line under them. The cart mark of a card
 * adds it to or removes it from the want-to-buy list: the badge of the pager counts first (it
 * refuses more than 50), then the server is told.
 */
public class BookGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CARD = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final BookFindPagerFragment pager;
    private final ArrayList<BookGalleryCard> cards = new ArrayList<>();
    /**
     * The source "hot" turns on rank numbers for the first five cards.
     */
    private String source;
    /**
     * When true, the footer row is drawn disabled.
     */
    private boolean noMoreData;
    /**
     * Starts empty, so the footer shows no text until a caller sets it.
     */
    private String footerText = "";

    public BookGalleryAdapter(Context context, BookFindPagerFragment pager) {
        this.context = context;
        this.pager = pager;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setData(ArrayList<BookGalleryCard> data) {
        cards.clear();
        cards.addAll(data);
    }

    public void addData(ArrayList<BookGalleryCard> data) {
        cards.addAll(data);
    }

    @Override
    public int getItemCount() {
        return cards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index cards.size(), one past the last card. With 3 cards, positions 0
        // to 2 are cards and 3 is the footer.
        return position == cards.size() ? TYPE_FOOTER : TYPE_CARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(context);
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            // ViewHolder is abstract, so the footer wraps its TextView in an empty anonymous
            // subclass.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.item_book_find, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checked by view type, so the cast below only ever meets a CardHolder.
        if (holder.getItemViewType() == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(footerText);
            holder.itemView.setEnabled(!noMoreData);
            return;
        }
        final CardHolder h = (CardHolder) holder;
        final BookGalleryCard card = cards.get(position);
        h.name.setText(card.getName());
        h.author.setText(card.getAuthor());
        // Ranks are visible only for "hot" at positions 0 to 4, reading 1 to 5. The text is still
        // set on other rows but stays hidden.
        h.rank.setVisibility("hot".equals(source) && position < 5 ? View.VISIBLE : View.GONE);
        h.rank.setText(String.valueOf(position + 1));
        h.nameOnCover.setVisibility(View.GONE);
        Glide.with(context).load(card.getImage()).placeholder(R.mipmap.book_default_cover).into(h.cover);
        // The in-cart mark wins over the held mark. A card that is neither in the cart nor held
        // shows the add mark.
        if (card.getIn_cart() == 1) {
            h.cart.setImageResource(R.mipmap.icon_book_find_yes);
        } else if (card.getHold() == 1) {
            h.cart.setImageResource(R.mipmap.icon_book_find_null);
        } else {
            h.cart.setImageResource(R.mipmap.icon_book_find_add);
        }
        // Listeners are set on every bind, so a recycled row acts on the card it now shows.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra("bid", card.getBid());
                context.startActivity(intent);
            }
        });
        h.cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCart(card);
            }
        });
    }

    private void toggleCart(final BookGalleryCard card) {
        // A card in the cart is removed. Any other card, held ones included, is added.
        final String operation = card.getIn_cart() == 1 ? "delete" : "add";
        // The pager may refuse, and then nothing changes here and no request is sent. With no
        // pager the toggle always goes ahead.
        if (pager != null && !pager.updateWantCount(operation)) {
            return;
        }
        // The mark changes before the server answers, so the icon flips at once.
        card.setIn_cart("add".equals(operation) ? 1 : 0);
        // Redraws every row, footer included, because only the card object is at hand, not its
        // position.
        notifyDataSetChanged();
        ApiServiceHolder.getService().operateCart(operation, card.getBid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<ListOperationCommonResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<ListOperationCommonResult> result) {
                    }
                });
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final ImageView cart;
        final TextView name;
        final TextView author;
        final TextView rank;
        final TextView nameOnCover;

        CardHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.bookCoverImageView);
            cart = (ImageView) view.findViewById(R.id.cartStatusImageView);
            name = (TextView) view.findViewById(R.id.bookNameTextView);
            author = (TextView) view.findViewById(R.id.bookAuthorTextView);
            rank = (TextView) view.findViewById(R.id.rangeNumberTextView);
            nameOnCover = (TextView) view.findViewById(R.id.bookNameOnCoverTextView);
        }
    }
}
