/*
 * Shows a paged list of posts for one book, taken from /api2/bookpost/list 20 at a time and fed
 * into BookPostListAdapter. onCreate reads the book id and name from the intent, builds the
 * toolbar and list, and then requests page 1. Each later page is requested when scrolling stops
 * with the last item fully visible. pageIndex, hasMore and loading are shared by the scroll
 * listener and the response handler: loading blocks overlapping requests, and hasMore stops all
 * requests once an empty page has arrived.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.BookPostListAdapter;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookPostDetailModel;
import com.quarivio.client.shaishufang.model.ListTotalResultModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.apache.http.Header;

public class BookPostListActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;


    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * 1-based page number. It advances only after a "10000" response that carries a non-null
     * result.
     */
    private int pageIndex = 1;
    /**
     * Cleared when a page comes back empty; after that loadBookPosts sends nothing.
     */
    private boolean hasMore = true;

    private BookPostListAdapter adapter;
    private String bookId;
    private  String bookName;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_review_list);
        ButterKnife.bind(this);
        // The extras "bid" and "BookName" give the book to query and the name used in the toolbar
        // title.
        bookId = getIntent().getStringExtra("bid");
        bookName = getIntent().getStringExtra("BookName");
       initViews();
        loadBookPosts();
    }
    private void loadBookPosts() {
        // Both checks are needed: loading stops a second request while one is in flight, and
        // hasMore stops requests after the end of the list.
        if (hasMore && !loading) {
            RequestParams params = new RequestParams();
            params.add("fmt", "json");
            params.add("bid", bookId);
            params.add("page_index", String.valueOf(pageIndex));
            params.add("page_size", "20");
            HttpUtils.get(this, "/api2/bookpost/list", params, new SSFResponseHandler(null) {
                @Override
                public void onStart() {
                    // onStart and onFinish bracket the whole request, so loading stays true until
                    // a success or a failure has been handled.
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
                    BaseModel<ListTotalResultModel<BookPostDetailModel>> responseResult = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<ListTotalResultModel<BookPostDetailModel>>>() {
                    });
                    // If parsing fails, the footer shows the error and pageIndex is not advanced,
                    // so the next scroll to the end asks for the same page again.
                    if (responseResult == null) {
                        adapter.setLoadFailed(true);
                        adapter.setFooterText(getString(R.string.data_parse_error));
                        adapter.notifyDataSetChanged();
                        Toast.makeText(BookPostListActivity.this, getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                    } else {
                        // Only code "10000" changes the list. Any other parsed code leaves it as
                        // it is but still reaches super.onSuccess.
                        if ("10000".equals(responseResult.getCode())) {
                            ListTotalResultModel<BookPostDetailModel> response = responseResult.getResult();
                            // A null result returns early, before pageIndex advances and without
                            // calling super.onSuccess.
                            if (response == null) return;
                            // For example, once page 1 has arrived, pageIndex becomes 2 for the
                            // next request.
                            pageIndex++;
                            ArrayList<BookPostDetailModel> bookReviewList = response.getList();
                            // A null or empty list marks the end: the footer switches to the
                            // "complete" text and paging stops for good.
                            if (bookReviewList == null || bookReviewList.size() < 1) {
                                hasMore = false;
                                adapter.setNoMore(true);
                                adapter.setFooterText(getString(R.string.load_book_review_list_complete));
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            // Any non-empty page keeps hasMore true, even a page with fewer than
                            // 20 items. The end is only found by the next request, which returns
                            // an empty page.
                            adapter.setNoMore(false);
                            adapter.setFooterText(getString(R.string.load_book_review_list_more));
                            adapter.addList(bookReviewList);
                            adapter.notifyDataSetChanged();
                        }
                        super.onSuccess(statusCode, headers, responseString);
                    }
                }
            });
        }
    }
    private void initViews() {
        // The title is the book name followed by a fixed suffix. If the "BookName" extra is
        // missing, it starts with "null".
        customerToolBar.setTitleText(bookName+"的书评");
        final WrapContentLinearLayoutManager layoutManager = (new WrapContentLinearLayoutManager(this));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookPostListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Loads only when the last adapter position is completely visible. For
                        // example, with 20 items the last position is 19.
                        if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                            loadBookPosts();
                        }
                        break;
                    default:
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back-arrow id is handled; any other view is ignored.
        switch (v.getId()) {
           case R.id.ivBack:onBackPressed();break;
            default:break;
        }
    }
}
