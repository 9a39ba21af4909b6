/*
 * Searches one user's books by keyword and shows the results as a three-column grid with paging
 * and a tappable search history. A search from the title bar resets paging, clears the shared
 * list, moves the keyword to the front of the history and calls searchBooks. searchBooks asks the
 * API for page pageIndex of pageSize books on an IO thread and handles the answer on the main
 * thread. Each answer is appended to books, which the adapter also renders, and scrolling near the
 * end of the list requests the next page. The history is loaded in onCreate and saved in onDestroy
 * under the same key, 7.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchStudyBookResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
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

public class OtherHomeSearchActivity extends BaseActivity
{
    @BindView(R.id.customerSearchTitle)
    CustomerSearchTitle customerSearchTitle;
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

    private ArrayList<BookModel> books = new ArrayList<>();
    /**
     * The page number sent to the API starts at 1. It is reset to 1 on each new search and
     * increased by one for each load that scrolling triggers.
     */
    private int pageIndex=1;
    private final int pageSize=15;
    private MainSearchAdapter adapter;
    /**
     * Cleared by onNext once a page comes back shorter than pageSize; this stops scroll-triggered
     * loads until the next search.
     */
    private boolean hasMore = true;
    /**
     * Set just before a scroll-triggered request and cleared when that request completes or fails,
     * so scrolling does not start a second page request while one is running.
     */
    private boolean isLoading = false;
    /**
     * The last searched text; reload and next-page requests reuse it.
     */
    private String keyword = "";
    private String userId = "";
    public ArrayList<String> searchHistory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_home_search);
        ButterKnife.bind(this);
        searchHistory = CommonUtils.getHistory(7);
        // The user id comes from the intent that started the activity and is sent with every
        // search request.
        userId = getIntent().getStringExtra("UserId");
        initViews();
    }

    private void initViews() {
        loadingLayout.setEmptyImage(R.mipmap.icon_search_empty);
        loadingLayout.setEmptyText("没有符合条件的搜索结果");
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                searchBooks(keyword);
            }
        });
        customerSearchTitle.setOnSearchListener(new CustomerSearchTitle.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                keyword = text;
                pageIndex = 1;
                hasMore = true;
                books.clear();
                // Notifying right after the list is cleared stops the adapter from showing rows
                // whose entries are already gone.
                adapter.notifyDataSetChanged();
                addToSearchHistory();
                refreshHistoryViews();
                searchBooks(keyword);
            }
        });
        customerSearchTitle.setOnCancelListener(new CustomerSearchTitle.OnCancelListener() {
            @Override
            public void onCancel() {
                historyLinearLayout.setVisibility(View.VISIBLE);
                // Cancelling shows the history again and returns the loading layout to its success
                // state, which hides any empty, error or loading view.
                loadingLayout.setStatus(LoadingLayout.Success);
            }
        });
        adapter = new MainSearchAdapter(mContext,books);
        adapter.setOnItemClickListener(new MainSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Intent intent = new Intent(mContext,BookDetailActivity.class);
                intent.putExtra("bid", books.get(pos).getBid());
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(mContext, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Load the next page shortly before the end of the list is reached
                if (lastVisibleItem == books.size() - 4 && hasMore && !isLoading) {
                    isLoading = true;
                    pageIndex ++;
                    searchBooks(keyword);
                }
            }
        });
        refreshHistoryViews();
    }

    private void refreshHistoryViews() {
        if(searchHistory.size()<=0){
            historyLinearLayout.setVisibility(View.GONE);
        }else{
            historyLinearLayout.setVisibility(View.VISIBLE);
            historyFlexboxLayout.removeAllViews();
            for (int j = 0; j < searchHistory.size(); j++) {
                historyFlexboxLayout.addView(createHistoryView(j,searchHistory));
            }
        }
    }
    private TextView createHistoryView(final int index, final List<String> history) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(history.get(index));
        textView.setTextSize(14);
        textView.setLines(1);
        textView.setTextColor(getResources().getColor(R.color.textTitle));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(getResources().getDrawable(R.drawable.bg_search_history_checkbox));
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is fixed when the chip is built, and refreshHistoryViews rebuilds
                // every chip after each history change, so the index stays in step with
                // searchHistory.
                keyword = history.get(index);
                customerSearchTitle.setTextAndSearch(keyword);
            }
        });
        FlexboxLayout.LayoutParams param = new FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DisplayUtil.dp2px(this,15);
        // Only left and top margins of 15dp are set, which spaces chips and rows apart without a
        // trailing margin.
        param.setMargins(margin,margin,0,0);
        textView.setLayoutParams(param);
        return textView;
    }
    // Moves the current keyword to the front of the history, keeping at most 10 entries
    private void addToSearchHistory(){
        for (int i = 0; i < searchHistory.size(); i++) {
            if (keyword.equals(searchHistory.get(i))) {
                searchHistory.remove(i);
            }
        }
        // Once any earlier copy of the keyword is gone, a full list of 10 loses its last entry, so
        // inserting the new keyword brings the count back to 10.
        if (searchHistory.size() >= 10) {
            searchHistory.remove(9);
        }
        searchHistory.add(0, keyword);
    }
    public void searchBooks(String keyword) {
        historyLinearLayout.setVisibility(View.GONE);
            ApiServiceHolder.getService()
                .searchStudyBooks(this.userId,keyword, pageIndex + "", pageSize + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only the first page shows the full loading view, so loading later pages
                        // leaves the results already on screen in place.
                        if (pageIndex == 1) {
                            loadingLayout.setStatus(LoadingLayout.Loading);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        isLoading = false;
                        // The status depends on the whole list, not on the last page, so an empty
                        // later page still shows Success.
                        if (books.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        // Connectivity is checked first, so any failure while offline shows the
                        // no-network view, and API errors show the error view. Other errors whose
                        // message is null or does not contain the service's host name restore the
                        // success view and show the message in a popup; the rest leave the layout
                        // as it is.
                        if(!NetworkReceiver.isConnected()){
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        }else if(e instanceof ApiException){
                            loadingLayout.setStatus(LoadingLayout.Error);
                        }else{
                            if(e.getMessage() == null || !e.getMessage().contains("bookshelf.example")){
                                loadingLayout.setStatus(LoadingLayout.Success);
                                mUpdatePopupWindow.showMessage(customerSearchTitle,e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onNext(Object obj) {
                        // The raw Subscriber delivers Object, so the value is cast to the result
                        // type expected from searchStudyBooks.
                        HttpResult<SearchStudyBookResult> httpResult = (HttpResult<SearchStudyBookResult>) obj;
                        SearchStudyBookResult searchBookResult = httpResult.getResult();
                        books.addAll(searchBookResult.getBooks());
                        adapter.notifyDataSetChanged();
                        // Example: with pageSize 15, a page of 9 books means there are no more
                        // pages, while a page of exactly 15 keeps hasMore true, so one more
                        // request may come back empty.
                        if (searchBookResult.getBooks().size() < pageSize) {
                            hasMore = false;
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Key 7 matches the getHistory call in onCreate, so the next visit starts from this
        // history.
        CommonUtils.saveHistory(7,searchHistory);
    }
}
