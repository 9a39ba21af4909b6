/*
 * Shows one mall order. The order number and status come from the launching intent, one of two
 * server calls loads the order, and the reply fills a header (address, book count, total, time)
 * plus one inflated block per package with one row per book. Status 7 from the intent picks the
 * package endpoint and addMallPackages; any other status picks the plain detail and addOrderItem,
 * while the order_status in the reply decides which action buttons show. bindMallItem leaves
 * orderTimeMillis and bookIds behind for the pay and re-buy clicks, and onDestroy releases
 * enterSubscription.
 */
package com.quarivio.client.shaishufang.mall;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.CommonWebViewActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.OrderCancelEvent;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.mall.entity.MallAddress;
import com.quarivio.client.shaishufang.mall.entity.OrderDetail;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.SelectItemDialog;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;


/**
 * 已支付订单详情
 */
public class PaidOrderDetailActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.addressLayout)
    RelativeLayout addressLayout;
    @BindView(R.id.nameTextView)
    TextView nameTextView;
    @BindView(R.id.phoneTextView)
    TextView phoneTextView;
    @BindView(R.id.addressTextView)
    TextView addressTextView;
    @BindView(R.id.orderCountTextView)
    TextView orderCountTextView;
    @BindView(R.id.orderPriceTextView)
    TextView orderPriceTextView;
    @BindView(R.id.orderTimeTextView)
    TextView orderTimeTextView;

    @BindView(R.id.mallListLayout)
    LinearLayout mallListLayout;
    @BindView(R.id.payTextView)
    TextView payTextView;
    @BindView(R.id.contactUsTextView)
    TextView contactUsTextView;
    @BindView(R.id.enterTextView)
    TextView enterTextView;
    @BindView(R.id.seeLogisticsTextView)
    TextView seeLogisticsTextView;


    /**
     * Read from preferences in onCreate, empty when none is stored; sent only with the plain order
     * detail request.
     */
    private String uid;
    /**
     * Taken from the OrderNumber intent extra; used in every request, the shown order number, the
     * clipboard copy and the tracking page.
     */
    private String orderNumber;

    /**
     * Latest loaded reply; either load path sets it before any view is filled.
     */
    private OrderDetail orderDetail;
    /**
     * Order time in epoch milliseconds, set by bindMallItem; the pay click measures the payment
     * window from it.
     */
    private long orderTimeMillis;
    /**
     * Works out to 82,800,000 ms, which fits in int before it widens to long.
     */
    private long payWindowMillis = 23 * 60 * 60 * 1000;// 支付窗口期：23 小时

    // 订单状态：0 待支付，1、4 正在确认，6 已退款，7 可录入晒书房
    private int status;

    /**
     * Held so onDestroy can cancel the bookshelf entry request if it is still running.
     */
    private rx.Subscription enterSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, which looks up every @BindView id
        // inside it.
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);

        uid = PreferenceUtils.getString2(PreferenceKey.UID, "");
        orderNumber = getIntent().getStringExtra("OrderNumber");
        // Defaults to 0 when the extra is missing, which picks the plain detail load and shows the
        // delete menu.
        status = getIntent().getIntExtra("status", 0);

        // Only the intent status chooses the endpoint: 7 loads the package detail, and anything
        // else loads the plain order detail.
        if (status == 7) {
            loadReceivedOrderDetail();
        } else {
            loadOrderDetail();
        }
        // Deleting is offered only for statuses 0, 6 and 7; other statuses get the white icon and
        // no click listener.
        if (status == 0 || status == 6 || status == 7) {
            customerToolBar.setRightImage(R.mipmap.icon_nav_three_point);
            customerToolBar.
                    setRightClickListener(new CustomerToolBar.OnRightClickListener() {
                              @Override
                              public void onRightClick() {
                                  SelectItemDialog selectItemDialog = new SelectItemDialog(mContext);
                                  selectItemDialog.addItem("删除订单", new SelectItemDialog.OnSelectItemListener() {
                                      @Override
                                      public void onItemSelected(SelectItemDialog dialog) {
                                          dialog.dismiss();
                                          // The menu item leads to a confirm dialog, and only its
                                          // positive button calls deleteOrder.
                                          AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                          builder.setTitle("是否删除该订单");
                                          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  dialog.dismiss();
                                                  deleteOrder();
                                              }
                                          }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  dialog.dismiss();
                                              }
                                          }).show();
                                      }
                                  });
                                  selectItemDialog.show();
                              }
                          }
                    );
        } else {
            customerToolBar.setRightImage(R.mipmap.icon_nav_three_point_white);
        }
    }


    @Override
    protected void onDestroy() {
        // Unsubscribing also runs the doOnUnsubscribe step in enterBookshelf, which dismisses its
        // progress dialog.
        if (enterSubscription != null) {
            enterSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * 删除订单
     */
    public void deleteOrder() {
        // Runs on the io scheduler and delivers on the main thread; unlike the two loads, this
        // call is not composed with bindToLifecycle.
        ApiServiceHolder.getService().deleteOrder(orderNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<HttpResult<Object>>() {

                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   ToastUtils.showToast(e.getMessage());
                               }

                               @Override
                               public void onNext(HttpResult<Object> result) {
                                   handleResult(result);
                               }

                               // Any reply that reaches onNext counts as success: result is not
                               // read, an OrderCancelEvent is posted to the default EventBus, and
                               // this screen closes.
                               public void handleResult(HttpResult<Object> result) {
                                   OrderCancelEvent orderCancelEvent = new OrderCancelEvent();
                                   EventBus.getDefault().post(orderCancelEvent);
                                   PaidOrderDetailActivity.this.finish();
                               }
                           }

                );

    }

    /**
     * 加载订单详情
     */
    private void loadOrderDetail() {
        // Composed with the activity's bindToLifecycle transformer; a reply is handled on the main
        // thread.
        ApiServiceHolder.getService().getOrderDetail(orderNumber, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<OrderDetail>>bindToLifecycle())
                .subscribe(new rx.Subscriber<HttpResult<OrderDetail>>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   ToastUtils.showToast(e.getMessage());
                                   // A failed load shows the error text and leaves the screen, so
                                   // a half-filled order never stays on display.
                                   onBackPressed();
                               }

                               @Override
                               public void onNext(HttpResult<OrderDetail> result) {
                                   handleResult(result);
                               }

                               public void handleResult(HttpResult<OrderDetail> result) {
                                   orderDetail = result.getResult();
                                   // showOrderInfo must run first, because it blanks
                                   // orderTimeTextView and bindMallItem then writes the real order
                                   // time into it.
                                   showOrderInfo(orderDetail.getOrder_detail());
                                   addOrderItem(orderDetail.getOrder_detail());
                               }
                           }

                );

    }

    /**
     * 添加订单商品
     */
    private void addOrderItem(OrderDetail.Order order) {

        // Builds the single order block for the plain detail path: a status line, the order
        // number, and the book rows from bindMallItem.
        OrderDetail.MallList mallList = order.getItem();
        final View mallLayout = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail, null);
        MallViewHolder mallViewHolder = new MallViewHolder(mallLayout);
        // This path never shows the per-package tracking link.
        mallViewHolder.orderDetailLogisticsTextView.setVisibility(View.GONE);
        // order_status must not be null, since equals is called on it; statuses 0, 1 or 4, and 6
        // get a notice in title colour, and any other value falls through to the red refund
        // notice.
        if (order.getOrder_status().equals("0")) {
            mallViewHolder.orderDetailPackageText.setText("订单等待支付");
            mallViewHolder.orderDetailPackageText.setTextSize(12);
            mallViewHolder.orderDetailPackageText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mallViewHolder.orderDetailPackageText.setTextColor(mContext.getResources().getColor(R.color.textTitle));
        } else if (order.getOrder_status().equals("1") || order.getOrder_status().equals("4")) {
            mallViewHolder.orderDetailPackageText.setText("订单正在确认");
            mallViewHolder.orderDetailPackageText.setTextColor(mContext.getResources().getColor(R.color.textTitle));
            mallViewHolder.orderDetailPackageText.setTextSize(12);
            mallViewHolder.orderDetailPackageText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (order.getOrder_status().equals("6")) {
            mallViewHolder.orderDetailPackageText.setText("订单已退款");
            mallViewHolder.orderDetailPackageText.setTextColor(mContext.getResources().getColor(R.color.textTitle));
            mallViewHolder.orderDetailPackageText.setTextSize(12);
            mallViewHolder.orderDetailPackageText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            mallViewHolder.orderDetailPackageText.setText("订单异常，我们会在一个工作日内将购书款返回原账户。");
            mallViewHolder.orderDetailPackageText.setTextColor(mContext.getResources().getColor(R.color.brightRed));
            mallViewHolder.orderDetailPackageText.setTextSize(12);
            mallViewHolder.orderDetailPackageText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        }
        // The shown number comes from the intent extra, not from the reply.
        mallViewHolder.orderDetailNumberTextView.setText("订单号：" + orderNumber);
        bindMallItem(mallViewHolder, mallList, mallLayout);
        // A long press copies the order number as plain text and confirms with a toast; returning
        // false leaves the long click unconsumed.
        mallViewHolder.orderDetailNumberTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("提示", orderNumber);

                cmb.setPrimaryClip(clipData);
                ToastUtils.showToast("复制成功");
                return false;
            }
        });
    }

    /**
     * Comma-joined book ids of the plain order, set only by bindMallItem; sent as the bids extra
     * when re-buying or when the payment window has passed.
     */
    private String bookIds;

    /**
     * Walks the book lists by index up to the size of getImg(), so the bid, name, author, amount,
     * final price and original price lists must be at least as long, or get(i) throws. Each book
     * becomes one inflated row in the block, and the block is attached to mallListLayout only
     * after all rows are added.
     */
    private void bindMallItem(MallViewHolder mallViewHolder, final OrderDetail.MallList mallList,
                              View mailLayout) {
        StringBuilder builder = new StringBuilder();
        orderTimeTextView.setText(TimeUtil.getOrderListTime(mallList.getTime()));
        // dateToStamp turns the same time string into milliseconds for the payment window check.
        orderTimeMillis = TimeUtil.dateToStamp(mallList.getTime());
        for (int i = 0; i < mallList.getImg().size(); i++) {
            // For bids 11, 12 and 13 the builder ends as 11,12,13, because only index 0 is written
            // without a leading comma.
            if (i == 0) {
                builder.append(mallList.getBid().get(i));
            } else {
                builder.append("," + mallList.getBid().get(i));
            }
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_book, null);
            BookViewHolder bookViewHolder = new BookViewHolder(view);
            com.bumptech.glide.Glide.with(mContext)
                    .load(mallList.getImg().get(i))
                    .error(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover)
                    .into(bookViewHolder.bookCoverImageView);
            bookViewHolder.bookNameTextView.setText(mallList.getName().get(i));

            bookViewHolder.bookAuthorTextView.setText(mallList.getAuthor().get(i));
            bookViewHolder.bookNumTextView.setText("数量：" + String.valueOf(mallList.getAmount().get(i)));
            // Both prices go through getYuanFormatNoSymbol; the sale price gets a ¥ prefix and the
            // original price a label.
            bookViewHolder.priceTextView.setText("  ¥ " + CommonUtils.getYuanFormatNoSymbol(mallList.getFinal_price().get(i)));
            bookViewHolder.originPriceTextView.setText("原价：" + CommonUtils.getYuanFormatNoSymbol(mallList.getOri_price().get(i)));
            mallViewHolder.orderDetailBookLinearLayout.addView(view);
            // A final copy of i lets the click listener open the right book after the loop has
            // moved on.
            final int bookPosition = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MallBookDetailActivity.class);
                    intent.putExtra("bid", mallList.getBid().get(bookPosition));
                    startActivity(intent);
                }
            });

        }
        bookIds = builder.toString();
        mallListLayout.addView(mailLayout);
    }


    /**
     * 加载包裹订单详情
     */
    private void loadReceivedOrderDetail() {
        // Logs the order number before the package detail request.
        SSFLog.e(orderNumber);
        ApiServiceHolder.getService().getOrderPackageDetail(orderNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<OrderDetail>>bindToLifecycle())
                .subscribe(new rx.Subscriber<HttpResult<OrderDetail>>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   ToastUtils.showToast(e.getMessage());
                                   onBackPressed();
                               }

                               @Override
                               public void onNext(HttpResult<OrderDetail> result) {
                                   handleResult(result);
                               }

                               public void handleResult(HttpResult<OrderDetail> result) {
                                   orderDetail = result.getResult();
                                   showOrderInfo(orderDetail.getOrder_detail());
                                   // On this path the reply's package list replaces the single
                                   // block, and each package gets its own block.
                                   addMallPackages(orderDetail.getOrder_detail().getPackages());
                               }
                           }

                );

    }

    /**
     * Fills the header and sets which action buttons show and what they do; it needs a non-null
     * address with province, city and county.
     */
    private void showOrderInfo(OrderDetail.Order order) {
        MallAddress address = order.getAddress();
        addressLayout.setVisibility(View.VISIBLE);
        nameTextView.setText(address.getUsername());
        phoneTextView.setText(address.getMobile());
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the province, city and county values and the detail with two spaces between them,
        // giving for example P  C  D  street.
        stringBuilder.append(address.getReceiverProvince().getVal() + "  ")
                .append(address.getReceiverCity().getVal() + "  ")
                .append(address.getReceiverCounty().getVal() + "  ")
                .append(address.getDetail());
        addressTextView.setText(stringBuilder);
        // Count and total sit in two views: with 3 books this reads 共3本，总计¥ and the formatted
        // total follows in orderPriceTextView.
        orderCountTextView.setText("共" + order.getTotal_num() + "本，总计¥  ");
        orderPriceTextView.setText(CommonUtils.getYuanFormatNoSymbol(order.getTotal_price()));

        // Blanked here; the plain path refills it in bindMallItem and the package path in
        // addMallPackages.
        orderTimeTextView.setText("");
        // Buttons by reply status: 0 shows pay only; 1 and 4 show contact only; 7 shows
        // enter-bookshelf plus contact; anything else shows re-buy plus contact. The tracking
        // button stays hidden in every branch.
        if (order.getOrder_status().equals("0")) {
            enterTextView.setVisibility(View.GONE);
            seeLogisticsTextView.setVisibility(View.GONE);
            contactUsTextView.setVisibility(View.GONE);
            payTextView.setVisibility(View.VISIBLE);

        } else if (order.getOrder_status().equals("1") || order.getOrder_status().equals("4")) {
            enterTextView.setVisibility(View.GONE);
            seeLogisticsTextView.setVisibility(View.GONE);
            contactUsTextView.setVisibility(View.VISIBLE);
            payTextView.setVisibility(View.GONE);

        } else if (order.getOrder_status().equals("7")) {
            enterTextView.setVisibility(View.VISIBLE);
            enterTextView.setText("录入晒书房");
            seeLogisticsTextView.setVisibility(View.GONE);
            contactUsTextView.setVisibility(View.VISIBLE);
            payTextView.setVisibility(View.GONE);
        } else {
            enterTextView.setVisibility(View.VISIBLE);
            enterTextView.setText("重新购买");
            seeLogisticsTextView.setVisibility(View.GONE);
            contactUsTextView.setVisibility(View.VISIBLE);
            payTextView.setVisibility(View.GONE);
        }
        // Opens a parcel tracking page in CommonWebViewActivity, with the order number as the
        // query value.
        seeLogisticsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("Url", "https://m.kuaidi100.com/index_all.html?postid=" + orderNumber);
                startActivity(intent);
            }
        });
        contactUsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ContactUsActivity.class));
            }
        });
        enterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click decides by the label set above, so this string and the one set for
                // status 7 must stay identical; any other label leads to the cart with bookIds.
                if (enterTextView.getText().equals("录入晒书房")) {
                    enterBookshelf();
                } else {
                    Intent intent = new Intent(mContext, MallCartActivity.class);
                    intent.putExtra("bids", bookIds);
                    mContext.startActivity(intent);
                }
            }
        });
        payTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSFLog.e(System.currentTimeMillis() + "----" + orderTimeMillis + "--" + payWindowMillis);
                // Inside the window the order goes to PayActivity, otherwise to the cart to buy
                // again: an order placed 22 h ago gives 79,200,000 < 82,800,000 and opens payment,
                // while 24 h ago gives 86,400,000 and opens the cart.
                if (System.currentTimeMillis() - orderTimeMillis < payWindowMillis) {
                    Intent intent = new Intent(PaidOrderDetailActivity.this, PayActivity.class);
                    intent.putExtra("OrderNumber", orderNumber);
                    startActivity(intent);
                    overridePendingTransition(R.anim.alpha_show, 0);
                } else {
                    Intent intent = new Intent(mContext, MallCartActivity.class);
                    intent.putExtra("bids", bookIds);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * 添加商品包裹
     */
    private void addMallPackages(List<OrderDetail.MallList> mallLists) {
        // Builds one block per package in list order, each with a source label and its own book
        // rows.
        for (int i = 0; i < mallLists.size(); i++) {
            final int mallPosition = i;
            View mailLayout = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail, null);
            MallViewHolder mallViewHolder = new MallViewHolder(mailLayout);
            // Types amazon, jd and dd set an icon and a label, and any other type keeps the
            // layout's own text; the checks are separate ifs, but one string can match only one of
            // them.
            if (mallLists.get(i).getType().equals("amazon")) {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.amazon_icon);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mallViewHolder.orderDetailPackageText.setCompoundDrawables(drawable, null, null, null);
                mallViewHolder.orderDetailPackageText.setText(" 亚马逊包裹");
            }
            if (mallLists.get(i).getType().equals("jd")) {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_jd);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mallViewHolder.orderDetailPackageText.setCompoundDrawables(drawable, null, null, null);
                mallViewHolder.orderDetailPackageText.setText(" 京东包裹");

            }
            if (mallLists.get(i).getType().equals("dd")) {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_dangdang);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mallViewHolder.orderDetailPackageText.setCompoundDrawables(drawable, null, null, null);
                mallViewHolder.orderDetailPackageText.setText(" 当当包裹");
            }

            // Rewritten for each package, so the header ends up with the last package's time.
            orderTimeTextView.setText(TimeUtil.getOrderListTime(mallLists.get(i).getTime()));
            mallViewHolder.orderDetailLogisticsTextView.setVisibility(View.GONE);
            mallViewHolder.orderDetailNumberTextView.setText("订单号：" + orderNumber);

            // Same parallel-list rule as bindMallItem: each list in the package must hold at least
            // getImg().size() entries.
            for (int j = 0; j < mallLists.get(i).getImg().size(); j++) {
                final int bookPosition = j;
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_book, null);
                BookViewHolder bookViewHolder = new BookViewHolder(view);
                com.bumptech.glide.Glide.with(mContext)
                        .load(mallLists.get(i).getImg().get(j))
                        .error(R.mipmap.book_default_cover)
                        .placeholder(R.mipmap.book_default_cover)
                        .placeholder(R.mipmap.book_default_cover)
                        .into(bookViewHolder.bookCoverImageView);
                bookViewHolder.bookNameTextView.setText(mallLists.get(i).getName().get(j));

                bookViewHolder.bookAuthorTextView.setText(mallLists.get(i).getAuthor().get(j));
                bookViewHolder.bookNumTextView.setText("数量：" + String.valueOf(mallLists.get(i).getAmount().get(j)));
                bookViewHolder.priceTextView.setText("  ¥ " + CommonUtils.getYuanFormatNoSymbol(mallLists.get(i).getFinal_price().get(j)));
                bookViewHolder.originPriceTextView.setText("原价：" + CommonUtils.getYuanFormatNoSymbol(mallLists.get(i).getOri_price().get(j)));
                mallViewHolder.orderDetailBookLinearLayout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, MallBookDetailActivity.class);
                        intent.putExtra("bid", mallLists.get(mallPosition).getBid().get(bookPosition));
                        startActivity(intent);
                    }
                });
                // Set again for every book with the same waybill number, so the last assignment
                // changes nothing; the view itself is hidden above.
                mallViewHolder.orderDetailLogisticsTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                        intent.putExtra("Url", "https://m.kuaidi100.com/index_all.html?postid=" + mallLists.get(mallPosition).getWaybill_number());
                        mContext.startActivity(intent);
                    }
                });
                // Unlike the copy in addOrderItem, this one shows no toast.
                mallViewHolder.orderDetailNumberTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("提示", orderNumber);
                        cmb.setPrimaryClip(clipData);
                        return false;
                    }
                });
            }
            mallListLayout.addView(mailLayout);
        }
    }

    /**
     * 商品布局
     */
    class MallViewHolder {
        /**
         * Field names differ from the ids; the binding class maps orderDetailPackage to
         * orderDetailPackageText and so on.
         */
        @BindView(R.id.orderDetailPackage)
        TextView orderDetailPackageText;
        @BindView(R.id.orderDetailBook)
        LinearLayout orderDetailBookLinearLayout;
        @BindView(R.id.orderDetailNumber)
        TextView orderDetailNumberTextView;
        @BindView(R.id.orderDetailLogistics)
        TextView orderDetailLogisticsTextView;

        /**
         * Needs a view already inflated from item_order_detail.
         */
        public MallViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 书本布局
     */
    class BookViewHolder {
        private View itemView;
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.bookAuthorTextView)
        TextView bookAuthorTextView;
        @BindView(R.id.bookNumTextView)
        TextView bookNumTextView;
        @BindView(R.id.bookLayout)
        RelativeLayout bookLayout;
        @BindView(R.id.priceTextView)
        TextView priceTextView;
        @BindView(R.id.originPriceTextView)
        TextView originPriceTextView;

        /**
         * Expects a view inflated from item_order_detail_book; keeps it as itemView and binds the
         * seven fields.
         */
        public BookViewHolder(View view) {
            itemView = view;
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 一键入库
     */
    private void enterBookshelf() {
        // Blocks the screen with a progress dialog until the request ends or is cancelled.
        final ProgressDialog progressDialog = ProgressDialog.show(PaidOrderDetailActivity.this, null, "书本录入中");
        progressDialog.show();
        // Stored so onDestroy can cancel the request; doOnUnsubscribe dismisses the dialog when
        // the request is cancelled that way.
        enterSubscription = ApiServiceHolder.getService().getStoreBooksForOrder(orderNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        progressDialog.dismiss();
                    }
                })
                .subscribe(new rx.Subscriber<HttpResult<List<BookModel>>>() {

                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   progressDialog.dismiss();
                                   ToastUtils.showToast(e.getMessage());
                               }

                               @Override
                               public void onNext(HttpResult<List<BookModel>> result) {
                                   handleResult(result);
                               }

                               public void handleResult(HttpResult<List<BookModel>> result) {
                                   progressDialog.dismiss();
                                   List<BookModel> bookModels = result.getResult();
                                   // Starts from the full count and subtracts each book whose
                                   // status is -1 or 2, and 2 also counts as already existing.
                                   // With 5 books, one -1 and two 2s, success is 2 and existing is
                                   // 2, so the toast reads 成功录入2本,已存在2本.
                                   int successCount = bookModels.size();
                                   int alreadyExistCount = 0;
                                   for (final BookModel model : bookModels) {
                                       if (model.getStatus().equals("-1")) {
                                           // 录入异常
                                           successCount--;
                                           // One toast per such book, before the summary toast
                                           // below.
                                           ToastUtils.showToast("部分书本录入异常");
                                       }
                                       if (model.getStatus().equals("2")) {
                                           successCount--;
                                           alreadyExistCount++;
                                       }
                                   }
                                   if (alreadyExistCount > 0) {
                                       ToastUtils.showToast("成功录入" + successCount + "本," + "已存在" + alreadyExistCount + "本");
                                   } else {
                                       ToastUtils.showToast("成功录入" + successCount + "本");
                                   }

                               }
                           }

                );
    }


}
