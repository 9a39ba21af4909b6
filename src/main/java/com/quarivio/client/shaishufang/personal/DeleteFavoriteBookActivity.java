/*
 * Lists the user's favorite books in a three-column grid and removes the ones that are selected.
 * The same books and selectedBooks list objects are given to the adapter. The activity fills books
 * from the server, and in this class selectedBooks is only read and cleared. Tapping the delete
 * area with a selection asks for confirmation, then joins the selected ids with commas into a
 * single removeFavoriteBook call. On success the selection is cleared and the list reloaded, and a
 * RefreshEvent is posted when the call completes.
 */
package com.quarivio.client.shaishufang.personal;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.RefreshEvent;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.entity.FavoriteBookResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.adapter.FavoriteBookGridAdapter;
import com.quarivio.client.shaishufang.personal.entity.RemoveFavoriteResult;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeleteFavoriteBookActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.deleteFavoriteLayout)
    LinearLayout deleteFavoriteLayout;

    /**
     * The two lists below are handed to this adapter, so they are changed in place and never
     * reassigned.
     */
    private FavoriteBookGridAdapter bookAdapter;
    private ArrayList<BookModel> books = new ArrayList<>();
    private ArrayList<BookModel> selectedBooks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_delete_favorite_book);
        ButterKnife.bind(this);
        // The adapter is attached before loading starts, so onNext can notify it.
        setupRecyclerView();
        loadFavoriteBooks();
    }

    private void setupRecyclerView() {
        bookAdapter = new FavoriteBookGridAdapter(mContext, books, selectedBooks);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(mContext, 3));
        recyclerView.setAdapter(bookAdapter);
    }

    private void loadFavoriteBooks() {
        // Falls back to an empty uid if none is stored.
        String uid = PreferenceUtils.getString(PreferenceKey.UID, "");
        ApiServiceHolder.getService().getFavoriteBooks(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<FavoriteBookResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showError(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<FavoriteBookResult> favoriteBookResultHttpResult) {
                        // The contents are replaced instead of the list itself, because the
                        // adapter holds this same instance.
                        books.clear();
                        books.addAll(favoriteBookResultHttpResult.getResult().getBooks());
                        bookAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void removeFavoriteBooks(String bids) {
        ApiServiceHolder.getService().removeFavoriteBook(bids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<RemoveFavoriteResult>>() {
                    @Override
                    public void onCompleted() {
                        // Posted on completion, which comes after onNext has cleared the selection
                        // and started the reload.
                        EventBus.getDefault().post(new RefreshEvent(3));
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showError(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<RemoveFavoriteResult> removeFavoriteResultHttpResult) {
                        // Clearing before the reload drops selections that point at the removed
                        // books.
                        selectedBooks.clear();
                        loadFavoriteBooks();
                    }
                });
    }

    @OnClick(R.id.deleteFavoriteLayout)
    public void onClick() {
        // An empty selection only shows a toast and sends nothing.
        if (selectedBooks.size() < 1) {
            ToastUtils.showToast("您还未选择图书");
        } else {
            final ConfirmPopupWindow popupWindow = new ConfirmPopupWindow(mContext);
            popupWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                @Override
                public void onConfirm(ConfirmPopupWindow window) {
                    popupWindow.dismiss();
                    // Example: bids 12 and 34 build "12,34,", and removing the last character
                    // leaves "12,34". The size check guarantees at least one entry, so there is
                    // always a trailing comma to remove.
                    StringBuilder sb = new StringBuilder();
                    for (BookModel b : selectedBooks) {
                        sb.append(b.getBid()).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    removeFavoriteBooks(sb.toString());
                }

                @Override
                public void onCancel(ConfirmPopupWindow window) {
                    popupWindow.dismiss();
                }
            });
            // The message includes the number of selected books, and the popup is anchored to the
            // grid.
            popupWindow.showWithMessage(recyclerView, "把这" + selectedBooks.size() + "本书籍移出我的最爱书架？");
        }
    }
}
