/*
 * Searches study rooms and users by keyword and shows paged results in a grid, together with a
 * stored search history. The history is loaded from CommonUtils key 2 on create, moved or added to
 * the front on each search, redrawn as tappable tags, and written back when cleared or on destroy.
 * Three toggle tabs choose the search type. New searches, tab switches, pull-to-refresh and reload
 * all reset to page 1 and call loadSearchResults, while scrolling to the end requests the next
 * page. The fields pageIndex, hasMore, isLoading and users carry the paging state across all these
 * paths.
 */
package com.quarivio.client.shaishufang.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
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
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.adapter.UserGridAdapter;
import com.quarivio.client.shaishufang.social.entity.SearchStudyResult;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudySearchActivity extends BaseActivity {

    @BindView(R.id.customerSearchTitle)
    CustomerSearchTitle customerSearchTitle;
    @BindView(R.id.historyFlexboxLayout)
    FlexboxLayout historyFlexboxLayout;
    @BindView(R.id.clearhistoryImageView)
    ImageView clearhistoryImageView;
    @BindView(R.id.historyLinearLayout)
    LinearLayout historyLinearLayout;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.searchAllTextView)
    TextView searchAllTextView;
    @BindView(R.id.searchStudyTextView)
    TextView searchStudyTextView;
    @BindView(R.id.searchUserTextView)
    TextView searchUserTextView;

    private Animation exitAnimation;
    private Animation enterAnimation;


    /**
     * Request parameter key for the keyword: "all", "storename" or "username", matching the tab
     * that was selected when the search started.
     */
    private String searchType = "all"; // 默认搜索
    /**
     * Current search text; tab switches start a request only when it is non-empty.
     */
    private String keyword = "";
    /**
     * 1-based page number: reset to 1 for a fresh search, raised by scrolling, lowered again on a
     * failed later page.
     */
    private int pageIndex = 1;
    private final int pageSize = 15;
    /**
     * Cleared when a page returns fewer than pageSize items, which stops scroll paging until the
     * next reset.
     */
    private boolean hasMore = true;
    /**
     * True while a request is in flight so scrolling cannot stack page requests; cleared in both
     * onCompleted and onError.
     */
    private boolean isLoading = false;
    /**
     * Previous request, unsubscribed before each new one so a slower, older response cannot be
     * appended to newer results.
     */
    private Subscription searchSubscription;
    /**
     * Same list instance the UserGridAdapter shows; it is changed in place and the adapter is
     * notified afterwards.
     */
    private List<SearchStudyResult.UsersBean> users = new ArrayList<>();
    /**
     * Newest first; saveKeyword keeps it near ten entries.
     */
    public ArrayList<String> searchHistory = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_search);
        ButterKnife.bind(this);
        // History is read from CommonUtils under key 2, the same key used by both saveHistory
        // calls.
        searchHistory = CommonUtils.getHistory(2);
        initViews();
    }

    private void initViews() {
        // The All tab starts selected, matching the default searchType.
        searchAllTextView.setSelected(true);
        searchStudyTextView.setSelected(false);
        searchUserTextView.setSelected(false);

        loadingLayout.setEmptyImage(R.mipmap.icon_search_empty);
        loadingLayout.setEmptyText("没有符合条件的搜索结果");

        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // Reload and refresh keep the current list; handleSearchResult clears it when the
                // page-1 response arrives.
                pageIndex = 1;
                hasMore = true;
                loadSearchResults();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                hasMore = true;
                loadSearchResults();
            }
        });

        enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.aaa);
        exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bbb);
        customerSearchTitle.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing only updates keyword; a request starts from the search action, a history
                // tag or a tab switch.
                keyword = s.toString();
                if (keyword.length() > 0) {
                }
            }
        });
        customerSearchTitle.setOnSearchListener(new CustomerSearchTitle.OnSearchListener() {
            @Override
            public void onSearch(String title) {
                keyword = title;
                // The type is read from the tab selection at search time, e.g. with the user tab
                // selected it becomes "username".
                searchType = searchStudyTextView.isSelected() ? "storename"
                        : searchUserTextView.isSelected() ? "username" : "all";
                // Old results and paging are reset before the keyword is saved to history and the
                // request is made.
                users.clear();
                pageIndex = 1;
                hasMore = true;
                saveKeyword();  // 保存搜索历史记录
                refreshHistoryTags();
                loadSearchResults();
                // The spinner is turned on by hand because this refresh did not start from a pull
                // gesture.
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        customerSearchTitle.setOnCancelListener(new CustomerSearchTitle.OnCancelListener() {
            @Override
            public void onCancel() {
                // Cancel brings the history back and sets the loading layout to Success, hiding
                // any empty or error view, and clears the keyword.
                historyLinearLayout.setVisibility(View.VISIBLE);
                loadingLayout.setStatus(LoadingLayout.Success);
                keyword = "";
            }
        });
        gridView.setAdapter(new UserGridAdapter(mContext, users));
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstVisibleItem = 0;
            int lastVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A change of scroll state while the grid is scrolled to its end asks for the next
                // page. Example: 15 items, first visible 9 and 6 visible gives 15 == 15, so page 2
                // loads if hasMore is true and no request is running.
                if (lastVisibleItem == users.size()) {
                    if (hasMore && !isLoading) {
                        pageIndex++;
                        loadSearchResults();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                // Exclusive end of the visible range, compared with users.size() above.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });
        refreshHistoryTags();
    }


    private void refreshHistoryTags() {
        // The whole history block is hidden when there is nothing to show.
        if (searchHistory.size() <= 0) {
            historyLinearLayout.setVisibility(View.GONE);

        } else {
            historyLinearLayout.setVisibility(View.VISIBLE);
            // Tags are rebuilt from scratch so their order follows the list after saveKeyword
            // moves an entry to the front.
            historyFlexboxLayout.removeAllViews();
            for (int i = 0; i < searchHistory.size(); i++) {
                historyFlexboxLayout.addView(createHistoryTag(i, searchHistory));
            }
        }
    }

    /*
   * 程序代码生成历史标签
   * @param position 标签位置
   * */
    private TextView createHistoryTag(final int position, final List<String> history) {
        // Each tag is a one-line centered TextView; its background is set only on API 16 and
        // above, where View.setBackground exists.
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(history.get(position));
        textView.setTextSize(14);
        textView.setLines(1);
        textView.setTextColor(getResources().getColor(R.color.textTitle));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(getResources().getDrawable(R.drawable.bg_search_history_checkbox));
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the tag is built, which is why refreshHistoryTags
                // recreates every tag after the list changes.
                keyword = history.get(position);
                customerSearchTitle.setTextAndSearch(keyword);
            }
        });
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // A 15dp left and top margin, with none on the right or bottom, spaces the tags as the
        // flex layout wraps them.
        int dimension = DisplayUtil.dp2px(this, 15);
        layoutParams.setMargins(dimension, dimension, 0, 0);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /*
   * 保存搜索关键字
   * */
    private void saveKeyword() {
        // Drops earlier matching entries so the keyword moves to the front instead of appearing
        // twice.
        for (int i = 0; i < searchHistory.size(); i++) {
            if (keyword.equals(searchHistory.get(i))) {
                searchHistory.remove(i);
            }
        }
        // At ten or more entries, index 9 is dropped before inserting, e.g. 10 entries become 9
        // and then 10 again after the insert.
        if (searchHistory.size() >= 10) {
            searchHistory.remove(9);
        }
        // The newest keyword goes first, which is the order the tags are drawn in.
        searchHistory.add(0, keyword);
    }

    @OnClick({R.id.clearhistoryImageView, R.id.searchAllTextView, R.id.searchStudyTextView, R.id.searchUserTextView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clearhistoryImageView:
                // Clearing asks for confirmation; only the positive button empties the history.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否删除所有的搜索历史？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        searchHistory.clear();
                        // The empty history is saved straight away instead of waiting for
                        // onDestroy.
                        CommonUtils.saveHistory(2, searchHistory);
                        historyLinearLayout.setVisibility(View.GONE);
                    }
                });
                builder.create().show();
                break;
            case R.id.searchAllTextView:
                // A tap on an already selected tab does nothing. Otherwise the tap leaves only
                // this tab selected and, if a keyword exists, restarts the search at page 1 with
                // the new type. Without a keyword only the selection changes, and onSearch reads
                // it later.
                if (!searchAllTextView.isSelected()) {
                    searchAllTextView.setSelected(true);
                    searchStudyTextView.setSelected(false);
                    searchUserTextView.setSelected(false);
                    if (!TextUtils.isEmpty(keyword)) {
                        searchType = "all";
                        pageIndex = 1;
                        hasMore = true;
                        users.clear();
                        loadSearchResults();
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
                break;
            case R.id.searchStudyTextView:
                if (!searchStudyTextView.isSelected()) {
                    searchAllTextView.setSelected(false);
                    searchStudyTextView.setSelected(true);
                    searchUserTextView.setSelected(false);
                    if (!TextUtils.isEmpty(keyword)) {
                        searchType = "storename";
                        users.clear();
                        pageIndex = 1;
                        hasMore = true;
                        loadSearchResults();
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
                break;
            case R.id.searchUserTextView:
                if (!searchUserTextView.isSelected()) {
                    searchAllTextView.setSelected(false);
                    searchStudyTextView.setSelected(false);
                    searchUserTextView.setSelected(true);
                    if (!TextUtils.isEmpty(keyword)) {
                        searchType = "username";
                        users.clear();
                        pageIndex = 1;
                        hasMore = true;
                        loadSearchResults();
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
                break;
        }
    }

    public void loadSearchResults() {
        // Any request hides the history block.
        historyLinearLayout.setVisibility(View.GONE);
        isLoading = true;
        ArrayMap<String, String> params = new ArrayMap<>();
        // The keyword is sent under the key named by searchType, e.g. {"username": "abc",
        // "page_index": "2", "page_size": "15"}.
        params.put(searchType, keyword);
        params.put("page_index", pageIndex + "");
        params.put("page_size", pageSize + "");
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        searchSubscription = ApiServiceHolder.getService().searchStudyRoom(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SearchStudyResult>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The full loading view appears only for page 1; later pages load behind
                        // the existing grid.
                        if (pageIndex == 1) {
                            loadingLayout.setStatus(LoadingLayout.Loading);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Success or Empty is chosen from the whole accumulated list, so a later
                        // page with zero items still shows Success.
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        if (users.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        // Undoes the scroll increment so the next attempt fetches the same page;
                        // page 1 stays at 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // Offline errors show status 3 and API errors status 2; other errors whose
                        // message lacks the host name keep the grid and show the message in a
                        // popup, and the rest show status 2.
                        if(!NetworkReceiver.isConnected()){
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else if (e instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        } else if (e.getMessage() != null && !e.getMessage().contains("bookapp.example")) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                            mUpdatePopupWindow.showMessage(customerSearchTitle, e.getMessage());
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<SearchStudyResult> monthResultHttpResult) {
                        handleSearchResult(monthResultHttpResult);
                    }

                    public void handleSearchResult(HttpResult<SearchStudyResult> searchStudyResultHttpResult) {
                        SearchStudyResult result = searchStudyResultHttpResult.getResult();
                        List<SearchStudyResult.UsersBean> usersBeanList = result.getUsers();
                        // Page 1 replaces the list and later pages append to it.
                        if (pageIndex == 1) {
                            users.clear();
                        }
                        users.addAll(usersBeanList);
                        ((UserGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
                        // A short page means the end of the results: with 15 requested and 7
                        // returned, hasMore becomes false. Exactly 15 keeps paging, and the next
                        // page may come back empty.
                        if (usersBeanList.size() < pageSize) {
                            hasMore = false;
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The history is written back when the activity is destroyed, so every search made in this
        // session is kept.
        CommonUtils.saveHistory(2, searchHistory);
    }
}
