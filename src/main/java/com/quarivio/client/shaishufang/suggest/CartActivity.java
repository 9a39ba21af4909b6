/*
 * Shows the user's buy list and lets them pick books to purchase or remove. loadCart fills three
 * lists: cartList holds every item, selectableList holds those with a nonzero price from at least
 * one seller, and selectedList holds the current choice. The same list objects go to CartAdapter.
 * setSelection accepts replacement selectable and selected lists. updateTotal recomputes the total
 * and the comma-joined bids string that the buy button passes to MallCartActivity. Swipe-to-delete
 * removes items from all three lists and then sends one delete request.
 */
package com.quarivio.client.shaishufang.suggest;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.NetworkReceiver;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.CartAdapter;
import com.quarivio.client.shaishufang.corebusiness.entity.ListOperationCommonResult;
import com.quarivio.client.shaishufang.mall.MallCartActivity;
import com.quarivio.client.shaishufang.mall.OrderListActivity;
import com.quarivio.client.shaishufang.model.CartListModel;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.swipemenulistview.SwipeMenu;
import com.quarivio.client.shaishufang.widget.swipemenulistview.SwipeMenuCreator;
import com.quarivio.client.shaishufang.widget.swipemenulistview.SwipeMenuItem;
import com.quarivio.client.shaishufang.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CartActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;

    @BindView(R.id.listView)
    SwipeMenuListView listView;

    /**
     * Checked only when selectedList and selectableList have the same nonzero size, as set in
     * setSelection.
     */
    @BindView(R.id.selectAllCheckBox)
    public CheckBox selectAllCheckBox;

    @BindView(R.id.allBookPriceTextView)
    TextView allBookPriceTextView;

    @BindView(R.id.buyTextView)
    TextView buyTextView;

    @BindView(R.id.bottomFunctionLayout2)
    RelativeLayout bottomFunctionLayout2;

    /**
     * The three lists are nested: selectableList is the subset of cartList with some nonzero
     * seller price, and selectedList is the subset the user picked. deleteBooks removes items from
     * all three together.
     */
    private ArrayList<CartListModel.CartBean> cartList = new ArrayList<>();
    private ArrayList<CartListModel.CartBean> selectableList = new ArrayList<>();
    private ArrayList<CartListModel.CartBean> selectedList = new ArrayList<>();
    /**
     * The bids of selectedList joined with commas in list order and rebuilt by updateTotal, e.g.
     * "101,202"; it is empty when nothing is selected.
     */
    private String bids;
    private CartAdapter adapter;
    /**
     * Sum of the selected prices as computed by updateTotal; the buy button refuses to proceed
     * while it is 0 or less.
     */
    private float total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initListeners, which uses the bound views, and before loadCart,
        // whose callbacks update them.
        setContentView(R.layout.activity_book_want);
        setPageCode("P240101");
        ButterKnife.bind(this);
        initListeners();
        loadCart();
    }


    private void initListeners() {
        // The adapter receives the activity's list objects themselves, so additions and removals
        // made here appear after notifyDataSetChanged.
        adapter = new CartAdapter(this, cartList, selectableList, selectedList);
        listView.setAdapter(adapter);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        //设置侧滑菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void createMenu(SwipeMenu menu) {
                SwipeMenuItem item;

                //delete
                item = new SwipeMenuItem(getApplicationContext());
                item.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // The width is given in dp and converted to pixels, so the button keeps its
                // physical size across screen densities.
                item.setWidth(DisplayUtil.dp2px(mContext, 90.0F));
                item.setTitle("删除");
                item.setTitleSize(16);
                item.setTitleColor(Color.WHITE);
                menu.addMenuItem(item);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Removal asks for confirmation first. The item is looked up by position
                        // only when the user confirms, and is passed to deleteBooks as a one-item
                        // list.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                        builder.setTitle("是否从购书单移除该本书?");
                        builder.setCancelable(true);
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ArrayList<CartListModel.CartBean> bids = new ArrayList<>();
                                bids.add(cartList.get(position));
                                deleteBooks(bids);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();

                        break;
                }
                return false;
            }
        });

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selectable, the selection is left alone and a toast explains why.
                if (selectableList.size() == 0) {
                    ToastUtils.showToast("当前无可选择的书本");
                } else {
                    // Only a user press changes the selection: checked copies every selectable
                    // item into selectedList, and unchecked empties it. In both cases the list and
                    // the total are refreshed.
                    if (selectAllCheckBox.isPressed()) {
                        if (selectAllCheckBox.isChecked()) {
                            selectedList.clear();
                            selectedList.addAll(selectableList);
                        } else {
                            selectedList.clear();
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateTotal();
                }
            }
        });

        // The toolbar's right action opens the order list; handleCartResult removes this listener
        // when the cart is empty.
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                startActivity(new Intent(CartActivity.this, OrderListActivity.class));
            }
        });
    }

    /**
     * Replaces both list references and then sets select-all. For example, 3 selectable and 3
     * selected checks it, and 3 and 2 unchecks it. 0 and 0 also unchecks it because of the size >
     * 0 test.
     */
    public void setSelection(ArrayList<CartListModel.CartBean> selectableList, ArrayList<CartListModel.CartBean> selectedList) {
        this.selectableList = selectableList;
        this.selectedList = selectedList;
        if (selectedList.size() == selectableList.size() && selectedList.size() > 0) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
        adapter.notifyDataSetChanged();
        updateTotal();
    }

    /**
     * 选择变动
     */
    public void updateTotal() {
        // total and bids are rebuilt from selectedList on every call, so callers only need to
        // change the lists and then call this.
        StringBuilder builder = new StringBuilder();
        total = 0;
        for (int i = 0; i < selectedList.size(); i++) { // 计算总价
            // Each price is formatted by CommonUtils.getYuanFormatNoSymbol and parsed back with
            // Float.valueOf, so the formatted text must parse as a float. For example, "12.50" and
            // "8.00" with bids 101 and 202 give a total of 20.5 and bids "101,202".
            total += Float.valueOf(CommonUtils.getYuanFormatNoSymbol(selectedList.get(i).getPrice()));
            if (i == 0) {
                builder.append(selectedList.get(i).getBid());
            } else {
                builder.append("," + selectedList.get(i).getBid());
            }
        }
        bids = builder.toString();
        allBookPriceTextView.setText(CommonUtils.getYuanFormatNoSymbol(total));
    }

    /**
     * 删除书籍
     */
    public void deleteBooks(ArrayList<CartListModel.CartBean> bookModels) {
        // An empty list does nothing. Otherwise the bids are joined with a trailing comma that is
        // then removed, so items 7 and 9 give "7,9".
        if (bookModels.size() >= 1) {
            StringBuilder bids = new StringBuilder();
            for (CartListModel.CartBean bookModel : bookModels) {
                bids.append(bookModel.getBid()).append(",");
            }
            bids.deleteCharAt(bids.lastIndexOf(","));
            // Items leave all three lists and the total is recomputed before the request is sent,
            // so the screen changes without waiting for the server.
            this.cartList.removeAll(bookModels);
            this.selectableList.removeAll(bookModels);
            this.selectedList.removeAll(bookModels);
            adapter.notifyDataSetChanged();
            updateTotal();
            ApiServiceHolder.getService().operateCart("delete", bids.toString()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Subscriber<HttpResult<ListOperationCommonResult>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(HttpResult<ListOperationCommonResult> result) {
                            handleDeleteResult(result);
                        }

                        public void handleDeleteResult(HttpResult<ListOperationCommonResult> result) {
                            // A success count above zero shows the confirmation popup, and
                            // anything else shows a failure toast; the lists were already trimmed
                            // above and are not touched here.
                            if (result.getResult().getSuccess() > 0) {
                                mUpdatePopupWindow.showSuccess(customerToolBar,"已从购书单移除");
                            } else {
                                ToastUtils.showToast("从购书单移除失败");
                            }
                        }

                    });
        }
    }


    @OnClick(R.id.buyTextView)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buyTextView:
                // Buying needs at least one selected item and a positive total; the bids string
                // from updateTotal is passed on as the "bids" extra.
                if (selectedList.size() == 0 || total <= 0) {
                    mUpdatePopupWindow.showWarning(customerToolBar,"请至少选择一本书");
                    return;
                }
                Intent intent = new Intent(this, MallCartActivity.class);
                intent.putExtra("bids", bids);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 获取购书单
     */
    private void loadCart() {
        // subscribeOn puts the request on the io scheduler wherever it sits in the chain, and
        // observeOn delivers the result callbacks on the main thread.
        ApiServiceHolder.getService().getCartList("", "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<CartListModel>>() {
                    @Override
                    public void onCompleted() {
                        // The final status depends only on cartList, so an empty response shows
                        // the empty state.
                        if (cartList.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingLayout.setStatus(LoadingLayout.Loading);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Offline is checked first, so any error while disconnected shows the
                        // no-network state, and an ApiException shows the error state. onCompleted
                        // does not follow an error, so the status is set only here.
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else if (e instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        } else {
                            String message = e.getMessage();
                            // Errors whose message mentions the service host are not shown. An
                            // error without a message is shown by its description.
                            if (message == null || !message.contains("shaishufang.com")) {
                                loadingLayout.setStatus(LoadingLayout.Success);
                                mUpdatePopupWindow.showWarning(customerToolBar, message != null ? message : e.toString());
                            }
                        }
                    }

                    @Override
                    public void onNext(HttpResult<CartListModel> result) {
                        handleCartResult(result);
                    }

                    public void handleCartResult(HttpResult<CartListModel> result) {
                        // Items are appended to cartList, and then all of them are copied into
                        // selectableList before pruning.
                        cartList.addAll(result.getResult().getCart());
                        selectableList.addAll(cartList);
                        //去除价格为0的项
                        for (int i = 0; i < cartList.size(); i++) {
                            CartListModel.CartBean bookModel = cartList.get(i);
                            CartListModel.CartBean.JdBean jd = bookModel.getJd();
                            CartListModel.CartBean.AmazonBean amazon = bookModel.getAmazon();
                            CartListModel.CartBean.DdBean dd = bookModel.getDd();
                            // An item stays selectable if any one seller has a nonzero price. For
                            // example, jd at 0, amazon null and dd at 0 is removed, while jd at 0
                            // and dd at 15 is kept.
                            if ((dd == null || dd.getPrice()==0) && (amazon == null || amazon.getPrice()==0) && (jd == null || jd.getPrice()==0) && (selectableList.contains(bookModel))) {
                                selectableList.remove(bookModel);
                            }
                        }
                        // Refreshes the total and bids for whatever is currently selected now that
                        // the lists are filled.
                        updateTotal();
                        // An empty cart greys out and disables the toolbar's order-list action and
                        // hides the bottom bar.
                        if (cartList.size() == 0) {
                            customerToolBar.setRightTextColor(ContextCompat.getColor(mContext, R.color.textDesc));
                            customerToolBar.setRightClickListener(null);
                            bottomFunctionLayout2.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
