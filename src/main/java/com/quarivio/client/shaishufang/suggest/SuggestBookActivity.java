/*
 * Shows suggested books in a two-column grid, loaded page by page from getCartGallery with the
 * "src" extra and fourteen books per page, and fetches the next page when scrolling stops near the
 * end. Tapping an item's cart control goes through updateWantCount, which keeps the cart count in
 * the tag of wantNumTextView; only when it accepts does the book's in_cart flag flip, the item
 * redraw and syncCart send the change to the server. loading and hasMore together keep at most one
 * page request in flight and stop requests after a short page. The want-list icon opens
 * CartActivity and the toolbar icon acts as back.
 */
package com.quarivio.client.shaishufang.suggest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.entity.ListOperationCommonResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.suggest.adapter.BigBookFindAdapter;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.util.ArrayList;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class SuggestBookActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate through the matching view binding class, and set to
     * null again by its unbind.
     */
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.wantListImageView)
    ImageView wantListImageView;
    @BindView(R.id.wantNumTextView)
    TextView wantNumTextView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.toolbarLeftImageView)
    ImageView toolbarLeftImageView;

    /**
     * Next page number to request; it starts at 1 and rises only when a page result arrives.
     */
    private int page = 1;
    /**
     * Becomes false once a page returns fewer than 14 books, after which loadBooks does nothing.
     */
    private boolean hasMore = true;
    /**
     * The same list instance is handed to the adapter, so new pages are appended here and the
     * adapter is then notified.
     */
    private ArrayList<BookModel> books = new ArrayList<BookModel>();
    private BigBookFindAdapter adapter;
    /**
     * Overwritten in initViews by the "src" extra, which may be null; the value goes to the
     * adapter and to every page request.
     */
    private String source = "new";
    /**
     * True while a page request is in flight; reset in onCompleted and onError.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_book);
        // Binding must come before initViews, which uses the bound views immediately.
        ButterKnife.bind(this);
        initViews();
        loadBooks();
    }

    private void initViews() {
        // Any value other than "new", including a missing extra, selects the second title.
        source = getIntent().getStringExtra("src");
        if (TextUtils.equals(source, "new")) {
            titleTextView.setText("新书速递");
        } else {
            titleTextView.setText("热门图书");
        }
        try {
            // A missing "Count" extra makes parseInt receive null, which throws
            // NumberFormatException, so the badge falls back to 0. A negative number hides the
            // badge.
            setWantCount(Integer.parseInt(getIntent().getStringExtra("Count")));
        } catch (NumberFormatException e) {
            setWantCount(0);
        }

        GridLayoutManager layoutManager = new WrapContentGridLayoutManager(mContext, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BigBookFindAdapter(mContext, books);
        adapter.setType(source);
        recyclerView.setAdapter(adapter);
        adapter.setCartClickListener(new BigBookFindAdapter.BigBookCartClickListener() {
            @Override
            public void onCartClick(final int position) {
                if (position < 0 || position > books.size()) return;
                final BookModel model = books.get(position);
                // in_cart 1 means the book is already listed, so a tap removes it; any other value
                // adds it.
                if (1 == model.getIn_cart()) {
                    if (updateWantCount("delete")) {
                        model.setIn_cart(0);
                        adapter.notifyItemChanged(position);
                        syncCart("delete", model.getBid());
                    }
                } else {
                    // A hold value of "1" asks for confirmation in a popup before adding;
                    // otherwise the book is added at once.
                    if ("1".equals(model.getHold())) {
                        ConfirmPopupWindow window = new ConfirmPopupWindow(mContext);
                        window.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                            @Override
                            public void onConfirm(ConfirmPopupWindow window) {
                                window.dismiss();
                                // On confirm the book is marked and synced only if the counter
                                // accepted the change.
                                if (updateWantCount("add")) {
                                    model.setIn_cart(1);
                                    adapter.notifyItemChanged(position);
                                    syncCart("add", model.getBid());
                                }
                            }

                            @Override
                            public void onCancel(ConfirmPopupWindow window) {
                                window.dismiss();
                            }
                        });
                        // The popup is anchored to the recycler view and acts only through the
                        // listener set above.
                        window.showWithMessage(recyclerView, "您已收录本书，确认加入购书单？");
                    } else {
                        if (updateWantCount("add")) {
                            model.setIn_cart(1);
                            adapter.notifyItemChanged(position);
                            syncCart("add", model.getBid());
                        }
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //静止时，检测当前显示item
                        int lastItem = layoutManager.findLastVisibleItemPosition();
                        if (lastItem >= adapter.getItemCount() - 6) {
                            // page is increased only after a page has been received, so a skipped
                            // or failed load does not skip a page number.
                            loadBooks();
                        }
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dx横向偏移量，dy竖向偏移量
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void loadBooks() {
        if (loading|| !hasMore) return;
        loading = true;
        // 14 is the page size, and handleResult compares each page's length against the same
        // number.
        ApiServiceHolder.getService()
                .getCartGallery(source, page, 14)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<ArrayList<BookModel>>>() {
                    @Override
                    public void onCompleted() {
                        // Clearing the flag here allows the next scroll-end check to request
                        // another page.
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // loading is reset on every error so later pages can still load.
                        loading = false;
                        // An error message containing "cached" shows a fixed no-network toast; any
                        // other message is shown as it is.
                        if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("cached")) {
                            ToastUtils.showToast("网络无法连接");
                        } else {
                            ToastUtils.showToast(e.getMessage());
                            loading = false;
                        }
                    }

                    @Override
                    public void onNext(HttpResult<ArrayList<BookModel>> result) {
                        handleResult(result);
                    }

                    public void handleResult(HttpResult<ArrayList<BookModel>> result) {
                        // page rises on every delivered result, even when the list inside is null
                        // or empty.
                        page++;
                        ArrayList<BookModel> newBooks = result.getResult();
                        // A null list leaves hasMore true, so the next idle scroll near the end
                        // asks for the following page. A page of 14 keeps loading on; a page of 9
                        // ends it.
                        if (null != newBooks) {
                            books.addAll(newBooks);
                            adapter.notifyDataSetChanged();
                            if (newBooks.size() < 14) {
                                hasMore = false;
                            }
                        }
                    }
                });
    }

    /**
     * Returns whether the count change was accepted, and callers change the book's state only on
     * true. Example: tag 50 and "add" gives 51, which shows the limit popup and returns false with
     * the count unchanged; tag 3 and "delete" gives 2 with a popup; tag 1 and "delete" gives 0
     * with no popup. If the tag is not an Integer the method returns false, though the badge has
     * already been made visible.
     */
    public boolean updateWantCount(String status) {
        if (wantNumTextView == null) return false;
        if (wantNumTextView.getVisibility() != View.VISIBLE) {
            wantNumTextView.setVisibility(View.VISIBLE);
        }
        Object tag = wantNumTextView.getTag();
        int count;
        if (tag instanceof Integer) {
            count = (int) tag;
        } else {
            return false;
        }
        if (status.equals("add")) {
            count += 1;
            if (count > 50) {
                mUpdatePopupWindow.showLimitMessage(recyclerView, "您的购书单中已有50本书，请先移除部分图书");
                return false;
            } else {
                mUpdatePopupWindow.showWithMessage(recyclerView, "已加入购书单");
            }
        } else if (status.equals("delete")) {
            count -= 1;
            if (count > 0) {
                mUpdatePopupWindow.showWithMessage(recyclerView, "已从购书单移除");
            }
        }
        setWantCount(count);
        return true;
    }

    /**
     * A negative count hides the badge and leaves the earlier tag in place. Otherwise the tag
     * stores the count as an Integer for updateWantCount, and counts above 9 get the wider
     * two-digit background.
     */
    private void setWantCount(int count) {
        if (count < 0) {
            wantNumTextView.setVisibility(View.GONE);
            return;
        }
        wantNumTextView.setTag(count);
        wantNumTextView.setText(String.valueOf(count));
        if (count > 9) {
            wantNumTextView.setBackgroundResource(R.mipmap.bg_cart_num_big);
        } else {
            wantNumTextView.setBackgroundResource(R.mipmap.bg_cart_num);
        }
    }

    /**
     * Both bound views share this handler, so it branches on the clicked view's id.
     */
    @OnClick({R.id.wantListImageView, R.id.toolbarLeftImageView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wantListImageView:
                Intent intent = new Intent(mContext, CartActivity.class);
                startActivity(intent);
                break;
            case R.id.toolbarLeftImageView:
                onBackPressed();
                break;
        }
    }

    /**
     * Accepts only "add" or "delete" and throws before any request for anything else. The reply
     * and any error are not acted on; the caller has already changed in_cart and the counter
     * before this call.
     */
    public void syncCart(String action, String bid) {
        if (!action.equals("add") && !action.equals("delete")) {
            throw new RuntimeException("添加书单参数异常");
        }
        ApiServiceHolder.getService()
                .operateCart(action, bid)
                .subscribeOn(Schedulers.io())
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
                        handleResult(result);
                    }

                    /**
                     * 添加进书单、删除书单操作 接口回调。
                     */
                    public void handleResult(HttpResult<ListOperationCommonResult> result) {

                    }
                });
    }
}
