/*
 * Search screen with two tabs: one searches the user's study books, the other the whole catalogue.
 * Results page into a 3-column grid with scroll-triggered loading. Every new query (a search, a
 * reload, or a tab switch with a keyword) first resets page, hasMore and bookList. It then calls
 * searchStudyBooks or searchAllBooks, which append each page to bookList and clear hasMore when a
 * page comes back short. The scroll listener advances page, and loadingMore keeps it from starting
 * a second request while one is running. Recent keywords are loaded from CommonUtils history slot
 * 1 in onCreate, shown as chips, and saved back when cleared or in onDestroy.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.ScanBookAndStudyActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchAllBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchStudyBookResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainSearchActivity extends BaseActivity {

    @BindView(R.id.customerSearchTitle)
    CustomerSearchTitle customerSearchTitle;
    @BindView(R.id.studyBookTextView)
    TextView studyBookTextView;
    @BindView(R.id.allBookTextView)
    TextView allBookTextView;
    @BindView(R.id.scanLayout)
    LinearLayout scanLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;

    @BindView(R.id.historyLinearLayout)
    LinearLayout historyLinearLayout;
    @BindView(R.id.historyFlexboxLayout)
    FlexboxLayout historyFlexboxLayout;
    @BindView(R.id.clearhistoryImageView)
    ImageView clearhistoryImageView;

    /**
     * Backing list shared with the adapter. It is appended to by search results and cleared at
     * each new query, each time followed by notifyDataSetChanged.
     */
    private ArrayList<BookModel> bookList = new ArrayList<>();
    private MainSearchAdapter adapter;
    /**
     * Most recent keyword first, with at most 10 entries after addToHistory. It is replaced in
     * onCreate by the stored history.
     */
    public ArrayList<String> historyKeywords = new ArrayList<>();
    /**
     * 1-based page number sent to both endpoints as a string. It is reset to 1 on every new query.
     */
    private int page = 1;
    private final int pageSize = 15;
    /**
     * Set false when a page returns fewer than pageSize books. That stops scroll loading until the
     * next new query sets it true again.
     */
    private boolean hasMore = true;
    /**
     * Set before a scroll-triggered request and cleared in onCompleted or onError. This stops the
     * listener from requesting further pages while one is in flight.
     */
    private boolean loadingMore = false;
    /**
     * Current query text. Empty means no active query, so tab switches then only change the tab
     * and do not search.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        // History must be loaded before setupViews, because its last step renders the chips from
        // historyKeywords.
        historyKeywords = CommonUtils.getHistory(1);
        setupViews();
    }

    private void setupViews() {
        loadingLayout.setEmptyImage(R.mipmap.icon_search_empty);
        loadingLayout.setEmptyText("没有符合条件的搜索结果");
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // Reload repeats the current keyword from page 1 against whichever tab is
                // selected.
                page = 1;
                hasMore = true;
                bookList.clear();
                adapter.notifyDataSetChanged();
                if (studyBookTextView.isSelected()) {
                    searchStudyBooks(keyword);
                } else {
                    searchAllBooks(keyword);
                }
            }
        });
        customerSearchTitle.setOnSearchListener(new CustomerSearchTitle.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                // The field is updated first because addToHistory, reload and the scroll listener
                // all read the field, not this parameter.
                MainSearchActivity.this.keyword = keyword;
                page = 1;
                hasMore = true;
                bookList.clear();
                adapter.notifyDataSetChanged();
                // Moves this keyword to the front of the history. For example, [a, b] with keyword
                // b becomes [b, a] before the chips are rebuilt.
                addToHistory();
                refreshHistoryViews();
                if (studyBookTextView.isSelected()) {
                    searchStudyBooks(MainSearchActivity.this.keyword);
                } else {
                    searchAllBooks(MainSearchActivity.this.keyword);
                }
            }
        });
        customerSearchTitle.setOnCancelListener(new CustomerSearchTitle.OnCancelListener() {
            @Override
            public void onCancel() {
                // Cancel shows the history again and empties keyword. bookList keeps whatever was
                // loaded.
                historyLinearLayout.setVisibility(View.VISIBLE);
                loadingLayout.setStatus(LoadingLayout.Success);
                keyword = "";
            }
        });
        // The study tab starts selected, so a first search goes to searchStudyBooks.
        studyBookTextView.setSelected(true);
        allBookTextView.setSelected(false);
        adapter = new MainSearchAdapter(mContext, bookList);
        adapter.setOnItemClickListener(new MainSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions outside bookList, for example a click that arrives after the
                // list was cleared for a new query.
                if (position > -1 && position < bookList.size()) {
                    Intent intent = new Intent(mContext, BookDetailActivity.class);
                    intent.putExtra("bid", bookList.get(position).getBid());
                    startActivity(intent);
                }
            }
        });
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(mContext, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast depends on the grid manager set above being a LinearLayoutManager
                // subtype.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Request the next page shortly before the end of the list is reached
                if (lastVisibleItem == bookList.size() - 4) {
                    if (hasMore && !loadingMore) {
                        // loadingMore is set before page is advanced, so further scroll callbacks
                        // during the request skip this block.
                        loadingMore = true;
                        page += 1;
                        if (studyBookTextView.isSelected()) {
                            searchStudyBooks(keyword);
                        } else {
                            searchAllBooks(keyword);
                        }
                    }
                }
            }
        });
        refreshHistoryViews();
    }

    private void refreshHistoryViews() {
        // An empty history hides the whole section. Otherwise all chips are rebuilt from scratch,
        // so the flexbox always matches historyKeywords.
        if (historyKeywords.size() <= 0) {
            historyLinearLayout.setVisibility(View.GONE);
        } else {
            historyLinearLayout.setVisibility(View.VISIBLE);
            historyFlexboxLayout.removeAllViews();
            for (int i = 0; i < historyKeywords.size(); i++) {
                historyFlexboxLayout.addView(createHistoryView(i, historyKeywords));
            }
        }
    }

    /**
     * Builds one history chip. The click handler reads keywords.get(index) when clicked, so it
     * uses the list's contents at click time, not at creation.
     */
    private TextView createHistoryView(final int index, final List<String> keywords) {
        TextView historyView = new TextView(this);
        historyView.setGravity(Gravity.CENTER);
        historyView.setText(keywords.get(index));
        historyView.setTextSize(14);
        historyView.setLines(1);
        historyView.setTextColor(getResources().getColor(R.color.textTitle));
        // setBackground exists only from API 16. On older devices the chip keeps its default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            historyView.setBackground(getResources().getDrawable(R.drawable.bg_search_history_checkbox));
        }
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyword = keywords.get(index);
                customerSearchTitle.setTextAndSearch(keyword);
            }
        });
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // 15 dp is converted to pixels and applied to the top and left, spacing the chips as the
        // flexbox wraps them.
        final int margin = DisplayUtil.dp2px(this, 15);
        params.setMargins(margin, margin, 0, 0);
        historyView.setLayoutParams(params);
        return historyView;
    }

    private void addToHistory() {
        // Removes entries equal to keyword before reinserting it at the front.
        for (int i = 0; i < historyKeywords.size(); i++) {
            if (keyword.equals(historyKeywords.get(i))) {
                historyKeywords.remove(i);
            }
        }
        // Drops the entry at index 9 when the list is full. For example, 10 entries plus a new
        // keyword becomes 9 then 10 again, with the new keyword at index 0.
        if (historyKeywords.size() >= 10) {
            historyKeywords.remove(9);
        }
        historyKeywords.add(0, keyword);
    }

    @OnClick({R.id.studyBookTextView, R.id.allBookTextView, R.id.scanLayout, R.id.clearhistoryImageView})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allBookTextView:
                // A tap on the already selected tab does nothing. Switching tabs changes the hint,
                // and reruns the search from page 1 only when a keyword exists.
                if (!allBookTextView.isSelected()) {
                    customerSearchTitle.setSearchHint("输入书名、ISBN");
                    allBookTextView.setSelected(true);
                    studyBookTextView.setSelected(false);
                    if (!TextUtils.isEmpty(keyword)) {
                        page = 1;
                        hasMore = true;
                        bookList.clear();
                        adapter.notifyDataSetChanged();
                        searchAllBooks(keyword);
                    }
                }
                break;
            case R.id.studyBookTextView:
                if (!studyBookTextView.isSelected()) {
                    customerSearchTitle.setSearchHint("输入书名、作者、ISBN");
                    studyBookTextView.setSelected(true);
                    allBookTextView.setSelected(false);
                    if (!TextUtils.isEmpty(keyword)) {
                        page = 1;
                        hasMore = true;
                        bookList.clear();
                        adapter.notifyDataSetChanged();
                        searchStudyBooks(keyword);
                    }
                }
                break;
            case R.id.scanLayout:
                Intent intent = new Intent(mContext, ScanBookAndStudyActivity.class);
                intent.putExtra("PageType", 2);
                startActivity(intent);
                break;
            case R.id.clearhistoryImageView:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否删除所有的搜索历史？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Confirming clears the list in memory and saves the empty list at once, so the
                // deletion is stored without waiting for onDestroy.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        historyKeywords.clear();
                        CommonUtils.saveHistory(1, historyKeywords);
                        historyLinearLayout.setVisibility(View.GONE);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }
    }

    /**
     * Requests the current page of the whole catalogue for keyword and hides the history section.
     * The subscription is composed with bindToLifecycle from the activity base class, and results
     * are delivered on the main thread.
     */
    public void searchAllBooks(String keyword) {
        historyLinearLayout.setVisibility(View.GONE);
        ApiServiceHolder
                .getService()
                .searchBooks(keyword, page + "", pageSize + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SearchAllBookResult>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only the first page shows the full loading state. Later pages load while
                        // the existing results stay visible.
                        if (page == 1) {
                            loadingLayout.setStatus(LoadingLayout.Loading);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        loadingMore = false;
                        // The status reflects the accumulated list. If earlier pages had books, a
                        // later empty page still shows Success.
                        if (bookList.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingMore = false;
                        // Errors are handled in order: no network, then ApiException, then any
                        // other error whose message is empty or lacks a fixed substring, which
                        // shows Success plus a popup with the message. Errors whose message
                        // contains that substring leave the status unchanged.
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else if (e instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        } else if (TextUtils.isEmpty(e.getMessage()) || !e.getMessage().contains("booknook.example")) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                            mUpdatePopupWindow.showMessage(customerSearchTitle, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(HttpResult<SearchAllBookResult> searchAllBookResult) {
                        handleResult(searchAllBookResult);
                    }

                    public void handleResult(HttpResult<SearchAllBookResult> searchAllBookResult) {
                        SearchAllBookResult searchAllBookModel = searchAllBookResult.getResult();
                        bookList.addAll(searchAllBookModel.getBooks());
                        adapter.notifyDataSetChanged();
                        // A short page means the end was reached. For example, 7 of 15 sets
                        // hasMore false, while exactly 15 keeps paging on.
                        if (searchAllBookModel.getBooks().size() < pageSize) {
                            hasMore = false;
                        }
                    }
                });
    }

    /**
     * Same flow and error handling as searchAllBooks. It also sends the UID stored in preferences,
     * or an empty string when none is stored.
     */
    public void searchStudyBooks(String keyword) {
        historyLinearLayout.setVisibility(View.GONE);
        String uid = PreferenceUtils.getString2(PreferenceKey.UID, "");
        ApiServiceHolder
                .getService()
                .searchStudyBooks(uid, keyword, page + "", pageSize + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SearchStudyBookResult>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (page == 1) {
                            loadingLayout.setStatus(LoadingLayout.Loading);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        loadingMore = false;
                        if (bookList.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingMore = false;
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else if (e instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        } else {
                            if (TextUtils.isEmpty(e.getMessage()) || !e.getMessage().contains("booknook.example")) {
                                loadingLayout.setStatus(LoadingLayout.Success);
                                mUpdatePopupWindow.showMessage(customerSearchTitle, e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onNext(HttpResult<SearchStudyBookResult> searchStudyBookResult) {
                        handleResult(searchStudyBookResult);
                    }

                    public void handleResult(HttpResult<SearchStudyBookResult> searchStudyBookResult) {
                        SearchStudyBookResult searchStudyBookModel = searchStudyBookResult.getResult();
                        bookList.addAll(searchStudyBookModel.getBooks());
                        adapter.notifyDataSetChanged();
                        // The same short-page rule as the catalogue search: fewer than 15 books
                        // ends paging for this query.
                        if (searchStudyBookModel.getBooks().size() < pageSize) {
                            hasMore = false;
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the save point for keywords added during the visit. A cleared history was
        // already saved by the dialog.
        CommonUtils.saveHistory(1, historyKeywords);
    }

}
