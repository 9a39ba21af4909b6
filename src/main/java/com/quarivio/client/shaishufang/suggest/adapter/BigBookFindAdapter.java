/*
 * Supplies book cards to a RecyclerView. Each row shows a cover sized from the screen width, the
 * name, the author, a rank badge when the list type is "hot", and a cart icon picked from the
 * book's cart and hold flags. onCreateViewHolder inflates item_book_find into a MyViewHolder, and
 * onBindViewHolder fills it by position from the shared books list. A row tap opens
 * BookDetailActivity for the book. A cart tap goes to the listener from setCartClickListener, and
 * the adapter changes no book state itself.
 */
package com.quarivio.client.shaishufang.suggest.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.ClickViewHolder;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.util.DisplayUtil;

import java.util.List;

/**
 * suggest中，热读、新书装入购书车的适配器
 */

public class BigBookFindAdapter extends RecyclerView.Adapter {

    /**
     * Picks the rank-badge mode read during binding. It starts empty, so the switch falls to
     * default and hides the badge. It must not be set to null, because a switch on a null String
     * throws NullPointerException.
     */
    private String type = "";

    public BigBookFindAdapter(Context context, List<BookModel> books ){
        this.context = context;
        this.books = books;
        // Half the screen width less a 30 dp margin. For example, on a 1080 px screen where
        // dp2px(context, 30) gives 90, the width is 540 - 90 = 450 px. It is computed once here,
        // so later size changes are not picked up.
        itemWidth = (DisplayUtil.getScreenWidth(context))/2 -DisplayUtil.dp2px(context,30.0F);
        // Keeps a 1.43 height-to-width ratio. With a width of 450, 450 * 1.43 = 643.5, and the int
        // cast truncates it to 643 px.
        itemHeight = (int) (itemWidth*1.43);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       bindItemViewHolder((MyViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    /**
     * Only rows bound after this call use the new type; rows already on screen keep their badge
     * until they are rebound.
     */
    public void setType(String type) {
        this.type = type;
    }

    public interface BigBookCartClickListener {
        void onCartClick(int position);
    }

    /**
     * Null until set, and cart taps are ignored while it is null.
     */
    private BigBookCartClickListener cartClickListener;
    public void setCartClickListener(BigBookCartClickListener cartClickListener) {
        this.cartClickListener = cartClickListener;
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor directly, so after changing that list the
        // caller must notify the adapter.
        return books.size();
    }

    class MyViewHolder extends ClickViewHolder {
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;  //封面

        @BindView(R.id.bookNameOnCoverTextView)
        TextView bookNameOnCoverTextView;  //应对没有封面图的策略  书名覆盖在封面上

        @BindView(R.id.rangeNumberTextView)
        TextView rangeNumberTextView;   //热读的时候出现

        @BindView(R.id.bookLayout)
        FrameLayout bookLayout;

        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;  //书名

        @BindView(R.id.bookAuthorTextView)
        TextView bookAuthorTextView;  //作者

        @BindView(R.id.cartStatusImageView)
        ImageView cartStatusImageView;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private List<BookModel> books;
    private int itemWidth;
    private int itemHeight;
    private Context context;

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_find,parent,false);
        return new MyViewHolder(view);
    }

    public void bindItemViewHolder(final MyViewHolder viewHolder, final int position) {

        //设置封面大小
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.bookCoverImageView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        viewHolder.bookCoverImageView.setLayoutParams(layoutParams);

        final BookModel book = books.get(position);
        viewHolder.bookNameTextView.setText(book.getName());
        viewHolder.bookAuthorTextView.setText(book.getAuthor());

        Glide.with(context)
                .load(book.getImg())
                .placeholder(R.mipmap.book_default_cover)
                .into(viewHolder.bookCoverImageView); //设置给谁

        // Only a cover address equal to this fixed string shows the name over the cover; any other
        // value, null included, hides the overlay. Both branches set the visibility so a reused
        // holder does not keep the previous row's state.
        if ("https://cdn.example/assets/books/none.png".equals(book.getImg())) {
            viewHolder.bookNameOnCoverTextView.setVisibility(View.VISIBLE);
            viewHolder.bookNameOnCoverTextView.setText(book.getName());
        } else {
            viewHolder.bookNameOnCoverTextView.setVisibility(View.GONE);
        }

        switch (type) {
            case "hot":
                // Positions 0 to 4 show ranks 1 to 5, for example position 2 shows "3". Position 5
                // and beyond hide the badge.
                if (position <= 4) {
                    viewHolder.rangeNumberTextView.setVisibility(View.VISIBLE);
                    viewHolder.rangeNumberTextView.setText(String.valueOf(position+1));
                } else {
                    viewHolder.rangeNumberTextView.setVisibility(View.GONE);
                }
                break;
            case "new":
                viewHolder.rangeNumberTextView.setVisibility(View.GONE);
                break;
            default:
                viewHolder.rangeNumberTextView.setVisibility(View.GONE);
        }

        // 绑定点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 (NO_POSITION) once the row is removed or its data
                // is pending layout, and the check skips such taps. The intent carries the book
                // captured at bind time.
                int p = viewHolder.getAdapterPosition();
                if (p > -1 && p < books.size()) {
                    Intent bookDetailIntent = new Intent(context, BookDetailActivity.class);
                    bookDetailIntent.putExtra("BookModel", book);
                    bookDetailIntent.putExtra("bid",book.getBid());
                    context.startActivity(bookDetailIntent);
                }
            }
        });
        viewHolder.cartStatusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartClickListener != null) {
                    // Passes the current adapter position unchecked, which may be -1 for a removed
                    // row, so the listener must test it before indexing.
                    cartClickListener.onCartClick(viewHolder.getAdapterPosition());
                }
            }
        });
        // Records the position as of this bind. It is not refreshed if rows move without a rebind.
        viewHolder.cartStatusImageView.setTag(R.id.key_to_position,position);
        // An in_cart of 1 wins over hold. A hold of "1" picks the middle icon only for books not
        // in the cart, and every other case shows the add icon.
        if (1 == book.getIn_cart()) {
            viewHolder.cartStatusImageView.setImageResource(R.mipmap.icon_book_find_yes);
        } else if ("1".equals(book.getHold())) {
            viewHolder.cartStatusImageView.setImageResource(R.mipmap.icon_book_find_null);
        } else {
            viewHolder.cartStatusImageView.setImageResource(R.mipmap.icon_book_find_add);
        }
    }


}
