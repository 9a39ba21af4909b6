/*
 * Shows where a book can be bought and lets the user add it to or remove it from the buy list.
 * onCreate reads a BookModel and a BookSellerInfo from the launching intent, and refreshPrices
 * fills one row for each of the amazon, jd and dd sellers plus the cart row. setInCartState keeps
 * the cart row's state in that row's selected flag. onClick opens a seller's promo URL in
 * ShoppingWebViewActivity, or for the cart row calls updateCart. updateCart picks "add" or
 * "delete" from the selected flag and changes the row only after the server reports success.
 */
package com.quarivio.client.shaishufang.suggest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.entity.BookSellerInfo;
import com.quarivio.client.shaishufang.model.AmazonModel;
import com.quarivio.client.shaishufang.corebusiness.entity.ListOperationCommonResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import java.util.Locale;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 书籍购买页面
 */

public class BookBuyActivity extends BaseActivity {
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    /**
     * Each seller has a price text and a clickable row; the row is hidden when that seller is
     * absent and made unclickable when it is out of stock.
     */
    @BindView(R.id.amazonPriceTextView)
    TextView amazonPriceTextView;
    @BindView(R.id.amazonLinearLayout)
    LinearLayout amazonLinearLayout;

    @BindView(R.id.jdPriceTextView)
    TextView jdPriceTextView;
    @BindView(R.id.jdLinearLayout)
    LinearLayout jdLinearLayout;

    /**
     * The icon, the label and the row's selected flag together show whether the book is in the buy
     * list; setInCartState sets all three at once.
     */
    @BindView(R.id.addCartImageView)
    ImageView addCartImageView;
    @BindView(R.id.addCartTextView)
    TextView addCartTextView;
    @BindView(R.id.addCartLinearLayout)
    LinearLayout addCartLinearLayout;
    @BindView(R.id.checkCartLinearLayout)
    LinearLayout checkCartLinearLayout;

    @BindView(R.id.ddPriceTextView)
    TextView ddPriceTextView;
    @BindView(R.id.ddLinearLayout)
    LinearLayout ddLinearLayout;


    /**
     * Both come from intent extras in onCreate; refreshPrices runs only when both are non-null.
     */
    private BookModel bookModel;
    private BookSellerInfo bookSellerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_buy);
        // Binding must follow setContentView and come before refreshPrices, which writes to the
        // bound views. Binding also installs the row click listeners, which mark the rows
        // clickable, so the setClickable(false) calls made later in refreshPrices take effect.
        ButterKnife.bind(this);

        bookSellerInfo = (BookSellerInfo) getIntent().getSerializableExtra("BookSellerInfo");
        bookModel = (BookModel) getIntent().getSerializableExtra("BookModel");
        // With either extra missing, a toast is shown and onBackPressed finishes the activity with
        // RESULT_OK, and no prices are filled in.
        if (bookSellerInfo == null || bookModel == null) {
            Toast.makeText(this, "参数异常", Toast.LENGTH_LONG).show();
            onBackPressed();
        } else {
            refreshPrices();
        }
    }

    /** 操作书单 */
    public void updateCart(final String action, String bid) {
        // Only "add" and "delete" are accepted; any other action throws before a request is made,
        // and a null action throws NullPointerException from equals.
        if (!action.equals("add") && !action.equals("delete")) {
            throw new RuntimeException("添加书单参数异常");
        }
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the view changes in handleUpdateResult happen on the UI thread.
        ApiServiceHolder.getService().operateCart(action, bid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<ListOperationCommonResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure shows only the exception message, and the cart row keeps its
                        // previous state.
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<ListOperationCommonResult> result) {
                        handleUpdateResult(result);
                    }

                    public void handleUpdateResult(HttpResult<ListOperationCommonResult> result) {
                        // A success count above zero flips the cart row to match the action, so
                        // the next click sends the opposite action. A count of 0 leaves the row
                        // unchanged: an "add" that returns 0 keeps the row unselected and shows a
                        // failure toast.
                        if (result.getResult().getSuccess() > 0) {
                            if (action.equals("add")) {
                                mUpdatePopupWindow.showSuccess(customerToolBar,"已加入购书单");
                                setInCartState(true);
                            } else {
                                mUpdatePopupWindow.showSuccess(customerToolBar,"已从购书单移除");
                                setInCartState(false);
                            }
                        } else {
                            ToastUtils.showToast("操作失败");
                        }
                    }

                });
    }

    private void refreshPrices() {
        // An in_cart value of 1 shows the book as already in the buy list; any other value shows
        // it as not added.
        setInCartState(bookModel.getIn_cart() == 1);
        //亚马逊价格
        AmazonModel amazon = bookSellerInfo.getAmazon();
        // All three seller blocks follow the same rule. A null seller hides its row, and an
        // in-stock seller shows its price. An out-of-stock seller shows 缺货 in the hint color, with
        // its drawables removed and its row made unclickable, so onClick is not reached for it.
        if (amazon == null) {
            amazonLinearLayout.setVisibility(View.GONE);
        } else if (amazon.isStock()) {
            // The price is appended to an empty string and passed as a string argument to the
            // R.string.price format, so that format's placeholder must accept a string.
            amazonPriceTextView.setText(String.format(Locale.getDefault(), getString(R.string.price), amazon.getPrice() + ""));
        } else {
            amazonLinearLayout.setClickable(false);
            amazonPriceTextView.setText("缺货");
            amazonPriceTextView.setTextColor(ContextCompat.getColor(mContext, R.color.textHint));
            amazonPriceTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        //京东价格
        AmazonModel jd = bookSellerInfo.getJd();
        if (jd == null) {
            jdLinearLayout.setVisibility(View.GONE);
        } else if (jd.isStock()) {
            jdPriceTextView.setText(String.format(Locale.getDefault(), getString(R.string.price), jd.getPrice() + ""));
        } else {
            jdLinearLayout.setClickable(false);
            jdPriceTextView.setText("缺货");
            jdPriceTextView.setTextColor(ContextCompat.getColor(mContext, R.color.textHint));
            jdPriceTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        //当当
        AmazonModel dd = bookSellerInfo.getDd();
        if (dd == null) {
            ddLinearLayout.setVisibility(View.GONE);
        } else {
            if (dd.isStock()) {
                ddPriceTextView.setText(String.format(Locale.getDefault(), getString(R.string.price), dd.getPrice() + ""));
            } else {
                ddLinearLayout.setClickable(false);
                ddPriceTextView.setText("缺货");
                ddPriceTextView.setTextColor(ContextCompat.getColor(mContext, R.color.textHint));
                ddPriceTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Keeps the row's selected flag in step with its label and icon; onClick reads that flag to
     * choose the next action, so this must run after every confirmed change.
     */
    public void setInCartState(boolean isInCart) {
        if (isInCart) {
            addCartTextView.setText("已加入购书单");
            addCartImageView.setVisibility(View.VISIBLE);
            addCartLinearLayout.setSelected(true);
        } else {
            addCartTextView.setText("加入购书单");
            addCartImageView.setVisibility(View.GONE);
            addCartLinearLayout.setSelected(false);
        }
    }

    /**
     * Each seller case reads its seller from bookSellerInfo without a null check, which relies on
     * refreshPrices hiding the row of any null seller.
     */
    @OnClick({R.id.amazonLinearLayout, R.id.jdLinearLayout, R.id.addCartLinearLayout, R.id.checkCartLinearLayout,R.id.ddLinearLayout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.amazonLinearLayout:
                Intent intent = new Intent();
                intent.setClass(this, ShoppingWebViewActivity.class);
                intent.putExtra("BookModel", bookModel);
                intent.putExtra("url", bookSellerInfo.getAmazon().getPromo_url());
                startActivity(intent);
                setTDEvent("A01110300");
                break;
            case R.id.jdLinearLayout:
                intent = new Intent();
                intent.setClass(this, ShoppingWebViewActivity.class);
                intent.putExtra("BookModel", bookModel);
                // The jd row takes its URL from getPromo_and, while the amazon and dd rows use
                // getPromo_url.
                intent.putExtra("url", bookSellerInfo.getJd().getPromo_and());
                startActivity(intent);
                setTDEvent("A01110200");
                break;
            case R.id.ddLinearLayout:
                intent = new Intent();
                intent.setClass(this, ShoppingWebViewActivity.class);
                intent.putExtra("BookModel", bookModel);
                intent.putExtra("url",bookSellerInfo.getDd().getPromo_url());
                startActivity(intent);
                break;
            case R.id.addCartLinearLayout:
                // The selected flag set by setInCartState decides the action: a selected row sends
                // "delete" and an unselected row sends "add". The event is recorded before the
                // server answers.
                if (addCartLinearLayout.isSelected()) {
                    updateCart("delete", bookModel.getBid());
                } else {
                    updateCart("add", bookModel.getBid());
                }
                setTDEvent("A01110100");
                break;
            case R.id.checkCartLinearLayout:
                startActivity(new Intent(this, CartActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The launching intent is returned unchanged as the result data, and super then finishes
        // the activity.
        setResult(Activity.RESULT_OK,getIntent());
        super.onBackPressed();
    }

}
