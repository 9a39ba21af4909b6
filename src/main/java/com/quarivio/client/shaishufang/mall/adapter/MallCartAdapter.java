/*
 * Drives the shopping cart RecyclerView: row 0 shows the delivery address, the last row shows a
 * tip string, and each row in between shows one cart item taken from cartInfo.getCartList() at the
 * row position minus one. getItemCount and getItemViewType derive the whole layout from cartInfo,
 * and onCreateViewHolder and onBindViewHolder dispatch on those three view types to the matching
 * holder and bind method. Book rows edit the shared MallCartInfo in place (chosen flag, amount,
 * removal) and then call both optional listeners so the host can recompute totals. setCartInfo
 * must run before any rows appear, and setAddress also needs it.
 */
package com.quarivio.client.shaishufang.mall.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.mall.EditAddressActivity;
import com.quarivio.client.shaishufang.mall.MallCartActivity;
import com.quarivio.client.shaishufang.mall.entity.MallAddress;
import com.quarivio.client.shaishufang.mall.entity.MallCartInfo;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.SwipeMenuLayout;

public class MallCartAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, load covers, build the delete dialog and start activities; the address
     * editor opens only when this is a MallCartActivity.
     */
    private Context context;
    /**
     * Shared cart model that book rows mutate directly; while it is null the list has zero rows.
     */
    private MallCartInfo cartInfo;
    /**
     * Both listeners are called after every chosen, amount or removal change, and either may be
     * left null.
     */
    private CartChangeListener changeListener;
    private CartItemChangeListener itemChangeListener;

    /**
     * These stay final with constant initializers so they can serve as case labels in the switches
     * below; the three values must differ.
     */
    private final int viewTypeAddress=1;
    private final int viewTypeBook=2;
    private final int viewTypeTips=3;


    public MallCartAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the model and does not refresh the list, so the caller must notify the adapter
     * itself.
     */
    public void setCartInfo(MallCartInfo cartInfo) {
        this.cartInfo = cartInfo;
    }

    /**
     * Writes into the current cartInfo, so setCartInfo must have been called first; the address
     * row redraws only after the caller notifies the adapter.
     */
    public void setAddress(MallAddress address){
        cartInfo.setAddress(address);
    }

    public void setChangeListener(CartChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setItemChangeListener(CartItemChangeListener itemChangeListener) {
        this.itemChangeListener = itemChangeListener;
    }

    /**
     * getItemViewType yields only these three values, so each row gets one of the three holders,
     * each with its own layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {


            case viewTypeAddress:
                View address = inflater.inflate(R.layout.item_cart_address, parent, false);
                holder = new AddressHolder(address);
                break;

            case viewTypeBook:
                View book = inflater.inflate(R.layout.item_cart_list_book, parent, false);
                holder = new BookHolder(book);
                break;

            case viewTypeTips:
                View tips = inflater.inflate(R.layout.item_cart_tips, parent, false);
                holder = new TipsHolder(tips);
                break;
        }


        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The view type chosen here matches the one used to create the holder, which makes each
        // cast below match the holder's class.
        switch(getItemViewType(position)){
            case viewTypeAddress:
                final AddressHolder addressHolder = (AddressHolder) holder;
                final MallAddress address=this.cartInfo.getAddress();
                bindAddress(addressHolder, address);
                break;
            case viewTypeBook:
                final BookHolder bookHolder=(BookHolder) holder;
                bindBook(bookHolder);
                break;
            case viewTypeTips:
                final TipsHolder tipsHolder=(TipsHolder) holder;
                final String tip=this.cartInfo.getTip();
                bindTips(tipsHolder,tip);
                break;
        }

    }

    /**
     * A null address hides the detail block and shows the placeholder text instead; otherwise the
     * text reads, for example, "Province  City  County  Detail" with two spaces between parts.
     */
    private void bindAddress(final AddressHolder holder, final MallAddress address){
        if(address==null){
            holder.addressLayout.setVisibility(View.GONE);
            holder.noAddressTextView.setVisibility(View.VISIBLE);
        }
        else{
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.noAddressTextView.setVisibility(View.GONE);
            holder.nameTextView.setText(address.getReceiverName());
            holder.phoneTextView.setText(address.getContactPhone());
            StringBuilder sb=new StringBuilder();
            sb.append(address.getReceiverProvince().getVal())
                    .append("  ")
                    .append(address.getReceiverCity().getVal())
                    .append("  ")
                    .append(address.getReceiverCounty().getVal())
                    .append("  ")
                    .append(address.getDetail());
            holder.addressTextView.setText(sb);
        }
        // The click handler is set in both cases, so a row without an address also opens the
        // editor, with a null "MallAddress" extra; the result returns to MallCartActivity under
        // request code 1.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EditAddressActivity.class);
                intent.putExtra("MallAddress", address);
                if(context instanceof MallCartActivity){
                    MallCartActivity activity=(MallCartActivity) context;
                    activity.startActivityForResult(intent, 1);
                }
            }
        });
    }


    private void bindBook(final BookHolder holder){
        // Row 0 is the address, so the list index is the adapter position minus one: position 3
        // reads getCartList().get(2).
        final MallCartInfo.CartListBean cartItem=this.cartInfo.getCartList().get(holder.getAdapterPosition()-1);
        if(cartItem==null){
            return;
        }
        //choose
        holder.chooseCheckBox.setOnCheckedChangeListener(null);
        // The old listener was removed just above so that setChecked on a recycled holder does not
        // fire another row's listener and change that row's item.
        holder.chooseCheckBox.setChecked(cartItem.isChosen());
        // Toggling the box writes the chosen flag straight into the cart item, then calls both
        // listeners.
        holder.chooseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SSFLog.e("abc",""+b);
                cartItem.setChosen(b);
                if(changeListener!=null){
                    changeListener.onCartChanged();
                }
                if(itemChangeListener!=null){
                    itemChangeListener.onCartChanged();
                }
            }
        });
        //bookCover
        Glide.with(context)
                .load(cartItem.getBookImg())
                .placeholder(R.mipmap.book_default_cover)
                .placeholder(R.mipmap.book_default_cover)
                .error(R.mipmap.book_default_cover)
                .into(holder.bookCoverImageView);
        //bookName
        holder.bookNameTextView.setText(cartItem.getBookName());
        //author
        holder.bookAuthorTextView.setText(cartItem.getBookAuthor());
        //price
        holder.priceTextView.setText("¥ "+ CommonUtils.getYuanFormatNoSymbol(""+cartItem.getFinalPrice()));
        //original price
        if(cartItem.getOriginalPrice().equals("-1")||cartItem.getOriginalPrice().isEmpty()||Double.parseDouble(CommonUtils.getYuanFormatNoSymbol(cartItem.getOriginalPrice()))==0){
            // Reached when the original price is "-1", empty, or formats to zero; the "-1" and
            // empty checks come before parseDouble, so those values never reach the parse.
            holder.originPriceTextView.setText("");
        }
        else{
            // Any other value is shown in yuan format after a fixed label.
            holder.originPriceTextView.setText("原价："+CommonUtils.getYuanFormatNoSymbol(cartItem.getOriginalPrice()));
        }


        // Set on every bind so that a recycled holder always shows the enabled state with the
        // quantity controls visible.
        holder.bookNameTextView.setEnabled(true);
        holder.priceTextView.setEnabled(true);
        holder.changeNumLayout.setVisibility(View.VISIBLE);
        holder.noStorageTextView.setVisibility(View.GONE);
        // The shown quantity is also the value that the minus and plus handlers read back and
        // parse.
        holder.numTextView.setText(String.valueOf(cartItem.getAmount()));



        // Lowers the quantity by one but never below 1: at 2 the text and model become 1 and the
        // listeners are called; at 1 nothing happens.
        holder.reduceNumImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num= Integer.parseInt(holder.numTextView.getText().toString());
                if(num>1){
                    holder.numTextView.setText(String.valueOf(--num));
                    cartItem.setAmount(num);
                    if(changeListener!=null){
                        changeListener.onCartChanged();
                    }
                    if(itemChangeListener!=null){
                        itemChangeListener.onCartChanged();
                    }
                }

            }
        });

        // Raises the quantity by one up to 10: at 9 the text and model become 10; at 10 the count
        // is left as it is and a toast is shown instead.
        holder.addNumImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num= Integer.parseInt(holder.numTextView.getText().toString());
                if(num<10){
                    holder.numTextView.setText(String.valueOf(++num));
                    cartItem.setAmount(num);
                    if(changeListener!=null){
                        changeListener.onCartChanged();
                    }
                    if(itemChangeListener!=null){
                        itemChangeListener.onCartChanged();
                    }
                }else{
                    ToastUtils.showToast("已达到库存上限");
                }

            }
        });

        // Closes the swipe menu first, then waits 300 ms before showing a confirmation dialog that
        // cannot be dismissed by tapping outside it.
        holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipeMenuLayout.smoothClose();
                holder.swipeMenuLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("确定删除此图书？")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The position is read again when the user confirms,
                                        // because rows may have moved since binding; NO_POSITION
                                        // means the holder is no longer attached, so nothing is
                                        // removed.
                                        int pos = holder.getAdapterPosition();
                                        if(pos==RecyclerView.NO_POSITION){
                                            return;
                                        }
                                        // Removes the list entry at position minus one, then
                                        // notifyItemRemoved(pos) animates that row out, and the
                                        // rows below it, including the tips row, shift up by one.
                                        cartInfo.getCartList().remove(pos-1);
                                        notifyItemRemoved(pos);
                                        if(changeListener!=null){
                                            changeListener.onCartChanged();
                                        }
                                        if(itemChangeListener!=null){
                                            itemChangeListener.onCartChanged();
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.create().show();

                    }
                },300);
            }
        });


        //go to book detail
        holder.bookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the book detail screen with the item's bid as the "bid" extra.
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra("bid", cartItem.getBid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Shows the cart's tip string as given, which may be null.
     */
    private void bindTips(TipsHolder holder,String tips){
        holder.tipTextView.setText(tips);

    }


    @Override
    public int getItemCount() {
        // Adds the address and tips rows to the item count: 3 cart items give 5 rows, an empty
        // list gives 2, and a null cartInfo gives none.
        return cartInfo!=null?cartInfo.getCartList().size()+2:0;
    }


    // first row is the address, last row the tips, books in between
    @Override
    public int getItemViewType(int position) {
        // With 5 rows, position 0 is the address, 4 is the tips row, and 1 to 3 are books; with an
        // empty list, position 1 is the tips row.
        return position==0?viewTypeAddress:(position==getItemCount()-1?viewTypeTips:viewTypeBook);
    }

    /**
     * ButterKnife.bind fills these package-private fields through
     * MallCartAdapter$AddressHolder_ViewBinding, which assigns them directly and so needs them
     * non-private.
     */
    class AddressHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nameTextView)
        TextView nameTextView;
        @BindView(R.id.phoneTextView)
        TextView phoneTextView;
        @BindView(R.id.addressTextView)
        TextView addressTextView;
        @BindView(R.id.addressLayout)
        RelativeLayout addressLayout;
        @BindView(R.id.noAddressTextView)
        TextView noAddressTextView;

        public AddressHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Holds the views of one cart item row, including the swipe menu that reveals the delete
     * action; its fields are filled through MallCartAdapter$BookHolder_ViewBinding.
     */
    class BookHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.chooseCheckBox)
        CheckBox chooseCheckBox;
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.bookAuthorTextView)
        TextView bookAuthorTextView;
        @BindView(R.id.originPriceTextView)
        TextView originPriceTextView;
        @BindView(R.id.priceTextView)
        TextView priceTextView;
        @BindView(R.id.reduceNumImageView)
        ImageView reduceNumImageView;
        @BindView(R.id.numTextView)
        TextView numTextView;
        @BindView(R.id.addNumImageView)
        ImageView addNumImageView;
        @BindView(R.id.dividerView)
        View dividerView;
        @BindView(R.id.bookLayout)
        RelativeLayout bookLayout;
        @BindView(R.id.deleteTextView)
        TextView deleteTextView;
        @BindView(R.id.noStorageTextView)
        TextView noStorageTextView;
        @BindView(R.id.changeNumLayout)
        LinearLayout changeNumLayout;
        @BindView(R.id.swipeMenuLayout)
        SwipeMenuLayout swipeMenuLayout;



        public BookHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Holds the single TextView of the last row, filled through
     * MallCartAdapter$TipsHolder_ViewBinding.
     */
    class TipsHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tipTextView)
        TextView tipTextView;

        public TipsHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Called with no arguments after an item's chosen flag or amount changes or an item is
     * removed, so the receiver must read the new state from the shared MallCartInfo.
     */
    public interface CartChangeListener {
        void onCartChanged();
    }
    /**
     * Has the same signature as CartChangeListener and is called right after it on each change,
     * giving a second receiver the same notice.
     */
    public interface CartItemChangeListener {
        void onCartChanged();
    }
}
