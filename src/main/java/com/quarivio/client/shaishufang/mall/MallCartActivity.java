/*
 * Shows the shopping cart for the book IDs passed in the bids extra, computes the payable total
 * and hands an order for the chosen items to PayActivity. onCreate reads the extra and sets up the
 * list with its two change callbacks, then requests cart pricing on an IO thread. onNext stores
 * the result in cartInfo, which every later step reads. updatePrices and updateBookCount rebuild
 * the footer from the chosen rows. updatePrices also sets freightMessage and freightLayout's
 * visibility, which the pay button checks before checkout.
 */
package com.quarivio.client.shaishufang.mall;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.mall.adapter.MallCartAdapter;
import com.quarivio.client.shaishufang.mall.entity.CreateOrderToken;
import com.quarivio.client.shaishufang.mall.entity.MallAddress;
import com.quarivio.client.shaishufang.mall.entity.MallCartInfo;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

//商城购物车
public class MallCartActivity extends BaseActivity {
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.selectBookTextView)
    TextView selectBookTextView;
    @BindView(R.id.freightLayout)
    LinearLayout freightLayout;
    @BindView(R.id.totalMoneyTextView)
    TextView totalMoneyTextView;
    @BindView(R.id.preferentialTextView)
    TextView preferentialTextView;
    @BindView(R.id.payTextView)
    TextView payTextView;
    @BindView(R.id.freightTextView)
    TextView freightTextView;
    @BindView(R.id.totalMoneyLayout)
    LinearLayout totalMoneyLayout;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.totalBookTextView)
    TextView totalBookTextView;
    /**
     * Request codes for onActivityResult: checkout starts PayActivity with requestPay, and an OK
     * result under requestAddress is expected to carry a MallAddress extra.
     */
    public final int requestAddress = 0x01;
    public final int requestPay = 0x02;
    private MallCartAdapter adapter;
    private UserModel userModel;
    private MallCartInfo cartInfo;
    /**
     * Taken unchanged from the launching intent and sent as-is to calculateCartPrice; checkout
     * declares a local bids of its own built from the chosen rows, which shadows this field.
     */
    private String bids;
    /**
     * Written by updatePrices only when the total is below the freight threshold, then used as the
     * pay dialog's message; the dialog appears only while freightLayout is visible, which is set
     * in that same branch.
     */
    private String freightMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_cart);
        ButterKnife.bind(this);
        // Read before loadCartInfo, which sends it; if the extra is missing, getStringExtra leaves
        // bids null.
        bids = getIntent().getStringExtra("bids");
        initViews();
        loadCartInfo();
    }

    private void initViews() {
        String json = PreferenceUtils.getString2(PreferenceKey.JSON_USERINFO, "");
        Gson gson = new Gson();
        userModel = gson.fromJson(json, UserModel.class);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        adapter = new MallCartAdapter(mContext);
        recyclerView.setAdapter(adapter);
        // The two callbacks are kept apart: a cart change recomputes the money figures, and an
        // item change recomputes the book count; the adapter decides which one it fires.
        adapter.setChangeListener(new MallCartAdapter.CartChangeListener() {
            @Override
            public void onCartChanged() {
                updatePrices();
            }
        });
        adapter.setItemChangeListener(new MallCartAdapter.CartItemChangeListener() {
            @Override
            public void onCartChanged() {
                updateBookCount();
            }
        });
        // Set to Success so the page shows at once; the request's onStart switches it to Loading
        // straight afterwards.
        loadingLayout.setStatus(LoadingLayout.Success);
    }

    /**
     * Sums amount over chosen rows only; for example, chosen rows with amounts 2 and 3 plus an
     * unchosen row with 4 show 共5本. Does nothing until cartInfo has arrived.
     */
    private void updateBookCount() {
        if (cartInfo != null) {
            int totalCount = 0;
            List<MallCartInfo.CartListBean> cartList = cartInfo.getCartList();
            for (MallCartInfo.CartListBean bean : cartList) {
                if (bean.isChosen()) {
                    totalCount += bean.getAmount();
                }
            }
            totalBookTextView.setText("共" + totalCount + "本，总计：");
        }
    }

    /**
     * Builds the payable total in a fixed order: finalPrice × amount over the chosen rows, then
     * the threshold discount, then freight. It writes the result without a currency symbol so
     * checkout can parse it back.
     */
    private void updatePrices() {
        if (cartInfo != null) {
            MallCartInfo.DiscountInfoBean discountInfoBean = cartInfo.getDiscountInfo();
            int threshold = discountInfoBean.getThreshold();
            // With threshold 100 and discount 20, chosen items summing to 120 become 100, while 80
            // stays 80; because the test is >=, a total of exactly 100 also gets the discount.
            int discount = discountInfoBean.getDiscount();

            double totalMoney = 0d;
            double offers = 0;
            double orignalTotalMoney = 0;
            List<MallCartInfo.CartListBean> cartList = cartInfo.getCartList();
            for (MallCartInfo.CartListBean bean : cartList) {
                if (bean.isChosen()) {
                    totalMoney += bean.getFinalPrice() * bean.getAmount();
                    // The original price is formatted and parsed back to a double. Rows whose
                    // original price comes out as 0 are left out of both offers and
                    // orignalTotalMoney, so the average below covers only rows that have an
                    // original price.
                    double tempOrigin = Double.parseDouble(CommonUtils.getYuanFormatNoSymbol(bean.getOriginalPrice()));
                    if (tempOrigin != 0) {
                        offers += bean.getFinalPrice() * bean.getAmount();
                        double classify = Double.parseDouble(CommonUtils.getYuanFormatNoSymbol(bean.getOriginalPrice()));
                        orignalTotalMoney += classify * bean.getAmount();
                    }
                }
            }
            if (totalMoney >= threshold) {
                totalMoney -= discount;
            } else {
                String message = "";
                message += "再消费" + String.format("%.2f", (threshold - totalMoney)) + "元" + "," + "即可优惠" + discount + "元";
            }
            MallCartInfo.FreightInfoBean freightInfoBean = cartInfo.getFreightInfo();
            // The rate is offers over the original total, times ten; for example, 30 over 50 gives
            // 6 before formatting. With no original prices, the text view keeps whatever
            // visibility and text it already had.
            if (orignalTotalMoney != 0) {
                preferentialTextView.setVisibility(View.VISIBLE);
                preferentialTextView.setText("平均 " + CommonUtils.getYuanFormat(offers / orignalTotalMoney * 10) + " 折");
            }
            // Freight is judged on the total after the discount. With a freight threshold of 99
            // and a fee of 6, a discounted 100 hides the freight row, while 80 shows it and
            // becomes 86.
            if (totalMoney >= freightInfoBean.getThreshold()) {
                freightLayout.setVisibility(View.GONE);
            } else {
                freightMessage = "不满" + freightInfoBean.getThreshold() + "元需支付" + freightInfoBean.getFee() + "元运费";
                freightTextView.setText(freightMessage);
                freightLayout.setVisibility(View.VISIBLE);
                totalMoney += cartInfo.getFreightInfo().getFee();
            }
            // totalMoney + "" turns the double into its Java string form before it is formatted.
            totalMoneyTextView.setText(CommonUtils.getYuanFormatNoSymbol(totalMoney + ""));
        }
    }

    /**
     * Subscribed on Schedulers.io and observed on the Android main thread, so every callback below
     * runs on the UI thread and can update views.
     */
    private void loadCartInfo() {
        SSFLog.e("  " + bids);
        ApiServiceHolder.getService().calculateCartPrice(bids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<MallCartInfo>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingLayout.setStatus(LoadingLayout.Loading);
                    }

                    @Override
                    public void onCompleted() {
                        try {
                            // For a normal response onNext has already run, so cartInfo is set; a
                            // null or empty cart list shows the Empty page instead of Success.
                            if (cartInfo.getCartList() != null && cartInfo.getCartList().size() != 0) {
                                loadingLayout.setStatus(LoadingLayout.Success);
                            } else {
                                loadingLayout.setStatus(LoadingLayout.Empty);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and shown; the loading layout turns from the loading
                        // status set in onStart to the error page.
                        SSFLog.e("" + e.getMessage());
                        loadingLayout.setStatus(LoadingLayout.Error);
                        ToastUtils.showToast("加载失败，请稍后重试");
                    }

                    @Override
                    public void onNext(HttpResult<MallCartInfo> mallCartInfoHttpResult) {
                        // Stored before the totals are computed, because updatePrices and
                        // updateBookCount both read cartInfo and do nothing while it is null.
                        cartInfo = mallCartInfoHttpResult.getResult();
                        adapter.setCartInfo(cartInfo);
                        adapter.notifyDataSetChanged();
                        updatePrices();
                        updateBookCount();
                    }
                });
    }


    /**
     * Both buttons route here. The pay button asks for confirmation only when updatePrices left
     * the freight row visible; the dialog's negative button finishes the activity, and its
     * positive button goes on to checkout.
     */
    @OnClick({R.id.selectBookTextView, R.id.payTextView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectBookTextView:
                finish();
                break;
            case R.id.payTextView:
                if (freightLayout.getVisibility() == View.VISIBLE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(freightMessage + "，是否继续支付");
                    builder.setNegativeButton("去凑单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkout();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    checkout();
                }
        }
    }

    //去结算
    private void checkout() {
        //没有收货地址不可以去结算
        if (cartInfo.getAddress() == null) {
            // Needs cartInfo already loaded, since its address is read first; without an address
            // no order is built.
            ToastUtils.showToast("请选择收货地址");
            return;
        }
        // Builds three parallel comma lists from the chosen rows in cart order. Each entry is
        // prefixed with a comma and the first character is cut off afterwards; for example, bids 7
        // and 9 give ",7,9" and then "7,9".
        ArrayList<Integer> cartIds = new ArrayList<>();
        String bids = "";
        String amounts = "";
        String prices = "";
        List<MallCartInfo.CartListBean> cartList = cartInfo.getCartList();
        for (MallCartInfo.CartListBean bean : cartList) {
            if (bean.isChosen()) {
                cartIds.add(bean.getCartId());
                bids += "," + bean.getBid();
                amounts += "," + bean.getAmount();
                prices += "," + bean.getFinalPrice();
            }
        }
        // This check has to come before the substring cuts below, which assume at least one
        // leading comma.
        if (cartIds.size() <= 0) {
            ToastUtils.showToast("您还未选择商品");
            return;
        }
        //去掉第一个逗号
        bids = bids.substring(1, bids.length());
        amounts = amounts.substring(1, amounts.length());
        prices = prices.substring(1, prices.length());
        CreateOrderToken createOrderToken = new CreateOrderToken();
        createOrderToken.setAddressId(cartInfo.getAddress().getAddressId());
        cartIds.toArray(new Integer[cartIds.size()]);
        createOrderToken.setBids(bids);
        createOrderToken.setAmount(amounts);
        createOrderToken.setPrice(prices);
        // The fee is read back from the footer text, so it equals the last updatePrices result and
        // depends on that text being a plain number that Float.parseFloat accepts.
        createOrderToken.setTotalFee(Float.parseFloat(totalMoneyTextView.getText().toString()));
        //去结算
        Intent intent = new Intent(mContext, PayActivity.class);
        intent.putExtra("CreateOrderToken", createOrderToken);
        // The outcome returns to onActivityResult under requestPay.
        startActivityForResult(new Intent(intent), requestPay);
        overridePendingTransition(R.anim.alpha_show, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; any other result leaves the cart as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestAddress) {
                // The address goes to the adapter and only row 0 is redrawn; cartInfo's own
                // address, which checkout reads, is not changed here.
                MallAddress mallAddress = (MallAddress) data.getSerializableExtra("MallAddress");
                adapter.setAddress(mallAddress);
                adapter.notifyItemChanged(0);
            } else if (requestCode == requestPay) {
                // A completed payment closes the cart and tells the caller, through the
                // OrderCreated extra, that an order was created.
                setResult(RESULT_OK, new Intent().putExtra("OrderCreated", true));
                finish();
            }
        }
    }
}
