/*
 * Lets the user search books by keyword, page through the results and hand the chosen BookModel
 * back to the calling screen through setResult. A search from the title bar resets paging, moves
 * the keyword to the front of the history list, redraws the history tags and then calls
 * searchBooks. Scrolling near the end of the list requests the next page with the same state. The
 * fields books, page, hasMore and isLoading are shared between the scroll listener and the Rx
 * subscriber, whose callbacks run on the main thread. History is loaded under key 4 in onCreate
 * and saved under that key when cleared and in onDestroy.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.NetworkReceiver;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.adapter.ChooseBookBySearchAdapter;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchStudyBookResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChooseBookBySearchActivity extends BaseActivity {
    @BindView(R.id.customerSearchTitle)
    CustomerSearchTitle customerSearchTitle;
    @BindView(R.id.searchResultRecyclerView)
    RecyclerView searchResultRecyclerView;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.historyLinearLayout)
    LinearLayout historyLinearLayout;
    @BindView(R.id.historyFlexboxLayout)
    FlexboxLayout historyFlexboxLayout;
    @BindView(R.id.clearhistoryImageView)
    ImageView clearhistoryImageView;

    private ChooseBookBySearchAdapter adapter;
    /**
     * Backing list shared with the adapter. It is cleared only by a new search and appended to
     * once per page, so adapter positions index straight into it.
     */
    private ArrayList<BookModel> books = new ArrayList<>();
    /**
     * 1-based page number sent to the server. It is reset to 1 on each new search and incremented
     * by the scroll listener before each follow-up request.
     */
    private int page = 1;
    private final int pageSize = 10;
    /**
     * Set to false once a page returns fewer than pageSize books, which stops paging until the
     * next search resets it.
     */
    private boolean hasMore = true;
    /**
     * Blocks a second page request while one is in flight. searchBooks sets it, and onCompleted or
     * onError clears it.
     */
    private boolean isLoading = false;
    public ArrayList<String> history = new ArrayList<>();
    /**
     * Last submitted keyword. addToHistory reads this field, so it must be assigned before that
     * call.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_book_by_search);
        ButterKnife.bind(this);

        // Loads the saved history under key 4, the same key that the clear dialog and onDestroy
        // save to.
        history = CommonUtils.getHistory(4);
        setupViews();
    }

    private void setupViews() {
        loadingLayout.setEmptyImage(R.mipmap.icon_search_empty);
        loadingLayout.setEmptyText("没有符合条件的搜索结果");
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // Retries with the text now in the title bar and the current page, without
                // resetting books or page.
                String keyWord = customerSearchTitle.getSearchText();
                searchBooks(keyWord);
            }
        });
        customerSearchTitle.setOnSearchListener(new CustomerSearchTitle.OnSearchListener() {
            @Override
            public void onSearch(String keyWord) {
                // A new search starts over, so the first page replaces the list instead of
                // extending the previous results.
                books.clear();
                page = 1;
                hasMore = true;
                keyword = keyWord;
                // History is updated and redrawn first; searchBooks then hides the history panel
                // while results load.
                addToHistory();
                showHistory();
                searchBooks(keyWord);
            }
        });
        customerSearchTitle.setOnCancelListener(new CustomerSearchTitle.OnCancelListener() {
            @Override
            public void onCancel() {
                // Cancelling shows the history again and puts the loading layout back to its
                // Success state.
                historyLinearLayout.setVisibility(View.VISIBLE);
                loadingLayout.setStatus(LoadingLayout.Success);
            }
        });

        adapter = new ChooseBookBySearchAdapter(mContext, books);
        adapter.setListener(new ChooseBookBySearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position comes from the adapter built over this same books list, so it
                // indexes the list directly.
                BookModel bookModel = books.get(position);
                setResult(RESULT_OK, new Intent().putExtra("BookModel", bookModel));

                finish();
            }
        });

        searchResultRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        searchResultRecyclerView.setAdapter(adapter);
        searchResultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) searchResultRecyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Fetches the next page when the second-to-last item becomes the last visible one.
                // For example, with 10 books loaded, reaching position 8 requests page 2.
                // isLoading keeps further scroll events from starting another request meanwhile.
                if (lastVisibleItem == books.size() - 2 && hasMore && !isLoading) {
                    page++;
                    String keyWord = customerSearchTitle.getSearchText();
                    searchBooks(keyWord);
                }
            }
        });//分页

        clearhistoryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setMessage("是否删除所有的搜索历史？");
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Empties the shared list and saves the empty list at once instead of
                        // waiting for onDestroy.
                        history.clear();
                        CommonUtils.saveHistory(4, history);
                        historyLinearLayout.setVisibility(View.GONE);
                    }
                });
                dialog.create().show();
            }
        });

        showHistory();
    }

    private void showHistory() {
        // An empty history hides the whole panel. Otherwise the tags are rebuilt from scratch, so
        // their order matches the list after each update.
        if (history.size() <= 0) {
            historyLinearLayout.setVisibility(View.GONE);
        }else{
            historyLinearLayout.setVisibility(View.VISIBLE);
            historyFlexboxLayout.removeAllViews();
            for (int i = 0; i < history.size(); i++) {
                TextView newTag = createHistoryView(i, history);
                historyFlexboxLayout.addView(newTag);
            }
        }
    }

    /**
     * Builds the tag for entry pos. Tapping it sets keyword and hands that text to the title bar
     * through setTextAndSearch.
     */
    private TextView createHistoryView(final int pos, final List<String> list) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(list.get(pos));
        textView.setTextSize(14);
        textView.setLines(1);
        textView.setTextColor(getResources().getColor(R.color.textTitle));
        // setBackground exists only from API 16, so older devices keep the default TextView
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(getResources().getDrawable(R.drawable.bg_search_history_checkbox));
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = list.get(pos);
                customerSearchTitle.setTextAndSearch(keyword);
            }
        });
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 15 dp top and left margins space the tags apart inside the flex layout.
        int margin = DisplayUtil.dp2px(this, 15);
        params.setMargins(margin, margin, 0, 0);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Moves keyword to the front. Equal entries are removed, and if 10 or more remain the entry at
     * index 9 is dropped before the insert, so a list of 10 stays at 10. For example, [a,b,c] with
     * keyword b becomes [b,a,c].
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

    public void searchBooks(String keyword) {
        // Hides the history while results show. The user id is sent along, with page and pageSize
        // as strings.
        historyLinearLayout.setVisibility(View.GONE);
        isLoading = true;
        // The request runs on the io scheduler, callbacks arrive on the main thread, and
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        ApiServiceHolder.getService().searchStudyBooks(uid, keyword, page + "", pageSize + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SearchStudyBookResult>>() {
                    @Override
                    public void onNext(HttpResult<SearchStudyBookResult> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only the first page shows the full loading state; later pages load
                        // beneath the list already shown.
                        if (page == 1) {
                            loadingLayout.setStatus(LoadingLayout.Loading);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        isLoading = false;
                        // Success or Empty depends on the whole accumulated list, so an empty
                        // later page after earlier results still shows Success.
                        if (books.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        // Status is chosen in order: no network, then ApiException, then any other
                        // error. That last case keeps the list visible and may show the message in
                        // a popup.
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else if (e instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        } else {
                            // getMessage() may be null for some throwables; no message is shown
                            // then.
                            loadingLayout.setStatus(LoadingLayout.Success);
                            if (e.getMessage() != null && !e.getMessage().contains("booknest.example")) {
                                mUpdatePopupWindow.showNoIcon(customerSearchTitle, e.getMessage());
                            }
                        }
                    }

                    // Appends the page and refreshes the adapter. A page shorter than pageSize,
                    // for example 7 of 10, marks the end of the results.
                    public void handleResult(HttpResult<SearchStudyBookResult> result) {
                        SearchStudyBookResult data = result.getResult();
                        books.addAll(data.getBooks());
                        adapter.notifyDataSetChanged();
                        if (data.getBooks().size() < pageSize) {
                            hasMore = false;
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves history under key 4, so the next onCreate sees the updated order.
        CommonUtils.saveHistory(4, history);
    }
}
