/*
 * Shows a paged list of reviews for the book whose id arrives in the "bid" intent extra. Each page
 * of 20 is fetched from /api2/bookpost/list and appended to the adapter. When scrolling stops with
 * the adapter's last position fully visible, the next page is requested. The loading and hasMore
 * flags keep requests from overlapping and end paging, and the adapter's footer text reports
 * progress, completion or parse errors.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.adapter.BookReviewListAdapter;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookReviewDetailModel;
import com.quarivio.client.shaishufang.model.ListTotalResultModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 书评列表界面
 */
public class BookReviewListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read once in onCreate from the "bid" extra and sent unchanged as the bid request parameter.
     */
    private String bookId; //书籍id
    /**
     * Starts at 1 and is incremented only when a response has code "10000" and a non-null result,
     * including a final empty page.
     */
    private int pageIndex = 1; //下一页数字
    /**
     * Once false, every later loadReviews call returns at once for the life of the activity.
     */
    private boolean hasMore = true; //是否有更多
    /**
     * Set in onStart and cleared in onFinish, so scroll-idle events during a request do not start
     * a second request for the same page.
     */
    private boolean loading = false; //是否正在加载
    private BookReviewListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_review_list_old);
        bookId = getIntent().getStringExtra("bid");
        initViews();
        // The adapter must exist before loadReviews runs, because the response callbacks write to
        // it.
        initRecyclerView();

        loadReviews();
    }

    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.includeTvTitle)).setText("书评列表");
        ImageView ivNew = (ImageView) findViewById(R.id.ivUpdate);
        ivNew.setVisibility(View.GONE);
        ivNew.setImageResource(R.mipmap.icon_share); //分享按钮
        ImageView ivSearch = (ImageView) findViewById(R.id.ivUpdate2);
        ivSearch.setVisibility(View.GONE);
        ivSearch.setOnClickListener(this);
    }

    /**
     * Does nothing once paging has ended or while a request is in flight; otherwise requests page
     * pageIndex.
     */
    private void loadReviews() {
        if (!hasMore) {
            return;
        }
        if (loading) {
            return;
        }
        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("bid", bookId);
        params.add("page_index", String.valueOf(pageIndex));
        params.add("page_size", "20");
        HttpUtils.get(this, "/api2/bookpost/list", params, new SSFResponseHandler(null) {
            @Override
            public void onStart() {
                loading = true;
                super.onStart();
            }

            @Override
            public void onFinish() {
                loading = false;
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseModel<ListTotalResultModel<BookReviewDetailModel>> baseModel = JsonUtils
                        .fromJson(responseString, new TypeToken<BaseModel<ListTotalResultModel<BookReviewDetailModel>>>() {
                        });
                // A null parse result leaves pageIndex and hasMore unchanged, so the next scroll
                // to the bottom retries the same page.
                if (baseModel == null) {
                    adapter.setLoadFailed(true);
                    adapter.setFooterText(getString(R.string.data_parse_error));
                    adapter.notifyDataSetChanged();
                    Toast.makeText(BookReviewListActivity.this, getString(R.string.data_parse_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String code = baseModel.getCode();
                    // Only code "10000" updates the list; any other code goes straight to
                    // super.onSuccess.
                    if ("10000".equals(code)) {
                        // 加载成功
                        ListTotalResultModel<BookReviewDetailModel> resultModel = baseModel.getResult();
                        if (resultModel == null) {
                            // A missing result returns without advancing the page and without
                            // calling super.onSuccess.
                            return;
                        }
                        // Advanced before the list is checked: after pages 1 and 2 each return 20
                        // items, pageIndex is 3; if page 3 is empty, pageIndex becomes 4 but
                        // hasMore is false.
                        pageIndex++;
                        ArrayList<BookReviewDetailModel> bookReviewDetailModels = resultModel.getList();
                        // A null or empty list ends paging and returns early, so super.onSuccess
                        // is skipped on this path.
                        if (bookReviewDetailModels == null || bookReviewDetailModels.size() < 1) {
                            hasMore = false;
                            adapter.setLoadComplete(true);
                            adapter.setFooterText(getString(R.string.load_book_review_list_complete));
                            adapter.notifyDataSetChanged();
                            return;
                        } else {
                            adapter.setLoadComplete(false);
                            adapter.setFooterText(getString(R.string.load_book_review_list_more));
                            adapter.addData(bookReviewDetailModels);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Reached for non-"10000" codes and for pages that returned items.
                    super.onSuccess(statusCode, headers, responseString);
                }
            }
        });
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookReviewListAdapter(this);
        recyclerView.setAdapter(adapter);
        // Loads more only when scrolling settles, not on every scroll step.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                    // 判断是否滚动到底部
                    if (lastVisibleItem == adapter.getItemCount() - 1) {
                        // For example, with 21 adapter items this fires when position 20 is fully
                        // visible; loadReviews' own guards drop the call if paging has ended or a
                        // request is running.
                        loadReviews();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other clicked view falls to the default branch.
        switch (v.getId()) {
            case R.id.ivBack: // 返回按钮
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
