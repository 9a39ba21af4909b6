/*
 * Fills the rows of the shopping cart list and tracks which books are in stock and which are
 * selected. getView reuses a row view and its holder, then shows the cover, name, author, current
 * and original price, and one price per sales channel. When no channel has a non-zero price, it
 * greys the row and hides the channel prices. Two lists passed in by the activity are edited in
 * place. Binding adds the book to or removes it from the in-stock list. The selection checkbox
 * adds or removes it from the selected list through updateSelection, which hands both lists back
 * to CartActivity after each change.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.CartListModel;
import com.quarivio.client.shaishufang.suggest.CartActivity;
import com.quarivio.client.shaishufang.util.CommonUtils;

import java.util.ArrayList;

public class CartAdapter extends BaseListAdapter {
    private ArrayList<CartListModel.CartBean> beans;
    private CartActivity activity;

    /**
     * Replaced by the constructor's argument, so the adapter edits the caller's list directly. It
     * holds the books whose latest bind found at least one non-zero channel price.
     */
    private ArrayList<CartListModel.CartBean> inStockBeans = new ArrayList<>();
    /**
     * The caller's list of checked books. updateSelection edits it in place, and every bind reads
     * it to restore the checkbox state.
     */
    private ArrayList<CartListModel.CartBean> selectedBeans;
    /**
     * Grey used for a channel label that shows the stock-out text; the darker colour below is used
     * when the channel has a price.
     */
    private int disabledTextColor = Color.parseColor("#b8b8b8");
    private int enabledTextColor = Color.parseColor("#323232");

    /**
     * True until the first getView call has run the one-time selection reconciliation further
     * down.
     */
    private boolean firstBind = true;

    public CartAdapter(CartActivity context, ArrayList<CartListModel.CartBean> cartBeans, ArrayList<CartListModel.CartBean> inStockBeans, ArrayList<CartListModel.CartBean> selectedBeans) {
        activity = context;
        beans = cartBeans;
        this.inStockBeans = inStockBeans;
        this.selectedBeans = selectedBeans;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    /**
     * As with ArrayList.get, a position outside the beans list throws IndexOutOfBoundsException.
     */
    public CartListModel.CartBean getCartBean(int position) {
        return beans.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled view. The holder is stored
        // as the view's tag, so a recycled view skips the id lookups. Because views are recycled,
        // the code below writes text, colours and visibility again for the current bean instead of
        // relying on layout defaults.
        MyViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_cart_list, parent, false);
            viewHolder = new MyViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        final CartListModel.CartBean bean = getCartBean(position);

        if("https://shaishufang.com/assets/books/none.png".equals(bean.getImage())) {
            viewHolder.bookNameOnCoverTextView.setVisibility(View.VISIBLE);
            viewHolder.bookNameOnCoverTextView.setText(bean.getName());
        } else {
            viewHolder.bookNameOnCoverTextView.setVisibility(View.INVISIBLE);
        }

        // An empty image URL loads the bundled default cover and shows the book name over it.
        // Otherwise Glide loads the URL, using the same default cover while loading and on error,
        // and the name overlay is removed from the layout.
        if (TextUtils.isEmpty(bean.getImage())) {
            Glide.with(activity).load(R.mipmap.book_default_cover).into(viewHolder.bookCoverImageView);
            viewHolder.bookNameOnCoverTextView.setText(bean.getName());
            viewHolder.bookNameOnCoverTextView.setVisibility(View.VISIBLE);
        } else {
            Glide
                    .with(activity)
                    .load(bean.getImage())
                    .placeholder(R.mipmap.book_default_cover)
                    .error(R.mipmap.book_default_cover)
                    .into(viewHolder.bookCoverImageView);
            viewHolder.bookNameOnCoverTextView.setVisibility(View.GONE);
        }

        // Price is a string. An empty value or exactly "-1.00" leaves the label blank. A value
        // such as "35.00" is formatted by CommonUtils and prefixed with the yuan sign.
        if (bean.getPrice().isEmpty() || bean.getPrice().equals("-1.00")) {
            viewHolder.nowPriceTextView.setText("");
        } else {
            viewHolder.nowPriceTextView
                    .setText("¥ " + CommonUtils.getYuanFormatNoSymbol(bean.getPrice()));
        }

        viewHolder.bookNameTextView.setText(bean.getName());
        viewHolder.bookAuthorTextView.setText(bean.getAuthor());

        // 显示划线价
        if (bean.getOri_price().equals("-1") || bean.getOri_price().isEmpty()) {
            // The original price uses a different no-price marker, "-1" rather than "-1.00". A
            // real value is shown after an original-price label.
            viewHolder.bookCostTextView.setText("");
        } else {
            viewHolder.bookCostTextView
                    .setText("原价：" + CommonUtils.getYuanFormatNoSymbol(bean.getOri_price()));
        }

        // Stores the row position on the checkbox so the position can be read back from the view.
        viewHolder.editingCheckBox.setTag(position);

        // 渠道价格信息
        final CartListModel.CartBean.JdBean jdBean = bean.getJd();
        final CartListModel.CartBean.AmazonBean amazonBean = bean.getAmazon();
        final CartListModel.CartBean.DdBean ddBean = bean.getDd();

        // A channel counts as out of stock when its data is missing or its price is 0. The label
        // then shows the stock-out text in grey and stops taking clicks. Otherwise it shows the
        // formatted price in the dark colour and becomes clickable. The same rule repeats for the
        // other two channels.
        if (jdBean == null || jdBean.getPrice() == 0) {
            viewHolder.jdPriceTextView.setText("缺货");
            viewHolder.jdPriceTextView.setSelected(false);
            viewHolder.jdPriceTextView.setTextColor(disabledTextColor);
            viewHolder.jdPriceTextView.setClickable(false);
        } else {
            viewHolder.jdPriceTextView.setClickable(true);
            viewHolder.jdPriceTextView.setText(CommonUtils.getYuanFormatNoSymbol(jdBean.getPrice()));
            viewHolder.jdPriceTextView.setTextColor(enabledTextColor);
        }

        if (amazonBean == null || amazonBean.getPrice() == 0) {
            viewHolder.amazonPriceTextView.setText("缺货");
            viewHolder.amazonPriceTextView.setSelected(false);
            viewHolder.amazonPriceTextView.setTextColor(disabledTextColor);
            viewHolder.amazonPriceTextView.setClickable(false);
        } else {
            viewHolder.amazonPriceTextView.setClickable(true);
            viewHolder.amazonPriceTextView.setText(CommonUtils.getYuanFormatNoSymbol(amazonBean.getPrice()));
            viewHolder.amazonPriceTextView.setTextColor(enabledTextColor);
        }

        if (ddBean == null || ddBean.getPrice() == 0) {
            viewHolder.ddPriceTextView.setText("缺货");
            viewHolder.ddPriceTextView.setSelected(false);
            viewHolder.ddPriceTextView.setTextColor(disabledTextColor);
            viewHolder.ddPriceTextView.setClickable(false);
        } else {
            viewHolder.ddPriceTextView.setClickable(true);
            viewHolder.ddPriceTextView.setText(CommonUtils.getYuanFormatNoSymbol(ddBean.getPrice()));
            viewHolder.ddPriceTextView.setTextColor(enabledTextColor);
        }

        // at least one channel has the book in stock
        if ((ddBean != null && ddBean.getPrice() != 0) ||
                (amazonBean != null && amazonBean.getPrice() != 0) ||
                (jdBean != null && jdBean.getPrice() != 0)) {
            // In-stock row: normal text colours, an enabled layout, and the book is added to the
            // shared in-stock list. The contains check stops it from being added twice when the
            // row is bound again on scroll.
            viewHolder.stockoutTextView.setVisibility(View.GONE);
            viewHolder.jdPriceTextView.setVisibility(View.VISIBLE);
            viewHolder.ddPriceTextView.setVisibility(View.VISIBLE);
            viewHolder.amazonPriceTextView.setVisibility(View.VISIBLE);

            viewHolder.bookNameTextView.setTextColor(activity.getResources().getColor(R.color.textTitle));
            viewHolder.bookAuthorTextView.setTextColor(activity.getResources().getColor(R.color.textDesc));
            viewHolder.bookCostTextView.setTextColor(activity.getResources().getColor(R.color.textDesc));
            viewHolder.nowPriceTextView.setTextColor(activity.getResources().getColor(R.color.textTitle));

            viewHolder.itemLayout.setEnabled(true);

            if (!inStockBeans.contains(bean)) {
                inStockBeans.add(bean);
            }

        } else {
            // No channel has a price. The channel labels give way to the stock-out label, all text
            // takes the hint colour, the layout is disabled, and the book leaves the in-stock
            // list. Because the layout is disabled, updateSelection drops the book from the
            // selection whenever it is called for this row.
            viewHolder.stockoutTextView.setVisibility(View.VISIBLE);
            viewHolder.jdPriceTextView.setVisibility(View.GONE);
            viewHolder.ddPriceTextView.setVisibility(View.GONE);
            viewHolder.amazonPriceTextView.setVisibility(View.GONE);

            viewHolder.bookNameTextView.setTextColor(activity.getResources().getColor(R.color.textHint));
            viewHolder.bookAuthorTextView.setTextColor(activity.getResources().getColor(R.color.textHint));
            viewHolder.bookCostTextView.setTextColor(activity.getResources().getColor(R.color.textHint));
            viewHolder.nowPriceTextView.setTextColor(activity.getResources().getColor(R.color.textHint));

            viewHolder.itemLayout.setEnabled(false);
            viewHolder.editingCheckBox.setChecked(false);
            if (inStockBeans.contains(bean)) {
                inStockBeans.remove(bean);
            }
        }

        // The checkbox state comes from selectedBeans rather than from the recycled view, so a
        // checked box cannot carry over to another book's row.
        if (selectedBeans.contains(bean)) {
            viewHolder.editingCheckBox.setChecked(true);
        } else {
            viewHolder.editingCheckBox.setChecked(false);
        }

        // Runs only for the first row bound after construction. Within the loop, the first
        // selected item with the same bid checks the box and ends the loop; otherwise it is
        // unchecked.
        if (firstBind) {
            for (CartListModel.CartBean selectedItem : selectedBeans) {
                if (selectedItem.getBid() == bean.getBid()) {
                    viewHolder.editingCheckBox.setChecked(true);
                    break;
                } else {
                    viewHolder.editingCheckBox.setChecked(false);
                }
            }
            // Passes the first row's checkbox and enabled state to updateSelection, which also
            // gives the activity its first copy of both lists. Clearing the flag afterwards makes
            // every later bind skip this block.
            updateSelection(bean, viewHolder.editingCheckBox.isChecked(), viewHolder.itemLayout.isEnabled());
            firstBind = false;
        }

        // Captured for the listener. Each bind replaces the old listener, so a recycled checkbox
        // reports for the book now in its row.
        final MyViewHolder finalViewHolder = viewHolder;
        viewHolder.editingCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // state. A disabled row always ends up removed from the selection.
                updateSelection(bean, finalViewHolder.editingCheckBox.isChecked(), finalViewHolder.itemLayout.isEnabled());
            }
        });

        return convertView;
    }

    /**
     * Adds the book only when it is checked and its row is enabled; any other combination removes
     * it. For example, checked=true with enabled=false (out of stock) removes it. The contains
     * checks prevent duplicates and skip absent items. CartActivity is then given both lists on
     * every call, even when nothing changed.
     */
    public void updateSelection(CartListModel.CartBean bean, boolean isChecked, boolean itemLayoutEnabled) {
        if (isChecked && itemLayoutEnabled) {
            if (!selectedBeans.contains(bean)) {
                selectedBeans.add(bean);
            }
        } else {
            if (selectedBeans.contains(bean)) {
                selectedBeans.remove(bean);
            }
        }
        activity.setSelection(inStockBeans, selectedBeans);
    }

    @Override
    public Object getItem(int position) {
        // Returns the CartBean itself, the same as getCartBean.
        return getCartBean(position);
    }

    /**
     * Row views, found by ButterKnife once per inflated row and kept as the row view's tag.
     */
    class MyViewHolder {
        @BindView(R.id.editingCheckBox)
        CheckBox editingCheckBox;
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.ddPriceTextView)
        TextView ddPriceTextView;
        @BindView(R.id.jdPriceTextView)
        TextView jdPriceTextView;
        @BindView(R.id.amazonPriceTextView)
        TextView amazonPriceTextView;
        @BindView(R.id.rootView)
        RelativeLayout rootView;
        @BindView(R.id.nowPriceTextView)
        TextView nowPriceTextView;
        @BindView(R.id.stockoutTextView)
        TextView stockoutTextView;
        @BindView(R.id.priceLayout)
        LinearLayout priceLayout;
        @BindView(R.id.bookNameOnCoverTextView)
        TextView bookNameOnCoverTextView;
        @BindView(R.id.bookAuthorTextView)
        TextView bookAuthorTextView;
        @BindView(R.id.bookCostTextView)
        TextView bookCostTextView;
        @BindView(R.id.itemLayout)
        LinearLayout itemLayout;

        public MyViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
