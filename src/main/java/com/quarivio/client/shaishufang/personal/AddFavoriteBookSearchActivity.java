/*
 * Lets the user search books by keyword, pick some from a paged three-column grid, and add them to
 * the favorites shelf. onCreate loads the saved search history and sends the id "-1" to the add
 * endpoint, which only asks how many more books the shelf can take; that count caps how many grid
 * items the adapter lets the user select. A search resets paging, puts the keyword at the front of
 * the history and loads page 1, and scrolling to the last item loads the next page while hasMore
 * is true and no request is running. Adding sends the selected bids joined by commas, then a popup
 * offers going home or reloading the results and the remaining count.
 */
package com.quarivio.client.shaishufang.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.NetworkReceiver;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.adapter.FavoriteBookGridAdapter;
import com.quarivio.client.shaishufang.personal.entity.AddFavoriteResult;
import com.quarivio.client.shaishufang.personal.entity.LoverSearchResult;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddFavoriteBookSearchActivity extends BaseActivity {

    @BindView(R.id.customerSearchTitle)
    CustomerSearchTitle customerSearchTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.undoSelectLayout)
    LinearLayout undoSelectLayout;
    @BindView(R.id.addToFavoriteLayout)
    LinearLayout addToFavoriteLayout;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.historyLinearLayout)
    LinearLayout historyLinearLayout;
    @BindView(R.id.historyFlexboxLayout)
    FlexboxLayout historyFlexboxLayout;
    @BindView(R.id.clearhistoryImageView)
    ImageView clearhistoryImageView;

    /**
     * Page size sent with each search; a reply with fewer than 15 books tells handleSearchResult
     * that no further page exists.
     */
    private final int pageSize = 15;
    /**
     * 1-based page index: reset to 1 by a new search and by continuing after an add, raised by one
     * by the scroll listener.
     */
    private int page = 1;
    private FavoriteBookGridAdapter adapter;
    /**
     * Results from every loaded page, passed to the adapter in setupViews, so each change here is
     * followed by a notify call.
     */
    private ArrayList<BookModel> books = new ArrayList<BookModel>();
    /**
     * Books the user has ticked, also passed to the adapter; onClick turns them into the
     * comma-joined id string.
     */
    private ArrayList<BookModel> selectedBooks = new ArrayList<BookModel>();
    /**
     * Cleared once a short page arrives and set again by every reset, so scrolling stops
     * requesting pages past the end.
     */
    private boolean hasMore = true;
    /**
     * True while a search request runs; the scroll listener checks it so repeated scroll events do
     * not request the same page twice.
     */
    private boolean isLoading = false;
    private String keyword="";
    /**
     * Books the shelf can still accept, as last reported by the server; set to 0 when the server
     * rejects an add as over the limit.
     */
    private int remain = 10;
    /**
     * Recent keywords, newest first; written back in onDestroy and right away when the user clears
     * them.
     */
    public ArrayList<String> searchHistory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favorite_book_search);
        ButterKnife.bind(this);
        searchHistory = CommonUtils.getHistory(6);
        setupViews();
        // "-1" is a capacity query, not an add: handleAddResult reads the remaining count from its
        // reply.
        addFavoriteBooks("-1");
    }

    private void setupViews(){
        loadingLayout.setEmptyImage(R.mipmap.icon_search_empty);
        loadingLayout.setEmptyText("没有符合条件的搜索结果");
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // Reload repeats the request for the current keyword and page.
                loadSearchResults();
            }
        });

        customerSearchTitle.setOnSearchListener(new CustomerSearchTitle.OnSearchListener() {
            @Override
            public void onSearch(String content) {
                //网络请求
                keyword=content;
                // Paging and the grid are reset before loading so results of the previous keyword
                // are not mixed with the new ones.
                page = 1;
                hasMore = true;
                books.clear();
                adapter.notifyDataSetChanged();
                saveKeyword();
                // Redraws the tags with the new keyword first, though loadSearchResults hides the
                // panel again right after.
                showHistory();
                loadSearchResults();

            }
        });

        customerSearchTitle.setOnCancelListener(new CustomerSearchTitle.OnCancelListener() {
            @Override
            public void onCancel() {

                // Setting Success removes any empty or error screen so the history panel is not
                // covered.
                historyLinearLayout.setVisibility(View.VISIBLE);
                loadingLayout.setStatus(LoadingLayout.Success);
            }
        });

        adapter = new FavoriteBookGridAdapter(mContext,books,selectedBooks);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(mContext,3));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取滚动到底的位置
                int lastPosition = ((GridLayoutManager)recyclerView.getLayoutManager()
                ).findLastVisibleItemPosition();

                // Next page only when the last visible item is the last loaded book, more pages
                // may exist, and no request is running.
                if(lastPosition == books.size() - 1 && hasMore && !isLoading){
                    page++;
                    loadSearchResults();
                }

            }
        });
        clearhistoryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否删除所有的搜索历史？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The empty list is saved at once rather than waiting for onDestroy.
                        searchHistory.clear();
                        CommonUtils.saveHistory(6,searchHistory);
                        historyLinearLayout.setVisibility(View.GONE);
                    }
                });
                builder.create().show();

            }
        });
        showHistory();
    }

    /**
     * Rebuilds the history tags in list order and hides the panel when there are none;
     * removeAllViews first keeps tags from piling up over repeated calls.
     */
    private void showHistory(){
        //历史标签
        if (searchHistory.size() <= 0) {
            historyLinearLayout.setVisibility(View.GONE);
        } else {
            historyLinearLayout.setVisibility(View.VISIBLE);
            historyFlexboxLayout.removeAllViews();
            for (int i = 0; i < searchHistory.size(); i++) {
                historyFlexboxLayout.addView(createHistoryView(i, searchHistory));
            }
        }
    }
    /**
     * Builds one keyword tag for the flexbox; clicking it sets keyword and passes it to the search
     * title through setTextAndSearch.
     */
    private TextView createHistoryView(final int index, final List<String> history) {
        TextView historyView = new TextView(this);
        historyView.setGravity(Gravity.CENTER);
        historyView.setText(history.get(index));
        historyView.setTextSize(14);
        historyView.setLines(1);
        historyView.setTextColor(getResources().getColor(R.color.textTitle));
        //兼容安卓版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            historyView.setBackground(getResources().getDrawable(R.drawable.bg_search_history_checkbox));
        }
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = history.get(index);

                customerSearchTitle.setTextAndSearch(keyword);

            }
        });
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 15dp top and left margins space the tags; right and bottom stay 0 because the next tag's
        // margin supplies the gap.
        int margin = DisplayUtil.dp2px(this, 15.0f);
        params.setMargins(margin, margin, 0, 0);
        historyView.setLayoutParams(params);
        return historyView;
    }
    /**
     * Moves keyword to the front: the loop removes its existing entry, and when ten or more
     * entries remain the one at index 9 is dropped before the new keyword goes in at index 0.
     * Example: 10 entries and a new keyword become 9, then 10 again.
     */
    private void saveKeyword() {
        for (int k = 0; k < searchHistory.size(); k++) {
            if (keyword.equals(searchHistory.get(k))) {
                searchHistory.remove(k);
            }
        }
        //最多保存10条记录
        if (searchHistory.size() >= 10) {
            searchHistory.remove(9);
        }
        searchHistory.add(0, keyword);
    }


    /**
     * Requests the current page for keyword; page and size go as strings, and bindToLifecycle ties
     * the request to the activity's lifecycle.
     */
    private void loadSearchResults(){
        isLoading = true;
        historyLinearLayout.setVisibility(View.GONE);
        ApiServiceHolder.getService().searchLovers(keyword, ""+page, pageSize+"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<LoverSearchResult>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<LoverSearchResult>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only page 1 shows the full-screen loading state, so later pages append
                        // without covering the loaded grid.
                        if(page == 1) {
                            loadingLayout.setStatus(LoadingLayout.Loading);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        isLoading = false;
                        // The state depends on all loaded books, not just this page: any books
                        // give Success, none give Empty.
                        if(books.size() > 0){
                            loadingLayout.setStatus(LoadingLayout.Success);
                        }
                        else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        // Checked in order: no connection, then an ApiException, then any other
                        // error whose message lacks one host text, which keeps the grid and shows
                        // the message as a tip; an error whose message contains that text changes
                        // no state.
                        if(!NetworkReceiver.isConnected()){
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        }
                        else if(e instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        }
                        else if (e.getMessage() == null || !e.getMessage().contains("booksite.example")){
                            loadingLayout.setStatus(LoadingLayout.Success);
                            mUpdatePopupWindow.showTip(customerSearchTitle, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(HttpResult<LoverSearchResult> response) {
                        handleSearchResult(response);
                    }
                });
    }

    /**
     * Appends one page of results; a page shorter than pageSize ends paging, e.g. pages of 15, 15
     * and 7 set hasMore false on the third. A null book list changes nothing and leaves hasMore as
     * it was.
     */
    private void handleSearchResult(HttpResult<LoverSearchResult> response){

        LoverSearchResult result = response.getResult();
        List<BookModel> newBooks = result.getBooks();
        if(newBooks != null) {
            if(newBooks.size() < pageSize){
                hasMore = false;
            }
            books.addAll(newBooks);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Undo clears the selection; add needs at least one selected book and sends their bids joined
     * by commas.
     */
    @OnClick({R.id.undoSelectLayout, R.id.addToFavoriteLayout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.undoSelectLayout:
                selectedBooks.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.addToFavoriteLayout:
                if(selectedBooks.size() < 1) {
                    ToastUtils.showToast("您还未选择图书");
                    break;
                }
                StringBuilder bids = new StringBuilder();
                for (BookModel book : selectedBooks) {
                    bids.append(book.getBid()).append(",");
                }
                // Reached only after the empty check, so the builder always ends in a comma and
                // dropping the last char turns "a,b," into "a,b".
                bids.deleteCharAt(bids.length()-1);

                addFavoriteBooks(bids.toString());
                break;
        }
    }

    /**
     * Sends ids to the add endpoint, where "-1" asks only for the remaining capacity; bookIds is
     * passed on so handleAddResult can tell the two kinds of reply apart.
     */
    private void addFavoriteBooks(final String bookIds){
        //bid等于-1为获取可放入最爱书架的图书数量
        ApiServiceHolder.getService().addFavoriteBook(bookIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<AddFavoriteResult>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<AddFavoriteResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The server's exact over-limit message marks the shelf full: remain drops
                        // to 0 so the adapter allows no more selections; any other error shows its
                        // message as is.
                        if("我的最爱书架至多可放入10本书, 已超出1本".equals(e.getMessage())) {

                            remain = 0;
                            adapter.setMaxSelectCount(remain);
                            mUpdatePopupWindow.showTip(customerSearchTitle, "最爱书架已满");
                        }
                        else {
                            mUpdatePopupWindow.showTip(customerSearchTitle, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(HttpResult<AddFavoriteResult> response) {
                        handleAddResult(response, bookIds);
                    }
                });
    }

    /**
     * For "-1" stores the reported capacity in the adapter; otherwise the add succeeded and a
     * popup reports it.
     */
    private void handleAddResult(HttpResult<AddFavoriteResult> response, String bookIds) {
        AddFavoriteResult result = response.getResult();
        //获取可放入图书的总数
        if (bookIds.equals("-1")) {

            remain = result.getRemain();
            adapter.setMaxSelectCount(remain);
        }
        //放入图书成功
        else {
            // The grid is not notified here; onCancel's notify redraws it, and onConfirm leaves
            // the screen.
            selectedBooks.clear();
            //添加成功提醒
            final ConfirmPopupWindow window = new ConfirmPopupWindow(mContext);
            window.setConfirmText("返回主页");
            window.setCancelText("继续挑书");
            window.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                @Override
                public void onConfirm(ConfirmPopupWindow popupWindow) {
                    window.dismiss();
                    startActivity(new Intent(mContext, SSFMainActivity.class));
                    finish();
                }

                @Override
                public void onCancel(ConfirmPopupWindow popupWindow) {
                    window.dismiss();
                    //重新请求图书
                    books.clear();
                    page = 1;
                    hasMore = true;
                    adapter.notifyDataSetChanged();
                    loadSearchResults();
                    //重新请求可选书数量
                    addFavoriteBooks("-1");
                }
            });
            StringBuilder message = new StringBuilder();
            // Reports the added total and the server's new remaining count, e.g. total 3 and
            // remain 7.
            message.append("已将").append(result.getTotal()).append("本书放入最爱书架，");
            message.append("还可以放入").append(result.getRemain()).append("本");
            window.showWithMessage(recyclerView, message.toString());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the history when the screen is destroyed so searches made here are kept.
        CommonUtils.saveHistory(6,searchHistory);
    }
}
