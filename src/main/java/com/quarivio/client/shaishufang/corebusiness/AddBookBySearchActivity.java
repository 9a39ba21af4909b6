/*
 * Lets the user find books by keyword. Typing in the search title fetches suggestions. Submitting
 * a query, or tapping a suggestion, runs a paged book search whose results fill a list that asks
 * for further pages as it is scrolled. The fields page, hasMore, loading and keyword are shared
 * between searchBooks and the scroll listener: each new query resets page to 1 and hasMore to true
 * before searching, and handleBooks clears the list only for page 1. Search history is read
 * through CommonUtils in onCreate, drawn as chips by showHistory, updated by addToHistory on
 * submit, and written back in onDestroy or when cleared.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.adapter.SearchBookAdapter;
import com.quarivio.client.shaishufang.corebusiness.adapter.SearchSuggestAdapter;
import com.quarivio.client.shaishufang.corebusiness.bookcreate.BookCreateActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchAllBookResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class AddBookBySearchActivity extends BaseActivity {
    @BindView(R.id.customerSearchTitle)
    CustomerSearchTitle customerSearchTitle;
    @BindView(R.id.suggestRecyclerView)
    RecyclerView suggestRecyclerView;
    @BindView(R.id.searchResultRecyclerView)
    RecyclerView searchResultRecyclerView;
    @BindView(R.id.historyFlexboxLayout)
    FlexboxLayout historyFlexboxLayout;
    @BindView(R.id.clearhistoryImageView)
    ImageView clearhistoryImageView;
    @BindView(R.id.createBookButton)
    Button createBookButton;
    @BindView(R.id.historyLinearLayout)
    LinearLayout historyLinearLayout;
    @BindView(R.id.emptyLayout)
    LinearLayout emptyLayout;
    /**
     * Same list instance handed to suggestAdapter; handleSuggestions refills it in place so the
     * adapter sees new items after notifyDataSetChanged.
     */
    private ArrayList<String> suggestions = new ArrayList<>();
    private SearchSuggestAdapter suggestAdapter;
    /**
     * Same list instance handed to searchResultAdapter; page 1 replaces its contents and later
     * pages append to it.
     */
    private ArrayList<BookModel> books = new ArrayList<>();
    private SearchBookAdapter searchResultAdapter;
    /**
     * One-based page number of the last requested page, sent to the server as a string.
     */
    private int page = 1;
    /**
     * A returned page with fewer books than this marks the end of the results.
     */
    private final int pageSize = 10;
    private boolean hasMore = true;
    /**
     * True while a search request is running, so the scroll listener cannot start a second request
     * for the next page.
     */
    private boolean loading = false;
    /**
     * Most recent query first; addToHistory moves a repeated query to the front instead of adding
     * it twice.
     */
    public ArrayList<String> history = new ArrayList<>();
    /**
     * Query of the current search; the scroll listener pages with it.
     */
    private String keyword = "";
    // set when a suggestion fills in the search text, so the text watcher does not reload suggestions
    private boolean skipTextChange = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book_by_search);
        setPageCode("P130000");
        ButterKnife.bind(this);
        // Loaded before setupViews because setupViews ends with showHistory, which reads this
        // list.
        history=CommonUtils.getHistory(5);
        setupViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History edits made during the session are persisted only here, or at once when the user
        // clears the history.
        CommonUtils.saveHistory(5,history);
        setTDEvent("A02030200");
    }
    private void setupViews() {
        customerSearchTitle.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The flag suppresses exactly one text change and is reset, so the next edit the
                // user types loads suggestions again.
                if(skipTextChange)
                    skipTextChange = false;
                else
                {
                    suggestRecyclerView.setVisibility(View.VISIBLE);
                    loadSuggestions(s.toString());
                }
            }
        });
        customerSearchTitle.setOnSearchListener(new CustomerSearchTitle.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                suggestRecyclerView.setVisibility(View.GONE);
                // Paging is reset before the search so handleBooks replaces the old results and
                // the scroll listener can page again.
                page=1;
                hasMore = true;
                keyword=query;
                // The chips are rebuilt with the new query at the front, although searchBooks
                // hides the history row straight away; it is shown again on cancel.
                addToHistory();
                showHistory();
                searchBooks(query);
            }
        });
        customerSearchTitle.setOnCancelListener(new CustomerSearchTitle.OnCancelListener() {
            @Override
            public void onCancel() {
                // Cancelling brings back the history row and hides the empty view, leaving the
                // results list as it was.
                historyLinearLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        });
        suggestAdapter = new SearchSuggestAdapter(mContext, suggestions);
        suggestAdapter.setItemClickListener(new SearchSuggestAdapter.SuggestClickListener() {
            @Override
            public void onSuggestionClick(int position) {
                suggestRecyclerView.setVisibility(View.GONE);
                // Set before setSearchText, the call that changes the text the watcher observes.
                skipTextChange = true;
                customerSearchTitle.setSearchText(suggestions.get(position));
                // A suggestion tap does not call addToHistory, so only submitted queries and
                // history taps end up in the history.
                keyword = suggestions.get(position);
                page = 1;
                hasMore = true;
                searchBooks(suggestions.get(position));
            }
        });
        suggestRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        suggestRecyclerView.setAdapter(suggestAdapter);

        searchResultAdapter = new SearchBookAdapter(mContext, books);
        searchResultRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        searchResultRecyclerView.setAdapter(searchResultAdapter);
        searchResultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) searchResultRecyclerView.getLayoutManager();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // load the next page when the list is scrolled near its end
                if (lastVisibleItemPosition == books.size() - 2 && hasMore && !loading) {
                    // The page is advanced before searchBooks reads it. With 10 books loaded, the
                    // trigger fires when index 8 is the last visible item, and page 2 is
                    // requested.
                    page++;
                    // Uses keyword, the last searched query, so later pages follow that query
                    // rather than unsubmitted text in the field.
                    searchBooks(keyword);
                }
            }
        });
        clearhistoryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog before wiping history; the negative button only dismisses
                // it.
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
                        history.clear();
                        // Saved immediately, so the cleared history persists even if onDestroy is
                        // never reached.
                        CommonUtils.saveHistory(5,history);
                        historyLinearLayout.setVisibility(View.GONE);
                    }
                });
                builder.create().show();
            }
        });
        showHistory();
    }

    private void showHistory(){
        if (history.size() <= 0) {
            historyLinearLayout.setVisibility(View.GONE);
        } else {
            historyLinearLayout.setVisibility(View.VISIBLE);
            // Old chips are removed first so that repeated calls do not stack duplicate chips.
            historyFlexboxLayout.removeAllViews();
            for (int i = 0; i < history.size(); i++) {
                historyFlexboxLayout.addView(createHistoryView(i, history));
            }
        }
    }
    /**
     * Builds one clickable history chip; index and items are captured, and the text is read again
     * from items when the chip is clicked.
     */
    private TextView createHistoryView(final int index, final List<String> items) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(items.get(index));
        textView.setTextSize(14);
        textView.setLines(1);
        textView.setTextColor(getResources().getColor(R.color.textTitle));
        // setBackground exists only from API 16, so on older devices the chip keeps the default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            textView.setBackground(getResources().getDrawable(R.drawable.bg_search_history_checkbox));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets keyword before handing the text to the search title, so paging for this
                // search uses the chip's text.
                keyword=items.get(index);
                customerSearchTitle.setTextAndSearch(keyword);
            }
        });
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 15dp gap above and to the left of each chip, converted to pixels for the current screen
        // density.
        int margin = DisplayUtil.dp2px(this, 15);
        lp.setMargins(margin, margin, 0, 0);
        textView.setLayoutParams(lp);
        return textView;
    }
    /**
     * Removes entries equal to keyword, drops index 9 when the list holds 10 or more, then inserts
     * keyword at the front. Example: [a, b, c] with keyword b becomes [a, c], then [b, a, c]. With
     * 10 entries and a new keyword, the tenth is dropped and the size stays 10.
     */
    private void addToHistory() {
        for (int i = 0; i < history.size(); i++) {
            if (keyword.equals(history.get(i))) {
                history.remove(i);
            }
        }
        if (history.size() >= 10) {
            history.remove(9);
        }
        history.add(0, keyword);
    }
    /**
     * Called on each text change; text is captured so handleSuggestions can pass the exact text
     * that produced this response to the adapter.
     */
    public void loadSuggestions(final String text) {
        ApiServiceHolder.getService().getSuggestions(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        // On failure the message is toasted and the previous suggestions stay on
                        // screen.
                        ToastUtils.showToast(e.getMessage());
                    }
                    @Override
                    public void onNext(Object result) {
                        // The response is cast without type checks; a body that is not an
                        // HttpResult would throw here.
                        handleSuggestions((HttpResult) result);
                    }
                    public void handleSuggestions(HttpResult<ArrayList<String>> result) {
                        suggestions.clear();
                        suggestions.addAll(result.getResult());
                        suggestAdapter.setKeyword(text);
                        suggestAdapter.notifyDataSetChanged();
                    }
                });
    }
    /**
     * Requests the current page for text. History, loading state and visibility are updated around
     * the network call, and results are delivered on the main thread.
     */
    public void searchBooks(String text) {
        // Hidden on every call, including page loads triggered by scrolling.
        historyLinearLayout.setVisibility(View.GONE);
        // Set before the request and cleared in onCompleted or onError; while true, the scroll
        // listener starts no request.
        loading = true;
        ApiServiceHolder.getService().searchBooks(text, page + "", pageSize + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // Only a completed request swaps the suggestion list for the result list.
                        loading = false;
                        suggestRecyclerView.setVisibility(View.GONE);
                        searchResultRecyclerView.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag on error lets a later scroll trigger another request.
                        loading = false;
                        ToastUtils.showToast(e.getMessage());
                    }
                    @Override
                    public void onNext(Object result) {
                        handleBooks((HttpResult) result);
                    }
                    public void handleBooks(HttpResult<SearchAllBookResult> result) {
                        SearchAllBookResult searchResult = result.getResult();
                        // Page 1 replaces earlier results; any later page appends to them.
                        if (page == 1) {
                            books.clear();
                        }
                        books.addAll(searchResult.getBooks());
                        searchResultAdapter.notifyDataSetChanged();
                        // A short page ends paging: 7 books on page 3 sets hasMore to false. A
                        // last page holding exactly 10 keeps hasMore true; the next request then
                        // returns 0 books and stops paging.
                        if (searchResult.getBooks().size() < pageSize) {
                            hasMore = false;
                        }
                        // The empty view reflects the whole accumulated list, not just the latest
                        // page.
                        if (books.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }
    @OnClick(R.id.createBookButton)
    public void onClick() {
        // Opens the form for entering a book by hand.
        startActivity(new Intent(mContext, BookCreateActivity.class));
    }
}
